package com.zalvidor.psx.capture.ui.view;

import android.view.View;
import android.widget.ImageView;

import com.zalvidor.psx.capture.device.camera.controls.CameraControl;

import java.util.HashMap;

/**
 * Presenter of a camera control to display an icon.
 */
public class CameraIcon implements CameraControl.CameraControlListener, View.OnClickListener {

    public final ImageView mView;
    private final CameraControl<String> mControl;
    private HashMap<String, Integer> mIcons;

    /**
     * The control's value() is the key into mIcons. This instance registers as the control's
     * listener and as the view's click handler.
     */
    public CameraIcon(ImageView view, CameraControl control) {
        mView = view;
        mControl = control;
        mControl.addOnSettingChangedListener(this);
        view.setOnClickListener(this);
        mIcons = new HashMap<>();
        // Passes the current visibility through setVisibility so an unsupported control is hidden
        // from the start.
        setVisibility(view.getVisibility());
    }

    public void toggle() {
        mControl.toggle();
        setIcon();
    }

    public boolean isSupported() {
        return mControl.isSupported();
    }

    /**
     * Get resource id of the icon to be displayed for the current state.
     * @return Resource id of the icon to be displayed.
     */
    public int getImageResource() {
        // A state with no mapped icon yields 0.
        Integer icon = mIcons.get(mControl.value());
        return (null != icon) ? icon : 0;
    }

    /**
     * Set an icon resource id matched to each state.
     * @param resId HashMap where key is the control state and value is the icon to be displayed.
     */
    public void setImageResources(HashMap<String, Integer> resId) {
        mIcons.clear();
        mIcons.putAll(resId);
        setIcon();
    }

    /**
     * Set visibility based on control availability.
     * @param vis Visibility like View.VISIBLE or View.GONE.
     */
    public void setVisibility(int vis) {
        // Only VISIBLE is overridden (to GONE when unsupported); INVISIBLE and GONE pass through
        // unchanged.
        if (View.VISIBLE == vis) {
            vis = isSupported() ? View.VISIBLE : View.GONE;
        }
        mView.setVisibility(vis);
    }

    @Override
    public void onControlChanged(CameraControl control) {
        setIcon();
    }

    /**
     * Toggle the control when icon is clicked.
     * @param v View of the icon clicked.
     */
    @Override
    public void onClick(View v) {
        toggle();
    }

    private void setIcon() {
        int res = getImageResource();
        // A result of 0 (no mapping) leaves the current image in place rather than clearing it.
        if (res > 0) {
            mView.setImageResource(res);
        }
    }
}
