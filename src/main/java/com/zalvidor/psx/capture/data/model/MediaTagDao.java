package com.zalvidor.psx.capture.data.model;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * Provides the CRUD operations for the links between media and tags.
 */
@Dao
public interface MediaTagDao extends BaseDao<MediaTag> {

    /**
     * Removes the tag from the given media.
     *
     * @return The number of rows deleted.
     */
    @Query("DELETE FROM media_tags WHERE tag_id = :tagId AND media_id IN (:mediaIds)")
    int delete(String tagId, String... mediaIds);
}
