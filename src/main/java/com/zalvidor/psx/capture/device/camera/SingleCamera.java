/*
 * Wraps one camera2 device, identified by its id, behind the Camera interface. The constructor
 * reads the device characteristics once and derives Capabilities from them, leaving both null when
 * the camera can't be read. openCamera checks permission and starts an asynchronous open.
 * DeviceStateCallback runs on the main looper: it stores the device, builds the flash control and
 * forwards open, close and error events to the one registered Camera.StateCallback. Register that
 * callback before opening, since events that find none are dropped.
 */
package com.zalvidor.psx.capture.device.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.psx.capture.device.camera.controls.CameraControlFactory;
import com.zalvidor.psx.capture.device.camera.controls.Controls;
import com.zalvidor.psx.capture.util.CharacteristicsHelper;
import com.zalvidor.psx.capture.util.PermissionCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleCamera implements Camera {
    private static final Logger LOGGER = LoggerFactory.getLogger(SingleCamera.class);
    private static final String THREAD_NAME_PREFIX = "Cam";
    private static final String THREAD_NAME_SUFFIX = "Thread";

    private final Context context;
    private final String mCameraId;
    private final Capabilities mCapabilities;
    private final CameraCharacteristics mCharacteristics;

    /**
     * Written by device callbacks on the main thread and read from closeCamera and isAvailable;
     * volatile makes a stored or cleared device visible across threads.
     */
    private volatile CameraDevice mDevice;
    private Controls mControls;
    private Camera.StateCallback mStateCallback;
    private int mError;
    /**
     * Cleared by openCamera and set by closeCamera while no device is held; onOpened checks it so
     * that a close asked for before the open finished is carried out when the device arrives.
     */
    private boolean mCloseCamera = true;
    /**
     * Permission and open failures are posted here so listeners get them on the main thread, like
     * the device callbacks, and only after openCamera returns.
     */
    private Handler mMainThread = new Handler(Looper.getMainLooper());

    /**
     * An unknown id or a camera access failure is only logged, and leaves characteristics and
     * capabilities null for the object's lifetime.
     */
    SingleCamera(Context context, String cameraId) {
        this.context = context;
        this.mCameraId = cameraId;
        Capabilities capabilities = null;
        CameraCharacteristics characteristics = null;
        try {
            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = camManager.getCameraCharacteristics(cameraId);
            capabilities = buildCapabilities(cameraCharacteristics);
            characteristics = cameraCharacteristics;
        } catch (CameraAccessException | IllegalArgumentException e) {
            LOGGER.debug("can't access camera", e);
        }
        mCharacteristics = characteristics;
        mCapabilities = capabilities;
    }

    @Override
    public void openCamera() {
        // Cleared first so that an earlier close request does not make the coming onOpened close
        // the device.
        mCloseCamera = false;
        if (!PermissionCheck.hasCameraPermission(context)) {
            if (mStateCallback != null) {
                mMainThread.post(() -> mStateCallback.onCameraError(null, CameraError.CAMERA_MISSING_PERMISSION));
            }
            return;
        }
        // Opens only when no device is held; calling again while open does nothing and fires no
        // callback.
        if (!isAvailable()) {
            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                LOGGER.debug("starting to open");
                camManager.openCamera(mCameraId, new DeviceStateCallback(), new Handler(Looper.getMainLooper()));
            } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
                LOGGER.debug("can't open camera", e);
                // Reported like the missing permission above, so listeners do not wait for an open.
                if (mStateCallback != null) {
                    final int error = CameraError.forOpenFailure(e);
                    mMainThread.post(() -> mStateCallback.onCameraError(SingleCamera.this, error));
                }
            }

        }
    }

    @Override
    public void closeCamera() {
        // With a device held, the close finishes in onClosed, which clears the reference and
        // reports it. With none held, the request is remembered so that a pending open closes the
        // device on arrival.
        if (mDevice != null) {
            mDevice.close();
        } else {
            mCloseCamera = true;
        }
    }

    @Override
    public boolean isAvailable() {
        return mDevice != null;
    }

    @Override
    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    @Override
    public CameraCharacteristics getCharacteristics() {
        return mCharacteristics;
    }

    @Override
    public CameraDevice getDevice() {
        return mDevice;
    }

    @Override
    public Controls getControls() {
        return mControls;
    }

    @Override
    public void registerStateCallback(Camera.StateCallback callback) {
        this.mStateCallback = callback;
    }

    @Override
    public void unregisterStateCallback() {
        this.mStateCallback = null;
    }

    /**
     * Only drops the reference, which makes isAvailable false; callers close the device themselves
     * where needed.
     */
    private void closeDevice() {
        this.mDevice = null;
    }

    private String getThreadName() {
        return THREAD_NAME_PREFIX + mCameraId + THREAD_NAME_SUFFIX;
    }

    private Capabilities buildCapabilities(CameraCharacteristics characteristics) {
        Capabilities.Builder builder = new Capabilities.Builder();
        builder.setFacing(CharacteristicsHelper.getFacing(characteristics));
        builder.setFixedFocus(CharacteristicsHelper.isFixedFocus(characteristics));
        builder.setHardwareLevel(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
        builder.setAvailableCapabilities(characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES));
        return builder.build();
    }

    /**
     * Each open replaces any earlier Controls with a new one that holds only the flash control,
     * built from this camera's characteristics.
     */
    private void setupControls() {
        mControls = new Controls();
        mControls.addControl(CameraControlFactory.getFlash(context, mCharacteristics));
    }

    private class DeviceStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onClosed(final CameraDevice camera) {
            super.onClosed(camera);
            LOGGER.debug("camera closed: id={}", camera.getId());
            // The reference is cleared before listeners run, so they see isAvailable false.
            closeDevice();
            if (mStateCallback != null) {
                mStateCallback.onCameraClosed(SingleCamera.this);
            }

        }

        @Override
        public void onOpened(final CameraDevice camera) {
            LOGGER.debug("camera opened: id={}", camera.getId());
            // Stored before the close check because closeCamera only closes when mDevice is set; a
            // pending close then ends in onClosed, and onCameraOpened is never sent.
            mDevice = camera;
            if (mCloseCamera) {
                closeCamera();
            } else {
                // Controls are built before onCameraOpened so the listener can read them at once.
                setupControls();
                if (mStateCallback != null) {
                    mStateCallback.onCameraOpened(SingleCamera.this);
                }
            }
        }

        @Override
        public void onDisconnected(final CameraDevice camera) {
            LOGGER.debug("camera disconnected: id={}", camera.getId());
            // A disconnected device is dropped, closed and reported to listeners as a close rather
            // than as an error.
            closeDevice();
            camera.close();
            if (mStateCallback != null) {
                mStateCallback.onCameraClosed(SingleCamera.this);
            }
        }

        @Override
        public void onError(final CameraDevice camera, final int error) {
            LOGGER.debug("camera error: id={}, error={}", camera.getId(), error);
            closeDevice();
            camera.close();
            mError = error;
            if (mStateCallback != null) {
                mStateCallback.onCameraError(SingleCamera.this, error);
            }
        }
    }

}
