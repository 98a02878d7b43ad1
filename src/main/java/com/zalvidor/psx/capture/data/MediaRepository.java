/*
 * Stores and reads media records, their GPS fixes, tags and media-mark children through the
 * database's DAOs, and drives each record's upload lifecycle. Most public methods pass straight to
 * a DAO, sometimes substituting a default when a state filter is empty. Every upload state change
 * runs through the private setUploadState. It updates the rows, enqueues or cancels requests on
 * the VaultComms uploader, then calls finalizeUploads. Once nothing is QUEUED or UPLOADING,
 * finalizeUploads marks DONE media COMPLETE, clears their incident ids, recalculates storage and
 * uploads a copy of the log file. Deletion removes on-disk files first, then the rows for media
 * and their marks, then incidents left empty.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaDao;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MediaGpsDao;
import com.zalvidor.psx.capture.data.model.MediaMark;
import com.zalvidor.psx.capture.data.model.MediaMarkDao;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaTag;
import com.zalvidor.psx.capture.data.model.MediaTagDao;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagDao;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.data.summary.SummaryDao;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.ui.view.waveform.WaveformCache;
import com.zalvidor.psx.capture.upload.UploadRequestFactory;
import com.zalvidor.psx.capture.util.FileUtil;
import com.zalvidor.vaultcomms.MediaType;
import com.zalvidor.vaultcomms.UploadRequest;
import com.zalvidor.vaultcomms.UploadRequestBuilder;
import com.zalvidor.vaultcomms.VaultComms;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DAO references are fetched once in the constructor, and the inherited isEnhancedLogging flag
 * decides whether per-record debug lines are written.
 */
public class MediaRepository extends CaptureRepository {
    private static final Logger LOGGER = LoggerFactory.getLogger(MediaRepository.class);

    private final MediaDao mediaDao;
    private final MediaTagDao mediaTagDao;
    private final MediaGpsDao gpsDao;
    private final MediaMarkDao mediaMarkDao;
    private final SummaryDao summaryDao;
    private final TagDao tagDao;
    /**
     * Passed to UploadRequestFactory when building upload requests, and asked to delete incidents
     * whose ids were collected from completed or deleted media.
     */
    private final IncidentRepository incidentRepo;
    /**
     * Needed for StorageTracker, Storage file locations, the waveform cache and the VaultComms
     * singleton.
     */
    private final Context context;

    /**
     * Package-private, so instances are built from within this package around an already opened
     * CaptureDatabase.
     */
    MediaRepository(Context context, CaptureDatabase db, boolean isEnhancedLogging, IncidentRepository incidentRepo) {
        super(db, isEnhancedLogging);
        this.context = context;
        this.mediaDao = db.mediaDao();
        this.mediaTagDao = db.mediaTagDao();
        this.gpsDao = db.gpsLocationDao();
        this.mediaMarkDao = db.mediaMarkDao();
        this.summaryDao = db.summaryDao();
        this.tagDao = db.tagDao();
        this.incidentRepo = incidentRepo;
    }

    // region utility methods for retrieval

    public LiveData<Media> getLatestCapture() {
        return mediaDao.getLatestMedia();
    }

    public Media getMedia(String mediaId) {
        return mediaDao.get(mediaId);
    }

    public LiveData<Media> getMediaLive(String mediaId) {
        return mediaDao.getLive(mediaId);
    }

    public List<Media> getMedia(List<String> ids) {
        return mediaDao.getMediaWithIds(ids);
    }

    public LiveData<List<Media>> getMediaWithIdsLive(List<String> ids) {
        return mediaDao.getMediaWithIdsLive(ids);
    }

    public Media getMediaWithFilePath(String path) {
        return mediaDao.getByFilePath(path);
    }

    public List<Media> getAllMedia() {
        return mediaDao.getAll();
    }

    public List<Media> getAllAudio() {
        return mediaDao.getAllAudio();
    }

    public List<Media> getAllImages() {
        return mediaDao.getAllImages();
    }

    public List<Media> getAllVideos() {
        return mediaDao.getAllVideos();
    }

