package com.zalvidor.psx.capture.data.model;

import androidx.room.TypeConverter;

/**
 * The kind of a captured or imported media item. Stored by name, so renaming a constant breaks
 * the rows and the queries that name it.
 */
public enum MediaType {
    PHOTO,
    VIDEO,
    AUDIO,
    GENERIC,
    /** A photo taken while a video or audio recording runs; it belongs to that recording. */
    MEDIA_MARK;

    /**
     * Video and audio have a duration and can be played.
     */
    public boolean isPlayable() {
        return VIDEO.equals(this) || AUDIO.equals(this);
    }

    /**
     * A media mark only describes another media item.
     */
    public boolean isMetaData() {
        return MEDIA_MARK.equals(this);
    }

    /**
     * Everything but metadata counts as media of its own.
     */
    public boolean isRealMedia() {
        return !isMetaData();
    }

    /**
     * Null is written as null.
     */
    @TypeConverter
    public static String fromMediaType(MediaType mediaType) {
        return mediaType == null ? null : mediaType.name();
    }

    /**
     * Null reads as null, and a name with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    @TypeConverter
    public static MediaType stringToMediaType(String mediaType) {
        return mediaType == null ? null : valueOf(mediaType);
    }
}
