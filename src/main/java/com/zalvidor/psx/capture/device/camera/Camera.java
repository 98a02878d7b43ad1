package com.zalvidor.psx.capture.device.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;

import com.zalvidor.psx.capture.device.camera.controls.Controls;

/**
 * High level camera abstraction. In non-multi-camera scenario the implementation will be
 * delegating the open / close functions to the {@link CameraDevice CameraDevice}
 */
public interface Camera
{
    /**
     * Receives lifecycle events for a camera. CameraHolder both implements this and forwards
     * events to the current owner.
     */
    interface StateCallback
    {
        /**
         * Called on the previous owner when CameraHolder.acquire hands the camera to a new
         * callback.
         */
        void onInactive();

        /**
         * Notify external parties that the camera is officially opened
         *
         * @param camera Opened camera
         */
        void onCameraOpened(final Camera camera);

        /**
         * Notify external sources that the camera is officially closed
         *
         * @param camera Closed camera
         */
        void onCameraClosed(final Camera camera);


        /**
         * Notify external parties that there is some failure happening
         *
         * @param camera Camera that experienced issue
         * @param error  Error code defined by {@link CameraError CameraError}
         */
        void onCameraError(final Camera camera, @CameraError.ErrorCode int error);
    }

    /**
     * Open the camera. Expect onCameraOpened / onCameraError to be fired.
     */
    void openCamera();

    /**
     * Close the camera. Expect onCameraClosed / onCameraError to be fired.
     */
    void closeCamera();

    /**
     * Retrieve instance of active camera handle
     *
     * @return Active camera
     */
    CameraDevice getDevice();

    /**
     * Static characteristics of the underlying camera device.
     */
    CameraCharacteristics getCharacteristics();

    /**
     * Retrieve determined capabilities of the camera during open
     *
     * @return Camera capabilities
     */
    Capabilities getCapabilities();

    /**
     * Set camera state callbacks. Can be removed by passing null as param
     *
     * @param callback State callback
     */
    void registerStateCallback(final StateCallback callback);

    /**
     * Remove previously set state callback
     */
    void unregisterStateCallback();

    /**
     * Check if a camera as all the expected capabilities and is therefore 'available'
     *
     * In single camera scenario this is likely always true
     *
     * @return True if available
     */
    boolean isAvailable();

    /**
     * Control surface for adjusting capture settings on this camera.
     */
    Controls getControls();
}
