/*
 * Holds the verify step's JSON reply: whether the upload was verified, and a retry time.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.util.Date;

public class VaultCompleteResponse {
    @Expose
    public boolean verified;
    @Expose
    public Date retryTime;


    /**
     * Null or empty input returns null without calling Gson; otherwise the shared Gson instance
     * parses it, and malformed JSON makes Gson throw.
     */
    public static VaultCompleteResponse parseJson(String serializedData) {
        if (serializedData == null || serializedData.isEmpty()) {
            return null;
        }

        Gson gson = GsonSingleton.getGson();
        return gson.fromJson(serializedData, VaultCompleteResponse.class);
    }
}
