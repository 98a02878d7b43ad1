/*
 * Picks a camera id and wraps it in a SingleCamera for the camera holder. createCamera checks
 * camera permission first, then uses either the caller's DeviceRequest or a default request naming
 * a single id. It then walks the system's camera ids until one passes both the id filter and the
 * facing filter. A null field in the request acts as a wildcard, so a request with only a facing
 * takes the first id with that facing.
 */
package com.zalvidor.psx.capture.device.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;

import com.zalvidor.psx.capture.util.CharacteristicsHelper;
import com.zalvidor.psx.capture.util.PermissionCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CameraFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraFactory.class);

    static Camera createCamera(final Context context, DeviceRequest requestIn) throws CameraAccessException, SecurityException
    {
        Camera selectedCamera = null;

        // Throwing here, before CameraManager is touched, makes a missing permission surface as a
        // SecurityException, which CameraError.forOpenFailure maps to the permission error code.
        if (!PermissionCheck.hasCameraPermission(context))
        {
            throw new SecurityException();
        }

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        final String[] availableCameras = cameraManager.getCameraIdList();

        final DeviceRequest requestOut;
        // A null request means no preference; the default request pins exactly one id, so the loop
        // below can only select that id.
        if (requestIn == null)
        {
            requestOut = getDefaultRequest(cameraManager);
            LOGGER.debug("default request selected: {}", requestOut);
        }
        else
        {
            requestOut = requestIn;
        }

        String cameraId;
        for (final String availableCameraId : availableCameras)
        {
            final CameraCharacteristics detectedChars;
            try
            {
                detectedChars = cameraManager.getCameraCharacteristics(availableCameraId);
            }
            catch (final IllegalArgumentException ex)
            {
                LOGGER.debug("id doesn't exist: " + availableCameraId, ex);
                break;
            }

            cameraId = availableCameraId;
            // An id that fails either filter is skipped and the next one is tried. If no id
            // passes, selectedCamera stays null and null is returned rather than an exception.
            if (!matchesId(cameraId, requestOut) || !matchesFacing(CharacteristicsHelper.getFacing(detectedChars), requestOut))
            {
                continue;
            }

            selectedCamera = new SingleCamera(context, cameraId);
            break;
        }

        return selectedCamera;
    }

    /**
     * Prefers the first back-facing id, then the last front-facing id seen, then the first id
     * listed. For ids "0" front and "1" front the result is "1"; for "0" front, "1" back and "2"
     * back it is "1".
     */
    private static DeviceRequest getDefaultRequest(final CameraManager cameraManager) throws CameraAccessException
    {
        final String[] availableCameras = cameraManager.getCameraIdList();

        // An empty id list leaves nothing to fall back on, so it is reported as a camera error.
        if (availableCameras.length < 1)
        {
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
        }

        String value;

        String backCamera = null;
        String frontCamera = null;

        for (final String cameraId : availableCameras)
        {
            final CameraCharacteristics chars = cameraManager.getCameraCharacteristics(cameraId);
            final Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
            {
                backCamera = cameraId;
                break;
            }

            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
            {
                frontCamera = cameraId;
            }
        }
        if (backCamera != null)
        {
            value = backCamera;
        }
        else if (frontCamera != null)
        {
            value = frontCamera;
        }
        else
        {
            value = availableCameras[0];
        }

        return new DeviceRequest().addCameraId(value);
    }

    private static boolean matchesId(final String id, final DeviceRequest request)
    {
        final String requestedId = request.getCameraId();

        // An empty or null id never matches, and a null requested id matches any non-empty id.
        return !TextUtils.isEmpty(id) && (requestedId == null || id.equals(requestedId));
    }

    private static boolean matchesFacing(final int facing, final DeviceRequest request)
    {
        final Facing requestedFacing = request.getFacing();

        // The comparison goes through the enum mapping, so an unrecognised facing value counts as
        // BACK.
        return requestedFacing == null || requestedFacing.equals(Facing.convertFromCharacteristics(facing));
    }
}
