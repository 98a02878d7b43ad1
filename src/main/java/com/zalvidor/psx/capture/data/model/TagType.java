package com.zalvidor.psx.capture.data.model;

import androidx.room.TypeConverter;

/**
 * The kind of a server defined tag: one with a fixed list of values to pick from, or one whose
 * value is free text. Stored by name.
 */
public enum TagType {
    FREETEXT,
    MULTISELECT;

    /**
     * Matches the type name the server sends, ignoring case. Null or an unknown name gives null.
     */
    @TypeConverter
    public static TagType fromString(String type) {
        if (type != null) {
            for (TagType tagType : values()) {
                if (tagType.name().equalsIgnoreCase(type)) {
                    return tagType;
                }
            }
        }
        return null;
    }

    /**
     * Null is written as null.
     */
    @TypeConverter
    public static String fromTagType(TagType tagType) {
        return tagType == null ? null : tagType.name();
    }
}
