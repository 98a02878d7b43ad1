/*
 * Forwards events, screen changes and user identity to Firebase Analytics, using one instance
 * obtained from the application in the constructor. InstrumentationFactory registers it as an
 * event, navigation and user data collector, and Instrumentation fans calls out to it.
 */
package com.zalvidor.psx.capture.reporting;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsReporter implements EventCollector, UserDataCollector, NavigationCollector {
	private final FirebaseAnalytics analytics;

	public FirebaseAnalyticsReporter(Application application) {

		analytics = FirebaseAnalytics.getInstance(application);
	}

	@Override
	public void logEvent(String name, Bundle data) {
		analytics.logEvent(name, data);
	}

	@Override
	public void logScreenChange(Activity activity, String name, Bundle data) {
		// Only the activity and screen name reach Firebase, and the screen class argument is
		// passed as null.
		analytics.setCurrentScreen(activity, name, null);
	}

	@Override
	public void setUserId(String id) {
		analytics.setUserId(id);
	}

	@Override
	public void setUserData(String key, String value) {
		analytics.setUserProperty(key, value);
	}

	@Override
	public void clearUserData() {
		// resetAnalyticsData clears all analytics data Firebase holds for this app instance, not
		// only the user properties.
		analytics.resetAnalyticsData();
	}
}
