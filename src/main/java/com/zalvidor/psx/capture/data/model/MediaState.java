/*
 * Lists the lifecycle states of a media row and groups them through predicate methods; the two
 * TypeConverter methods store a state in the state column as its name and read it back.
 */
package com.zalvidor.psx.capture.data.model;

import androidx.room.TypeConverter;

/**
 * Defines the various media state in the media table.
 */
public enum MediaState {
    INVALID,
    READY,
    CAPTURING,
    IMPORTING,
    UPLOADING,
    COMPLETE;


    public static final MediaState[] ACTIVE_STATES = {READY, UPLOADING, COMPLETE};

    /**
     * Every state except READY counts as locked, including INVALID.
     */
    public boolean isLocked() {
        return !(READY.equals(this));
    }

    public boolean isLive() {
        return (READY.equals(this) || UPLOADING.equals(this));
    }

    /**
     * Valid means READY, UPLOADING or COMPLETE, the same set as ACTIVE_STATES.
     */
    public boolean isValid() {
        return !(INVALID.equals(this) || CAPTURING.equals(this) || IMPORTING.equals(this));
    }

    public boolean isIn(MediaState... states) {
        // A null or empty array matches nothing.
        if (states != null) {
            for (MediaState state : states) {
                if (state == this)
                    return true;
            }
        }
        return false;
    }

    @TypeConverter
    public static String fromMediaState(MediaState captureState) {
        // A null state is written as INVALID, and a null column reads back as INVALID.
        if (captureState == null) {
            captureState = INVALID;
        }
        return captureState.name();
    }

    @TypeConverter
    public static MediaState stringToMediaState(String captureState) {
        if (captureState == null) {
            return INVALID;
        }
        // valueOf throws IllegalArgumentException for text that is not an exact constant name.
        return valueOf(captureState);
    }
}
