package com.zalvidor.psx.capture.device.power;

/**
 * The Source of power for the device.
 */
public enum PowerSource {
    /**
     * Only these two power sources are modelled.
     */
    BATTERY,
    CHARGER
}
