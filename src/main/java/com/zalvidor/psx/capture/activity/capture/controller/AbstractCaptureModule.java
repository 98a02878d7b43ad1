/*
 * Base for capture modules: it links a module to the shared settings repositories, the
 * ModuleManager's handlers, location and orientation, and a preloaded MediaActionSound.
 * createSession makes a fresh CaptureDataCollector for the module's media type. The save helpers
 * post work to the saving handler, then report the result on the main thread through
 * OnCaptureListener. Subclasses supply the capture type and teardown, and may override the no-op
 * capture, waypoint, media mark and save hooks.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.psx.capture.core.CaptureDataCollector;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaCaptureSettingsRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.media.BitmapUtils;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.util.FileUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractCaptureModule
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCaptureModule.class);

    final Context context;
    final OnCaptureListener onCaptureListener;
    final MediaActionSound mediaActionSound;
    final CaptureDataProvider provider;
    final MediaCaptureSettingsRepository captureSettings;
    final OperationalSettingsRepository operationalSettings;
    /**
     * Replaced by each createSession; the save helpers read this field when their posted task
     * runs, not when they are called.
     */
    CaptureDataCollector captureData;
    /**
     * Results produced on the saving thread are posted here so the listener gets them on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ModuleManager mManager;

    AbstractCaptureModule(Context context, ModuleManager manager, OnCaptureListener onCaptureListener)
    {
        this.context = context;
        this.mManager = manager;
        this.onCaptureListener = onCaptureListener;

        this.provider = CaptureDataProvider.getInstance(context);
        this.captureSettings = provider.getMediaCaptureSettingsRepository();
        this.operationalSettings = provider.getOperationalSettingsRepository();


        // The three sounds are loaded up front so playSound does not load them on first use.
        this.mediaActionSound = new MediaActionSound();
        mediaActionSound.load(MediaActionSound.SHUTTER_CLICK);
        mediaActionSound.load(MediaActionSound.START_VIDEO_RECORDING);
        mediaActionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
    }

    public abstract MediaType getCaptureType();

    public void createSession(Camera camera, SurfaceTexture previewOutputTexture, SampleSink audioSampleSink)
    {
        // Additional metadata is read when each session is created, so a value set through the
        // operational settings, as CaptureViewModel.setAdditionalData does, applies from the next
        // session on.
        this.captureData = new CaptureDataCollector(context, getCaptureType(), getAdditionalMetadata());
    }

    /**
     * Default for modules without a single-shot capture; it reports that nothing was captured.
     */
    public boolean capture()
    {
        return false;
    }

    public void recordWaypoint() {}

    public void captureMediaMark() {}

    public void saveRecording() {}

    public abstract void teardown(ModuleManager.TeardownListener listener);

    Handler getMainHandler()
    {
        return mainHandler;
    }

    /**
     * Use this handler if you need to save a capture
     *
     * @return Handler
     */
    Handler getSavingHandler()
    {
        return mManager.getSavingHandler();
    }

    Handler getBackgroundHandler()
    {
        return mManager.getBackgroundHandler();
    }

    int getOrientation()
    {
        return mManager.getSessionContext().getOrientation();
    }

    void playSound(int soundName)
    {
        mediaActionSound.play(soundName);
    }

    Location getLocation()
    {
        return mManager.getLocation();
    }

    /**
     * Handles all post capture work off the UI thread (callback thread)
     *
     * @param success If we think this capture was a success.
     */
    void executePostCaptureSave(final boolean success)
    {
        // On success, complete() finishes the collector before its media is read and the listener
        // is told. Storage totals are updated only after that, and an exception from any step
        // reports a failure instead. On failure, the capture's file is deleted and the failure is
        // reported with the module's type.
        getSavingHandler().post(() ->
        {
            final MediaType captureType = getCaptureType();

            if (success)
            {
                try
                {
                    captureData.complete();
                    final Media media = captureData.getMedia();

                    getMainHandler().post(() -> onCaptureListener.onMediaCaptured(media));

                    updateMediaStorage(media);
                }
                catch (final Exception e)
                {
                    LOGGER.error("Failed to write " + captureType.toString(), e);
                    getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(captureType));
                }
            }
            else
            {
                FileUtil.removeFile(captureData.getFilePath());
                getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(captureType));
            }
        });
    }

    void updateMediaStorage(Media media)
    {
        final StorageTracker tracker = StorageTracker.getInstance(context);
        // Only audio and video durations are counted; photos and media marks leave the tracker
        // unchanged.
        if (media.getMediaType() == MediaType.AUDIO)
        {
            tracker.audioRecorded(media.getDuration());
        }
        else if (media.getMediaType() == MediaType.VIDEO)
        {
            tracker.videoRecorded(media.getDuration());
        }
    }

    /**
     * Writes the captured image off the UI thread and closes the Session when finished.
     *
     * @param session The callback result of the photo
     */
    void executePhotoCaptureSave(final CallbackTracker.Session session, final CaptureDataCollector captureData)
    {
        // Writes the buffer of the image's first plane to the collector's file and completes the
        // collector. The finally block closes the session whether or not this worked, which also
        // closes its image.
        getSavingHandler().post(() ->
        {
            final MediaType captureType = captureData.getCaptureType();
            boolean success = false;
            try
            {
                BitmapUtils.writeToFile(session.getImage().getPlanes()[0].getBuffer(),
                        captureData.getFilePath());
                captureData.complete();
                success = true;
            }
            catch (Exception e)
            {
                LOGGER.error("Failed to write " + captureType.toString(), e);
            }
            finally
            {
                FileUtil.closeSilently(session);
            }

            if (success)
            {
                // A media mark photo is completed under its own collector, then attached to the
                // module's ongoing collector, not the one passed in.
                if (MediaType.MEDIA_MARK == captureType)
                {
                    this.captureData.addMediaMark(captureData);
                }

                getMainHandler().post(() -> onCaptureListener.onMediaCaptured(captureData.getMedia()));
            }
            else
            {
                getMainHandler().post(() -> onCaptureListener.onMediaCaptureFailed(captureType));
            }
        });
    }

    public String getAdditionalMetadata() {
        return operationalSettings.getCurrentEmbeddedAdditionalMetadata();
    }
}
