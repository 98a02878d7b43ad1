/*
 * Pairs each upload failure kind with a numeric code and an Android string resource; getCode
 * returns the number, and getMessage resolves the text through the given Context, so it follows
 * the app's localized resources.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import android.content.Context;

import com.zalvidor.vaultcomms.R;

public enum ErrorCode {
    MISSING_SIGNING_ARGS_ERROR(14009, R.string.error_missing_signing_args),
    STORAGE_SERVER_ERROR(14604, R.string.error_storage_server_request),
    REQUEST_FOR_UPLOAD_ERROR(14606, R.string.error_request_for_upload),
    COMPLETE_ERROR(14608, R.string.error_complete_request_opening_connection),
    UNAUTHORIZED_REQUEST(14609, R.string.error_unauthorized_request),
    CANCELLATION_REQUESTED(14610, R.string.error_cancellation_requested);

    private final int code;
    private final int messageResource;

    private ErrorCode(int code, int messageResource) {
        this.code = code;
        this.messageResource = messageResource;
    }

    public int getCode() {
        return code;
    }

    public String getMessage(Context context) {
        return context.getString(messageResource);
    }
}