    /**
     * A null or empty filter means MediaState.ACTIVE_STATES rather than no filter at all.
     */
    public List<Media> getMediaWithStates(MediaState... states) {
        if (states == null || states.length == 0) {
            states = MediaState.ACTIVE_STATES;
        }
        return mediaDao.getAllInStates((states));
    }

    /**
     * Unlike the media-state getters, an empty upload-state filter returns a new empty list
     * without querying the DAO.
     */
    public List<Media> getMediaWithUploadStates(UploadState... uploadStates) {
        if (uploadStates == null || uploadStates.length == 0) {
            return new ArrayList<>();
        }
        return mediaDao.getMediaWithUploadState(uploadStates);
    }

    /**
     * Filters on media states, not upload states; with none given it uses
     * MediaState.ACTIVE_STATES.
     */
    public LiveData<List<Media>> getMediaWithUploadStatesLive(MediaState... mediaStates) {
        if (mediaStates == null || mediaStates.length == 0) {
            mediaStates = MediaState.ACTIVE_STATES;
        }
        return mediaDao.getAllInStatesLive(mediaStates);
    }

    public List<Media> getAllMediaMarks() {
        return mediaDao.getMediaMarks();
    }

    /**
     * Takes the media id of a mark and returns the parent it was linked to through a MediaMark
     * row.
     */
    public Media getParentOfMediaMark(String mediaId) {
        return mediaDao.getParentOfMediaMark(mediaId);
    }

    public LiveData<Media> getLatestMediaMark() {
        return mediaDao.getLatestMediaMark();
    }

    public List<Media> getPartialMedia() {
        return mediaDao.getPartialMedia();
    }

    public Media getPartialMediaWithFilePath(String filePath) {
        return mediaDao.getPartialMediaWithFilePath(filePath);
    }

    public List<String> getOrphanedMedia() {
        return mediaDao.getOrphanedMediaIds();
    }

    public LiveData<UploadsSummary> getMediaUploadSummary() {
        return summaryDao.getUploadsSummary();
    }

    public LiveData<List<MediaSummary>> getMediaSummaries(MediaState... states) {
        if (states == null || states.length == 0) {
            states = MediaState.ACTIVE_STATES;
        }
        return summaryDao.getMediaSummaries(states);
    }

    /**
     * With no states given, every UploadState value is passed, so no upload state is filtered out.
     */
    public LiveData<List<MediaSummary>> getMediaSummaries(UploadState... states) {
        if (states == null || states.length == 0) {
            states = UploadState.values();
        }
        return summaryDao.getMediaSummaries(states);
    }

    public LiveData<List<MediaSummary>> getMediaSummariesWithIds(String... ids) {
        return summaryDao.getMediaSummariesWithIds(ids);
    }

    // endregion

    // region utility methods for adding and updating

    public void addMedia(Collection<Media> assets) {
        // Converts to an array and delegates to the varargs overload; a null collection throws on
        // toArray here.
        addMedia(assets.toArray(new Media[0]));
    }

    /**
     * The whole array goes to the DAO in one insert call; the loop below only logs.
     */
    public void addMedia(Media... assets) {
        mediaDao.insert(assets);
        if (isEnhancedLogging) {
            for (Media media : assets) {
                LOGGER.debug("Added {}", media.toString());
            }
        }
    }

    public void updateMedia(Collection<Media> assets) {
        updateMedia(assets.toArray(new Media[0]));
    }

    public void updateMedia(Media... assets) {
        mediaDao.update(assets);
        if (isEnhancedLogging) {
            for (Media media : assets) {
                LOGGER.debug("Updated {}", media.toString());
            }
        }
    }

    public void addOrUpdateMedia(Collection<Media> assets) {
        addOrUpdateMedia(assets.toArray(new Media[0]));
    }

