/*
 * Base for modules that record over time with a MediaRecorderWrapper. createSession saves the new
 * collector, asks the subclass for a recorder and starts recording at once. saveRecording hands
 * stopRecording to a MinRecordingProtector; stopping records a last waypoint, stops the recorder
 * and passes success on to the post-capture save. Media marks taken during a recording are saved
 * as their own collectors and attached to the recording's collector.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaActionSound;

import com.zalvidor.psx.capture.core.CaptureDataCollector;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.media.record.MediaRecorderWrapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractPlayableModule extends AbstractCaptureModule
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPlayableModule.class);

    /**
     * Minimum recording length handed to the protector.
     */
    private static final long MIN_CAPTURE_LENGTH = 1100;

    private MediaRecorderWrapper mediaRecorder;

    /**
     * Field initializers run after the superclass constructor, so getMainHandler already returns
     * the main-thread handler here.
     */
    protected final MinRecordingProtector mRecordingProtector = new MinRecordingProtector(MIN_CAPTURE_LENGTH, getMainHandler());

    AbstractPlayableModule(Context context, ModuleManager manager, OnCaptureListener onCaptureListener) {
        super(context, manager, onCaptureListener);
    }

    @Override
    public void createSession(Camera camera, SurfaceTexture previewOutputTexture, SampleSink audioSampleSink)
    {
        super.createSession(camera, previewOutputTexture, audioSampleSink);

        // The collector is saved before setupMediaRecorder, which in the audio module reads its
        // file path, capture time and id.
        captureData.save();

        mediaRecorder = setupMediaRecorder(camera, previewOutputTexture, audioSampleSink);

        startRecording();
    }

    void startRecording()
    {
        if (isCaptureSoundEnabled())
        {
            playSound(MediaActionSound.START_VIDEO_RECORDING);
        }

        // Null when the module could not make its recorder; it has reported the failure, which
        // ends the capture once it has started.
        if (mediaRecorder != null)
        {
            mediaRecorder.start();
        }

        // Capture start position
        captureData.addLocation(getLocation());

        mRecordingProtector.start();

        // onCaptureStarted is called directly on the current thread, unlike the save results,
        // which go through the main handler.
        onCaptureListener.onCaptureStarted(getCaptureType());
    }

    @Override
    public void saveRecording()
    {
        super.saveRecording();
        // stopRecording is handed to the protector, which decides when it runs; onCaptureStopped
        // is reported once this hand-off returns.
        mRecordingProtector.stop(this::stopRecording);
        onCaptureListener.onCaptureStopped(getCaptureType());
    }

    void stopRecording()
    {
        boolean isCaptureSuccessful;
        try
        {
            // The last position is added before the recorder stops, so the track ends where the
            // recording ended.
            recordWaypoint();

            mediaRecorder.stop();

            if (isCaptureSoundEnabled())
            {
                playSound(MediaActionSound.STOP_VIDEO_RECORDING);
            }
            isCaptureSuccessful = true;
        }
        catch (RuntimeException | InterruptedException | IOException e)
        {
            LOGGER.error("failed to stop the recorder", e);
            isCaptureSuccessful = false;
        }

        executePostCaptureSave(isCaptureSuccessful);
    }

    @Override
    public void recordWaypoint()
    {
        Location lastLocation = getLocation();
        // Null locations are skipped, so a waypoint is only added when a location is known.
        if (lastLocation != null)
        {
            captureData.addLocation(lastLocation);
        }
    }

    @Override
    public void captureMediaMark()
    {
        // Runs on the saving handler. The mark gets its own collector, built without the metadata
        // argument and given the current location. It is saved and then linked to the current
        // recording's collector. Any exception is reported as a MEDIA_MARK failure.
        getSavingHandler().post(() ->
        {
            try
            {
                final MediaType captureType = MediaType.MEDIA_MARK;
                final CaptureDataCollector mediaMarkData = new CaptureDataCollector(context, captureType);
                mediaMarkData.addLocation(getLocation());

                // Don't need to get a thumbnail for the mediamark

                mediaMarkData.save();

                captureData.addMediaMark(mediaMarkData);

                getMainHandler().post(() -> onCaptureListener.onMediaCaptured(mediaMarkData.getMedia()));

            } catch (Exception e)
            {
                LOGGER.error("Failed to write MediaMark", e);
                getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(MediaType.MEDIA_MARK));
            }
        });
    }

    abstract boolean isCaptureSoundEnabled();

    /**
     * Implemented by subclasses to configure
     * the MediaRecorder
     */
    abstract MediaRecorderWrapper setupMediaRecorder(Camera camera, SurfaceTexture previewOutputTexture, SampleSink audioSampleSink);
}
