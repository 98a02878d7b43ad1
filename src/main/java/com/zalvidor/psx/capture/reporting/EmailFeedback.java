package com.zalvidor.psx.capture.reporting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.app.BuildConfig;
import com.zalvidor.psx.capture.core.comms.ServerSettingsWrapper;

/**
 * Builds the email that sends feedback to support. The body starts empty for the user's text and
 * ends with the app version, device ID and device details support needs to identify the device.
 */
public final class EmailFeedback {

	private EmailFeedback() {
	}

	/**
	 * ACTION_SENDTO with a mailto: URI, so only email apps offer to handle it. Callers check that one
	 * resolves before starting it.
	 */
	public static Intent getFeedbackIntent(Activity activity) {
		final String body = activity.getString(R.string.feedback_body, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE,
				ServerSettingsWrapper.getDeviceId(activity), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
				Build.VERSION.SDK_INT);

		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email)});
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
}
