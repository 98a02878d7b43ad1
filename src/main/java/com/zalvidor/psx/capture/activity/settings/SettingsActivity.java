/*
 * Hosts every settings screen in one fragment frame, below a toolbar set as the action bar. On
 * first creation it shows the root settings fragment without a back-stack entry. When a preference
 * fragment asks to open a nested screen, the screen's key chooses a fragment tag. The fragment for
 * that tag is created or reused, rooted at the same key, and put on the back stack so back returns
 * to the root.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsActivity extends AppCompatBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * These tags identify each screen's fragment in the fragment manager, so an existing instance
     * is found instead of duplicated.
     */
    private static final String FRAG_TAG_ABOUT = "frag_tag_about";
    private static final String FRAG_TAG_SETTINGS = "frag_tag_settings";
    private static final String FRAG_TAG_STORAGE = "frag_tag_storage";
    private static final String FRAG_TAG_SUPPORT = "frag_tag_support";

    private final static Logger LOGGER = LoggerFactory.getLogger(SettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_parent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After a configuration change the fragment manager restores existing fragments, so the
        // root is attached only when there are none.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            // The saved-state bundle becomes the root fragment's arguments; it is null on a fresh
            // start.
            attachFragment(SettingsActivity.FRAG_TAG_SETTINGS, savedInstanceState);
        }
    }

    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragmentCompat preferenceFragmentCompat, final PreferenceScreen preferenceScreen) {
        final String key = preferenceScreen.getKey();
        String tag = null;
        switch (key) {
        case AboutSettingsFragment.PREF_KEY_SCREEN_ABOUT:
            tag = FRAG_TAG_ABOUT;
            break;
        case "pref_key_screen_storage":
            tag = FRAG_TAG_STORAGE;
            break;
        case "pref_key_screen_support":
            tag = FRAG_TAG_SUPPORT;
            break;
        default:
            //do nothing can't find matching key
        }
        // Returning true tells the preference library the screen was handled; false lets the
        // library fall back to its default behaviour.
        if (tag != null) {
            Bundle args = new Bundle();
            // ARG_PREFERENCE_ROOT makes the new fragment show the nested screen with this key
            // instead of the whole hierarchy.
            args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
            attachFragment(tag, args);
            return true;
        }
        return false;
    }

    private void attachFragment(final String tag, final Bundle args) {
        boolean addToBackstack = true;
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (newFragment == null) {
            switch (tag) {
            case FRAG_TAG_ABOUT:
                newFragment = new AboutSettingsFragment();
                break;
            case FRAG_TAG_SETTINGS:
                // the root settings screen is not put on the back stack
                newFragment = new SettingsFragment();
                addToBackstack = false;
                break;
            case FRAG_TAG_STORAGE:
                newFragment = new StorageSettingsFragment();
                break;
            case FRAG_TAG_SUPPORT:
                newFragment = new SupportSettingsFragment();
                break;
            default:
                //Unhandled tag return fragment could be null
                LOGGER.error("Unknown Fragment Tag!");
                return;
            }
        }
        // A fragment that is already added is left as it is, so opening the screen that is already
        // shown does not stack a second transaction.
        if (!newFragment.isAdded()) {
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_frame, newFragment, tag);
            if (addToBackstack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }
}
