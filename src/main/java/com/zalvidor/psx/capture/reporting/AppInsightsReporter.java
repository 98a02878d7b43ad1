package com.zalvidor.psx.capture.reporting;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports events to App Insights under the app's instrumentation key. The Application
 * Insights SDK is not served to this build, so each event is written to the app's log with its
 * parameters instead of being sent. Without a key (null when KeyLoader could not load it) no event
 * is reported.
 */
public class AppInsightsReporter implements EventCollector {
	private static final Logger LOGGER = LoggerFactory.getLogger(AppInsightsReporter.class);

	private final String key;
	private final String packageName;

	public AppInsightsReporter(Application application, String key) {
		this.key = key;
		this.packageName = application.getPackageName();
		if (TextUtils.isEmpty(key)) {
			LOGGER.warn("No App Insights key; events are not reported to App Insights.");
		}
	}

	@Override
	public void logEvent(String name, Bundle data) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		LOGGER.info("App Insights event {} from {}: {}", name, packageName, data);
	}
}
