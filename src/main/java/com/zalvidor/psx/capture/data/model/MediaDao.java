package com.zalvidor.psx.capture.data.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Queries compare state and media_type with text literals such as 'INVALID', 'READY' and 'AUDIO',
 * so those literals must match the stored enum names exactly. Renaming an enum constant silently
 * empties these results.
 */
@Dao
public interface MediaDao extends BaseDao<Media> {

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM media")
    List<Media> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM media WHERE _id = :id")
    Media get(String id);

    /**
     * Room reruns the query and emits a new list whenever the media table changes.
     */
    @Query("SELECT * FROM media")
    LiveData<List<Media>> getAllLive();

    /**
     * Emits null while the row is absent or after it is deleted.
     */
    @Query("SELECT * FROM media where _id = :id")
    LiveData<Media> getLive(String id);

    /**
     * Get a Media object by its file path.
     *
     * @param fullFilePath The precise File Path.
     * @return The media item.
     */
    @Query("SELECT * FROM media where file_path = :fullFilePath")
    Media getByFilePath(String fullFilePath);

    /**
     * @return The number of items in the media table.
     */
    @Query("SELECT COUNT(*) FROM media")
    public int count();

    /**
     * @return The number of items in the media table in the given states.
     */
    @Query("SELECT COUNT(*) FROM media where state in (:states)")
    public int count(MediaState... states);

    /**
     * Gets media items in the given states.
     *
     * @return List of all media in the given states.
     */
    @Query("SELECT * FROM media where state in (:states)")
    List<Media> getAllInStates(MediaState... states);

    /**
     * Gets media items in the given states.
     *
     * @return Live list of all media in the given states.
     */
    @Query("SELECT * FROM media where state in (:states)")
    LiveData<List<Media>> getAllInStatesLive(MediaState... states);

    /**
     * @param states The upload states of media items to get.
     * @return list of all media with the given upload state.
     */
    @Query("SELECT * FROM media where upload_state in (:states)")
    List<Media> getMediaWithUploadState(UploadState... states);

    /**
     * Get the media in the INVALID state, oldest first.
     *
     * @return A list of all partial media items.
     */
    @Query("SELECT * FROM media WHERE state = 'INVALID' ORDER BY date_added")
    List<Media> getPartialMedia();

    /**
     * get the partial media with the given file path, or null if it doesn't exist
     *
     * @return The media item or null.
     */
    @Query("SELECT * FROM media WHERE state = 'INVALID' AND file_path = :fullFilePath")
    Media getPartialMediaWithFilePath(String fullFilePath);

    /**
     * Get all audios. These are based on MediaType and not extension or mimetype.
     *
     * @return list of all audios.
     */
    @Query("SELECT * FROM media where media_type = 'AUDIO'")
    List<Media> getAllAudio();

    /**
     * Get all videos. These are based on MediaType and not extension or mimetype.
     *
     * @return list of all videos.
     */
    @Query("SELECT * FROM media where media_type = 'VIDEO'")
    List<Media> getAllVideos();

    /**
     * Get all images. These are based on MediaType and not extension or mimetype.
     *
     * @return list of all images.
     */
    @Query("SELECT * FROM media where media_type = 'PHOTO'")
    List<Media> getAllImages();

    /**
     * Get all media for an incident.  Defaults to newest first.
     *
     * @param id The id for the incident
     * @return A list of all media in an incident.  Newest first.
     */
    @Query("SELECT * FROM media where incident_id = :id order by date_added DESC")
    List<Media> getMediaForIncident(String id);

    /**
     * @param ids The media ids to get media objects for.
     * @return media for all the given IDS, whether or not they are part of an incident.
     */
    @Query("SELECT * FROM media where _id in (:ids) order by date_added DESC")
    List<Media> getMediaWithIds(String... ids);

    /**
     * @param ids The media ids to get media objects for.
     * @return media for all the given IDS, whether or not they are part of an incident.
     */
    @Query("SELECT * FROM media where _id in (:ids) order by date_added DESC")
    List<Media> getMediaWithIds(List<String> ids);

