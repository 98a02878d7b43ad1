/*
 * Drives the main settings screen. When the view is created, it scans the device cameras for the
 * first back-facing and first front-facing ids. It then fills each found camera's photo and video
 * resolution summaries from the capture settings repository, and removes the category of any
 * missing camera. On every resume it copies upload, capture-sound and storage-tracking values into
 * their switches and lists. Clicking a resolution opens a single-choice dialog of that camera's
 * sizes; OK saves the choice and refreshes the summary. The dialogs rely on the camera ids found
 * during the scan.
 */
package com.zalvidor.psx.capture.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Facing;
import com.zalvidor.psx.capture.util.CharacteristicsHelper;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends AbstractSettingsFragment {

    /**
     * Sentinel meaning no camera of that facing was found; both ids start with it and are tested
     * with equals.
     */
    private static final String UNSET = "unset";

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsFragment.class);

    private String mBackCameraId = UNSET;
    private String mFrontCameraId = UNSET;

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            final CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                // Ids are visited in the order the camera manager lists them, and the UNSET checks
                // keep only the first id of each facing. Example: ids "0", "1", "2" facing back,
                // front, back keep back "0" and front "1".
                for (String cameraId : manager.getCameraIdList()) {
                    final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    final Integer facingCharacteristic = CharacteristicsHelper.getFacing(characteristics);
                    // Cameras whose facing the helper cannot read are skipped.
                    if (facingCharacteristic != null) {
                        final Facing facing = Facing.convertFromCharacteristics(facingCharacteristic);
                        if (facing == Facing.BACK && UNSET.equals(mBackCameraId)) {
                            mBackCameraId = cameraId;
                        }
                        else if (facing == Facing.FRONT && UNSET.equals(mFrontCameraId)) {
                            mFrontCameraId = cameraId;
                        }
                    }
                }
            }
        }
        catch (final CameraAccessException exception) {
            LOGGER.error("Failed to get cameras in settings", exception);
        }
        catch (final NullPointerException exception) {
            LOGGER.error("Failed to get the context in settings.", exception);
        }
        // The ids are fixed once the scan ends, and the resolution dialogs read them later through
        // getCameraId.
        if (!UNSET.equals(mBackCameraId)) {
            setPhotoResolutionSummary("photo_res_back", mediaCaptureSettingsRepository.getResolution(mBackCameraId, MediaType.PHOTO));
            setVideoResolutionSummary("video_res_back", mediaCaptureSettingsRepository.getResolution(mBackCameraId, MediaType.VIDEO));
        }
        else {
            // Removes the whole category with this key from the root screen when no camera of that
            // facing exists.
            removePreference(getString(R.string.pref_key_category_back_camera));
        }
        if (!UNSET.equals(mFrontCameraId)) {
            setPhotoResolutionSummary("photo_res_front", mediaCaptureSettingsRepository.getResolution(mFrontCameraId, MediaType.PHOTO));
            setVideoResolutionSummary("video_res_front", mediaCaptureSettingsRepository.getResolution(mFrontCameraId, MediaType.VIDEO));
        }
        else {
            removePreference(getString(R.string.pref_key_category_front_camera));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        final String key = preference.getKey();
        switch (key) {
        case "photo_res_back":
            setupResolutionDialog(key, Facing.BACK, MediaType.PHOTO);
            break;
        case "photo_res_front":
            setupResolutionDialog(key, Facing.FRONT, MediaType.PHOTO);
            break;
        case "video_res_back":
            setupResolutionDialog(key, Facing.BACK, MediaType.VIDEO);
            break;
        case "video_res_front":
            setupResolutionDialog(key, Facing.FRONT, MediaType.VIDEO);
            break;
        }

        // The superclass still gets every click, including the resolution clicks whose dialog was
        // just opened.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so the switches and lists show the repository values every
        // time the screen returns.
        setPrefs();
    }

    private void setPrefs() {
        setUploadPrefs();
        setSoundEffectsPrefs();
        setStorageTrackingPrefs();
    }

    /**
     * A key with no matching preference is ignored; removal is done through the root preference
     * screen.
     */
    private void removePreference(final String prefKey) {
        final PreferenceManager preferenceManager = getPreferenceManager();
        final Preference preference = preferenceManager.findPreference(prefKey);
        if (preference != null) {
            preferenceManager.getPreferenceScreen().removePreference(preference);
        }
    }

    private void setUploadPrefs() {
        final SwitchPreference uploadNetworkPref = (SwitchPreference) getPreferenceManager().findPreference("network");
        uploadNetworkPref.setChecked(operationalSettingsRepository.getUploadOverCellular());
        final SwitchPreference uploadChargingPref = (SwitchPreference) getPreferenceManager().findPreference("charging");
        uploadChargingPref.setChecked(operationalSettingsRepository.getUploadOnlyWhenCharging());
        // The enabled state is set apart from the checked value, so a switch can show its stored
        // value while it cannot be changed.
        enablePreference("network", operationalSettingsRepository.getAllowChangeUploadOverCellular());
        enablePreference("charging", operationalSettingsRepository.getAllowChangeUploadOnlyWhenCharging());

    }

    private void setSoundEffectsPrefs() {
        final SwitchPreference photoSoundPreference = (SwitchPreference) getPreferenceManager().findPreference("photo_sounds");
        photoSoundPreference.setChecked(operationalSettingsRepository.isPhotoCaptureSoundEnabled());
        final SwitchPreference videoSoundPreference = (SwitchPreference) getPreferenceManager().findPreference("video_sounds");
        videoSoundPreference.setChecked(operationalSettingsRepository.isVideoCaptureSoundEnabled());
        final SwitchPreference audioSoundPreference = (SwitchPreference) getPreferenceManager().findPreference("audio_sounds");
        audioSoundPreference.setChecked(operationalSettingsRepository.isAudioCaptureSoundEnabled());
    }

    private void setStorageTrackingPrefs() {
        final SwitchPreference storageTrackingPreference = (SwitchPreference) getPreferenceManager().findPreference("storage_tracking");
        storageTrackingPreference.setChecked(operationalSettingsRepository.isStorageTrackingEnabled());
        // One listener is shared by the three threshold lists. It maps the newly chosen value to
        // its display entry and shows that entry as the summary. Example: values {"a","b"} with
        // entries {"Low","High"}; choosing "b" finds index 1 and sets the summary to "High".
        // Returning true lets the list keep the new value.
        final Preference.OnPreferenceChangeListener changeListener = (preference, newValue) -> {
            final ListPreference listPreference = (ListPreference) preference;
            final List<String> entries = new ArrayList<>();
            // Entries are copied into a list only so they can be read by index; each entry is cast
            // to String.
            for (final CharSequence entry : listPreference.getEntries()) {
                entries.add((String) entry);
            }
            listPreference.setSummary(entries.get(listPreference.findIndexOfValue((String) newValue)));
            return true;
        };

        final ListPreference audioThresholdPref = (ListPreference) getPreferenceManager().findPreference("storage_audio_tracking_threshold");
        audioThresholdPref.setValue(operationalSettingsRepository.getAudioStorageTrackingThreshold());
        // getEntry() gives the label for the value just set, so the summary is correct before the
        // user changes anything.
        audioThresholdPref.setSummary(audioThresholdPref.getEntry());
        audioThresholdPref.setOnPreferenceChangeListener(changeListener);

        final ListPreference imageThresholdPref = (ListPreference) getPreferenceManager().findPreference("storage_image_tracking_threshold");
        imageThresholdPref.setValue(operationalSettingsRepository.getPhotoStorageTrackingThreshold());
        imageThresholdPref.setSummary(imageThresholdPref.getEntry());
        imageThresholdPref.setOnPreferenceChangeListener(changeListener);

        final ListPreference videoThresholdPref = (ListPreference) getPreferenceManager().findPreference("storage_video_tracking_threshold");
        videoThresholdPref.setValue(operationalSettingsRepository.getVideoStorageTrackingThreshold());
        videoThresholdPref.setSummary(videoThresholdPref.getEntry());
        videoThresholdPref.setOnPreferenceChangeListener(changeListener);
    }

    private void enablePreference(final String prefKey, final boolean enabled) {
        final Preference preference = getPreferenceManager().findPreference(prefKey);
        if (preference != null) {
            preference.setEnabled(enabled);
        }
    }

    private void setPhotoResolutionSummary(final String key, final Size resolution) {
        final Preference preference = getPreferenceManager().findPreference(key);
        // Photo summaries show aspect ratio and megapixels, while the video summary below shows a
        // named resolution; the dialog items use the same two formats.
        preference.setSummary(MediaDetailsFormatter.toAspectRatioAndMegaPixels(getContext(), resolution));
        // Enables the group that contains this preference.
        preference.getParent().setEnabled(true);
    }

    private void setVideoResolutionSummary(final String key, final Size resolution) {
        final Preference preference = getPreferenceManager().findPreference(key);
        preference.setSummary(MediaDetailsFormatter.toResolutionName(getContext(), resolution));
        preference.getParent().setEnabled(true);
    }

    /**
     * The checked row is the index of the current resolution among the available sizes, or row 0
     * when none matches. Example: sizes [4000x3000, 1920x1080] with current 1920x1080 give
     * checkedItem 1.
     */
    private void setupResolutionDialog(final String key, final Facing facing, final MediaType captureType) {
        final String cameraId = getCameraId(facing);
        final Size currentResolution = mediaCaptureSettingsRepository.getResolution(cameraId, captureType);
        final Size[] availableSizes = mediaCaptureSettingsRepository.getAvailableSizes(cameraId, captureType);

        int checkedItem = 0;
        final CharSequence[] items = new CharSequence[availableSizes.length];
        for (int i = 0; i < availableSizes.length; ++i) {
            // Only PHOTO and VIDEO are handled; any other media type throws before the dialog is
            // built.
            switch (captureType) {
            case PHOTO:
                items[i] = MediaDetailsFormatter.toAspectRatioAndMegaPixels(getContext(), availableSizes[i]);
                break;
            case VIDEO:
                items[i] = MediaDetailsFormatter.toResolutionName(getContext(), availableSizes[i]);
                break;
            default:
                throw new IllegalArgumentException("Capture type not recognized");
            }
            // Sizes are compared by width and height, and a later equal match overwrites an
            // earlier one.
            if (availableSizes[i].getWidth() == currentResolution.getWidth() && availableSizes[i].getHeight() == currentResolution.getHeight()) {
                checkedItem = i;
            }
        }

        showResolutionDialog(key, facing, captureType, availableSizes, items, checkedItem);
    }

    private void showResolutionDialog(final String key, final Facing facing, final MediaType captureType, final Size[] availableSizes,
            final CharSequence[] items, final int checkedItem) {
        // The listener starts with the checked size selected, so pressing OK without tapping a row
        // saves the current resolution again.
        final ResolutionDialogClickListener listener = new ResolutionDialogClickListener(availableSizes, checkedItem);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, checkedItem, listener);

        builder.setTitle(getResolutionDialogTitleResource(facing, captureType));
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss());
        // Saves the last-tapped size for the camera of this facing, then updates the summary of
        // the preference that opened the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            if (captureType == MediaType.PHOTO) {
                mediaCaptureSettingsRepository.setLocalPhotoResVals(listener.mSelectedSize, getCameraId(facing));
                setPhotoResolutionSummary(key, listener.mSelectedSize);
            }
            else {
                mediaCaptureSettingsRepository.setLocalVideoResVals(listener.mSelectedSize, getCameraId(facing));
                setVideoResolutionSummary(key, listener.mSelectedSize);
            }
            dialogInterface.dismiss();
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns UNSET when no camera of that facing was found during the scan.
     */
    private String getCameraId(final Facing facing) {
        return facing == Facing.BACK ? mBackCameraId : mFrontCameraId;
    }

    private int getResolutionDialogTitleResource(final Facing facing, final MediaType captureType) {
        if (facing == Facing.BACK) {
            if (captureType == MediaType.PHOTO) {
                return R.string.rear_photo_res_dialog_title;
            }
            return R.string.rear_video_res_dialog_title;
        }
        if (captureType == MediaType.PHOTO) {
            return R.string.front_photo_res_dialog_title;
        }
        return R.string.front_video_res_dialog_title;
    }

    /**
     * Records the row tapped in the single-choice list, and the OK handler reads mSelectedSize
     * directly.
     */
    private static class ResolutionDialogClickListener implements DialogInterface.OnClickListener {
        private final Size[] mOptions;
        private Size mSelectedSize;

        private ResolutionDialogClickListener(final Size[] options, final int checkedItem) {
            mOptions = options;
            mSelectedSize = options[checkedItem];
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // which is the tapped row index; it lines up with mOptions because the dialog items
            // were built from the same array in the same order.
            mSelectedSize = mOptions[which];
        }
    }
}
