/*
 * Describes which camera to open by a facing and a camera id, each left null to mean any; the
 * fields are set through chaining methods and matched by CameraFactory.
 */
package com.zalvidor.psx.capture.device.camera;

public class DeviceRequest
{
    public final static String DEVICE_ID_KEY = "cameraId";

    private Facing mFacing;
    private String mCameraId;

    public DeviceRequest()
    {
        mCameraId = null;
    }

    public Facing getFacing()
    {
        return mFacing;
    }

    public DeviceRequest addFacing(final Facing facing)
    {
        mFacing = facing;
        return this;
    }

    String getCameraId()
    {
        return mCameraId;
    }

    /**
     * Returns this so that calls chain; a later call replaces the earlier id.
     */
    public DeviceRequest addCameraId(final String cameraId)
    {
        mCameraId = cameraId;
        return this;
    }

    @Override
    public String toString()
    {
        return "DeviceRequest{" +
                "mFacing=" + mFacing +
                ", mCameraId='" + mCameraId + '\'' +
                '}';
    }
}
