package com.zalvidor.psx.capture.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * Access to the app's settings, kept in their own file ({@link #PREFS_NAME}), the same file the
 * settings screens read and write, so a value set here shows there and the other way round. The
 * default preferences file is not used: the vault client deletes it at start as a legacy file.
 * Writes are applied asynchronously; the in-memory value changes at once.
 */
public class CapturePreferencesProvider {

    public static final String PREFS_NAME = "com.zalvidor.capture.settings";

    private final SharedPreferences sharedPreferences;

    public CapturePreferencesProvider(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Must be called on the main thread. The value follows the key while observed.
     */
    public LiveData<Boolean> getLiveBoolean(String key, boolean defaultValue) {
        return new BooleanUserPrefLiveData(sharedPreferences, key, defaultValue);
    }

    /**
     * Must be called on the main thread. The value follows the key while observed.
     */
    public LiveData<String> getLiveString(String key, String defaultValue) {
        return new StringUserPrefLiveData(sharedPreferences, key, defaultValue);
    }
}
