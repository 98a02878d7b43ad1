/*
 * Reads the watched key as an int for UserPrefLiveData, returning defaultValue when the key is
 * absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

class IntUserPrefLiveData extends UserPrefLiveData<Integer> {

    IntUserPrefLiveData(SharedPreferences prefs, String key, Integer defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Integer getValueFromPrefs() {
        // defaultValue is unboxed to a primitive int here, so it must not be null.
        return prefs.getInt(key, defaultValue);
    }
}
