package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

/**
 * A LiveData wrapper around {@link SharedPreferences} values. Re-reads the value when it becomes
 * active and whenever the watched key changes while active.
 */
abstract class UserPrefLiveData<T> extends LiveData<T> {
    final SharedPreferences prefs;
    final String key;
    final T defaultValue;

    UserPrefLiveData(SharedPreferences prefs, String key, T defaultValue) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
        // This runs before the subclass constructor body, so getValueFromPrefs may read only these
        // base fields. setValue also needs the main thread.
        setValue(getValueFromPrefs());
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            (preferences, changedKey) -> {
                // changedKey is null when the preferences are cleared
                if (changedKey != null && changedKey.equals(UserPrefLiveData.this.key)) {
                    setValue(getValueFromPrefs());
                }
            };

    @Override
    public void onActive() {
        super.onActive();
        // Re-read first, because changes made while inactive were never delivered.
        setValue(getValueFromPrefs());
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        super.onInactive();
    }

    abstract T getValueFromPrefs();
}
