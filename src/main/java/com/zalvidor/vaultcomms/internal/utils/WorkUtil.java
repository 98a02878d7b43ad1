/*
 * Builds WorkManager tags so upload work can be tagged and found by media id; for example, id abc
 * gives vault-comms:upload:media-id:abc.
 */
package com.zalvidor.vaultcomms.internal.utils;

/**
 * Utility methods for WorkManager specific to the SDK internals.
 */
public class WorkUtil {

    public static final String BASE_TAG = "vault-comms";
    public static final String MEDIA_ID_TAG_PREFIX = BASE_TAG + ":upload:media-id:";

    public static String mediaIdToTag(String mediaId) {
        // A null or empty id yields null rather than the bare prefix.
        if (mediaId == null || mediaId.equals("")) {
            return null;
        }
        else {
            return MEDIA_ID_TAG_PREFIX + mediaId;
        }
    }
}
