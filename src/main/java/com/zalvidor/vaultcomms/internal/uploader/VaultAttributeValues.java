/*
 * Sentinel values for vault attributes: "ok" for health, and "unknown" or minus one when a value
 * isn't known.
 */
package com.zalvidor.vaultcomms.internal.uploader;

public interface VaultAttributeValues {
    String HEALTH_OK = "ok";
    String STRING_UNKNOWN = "unknown";
    int INT_UNKNOWN = -1;
    long LONG_UNKNOWN = -1L;
    double DOUBLE_UNKNOWN = -1.0;
}
