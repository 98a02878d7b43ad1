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
     * The code for a camera that could not be made or opened: a SecurityException is a missing
     * permission, anything else the camera service.
     */
    static int forOpenFailure(Exception e)
    {
        return e instanceof SecurityException ? CAMERA_MISSING_PERMISSION : CAMERA_SERVICE;
    }

    /**
     * Marks int parameters that carry one of the codes above.
     */
    public @interface ErrorCode
    {
    }
}