    /**
     * @param ids The media ids to get media objects for.
     * @return media for all the given IDS, whether or not they are part of an incident.
     */
    @Query("SELECT * FROM media where _id in (:ids) order by date_added DESC")
    LiveData<List<Media>> getMediaWithIdsLive(List<String> ids);

    /**
     * Get a list of all incident ids for attached media.
     *
     * @return List of incident ids that are referenced in the media table
     */
    @Query("SELECT DISTINCT incident_id FROM media WHERE incident_id is NOT NULL")
    List<String> getOrphanedMediaIds();

    /**
     * Only the ids, newest first, for the media attached to this incident.
     */
    @Query("SELECT _id FROM media WHERE incident_id = :id order by date_added DESC")
    List<String> getMediaIdsForIncident(String id);

    /**
     * Returns the child media of marks whose parent is the given id. The LiveData observes both
     * the media and mediamarks tables.
     */
    @Query("SELECT media.* FROM media " +
            "JOIN mediamarks ON (media._id = mediamarks.media_id) " +
            "WHERE mediamarks.parent_id = :id")
    LiveData<List<Media>> getMediaMarksForIdLive(String id);

    /**
     * Joins on parent_id to go from a child media back to its parent. If the child is linked to
     * several parents, only the first matching row is returned; if it has none, the result is
     * null.
     */
    @Query("SELECT media.* FROM media " +
            "JOIN mediamarks ON (media._id = mediamarks.parent_id) " +
            "WHERE mediamarks.media_id = :id")
    Media getParentOfMediaMark(String id);

    /**
     * Same join as the live version, read once.
     */
    @Query("SELECT media.* FROM media " +
            "JOIN mediamarks ON (media._id = mediamarks.media_id) " +
            "WHERE mediamarks.parent_id = :id")
    List<Media> getMediaMarksForId(String id);

    /**
     * Every media that is the child of some mark. There is no DISTINCT, so a media marked under
     * two parents appears twice.
     */
    @Query("SELECT media.* FROM media " +
            "JOIN mediamarks ON (media._id = mediamarks.media_id)")
    List<Media> getMediaMarks();

    /**
     * Newest child media of any mark by date_added; emits null when there are no marks.
     */
    @Query("SELECT media.* FROM media " +
            "JOIN mediamarks ON (media._id = mediamarks.media_id) " +
            "ORDER BY media.date_added desc LIMIT 1")
    LiveData<Media> getLatestMediaMark();

    /**
     * Newest media of any state, including CAPTURING and INVALID rows.
     */
    @Query("SELECT * FROM media ORDER BY date_added desc LIMIT 1")
    LiveData<Media> getLatestMedia();

    /**
     * Moves media that is being imported into the ready state.
     */
    @Query("UPDATE media SET state = 'READY' WHERE state = 'IMPORTING'")
    void commitImports();

    /**
     * Updates the upload state for the media with the given ids.
     *
     * @return The number of rows updated.
     */
    @Query("UPDATE media SET upload_state=:uploadState WHERE _id in (:ids) ")
    int setUploadState(UploadState uploadState, String... ids);

    /**
     * Updates the incident id to link media items to an incident.
     *
     * @param incidentId The id of the incident to link to.
     * @return The number of rows updated.
     */
    @Query("UPDATE media SET incident_id =:incidentId WHERE _id in (:mediaIds) ")
    int attachMediaToIncident(String incidentId, String... mediaIds);

    /**
     * Clears any relationship the supplied media items have to incidents.
     *
     * @param mediaIds The ids to clear the incident id from.
     * @return The number of rows updated.
     */
    @Query("UPDATE media SET incident_id = null WHERE _id in (:mediaIds) ")
    int clearIncidentIds(String... mediaIds);

    /**
     * Sets the vault ID for the capture.
     *
     * @param vaultId The vault ID to set
     *
     * @return The number of rows updated.
     */
    @Query("UPDATE media SET vault_id = :vaultId WHERE _id = :mediaId ")
    int setVaultId(String vaultId, String mediaId);
}
