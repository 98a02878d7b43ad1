/*
 * Maps the camera2 lens-facing constants onto the three directions used when requesting and
 * swapping cameras; CameraHolder swaps an EXT camera to BACK.
 */
package com.zalvidor.psx.capture.device.camera;

import android.hardware.camera2.CameraCharacteristics;

public enum Facing
{
    BACK,
    EXT,
    FRONT;

    public static Facing convertFromCharacteristics(final int cameraFacing)
    {
        // Any other value maps to BACK.
        switch (cameraFacing)
        {
            case CameraCharacteristics.LENS_FACING_FRONT:
                return FRONT;
            case CameraCharacteristics.LENS_FACING_BACK:
                return BACK;
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                return EXT;
            default:
                return Facing.BACK;
        }
    }
}
