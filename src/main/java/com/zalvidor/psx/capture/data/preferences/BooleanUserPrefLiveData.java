/*
 * Reads the watched key as a boolean for UserPrefLiveData, returning defaultValue when the key is
 * absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

class BooleanUserPrefLiveData extends UserPrefLiveData<Boolean> {

    BooleanUserPrefLiveData(SharedPreferences prefs, String key, Boolean defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Boolean getValueFromPrefs() {
        // defaultValue is unboxed to a primitive boolean here, so it must not be null.
        return prefs.getBoolean(key, defaultValue);
    }
}
