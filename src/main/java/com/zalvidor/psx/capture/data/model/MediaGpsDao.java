/*
 * Declares the Room queries for the media_gps table: whole-table reads, single-row lookups by _id,
 * and lookups of one media item's points ordered by position, each offered as a one-shot call and,
 * in most cases, as LiveData.
 */
package com.zalvidor.psx.capture.data.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Provides the CRUD operations for GPS data.
 */
@Dao
public interface MediaGpsDao extends BaseDao<MediaGps> {

    @Query("SELECT * FROM media_gps")
    List<MediaGps> getAll();

    @Query("SELECT * FROM media_gps")
    LiveData<List<MediaGps>> getAllLive();

    @Query("SELECT * FROM media_gps where _id = :id")
    MediaGps get(String id);

    @Query("SELECT * FROM media_gps where _id = :id")
    LiveData<MediaGps> getLive(String id);

    /**
     * Rows come back in ascending position order, so the list follows the stored sequence of
     * points for that media.
     */
    @Query("SELECT * FROM media_gps where media_id = :mediaId ORDER BY position ASC")
    List<MediaGps> getLocationsForMediaId(String mediaId);

    /**
     * LIMIT 1 on the same ordering returns the lowest-position row, which is the first element
     * getLocationsForMediaId would give, or null when the media has no rows.
     */
    @Query("SELECT * FROM media_gps where media_id = :mediaId ORDER BY position ASC LIMIT 1")
    MediaGps getLocationForMediaId(String mediaId);

    @Query("SELECT * FROM media_gps where media_id = :mediaId ORDER BY position ASC LIMIT 1")
    LiveData<MediaGps> getLocationForMediaIdLive(String mediaId);

    /**
     * @return The count of entries in the table.
     */
    @Query("SELECT COUNT(*) FROM media_gps")
    public int count();
}
