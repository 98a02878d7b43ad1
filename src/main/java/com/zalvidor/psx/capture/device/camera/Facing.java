package com.zalvidor.psx.capture.device.camera;

public enum Facing
{
    BACK,
    EXT,
    FRONT;

    public static Facing convertFromCharacteristics(final int cameraFacing)
    {
        // Cases follow the camera2 LENS_FACING values: 0 front, 1 back, 2 external. Any other
        // value maps to BACK.
        switch (cameraFacing)
        {
            case 0:
                return FRONT;
            case 1:
                return BACK;
            case 2:
                return EXT;
            default:
                return Facing.BACK;
        }
    }
}
