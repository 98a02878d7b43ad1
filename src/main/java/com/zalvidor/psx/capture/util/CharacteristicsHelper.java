package com.zalvidor.psx.capture.util;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Static helpers only; the class cannot be instantiated.
 */
public final class CharacteristicsHelper {
    private CharacteristicsHelper() {
    }

    /**
     * Returns one of the CameraCharacteristics.LENS_FACING_* constants, or null.
     */
    public static Integer getFacing(CameraCharacteristics cameraCharacteristics) {
        //Will return null if LENS_FACING is not supported.
        return cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
    }

    public static boolean isFixedFocus(CameraCharacteristics cameraCharacteristics) {
        Float minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

        // A missing or zero minimum focus distance means the lens is fixed focus;
        // a positive value means focus can be adjusted.
        if (minimumFocusDistance == null || minimumFocusDistance <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
