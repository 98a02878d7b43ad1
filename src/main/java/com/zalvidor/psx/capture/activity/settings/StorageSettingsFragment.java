/*
 * Fills in the summaries of three storage preferences with how much audio, video and image capture
 * the device still has room for. Each time the view is created, the shared StorageTracker
 * recalculates. Its remaining audio and video durations become hours and minutes, and its
 * remaining image count becomes a rounded number. Each figure is then written into a summary
 * through the string resources.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.device.StorageTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings fragment that shows the remaining storage for various types of media
 */
public class StorageSettingsFragment extends AbstractSettingsFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorageSettingsFragment.class);

    private static final String PREF_KEY_STORAGE_AUDIO = "pref_key_storage_audio";
    private static final String PREF_KEY_STORAGE_IMAGES = "pref_key_storage_images";
    private static final String PREF_KEY_STORAGE_VIDEO = "pref_key_storage_video";

    static final String PREF_KEY_SCREEN_STORAGE = "pref_key_screen_storage";

    private StorageTracker storageTracker;
    private PreferenceManager preferenceManager;

    @Override
    protected int getFragmentTitle() {
        return R.string.pref_title_storage;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are set here in onCreate because updateStorage, run from onViewCreated,
        // reads them.
        storageTracker = StorageTracker.getInstance(getContext());
        preferenceManager = getPreferenceManager();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateStorage();
    }

    private void updateStorage() {
        // calculateStorage runs before any getter is read, so every summary on a view creation is
        // built after that recalculation.
        storageTracker.calculateStorage();
        updateStorageAudio();
        updateStorageImages();
        updateStorageVideo();
    }

    private void updateStorageAudio() {
        final Preference preference = preferenceManager.findPreference(PREF_KEY_STORAGE_AUDIO);
        final int[] hoursAndMins = formatRemainingTime(storageTracker.getRemainingAudio());
        // Each summary is the generic remaining string, a space, then a type-specific format
        // string; the audio and video formats take hours then minutes as their two arguments.
        preference.setSummary(getContext().getResources().getString(R.string.pref_storage_remaining)
                + " "
                + getContext().getResources().getString(R.string.pref_storage_audio_video_remaining,
                        hoursAndMins[0],
                        hoursAndMins[1]));
    }

    private void updateStorageImages() {
        final Preference preference = preferenceManager.findPreference(PREF_KEY_STORAGE_IMAGES);
        final int images = storageTracker.getRemainingImages();
        preference.setSummary(getContext().getResources().getString(R.string.pref_storage_remaining)
                + " "
                + getContext().getResources().getString(R.string.pref_storage_images_remaining,
                        roundRemainingImages(images)));
    }

    private void updateStorageVideo() {
        final Preference preference = preferenceManager.findPreference(PREF_KEY_STORAGE_VIDEO);
        final int[] hoursAndMins = formatRemainingTime(storageTracker.getRemainingVideos());
        preference.setSummary(getContext().getResources().getString(R.string.pref_storage_remaining)
                + " "
                + getContext().getResources().getString(R.string.pref_storage_audio_video_remaining, (hoursAndMins[0]),
                        hoursAndMins[1]));
    }

    /**
     * Treats duration as milliseconds: 5,430,000 ms gives 5430 s, 1 hour and (5430 - 3600) / 60 =
     * 30 minutes. Above 100 hours the minutes become 0 and the hours are cut to a multiple of 100
     * by integer division before Math.round, so 250 hours reports as 200, while exactly 100 hours
     * keeps its minutes.
     */
    private int[] formatRemainingTime(long duration) {
        final long durationSeconds = duration / 1000;
        int hours = (int)(durationSeconds / 3600);
        int minutes = (int)(durationSeconds - hours * 3600) / 60;
        if (hours > 100) {
            hours = Math.round((hours / 100)) * 100;
            minutes = 0;
        }
        return new int[] {hours, minutes};
    }

    /**
     * Counts above 1000 lose their last three digits through integer division before Math.round
     * sees them, so 1999 returns 1000, and 1000 itself is returned unchanged.
     */
    private int roundRemainingImages(int number) {
        if (number > 1000) {
            return Math.round(number / 1000) * 1000;
        }
        return number;
    }
}
