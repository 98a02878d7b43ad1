/*
 * STAND-IN, not Firebase. Firebase Analytics is a remote service that needs its maker's project and
 * API key, which this build does not have (the served SDK refuses to start without a valid key). This
 * class has only the members the app's reporters call, under the SDK's package and class name. It
 * sends nothing: it keeps what it is given (user id, user properties) and writes every call to the
 * app's log through slf4j.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseAnalytics {
	private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseAnalytics.class);

	private static FirebaseAnalytics instance;

	private String userId;
	private final Map<String, String> userProperties = new HashMap<>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public synchronized void logEvent(String name, Bundle params) {
		LOGGER.info("Analytics event {} {}", name, params);
	}

	public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		LOGGER.info("Analytics screen {}", screenName);
	}

	public synchronized void setUserId(String id) {
		userId = id;
		LOGGER.info("Analytics user id {}", id);
	}

	public synchronized void setUserProperty(String name, String value) {
		userProperties.put(name, value);
		LOGGER.info("Analytics user property {}={}", name, value);
	}

	public synchronized void resetAnalyticsData() {
		userId = null;
		userProperties.clear();
		LOGGER.info("Analytics data reset");
	}
}