    /**
     * Each record is updated first and inserted only when the update count is not 1. A record with
     * no existing row is therefore inserted. Each element costs one or two DAO calls, and a null
     * array is ignored.
     */
    public void addOrUpdateMedia(Media... assets) {
        if (assets != null) {
            for (Media cap : assets) {
                // update the existing record if there is one, otherwise insert
                if (mediaDao.update(cap) == 1) {
                    if (isEnhancedLogging) {
                        LOGGER.debug("Updated {}", cap.toString());
                    }
                } else {
                    mediaDao.insert(cap);
                    if (isEnhancedLogging) {
                        LOGGER.debug("Added {}", cap.toString());
                    }
                }
            }
        }
    }

    public void commitImports() {
        mediaDao.commitImports();
        if (isEnhancedLogging) {
            LOGGER.debug("Committed imports");
        }
    }

    /**
     * Returns early for an empty media id or no locations. Each Location becomes its own MediaGps
     * row, inserted separately.
     */
    public void addGps(String mediaId, Location... locations) {
        if (TextUtils.isEmpty(mediaId) || locations.length == 0) {
            return;
        }
        for (Location location : locations) {
            MediaGps mediaGps = new MediaGps();
            mediaGps.setMediaId(mediaId);
            mediaGps.setLatitude(location.getLatitude());
            mediaGps.setLongitude(location.getLongitude());
            // Location.getTime() is milliseconds since the epoch, which is what the Date
            // constructor expects.
            mediaGps.setTime(new Date(location.getTime()));
            // Accuracy, altitude and bearing are copied only when the Location reports having
            // them; otherwise the MediaGps keeps its own defaults.
            if (location.hasAccuracy()) {
                mediaGps.setAccuracy(location.getAccuracy());
            }
            if (location.hasAltitude()) {
                mediaGps.setAltitude(location.getAltitude());
            }
            if (location.hasBearing()) {
                mediaGps.setBearing(location.getBearing());
            }
            gpsDao.insert(mediaGps);
            if (isEnhancedLogging) {
                LOGGER.debug("Added {}", mediaGps.toString());
            }
        }
    }

    /**
     * mediaId is the parent; each given asset is linked to it as a child through its own MediaMark
     * row.
     */
    public void addMediaMarkToMedia(String mediaId, Media... assets) {
        if (TextUtils.isEmpty(mediaId) || assets.length == 0) {
            return;
        }
        for (Media cap : assets) {
            MediaMark mediaMark = new MediaMark();
            mediaMark.setChildMediaId(cap.getId());
            mediaMark.setParentMediaId(mediaId);
            mediaMarkDao.insert(mediaMark);

            if (isEnhancedLogging) {
                LOGGER.debug("Added {}", mediaMark.toString());
            }
        }
    }

    public void setVaultId(String mediaId, String vaultId) {
        // The DAO takes vaultId first and mediaId second; the returned row count is only logged,
        // so an unknown mediaId passes without error.
        int ret = mediaDao.setVaultId(vaultId, mediaId);
        if (isEnhancedLogging) {
            LOGGER.debug("Setting vault ID to {} for media with ID {}, rows modified: {}",
                    vaultId, mediaId, ret);
        }
    }

    // endregion

    // region upload state management

    public void setUploadStateWithoutNotifyingUploader(UploadState uploadState, String... mediaId) {
        // Rows are still updated and finalizeUploads still runs, but nothing is enqueued on or
        // cancelled from the uploader.
        setUploadState(uploadState, false, mediaId);
    }

    public void setUploadState(UploadState uploadState, Collection<String> mediaIds) {
        if (mediaIds != null) {
            // A null collection is ignored; otherwise this behaves like the notifying varargs
            // overload.
            setUploadState(uploadState, mediaIds.toArray(new String[0]));
        }
    }

    public void setUploadState(UploadState uploadState, String... mediaIds) {
        setUploadState(uploadState, true, mediaIds);
    }

    /**
     * Returns 0 without querying when no states are given, unlike the getters that fall back to
     * the active states.
     */
    public int getCountOfMediaWithState(MediaState... states) {
        if (states != null && states.length > 0) {
            return mediaDao.count(states);
        }

        return 0;
    }

