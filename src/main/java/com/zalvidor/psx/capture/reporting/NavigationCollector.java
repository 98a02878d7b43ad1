/*
 * Contract for reporters that are told when the app shows a new screen.
 */
package com.zalvidor.psx.capture.reporting;

import android.app.Activity;
import android.os.Bundle;

public interface NavigationCollector {
	public void logScreenChange(Activity activity, String name, Bundle data);
}
