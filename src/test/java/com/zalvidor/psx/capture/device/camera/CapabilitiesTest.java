/*
 * Checks how Capabilities.Builder turns a hardware level and a list of capability constants into
 * its boolean flags. Each test builds through the helper at the bottom and reads the flags
 * straight off the result. One test checks the reprocessing, manual sensor and depth flags. The
 * other checks the conditions under which mVideoSnapshot turns off.
 */
package com.zalvidor.psx.capture.device.camera;

import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
import static android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
import static android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE;
import static android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT;
import static android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR;
import static android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING;
import static android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** REQUEST_AVAILABLE_CAPABILITIES lists the capabilities a camera has, in any order. */
public class CapabilitiesTest {

    @Test
    public void readsTheCapabilitiesTheCameraLists() {
        // Backward compatibility sits between the two reprocessing constants, so the builder must
        // find each one wherever it appears in the array.
        Capabilities zsl = build(INFO_SUPPORTED_HARDWARE_LEVEL_FULL, REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING,
                REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE, REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING);
        assertTrue(zsl.mPrivateProcessing && zsl.mYuvProcessing);
        assertFalse(zsl.mManualSensor);
        // FULL level with no depth output is enough for video snapshot here; the second test
        // covers the two cases that turn it off.
        assertTrue(zsl.mVideoSnapshot);

        Capabilities manual = build(INFO_SUPPORTED_HARDWARE_LEVEL_FULL, REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
        assertTrue(manual.mManualSensor);
        // The level is FULL again, yet none of these flags turn on, so each one comes from its own
        // listed constant and not from the level.
        assertFalse(manual.mPrivateProcessing || manual.mYuvProcessing || manual.mGenerateDepthMap);
    }

    @Test
    public void videoSnapshotNeedsMoreThanLegacyAndNoDepthCamera() {
        Capabilities depth = build(INFO_SUPPORTED_HARDWARE_LEVEL_FULL, REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT);
        assertTrue(depth.mGenerateDepthMap);
        // Same FULL level and backward compatibility as the first case, but adding DEPTH_OUTPUT
        // alone turns video snapshot off.
        assertFalse(depth.mVideoSnapshot);
        // LEGACY level with nothing but backward compatibility also gives no video snapshot.
        assertFalse(build(INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE).mVideoSnapshot);
    }

    /**
     * The level is set before the capabilities; with no varargs given, the builder receives a
     * zero-length array.
     */
    private static Capabilities build(int level, int... capabilities) {
        return new Capabilities.Builder().setHardwareLevel(level).setAvailableCapabilities(capabilities).build();
    }
}
