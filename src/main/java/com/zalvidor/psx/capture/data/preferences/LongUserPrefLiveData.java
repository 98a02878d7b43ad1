/*
 * Reads the watched key as a long for UserPrefLiveData, returning defaultValue when the key is
 * absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

class LongUserPrefLiveData extends UserPrefLiveData<Long> {

    LongUserPrefLiveData(SharedPreferences prefs, String key, Long defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Long getValueFromPrefs() {
        // defaultValue is unboxed to a primitive long here, so it must not be null.
        return prefs.getLong(key, defaultValue);
    }
}
