/*
 * Acts as a process-wide hub that implements every collector interface and passes each call on to
 * the collectors registered for that kind. InstrumentationFactory adds reporters through the
 * register methods. Callers such as EventFactory check the has…Collectors methods first, so they
 * skip building payloads that nothing will receive. With nothing registered, every log and
 * user-data call does nothing.
 */
package com.zalvidor.psx.capture.reporting;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collection;
import java.util.HashSet;

public final class Instrumentation implements ErrorCollector, EventCollector, NavigationCollector, UserDataCollector {
	/**
	 * The single instance is created eagerly, and instance() returns that same object for the
	 * whole process.
	 */
	private static volatile Instrumentation instance = new Instrumentation();

	private final Collection<ErrorCollector> errorCollectors;
	private final Collection<EventCollector> eventCollectors;
	private final Collection<NavigationCollector> navigationCollectors;
	private final Collection<UserDataCollector> userDataCollectors;

	private Instrumentation() {
		// With HashSets, adding the same reporter object twice to one kind has no effect, while
		// one object can sit in several sets; a FirebaseAnalyticsReporter, for instance, joins the
		// event, navigation and user data sets. The order in which collectors are called is not
		// defined.
		errorCollectors = new HashSet<>();
		eventCollectors = new HashSet<>();
		navigationCollectors = new HashSet<>();
		userDataCollectors = new HashSet<>();
	}

	public static Instrumentation instance() {
		return instance;
	}

	public boolean hasErrorCollectors() {
		return !errorCollectors.isEmpty();
	}

	public boolean hasEventCollectors() {
		return !eventCollectors.isEmpty();
	}

	public boolean hasNavigationCollectors() {
		return !navigationCollectors.isEmpty();
	}

	public boolean hasUserDataCollectors() {
		return !userDataCollectors.isEmpty();
	}

	public void registerErrorCollector(ErrorCollector collector) {
		errorCollectors.add(collector);
	}

	public void registerEventCollector(EventCollector collector) {
		eventCollectors.add(collector);
	}

	public void registerNavigationCollector(NavigationCollector collector) {
		navigationCollectors.add(collector);
	}

	public void registerUserDataCollector(UserDataCollector collector) {
		userDataCollectors.add(collector);
	}

	/**
	 * The order in which collectors are called is not defined. An exception thrown by one
	 * collector stops the loop, so the later collectors are not called.
	 */
	@Override
	public void logError(Throwable error) {

		for (ErrorCollector collector : errorCollectors) {
			collector.logError(error);
		}
	}

	@Override
	public void logMessage(String message) {
		for (ErrorCollector collector : errorCollectors) {
			collector.logMessage(message);
		}
	}

	/**
	 * Every collector receives the same Bundle instance, so a collector that changes it affects
	 * the collectors called after it.
	 */
	@Override
	public void logEvent(String name, Bundle data) {
		for (EventCollector collector : eventCollectors) {
			collector.logEvent(name, data);
		}
	}

	@Override
	public void logScreenChange(Activity activity, String name, Bundle data) {

		for (NavigationCollector collector : navigationCollectors) {
			collector.logScreenChange(activity, name, data);
		}
	}

	@Override
	public void setUserId(String id) {
		for (UserDataCollector collector : userDataCollectors) {
			collector.setUserId(id);
		}
	}

	@Override
	public void setUserData(String key, String value) {
		for (UserDataCollector collector : userDataCollectors) {
			collector.setUserData(key, value);
		}
	}

	/**
	 * Each user data collector clears its own state; FirebaseCrashlyticsReporter, for example,
	 * blanks every custom key it tracked.
	 */
	@Override
	public void clearUserData() {
		for (UserDataCollector collector : userDataCollectors) {
			collector.clearUserData();
		}
	}
}
