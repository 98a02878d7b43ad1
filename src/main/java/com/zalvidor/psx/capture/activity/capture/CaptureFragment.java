package com.zalvidor.psx.capture.activity.capture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zalvidor.psx.capture.activity.capture.controller.CapturePresenter;
import com.zalvidor.psx.capture.activity.capture.view.FullTouchCaptureView;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.device.OrientationListener;
import com.zalvidor.psx.capture.device.camera.DeviceRequest;

/**
 * This fragment controls the capture part of the CaptureActivity.
 */
public class CaptureFragment extends Fragment implements FullTouchCaptureView.CaptureCompletedCallback {
    private CapturePresenter capturePresenter;

    private Bundle stateBundle;
    private OrientationListener orientationListener;
    private FullTouchCaptureView fullTouchCaptureView;
    private CameraButtonBroadcastReceiver buttonReceiver;

    private CaptureViewModel viewModel;

    public CaptureFragment getSessionContext() {
        return this;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this shares CaptureActivity's view model and the options set
        // in its onCreate.
        this.viewModel = ViewModelProviders.of(requireActivity()).get(CaptureViewModel.class);
        setHasOptionsMenu(true);

        // Saved state is held until the first onResume, where it selects the camera to start. It
        // is then cleared, so later resumes use the state captured in onPause.
        this.stateBundle = savedInstanceState;
        this.capturePresenter = new CapturePresenter(this, getDeviceRequestFromBundle(savedInstanceState));

        this.fullTouchCaptureView = new FullTouchCaptureView(this.capturePresenter);
        this.fullTouchCaptureView.registerCallback(this);

        this.fullTouchCaptureView.setAllowPhoto(this.viewModel.getAllowPhoto());
        this.fullTouchCaptureView.setAllowVideo(this.viewModel.getAllowVideo());
        this.fullTouchCaptureView.setAllowAudio(this.viewModel.getAllowAudio());
        // Gallery and settings are hidden in secure capture mode.
        this.fullTouchCaptureView.setAllowGallery(!this.viewModel.getInSecureMode());
        this.fullTouchCaptureView.setAllowSettings(!this.viewModel.getInSecureMode());

        this.orientationListener = new OrientationListener(requireContext());
        this.buttonReceiver = new CameraButtonBroadcastReceiver(this::onCameraButtonPressed);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Create the fragment view and connect it to the presenter for updates
        View rootView = this.fullTouchCaptureView.createView(inflater, container, savedInstanceState);
        // The presenter receives updates only once the view exists.
        this.capturePresenter.addCaptureView(this.fullTouchCaptureView);

        viewModel.getGalleryThumbnail().observe(getViewLifecycleOwner(), (thumbnail) -> {
            fullTouchCaptureView.setThumbnailMedia(thumbnail);
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestApplyInsets();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.capturePresenter.start(getDeviceRequestFromBundle(this.stateBundle));
        this.stateBundle = null;

        // Activate the rotation listener and the camera button receiver.
        this.orientationListener.enable();
        // Registered here and unregistered in onPause, so button broadcasts are handled only while
        // resumed. The pair must stay balanced, since unregistering a receiver that is not
        // registered throws.
        // The camera button broadcast comes from outside the app, so from API 33 the receiver is
        // registered as exported (required when targeting API 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(this.buttonReceiver, this.buttonReceiver.getIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            requireContext().registerReceiver(this.buttonReceiver, this.buttonReceiver.getIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Obtain and save the current state then turn off the camera and listeners
        if (this.stateBundle == null) {
            // Read before stop(). If onSaveInstanceState follows, it reuses this bundle rather
            // than querying the stopped presenter.
            this.stateBundle = this.capturePresenter.getStateInfo();
        }

        this.capturePresenter.stop();
        this.orientationListener.disable();
        requireContext().unregisterReceiver(this.buttonReceiver);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        if (this.stateBundle == null) {
            this.stateBundle = this.capturePresenter.getStateInfo();
        }

        // Convert the internal state object into a form the Activity can accept
        if (this.stateBundle != null && this.stateBundle.containsKey("cameraId")) {
            bundle.putString("cameraId", this.stateBundle.getString("cameraId"));
        }

        super.onSaveInstanceState(bundle);
    }

    /**
     * Obtains the current orientation from the device orientation listener.
     *
     * @return The current orientation reported by the orientation listener.
     */
    public int getOrientation() {
        return this.orientationListener.getOrientation();
    }

    /**
     * Locks or unlocks the activity orientation.
     *
     * @param lock When <code>true</code> then the activity will be locked to the current orientation using
     *             SCREEN_ORIENTATION_LOCKED, when false the activity will be allowed to rotate
     *             using SCREEN_ORIENTATION_FULL_USER.
     */
    public void lockOrientation(final boolean lock) {
        final Activity context = getActivity();
        if (context != null) {
            context.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    @Override
    public void callbackReturn(Media media) {
        // Record the new capture in this session
        viewModel.addSessionCapture(media);

        // If multiple capture is disabled then immediately exit the activity after taking a single capture
        if (!viewModel.getAllowMultipleCaptures()) {
            // Routed through the activity's back handling, which returns the session capture IDs
            // once no overlay is open and no back stack entry remains.
            requireActivity().onBackPressed();
        }
    }

    private DeviceRequest getDeviceRequestFromBundle(Bundle bundle) {
        // Null means no camera was requested.
        if (bundle == null || !bundle.containsKey("cameraId")) {
            return null;
        }

        DeviceRequest request = new DeviceRequest();
        request.addCameraId(bundle.getString("cameraId"));
        return request;
    }

    public boolean onCameraButtonPressed() {
        // Shared by the broadcast receiver and the activity's volume-key handling.
        return this.capturePresenter.onCameraButtonPressed(viewModel.getAllowPhoto());
    }
}