    /**
     * Central upload state change. DONE is terminal: those rows are dropped from the batch and
     * never changed. Only NONE to QUEUED and FAILED to UPLOADING (a retry) enqueue to the uploader,
     * and any move to NONE dequeues.
     * Every other target state marks the media UPLOADING.
     */
    private void setUploadState(
        UploadState uploadState, boolean notifyUploader, String... mediaIds) {
        // A null or empty id list does nothing at all, not even finalizeUploads.
        if (mediaIds == null || mediaIds.length == 0) {
            return;
        }
        List<Media> assets = mediaDao.getMediaWithIds(mediaIds);
        List<Media> toEnqueue = new ArrayList<>();
        List<Media> toDequeue = new ArrayList<>();
        // A ListIterator lets DONE rows be removed during the walk without a
        // ConcurrentModificationException, which keeps them out of the batch update.
        ListIterator<Media> it = assets.listIterator();
        while (it.hasNext()) {
            Media cap = it.next();
            UploadState curState = cap.getUploadState();
            if (curState == UploadState.DONE) {
                it.remove();
                if (isEnhancedLogging) {
                    LOGGER.warn(
                        "Ignoring Request to change upload state to {} for media '{}', already " +
                            "done",
                        uploadState, cap.getId());
                }
                continue;
            } else if ((curState == UploadState.NONE && uploadState == UploadState.QUEUED)
                || (curState == UploadState.FAILED && uploadState == UploadState.UPLOADING)) {
                // Example: a NONE row asked to go QUEUED, or a FAILED row asked to go UPLOADING,
                // is collected here. A QUEUED row asked to go UPLOADING changes state but is not
                // enqueued again.
                toEnqueue.add(cap);
            } else if (uploadState == UploadState.NONE) {
                // going from QUEUED or UPLOADING in to NONE, time to dequeue
                toDequeue.add(cap);
            }

            // The new state is written to every remaining row before the branches below pick the
            // follow-up work for that target.
            cap.setUploadState(uploadState);
            if (uploadState == UploadState.NONE) {
                // if we've canceled upload, reset media state so we can delete if requested
                if (cap.getMediaState() == MediaState.UPLOADING) {
                    // Only media in the UPLOADING media state are moved back to READY; other media
                    // states are left alone.
                    cap.setMediaState(MediaState.READY);
                }
            } else if (uploadState == UploadState.DONE) {
                // finalize asset completion
                deleteMediaFiles(cap, false);
                cap.setUploadState(UploadState.DONE);
                cap.setDateCompleted(new Date());
                // The path is cleared after its files were removed with includeCachedThumbnail
                // false. That removes the main file, the preview and any audio waveform, but keeps
                // the THUMBNAIL copy.
                cap.setFilePath(null);
                cap.setPausedTime(null);

                // Marks of this parent are completed with it: files removed, states set to
                // COMPLETE and DONE, completion date copied from the parent. They are saved at
                // once, while the parent is saved in the batch update below.
                List<Media> marks = mediaDao.getMediaMarksForId(cap.getId());
                if (marks != null && !marks.isEmpty()) {
                    for (Media mark : marks) {
                        deleteMediaFiles(mark, false);
                        mark.setMediaState(MediaState.COMPLETE);
                        mark.setUploadState(UploadState.DONE);
                        mark.setFilePath(null);
                        mark.setPausedTime(null);
                        mark.setDateCompleted(cap.getDateCompleted());
                    }
                    updateMedia(marks);
                }
            } else {
                // Any other target, such as QUEUED, UPLOADING or FAILED, puts the media state into
                // UPLOADING.
                cap.setMediaState(MediaState.UPLOADING);
            }
        }

        // If every requested row was already DONE, nothing is saved, the uploader is not touched
        // and finalizeUploads is skipped.
        if (assets.isEmpty()) {
            return;
        }

        Media[] updatedAssets = assets.toArray(new Media[0]);
        // The batch is saved before the uploader calls. A FAILED state set by
        // enqueueMediaForUpload after an IOException is then written over it by that method's own
        // update.
        int ret = mediaDao.update(updatedAssets);
        if (isEnhancedLogging) {
            LOGGER.debug("Set upload state to {}, rows modified: {}", uploadState.toString(), ret);
        }

        if (notifyUploader) {
            for (Media cap : toDequeue) {
                dequeueMediaForUpload(cap);
            }

            // Requests are enqueued oldest timestamp first; for example, timestamps 300, 100 and
            // 200 are enqueued as 100, 200, 300.
            Collections.sort(toEnqueue, (t0, t1) ->
                Long.compare(t0.getTimestampAsLong(), t1.getTimestampAsLong()));
            for (Media cap : toEnqueue) {
                enqueueMediaForUpload(cap);
            }
        }

        // Runs after every non-empty batch, whether or not the uploader was notified.
        finalizeUploads();
    }

