/*
 * Names each detail a media item's Metadata may carry, pairing every constant with its outgoing
 * text key and its value type. Metadata stores every value as a string keyed by these constants,
 * so the type tells a reader which getter parses it back: getInt for Integer, getLong for Long,
 * getDate for Date, and plain get for String, Double and Boolean.
 */
package com.zalvidor.psx.capture.data.model;

import java.util.Date;

/**
 * The keys of the free-form details kept on a media item. Each key has the name it is sent under
 * in the upload's generic metadata and the type of value it holds.
 */
public enum MetadataKey {
    MIME_TYPE("mime_type", String.class),
    /**
     * Long values go in through put(key, long) as decimal text and come back through getLong.
     * getInt would return its default for "3000000000", because that is past Integer.MAX_VALUE and
     * parseInt throws.
     */
    FILE_SIZE("file_size", Long.class),
    FILE_TYPE_NAME("file_type_name", String.class),
    FILE_TYPE_DESCRIPTION("file_type_description", String.class),

    IMPORT_METHOD("import_method", String.class),
    IMPORT_CREATED_DATE("import_created_date", Date.class),
    IMPORT_ORIGINAL_FILENAME("import_original_filename", String.class),
    IMPORT_SOURCE_REFERRER("import_source_referrer", String.class),
    IMPORT_SOURCE_INTENT_ACTION("import_source_intent_action", String.class),
    IMPORT_SOURCE_INTENT_MIMETYPE("import_source_intent_mimetype", String.class),
    IMPORT_SOURCE_INTENT_EXTRAS("import_source_intent_extras", String.class),
    IMPORT_SOURCE_CALLING_ACTIVITY("import_source_calling_activity", String.class),
    IMPORT_SOURCE_CALLING_PACKAGE("import_source_calling_package", String.class),

    LOCATION_COORDINATES("location_coordinates", String.class),
    LOCATION_GEOCODED("location_geocoded", String.class),

    MEDIA_BIT_RATE("media_bit_rate", Long.class),
    MEDIA_DURATION_MS("media_duration_ms", Long.class),

    PHOTO_PIXEL_WIDTH("photo_pixel_width", Integer.class),
    PHOTO_PIXEL_HEIGHT("photo_pixel_height", Integer.class),
    /**
     * Double values have no put or getter of their own, so they go in as text. getInt or getLong
     * on "2.8" catches the NumberFormatException and returns the default.
     */
    PHOTO_APERTURE("photo_aperture", Double.class),
    PHOTO_FOCAL_LENGTH("photo_focal_length", Double.class),
    PHOTO_F_NUMBER("photo_f_number", Double.class),
    PHOTO_ISO("photo_iso", Integer.class),
    PHOTO_SHUTTER_SPEED("photo_shutter_speed", Double.class),
    /**
     * No boolean put exists, so the flag is stored as whatever text the caller passes to put(key,
     * String).
     */
    PHOTO_FLASH("photo_flash", Boolean.class),
    PHOTO_FLASH_MODE("photo_flash_mode", Integer.class),
    PHOTO_METERING_MODE("photo_metering_mode", Integer.class),
    PHOTO_HARDWARE_MAKE("photo_hardware_make", String.class),
    PHOTO_HARDWARE_MODEL("photo_hardware_model", String.class),

    VIDEO_DURATION_MICROSECONDS("video_duration_microseconds", Long.class),
    VIDEO_PIXEL_WIDTH("video_pixel_width", Integer.class),
    VIDEO_PIXEL_HEIGHT("video_pixel_height", Integer.class),
    VIDEO_FRAME_RATE("video_frame_rate", Integer.class),
    /**
     * This is Integer here but Long for MEDIA_BIT_RATE. A rate past Integer.MAX_VALUE read through
     * getInt comes back as the default.
     */
    VIDEO_BIT_RATE("video_bit_rate", Integer.class),

    AUDIO_DURATION_MICROSECONDS("audio_duration_microseconds", Long.class),
    AUDIO_BIT_RATE("audio_bit_rate", Integer.class),
    AUDIO_SAMPLE_RATE("audio_sample_rate", Integer.class),
    AUDIO_CHANNELS("audio_channels", Integer.class);

    /** The name the value is sent under. */
    public final String key;

    /** The type of the value; Date values are read back with {@link Metadata#getDate}. */
    public final Class<?> type;

    MetadataKey(String key, Class<?> type) {
        this.key = key;
        this.type = type;
    }
}
