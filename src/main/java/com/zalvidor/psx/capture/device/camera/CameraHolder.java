/*
 * Shares one camera among successive owners, with its own work posted to the main thread. The
 * holder registers itself as the camera's state callback and forwards each event to whichever
 * owner last called acquire or release, dropping its camera reference on close or error. acquire
 * hands an already active camera straight to the new owner and cancels any pending delayed
 * release, so a camera opened by warmUp is reused if it is acquired within the release delay and
 * is closed after that delay otherwise. swapCamera closes the active camera and, once it has
 * closed, acquires the opposite facing for the given owner.
 */
package com.zalvidor.psx.capture.device.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraHolder implements Camera.StateCallback
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraHolder.class);
    /**
     * Created lazily without locking, so instance is expected to be called from one thread.
     */
    private static CameraHolder INSTANCE;

    /**
     * Milliseconds a warmed-up camera stays open, waiting for an owner, before it is released.
     */
    private static final int RELEASE_DELAY = 3 * 1000;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Camera mActiveCamera;
    private Camera.StateCallback mStateCallback;

    public static CameraHolder instance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CameraHolder();
        }
        return INSTANCE;
    }

    /**
     * Releases with whichever owner is current when it runs, so that owner receives the close
     * event.
     */
    private Runnable mReleaseRunnable = () -> release(mStateCallback);

    @Override
    public void onInactive()
    {
    }

    @Override
    public void onCameraOpened(final Camera camera)
    {
        LOGGER.debug("camera opened");
        if (mStateCallback != null)
        {
            mStateCallback.onCameraOpened(camera);
        }
    }

    @Override
    public void onCameraClosed(Camera camera)
    {
        LOGGER.debug("camera closed");
        mActiveCamera = null;
        if (mStateCallback != null)
        {
            mStateCallback.onCameraClosed(camera);
        }
    }

    @Override
    public void onCameraError(final Camera camera, int error)
    {
        LOGGER.debug("camera error: {}", error);
        mActiveCamera = null;
        if (mStateCallback != null)
        {
            mStateCallback.onCameraError(camera, error);
        }
    }

    public void acquire(final Context context, final Camera.StateCallback stateCallback, final DeviceRequest request)
    {
        LOGGER.debug("camera requested: {}", request);
        // Cancelling first keeps a pending warm-up release from closing the camera that is about
        // to be handed to the new owner.
        clearDelayedReleases();
        if (mStateCallback != null)
        {
            // The previous owner is told it will no longer get events before its callback is
            // replaced.
            mStateCallback.onInactive();
        }
        mStateCallback = stateCallback;
        if (mActiveCamera != null)
        {
            // Runs synchronously, before acquire returns, with the camera kept from earlier.
            stateCallback.onCameraOpened(mActiveCamera);
        }
        else
        {
            openCamera(context, request);
        }
    }

    private void openCamera(final Context context, final DeviceRequest request)
    {
        if (mActiveCamera == null)
        {
            mActiveCamera = null;
            try
            {
                mActiveCamera = CameraFactory.createCamera(context, request);
            }
            catch (CameraAccessException | SecurityException ex)
            {
                LOGGER.error("failed to open camera", ex);
                // The owner is told on the main thread, as the camera itself does, so it does not
                // wait for an open that never comes.
                final int error = CameraError.forOpenFailure(ex);
                mMainHandler.post(() -> onCameraError(null, error));
            }
        }

        if (mActiveCamera != null)
        {
            // Events flow from the camera to the holder to the current owner; registering before
            // openCamera makes sure the open result is routed here.
            mActiveCamera.registerStateCallback(this);
            mActiveCamera.openCamera();
        }
    }

    public void release(final Camera.StateCallback stateCallback)
    {
        // Setting the callback first sends the close event to this caller rather than to the
        // previous owner.
        mStateCallback = stateCallback;
        if (mActiveCamera != null)
        {
            mActiveCamera.closeCamera();
        }
    }

    public void swapCamera(final Context context, final Camera.StateCallback stateCallback)
    {
        // Read before release because onCameraClosed clears mActiveCamera. An EXT camera swaps to
        // BACK, and a NOT_SET facing (-1) converts to BACK and so swaps to FRONT.
        final int facing = mActiveCamera.getCapabilities().mFacing;
        release(new Camera.StateCallback()
        {
            @Override
            public void onInactive()
            {
                // noop
            }

            @Override
            public void onCameraOpened(Camera camera)
            {

            }

            @Override
            public void onCameraClosed(Camera camera)
            {
                // The new camera is requested only from the close event, so the old and new
                // cameras are never opened at the same time through this path.
                switch (Facing.convertFromCharacteristics(facing))
                {
                    case BACK:
                        acquire(context, stateCallback, new DeviceRequest().addFacing(Facing.FRONT));
                        break;
                    case FRONT:
                    default:
                        acquire(context, stateCallback, new DeviceRequest().addFacing(Facing.BACK));
                }
            }

            @Override
            public void onCameraError(Camera camera, int error)
            {

            }
        });
    }

    void warmUp(final Context context)
    {
        // Posting makes the check and the open run on the main thread, whatever thread warmUp was
        // called from.
        mMainHandler.post(() ->
        {
            if (mActiveCamera != null)
            {
                LOGGER.debug("camera already open, no warm-up");
                return;
            }
            // The camera opens without a change of owner; events are forwarded only if an earlier
            // owner's callback is still held.
            openCamera(context, new DeviceRequest().addFacing(Facing.BACK));
            releaseDelayed();
        });
    }

    void releaseDelayed()
    {
        mMainHandler.postDelayed(mReleaseRunnable, RELEASE_DELAY);
    }

    private void clearDelayedReleases()
    {
        LOGGER.debug("removing delayed release jobs");
        mMainHandler.removeCallbacks(mReleaseRunnable);
    }
}
