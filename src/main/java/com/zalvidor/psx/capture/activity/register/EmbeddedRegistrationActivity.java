package com.zalvidor.psx.capture.activity.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.AppCompatBaseActivity;
import com.zalvidor.psx.capture.core.ConfigSync;
import com.zalvidor.psx.capture.core.OsHooks;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.vaultcomms.RegistrationClient;
import com.zalvidor.vaultcomms.VaultComms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles registration requests that arrive by intent. It registers the device using the data that comes in the
 * intent (QR code or URL), de-registers it, or reports the registration status. The result is reported back to the
 * caller through {@code sendResponse()}.
 */
public class EmbeddedRegistrationActivity extends AppCompatBaseActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmbeddedRegistrationActivity.class);
    /**
     * Register the device using the registration_data given as an extra string in the intent.
     */
    public static final String ACTION_REGISTER = "com.zalvidor.psx.capture.REGISTER";
    /**
     * De-register the device.
     */
    public static final String ACTION_DEREGISTER = "com.zalvidor.psx.capture.DEREGISTER";
    /**
     * Fetch a boolean value indicating whether the device is registered (is_registered) and whether registration is in
     * progress (registration_in_progress).
     */
    public static final String ACTION_STATUS = "com.zalvidor.psx.capture.REGISTRATION_STATUS";
    /**
     * <b>Input</b> QR code string or URL. This key identifies the string extra holding the registration data.
     */
    public static final String KEY_REGISTRATION_DATA = "registration_data";
    /**
     * <b>Result</b> extra indicating whether or not the device is registered. This key identifies a boolean extra
     * indicating whether the device is registered.
     */
    public static final String KEY_IS_REGISTERED = "is_registered";
    /**
     * <b>Result</b> extra indicating whether registration is in progress. This key identifies a boolean extra
     * indicating whether the registration is in progress.
     */
    public static final String KEY_REGISTRATION_IN_PROGRESS = "registration_in_progress";

    private VaultComms vaultComms;
    private RegistrationClient registrationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vaultComms = VaultComms.getInstance(this);
        registrationClient = vaultComms.getRegistrationClient();
        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_REGISTER.equals(action)) {
            if (isRegistered()) {
                LOGGER.warn("Got register request but device is already registered");
                sendResponse(RESULT_FORBIDDEN, "Failed because the device is already registered.");
                return;
            }
            String registrationData = intent.getStringExtra(KEY_REGISTRATION_DATA);
            if (TextUtils.isEmpty(registrationData)) {
                LOGGER.warn("Got register request without registration data");
                sendResponse(RESULT_BAD_REQUEST, "Failed because registration_data string extra is required");
                return;
            }
            LOGGER.info("Got registration request");
            try {
                if (registrationData.startsWith("http")) {
                    // Probably a URL
                    LOGGER.debug("Registration data is probably URL");
                    registrationClient.registerWithUrl(registrationData,
                            () -> runOnUiThread(this::onRegistrationComplete), () -> runOnUiThread(this::onRegistrationError));
                } else {
                    // Otherwise assume a JSON QR code
                    LOGGER.debug("Registration data is probably JSON QR code");
                    registrationClient.registerWithQrCode(registrationData,
                            () -> runOnUiThread(this::onRegistrationComplete), () -> runOnUiThread(this::onRegistrationError));
                }
            } catch (IllegalStateException e) {
                LOGGER.debug("Got IllegalStateException while registering", e);
                sendResponse(RESULT_FORBIDDEN, "Failed because registration is in progress");
                return;
            }
            setContentView(R.layout.activity_embedded_registration);
        } else if (ACTION_DEREGISTER.equals(action)) {
            LOGGER.info("Got deregister request");
            try {
                registrationClient.deregister();
                CaptureDataProvider.getInstance(this).getOperationalSettingsRepository().setRegistered(false);
                OsHooks.syncHooks(getApplicationContext());
                respondWithStatusOk();
            } catch (IllegalStateException e) {
                LOGGER.debug("Got IllegalStatesException while deregistering", e);
                sendResponse(RESULT_FORBIDDEN, "Failed because registration is in progress");
            }
        } else if (ACTION_STATUS.equals(action)) {
            LOGGER.info("Got status request");
            respondWithStatusOk();
        } else {
            LOGGER.warn("Got unrecognized request action {}", action);
            sendResponse(RESULT_BAD_REQUEST, "Failed because action was not recognized");
        }
    }

    public void onRegistrationComplete() {
        LOGGER.info("Registration complete");
        CaptureDataProvider.getInstance(this).getOperationalSettingsRepository().setRegistered(true);
        AsyncTask.execute(() -> {
            ConfigSync.syncSettings(this);
            ConfigSync.syncTags(this);
            LOGGER.info("Done.");
            runOnUiThread(() -> {
                OsHooks.syncHooks(getApplicationContext());
                respondWithStatusOk();
            });
        });
    }

    public void onRegistrationError() {
        LOGGER.error("Registration error");
        OsHooks.syncHooks(getApplicationContext());
        respondWithStatus(RESULT_NOT_REGISTERED, "Error while registering with vault. Try again with new "
                + "registration data.");
    }

    @Override
    public void onBackPressed() {
        // Ignore
        LOGGER.debug("Ignoring back button press.");
    }

    private void respondWithStatusOk() {
        respondWithStatus(RESULT_OK, null);
    }

    /**
     * Send a response (setResult) that consists of three values: 1) is_registered, 2) registration_in_progress and 3)
     * debug_message.
     */
    private void respondWithStatus(int code, String debugMessage) {
        Intent intent = new Intent();
        intent.putExtra(KEY_IS_REGISTERED, isRegistered());
        intent.putExtra(KEY_REGISTRATION_IN_PROGRESS, registrationClient.registrationInProgress());
        if (!TextUtils.isEmpty(debugMessage)) {
            intent.putExtra("debug_message", debugMessage);
        }
        sendResponse(code, intent);
    }
}
