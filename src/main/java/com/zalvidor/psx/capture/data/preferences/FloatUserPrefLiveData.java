/*
 * Reads the watched key as a float for UserPrefLiveData, returning defaultValue when the key is
 * absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

class FloatUserPrefLiveData extends UserPrefLiveData<Float> {

    FloatUserPrefLiveData(SharedPreferences prefs, String key, Float defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Float getValueFromPrefs() {
        // defaultValue is unboxed to a primitive float here, so it must not be null.
        return prefs.getFloat(key, defaultValue);
    }
}
