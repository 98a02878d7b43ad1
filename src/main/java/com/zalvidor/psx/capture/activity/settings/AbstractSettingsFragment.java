package com.zalvidor.psx.capture.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaCaptureSettingsRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;

/**
 * Base of the settings screens. All of them are built from the one preference file; the
 * ARG_PREFERENCE_ROOT argument picks the nested screen a fragment shows, and no argument shows the
 * root screen. Subclasses read and write settings through the two repositories.
 */
public abstract class AbstractSettingsFragment extends PreferenceFragmentCompat {

    protected MediaCaptureSettingsRepository mediaCaptureSettingsRepository;
    protected OperationalSettingsRepository operationalSettingsRepository;

    /**
     * The repositories are set before onCreate, so they are ready when the preferences are built.
     */
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        final CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);
        mediaCaptureSettingsRepository = dataProvider.getMediaCaptureSettingsRepository();
        operationalSettingsRepository = dataProvider.getOperationalSettingsRepository();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the Up (home) button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreatePreferences(@Nullable final Bundle savedInstanceState, @Nullable final String rootKey) {
        getPreferenceManager().setSharedPreferencesName(CapturePreferencesProvider.PREFS_NAME);
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * Title shown in the action bar while this screen is on top.
     */
    @StringRes
    protected int getFragmentTitle() {
        return R.string.pref_title_settings;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is right again when Back returns to this screen.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getFragmentTitle());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Up is handled as Back: a nested screen returns to its parent, the root screen closes.
        if (android.R.id.home == item.getItemId()) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
