/*
 * Stores one row of media_tags, which links a tag row to a media row. Both columns are foreign
 * keys with cascading delete and update, so removing or re-keying either side also affects the
 * link. The row id lives in BaseModel, and the two ids are exposed through getters and setters.
 */
package com.zalvidor.psx.capture.data.model;

import static androidx.room.ForeignKey.CASCADE;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

/**
 * A relationship for a given capture and tag.
 */
@Entity(tableName = "media_tags",
        foreignKeys = {
                @ForeignKey(entity = Tag.class, parentColumns = "_id", childColumns = "tag_id", onDelete = CASCADE, onUpdate = CASCADE),
                @ForeignKey(entity = Media.class, parentColumns = "_id", childColumns = "media_id", onDelete = CASCADE, onUpdate = CASCADE)},
        indices = {@Index(value = {"tag_id"}), @Index(value = {"media_id"})})
public class MediaTag extends BaseModel {

    /** The tag ID for the {@link Tag} that belongs to the capture within {@link #mediaId}. */
    @ColumnInfo(name = "tag_id")
    private String tagId;

    /** The capture ID that belongs to the tag defined within {@link #tagId} */
    @ColumnInfo(name = "media_id")
    private String mediaId;

    public MediaTag() {
    }

    // Copies both ids when the link is built, so both arguments must be non-null.
    public MediaTag(Media media, Tag tag) {
        this.mediaId = media.getId();
        this.tagId = tag.getId();
    }

    // Takes the media id first and the tag id second, the reverse of the field order declared
    // above.
    public MediaTag(String captureId, String tagId) {
        this.mediaId = captureId;
        this.tagId = tagId;
    }

    // Sets only the row id; tagId and mediaId stay null until set.
    public MediaTag(String id) {
        super(id);
    }

    // Copies the base fields and both ids.
    public MediaTag(MediaTag copyMe) {
        super(copyMe);
        this.tagId = copyMe.tagId;
        this.mediaId= copyMe.mediaId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String captureId) {
        this.mediaId = captureId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MediaTag{");
        builder.append(super.toString());
        // A null or empty tagId is left out of the string.
        if (!TextUtils.isEmpty(tagId)) {
            builder.append(", tagId=");
            builder.append(tagId);
        }
        builder.append('}');
        return builder.toString();
    }
}
