/*
 * Reads the watched key as a string for UserPrefLiveData, returning defaultValue, which may be
 * null, when the key is absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

class StringUserPrefLiveData extends UserPrefLiveData<String> {

    StringUserPrefLiveData(SharedPreferences prefs, String key, String defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    String getValueFromPrefs() {
        return prefs.getString(key, defaultValue);
    }
}
