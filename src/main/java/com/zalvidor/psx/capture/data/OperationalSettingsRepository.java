/*
 * Exposes typed getters and setters over named keys held by a CapturePreferencesProvider, covering
 * import, upload network and charging rules, pause state, registration, storage prefix, capture
 * sounds and storage tracking. Each getter passes its own default, and some keys also have a
 * LiveData getter; a plain getter and a live getter for the same key must use the same default or
 * they disagree on a fresh install. Import availability is derived from two keys, registration and
 * the allow-import flag, in both plain and live form. Setting the storage prefix also flips the
 * flag that says whether a prefix is used.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;

public class OperationalSettingsRepository {

    public static final String PREF_KEY_ALLOW_IMPORT = "allow_media_import";

    /**
     * The stored key text differs from the constant name; changing any key string orphans values
     * already saved under the old one.
     */
    public static final String PREF_KEY_UPLOAD_OVER_CELLULAR = "network";

    /**
     * The allow-user-choice keys are stored on their own; no setter here checks them before
     * writing the matching value.
     */
    public static final String PREF_KEY_CHANGE_UPLOAD_OVER_CELLULAR = "network_allow_user_choice";

    public static final String PREF_KEY_UPLOAD_ONLY_WHILE_CHARGING = "charging";

    public static final String PREF_KEY_CHANGE_UPLOAD_ONLY_WHILE_CHARGING = "charging_allow_user_choice";

    public static final String PREF_KEY_UPLOAD_PAUSED_BY_USER = "uploads_paused_by_user";

    public static final String PREF_KEY_REDIRECT_TO_REGISTRATION = "redirect_to_registration";

    public static final String PREF_KEY_BROADCAST_UPLOAD_EVENTS = "broadcast_upload_events";

    public static final String PREF_KEY_IS_REGISTERED = "is_registered";

    /**
     * Enablement of use prefix to storage path
     *
     * Default - true.
     */
    public static final String PREF_KEY_USE_STORAGE_PATH_PREFIX = "use_storage_path_prefix";

    /**
     * Text like a Unique name of the airport, subsidiary, business, organization, agency, private company, or department.
     *
     * Default - "capture".
     */
    public static final String PREF_KEY_STORAGE_PATH_PREFIX = "storage_path_prefix";

    public static final String PREF_KEY_RECENT_EMBEDDED_ADDITIONAL_METADATA = "recent_embedded_additional_metadata";

    /**
     * Returned only when no prefix has ever been stored.
     */
    private static final String DEFAULT_STORAGE_PATH_PREFIX = "capture";

    private final CapturePreferencesProvider preferences;

    private final Context context;

    public OperationalSettingsRepository(Context context) {
        this.context = context;
        // Each repository builds its own provider from the given Context.
        this.preferences = new CapturePreferencesProvider(context);
    }

    public void setAllowImport(boolean isSet) {
        preferences.setBoolean(PREF_KEY_ALLOW_IMPORT, isSet);
    }

    public boolean getAllowImport() {
        // Default true, the same default the allow-import source uses in getLiveImportEnabled.
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_ALLOW_IMPORT, true);
    }

    public LiveData<Boolean> getLiveImportEnabled() {
        // Each source callback takes its own new value and reads the other key directly from
        // preferences. Example: registered false and allow true gives false; after
        // setRegistered(true), the registered source emits true and true && getAllowImport() posts
        // true. The results go through postValue, so they arrive on the main thread later.
        MediatorLiveData<Boolean> liveImportEnabled = new MediatorLiveData<>();
        liveImportEnabled.addSource(preferences.getLiveBoolean(PREF_KEY_ALLOW_IMPORT, true), value -> {
            liveImportEnabled.postValue(isRegistered() && value);
        });
        liveImportEnabled.addSource(preferences.getLiveBoolean(PREF_KEY_IS_REGISTERED, false), value -> {
            liveImportEnabled.postValue(value && getAllowImport());
        });
        return liveImportEnabled;
    }

    public boolean getImportEnabled() {
        // Same rule as the live version, evaluated once with no observation.
        return isRegistered() && getAllowImport();
    }

    public boolean getUploadOverCellular() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_UPLOAD_OVER_CELLULAR, true);
    }

    public void setUploadOverCellular(boolean isSet) {
        preferences.setBoolean(PREF_KEY_UPLOAD_OVER_CELLULAR, isSet);
    }

    public boolean getAllowChangeUploadOverCellular() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_CHANGE_UPLOAD_OVER_CELLULAR, true);
    }

    public void setAllowChangeUploadOverCellular(boolean isSet) {
        preferences.setBoolean(PREF_KEY_CHANGE_UPLOAD_OVER_CELLULAR, isSet);
    }

    public boolean getUploadOnlyWhenCharging() {
        // Unlike the neighboring flags, charging-only defaults to false.
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_UPLOAD_ONLY_WHILE_CHARGING, false);
    }

    public void setUploadOnlyWhenCharging(boolean isSet) {
        preferences.setBoolean(PREF_KEY_UPLOAD_ONLY_WHILE_CHARGING, isSet);
    }

    public boolean getAllowChangeUploadOnlyWhenCharging() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_CHANGE_UPLOAD_ONLY_WHILE_CHARGING, true);
    }

    public boolean isPhotoCaptureSoundEnabled() {
        // The sound keys are declared near the end of the class; all three default to true.
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_ENABLE_PHOTO_CAPTURE_SOUNDS, true);
    }
    public boolean isVideoCaptureSoundEnabled() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_ENABLE_VIDEO_CAPTURE_SOUNDS, true);
    }
    public boolean isAudioCaptureSoundEnabled() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_ENABLE_AUDIO_CAPTURE_SOUNDS, true);
    }

    public void setAllowChangeUploadOnlyWhenCharging(boolean isSet) {
        preferences.setBoolean(PREF_KEY_CHANGE_UPLOAD_ONLY_WHILE_CHARGING, isSet);
    }

    public LiveData<Boolean> getRequirePowerToUpload() {
        // The default false must stay equal to the one in getUploadOnlyWhenCharging.
        return preferences.getLiveBoolean(PREF_KEY_UPLOAD_ONLY_WHILE_CHARGING, false);
    }

    public LiveData<Boolean> getAllowMobileUploads() {
        // The default true matches getUploadOverCellular.
        return preferences.getLiveBoolean(PREF_KEY_UPLOAD_OVER_CELLULAR, true);
    }

    public void setUploadsPausedByUser(boolean isPaused) {
        preferences.setBoolean(PREF_KEY_UPLOAD_PAUSED_BY_USER, isPaused);
    }

    public boolean getUploadsPausedByUser() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_UPLOAD_PAUSED_BY_USER, false);
    }

    public LiveData<Boolean> getUploadsPausedByUserLive() {
        return preferences.getLiveBoolean(PREF_KEY_UPLOAD_PAUSED_BY_USER, false);
    }

    public void setRegistrationRedirectEnabled(boolean isEnabled) {
        preferences.setBoolean(PREF_KEY_REDIRECT_TO_REGISTRATION, isEnabled);
    }

    public boolean isRegistrationScreenRedirectEnabled() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_REDIRECT_TO_REGISTRATION, false);
    }

    public void setBroadcastUploadEventsEnabled(boolean isBroadcastUploadEventsEnabled) {
        preferences.setBoolean(PREF_KEY_BROADCAST_UPLOAD_EVENTS, isBroadcastUploadEventsEnabled);
    }

    public boolean isBroadcastUploadEventsEnabled() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_BROADCAST_UPLOAD_EVENTS, true);
    }

    public void setRegistered(boolean isRegistered) {
        preferences.setBoolean(PREF_KEY_IS_REGISTERED, isRegistered);
    }

    public boolean isRegistered() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_IS_REGISTERED, false);
    }

    public void setUseStoragePathPrefix(boolean isUsed) {
        preferences.setBoolean(PREF_KEY_USE_STORAGE_PATH_PREFIX, isUsed);
    }

    public boolean shouldUseStoragePathPrefix() {
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_USE_STORAGE_PATH_PREFIX, true);
    }

    public void setStoragePathPrefix(String storagePathPrefix) {
        // Null or empty only turns the use flag off and leaves the stored prefix as it was.
        // getStoragePathPrefix then still returns the old value or "capture", so callers should
        // check shouldUseStoragePathPrefix first.
        if (TextUtils.isEmpty(storagePathPrefix)) {
            setUseStoragePathPrefix(false);
        } else {
            // The flag is written before the prefix, so both keys change on every non-empty call.
            setUseStoragePathPrefix(true);
            preferences.setString(PREF_KEY_STORAGE_PATH_PREFIX, storagePathPrefix);
        }
    }

    public String getStoragePathPrefix() {
        return preferences.getSharedPreferences().getString(PREF_KEY_STORAGE_PATH_PREFIX, DEFAULT_STORAGE_PATH_PREFIX);
    }

    public void setCurrentEmbeddedAdditionalMetadata(String additionalData) {
        preferences.setString(PREF_KEY_RECENT_EMBEDDED_ADDITIONAL_METADATA, additionalData);
    }

    public String getCurrentEmbeddedAdditionalMetadata() {
        // Returns null until a value has been set.
        return preferences.getSharedPreferences().getString(PREF_KEY_RECENT_EMBEDDED_ADDITIONAL_METADATA, null);
    }


    public boolean isStorageTrackingEnabled() {
        // Tracking defaults to on.
        return preferences.getSharedPreferences().getBoolean(PREF_KEY_STORAGE_TRACKING, true);
    }

    public String getAudioStorageTrackingThreshold() {
        // Thresholds are stored and returned as strings, with defaults "36000000", "5000" and
        // "10800000" across the three media getters; callers must parse them.
        return preferences.getSharedPreferences().getString(PREF_KEY_STORAGE_AUDIO_TRACKING_THRESHOLD, "36000000");
    }

    public String getPhotoStorageTrackingThreshold() {
        return preferences.getSharedPreferences().getString(PREF_KEY_STORAGE_PHOTO_TRACKING_THRESHOLD, "5000");
    }
    public String getVideoStorageTrackingThreshold() {
        return preferences.getSharedPreferences().getString(PREF_KEY_STORAGE_VIDEO_TRACKING_THRESHOLD, "10800000");
    }

    public static final String PREF_KEY_ENABLE_PHOTO_CAPTURE_SOUNDS = "photo_sounds";
    public static final String PREF_KEY_ENABLE_VIDEO_CAPTURE_SOUNDS = "video_sounds";
    public static final String PREF_KEY_ENABLE_AUDIO_CAPTURE_SOUNDS = "audio_sounds";

    public static final String PREF_KEY_STORAGE_TRACKING = "storage_tracking";

    public static final String PREF_KEY_STORAGE_PHOTO_TRACKING_THRESHOLD = "storage_image_tracking_threshold";

    public static final String PREF_KEY_STORAGE_VIDEO_TRACKING_THRESHOLD = "storage_video_tracking_threshold";

    public static final String PREF_KEY_STORAGE_AUDIO_TRACKING_THRESHOLD = "storage_audio_tracking_threshold";
}
