package com.zalvidor.psx.capture.data.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Provides the CRUD operations for tags.
 */
@Dao
public interface TagDao extends BaseDao<Tag> {

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM tags")
    List<Tag> getAll();

    /**
     * The tags that can be picked for media, the values of multi-select tags, ordered by tag
     * label and then value label so each tag's values come together.
     */
    @Query("SELECT * FROM tags WHERE type = 'MULTISELECT' ORDER BY tag_label_en_us, value_label_en_us")
    LiveData<List<Tag>> getSelectableLive();

    /**
     * The row of one value of a multi-select tag, or null.
     */
    @Query("SELECT * FROM tags WHERE tag_id = :tagId AND value_id = :valueId LIMIT 1")
    Tag findTag(String tagId, String valueId);

    /**
     * The first row of the tag, whatever its value, or null.
     */
    @Query("SELECT * FROM tags WHERE tag_id = :tagId LIMIT 1")
    Tag findTag(String tagId);

    /**
     * The tags of one media item, ordered by tag label.
     */
    @Query("SELECT tags.* FROM tags " +
            "JOIN media_tags ON (tags._id = media_tags.tag_id) " +
            "WHERE media_tags.media_id = :mediaId " +
            "ORDER BY tags.tag_label_en_us, tags.value_label_en_us")
    List<Tag> getTagsForMediaId(String mediaId);

    @Query("SELECT tags.* FROM tags " +
            "JOIN media_tags ON (tags._id = media_tags.tag_id) " +
            "WHERE media_tags.media_id = :mediaId " +
            "ORDER BY tags.tag_label_en_us, tags.value_label_en_us")
    LiveData<List<Tag>> getTagsForMediaIdLive(String mediaId);

    /**
     * Deleting a tag deletes its links to media.
     *
     * @return The number of rows deleted.
     */
    @Query("DELETE FROM tags WHERE _id = :id")
    int deleteTag(String id);

    /**
     * @return The number of rows deleted.
     */
    @Query("DELETE FROM tags")
    int deleteAllTags();
}
