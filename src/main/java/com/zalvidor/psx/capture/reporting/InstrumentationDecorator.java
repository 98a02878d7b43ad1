/*
 * Publishes the app's registration, server and upload settings as user data on the shared
 * Instrumentation, and can clear them again. updateInstrumentationFlags reads each setting through
 * CaptureDataProvider and writes one key per setting. clearInstrumentationFlags hands off to every
 * user data collector's clearUserData.
 */
package com.zalvidor.psx.capture.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.zalvidor.psx.capture.core.comms.ServerSettingsWrapper;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentationDecorator {

	private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentationDecorator.class);

	public static void updateInstrumentationFlags(Context context) {
		final Instrumentation instrumentation = Instrumentation.instance();

		final CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);

		dataProvider.getMediaCaptureSettingsRepository();

		final OperationalSettingsRepository operationalSettingsRepository = dataProvider.getOperationalSettingsRepository();
		// A registered device reports server hosts and upload rules. An unregistered device sends
		// null for the same keys so collectors drop stale values; FirebaseCrashlyticsReporter, for
		// example, stops tracking such a key and stores an empty string.
		if (operationalSettingsRepository.isRegistered()) {
			instrumentation.setUserData(Keys.IS_REGISTERED, Boolean.TRUE.toString());
			instrumentation.setUserData(Keys.VAULT_URL, getUrl(ServerSettingsWrapper.getServerUrl(context)));
			instrumentation.setUserData(Keys.IDM_URL, getUrl(ServerSettingsWrapper.getIdmUrl(context)));

			instrumentation.setUserData(Keys.REQUIRE_POWER, Boolean.toString(operationalSettingsRepository.getUploadOnlyWhenCharging()));
			// The stored setting says whether cellular upload is allowed, so it is negated:
			// uploadOverCellular false reports requireWiFiToUpload as "true".
			instrumentation.setUserData(Keys.REQUIRE_WIFI, Boolean.toString(!operationalSettingsRepository.getUploadOverCellular()));
			instrumentation.setUserData(Keys.ALLOW_IMPORT, Boolean.toString(operationalSettingsRepository.getAllowImport()));
		} else {
			instrumentation.setUserData(Keys.IS_REGISTERED, Boolean.FALSE.toString());
			instrumentation.setUserData(Keys.VAULT_URL, null);
			instrumentation.setUserData(Keys.IDM_URL, null);
			instrumentation.setUserData(Keys.REQUIRE_POWER, null);
			instrumentation.setUserData(Keys.REQUIRE_WIFI, null);
			instrumentation.setUserData(Keys.ALLOW_IMPORT, null);
		}

		{
			// Any non-empty current incident id counts as a default incident being set, and a null
			// or empty id reports "false".
			boolean setExists = !TextUtils.isEmpty(dataProvider.getIncidentRepository().getCurrentIncidentId());
			instrumentation.setUserData(Keys.IS_INCIDENT_SET, Boolean.toString(setExists));
		}

		// This flag is reported whether or not the device is registered.
		instrumentation.setUserData(Keys.UPLOADS_PAUSED, Boolean.toString(operationalSettingsRepository.getUploadsPausedByUser()));
	}

	public static void clearInstrumentationFlags() {
		final Instrumentation instrumentation = Instrumentation.instance();

		instrumentation.clearUserData();
	}

	// Reports only the host; falls back to the raw value if it is not a valid URL
	private static String getUrl(String url) {
		// A URL with scheme, host, port and path reports only its host. A string without a scheme,
		// such as a bare host name, makes URL throw, so the string is sent as given.
		String result = url;
		try {
			result = new URL(url).getHost();
		} catch (MalformedURLException e) {
			LOGGER.debug("Registered with malformed URL.", e);
		}

		return result;
	}
}
