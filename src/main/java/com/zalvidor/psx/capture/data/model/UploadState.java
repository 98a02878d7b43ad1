package com.zalvidor.psx.capture.data.model;

import androidx.room.TypeConverter;

/**
 * Where a media item is in the upload queue. Stored by name; the declaration order is the order
 * summaries sort in.
 */
public enum UploadState {
    NONE,
    QUEUED,
    UPLOADING,
    FAILED,
    DONE;

    public boolean isNone() {
        return NONE.equals(this);
    }

    public boolean isDone() {
        return DONE.equals(this);
    }

    public boolean isFailed() {
        return FAILED.equals(this);
    }

    public boolean isIn(UploadState... states) {
        if (states != null) {
            for (UploadState state : states) {
                if (state == this)
                    return true;
            }
        }
        return false;
    }

    /**
     * Null is written as "NONE".
     */
    @TypeConverter
    public static String fromUploadState(UploadState uploadState) {
        if (uploadState == null) {
            uploadState = NONE;
        }
        return uploadState.name();
    }

    /**
     * Null reads as NONE, and a name with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    @TypeConverter
    public static UploadState stringToUploadState(String uploadState) {
        if (uploadState == null) {
            return NONE;
        }
        return valueOf(uploadState);
    }
}
