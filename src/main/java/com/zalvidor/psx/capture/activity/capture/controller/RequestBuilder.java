/*
 * Static helpers that fill a camera2 CaptureRequest.Builder from a Camera's characteristics and
 * capability flags: control mode, autofocus, white balance, flash, capture intent, JPEG
 * orientation and thumbnail. The focus and white-balance helpers first check that
 * CONTROL_MODE_AUTO is advertised, and if so write it into the builder. setFlash then reads
 * CONTROL_MODE back from the same builder and applies an auto-exposure flash mode only when it
 * finds AUTO, so it must run after one of those helpers. The private contains helper does every
 * lookup into the advertised mode arrays.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestBuilder.class);

    /**
     * Marker annotation for int parameters that take one of the flash constants below; it declares
     * no members.
     */
    @interface FLASH {
    }

    /**
     * Flash behavior will be decided automatically
     */
    public static final int AUTO = 3;

    /**
     * Flash will be used for every capture
     */
    public static final int ON = 1;

    /**
     * Flash will be off
     */
    public static final int OFF = 2;

    /**
     * Keep flash on throughout the session
     */
    public static final int TORCH = 4;

    /**
     * @return true is auto-focus is set, false otherwise
     */
    static boolean setAutoFocus(final Camera camera, final CaptureRequest.Builder builder,
            MediaType type) {
        // Returns true whenever CONTROL_MODE_AUTO is advertised, whatever happens to the focus and
        // white-balance settings that follow.
        CameraCharacteristics characteristics = camera.getCharacteristics();
        int[] availableModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
        if (contains(availableModes, CaptureRequest.CONTROL_MODE_AUTO)) {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            // PHOTO prefers continuous-picture focus; every other media type, VIDEO included,
            // prefers continuous-video focus. Either branch falls back to CONTROL_AF_MODE_AUTO
            // without consulting the advertised list.
            if (type == MediaType.PHOTO) {
                if (contains(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    builder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    LOGGER.debug("AF Mode = CONTINUOUS");
                } else {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                    LOGGER.debug("AF Mode = AUTO or other");
                }
            } else {
                if (contains(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                    builder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                } else {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                }
            }
            // Auto white balance is set here too, when advertised, and does not affect the return
            // value.
            if (contains(characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                    CaptureRequest.CONTROL_AWB_MODE_AUTO)) {
                builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both CONTROL_MODE_AUTO and CONTROL_AWB_MODE_AUTO are advertised.
     * CONTROL_MODE can already have been set to AUTO on a path that still returns false.
     */
    static boolean setAutoWhiteBalance(final Camera camera, final CaptureRequest.Builder builder) {
        CameraCharacteristics characteristics = camera.getCharacteristics();
        int[] availableModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
        if (contains(availableModes, CaptureRequest.CONTROL_MODE_AUTO)) {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            if (contains(characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                    CaptureRequest.CONTROL_AWB_MODE_AUTO)) {
                builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                return true;
            }
        }
        return false;
    }

    /**
     * Every path returns false. The mode applied depends on the CONTROL_MODE already stored in the
     * builder, not on the camera's characteristics.
     */
    static boolean setFlash(final CaptureRequest.Builder builder, @FLASH int flash) {
        Integer controlMode = builder.get(CaptureRequest.CONTROL_MODE);
        LOGGER.debug("set flash: {}, control_mode: {}", flash, controlMode);
        // A null CONTROL_MODE, meaning none was ever set on this builder, takes the fallback
        // branch below.
        if (controlMode != null
                && controlMode == CaptureRequest.CONTROL_MODE_AUTO) {
            // ON maps to always-flash with a single flash, AUTO to auto-flash with a single flash,
            // and TORCH to plain AE with the torch lit. OFF and any unrecognised value map to
            // plain AE with the flash off.
            switch (flash) {
                case ON:
                    builder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                    break;

                case AUTO:
                    builder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                    break;

                case TORCH:
                    builder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;

                default:
                    builder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            return false;
        }
        // Outside AUTO control mode only FLASH_MODE is forced off; CONTROL_AE_MODE keeps whatever
        // value the builder already held.
        LOGGER.debug("CaptureRequest.ControlMode {} does not support flash", controlMode);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        return false;
    }

    /**
     * Returns true only when the intent was written. Zero-shutter-lag needs both the
     * mPrivateProcessing and mYuvProcessing flags, manual needs mManualSensor, and any other
     * intent is written unconditionally. The == comparisons unbox captureIntent, so it must not be
     * null.
     */
    static boolean setCaptureIntent(final Camera camera, final CaptureRequest.Builder builder,
            final Integer captureIntent) {
        // Set the recommended capture intent. Some intents require being fully supported
        // in order to be set successfully.
        if (CaptureRequest.CONTROL_CAPTURE_INTENT_ZERO_SHUTTER_LAG == captureIntent) {
            if (camera.getCapabilities().mPrivateProcessing &&
                    camera.getCapabilities().mYuvProcessing) {
                builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, captureIntent);
                return true;
            }
        } else if (CaptureRequest.CONTROL_CAPTURE_INTENT_MANUAL == captureIntent) {
            if (camera.getCapabilities().mManualSensor) {
                builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, captureIntent);
                return true;
            }
        } else {
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, captureIntent);
            return true;
        }

        return false;
    }

    static void setOrientation(final Camera camera, final CaptureRequest.Builder builder,
            int orientation) {
        builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(camera, orientation));
    }

    /**
     * Combines the sensor mounting angle with the given orientation, subtracting it for front
     * lenses and adding it otherwise, and treats a missing sensor value as 0. Example: sensor 90
     * on a back lens with orientation 270 gives 360, which normalises to 0.
     */
    static int getOrientation(final Camera camera, int orientation) {
        Integer sensorOrientation = camera.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_ORIENTATION);
        int result = sensorOrientation != null ? sensorOrientation : 0;
        if (camera.getCapabilities().mFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            result -= orientation;
        } else {
            result += orientation;
        }
        // Java's % keeps the sign of the dividend, so adding 360 before the second modulo maps
        // negatives into 0..359. Example: sensor 90 on a front lens with orientation 270 gives
        // -180, which becomes 180.
        result = (result % 360 + 360) % 360;
        return result;
    }

    static void setThumbnail(final CaptureRequest.Builder builder,
            Size size,
            byte quality) {
        builder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, size);
        builder.set(CaptureRequest.JPEG_THUMBNAIL_QUALITY, quality);
    }

    /**
     * Null value returns false; values itself must be non-null, because the enhanced for loop
     * dereferences it. value is unboxed for each comparison.
     */
    private static boolean contains(final int[] values, Integer value) {
        if (value == null) {
            return false;
        }
        for (int current : values) {
            if (value == current) {
                return true;
            }
        }
        return false;
    }

}
