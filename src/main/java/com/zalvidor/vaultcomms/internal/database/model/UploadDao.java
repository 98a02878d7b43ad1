/*
 * Room DAO over the uploads table, where each row is one segment of a media item's upload, keyed
 * by mediaId and ordered by segmentNumber. Insert, update and delete take whole rows, and the
 * lookups return rows by id, mediaId or state. The progress queries add up transferred bytes per
 * media item. The mediaId-keyed update and delete queries act on every segment row of that item at
 * once.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UploadDao {

    @Insert
    void insert(Upload... uploads);

    @Update
    void update(Upload... uploads);

    @Delete
    void delete(Upload... uploads);

    @Query("SELECT * " +
           "FROM uploads")
    List<Upload> getAll();

    /**
     * Room expands the varargs into the IN list, so passing two states matches rows in either one.
     */
    @Query("SELECT * " +
           "FROM uploads " +
           "WHERE uploadState IN (:states)")
    List<Upload> getAllInStates(Upload.State... states);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * " +
           "FROM uploads " +
           "WHERE id = :id " +
           "LIMIT 1")
    Upload getById(int id);

    @Query("SELECT * " +
           "FROM uploads " +
           "WHERE mediaId = :mediaId " +
           "LIMIT 1")
    Upload getByMediaId(String mediaId);

    /**
     * The window sum gives each row the running total of bytesTransferred over its item's segments
     * up to and including its own number. For example, segments 0, 1 and 2 with 100, 200 and 50
     * bytes yield 100, 300 and 350. One summary comes back per row, not per item, so an item with
     * three segments appears three times.
     */
    @Query("SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, RUNNING_SUM AS bytesTransferred " +
           "FROM (" +
           "    SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, SUM(bytesTransferred) OVER (" +
           "        PARTITION BY mediaId " +
           "        ORDER BY segmentNumber ASC" +
           "    ) AS 'RUNNING_SUM'" +
           "    FROM uploads" +
           ")")
    List<ProgressSummary> getProgressSummaries();

    /**
     * Same query as getProgressSummaries; the LiveData re-queries and emits again whenever the
     * uploads table changes.
     */
    @Query("SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, RUNNING_SUM AS bytesTransferred " +
           "FROM (" +
           "    SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, SUM(bytesTransferred) OVER (" +
           "        PARTITION BY mediaId " +
           "        ORDER BY segmentNumber ASC" +
           "    ) AS 'RUNNING_SUM'" +
           "    FROM uploads" +
           ")")
    LiveData<List<ProgressSummary>> getProgressSummariesLiveData();

    /**
     * Several segment rows can match this mediaId, while the method returns a single summary built
     * from one of them.
     */
    @Query("SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, RUNNING_SUM AS bytesTransferred " +
           "FROM (" +
           "    SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, SUM(bytesTransferred) OVER (" +
           "        PARTITION BY mediaId " +
           "        ORDER BY segmentNumber ASC" +
           "    ) AS 'RUNNING_SUM'" +
           "    FROM uploads" +
           ") " +
           "WHERE mediaId = :mediaId")
    ProgressSummary getProgressSummaryForMediaId(String mediaId);

    @Query("SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, RUNNING_SUM AS bytesTransferred " +
           "FROM (" +
           "    SELECT mediaId, completionTimestampMillis, exception, totalBytesToUpload, uploadState, SUM(bytesTransferred) OVER (" +
           "        PARTITION BY mediaId " +
           "        ORDER BY segmentNumber ASC" +
           "    ) AS 'RUNNING_SUM'" +
           "    FROM uploads" +
           ") " +
           "WHERE mediaId = :mediaId")
    LiveData<ProgressSummary> getProgressSummaryForMediaIdLiveData(String mediaId);

    /**
     * Writes the URL into every segment row with this mediaId.
     */
    @Query("UPDATE uploads " +
           "SET verifyUrl = :url " +
           "WHERE mediaId = :mediaId")
    void setVerifyUrlForMediaId(String mediaId, String url);

    @Query("UPDATE uploads " +
           "SET uploadState = :state " +
           "WHERE mediaId = :mediaId")
    void setUploadStateForMediaId(String mediaId, Upload.State state);

    /**
     * Returns how many rows were removed, zero when the mediaId has none.
     */
    @Query("DELETE " +
           "FROM uploads " +
           "WHERE mediaId = :mediaId")
    int deleteByMediaId(String mediaId);
}
