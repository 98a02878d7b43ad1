/*
 * Pulls the configuration URL out of a registration QR code's JSON text. The root must be an
 * object with a qr array, and the first entry that holds a u key supplies the string.
 */
package com.zalvidor.vaultcomms.internal.registration;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RegistrationQrCode {
    private static final String TAG = RegistrationQrCode.class.getSimpleName();

    private static final String KEY_QR = "qr";
    private static final String KEY_URL = "u";

    public static String getConfigUrlFromQrCodeJson(final String qrCodeContentsJson) {
        // Any parse error, missing qr array or non-object entry ends in the catch, so the method
        // returns null rather than throwing. For example, {"qr":[{"a":1},{"u":"X"}]} returns X,
        // while {"qr":[]} returns null.
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject qrCodeObj = parser.parse(qrCodeContentsJson)
                    .getAsJsonObject();
            final JsonArray jsonElements = qrCodeObj.getAsJsonArray(KEY_QR);
            for (final JsonElement element : jsonElements) {
                final JsonObject jObj = element.getAsJsonObject();
                if (jObj.has(KEY_URL)) {
                    return jObj.get(KEY_URL).getAsString();
                }
            }
        } catch (Exception e) {
            // do nothing - the warning below will log
        }
        Log.w(TAG, "Invalid registration QR code.");
        return null;
    }
}
