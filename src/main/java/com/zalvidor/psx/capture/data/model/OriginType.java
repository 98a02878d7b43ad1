package com.zalvidor.psx.capture.data.model;

import androidx.room.TypeConverter;

/**
 * Whether a media item was captured by this app or came from outside it. Stored by name.
 */
public enum OriginType {
    INTERNAL,
    EXTERNAL;

    /**
     * Null is written as null.
     */
    @TypeConverter
    public static String fromOriginType(OriginType originType) {
        return originType == null ? null : originType.name();
    }

    /**
     * Null reads as null.
     */
    @TypeConverter
    public static OriginType stringToOriginType(String originType) {
        return originType == null ? null : valueOf(originType);
    }
}
