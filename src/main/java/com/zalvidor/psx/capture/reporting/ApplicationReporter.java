package com.zalvidor.psx.capture.reporting;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.zalvidor.psx.capture.app.BuildConfig;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports application and activity lifecycle events. Each event is logged and sent as a message to
 * the error collectors, so an error report carries the steps that led to it. A resumed activity is
 * also sent to the navigation collectors as a screen change named after its class. Its log lines are
 * kept out of the log file by NoiseFilter.
 */
public class ApplicationReporter implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationReporter.class);

	/**
	 * Reports the start of the application with its version and the device it runs on.
	 */
	public void report(Application application) {
		report(String.format(Locale.US, "Application %s %s (%d) started on %s %s, Android %s (API %d)",
				application.getPackageName(), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE,
				Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		report(activity, "created");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		report(activity, "started");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		report(activity, "resumed");
		Instrumentation.instance().logScreenChange(activity, getName(activity), null);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		report(activity, "paused");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		report(activity, "stopped");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		report(activity, "saving state");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		report(activity, "destroyed");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		report("Configuration changed: " + newConfig);
	}

	@Override
	public void onLowMemory() {
		report("Low memory");
	}

	@Override
	public void onTrimMemory(int level) {
		report("Trim memory, level " + level);
	}

	private static String getName(Activity activity) {
		return activity.getClass().getSimpleName();
	}

	private static void report(Activity activity, String event) {
		report(getName(activity) + " " + event);
	}

	private static void report(String message) {
		LOGGER.debug(message);
		Instrumentation.instance().logMessage(message);
	}
}
