/*
 * Contract for reporters that store the user id and per-key user properties.
 */
package com.zalvidor.psx.capture.reporting;

public interface UserDataCollector {
	public void setUserId(String id);

	public void setUserData(String key, String value);

	public void clearUserData();
}
