/*
 * Builds each reporter and registers it on the shared Instrumentation under the collector kinds it
 * implements. Callers pick which backends are active by calling the matching init methods. Each
 * call builds a new reporter, so calling a Firebase init method twice registers two separate
 * reporters, because those classes don't override equals.
 */
package com.zalvidor.psx.capture.reporting;

import android.app.Application;

public class InstrumentationFactory {

	public static void initFirebaseCrashlytics(boolean enabled) {
		final FirebaseCrashlyticsReporter firebaseCrashlyticsReporter = new FirebaseCrashlyticsReporter(enabled);

		final Instrumentation instrumentation = Instrumentation.instance();
		instrumentation.registerUserDataCollector(firebaseCrashlyticsReporter);
		instrumentation.registerErrorCollector(firebaseCrashlyticsReporter);
	}

	/**
	 * The reporter built here is registered only as an event collector.
	 */
	public static void initAppInsights(Application application, String key) {

		final AppInsightsReporter appInsightsReporter = new AppInsightsReporter(application, key);

		final Instrumentation instrumentation = Instrumentation.instance();
		instrumentation.registerEventCollector(appInsightsReporter);
	}

	public static void initFirebaseAnalytics(Application application) {

		final FirebaseAnalyticsReporter firebaseAnalyticsReporter = new FirebaseAnalyticsReporter(application);

		final Instrumentation instrumentation = Instrumentation.instance();
		instrumentation.registerUserDataCollector(firebaseAnalyticsReporter);
		instrumentation.registerNavigationCollector(firebaseAnalyticsReporter);
		instrumentation.registerEventCollector(firebaseAnalyticsReporter);
	}

}
