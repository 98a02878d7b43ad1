/*
 * STAND-IN, not Firebase. Firebase Crashlytics is a remote service that needs its maker's project and
 * API key, which this build does not have (the served SDK refuses to start without a valid key). This
 * class has only the members the app's reporters call, under the SDK's package and class name. It
 * sends nothing: it keeps what it is given (collection switch, user id, custom keys) and writes every
 * call to the app's log through slf4j. As the SDK does, it catches uncaught errors: while collection
 * is on, each is recorded as recordException records it, then handed on to the handler there before.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseCrashlytics {
	private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseCrashlytics.class);

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private volatile boolean collectionEnabled;
	private boolean handlerInstalled;
	private String userId;
	private final Map<String, String> customKeys = new HashMap<>();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		LOGGER.info("Crashlytics collection enabled: {}", enabled);
		if (enabled && !handlerInstalled) {
			handlerInstalled = true;
			Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
				if (collectionEnabled) {
					recordException(error);
				}
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			});
		}
	}

	public synchronized void recordException(Throwable throwable) {
		LOGGER.warn("Crashlytics exception", throwable);
	}

	public synchronized void log(String message) {
		LOGGER.info("Crashlytics log: {}", message);
	}

	public synchronized void setUserId(String identifier) {
		userId = identifier;
		LOGGER.info("Crashlytics user id {}", identifier);
	}

	public synchronized void setCustomKey(String key, String value) {
		customKeys.put(key, value);
		LOGGER.info("Crashlytics key {}={}", key, value);
	}
}
