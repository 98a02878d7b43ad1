/*
 * Runs the still-photo capture for a camera2 session. It picks a JPEG size and a matching preview
 * size, opens a session with a preview surface and a JPEG ImageReader, and keeps a repeating
 * preview request running. A capture call triggers autofocus; the preview results then move mState
 * through focus lock and, if exposure has not converged, an AE precapture, before a main-thread
 * message sends the still JPEG request. Camera callbacks arrive on the background handler and hand
 * off to mMainHandler, which plays the shutter sound, sends the still request and runs the
 * post-capture reset. Each still request is tagged with an id from dataPool, and
 * mCallbackTracker's completion callback pulls the matching data collector to save the photo.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.zalvidor.psx.capture.core.CaptureDataCollector;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.device.camera.controls.CameraControl;
import com.zalvidor.psx.capture.device.camera.controls.Controls;
import com.zalvidor.psx.capture.media.AspectRatio;
import com.zalvidor.psx.capture.media.PictureHelper;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.util.FileUtil;
import com.zalvidor.psx.capture.util.MediaSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PhotoModule extends AbstractCaptureModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(PhotoModule.class);

    /**
     * Names for the camera hardware support level, indexed by its integer value and used only for
     * logging.
     */
    private static final String[] HARDWARE_LEVELS = new String[]{
            "LIMITED", // 0
            "FULL",    // 1
            "LEGACY",  // 2
            "LEVEL_3", // 3
            "EXTERNAL" // 4
    };

    /**
     * Readable names of the AF_STATE values returned in the CaptureResult,<br>
     * indexed by state value. Used for logging.
     */
    private static final String[] AF_STATES = new String[]{
            "INACTIVE",          // 0
            "PASSIVE SCAN",      // 1
            "PASSIVE FOCUSED",   // 2
            "ACTIVE SCAN",       // 3
            "FOCUS LOCKED",      // 4
            "NOT FOCUS LOCKED",  // 5
            "PASSIVE UNFOCUSED", // 6
    };

    /**
     * Readable names of the AE_STATE values returned in the CaptureResult,<br>
     * indexed by state value. Used for logging.
     */
    private static final String[] AE_STATES = new String[]{
            "INACTIVE",       //0
            "SEARCHING",      //1
            "CONVERGED",      //2
            "LOCKED",         //3
            "FLASH REQUIRED", //4
            "PRECAPTURE",     //5
    };

    /**
     * Quality passed to RequestBuilder.setThumbnail for the thumbnail embedded in each JPEG, on
     * the 1 to 100 JPEG quality scale.
     */
    private static final byte JPEG_THUMBNAIL_QUALITY = 80;

    /**
     * Message codes posted to mMainHandler so that work started by camera callbacks on the
     * background handler runs on the main thread.
     */
    private static final int MSG_CAPTURE_COMPLETE = 1;
    private static final int MSG_CAPTURE_STARTED = 2;
    private static final int MSG_PRECAPTURE_COMPLETE = 3;

    /**
     * Values of mState; the preview callback acts only in STATE_WAITING_FOCUS_LOCK,
     * STATE_WAITING_PRECAPTURE and STATE_WAITING_NONPRECAPTURE_COMPLETE, so in any other state
     * preview results are ignored.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_PRECAPTURE_START = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_PRECAPTURE_COMPLETE = 3;
    private static final int STATE_WAITING_FOCUS_LOCK = 4;
    private static final int STATE_WAITING_NONPRECAPTURE_COMPLETE = 6;
    private static final int STATE_TAKE_PHOTO = 7;

    /**
     * Upper bound from PictureHelper handed to getOptimalPreviewSize when the preview size is
     * chosen; it is fixed for the module's lifetime.
     */
    private final Size mMaxPreviewSize;
    /**
     * Hardware level read from the camera capabilities in reviewCameraHardwareSupportLevel; here
     * it is only logged.
     */
    private int mHardwareSupportLevel;

    /**
     * Set when the camera offers CONTROL_AF_MODE_OFF as its one AF mode; isFocusLocked then treats
     * an INACTIVE AF state as locked, because with AF off the state stays INACTIVE.
     */
    private boolean mAutoFocusModeOff = false;

    private Camera mCamera;
    private Surface mPreviewSurface;

    /**
     * Receives the JPEG still images; it is created for each session at the chosen JPEG size and
     * closed in teardown after the session has closed.
     */
    private ImageReader mImageReader;


    /**
     * Builds capture requests for the preview and for the JPEG capture
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Still-capture builder that targets only mImageReader's surface; it is built in
     * PhotoCameraSessionAgent.onConfigured and set to null there if building fails, which makes
     * captureStillPicture abort.
     */
    private CaptureRequest.Builder mJpegRequestBuilder;

    /**
     * Keeps track of the session state
     */
    private int mState = STATE_PREVIEW;

    /**
     * Location read when capture() starts; captureStillPicture adds it to the data collector and
     * to the JPEG GPS tag.
     */
    private Location mLocation;
    /**
     * JPEG resolution chosen in createSession; it sizes the ImageReader and supplies the aspect
     * ratio for the thumbnail choice.
     */
    private Size mJpegSize;


    /**
     * Provides a way to add the raw sensor data to the data collectors
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader reader) {
                    // acquireNextImage returns null when no new image is queued; that case is
                    // logged and nothing reaches the tracker.
                    final Image image = reader.acquireNextImage();

                    if (image == null) {
                        LOGGER.error("image was null");
                        return;
                    }

                    LOGGER.debug("onImageAvailable timestamp={}", image.getTimestamp());
                    mCallbackTracker.onImageAvailable(image.getTimestamp(), image);
                }
            };

    /**
     * Handles the callbacks of the JPEG capture request
     */
    private CameraCaptureSession.CaptureCallback mJpegCallback
            = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureStarted(final CameraCaptureSession session, final CaptureRequest request,
                                     final long timestamp, final long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);

            // The tag is the seqId that captureStillPicture took from dataPool, so it ties this
            // frame's timestamp to the data collector stored for it.
            final int seqId = (int) request.getTag();

            LOGGER.debug("onCaptureStarted timestamp={}, seqId={}", timestamp, seqId);
            // Posted to the main handler, which plays the shutter sound there if it is enabled;
            // the tracker call below still runs on the background thread.
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_CAPTURE_STARTED));
            mCallbackTracker.onCaptureStarted(timestamp, seqId);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Completion hands runPostcaptureSequence to the main thread, which cancels the focus
            // trigger and restarts the preview; saving the photo is left to the tracker's
            // callback.
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_CAPTURE_COMPLETE));
        }
    };

    /**
     * Receives the preview capture results and advances the<br>
     * focus/exposure state machine towards the still capture.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback =
            new CameraCaptureSession.CaptureCallback() {

                private void process(CaptureResult result) {

                    // Runs on the background handler for every partial and total preview result.
                    // Example path: focus locked with AE SEARCHING moves to
                    // STATE_WAITING_PRECAPTURE and triggers precapture; AE PRECAPTURE then moves
                    // to STATE_WAITING_NONPRECAPTURE_COMPLETE; AE CONVERGED then moves to
                    // STATE_TAKE_PHOTO and posts the still capture.
                    switch (mState) {
                        case STATE_PREVIEW: {
                            break;
                        }
                        case STATE_WAITING_FOCUS_LOCK: {
                            if (isFocusLocked(result)) {
                                LOGGER.debug("AutoFocus Locked");

                                if (hasExposureConverged(result)) {
                                    LOGGER.debug("AutoExposure has converged");
                                    // STATE_TAKE_PHOTO is set before posting, so later preview
                                    // results fall through the switch and the still capture is
                                    // requested only once.
                                    mState = STATE_TAKE_PHOTO;
                                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_PRECAPTURE_COMPLETE));

                                } else {
                                    LOGGER.debug("Start Photo PreCapture");
                                    mState = STATE_WAITING_PRECAPTURE;
                                    // runPrecaptureSequence sends a one-shot AE precapture trigger
                                    // on the preview builder; the results that follow are read by
                                    // the STATE_WAITING_PRECAPTURE case.
                                    runPrecaptureSequence();
                                }
                            }
                            break;
                        }
                        case STATE_WAITING_PRECAPTURE: {
                            if (isPreCaptureComplete(result)) {
                                // PRECAPTURE, CONVERGED or FLASH_REQUIRED all show the AE routine
                                // has taken the trigger, so the flow next waits for AE to leave
                                // PRECAPTURE.
                                mState = STATE_WAITING_NONPRECAPTURE_COMPLETE;
                                LOGGER.info("PreCapture Complete");
                            }
                            break;
                        }

                        case STATE_WAITING_NONPRECAPTURE_COMPLETE: {
                            // Any AE state except PRECAPTURE counts as done here, so a
                            // FLASH_REQUIRED or SEARCHING result also lets the still capture go
                            // ahead.
                            if (isNonPreCaptureComplete(result)) {
                                mState = STATE_TAKE_PHOTO;
                                LOGGER.info("NonPreCapture Complete");
                                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_PRECAPTURE_COMPLETE));
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureResult partialResult) {
                    // Partial results are fed in too, so the state can advance as soon as the AF
                    // or AE state appears, before the total result arrives.
                    process(partialResult);
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    process(result);
                }
            };


    /**
     * Allows for callbacks after a camera setting/control is changed
     */
    private CameraControl.CameraControlListener mCameraControlListener = new CameraControl.CameraControlListener() {
        @Override
        public void onControlChanged(final CameraControl control) {

            // the control that changed was our flash control
            if (Controls.Keys.FLASH.equals(control.getKey())) {
                restartPreview();
            }
        }
    };

    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // Runs on the main looper; the messages come from the background-thread capture
            // callbacks above.
            switch (msg.what) {
                case MSG_CAPTURE_STARTED:
                    if (operationalSettings.isPhotoCaptureSoundEnabled()) {
                        // photo capture sound
                        playSound(MediaActionSound.SHUTTER_CLICK);
                    }
                    break;
                case MSG_PRECAPTURE_COMPLETE:
                    captureStillPicture();
                    break;
                case MSG_CAPTURE_COMPLETE:
                    runPostcaptureSequence();
                    break;
            }
        }
    };

    /**
     * Holds the data collector for each pending still capture under the seqId used as the JPEG
     * request tag, until onPhotoCaptured removes it.
     */
    private final CaptureDataPool dataPool = new CaptureDataPool();

    /**
     * A plain CameraSessionAgent until createSession swaps in PhotoCameraSessionAgent; teardown
     * puts a plain one back once the session has closed.
     */
    private CameraSessionAgent mSessionAgent = new CameraSessionAgent();
    /**
     * Receives images and capture-start events and calls onPhotoCaptured once a tracked session is
     * complete.
     */
    private CallbackTracker mCallbackTracker = new CallbackTracker(this::onPhotoCaptured);

    PhotoModule(final Context context, final ModuleManager manager, final OnCaptureListener onCaptureListener) {
        super(context, manager, onCaptureListener);

        mMaxPreviewSize = PictureHelper.getMaxPreviewSize(context);
    }

    @Override
    public MediaType getCaptureType() {
        return MediaType.PHOTO;
    }

    /**
     * Initializes a CameraSession
     * Retrieves the preferred sizing for the capture session
     * Retrieves the preferred sizing for the Preview session
     * Initializes the ImageReader for the sensor callbacks
     * Adds data to the preview staging list
     *
     * @param camera the camera to use
     */
    @Override
    public void createSession(final Camera camera, final SurfaceTexture previewSurface, final SampleSink audioSampleSink) {
        super.createSession(camera, previewSurface, audioSampleSink);

        final String deviceId = camera.getDevice().getId();
        final StreamConfigurationMap map;

        mCamera = camera;
        mSessionAgent = new PhotoCameraSessionAgent();
        mPreviewSurface = new Surface(previewSurface);

        // The stream configurations supply the SurfaceTexture output sizes from which the preview
        // size is chosen.
        map = camera.getCharacteristics().get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size optimalPreviewSize = null;

        // 1) get the preferred jpeg size
        // 2) find a match in the preview set
        // 3) if none found, clear the preference and retry with the default
        mJpegSize = captureSettings.getResolution(deviceId, MediaType.PHOTO);
        // Reads the hardware level and AF modes now, so mAutoFocusModeOff is current before any
        // capture in this session checks focus.
        reviewCameraHardwareSupportLevel();

        optimalPreviewSize = PictureHelper.getOptimalPreviewSize(
                map.getOutputSizes(SurfaceTexture.class),
                mMaxPreviewSize,
                mJpegSize);

        // this could mean that the camera does not support our picture size
        // clear the picture preference so we can try to give a better user experience
        if (optimalPreviewSize == null) {

            LOGGER.warn("picture size has no matching preview size. Clearing photo preference.");

            captureSettings.clearPhotoResolutionValues(deviceId);

            // and re-get the default
            mJpegSize = captureSettings.getResolution(deviceId, MediaType.PHOTO);

            optimalPreviewSize = PictureHelper.getOptimalPreviewSize(
                    map.getOutputSizes(SurfaceTexture.class),
                    mMaxPreviewSize,
                    mJpegSize);
        }

        // Example: if the stored size has no match but the default does, the listener receives the
        // preview size matched to the default JPEG size.
        onCaptureListener.onPreviewSizeSelected(optimalPreviewSize);

        // Holds at most 3 JPEG images at once; acquiring a fourth while 3 are still open throws,
        // and onImageAvailable catches that.
        mImageReader = ImageReader.newInstance(mJpegSize.getWidth(), mJpegSize.getHeight(), ImageFormat.JPEG, 3);
        // The listener runs on the background handler, the same one used for the capture
        // callbacks.
        mImageReader.setOnImageAvailableListener(this::onImageAvailable, getBackgroundHandler());

        // get the capture surfaces ready
        final List<Surface> outputSurfaces = new ArrayList<>();

        // setup the preview surfaces
        previewSurface.setDefaultBufferSize(optimalPreviewSize.getWidth(), optimalPreviewSize.getHeight());
        outputSurfaces.add(mPreviewSurface);
        // Both surfaces go into one session: preview requests target the first, still requests the
        // second.
        outputSurfaces.add(mImageReader.getSurface());

        // Opening is asynchronous; the request builders and the preview exist only after
        // PhotoCameraSessionAgent.onConfigured runs.
        mSessionAgent.createSessionAsync(outputSurfaces, camera.getDevice());
    }

    /**
     * Ensures that the hardware limitations don't affect the behavior<br>
     * Either in a user modifiable way [i.e. FullScreen Focus Mode]<br>
     * or in the operation of the device [i.e. only one AF mode offered]<br>
     */
    private void reviewCameraHardwareSupportLevel() {

        mHardwareSupportLevel = mCamera.getCapabilities().mHardwareLevel;

        // HARDWARE_LEVELS has entries 0 to 4, so a level outside that range is logged as a number
        // instead of being used as an index.
        if ((mHardwareSupportLevel < 0) || (mHardwareSupportLevel > 4)) {
            LOGGER.info("Unsupported hardware support Level = [{}]", mHardwareSupportLevel);
        } else {
            LOGGER.info("Hardware support level = {} [{}]", HARDWARE_LEVELS[mHardwareSupportLevel], mHardwareSupportLevel);
        }

        int[] afModes = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // Only a list holding the single mode OFF sets the flag; a null list, or a list with more
        // than one mode, clears it.
        if ((afModes != null) && (afModes.length == 1) && (afModes[0] == CameraMetadata.CONTROL_AF_MODE_OFF)) {
            LOGGER.info("Restricted AF Modes for Camera [{}]", mCamera.getDevice().getId());
            mAutoFocusModeOff = true;
        } else {
            mAutoFocusModeOff = false;
        }
    }

    /**
     * Call to tear down all associated Capture sessions
     * This method clears any state once the session is closed
     *
     * @param callback A callback that will be triggered after {@code teardown()}
     *                 actions are completed.
     */
    @Override
    public void teardown(final ModuleManager.TeardownListener callback) {
        // Cleanup runs only after the session has closed, so no capture can still be writing to
        // the surface or the reader when they are released.
        mSessionAgent.closeSession(() -> {
            // A fresh plain agent replaces the photo agent, so the closed session is not reused.
            mSessionAgent = new CameraSessionAgent();
            mCallbackTracker.flush();

            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }

            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }

            // The listener is told last, once the session, surface and reader are all gone.
            callback.onTeardownComplete();
        });
    }

    /**
     * Start the photo capture sequence
     *
     * @return true if the capture should start
     */
    @Override
    public boolean capture() {

        // The preview builder exists only after onConfigured succeeds, so this also refuses
        // captures while the session is opening or after it failed to configure.
        if (mSessionAgent.isAvailable() && (mPreviewRequestBuilder != null)) {
            LOGGER.info("Attempting photo capture");
            onCaptureListener.onCaptureStarted(getCaptureType());

            // The location is taken now and reused for the collector and the GPS tag when the
            // still request is sent later.
            mLocation = getLocation();
            // Starts the chain of focus lock, optional AE precapture and still capture; the
            // outcome arrives asynchronously through the preview and JPEG callbacks.
            requestFocusLock();

            return true;

        } else {
            LOGGER.warn("Capture attempted when not in correct state to capture");
            return false;
        }
    }

    private boolean isFocusLocked(final CaptureResult result) {

        if (result == null) {
            LOGGER.debug("isFocusLocked: Result = NULL");
            return false;
        }

        final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

        // A result without an AF state counts as locked, so a camera that does not report it does
        // not stall the capture waiting for focus.
        if (afState == null) {
            LOGGER.debug("isFocusLocked: AF State = NULL");
            return true;
        }

        LOGGER.debug("isFocusLocked : AF State =  {} [{}]", AF_STATES[afState], afState);
        // NOT_FOCUSED_LOCKED counts as locked too, because the lock finished even though focus
        // failed, and the photo is taken anyway. Scanning states return false, and the wait
        // continues with the next result.
        switch (afState) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                return mAutoFocusModeOff;

            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return true;
        }

        return false;
    }

    private boolean hasExposureConverged(final CaptureResult result) {

        if (result == null) {
            LOGGER.debug("hasExposureConverged: Result = NULL");
            return false;
        }

        final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

        // A missing AE state counts as converged, so the flow goes straight to the still picture.
        if (aeState == null) {
            LOGGER.debug("hasExposureConverged: AE State = NULL");
            return true;
        }

        LOGGER.debug("hasExposureConverged: AE State = {} [{}]", AE_STATES[aeState], aeState);
        // Only CONVERGED skips precapture; for example, FLASH_REQUIRED or SEARCHING sends the flow
        // through runPrecaptureSequence.
        return (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED);
    }

    private boolean isPreCaptureComplete(final CaptureResult result) {

        if (result == null) {
            LOGGER.debug("isPreCaptureComplete: Result = NULL");
            return false;
        }

        final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

        if (aeState == null) {
            LOGGER.debug("isPreCaptureComplete: AE State = NULL");
            return true;
        }

        LOGGER.debug("isPreCaptureComplete: AE State =  {} [{}]", AE_STATES[aeState], aeState);
        // CONVERGED, FLASH_REQUIRED and PRECAPTURE show the trigger has been picked up; INACTIVE,
        // SEARCHING and LOCKED keep the wait going.
        switch (aeState) {
            case CaptureResult.CONTROL_AE_STATE_CONVERGED:
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
            case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                return true;
        }

        return false;
    }

    private boolean isNonPreCaptureComplete(final CaptureResult result) {

        if (result == null) {
            LOGGER.debug("isNonPreCaptureComplete: Result = NULL");
            return false;
        }

        final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

        if (aeState == null) {
            LOGGER.debug("isPreCaptureComplete: AE State = NULL");
            return true;
        }

        LOGGER.debug("isNonPreCaptureComplete: AE State = {} [{}]", AE_STATES[aeState], aeState);
        // Every listed state lies outside PRECAPTURE, so this returns false only while precapture
        // metering is still running.
        switch (aeState) {
            case CaptureResult.CONTROL_AE_STATE_INACTIVE:
            case CaptureResult.CONTROL_AE_STATE_SEARCHING:
            case CaptureResult.CONTROL_AE_STATE_CONVERGED:
            case CaptureResult.CONTROL_AE_STATE_LOCKED:
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                return true;
        }

        return false;
    }

    private void restartPreview() {
        LOGGER.debug("restarting preview");

        try {
            final CameraCaptureSession session = mSessionAgent.getSession();

            // Both the session and the preview builder must exist, so a flash change before
            // configuration or after close has no effect.
            if ((session != null) && (mPreviewRequestBuilder != null)) {
                final int flashVal = configureFlashValue();

                // The torch check reads the builder's current FLASH_MODE, so it has to run before
                // setFlash overwrites that mode with the new value.
                forceTorchOff(mPreviewRequestBuilder, flashVal, session);
                RequestBuilder.setFlash(mPreviewRequestBuilder, flashVal);

                // Building the repeating request takes the builder's current triggers and flash;
                // later builder edits take effect only at the next build.
                session.setRepeatingRequest(
                        mPreviewRequestBuilder.build(),
                        mPreviewCallback,
                        getBackgroundHandler());
            }
        } catch (CameraAccessException e) {
            LOGGER.error("setRepeatingRequest failed", e);
        }
    }

    private void runPrecaptureSequence() {

        try {
            // The trigger is sent once through capture(), not as a repeating request, so
            // precapture starts a single time.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            RequestBuilder.setFlash(mPreviewRequestBuilder, configureFlashValue());

            mState = STATE_WAITING_PRECAPTURE;

            mSessionAgent
                    .getSession()
                    .capture(
                            mPreviewRequestBuilder.build(),
                            null,
                            getBackgroundHandler());

            // Both triggers go back to IDLE after the one-shot request, so later builds of this
            // builder, such as the repeating preview, do not fire them again.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        } catch (CameraAccessException e) {
            LOGGER.error("failed to run pre capture sequence", e);
            onCaptureListener.onCaptureStopped(getCaptureType());
            onCaptureListener.onMediaCaptureFailed(getCaptureType());
        }
    }

    private void onImageAvailable(final ImageReader imageReader) {
        try {
            final Image image = imageReader.acquireNextImage();

            // The image goes to the tracker with its timestamp; camera2 gives an image the same
            // timestamp that onCaptureStarted reports for its frame, and that shared value links
            // the two events.
            LOGGER.debug("onImageAvailable timestamp={}", image.getTimestamp());
            mCallbackTracker.onImageAvailable(image.getTimestamp(), image);

        } catch (final RuntimeException e) {
            // A failed acquire, for example more images held than the reader's limit of 3, is
            // reported on the main thread, like the other capture events.
            LOGGER.error("Failed to retrieve image.", e);
            getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(MediaType.PHOTO));
        }
    }

    /**
     * Runs the final capture state
     */
    private void captureStillPicture() {

        int seqId = 0;

        // Without a still builder or a session agent, the capture is abandoned and the state
        // machine returns to preview.
        if ((mJpegRequestBuilder == null) || (mSessionAgent == null)) {
            mState = STATE_PREVIEW;
            onCaptureListener.onCaptureStopped(getCaptureType());
            onCaptureListener.onMediaCaptureFailed(getCaptureType());
            return;
        }

        final CaptureDataCollector dataCollector = new CaptureDataCollector(context, getCaptureType(), getAdditionalMetadata());
        dataCollector.addLocation(mLocation);
        // The pool returns the seqId, and setting it as the request tag lets mJpegCallback report
        // that id together with the frame's timestamp.
        seqId = dataPool.storeDataCollector(dataCollector);
        mJpegRequestBuilder.setTag(seqId);

        // Flash, orientation and GPS are applied for each shot, so this capture uses the current
        // flash setting, device rotation and location.
        RequestBuilder.setFlash(mJpegRequestBuilder, configureFlashValue());
        RequestBuilder.setOrientation(mCamera, mJpegRequestBuilder, getOrientation());
        mJpegRequestBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, mLocation);

        try {
            mSessionAgent
                    .getSession()
                    .capture(
                            mJpegRequestBuilder.build(),
                            mJpegCallback,
                            getBackgroundHandler());

        } catch (final CameraAccessException | NullPointerException e) {
            // NullPointerException is caught along with CameraAccessException, so a missing
            // session ends in the same stopped and failed callbacks.
            LOGGER.error("failed to call capture", e);
            onCaptureListener.onCaptureStopped(getCaptureType());
            onCaptureListener.onMediaCaptureFailed(getCaptureType());
        }
    }

    /**
     * Use this call to handle the reconstruction of a collected dataset
     */
    private void onPhotoCaptured(final CallbackTracker.Session session) {

        LOGGER.debug("onCallbacksComplete {}", session);

        // Removing the collector both fetches it and drops it from the pool; a session whose id
        // has no collector is only closed.
        final CaptureDataCollector dataCollector = dataPool.removeDataCollector(session.getId());

        if (dataCollector != null) {
            executePhotoCaptureSave(session, dataCollector);
        } else {
            // The tracked session is closed without saving, so the resources it holds are still
            // released.
            FileUtil.closeSilently(session);
        }
    }

    /**
     * Call the post capture events
     */
    private void runPostcaptureSequence() {

        // A one-shot CANCEL releases the AF lock left by the focus trigger; it is sent before the
        // preview restarts.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

        try {
            // mState returns to preview first, so preview results stop driving the capture state
            // machine.
            mState = STATE_PREVIEW;

            if (mSessionAgent.isAvailable()) {
                mSessionAgent.getSession().capture(
                        mPreviewRequestBuilder.build(),
                        null,
                        getBackgroundHandler());
            }
        } catch (CameraAccessException e) {
            LOGGER.error("failed to run post capture sequence", e);
        }

        // IDLE is restored before restartPreview builds the repeating request; otherwise every
        // preview frame would carry the cancel trigger.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        restartPreview();

        onCaptureListener.onCaptureStopped(getCaptureType());
        StorageTracker.getInstance(context).imageCaptured();
    }


    /**
     * Maps the current flash control setting to the flash value<br>
     * passed to {@code RequestBuilder.setFlash}
     *
     * @return The flash value for the photo capture session
     */
    private int configureFlashValue() {

        // Without a camera, as before createSession, the flash value is OFF.
        if (mCamera == null) {
            return RequestBuilder.OFF;
        }

        final CameraControl flash = mCamera.getControls().getControl(Controls.Keys.FLASH);

        // Are we supported?
        if (flash.isSupported()) {

            // Example: the value torch maps to TORCH, while off or any unlisted string maps to
            // OFF.
            switch ((String) flash.value()) {
                case "auto":
                    return RequestBuilder.AUTO;

                case "on":
                    return RequestBuilder.ON;

                case "torch":
                    return RequestBuilder.TORCH;

                case "off":
                default:
                    return RequestBuilder.OFF;
            }
        }

        // flash not supported
        return RequestBuilder.OFF;
    }


    private void requestFocusLock() {
        try {
            LOGGER.debug("Requesting Auto Focus Trigger");

            // The flash value is applied along with the AF trigger, so the trigger request carries
            // the current flash setting.
            RequestBuilder.setFlash(mPreviewRequestBuilder, configureFlashValue());

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // mState is set before the request is sent, so the first results for it are already
            // handled by the STATE_WAITING_FOCUS_LOCK case.
            mState = STATE_WAITING_FOCUS_LOCK;

            mSessionAgent.getSession()
                    .capture(
                            mPreviewRequestBuilder.build(),
                            null,
                            getBackgroundHandler());

        } catch (CameraAccessException e) {
            LOGGER.error("failed to request focus lock", e);
            mState = STATE_PREVIEW;
            onCaptureListener.onCaptureStopped(getCaptureType());
            onCaptureListener.onMediaCaptureFailed(getCaptureType());
        }
    }

    /**
     * While in torch mode, calling {@code  setRepeatingRequest} alone<br>
     * (or any other flash value) will not revert the flash unit<br>
     * to it's off state. This means even after setting your flash mode<br>
     * the device will continue to stay illuminated.
     * This method will properly turn off your flash unit
     *
     * @param requestBuilder A current instance of our request builders
     * @param flashValue     The new flash value to test against
     * @param captureSession Used to issue a quick capture that turns the flash off
     */
    private void forceTorchOff(CaptureRequest.Builder requestBuilder,
                               int flashValue,
                               CameraCaptureSession captureSession) {

        // modeValue will be formatted as CaptureRequest.FLASH_MODE_OFF, CaptureRequest.FLASH_MODE_SINGLE, ...
        try {
            // Acts only when the builder is in torch mode and the new value is not TORCH; for
            // example, switching from torch to auto sends one capture with AE on and flash off.
            if (requestBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH
                    && flashValue != RequestBuilder.TORCH) {

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                // No callback is passed, so the null handler is never used; the caller then sets
                // the new flash value on the same builder.
                captureSession.capture(requestBuilder.build(), null, null);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to disable Flash Torch mode.");
        }
    }


    /**
     * Builds the preview and still request builders once the session is configured; a
     * CameraAccessException leaves both null, so capture() and captureStillPicture refuse to run.
     */
    private class PhotoCameraSessionAgent extends CameraSessionAgent {
        @Override
        public void onConfigured(final CameraCaptureSession session) {
            super.onConfigured(session);

            try {
                // set up the preview builder
                mPreviewRequestBuilder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewRequestBuilder.addTarget(mPreviewSurface);

                RequestBuilder.setCaptureIntent(mCamera, mPreviewRequestBuilder, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
                RequestBuilder.setAutoFocus(mCamera, mPreviewRequestBuilder, MediaType.PHOTO);
                RequestBuilder.setAutoWhiteBalance(mCamera, mPreviewRequestBuilder);
                RequestBuilder.setFlash(mPreviewRequestBuilder, configureFlashValue());

                // The repeating preview starts as soon as its builder is ready, before the still
                // builder is made.
                restartPreview();

                // setup the capture builder
                mJpegRequestBuilder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                // Still requests target only the reader, so the JPEG frame is not drawn to the
                // preview surface.
                mJpegRequestBuilder.addTarget(mImageReader.getSurface());

                RequestBuilder.setCaptureIntent(mCamera, mJpegRequestBuilder, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
                RequestBuilder.setAutoFocus(mCamera, mJpegRequestBuilder, MediaType.PHOTO);
                RequestBuilder.setAutoWhiteBalance(mCamera, mJpegRequestBuilder);
                RequestBuilder.setFlash(mJpegRequestBuilder, configureFlashValue());
                RequestBuilder.setThumbnail(mJpegRequestBuilder, getThumbnailSize(), JPEG_THUMBNAIL_QUALITY);

            } catch (CameraAccessException e) {
                LOGGER.error("setRepeatingRequest failed", e);
                mPreviewRequestBuilder = null;
                mJpegRequestBuilder = null;
            }

            // The flash listener is registered after the try block, so it is added even when
            // building the requests failed.
            mCamera.getControls().getControl(Controls.Keys.FLASH).addOnSettingChangedListener(mCameraControlListener);

        }

        /**
         * Picks among the camera's JPEG thumbnail sizes using the JPEG size's aspect ratio and the
         * max-area comparator.
         */
        private Size getThumbnailSize() {

            return PictureHelper.getBestSize(
                    mCamera.getCharacteristics().get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES),
                    new AspectRatio(mJpegSize),
                    MediaSizeUtil.COMPARATOR_MAX_AREA);
        }
    }

}
