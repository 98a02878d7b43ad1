/*
 * Holds a snapshot of one camera's properties, built once through Builder and then read through
 * public final fields. At construction, each capability flag is looked up in the capability array
 * the camera reports. isHardwareLevelSupported ranks hardware levels, with LEGACY handled apart
 * from the others.
 */
package com.zalvidor.psx.capture.device.camera;

public class Capabilities
{
    /**
     * Marks a facing or hardware level that the Builder was never given.
     */
    public final static int NOT_SET = -1;

    public final int mFacing;
    public final int mHardwareLevel;
    public final boolean mFixedFocus;

    public final boolean mManualSensor;
    public final boolean mPrivateProcessing;
    public final boolean mYuvProcessing;
    public final boolean mGenerateDepthMap;
    public final boolean mVideoSnapshot;

    private Capabilities(final int facing, final int hardwareLevel, final boolean fixedFocus, final int[] availableCapabilities)
    {
        mFacing = facing;
        mHardwareLevel = hardwareLevel;
        mFixedFocus = fixedFocus;

        mManualSensor = contains(availableCapabilities, android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
        mPrivateProcessing = contains(availableCapabilities, android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING);
        mYuvProcessing = contains(availableCapabilities, android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING);
        mGenerateDepthMap = contains(availableCapabilities, android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);

        // Video snapshot is ruled out for a LEGACY camera, and for a camera that reports both
        // depth output and backward compatibility.
        mVideoSnapshot = hardwareLevel != android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                && (!mGenerateDepthMap || !contains(availableCapabilities, android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE));
    }

    public boolean isHardwareLevelSupported(final int hardwareLevel)
    {
        // LEGACY has the value 2 but ranks below LIMITED (0), so it only matches itself. A FULL
        // (1) camera supports LIMITED (0) and FULL, but not LEGACY (2) or LEVEL_3 (3).
        return mHardwareLevel == android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                ? hardwareLevel == mHardwareLevel
                : hardwareLevel <= mHardwareLevel;
    }

    private boolean contains(final int[] availableCapabilities, final Integer requiredCapability)
    {
        // The array lists the capability constants the camera reports, in any order.
        for (final int capability : availableCapabilities)
        {
            if (requiredCapability != null && capability == requiredCapability)
            {
                return true;
            }
        }
        return false;
    }

    static class Builder
    {
        private int mFacing;
        private int mHardwareLevel;
        private boolean mFixedFocus;

        /**
         * build needs this set to a non-null array, because the constructor iterates it for every
         * capability check.
         */
        private int[] mCapabilities;

        public Builder()
        {
            // Facing and level stay NOT_SET unless they are given non-null values, and fixed focus
            // defaults to false.
            mFacing = NOT_SET;
            mHardwareLevel = NOT_SET;
        }

        public Builder setFacing(final Integer facing)
        {
            if (facing != null)
            {
                mFacing = facing;
            }

            return this;
        }

        public Builder setFixedFocus(final boolean fixedFocus)
        {
            mFixedFocus = fixedFocus;

            return this;
        }

        public Builder setHardwareLevel(final Integer hardwareLevel)
        {
            if (hardwareLevel != null)
            {
                mHardwareLevel = hardwareLevel;
            }

            return this;
        }

        public Builder setAvailableCapabilities(final int[] availableCapabilities)
        {
            mCapabilities = availableCapabilities;
            return this;
        }

        public Capabilities build()
        {
            return new Capabilities(mFacing, mHardwareLevel, mFixedFocus, mCapabilities);
        }
    }
}
