package com.zalvidor.psx.capture.reporting;

/**
 * Receives errors and log messages. A message is a breadcrumb kept with later error reports.
 */
public interface ErrorCollector {
	public void logError(Throwable error);

	public void logMessage(String message);
}
