package com.zalvidor.psx.capture.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvidor.psx.capture.data.CaptureDataProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base Activity from which all other capture Activity classes extend.
 */
public class BaseActivity extends Activity {

    /**
     * Result extra used to pass an explanation for why the request was not fulfilled.
     */
    public static final String KEY_DEBUG_MESSAGE = "debug_message";
    /**
     * These result codes reuse HTTP status numbers and are positive, so they stay distinct from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_ID_NOT_FOUND = 404;
    public static final int RESULT_BAD_REQUEST = 400;
    public static final int RESULT_FORBIDDEN = 403;
    /**
     * The device is not registered.
     */
    public static final int RESULT_NOT_REGISTERED = 401;
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseActivity.class);

    /**
     * Finish the Activity with the given response code and an empty result Intent.
     */
    protected void sendResponse(int resultCode) {
        sendResponse(resultCode, new Intent());
    }

    /**
     * Finish the Activity with custom response code, adding the debug message if specified.
     */
    protected void sendResponse(int code, String debugMessage) {
        Intent i = new Intent();
        // A null or empty message leaves the extra out.
        if (!TextUtils.isEmpty(debugMessage)) {
            i.putExtra(KEY_DEBUG_MESSAGE, debugMessage);
        }
        sendResponse(code, i);
    }

    /**
     * Finish the Activity with custom response code.
     */
    protected void sendResponse(int code, Intent intent) {
        // After the first response, isFinishing() is true, so a second result cannot overwrite the
        // first.
        if (!isFinishing()) {
            LOGGER.warn("Finishing with response code: {}", code);
            setResult(code, intent);
            finish();
        }
    }

    protected final boolean isRegistered() {
        CaptureDataProvider data = CaptureDataProvider.getInstance(this);
        // Reads only the local settings flag.
        return data.getOperationalSettingsRepository().isRegistered();
    }
}