    /**
     * Does its work only when no row is QUEUED or UPLOADING. Otherwise the incident set stays
     * empty and deleteIfEmpty receives an empty array.
     */
    private void finalizeUploads() {
        StorageTracker sTracker = StorageTracker.getInstance(context);   
        List<Media> inProgressAssets = mediaDao.getMediaWithUploadState(
            UploadState.QUEUED, UploadState.UPLOADING);
        
        Set<String> incidents = new HashSet<>();
        if (inProgressAssets.isEmpty()) {
            List<Media> doneAssets = mediaDao.getMediaWithUploadState(UploadState.DONE);
            for (Media cap : doneAssets) {
                cap.setMediaState(MediaState.COMPLETE);
                String incidentId = cap.getIncidentId();
                if (!TextUtils.isEmpty(incidentId)) {
                    LOGGER.info("Completed asset belongs {} incident.", incidentId);
                    incidents.add(incidentId);
                }
                // The incident id is collected before being cleared, so the completed media no
                // longer reference the incidents passed to deleteIfEmpty below.
                cap.setIncidentId(null);
            }
            // Every DONE row is rewritten on each such pass, including rows already made COMPLETE
            // by an earlier pass.
            updateMedia(doneAssets);
            
            sTracker.calculateStorage();
            
            requestSystemLogUpload();
        }

        incidentRepo.deleteIfEmpty(incidents.toArray(new String[0]));
    }

    /**
     * Uploads a copy of capture.log, not the file itself. The copy is named with a random UUID
     * plus .log, and that name is also the upload's media id. A missing capture.log means no
     * upload.
     */
    private void requestSystemLogUpload() {
        File logFile = new File(Storage.getFileLocation(
            this.context, Storage.DataType.LOG, "capture.log").getPath());

        if (logFile.exists()) {
            String uploadID = UUID.randomUUID().toString() + ".log";
            LOGGER.info("Preparing to upload system log as {}", uploadID);
            // upload a copy of the current log

            File uploadFile = new File(Storage.getFileLocation(
                this.context, Storage.DataType.LOG, uploadID).getPath());
            try {
                FileUtil.copyFile(logFile, uploadFile);

                UploadRequestBuilder requestBuilder = UploadRequestBuilder.getInstance();
                requestBuilder.setMediaType(com.zalvidor.vaultcomms.MediaType.LOG);
                requestBuilder.setMediaId(uploadID);
                requestBuilder.setTimestamp(new Date());
                requestBuilder.setFile(uploadFile.getAbsolutePath());

                UploadRequest upload = requestBuilder.build();

                VaultComms comms = VaultComms.getInstance(this.context);
                comms.getUploader().enqueue(upload);
            } catch (IOException e) {
                LOGGER.error("Failed to request log file upload.", e);
            }
        }
    }

    /**
     * Moves every UPLOADING or QUEUED row to NONE through the notifying path. Each one is
     * cancelled on the uploader, and UPLOADING media states return to READY. With none found, the
     * empty id list makes setUploadState return at once.
     */
    public void cancelAllUploads() {
        UploadState[] inProgressStates = {UploadState.UPLOADING, UploadState.QUEUED};
        List<Media> cancelable = mediaDao.getMediaWithUploadState(inProgressStates);
        List<String> ids = new ArrayList<>(cancelable.size());
        for (Media cap : cancelable) {
            ids.add(cap.getId());
        }

        setUploadState(UploadState.NONE, ids);
    }

