package com.zalvidor.psx.capture.data.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Provides the CRUD operations for incidents.
 */
@Dao
public interface IncidentDao extends BaseDao<Incident> {

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM incidents")
    List<Incident> getAll();

    @Query("SELECT * FROM incidents")
    LiveData<List<Incident>> getAllLive();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM incidents WHERE _id = :id")
    Incident get(String id);

    /**
     * The first incident with this name, or null.
     */
    @Query("SELECT * FROM incidents WHERE name = :name LIMIT 1")
    Incident getByName(String name);

    @Query("SELECT EXISTS (SELECT 1 FROM incidents WHERE name = :name)")
    boolean exists(String name);

    /**
     * The incident the media is attached to; emits null while it has none.
     */
    @Query("SELECT incidents.* FROM incidents " +
            "JOIN media ON (media.incident_id = incidents._id) " +
            "WHERE media._id = :mediaId")
    LiveData<Incident> getByMediaIdLive(String mediaId);

    /**
     * @return The number of rows deleted.
     */
    @Query("DELETE FROM incidents WHERE _id IN (:ids)")
    int delete(String... ids);
}
