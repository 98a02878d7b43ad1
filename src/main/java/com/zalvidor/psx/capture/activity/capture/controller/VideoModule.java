/*
 * Records video through camera2 and can take JPEG snapshots, called media marks, while recording.
 * setupMediaRecorder builds a TEMPLATE_RECORD request aimed at the preview surface and the
 * VideoRecorder surface, and, when the camera supports snapshots, an ImageReader with a
 * TEMPLATE_VIDEO_SNAPSHOT request. When the session is configured, VideoCameraSessionAgent starts
 * the repeating request and then startRecording. captureMediaMark tags a one-off JPEG request with
 * an id from dataPool. The capture-started callback and the image listener each report a timestamp
 * to mCallbackTracker, which calls onMediaMarkCaptured to save the result. teardown stops the
 * recorder inside mRecordingProtector, then closes the session before releasing the surfaces.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.zalvidor.psx.capture.core.CaptureDataCollector;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.device.camera.controls.Controls;
import com.zalvidor.psx.capture.media.AspectRatio;
import com.zalvidor.psx.capture.media.PictureHelper;
import com.zalvidor.psx.capture.media.ProfileSelector;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.media.record.MediaRecorderWrapper;
import com.zalvidor.psx.capture.media.record.VideoRecorder;
import com.zalvidor.psx.capture.util.FileUtil;
import com.zalvidor.psx.capture.util.MediaSizeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VideoModule extends AbstractPlayableModule implements MediaRecorderWrapper {

    private final static Logger LOGGER = LoggerFactory.getLogger(VideoModule.class);

    private ImageReader mImageReader;

    private CameraSessionAgent mSessionAgent;

    private Surface mPreviewSurface;

    private CaptureRequest.Builder mPreviewRequestBuilder;

    private CaptureRequest.Builder mJpegRequestBuilder;

    private VideoRecorder mVideoRecorder;

    private Camera mCamera;

    private Size mMaxPreviewSize;

    private CallbackTracker mCallbackTracker;

    /**
     * The preview repeating request is submitted with a null callback, so only snapshot requests
     * reach this callback.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            // The tag is the dataPool id set in captureMediaMark; it travels with the sensor
            // timestamp so the tracker can join it with the image reported by onImageAvailable.
            Integer seqId = (Integer)request.getTag();
            LOGGER.debug("onCaptureStarted timestamp={}, seqId={}", timestamp, seqId);
            mCallbackTracker.onCaptureStarted(timestamp, seqId);
        }
    };

    /**
     * Holds each snapshot's CaptureDataCollector between captureMediaMark and onMediaMarkCaptured,
     * keyed by the int id carried as the request tag.
     */
    private final CaptureDataPool dataPool = new CaptureDataPool();

    VideoModule(Context context,
                ModuleManager moduleManager,
                OnCaptureListener mediaListener) {
        super(context, moduleManager, mediaListener);

        // A plain agent keeps mSessionAgent non-null before setup; setupMediaRecorder replaces it
        // with a VideoCameraSessionAgent.
        mSessionAgent = new CameraSessionAgent();

        mMaxPreviewSize = PictureHelper.getMaxPreviewSize(context);

        mCallbackTracker = new CallbackTracker(this::onMediaMarkCaptured);
    }

    @Override
    public MediaType getCaptureType() {
        return MediaType.VIDEO;
    }

    @Override
    MediaRecorderWrapper setupMediaRecorder(Camera camera, SurfaceTexture texture,
            SampleSink audioSampleSink) {

        mCamera = camera;

        // A fresh agent per setup; its onConfigured starts the repeating record request and then
        // recording.
        mSessionAgent = new VideoCameraSessionAgent();

        mPreviewSurface = new Surface(texture);

        StreamConfigurationMap configurationMap = camera.getCharacteristics()
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size mediaSize = captureSettings.getResolution(camera.getDevice().getId(), MediaType.VIDEO);

        Size previewSize = PictureHelper.getOptimalPreviewSize(
                configurationMap.getOutputSizes(SurfaceTexture.class), mMaxPreviewSize, mediaSize);

        // Stays null when the camera lacks mVideoSnapshot or no size is found, and that null
        // disables every snapshot step below.
        Size videoSnapshotSize = null;
        if (mCamera.getCapabilities().mVideoSnapshot) {
            Size[] sizes = configurationMap.getOutputSizes(ImageFormat.JPEG);
            // Below FULL hardware level the JPEG sizes are first narrowed with the video size; the
            // largest-area widescreen size is then chosen.
            sizes = (!mCamera.getCapabilities().isHardwareLevelSupported(
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL))
                    ? PictureHelper.filterSizeList(sizes, mediaSize) : sizes;
            videoSnapshotSize = PictureHelper.getBestSize(sizes,
                    AspectRatio.WIDESCREEN,
                    MediaSizeUtil.COMPARATOR_MAX_AREA);
        }

        // Cleared on every setup, so captureMediaMark refuses to run unless this setup created a
        // snapshot request.
        mImageReader = null;
        mJpegRequestBuilder = null;
        if (videoSnapshotSize != null) {
            // The reader can hold up to 3 JPEG images at once; the listener runs on the background
            // handler.
            mImageReader = ImageReader.newInstance(videoSnapshotSize.getWidth(),
                    videoSnapshotSize.getHeight(), ImageFormat.JPEG, 3);

            mImageReader.setOnImageAvailableListener(this::onImageAvailable, getBackgroundHandler());
        }

        onCaptureListener.onPreviewSizeSelected(previewSize);

        // Computed from the sensor angle by the same helper that setOrientation uses for the
        // snapshot request, so both outputs get the same rotation.
        int orientation = RequestBuilder.getOrientation(mCamera, getOrientation());

        CamcorderProfile camcorderProfile = createCamcorderProfile(mediaSize);

        // If the recorder cannot open, failure is posted to the main thread and setup returns
        // early with mVideoRecorder null; start and stop then do nothing.
        try {
            mVideoRecorder = new VideoRecorder(camcorderProfile, captureData.getFilePath(),
                    captureData.getCaptureTime(), orientation);
        } catch (IOException e) {
            LOGGER.error("failed to open video recorder for path: {}", captureData.getFilePath(), e);
            mVideoRecorder = null;
            getMainHandler().post(() -> onCaptureListener
                    .onMediaCaptureFailed(MediaType.VIDEO));
            return this;
        }

        try {
            mPreviewRequestBuilder = mCamera.getDevice().createCaptureRequest(
                    CameraDevice.TEMPLATE_RECORD);

            if (videoSnapshotSize != null) {
                mJpegRequestBuilder = mCamera.getDevice().createCaptureRequest(
                        CameraDevice.TEMPLATE_VIDEO_SNAPSHOT);
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            LOGGER.error("failed to create capture requests", e);
            getMainHandler().post(() -> onCaptureListener
                    .onMediaCaptureFailed(MediaType.VIDEO));
            return this;
        }

        List<Surface> outputs = new ArrayList<>();

        // The preview buffer size has to be set before the surface is handed to the session.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

        outputs.add(mPreviewSurface);

        mPreviewRequestBuilder.addTarget(mPreviewSurface);

        outputs.add(mVideoRecorder.getSurface());

        mPreviewRequestBuilder.addTarget(mVideoRecorder.getSurface());

        // The reader's surface is a session output but not a target of the repeating request, so
        // JPEG frames come only from captureMediaMark.
        if (mImageReader != null) {
            outputs.add(mImageReader.getSurface());
        }

        // Set Auto focus to the surface request builder
        RequestBuilder.setAutoFocus(mCamera, mPreviewRequestBuilder, MediaType.VIDEO);

        // Must run before setFlash, which reads the CONTROL_MODE these calls write.
        RequestBuilder.setAutoWhiteBalance(mCamera, mPreviewRequestBuilder);

        RequestBuilder.setFlash(mPreviewRequestBuilder, configureFlashValue());

        // Session creation is asynchronous. The preview builder is complete by now because
        // onConfigured builds it; the snapshot builder is only used later, by captureMediaMark.
        mSessionAgent.createSessionAsync(outputs, camera.getDevice());

        if (mJpegRequestBuilder != null) {
            RequestBuilder.setOrientation(mCamera, mJpegRequestBuilder, getOrientation());
            mJpegRequestBuilder.addTarget(mImageReader.getSurface());
        }

        return this;
    }

    @Override
    public void teardown(final ModuleManager.TeardownListener listener) {
        // The recorder is stopped before the session is closed, and the surfaces and reader are
        // released only after the session close completes.
        mRecordingProtector.stop(() -> {
            if (mVideoRecorder != null) {
                try {
                    mVideoRecorder.stop();
                } catch (IOException | InterruptedException e) {
                    LOGGER.error("failed to finish the recording when being torn down", e);
                }
            }

            mSessionAgent.closeSession(() -> {
                // A plain agent replaces the closed one, so later calls still find a non-null
                // agent.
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

                listener.onTeardownComplete();
            });
        });
    }

    @Override
    public void captureMediaMark() {
        // Reports a MEDIA_MARK failure when this setup created no snapshot request.
        if (mJpegRequestBuilder == null || mSessionAgent == null) {
            // No snapshot request or session available
            getMainHandler().post(() -> onCaptureListener
                    .onMediaCaptureFailed(MediaType.MEDIA_MARK));
            return;
        }

        CaptureDataCollector dataCollector = new CaptureDataCollector(context,
                MediaType.MEDIA_MARK);

        dataCollector.addLocation(getLocation());

        int dataId = dataPool.storeDataCollector(dataCollector);

        // The tag travels with the request into mCaptureCallback, which is how the collector is
        // found again.
        mJpegRequestBuilder.setTag(dataId);

        try {
            mSessionAgent
                    .getSession()
                    .capture(mJpegRequestBuilder.build(), mCaptureCallback, getBackgroundHandler());
        } catch (CameraAccessException | NullPointerException e) {
            LOGGER.error("Failed to get Camera for Mediamark.", e);
            getMainHandler().post(() -> onCaptureListener
                    .onMediaCaptureFailed(MediaType.MEDIA_MARK));
        }
    }

    @Override
    void stopRecording() {
        // On LEGACY hardware, super.stopRecording is deferred until the session reports ready
        // after its requests are stopped. When there is no session to stop, the callback is
        // cleared and recording stops directly. Other hardware levels stop at once.
        if (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                == mCamera.getCapabilities().mHardwareLevel) {
            mSessionAgent.setOnReadyCallback(super::stopRecording);

            if (!stopCaptureRequests()) {
                // Reset the callback on mSessionAgent
                mSessionAgent.setOnReadyCallback(null);

                super.stopRecording();
            }

        } else {
            super.stopRecording();
        }
    }

    @Override
    public void start() {
        if (mVideoRecorder != null) {
            mVideoRecorder.start();
        }
    }

    @Override
    public void stop() throws InterruptedException, IOException {
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
    }

    @Override
    public boolean isCaptureSoundEnabled() {
        return operationalSettings.isVideoCaptureSoundEnabled();
    }

    /**
     * Returns true only when a session exists and both stopRepeating and abortCaptures complete
     * without CameraAccessException.
     */
    private boolean stopCaptureRequests() {
        LOGGER.debug("stopping capture requests");

        try {
            CameraCaptureSession session = mSessionAgent.getSession();

            if (session != null) {
                session.stopRepeating();
                session.abortCaptures();

                return true;
            }
        } catch (CameraAccessException e) {
            LOGGER.warn("failed to stop capture requests", e);
        }

        return false;
    }

    /**
     * When no profile matches the size, falls back to QUALITY_HIGH for the camera id parsed as an
     * int, for example "0" gives CamcorderProfile.get(0, QUALITY_HIGH). A non-numeric id uses the
     * no-argument lookup instead.
     */
    private CamcorderProfile createCamcorderProfile(Size videoSize) {
        CamcorderProfile profile =
                ProfileSelector.getMatchingProfile(videoSize, mCamera.getDevice().getId());

        if (profile == null) {
            LOGGER.warn("profile not found for video size: {}", videoSize);

            try {
                profile = CamcorderProfile.get(Integer.parseInt(mCamera.getDevice().getId()),
                        CamcorderProfile.QUALITY_HIGH);
            } catch (NumberFormatException e) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
        }

        // The frame size is always overwritten with the requested video size, whichever profile
        // was picked.
        profile.videoFrameHeight = videoSize.getHeight();
        profile.videoFrameWidth = videoSize.getWidth();

        return profile;
    }

    /**
     * "torch" and "on" both become TORCH, so a lit flash stays on for the whole recording. "off"
     * and any other value become OFF.
     */
    private int configureFlashValue() {
        // Make sure the module is still valid by the time it is needed
        if (mCamera == null) {
            return RequestBuilder.OFF;
        }

        String flash = (String) mCamera.getControls().getControl(Controls.Keys.FLASH).value();

        switch (flash) {
            case "torch":
            case "on":
                return RequestBuilder.TORCH;

            case "off":
                return RequestBuilder.OFF;

            default:
                // Force back to off if the new setting is not supported
                return RequestBuilder.OFF;
        }
    }

    /**
     * Hands the image to mCallbackTracker with its timestamp. A RuntimeException is reported as a
     * MEDIA_MARK failure rather than thrown.
     */
    private void onImageAvailable(ImageReader reader) {
        try {
            Image image = reader.acquireNextImage();

            LOGGER.debug("onImageAvailable timestamp={}", image.getTimestamp());

            mCallbackTracker.onImageAvailable(image.getTimestamp(), image);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to retrieve image.", e);

            getMainHandler().post(() -> onCaptureListener
                    .onMediaCaptureFailed(MediaType.MEDIA_MARK));
        }
    }

    /**
     * A session whose id has no stored collector is closed without being saved; otherwise the
     * session is passed on with the collector to executePhotoCaptureSave.
     */
    private void onMediaMarkCaptured(CallbackTracker.Session session) {
        LOGGER.debug("onCallbacksComplete {}", session);

        CaptureDataCollector dataCollector = dataPool.removeDataCollector(session.getId());

        if (dataCollector != null) {
            executePhotoCaptureSave(session, dataCollector);
        } else {
            FileUtil.closeSilently(session);
        }
    }

    private class VideoCameraSessionAgent extends CameraSessionAgent {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // super.onConfigured runs first so that getSession below returns this session.
            super.onConfigured(session);

            try {
                mSessionAgent
                        .getSession()
                        .setRepeatingRequest(mPreviewRequestBuilder.build(), null,
                                getBackgroundHandler());

                // Recording starts only after the repeating request is accepted; if that request
                // fails, recording never starts.
                startRecording();
            } catch (CameraAccessException e) {
                LOGGER.error("setRepeatingRequest failed", e);
            }
        }
    }
}
