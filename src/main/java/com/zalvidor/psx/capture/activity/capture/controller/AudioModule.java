/*
 * Audio recording module: it records into the collector's file with an AudioRecorder fed from the
 * shared SampleSink, and tags the sink with the capture's id. Teardown waits on the recording
 * protector, stops the recorder if one exists and always signals completion.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.media.record.AudioRecorder;
import com.zalvidor.psx.capture.media.record.MediaRecorderWrapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AudioModule extends AbstractPlayableModule
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AudioModule.class);
    private AudioRecorder audioRecorder;

    AudioModule(Context context, ModuleManager manager, OnCaptureListener onCaptureListener) {
        super(context, manager, onCaptureListener);
    }

    @Override
    public MediaType getCaptureType() {
        return MediaType.AUDIO;
    }

    @Override
    MediaRecorderWrapper setupMediaRecorder(Camera camera, SurfaceTexture previewOutputTexture, SampleSink audioSampleSink) {
        // Cleared first so that, if creation throws, null is returned and teardown will not stop
        // an older recorder. The failure is reported, as the video module does.
        audioRecorder = null;

        try
        {
            // The recorder takes the collector's file path and capture time; the sink is given the
            // collector's id.
            audioRecorder = new AudioRecorder(captureData.getFilePath(), captureData.getCaptureTime());
            audioRecorder.setSampleSink(audioSampleSink);
            audioSampleSink.setMediaId(captureData.getId());
        }
        catch (IOException e)
        {
            LOGGER.error("failed to prepare media recorder.", e);
            getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(MediaType.AUDIO));
        }

        return audioRecorder;
    }

    @Override
    public boolean isCaptureSoundEnabled()
    {
        // Read both when recording starts and when it stops, so a setting change made
        // mid-recording affects the stop sound.
        return operationalSettings.isAudioCaptureSoundEnabled();
    }

    @Override
    public void teardown(ModuleManager.TeardownListener listener)
    {
        // The stop runs once the protector releases it. A failure to stop is only logged, and
        // onTeardownComplete is called either way. This path bypasses stopRecording, so no last
        // waypoint, stop sound or post-capture save happens.
        mRecordingProtector.stop(() -> {
            if(audioRecorder != null)
            {
                try
                {
                    audioRecorder.stop();
                }
                catch (IOException | InterruptedException e)
                {
                    LOGGER.error("failed to finish the recording when being torn down", e);
                }
            }

            listener.onTeardownComplete();
        });
    }
}
