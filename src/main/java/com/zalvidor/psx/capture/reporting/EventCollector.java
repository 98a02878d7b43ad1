package com.zalvidor.psx.capture.reporting;

import android.os.Bundle;

/**
 * Receives analytics events. The bundle holds the event's parameters and may be empty.
 */
public interface EventCollector {
	public void logEvent(String name, Bundle data);
}