    /**
     * On an IOException while building the request, the media is marked FAILED instead of being
     * enqueued. In both cases the record is saved again.
     */
    private void enqueueMediaForUpload(Media asset) {
        LOGGER.debug("Enqueueing media for upload, Id={}", asset.getId());
        try {
            UploadRequest upload = new UploadRequestFactory(this, incidentRepo).createUploadRequest(
                asset);

            VaultComms comms = VaultComms.getInstance(this.context);
            comms.getUploader().enqueue(upload);
        } catch (IOException e) {
            LOGGER.error("Got IOException while enqueueing media for upload", e);
            asset.setUploadState(UploadState.FAILED);
        }

        updateMedia(asset);
    }

    /**
     * Cancels by media id on the uploader only; the database row is left as setUploadState already
     * saved it.
     */
    private void dequeueMediaForUpload(Media asset) {
        LOGGER.debug("Dequeueing media for upload, Id={}", asset.getId());

        VaultComms comms = VaultComms.getInstance(this.context);
        comms.getUploader().cancel(asset.getId());
    }

    // endregion

    // region one-to-many retrievals

    public LiveData<MediaGps> getLocationForMediaLive(String mediaId) {
        return gpsDao.getLocationForMediaIdLive(mediaId);
    }

    public MediaGps getLocationForMedia(String mediaId) {
        return gpsDao.getLocationForMediaId(mediaId);
    }

    /**
     * A null id returns a new empty list instead of querying.
     */
    public List<Tag> getTagsForMedia(String mediaId) {
        if (mediaId != null) {
            return tagDao.getTagsForMediaId(mediaId);
        }

        return new ArrayList<>();
    }

    public LiveData<List<Tag>> getTagsForMediaLive(String mediaId) {
        return tagDao.getTagsForMediaIdLive(mediaId);
    }

    public List<MediaGps> getLocationsForMedia(String mediaId) {
        if (mediaId != null) {
            return gpsDao.getLocationsForMediaId(mediaId);
        }

        return new ArrayList<>();
    }

    public List<Media> getMediaMarksForMedia(String mediaId) {
        if (mediaId != null) {
            return mediaDao.getMediaMarksForId(mediaId);
        }

        return new ArrayList<>();
    }

    public LiveData<List<Media>> getMediaMarksForMediaLive(String mediaId) {
        return mediaDao.getMediaMarksForIdLive(mediaId);
    }

    // endregion

    // region many-to-many retrievals

    public void clearTagFromCaptures(String tagId, String... assetIds) {
        // Returns without deleting for an empty tag id or no asset ids; only the join rows for
        // this tag and these media are removed.
        if (TextUtils.isEmpty(tagId) || assetIds.length == 0) {
            return;
        }
        int ret = mediaTagDao.delete(tagId, assetIds);
        if (isEnhancedLogging) {
            LOGGER.debug("Clearing tags from media. Rows modified: {}", ret);
        }
    }

    /**
     * Builds one MediaTag join row per asset id, all sharing the same tag, and inserts them in a
     * single call.
     */
    public void addTagToCaptures(String tagId, String... assetIds) {
        if (TextUtils.isEmpty(tagId) || assetIds.length == 0) {
            return;
        }
        MediaTag[] tags = new MediaTag[assetIds.length];
        for (int i = 0; i < assetIds.length; i++) {
            MediaTag tag = new MediaTag();
            tag.setTagId(tagId);
            tag.setMediaId(assetIds[i]);
            tags[i] = tag;
        }
        mediaTagDao.insert(tags);
        if (isEnhancedLogging) {
            for (int i = 0; i < assetIds.length; i++) {
                LOGGER.debug("Added {}", tags[i].toString());
            }
        }
    }

