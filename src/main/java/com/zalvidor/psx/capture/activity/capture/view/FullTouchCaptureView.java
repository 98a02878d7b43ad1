/*
 * Builds the full-screen capture screen and keeps its widgets in step with the capture state.
 * createView inflates the layout and wires each button to a CapturePresenter action. Through
 * SurfaceHelper it also registers this object as the preview TextureView's surface listener. The
 * presenter reports back through the OnCaptureListener methods, and the view responds by switching
 * widget visibility, running a chronometer and blinking a red dot. createView must run before any
 * callback, since every widget field stays null until then, and the allow flags take effect only
 * in createView and in later visibility updates. A finished capture and a failed one both end by
 * switching the presenter back to photo mode.
 */
package com.zalvidor.psx.capture.activity.capture.view;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.capture.controller.CapturePresenter;
import com.zalvidor.psx.capture.activity.capture.controller.OnCaptureListener;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.device.camera.Capabilities;
import com.zalvidor.psx.capture.device.camera.controls.Controls;
import com.zalvidor.psx.capture.ui.SurfaceHelper;
import com.zalvidor.psx.capture.ui.view.CameraIcon;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformRecordingView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullTouchCaptureView implements TextureView.SurfaceTextureListener, OnCaptureListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(com.zalvidor.psx.capture.activity.capture.view.FullTouchCaptureView.class);

    private final CapturePresenter capturePresenter;
    /**
     * onMediaCaptured calls this without a null check, so registerCallback must run before any
     * capture can finish.
     */
    private CaptureCompletedCallback captureCompletedCallback;
    private SurfaceHelper surfaceHelper;

    private ConstraintLayout constraintLayout;
    private View previewView;
    private TextView storageCounter;
    private View captureButton;
    private View videoUiGroup;
    private View videoButton;
    private View audioButton;
    private View mediaMarkButton;
    private View stopRecordingButton;
    private Chronometer chronometer;
    private View redDot;
    private CameraIcon flash;
    private View swapCameraButton;
    private View settingsButton;
    private WaveformRecordingView waveformRecordingView;
    private GalleryThumbnail galleryThumbnail;

    /**
     * Last width and height reported by the surface listener; the texture field goes back to null
     * when the surface is destroyed.
     */
    private int previewWidth;
    private int previewHeight;
    private SurfaceTexture previewSurfaceTexture;

    //configuration through public methods
    private boolean allowPhoto = true;
    private boolean allowVideo = true;
    private boolean allowAudio = true;
    private boolean allowGallery = true;
    /**
     * Besides createView, showCameraControls reads this each time the camera controls reappear.
     */
    private boolean allowSettings = true;

    /**
     * Receives each successfully captured Media, after the view has already reset itself to photo
     * mode.
     */
    public interface CaptureCompletedCallback
    {
        void callbackReturn(Media media);
    }

    public FullTouchCaptureView(CapturePresenter capturePresenter)
    {
        this.capturePresenter = capturePresenter;
    }

    public void setAllowPhoto(boolean allowPhoto)
    {
        this.allowPhoto = allowPhoto;
    }

    public void setAllowVideo(boolean allowVideo)
    {
        this.allowVideo = allowVideo;
    }

    public void setAllowAudio(boolean allowAudio)
    {
        this.allowAudio = allowAudio;
    }

    public void setAllowGallery(boolean allowGallery)
    {
        this.allowGallery = allowGallery;
    }

    public void setAllowSettings(boolean allowSettings)
    {
        this.allowSettings = allowSettings;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the caller must add the returned layout to its container.
        constraintLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_full_touch_capture, container, false);

        previewView = constraintLayout.findViewById(R.id.preview);

        // The preview view must be a TextureView or this cast throws; SurfaceHelper forwards its
        // surface events to this object.
        surfaceHelper = new SurfaceHelper((TextureView) previewView);
        surfaceHelper.addSurfaceTextureListener(this);

        videoUiGroup = constraintLayout.findViewById(R.id.video_ui_group);
        captureButton = constraintLayout.findViewById(R.id.capture_button);
        mediaMarkButton = constraintLayout.findViewById(R.id.media_mark_button);
        videoButton = constraintLayout.findViewById(R.id.video_button);
        audioButton = constraintLayout.findViewById(R.id.audio_button);
        stopRecordingButton = constraintLayout.findViewById(R.id.stop_recording_button);
        chronometer = constraintLayout.findViewById(R.id.chronometer);
        redDot = constraintLayout.findViewById(R.id.red_dot_view);
        swapCameraButton = constraintLayout.findViewById(R.id.swap_camera_button);
        settingsButton = constraintLayout.findViewById(R.id.settings_button);
        storageCounter = constraintLayout.findViewById(R.id.storage_counter);

        galleryThumbnail = new GalleryThumbnail(constraintLayout);
        waveformRecordingView = constraintLayout.findViewById(R.id.waveform_view);

        // Clicks only forward to the presenter; the view itself changes no widget state here.
        captureButton.setOnClickListener((v) -> capturePresenter.captureImage());
        videoButton.setOnClickListener((v) -> capturePresenter.swapMode(MediaType.VIDEO));
        audioButton.setOnClickListener((v) -> capturePresenter.swapMode(MediaType.AUDIO));
        stopRecordingButton.setOnClickListener((v) -> capturePresenter.saveRecording());
        mediaMarkButton.setOnClickListener((v) -> capturePresenter.captureMediaMark());
        swapCameraButton.setOnClickListener((v) -> capturePresenter.swapCamera());

        // INVISIBLE rather than GONE keeps the hidden thumbnail's space in the constraint layout,
        // so neighbouring buttons stay where they are.
        if(allowGallery)
            galleryThumbnail.setOnClickListener((v) -> capturePresenter.launchGallery());
        else
            galleryThumbnail.setVisibility(View.INVISIBLE);

        if(allowSettings)
            settingsButton.setOnClickListener((v) -> capturePresenter.launchSettings());
        else
            settingsButton.setVisibility(View.INVISIBLE);

        // Starts in the photo-style layout: the mode buttons and the gallery are shown or hidden
        // according to the allow flags.
        setVideoPhotoAudioButtonVisibility(true);

        return constraintLayout;
    }

    public WaveformRecordingView getWaveformRecordingView()
    {
        return waveformRecordingView;
    }

    /**
     * Builds a new CameraIcon on every camera open, so after a camera swap the icon is bound to
     * the new camera's flash control; the map pairs flash mode names with their drawables.
     */
    public void onCameraOpened(final Camera camera)
    {
        LOGGER.debug("camera opened");
        flash = new CameraIcon(constraintLayout.findViewById(R.id.flash_button),
                camera.getControls().getControl(Controls.Keys.FLASH));
        HashMap<String, Integer> flashIcons = new HashMap<>();
        flashIcons.put("auto", R.drawable.ic_capture_flash_auto);
        flashIcons.put("off", R.drawable.ic_capture_flash_off);
        flashIcons.put("on", R.drawable.ic_capture_flash_on);
        flashIcons.put("torch", R.drawable.ic_capture_flash_torch);
        flash.setImageResources(flashIcons);
        flash.setVisibility(View.VISIBLE);
    }

    public void onCaptureModeChanged(MediaType mediaType, Capabilities capabilities)
    {
        LOGGER.info("mode changed to {}", mediaType);

        // The default branch handles PHOTO and any type other than AUDIO or VIDEO: it restores the
        // mode buttons, hides the recording group and shows the camera controls again.
        switch(mediaType) {
            default:
                setVideoPhotoAudioButtonVisibility(true);

                videoUiGroup.setVisibility(View.GONE);

                previewView.setVisibility(View.VISIBLE);
                waveformRecordingView.setVisibility(View.GONE);
                mediaMarkButton.setVisibility(View.GONE);

                previewView.setKeepScreenOn(false);
                storageCounter.setVisibility(View.VISIBLE);

                showCameraControls(true);

                break;

            // Audio has no camera picture, so the preview is hidden and the waveform is shown with
            // its history cleared, which gives a new recording an empty trace.
            case AUDIO:
                setVideoPhotoAudioButtonVisibility(false);

                videoUiGroup.setVisibility(View.VISIBLE);

                previewView.setVisibility(View.GONE);
                waveformRecordingView.setVisibility(View.VISIBLE);
                waveformRecordingView.clearHistory();
                waveformRecordingView.setKeepScreenOn(true);
                mediaMarkButton.setVisibility(View.GONE);

                storageCounter.setVisibility(View.VISIBLE);

                showCameraControls(false);

                break;

            case VIDEO:
                setVideoPhotoAudioButtonVisibility(false);

                videoUiGroup.setVisibility(View.VISIBLE);

                previewView.setVisibility(View.VISIBLE);
                waveformRecordingView.setVisibility(View.GONE);
                // The mark button appears only when capabilities is non-null and reports video
                // snapshot support; a null capabilities hides it.
                mediaMarkButton.setVisibility(capabilities != null && capabilities.mVideoSnapshot ? View.VISIBLE : View.GONE);

                previewView.setKeepScreenOn(true);
                storageCounter.setVisibility(View.VISIBLE);

                showCameraControls(false);

                break;
        }
    }

    /**
     * Stores the new texture and size, then hands them to the presenter.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height)
    {
        LOGGER.debug("onSurfaceTextureAvailable: {}x{}", width, height);
        this.previewSurfaceTexture = surface;
        this.previewWidth = width;
        this.previewHeight = height;

        capturePresenter.onPreviewSurfaceAvailable(previewSurfaceTexture, previewWidth, previewHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height)
    {
        LOGGER.debug("onSurfaceTextureSizeChanged: {}x{}", width, height);
        this.previewSurfaceTexture = surface;
        this.previewWidth = width;
        this.previewHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
    {
        LOGGER.debug("onSurfaceTextureDestroyed");
        this.previewSurfaceTexture = null;

        // The presenter is told before returning, so it can stop drawing before the TextureView
        // releases the texture.
        capturePresenter.onPreviewSurfaceDestroyed();
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface)
    {
        //nothing to do
    }

    @Override
    public void onCaptureStarted(final MediaType mediaType)
    {
        // The timer and the blinking dot run only for types whose isPlayable returns true; any
        // other type changes nothing here.
        if(mediaType.isPlayable())
        {
            // Fades the dot from fully opaque to transparent over 1000 ms and repeats this until
            // the animation is cleared.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1000);
            anim.setRepeatCount(Animation.INFINITE);

            // Setting the base to the current elapsed time makes the chronometer count up from
            // zero.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            redDot.startAnimation(anim);

            // hide all camera settings
            showCameraControls(false);
        }
    }

    @Override
    public void onCaptureStopped(final MediaType mediaType)
    {
        if(mediaType.isPlayable())
        {
            chronometer.stop();
            redDot.setAnimation(null);
        }
    }

    @Override
    public void onMediaCaptured(final Media media)
    {
        // captureComplete runs first, so the presenter is already back in photo mode when the
        // callback receives the media.
        captureComplete();
        captureCompletedCallback.callbackReturn(media);
    }

    public void registerCallback(CaptureCompletedCallback callback)
    {
        this.captureCompletedCallback = callback;
    }

    @Override
    public void onMediaCaptureFailed(final MediaType mediaType)
    {
        captureComplete();
    }

    @Override
    public void onPreviewSizeSelected(final Size previewSize)
    {
        LOGGER.debug("set preview size: {}", previewSize);

        surfaceHelper.setPreviewSize(previewSize);
    }

    public void setStopRecordingButtonEnabled(boolean enabled)
    {
        stopRecordingButton.setEnabled(enabled);
    }

    public void setThumbnailMedia(Media media)
    {
        galleryThumbnail.setThumbnail(media);
    }

    /**
     * flash stays null until the first onCameraOpened, hence the guard; the settings button
     * reappears only when allowSettings is true.
     */
    private void showCameraControls(boolean visible)
    {
        if(flash != null)
        {
            flash.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        swapCameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(visible)
            settingsButton.setVisibility(allowSettings ? View.VISIBLE : View.GONE);
        else
            settingsButton.setVisibility(View.GONE);
    }

    /**
     * A color of 0 means keep the current text color and add no shadow. For example, ("12 GB",
     * Color.RED) sets the text, turns it red and adds a 2 px black shadow, while ("12 GB", 0) only
     * replaces the text.
     */
    public void setStorageCounter(String text, int color)
    {
        storageCounter.setText(text);
        if (color != 0)
        {
            storageCounter.setTextColor(color);
            storageCounter.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
        }
    }

    /**
     * When visible is true, each button follows its allow flag; when false, all four are hidden
     * whatever the flags say.
     */
    private void setVideoPhotoAudioButtonVisibility(boolean visible)
    {
        if(visible)
        {
            audioButton.setVisibility(allowAudio ? View.VISIBLE : View.INVISIBLE);
            videoButton.setVisibility(allowVideo ? View.VISIBLE : View.INVISIBLE);
            captureButton.setVisibility(allowPhoto ? View.VISIBLE : View.INVISIBLE);
            galleryThumbnail.setVisibility(allowGallery ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            videoButton.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
            audioButton.setVisibility(View.INVISIBLE);
            galleryThumbnail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by the success and failure paths: it stops the chronometer and the dot even for a
     * type that never started them, then switches the presenter to photo mode.
     */
    private void captureComplete()
    {
        chronometer.stop();
        redDot.setAnimation(null);
        capturePresenter.swapMode(MediaType.PHOTO);
    }
}
