package com.zalvidor.psx.capture.data.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Provides the CRUD operations for Media Marks.
 */
@Dao
public interface MediaMarkDao extends BaseDao<MediaMark> {

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * from mediamarks")
    List<MediaMark> getAll();

    @Query("SELECT * from mediamarks")
    LiveData<List<MediaMark>> getAllLive();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM mediamarks WHERE _id = :id")
    MediaMark get(String id);

    @Query("SELECT * FROM mediamarks WHERE _id = :id")
    LiveData<MediaMark> getLive(String id);

    /**
     * @return The count of rows in the mediamark table.
     */
    @Query("SELECT count(*) FROM mediamarks")
    public int count();
}
