/*
 * Stores one row of the mediamarks table, which links a parent media row to a child media row that
 * marks it. Both columns reference media _id with cascading delete and update, so removing or
 * re-keying either media row also affects the link. The row id lives in BaseModel, and the two
 * link ids are read and written through getters and setters that the DAO uses when binding
 * statements and mapping cursor rows.
 */
package com.zalvidor.psx.capture.data.model;

import static androidx.room.ForeignKey.CASCADE;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

/**
 * A relationship between a parent media and a media mark.
 */
@Entity(tableName = "mediamarks",
        foreignKeys = {
                @ForeignKey(entity = Media.class, parentColumns = "_id", childColumns = "parent_id", onDelete = CASCADE, onUpdate = CASCADE),
                @ForeignKey(entity = Media.class, parentColumns = "_id", childColumns = "media_id", onDelete = CASCADE, onUpdate = CASCADE)},
        indices = {@Index(value = {"parent_id"}), @Index(value = {"media_id"})})
public class MediaMark extends BaseModel {

    /** The id of the parent media. */
    @ColumnInfo(name = "parent_id")
    private String parentMediaId;

    /** The id of the media that marks the parent defined within {@link #parentMediaId}. */
    @ColumnInfo(name = "media_id")
    private String childMediaId;

    public MediaMark() {
    }

    // Links by id alone, and neither id is checked here.
    public MediaMark(String parentMediaId, String mediaId) {
        this.parentMediaId = parentMediaId;
        this.childMediaId = mediaId;
    }
    // Copies the ids of both media objects when the mark is built, so later id changes on those
    // objects do not reach the mark. Both arguments must be non-null.
    public MediaMark(Media parent, Media snap) {
        this.parentMediaId = parent.getId();
        this.childMediaId = snap.getId();
    }

    // Sets only the row id and leaves both links null; the DAO read path calls this and then fills
    // the links with setters.
    public MediaMark(String id) {
        super(id);
    }

    // Copies the base fields and both link ids.
    public MediaMark(MediaMark copyMe) {
        super(copyMe);
        parentMediaId = copyMe.parentMediaId;
        childMediaId = copyMe.childMediaId;
    }

    public String getParentMediaId() {
        return parentMediaId;
    }

    public void setParentMediaId(String parentMediaId) {
        this.parentMediaId = parentMediaId;
    }

    public String getChildMediaId() {
        return childMediaId;
    }

    public void setChildMediaId(String childMediaId) {
        this.childMediaId = childMediaId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MediaMark{");
        builder.append(super.toString());
        // A null or empty link is left out, so a mark with only a parent prints just parentId
        // after the base fields.
        if (!TextUtils.isEmpty(parentMediaId)) {
            builder.append(", parentId=");
            builder.append(parentMediaId);
        }
        if (!TextUtils.isEmpty(childMediaId)) {
            builder.append(", childId=");
            builder.append(childMediaId);
        }
        builder.append('}');
        return builder.toString();
    }
}
