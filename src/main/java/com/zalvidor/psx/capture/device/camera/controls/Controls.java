/*
 * Keeps one camera's controls in a map keyed by typed Key objects, so that getControl hands back a
 * CameraControl of the key's type. The string constants name the flash choices. Keys compare by
 * name and type, and adding a control under an equal key replaces the earlier one.
 */
package com.zalvidor.psx.capture.device.camera.controls;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Controls {

    public static final String AUTO = "auto";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String TORCH = "torch";
    private Map<Key, CameraControl> mControls;

    public Controls() {
        mControls = new HashMap<>();
    }

    /**
     * The unchecked cast holds because addControl files each control under its own key; an absent
     * key returns null.
     */
    public <T> CameraControl<T> getControl(Key<T> key) {
        //noinspection unchecked
        return mControls.get(key);
    }

    public void addControl(CameraControl control) {
        mControls.put(control.getKey(), control);
    }

    public static class Keys {
        public static final Key<String> FLASH = new Key("flash", String.class);
    }

    public static final class Key<T> implements Serializable {

        final String mName;
        final Class<T> mType;

        Key(String name, Class<T> type) {
            mName = name;
            mType = type;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final Key other = (Key) obj;

            return mName.equals(other.mName) && mType.equals(other.mType);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal keys land in the same map bucket.
            int result = 31 + mName.hashCode();
            result = result * 31 + mType.hashCode();
            return result;
        }
    }
}
