/*
 * Sends exceptions, log lines, the user id and custom keys to Firebase Crashlytics. The
 * constructor switches collection on or off once, when the reporter is built.
 */
package com.zalvidor.psx.capture.reporting;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collection;
import java.util.HashSet;

public class FirebaseCrashlyticsReporter implements ErrorCollector, UserDataCollector {
	private final FirebaseCrashlytics crashlytics;
	// Custom keys currently set, so clearUserData can blank them
	private final Collection<String> keys = new HashSet<>();

	public FirebaseCrashlyticsReporter(boolean enabled) {
		crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setCrashlyticsCollectionEnabled(enabled);
	}

	@Override
	public void logError(Throwable error) {
		crashlytics.recordException(error);
	}

	@Override
	public void logMessage(String message) {
		crashlytics.log(message);
	}

	@Override
	public void setUserId(String id) {
		crashlytics.setUserId(id);
	}

	@Override
	public void setUserData(String key, String value) {
		// An empty or null value means the key is being cleared, so it stops being tracked.
		// Crashlytics still receives an empty string instead of null; for example,
		// setUserData("vaultUrl", null) sends "".
		if (TextUtils.isEmpty(value)) {
			keys.remove(key);
		} else {
			keys.add(key);
		}

		if (value == null) {
			value = "";
		}

		crashlytics.setCustomKey(key, value);
	}

	@Override
	public void clearUserData() {
		// The user id is blanked as well, so after this call neither the id nor any tracked key
		// keeps an old value.
		crashlytics.setUserId("");

		for (String key : keys) {
			crashlytics.setCustomKey(key, "");
		}
		keys.clear();
	}
}
