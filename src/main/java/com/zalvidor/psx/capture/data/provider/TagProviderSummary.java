/*
 * Defines the tag_provider_summary Room view, one row per media_tags link, giving the tag's _id,
 * the media id as capture_id, and the en-US labels as name and value. CaptureProvider filters
 * tags/<id> URIs on capture_id.
 */
package com.zalvidor.psx.capture.data.provider;

import androidx.room.DatabaseView;

/**
 * An object mapping Tag fields of the tag_provider_summary view
 */
@DatabaseView(viewName = TagProviderSummary.VIEW_NAME, value = "SELECT tags._id, media_tags.media_id AS capture_id, tags.tag_label_en_us AS name, tags.value_label_en_us AS value FROM media_tags JOIN tags ON tags._id = media_tags.tag_id")
public class TagProviderSummary {

    static final public String VIEW_NAME = "tag_provider_summary";
    static final public String[] COLUMNS = new String[]{
            "_id",
            "capture_id",
            "name",
            "value"
    };

    /**
     * This is the same array as COLUMNS, so a null projection returns all four columns.
     */
    public static final String[] DEFAULT_PROJECTION = COLUMNS;

    public final String tagId;
    public final String captureId;
    public final String name;
    public final String value;

    TagProviderSummary(String tagId, String captureId, String name, String value) {
        this.tagId = tagId;
        this.captureId = captureId;
        this.name = name;
        this.value = value;
    }
}
