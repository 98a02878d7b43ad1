/*
 * Coordinates the capture screen between the view, the ModuleManager that drives the camera,
 * location updates and storage tracking. A small state machine gates user actions: image capture,
 * camera swap and mode swap are accepted only in PREVIEW, and media marks only in CAPTURING. The
 * camera and the preview surface can become ready in either order, so both onCameraOpened and
 * onPreviewSurfaceAvailable call ensureSessionAvailable. That method opens a preview session only
 * in INIT, with a surface and an available camera. The OnCaptureListener callbacks return the
 * state to PREVIEW, replay a deferred mode refresh, lock or unlock orientation and run a periodic
 * storage check that updates the view's counter. addCaptureView has to come before start, which
 * uses the view without a null check.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;

import androidx.core.content.ContextCompat;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.capture.CaptureFragment;
import com.zalvidor.psx.capture.activity.capture.view.FullTouchCaptureView;
import com.zalvidor.psx.capture.activity.gallery.GalleryActivity;
import com.zalvidor.psx.capture.activity.settings.SettingsActivity;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.device.camera.Capabilities;
import com.zalvidor.psx.capture.device.camera.DeviceRequest;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for camera capture
 */
public class CapturePresenter implements OnCaptureListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CapturePresenter.class);

    /**
     * Minimum time in milliseconds between GPS updates; the distance filter passed alongside it is
     * zero.
     */
    private static final long GPS_MIN_DELTA = 5000;
    /**
     * Guards location, which the listener writes and getLocation reads.
     */
    private final Object lockObj = new Object();
    private final ModuleManager moduleManager;
    private final CaptureFragment captureFragment;
    private final Context context;
    private FullTouchCaptureView captureView;
    private SurfaceTexture previewSurfaceTexture;
    private State state = State.INIT;
    private AlertDialog alertDialog;
    private Location location;
    private LocationManager locationManager;
    private StorageTracker storageTracker;
    private Runnable storageCheckingRunnable;
    private Handler storageCheckingHandler;
    /**
     * Set when refreshMode is called outside INIT and PREVIEW; captureComplete checks it and
     * replays the refresh.
     */
    private boolean needsToRefresh;
    private final LocationListener mLocationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(final Location location)
        {
            synchronized (lockObj)
            {
                CapturePresenter.this.location = location;
            }
            // While a capture runs, each GPS fix also records a waypoint through the module
            // manager.
            if (state == State.CAPTURING && moduleManager != null)
            {
                LOGGER.debug("location updated whilst Capturing");
                moduleManager.recordWaypoint();
            }
        }

        @Override
        public void onStatusChanged(final String s, final int i, final Bundle bundle)
        {
        }

        @Override
        public void onProviderEnabled(final String s)
        {
        }

        @Override
        public void onProviderDisabled(final String s)
        {
        }
    };


    public CapturePresenter(CaptureFragment captureFragment, DeviceRequest deviceRequest)
    {
        this.captureFragment = captureFragment;
        this.context = captureFragment.requireContext();
        this.moduleManager = new ModuleManager(context, this, deviceRequest);
        this.storageTracker = StorageTracker.getInstance(context);
        // The no-argument Handler binds to the looper of the constructing thread, which must
        // therefore have one.
        this.storageCheckingHandler = new Handler();
    }

    private void setUpLocationReporting(Context context)
    {
        // Assigned before the permission check, so stop can remove updates even when permission
        // was refused.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Set up this app's permission check
        int coarseLocationPerm = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPerm = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Both coarse and fine permission are required; with either missing, location stays unset
        // and no updates are requested.
        if ((coarseLocationPerm == PackageManager.PERMISSION_GRANTED) && (fineLocationPerm == PackageManager.PERMISSION_GRANTED))
        {
            try
            {
                Criteria locationManagerTestCriteria = new Criteria();
                String provider = locationManager.getBestProvider(locationManagerTestCriteria, true);
                // Seeds location from the best enabled provider before the first GPS fix. If no
                // provider is found, this call throws and the GPS request below is skipped, since
                // both are in the same try block.
                location = locationManager.getLastKnownLocation(provider);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_DELTA, 0, mLocationListener);
            }
            catch (IllegalArgumentException iae)
            {
                LOGGER.warn("failed to request from gps provider", iae);
            }
            catch (SecurityException se)
            {
                LOGGER.warn("failed to request from gps provider", se);
            }
        }
    }

    /**
     * Add a {@link FullTouchCaptureView} for this controller class to make the appropriate view calls as needed.
     * @param captureView
     */
    public void addCaptureView(FullTouchCaptureView captureView)
    {
        this.captureView = captureView;
        this.moduleManager.setAudioSampleSink(captureView.getWaveformRecordingView().getSampleSink());
    }

    /**
     * Called once the camera service has created the camera from {@link android.hardware.camera2.CameraManager#openCamera(String, android.hardware.camera2.CameraDevice.StateCallback, Handler)}
     * API or if the camera is ready to be swapped.
     *
     * @param camera
     */
    public void onCameraOpened(final Camera camera)
    {
        try
        {
            // If the camera opens before addCaptureView, the view is null and the exception is
            // only logged; the session then waits for a later onPreviewSurfaceAvailable call.
            captureView.onCameraOpened(camera);
            ensureSessionAvailable();
        }
        catch (NullPointerException npe)
        {
            LOGGER.error("Camera initialised before view ready", npe);
        }
    }

    /**
     * Called once a camera has thrown an error. Could include opening using {@link android.hardware.camera2.CameraManager#openCamera(String, android.hardware.camera2.CameraDevice.StateCallback, Handler)}
     * API or from {@link android.hardware.camera2.CameraDevice.StateCallback#onError(android.hardware.camera2.CameraDevice, int)}
     */
    public void onCameraError()
    {
        // After stop, camera errors are ignored and no dialog is shown.
        if (state == State.STOPPED)
        {
            return;
        }

        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_camera_error_title)
                .setMessage(R.string.dialog_camera_error_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_restart, (dialogInterface, i) ->
                {
                    // Going back to INIT lets the reacquired camera's open callback create a fresh
                    // session through ensureSessionAvailable.
                    state = State.INIT;
                    // reconfig if possible
                    moduleManager.acquireCamera(null);
                })
                .show();
    }

    /**
     * Once the UI {@link com.zalvidor.psx.capture.activity.capture.view.PreviewLayout} is ready
     *
     * @param surfaceTexture {@link SurfaceTexture}
     * @param width          width of the view
     * @param height         height of the view
     */
    public void onPreviewSurfaceAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        LOGGER.debug("preview created");
        previewSurfaceTexture = surfaceTexture;
        // The texture is kept so that a camera opened later can still find it.
        ensureSessionAvailable();
    }

    /**
     * Once the UI {@link com.zalvidor.psx.capture.activity.capture.view.PreviewLayout} is destroyed
     */
    public void onPreviewSurfaceDestroyed()
    {
        // Without a texture, ensureSessionAvailable creates no session until a new surface
        // arrives.
        previewSurfaceTexture = null;
    }

    /**
     * This should start a preview of the camera
     * @param deviceRequest
     */
    public void start(DeviceRequest deviceRequest)
    {
        // The preview session is not made here; ensureSessionAvailable makes it once both the
        // camera and the surface are ready.
        state = State.INIT;

        moduleManager.acquireCamera(deviceRequest);
        captureView.onCaptureModeChanged(moduleManager.getCaptureType(), null);
        setAudioImageVideoCounters(moduleManager.getCaptureType());
        setUpLocationReporting(context);
    }

    /**
     * Captures a single image
     */
    public void captureImage()
    {
        if (state != State.PREVIEW)
        {
            return;
        }

        // The state becomes CAPTURING only if the module manager accepted the capture;
        // captureComplete later returns it to PREVIEW.
        if (moduleManager.capture())
        {
            state = State.CAPTURING;
        }
    }

    /**
     * Stops all recorded preview in UI
     * Also releases camera and stops any capture of recording
     */
    public void stop()
    {
        if (state == State.CAPTURING)
        {
            // A running capture is saved before the camera is released, so the recording is kept.
            moduleManager.saveRecording();
        }
        moduleManager.releaseCamera();
        state = State.STOPPED;
        locationManager.removeUpdates(mLocationListener);

        if (alertDialog != null)
        {
            alertDialog.dismiss();
        }
    }

    /**
     * Returns null when no camera is available; otherwise the bundle holds the device id under
     * "cameraId".
     */
    public Bundle getStateInfo()
    {
        Camera camera = moduleManager.getCamera();

        Bundle bundle = null;
        if (camera != null && camera.isAvailable())
        {
            bundle = new Bundle();
            bundle.putString("cameraId", camera.getDevice().getId());
        }
        return bundle;
    }

    public void launchSettings()
    {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public void launchGallery()
    {
        Intent intent = new Intent(context, GalleryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Disables the stop recording button and saves the current recording
     */
    public void saveRecording()
    {
        // The button stays disabled until onCaptureModeChanged enables it again.
        captureView.setStopRecordingButtonEnabled(false);
        moduleManager.saveRecording();
    }

    public void swapCamera()
    {
        if (state != State.PREVIEW)
        {
            return;
        }

        //Need to shutdown preview btw
        state = State.INIT;
        // The INIT state blocks further actions until the swapped camera opens and
        // ensureSessionAvailable rebuilds the preview.
        moduleManager.swapCamera();
    }

    public void refreshMode()
    {
        // During a capture, or after stop, the refresh is only flagged; captureComplete runs it
        // once the capture ends.
        if (state != State.INIT && state != State.PREVIEW)
        {
            needsToRefresh = true;
            return;
        }
        state = State.INIT;
        needsToRefresh = false;

        moduleManager.refreshMode();
    }

    public void swapMode(MediaType modeToSwapTo)
    {
        if (state != State.PREVIEW)
        {
            return;
        }

        //Need to shutdown preview btw
        state = State.INIT;
        moduleManager.swapMode(modeToSwapTo);
    }

    /**
     * Hides the counter when tracking is off, when the threshold is empty or "0", or when storage
     * is above the threshold. It shows yellow at or below the threshold and red at or below a
     * fifth of it. For example, a photo threshold of "100" gives red for 20 remaining images,
     * yellow for 50, and hidden for 150. Photo text shows the remaining count, but audio and video
     * text show a time derived from the threshold, not the remaining amount. Media types other
     * than these three leave the counter unchanged.
     */
    private void setAudioImageVideoCounters(MediaType captureMode)
    {
        OperationalSettingsRepository operationalSettingsRepository = new OperationalSettingsRepository(context);
        if (operationalSettingsRepository.isStorageTrackingEnabled())
        {
            switch (captureMode)
            {
                case PHOTO:
                    String photoThreshold = operationalSettingsRepository.getPhotoStorageTrackingThreshold();
                    if (photoThreshold.equals("") || photoThreshold.equals("0"))
                    {
                        captureView.setStorageCounter("", 0);
                    }
                    else
                    {
                        int remainingImages = storageTracker.getRemainingImages();
                        if (remainingImages <= (Integer.parseInt(photoThreshold) / 5))
                        {
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_images, remainingImages),
                                    Color.RED);
                        }
                        else if (remainingImages <= Integer.parseInt(photoThreshold))
                        {
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_images, remainingImages),
                                    Color.YELLOW);
                        }
                        else
                        {
                            captureView.setStorageCounter("", 0);
                        }
                    }
                    break;
                case AUDIO:
                    String audioThreshold = operationalSettingsRepository.getAudioStorageTrackingThreshold();
                    if (audioThreshold.equals("") || audioThreshold.equals("0"))
                    {
                        captureView.setStorageCounter("", 0);
                    }
                    else
                    {
                        long remainingAudio = storageTracker.getRemainingAudio();
                        if (remainingAudio <= (Long.valueOf(audioThreshold) / 5))
                        {
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_audio_video,
                                    convertTimeThresholdsToString(audioThreshold, true)), Color.RED);
                        }
                        else if (remainingAudio <= Integer.valueOf(audioThreshold))
                        {
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_audio_video,
                                    convertTimeThresholdsToString(audioThreshold, false)), Color.YELLOW);
                        }
                        else
                        {
                            captureView.setStorageCounter("", 0);
                        }
                    }
                    break;
                case VIDEO:
                    String videoThreshold = operationalSettingsRepository.getVideoStorageTrackingThreshold();
                    if (videoThreshold.equals("") || videoThreshold.equals("0"))
                    {
                        captureView.setStorageCounter("", 0);
                    }
                    else
                    {
                        long remainingVideo = storageTracker.getRemainingVideos();
                        if (remainingVideo <= (Long.valueOf(videoThreshold) / 5))
                        {
                            // With a threshold of "3600000", the red label uses a fifth, 720000
                            // ms, which reads "12 minutes".
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_audio_video,
                                    convertTimeThresholdsToString(videoThreshold, true)), Color.RED);
                        }
                        else if (remainingVideo <= Long.valueOf(videoThreshold))
                        {
                            // With the same "3600000", the full threshold is 60 minutes, which is
                            // not under 60, so the label reads "1 hours".
                            captureView.setStorageCounter(context.getResources().getString(R.string.capture_activity_remaining_audio_video,
                                    convertTimeThresholdsToString(videoThreshold, false)), Color.YELLOW);
                        }
                        else
                        {
                            captureView.setStorageCounter("", 0);
                        }
                    }
                    break;
            }
        }
        else
        {
            captureView.setStorageCounter("", 0);
        }
    }

    /**
     * Treats the threshold as milliseconds and optionally divides it by five. Times below 60 whole
     * minutes are shown in minutes, and longer ones in truncated whole hours: 5400000 ms, 90
     * minutes, gives "1 hours".
     */
    private String convertTimeThresholdsToString(String threshold, boolean fifthOfThreshold)
    {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Long time = Long.parseLong(threshold);
        if (fifthOfThreshold)
        {
            time = time / 5;
        }
        if (timeUnit.toMinutes(time) < 60)
        {
            return timeUnit.toMinutes(time) + " minutes";
        }
        else
        {
            return timeUnit.toHours(time) + " hours";
        }
    }

    public void captureMediaMark()
    {
        if (this.state != State.CAPTURING)
        {
            // mark can only be dropped when the recording has started
            return;
        }
        // Only reached in CAPTURING; media marks that arrive through the listener callbacks are
        // filtered out there, so they do not alter state.
        moduleManager.captureMediaMark();

    }

    public void onCaptureModeChanged(MediaType captureType, Capabilities capabilities)
    {
        // Before a view is attached this does nothing, and the counter and stop button are not
        // touched.
        if (captureView != null)
        {
            this.captureView.onCaptureModeChanged(captureType, capabilities);
            setAudioImageVideoCounters(captureType);
            // Re-enables the stop button that saveRecording disabled.
            this.captureView.setStopRecordingButtonEnabled(true);
        }
    }

    public Location getLocation()
    {
        synchronized (lockObj)
        {
            return this.location;
        }
    }

    public CaptureFragment getSessionContext()
    {
        return captureFragment.getSessionContext();
    }

    private void setRunnable(MediaType captureType)
    {
        // The runnable reposts itself before each check, so storage is recalculated and the
        // counter refreshed every 150000 ms until onCaptureStopped removes it. It keeps the
        // capture type it was built with.
        storageCheckingRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                storageCheckingHandler.postDelayed(this, 150000);
                storageTracker.calculateStorage();
                setAudioImageVideoCounters(captureType);
            }
        };
    }

    @Override
    public void onCaptureStarted(final MediaType captureType)
    {
        // Media marks are captures inside a running recording, so they must not reset state,
        // orientation or the storage check.
        if (captureType == MediaType.MEDIA_MARK)
        {
            return;
        }

        // Also covers captures that were not started through captureImage, such as recordings.
        state = State.CAPTURING;
        setAudioImageVideoCounters(captureType);
        captureFragment.lockOrientation(true);
        captureView.onCaptureStarted(captureType);

        setRunnable(captureType);
        // The first storage check runs 3000 ms after the start; later checks follow the 150000 ms
        // repost cycle.
        storageCheckingHandler.postDelayed(storageCheckingRunnable, 3000);
    }

    @Override
    public void onCaptureStopped(final MediaType captureType)
    {
        if (captureType == MediaType.MEDIA_MARK)
        {
            return;
        }

        captureView.onCaptureStopped(captureType);
        storageCheckingHandler.removeCallbacks(storageCheckingRunnable);
        // Clears everything pending on this handler, including a repost that run may have queued
        // just before the removal above.
        storageCheckingHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMediaCaptured(Media media)
    {
        if (media.getMediaType() == MediaType.MEDIA_MARK)
        {
            return;
        }

        // State and orientation are restored before the view is told, whether capture succeeded or
        // failed.
        captureComplete();
        captureView.onMediaCaptured(media);
    }

    @Override
    public void onMediaCaptureFailed(MediaType captureType)
    {
        if (captureType == MediaType.MEDIA_MARK)
        {
            return;
        }

        captureComplete();
        captureView.onMediaCaptureFailed(captureType);
    }

    @Override
    public void onPreviewSizeSelected(final Size size)
    {
        // Passes the selected preview size straight to the view.
        captureView.onPreviewSizeSelected(size);
    }

    private void ensureSessionAvailable()
    {
        Camera camera = moduleManager.getCamera();

        // The INIT check keeps it to one session per cycle, even though it is called from both the
        // camera path and the surface path.
        if ((state == State.INIT) && (previewSurfaceTexture != null) && (camera != null) && (camera.isAvailable()))
        {
            moduleManager.createSession(camera, previewSurfaceTexture, null);
            // The state moves to PREVIEW as soon as the session is requested, not when the session
            // reports itself configured.
            state = State.PREVIEW;
        }
    }

    private void captureComplete()
    {
        // authority over state is here
        if (state == State.CAPTURING)
        {
            // This step comes before the refresh because refreshMode only runs in INIT or PREVIEW;
            // in CAPTURING it would defer itself again.
            state = State.PREVIEW;
        }
        if (needsToRefresh)
        {
            refreshMode();
        }
        // Releases the orientation lock taken in onCaptureStarted.
        captureFragment.lockOrientation(false);
    }

    public boolean onCameraButtonPressed(boolean allowPhoto)
    {
        // In video mode the button always reports it was handled, but the mark is dropped unless a
        // recording is running.
        if (moduleManager.getCaptureType() == MediaType.VIDEO)
        {
            captureMediaMark();
            return true;
        }
        // In photo mode the button only takes a picture when the caller allows it
        else if (moduleManager.getCaptureType() == MediaType.PHOTO && allowPhoto)
        {
            captureImage();
            return true;
        }
        // Audio mode, and photo mode when the caller does not allow it, leave the press unhandled.
        return false;
    }

    private enum State
    {
        INIT,
        PREVIEW,
        CAPTURING,
        STOPPED
    }
}
