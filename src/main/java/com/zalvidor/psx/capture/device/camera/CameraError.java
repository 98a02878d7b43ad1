package com.zalvidor.psx.capture.device.camera;

public class CameraError
{
    public static final int CAMERA_IN_USE = 1;
    public static final int MAX_CAMERAS_IN_USE = 2;
    public static final int CAMERA_DISABLED = 3;
    public static final int CAMERA_DEVICE = 4;
    public static final int CAMERA_SERVICE = 5;
    /**
     * Kept apart from the device and service codes 1 to 5.
     */
    public static final int CAMERA_MISSING_PERMISSION = 1000;

    /**
     * Marks int parameters that carry one of the codes above.
     */
    public @interface ErrorCode
    {
    }
}
