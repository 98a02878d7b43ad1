package com.zalvidor.psx.capture.reporting;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.zalvidor.psx.capture.app.BuildConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends events to Application Insights, one request per event to its ingestion endpoint. Numbers in
 * an event's bundle are sent as measurements, any other value as a string property. Without an
 * instrumentation key (null when KeyLoader could not load it) no event is sent.
 */
public class AppInsightsReporter implements EventCollector {
	private static final Logger LOGGER = LoggerFactory.getLogger(AppInsightsReporter.class);

	private static final String ENDPOINT = "https://dc.services.visualstudio.com/v2/track";
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	private final String key;
	private final JsonObject tags = new JsonObject();
	private final OkHttpClient client;

	public AppInsightsReporter(Application application, String key) {
		this.key = key;
		if (TextUtils.isEmpty(key)) {
			LOGGER.warn("No Application Insights key; events are not sent to Application Insights.");
			client = null;
			return;
		}

		client = new OkHttpClient();
		tags.addProperty("ai.cloud.role", application.getPackageName());
		tags.addProperty("ai.application.ver", BuildConfig.VERSION_NAME);
		tags.addProperty("ai.device.model", Build.MODEL);
		tags.addProperty("ai.device.osVersion", Build.VERSION.RELEASE);
	}

	@Override
	public void logEvent(String name, Bundle data) {
		if (client == null) {
			return;
		}

		final JsonObject properties = new JsonObject();
		final JsonObject measurements = new JsonObject();
		for (String field : data.keySet()) {
			final Object value = data.get(field);
			if (value instanceof Number) {
				measurements.addProperty(field, ((Number) value).doubleValue());
			} else {
				properties.addProperty(field, String.valueOf(value));
			}
		}

		final JsonObject baseData = new JsonObject();
		baseData.addProperty("ver", 2);
		baseData.addProperty("name", name);
		baseData.add("properties", properties);
		baseData.add("measurements", measurements);

		final JsonObject eventData = new JsonObject();
		eventData.addProperty("baseType", "EventData");
		eventData.add("baseData", baseData);

		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		final JsonObject envelope = new JsonObject();
		envelope.addProperty("name", "Microsoft.ApplicationInsights.Event");
		envelope.addProperty("time", format.format(new Date()));
		envelope.addProperty("iKey", key);
		envelope.add("tags", tags);
		envelope.add("data", eventData);

		final Request request = new Request.Builder()
				.url(ENDPOINT)
				.post(RequestBody.create(envelope.toString(), JSON))
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				LOGGER.debug("Failed to send event {} to Application Insights.", name, e);
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {
				if (!response.isSuccessful()) {
					LOGGER.debug("Application Insights refused event {}: HTTP {}", name, response.code());
				}
				response.close();
			}
		});
	}
}
