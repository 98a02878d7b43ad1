/*
 * Holds one camera setting of type T: its key, the set of values the device supports, a default
 * and the chosen value. Each change made through setValue or toggle is reported to the registered
 * listeners. value() falls back to the default until a value is chosen, and isSupported is true
 * only when there are at least two values to switch between.
 */
package com.zalvidor.psx.capture.device.camera.controls;

import android.util.ArraySet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraControl<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraControl.class);
    private Set<CameraControlListener> listeners = new HashSet<>();
    private final Controls.Key<T> mKey;
    private T mDefValue;
    private T mValue;
    private ArraySet<T> mSupported;

    public CameraControl(Controls.Key<T> key) {
        mKey = key;
        mSupported = new ArraySet<>();
    }

    public Controls.Key getKey() {
        return mKey;
    }

    public T value() {
        return mValue == null ? mDefValue : mValue;
    }

    public void setSupported(List<T> supported) {
        this.mSupported.clear();
        this.mSupported.addAll(supported);
    }

    public ArraySet<T> getSupported() {
        return mSupported;
    }

    public void setDefault(T defValue) {
        this.mDefValue = defValue;
    }

    /**
     * An equal value is ignored. While no value is held, any call stores its argument, even null,
     * and notifies.
     */
    public void setValue(T value) {
        if (mValue != null && mValue.equals(value)) {
            return;
        }
        this.mValue = value;
        LOGGER.debug("set {} to {}", mKey, value);
        notifySettingChanged();
    }

    public boolean isSupported() {
        return mSupported.size() > 1;
    }

    public T getDefault() {
        return mDefValue;
    }

    /**
     * Steps to the next entry in the set's index order and wraps at the end. With no value held,
     * or one not in the set, indexOf gives -1, so the step lands on index 0. With two supported
     * values the index then goes 0, 1, 0.
     */
    public void toggle() {
        if (mSupported.size() < 2) {
            return;
        }
        int valueIndex = mSupported.indexOf(mValue);
        valueIndex++;
        if (valueIndex >= mSupported.size()) {
            valueIndex = 0;
        }
        this.mValue = mSupported.valueAt(valueIndex);
        notifySettingChanged();
    }

    public void addOnSettingChangedListener(CameraControlListener listener) {
        listeners.add(listener);
    }

    public void removeOnSettingChangedListener(CameraControlListener listener) {
        listeners.remove(listener);
    }

    private void notifySettingChanged() {
        for (CameraControlListener listener : listeners) {
            if (listener != null) {
                listener.onControlChanged(this);
            }
        }
    }

    @Override
    public String toString() {
        return "Setting{" +
                "mKey=" + mKey +
                ", mSupported=" + mSupported +
                ", mDefValue=" + mDefValue +
                ", mValue=" + mValue +
                '}';
    }

    public interface CameraControlListener {
        void onControlChanged(CameraControl setting);
    }
}
