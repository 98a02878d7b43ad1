/*
 * Reads the watched key as a string set for UserPrefLiveData, returning defaultValue when the key
 * is absent.
 */
package com.zalvidor.psx.capture.data.preferences;

import android.content.SharedPreferences;

import java.util.Set;

class StringSetUserPrefLiveData extends UserPrefLiveData<Set<String>> {

    StringSetUserPrefLiveData(SharedPreferences prefs, String key, Set<String> defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    Set<String> getValueFromPrefs() {
        // The set comes straight from SharedPreferences, so observers should not modify it; a null
        // default is allowed.
        return prefs.getStringSet(key, defaultValue);
    }
}
