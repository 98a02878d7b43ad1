/*
 * Coordinates the photo, video and audio capture modules around one shared camera. The constructor
 * acquires the camera through the CameraHolder singleton with a callback that posts camera events
 * to a main-thread handler, which then updates mCamera and notifies the presenter. A mode swap
 * first tears down the current module, and only in the teardown callback installs the new module.
 * The new module then either reacquires the camera or, for audio, opens a session with the stored
 * sample sink. Each module change is reported to the presenter, with the camera capabilities when
 * a camera is set.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zalvidor.psx.capture.activity.capture.CaptureFragment;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.camera.Camera;
import com.zalvidor.psx.capture.device.camera.CameraHolder;
import com.zalvidor.psx.capture.device.camera.DeviceRequest;
import com.zalvidor.psx.capture.media.audio.SampleSink;
import com.zalvidor.psx.capture.media.repair.RecordingRepairService;
import com.zalvidor.psx.capture.util.HandlerProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(ModuleManager.class);

  /**
   * The current module, to which the capture, mark, waypoint and save calls delegate; replacing it
   * goes through setActiveModule so the presenter hears of each change.
   */
  private AbstractCaptureModule mActiveModule;
  private Context context;
  private Handler mHandler;
  private HandlerProxy mBackgroundHandler;
  private HandlerProxy mSavingHandler;
  private Camera mCamera;

  private final CapturePresenter mPresenter;

  /**
   * Read only when swapping to audio mode; if setAudioSampleSink was never called, the audio
   * session is created with null.
   */
  private SampleSink audioSampleSink;

  ModuleManager(Context context, CapturePresenter presenter, DeviceRequest deviceRequest) {
    this.context = context;
    mHandler = new Handler(Looper.getMainLooper());
    mPresenter = presenter;

    CameraHolder.instance().acquire(context, mCameraCallback, deviceRequest);
    // No module exists yet, so the photo module is set directly without acquiring the camera again.
    setActiveModule(new PhotoModule(context, this, mPresenter));

    RecordingRepairService.getInstance().scheduleRepair(presenter.getSessionContext().getContext());
  }

  void createSession(
      Camera camera, SurfaceTexture previewSurface, SampleSink audioSampleSink) {
    mActiveModule.createSession(camera, previewSurface, audioSampleSink);
  }

  private DeviceStateCallback mCameraCallback = new DeviceStateCallback() {
    @Override
    public void onCameraOpened(final Camera camera) {
      // Set on the callback's own thread before the post, so isActive reports the open at once
      // while the camera field and presenter are updated later on the main thread.
      mActive = true;
      mHandler.post(() -> {
        LOGGER.debug("camera opened");
        setCamera(camera);
        mPresenter.onCameraOpened(camera);
      });
    }

    @Override
    public void onCameraClosed(final Camera camera) {
      mHandler.post(() -> {
        LOGGER.debug("camera closed");
        setCamera(null);
      });
    }

    @Override
    public void onCameraError(final Camera camera, int error) {
      LOGGER.error("camera error: {}", error);
      // The error code is only logged; the presenter is told without it, on the main thread.
      mHandler.post(mPresenter::onCameraError);
    }
  };

  public abstract static class DeviceStateCallback implements Camera.StateCallback {
    protected boolean mActive = false;

    /**
     * The private constructor lets only code inside ModuleManager, such as mCameraCallback,
     * subclass this callback.
     */
    private DeviceStateCallback() {}

    @Override
    public void onInactive() {
      mActive = false;
    }

    public boolean isActive() {
      return mActive;
    }
  }

  public boolean capture() {
    return mActiveModule.capture();
  }

  void captureMediaMark() {
    mActiveModule.captureMediaMark();
  }

  void recordWaypoint() {
    if (mActiveModule != null) {
      LOGGER.debug("Recording GPS Waypoint");
      mActiveModule.recordWaypoint();
    }
  }

  void saveRecording() {
    mActiveModule.saveRecording();
  }

  public Camera getCamera() {
    return mCamera;
  }

  public interface TeardownListener {
    void onTeardownComplete();
  }

  public void setCamera(Camera camera) {
    mCamera = camera;
  }

  public void setAudioSampleSink(SampleSink audioSampleSink) {
    this.audioSampleSink = audioSampleSink;
  }

  void swapCamera() {
    CameraHolder.instance().swapCamera(context, mCameraCallback);
  }

  void acquireCamera(DeviceRequest deviceRequest) {
    CameraHolder.instance().acquire(context, mCameraCallback, deviceRequest);
  }

  void releaseCamera() {
    mActiveModule.teardown(() -> {
            // The camera is closed only if one was opened and the callback is still active, so an
            // inactive camera is not closed again.
            if (mCamera != null && mCameraCallback.isActive()) {
              mCamera.closeCamera();
            }
    });
    // The photo module is installed right away, not after teardown completes, and no camera is
    // acquired here.
    setActiveModule(new PhotoModule(context, this, mPresenter));
  }

  void refreshMode() {
    swapMode(mActiveModule.getCaptureType());
  }

  void swapMode(MediaType modeToSwapTo) {
    if (mActiveModule != null) {
      // Deferring the switch to the teardown callback keeps the old module's teardown ahead of
      // creating the new module.
      mActiveModule.teardown(() -> swapModeInternal(modeToSwapTo));
    } else
      swapModeInternal(modeToSwapTo);
  }

  private void swapModeInternal(MediaType modeToSwapTo) {
    LOGGER.info("swap mode to {}", modeToSwapTo);

    // Video and photo reacquire the camera, while audio skips the camera and starts a session with
    // no camera or preview, only the sink.
    switch (modeToSwapTo) {
      case VIDEO: {
        setActiveModule(new VideoModule(context, this, mPresenter));
        acquireCamera(null);
        break;
      }
      case AUDIO: {
        setActiveModule(new AudioModule(context, this, mPresenter));
        createSession(null, null, audioSampleSink);
        break;
      }
      case PHOTO: {
        setActiveModule(new PhotoModule(context, this, mPresenter));
        acquireCamera(null);
        break;
      }
    }
  }

  public Location getLocation() {
    return mPresenter != null ? mPresenter.getLocation() : null;
  }

  public CaptureFragment getSessionContext() {
    return mPresenter != null ? mPresenter.getSessionContext() : null;
  }

  public Handler getBackgroundHandler() {
    // A new HandlerProxy thread is started lazily on first use, or whenever the previous one
    // yields no handler.
    if (mBackgroundHandler == null || mBackgroundHandler.getHandler() == null) {
      mBackgroundHandler = new HandlerProxy("BackgroundHandler");
      mBackgroundHandler.start();
    }
    return mBackgroundHandler.getHandler();
  }

  public Handler getSavingHandler() {
    if (mSavingHandler == null || mSavingHandler.getHandler() == null) {
      mSavingHandler = new HandlerProxy("SavingHandler");
      mSavingHandler.start();
    }
    return mSavingHandler.getHandler();
  }

  private void setActiveModule(AbstractCaptureModule module) {
    mActiveModule = module;
    // Capabilities are null when no camera is set, as in the constructor, where onCameraOpened has
    // not yet posted setCamera.
    mPresenter.onCaptureModeChanged(module.getCaptureType(), mCamera != null ? mCamera.getCapabilities() : null);
  }

  public MediaType getCaptureType() {
    return mActiveModule.getCaptureType();
  }
}