    /**
     * A HashSet removes duplicates, so three media in two incidents give two ids. Media without an
     * incident are skipped, and the result order is not defined.
     */
    public List<String> getIncidentIdsFromMedia(String... assetIds) {
        Set<String> ids = new HashSet<>();
        List<Media> assets = mediaDao.getMediaWithIds(Arrays.asList(assetIds));
        for (Media media : assets) {
            if (media.getIncidentId() != null) {
                ids.add(media.getIncidentId());
            }
        }
        return new ArrayList<>(ids);
    }

    // endregion

    // region deletions

    public void deleteMedia(Media... assets) {
        deleteMedia(Arrays.asList(assets));
    }

    /**
     * Files are deleted before rows, including the cached thumbnails. Each asset's marks are
     * appended to combined, so parents and marks are deleted in one DAO call.
     */
    public void deleteMedia(List<Media> assets) {
        if (assets == null || assets.isEmpty()) {
            return;
        }

        StorageTracker sTracker = StorageTracker.getInstance(context);

        Set<String> incidentIds = new HashSet<>();
        // combined starts as a copy, so adding marks leaves the caller's list unchanged.
        List<Media> combined = new ArrayList<>(assets);
        for (Media asset : assets) {
            if (!TextUtils.isEmpty(asset.getIncidentId())) {
                incidentIds.add(asset.getIncidentId());
            }
            deleteMediaFiles(asset, true);

            List<Media> marks = mediaDao.getMediaMarksForId(asset.getId());
            for (Media mark : marks) {
                deleteMediaFiles(mark, true);
                combined.add(mark);
            }
        }

        int ret = mediaDao.delete(combined.toArray(new Media[0]));
        if (isEnhancedLogging) {
            LOGGER.debug("Deleting media. Rows modified: {}", ret);
            // Only the requested assets are logged here, not their marks.
            for (Media cap : assets) {
                LOGGER.debug("Deleted {}", cap.toString());
            }
        }

        // Example: two assets with one mark each give a combined size of 4. A return of 3 logs
        // this warning, and the method carries on.
        if (ret != combined.size()) {
            LOGGER.warn("Expected to delete {} completed captures, actually deleted {}.",
                combined.size(), ret);
        }

        // Only the incident ids of the requested assets are collected, not those of their marks.
        incidentRepo.deleteIfEmpty(incidentIds.toArray(new String[0]));
        
        sTracker.calculateStorage();
    }

    /**
     * Collects the main file, the PREVIEW copy named by the thumbnail, the THUMBNAIL copy when
     * includeCachedThumbnail is true, and for AUDIO media any existing waveform cache file. Each
     * one that exists and is a regular file is then deleted, and failures are only logged.
     */
    private void deleteMediaFiles(Media asset, boolean includeCachedThumbnail) {
        List<File> files = new ArrayList<>();
        if (!TextUtils.isEmpty(asset.getFilePath())) {
            files.add(new File(asset.getFilePath()));
        }
        if (!TextUtils.isEmpty(asset.getThumbnail())) {
            if (includeCachedThumbnail) {
                files.add(
                        new File(
                                Storage.getFileLocation(
                                        this.context, Storage.DataType.THUMBNAIL, asset.getThumbnail())
                                        .getPath()));
            }
            files.add(new File(
                Storage.getFileLocation(this.context, Storage.DataType.PREVIEW, asset.getThumbnail())
                    .getPath()));
        }
        // Written fully qualified because the imported simple name MediaType refers to the
        // vaultcomms type.
        if (asset.getMediaType() == com.zalvidor.psx.capture.data.model.MediaType.AUDIO) {
            WaveformCache cache = WaveformCache.INSTANCE;
            File waveform = cache.getCacheFile(context, asset.getId());
            if (waveform.exists()) {
                files.add(waveform);
            }
        }
        if (!files.isEmpty()) {
            LOGGER.debug("Cleaning Files for {}", asset.toString());
            for (File f : files) {
                if (f.exists() && f.isFile()) {
                    if (f.delete()) {
                        LOGGER.info("Deleted file: {}", f.toString());
                    } else {
                        LOGGER.error("Failed to delete file: {}", f.toString());
                    }
                }
            }
        }
    }
    // endregion
}
