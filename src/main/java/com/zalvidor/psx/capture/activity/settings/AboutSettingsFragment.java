/*
 * Shows the About preference screen. When the view is created, it reads the installed package's
 * version name into the version preference's summary, and hides that preference when no name can
 * be read. Clicking the EULA or open-source-licenses entry swaps a child fragment into the
 * activity's fragment frame and adds it to the back stack. It reuses a fragment already registered
 * under the same tag. The EULA is shown by a generic raw-text fragment that gets a title string
 * and a raw resource id through its arguments.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.zalvidor.psx.capture.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutSettingsFragment extends AbstractSettingsFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(AboutSettingsFragment.class);

    private static final String FRAG_TAG_EULA = "frag_tag_eula";
    private static final String FRAG_TAG_OSL = "frag_tag_osl";

    private static final String PREF_KEY_APP_VERSION = "pref_key_app_version";
    /**
     * Package-private so SettingsActivity can match this screen's key when it opens the About
     * screen.
     */
    static final String PREF_KEY_SCREEN_ABOUT = "pref_key_screen_about";
    private static final String PREF_KEY_SCREEN_EULA = "pref_key_screen_eula";
    private static final String PREF_KEY_SCREEN_OSL = "pref_key_screen_osl";

    @Override
    protected int getFragmentTitle() {
        return R.string.pref_title_about;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Preference versionPreference = getPreferenceManager().findPreference(PREF_KEY_APP_VERSION);

        // Stays null when the fragment has no activity or the package lookup throws, and a null
        // version hides the preference below.
        String version = null;
        try {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                PackageManager pm = activity.getPackageManager();
                // Flags of 0 ask only for basic package info, which already includes versionName.
                PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
                version = info.versionName;
            }
        }
        catch (final PackageManager.NameNotFoundException exception) {
            LOGGER.warn("failed to get package info");
        }

        if (version != null) {
            versionPreference.setSummary(version);
        }
        else {
            versionPreference.setVisible(false);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        String tag = null;
        // Stays null for any other key, so no transaction is made and only the superclass handles
        // the click.
        Fragment newFragment = null;
        switch (preference.getKey()) {
        case PREF_KEY_SCREEN_EULA:
            tag = FRAG_TAG_EULA;
            newFragment = getFragmentManager().findFragmentByTag(tag);
            if (newFragment == null) {
                newFragment = new RawTextFragment();
            }
            // The "title" and "content" argument keys match those OpenSourceListFragment passes to
            // the same raw-text fragment.
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.pref_title_eula));
            args.putInt("content", R.raw.eula);
            newFragment.setArguments(args);
            break;
        case PREF_KEY_SCREEN_OSL:
            tag = FRAG_TAG_OSL;
            newFragment = getFragmentManager().findFragmentByTag(tag);
            if (newFragment == null) {
                newFragment = new OpenSourceListFragment();
            }
            break;
        }
        if (newFragment != null) {
            getFragmentManager().beginTransaction()
                                .replace(R.id.fragment_frame, newFragment, tag)
                                .addToBackStack(null)
                                .commit();
        }
        // The superclass result is returned whether or not a fragment was shown.
        return super.onPreferenceTreeClick(preference);
    }
}
