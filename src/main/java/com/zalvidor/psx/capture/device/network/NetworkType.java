package com.zalvidor.psx.capture.device.network;

/**
 * Build values for Network type.
 */
public enum NetworkType {
    /**
     * NONE means there is no connected default network.
     */
    NONE,
    WIFI,
    MOBILE,
}
