package com.zalvidor.psx.capture.core;

import android.content.Context;
import android.text.TextUtils;

import com.zalvidor.psx.capture.core.ingestor.MediaIngestor;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One pass over all media that queues fixes and deletions, flushes them, retries failed uploads,
 * then checks upload states and media marks.
 */
public class VerifyIntegrityTask implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(VerifyIntegrityTask.class);

	/**
	 * Static, so runs from separate task instances never overlap.
	 */
	private static final Object INTEGRITY_TASK_LOCK = new Object();

	private final CaptureDataProvider dataProvider;
	private final MediaIngestor ingestor;
	@Deprecated
    private final boolean purgeIncompletePartials;

	/**
	 * Both queues are reused by each phase. They are flushed and cleared after each phase, and
	 * only when the flush succeeds.
	 */
	private final List<Media> mediaToUpdate = new ArrayList<>();
	private final List<Media> mediaToDelete = new ArrayList<>();
	private final List<String> uploadsToRetry = new ArrayList<>();

	static final int DAYS_TO_KEEP_UPLOADED = 90;
	static final int DAYS_TO_KEEP_INVALID = 365;
	static final int DAYS_TO_IGNORE_ORPHANED_MEDIA_MARKS = 2;

    // === CONSTRUCTOR === //

    public VerifyIntegrityTask(Context context, boolean purgePartials) {
		dataProvider = CaptureDataProvider.getInstance(context);
	    ingestor = new MediaIngestor(context);
        purgeIncompletePartials = purgePartials;
	}

    VerifyIntegrityTask(CaptureDataProvider dataProvider, MediaIngestor ingestor, boolean purgePartials) {
        this.dataProvider = dataProvider;
        this.ingestor = ingestor;
        purgeIncompletePartials = purgePartials;
    }

	@Override
	public void run() {
		synchronized (INTEGRITY_TASK_LOCK) {
			// Clear out old or invalid media directly in the media info db.
			List<Media> allMedia = dataProvider.getMediaRepository().getAllMedia();

			repairPartialRecordings();
			// A previous run that threw during a flush leaves its queues filled. Clearing here
			// keeps stale entries out of this run.
			mediaToUpdate.clear();
			mediaToDelete.clear();
			uploadsToRetry.clear();

			// The check order matters. Each check that queues the media ends this iteration, so
			// one object is never both updated and deleted. Age-based deletion comes first, so old
			// records are deleted rather than invalidated.
			for (Media m : allMedia) {
				// Get rid of old, already-uploaded media
				if (checkDeleteOldMedia(m)) {
					LOGGER.info("Queueing delete of completed media due to age: {}", m);
					continue;
				}

				// Invalidate media whose local files can no longer be read

                // TODO: Revisit this behavior !!!
                // TODO: check storageLocation for external media, but what about Social / google drive etc. media??
				if (checkInvalidateMediaMissingFiles(m)) {

					LOGGER.warn("Queueing invalidation of media due to missing media file: {}", m);
					continue;

				}

				// Invalidate partial captures still marked as CAPTURING, if configured to do so.
				if (checkPurgePartial(m)) {
					LOGGER.info("Queueing deletion of partial capture: {}", m);
					continue;
				}

				if (checkCorrectUploadStates(m)) {
					LOGGER.info("Queueing correction of upload state for media: {}", m);
				}
			}
			// Flushes before validateUploadStates, because that step re-reads the repository and
			// must see these corrections.
			executeUpdateAndDeleteQueue();

			// validate that media states match the upload states (i.e. DONE iff COMPLETE)
			validateUploadStates();

			validateMediaMarks();
		}
	}

	/**
	 * clears out old Media
	 * @param media the media to check for removing
	 * @return <code>true</code> if queued media entry for deleting, <code>false</code> if not queued
	 */
	private boolean checkDeleteOldMedia(Media media) {
		// Queue old completed media and expired invalid media for deletion.
		if ((media.getMediaState().isIn(MediaState.COMPLETE) && media.isOlderThan(DAYS_TO_KEEP_UPLOADED))
				|| isInvalidAndExpired(media)) {
			mediaToDelete.add(media);
			return true;
		}
		return false;
	}

	private boolean checkCorrectUploadStates(Media media) {
		// repair upload states that don't fit an UPLOADING media state
		if (MediaState.UPLOADING == media.getMediaState()) {
			UploadState uploadState = media.getUploadState();
			// UPLOADING with no upload state goes back to QUEUED. UPLOADING with FAILED is retried
			// after the flush. Other pairs are left as they are.
			if (uploadState == null || uploadState == UploadState.NONE) {
				media.setUploadState(UploadState.QUEUED);
				mediaToUpdate.add(media);
				return true;
			} else if (uploadState == UploadState.FAILED) {
				uploadsToRetry.add(media.getId());
				return true;
			}
		}
		return false;
	}
	/**
	 * purge partial reads out of the DB
	 * @param m the Media to check for purge
	 * @return <code>true</code> if queued the media logic to purge media, <code>false</code> not queued
	 */
	private boolean checkPurgePartial(Media m) {
		if (MediaState.CAPTURING == m.getMediaState()) {
			// When purging is off, CAPTURING media is left untouched. When on, the record is
			// marked INVALID, not deleted, so it is removed only once isInvalidAndExpired holds.
			if (purgeIncompletePartials) {
				LOGGER.warn("Queueing invalidation of partial media: {}", m);
				m.setMediaState(MediaState.INVALID);
				mediaToUpdate.add(m);
				return true;
			}
		}
		return false;
	}

	/**
	 * Check for media that should be invalidated because the file is no longer accessible
	 * @param media the Media to check for invalidation
	 * @return <code>true</code> if queued media for invalidation, <code>false</code> if not queued
	 */
	private boolean checkInvalidateMediaMissingFiles(Media media) {
		// Only READY, IMPORTING, or UPLOADING with upload not yet DONE have their file checked.
		boolean mediaNeedsValidating = media.getMediaState().isIn(MediaState.READY, MediaState.IMPORTING)
				|| (MediaState.UPLOADING == media.getMediaState()
					&& UploadState.DONE != media.getUploadState());
		boolean emptyFilePath = TextUtils.isEmpty(media.getFilePath());

		if (mediaNeedsValidating) {
			File file = null;

			boolean fileMissing = false;

			if (!emptyFilePath) {
				file = new File(media.getFilePath());
				fileMissing = !file.exists();
			}

			// file is non-null whenever emptyFilePath is false, so the isFile and canRead calls
			// are reached only with a real File.
			if (emptyFilePath || fileMissing || !file.isFile() || !file.canRead()) {
				media.setMediaState(MediaState.INVALID);
				// the media.setUploadState is NOT set as the media.getMediaState already covers this.
				media.setFilePath(null);
				mediaToUpdate.add(media);
				return true;
			}
		}
		return false;
	}

	private void validateUploadStates() {
		// only bother doing this if nothing in an upload queue
		List<Media> medias = dataProvider.getMediaRepository().getMediaWithUploadStates(UploadState.QUEUED, UploadState.UPLOADING);
		// Runs only while nothing is QUEUED or UPLOADING. Every DONE record is then set COMPLETE.
		// A failure or interrupt aborts the whole task with IllegalStateException.
		if (medias.isEmpty()) {
			medias = dataProvider.getMediaRepository().getMediaWithUploadStates(UploadState.DONE);
			if (medias != null && !medias.isEmpty()) {
				for (Media m : medias) {
					m.setMediaState(MediaState.COMPLETE);
				}
				try {
					final List<Media> fixups = medias;
					dataProvider.executeDataTask(() -> {
							dataProvider.getMediaRepository().updateMedia(fixups);
						}).get();
				} catch (InterruptedException | ExecutionException ex) {
					LOGGER.error("Could not finish update/delete operations.", ex);
					throw new IllegalStateException("Cannot complete VerifyIntegrityTask due to error.", ex);
				}
			}
		}
	}

	private void validateMediaMarks() {
		List<Media> marks = dataProvider.getMediaRepository().getAllMediaMarks();

		for (Media m : marks) {
			// see if parent exists
			Media parent = dataProvider.getMediaRepository().getParentOfMediaMark(m.getId());
			if (parent == null) {
				// orphaned!  so queue for deletion, unless it's recent
				if (m.getDateAdded() == null || isOlderThan(m.getDateAdded(), DAYS_TO_IGNORE_ORPHANED_MEDIA_MARKS)) {
					mediaToDelete.add(m);
					LOGGER.warn("Queued deletion of orphaned media mark {}", m);
				} else {
					LOGGER.debug("Found orphaned media mark but ignoring for now {}", m);
				}
				continue;
			}

			// else
			if (MediaState.COMPLETE == parent.getMediaState() && MediaState.COMPLETE != m.getMediaState()) {
				// update the mediamark appropriately
				m.setMediaState(MediaState.COMPLETE);
				m.setUploadState(UploadState.DONE);
				if (m.getFilePath() != null) {
					File file = new File(m.getFilePath());
					if (file.exists() && file.isFile()) {
						// The file is deleted now, before the record update is flushed. If the
						// flush fails, the file is gone but the record is unchanged.
						if (file.delete()) {
							LOGGER.warn("Cleaning out file for completed media mark {}", m);
						}
					}
				}
				m.setFilePath(null);
				m.setDateCompleted(parent.getDateCompleted());
				mediaToUpdate.add(m);
				LOGGER.warn("Queued update of uploaded media mark {}", m);
			}
		}
		executeUpdateAndDeleteQueue();
	}

	private void executeUpdateAndDeleteQueue() {
		// Updates run before deletions, then failed uploads go again through the repository, which
		// hands them to the uploader. get() blocks until the data task finishes.
		if (!mediaToUpdate.isEmpty() || !mediaToDelete.isEmpty() || !uploadsToRetry.isEmpty()) {
			try {
				dataProvider.executeDataTask(() -> {
						if (mediaToUpdate.size() > 0) {
							dataProvider.getMediaRepository().updateMedia(mediaToUpdate);
							LOGGER.info("Executed queued update of {} media.", mediaToUpdate.size());
						}
						if (mediaToDelete.size() > 0) {
							dataProvider.getMediaRepository().deleteMedia(mediaToDelete);
							LOGGER.info("Executed queued deletion of {} media.", mediaToDelete.size());
						}
						if (uploadsToRetry.size() > 0) {
							dataProvider.getMediaRepository().setUploadState(UploadState.UPLOADING, uploadsToRetry);
						}
					}).get();
			} catch (ExecutionException | InterruptedException ex) {
				LOGGER.error("Could not finish update/delete operations.", ex);
				throw new IllegalStateException("Cannot complete VerifyIntegrityTask due to error.", ex);
			}
			// clear the lists as they were processed
			mediaToUpdate.clear();
			mediaToDelete.clear();
			uploadsToRetry.clear();
		}
	}

    /**
     * Check whether Media is invalid and has embedded timestamp older than specified days
     * @param media Media to check
     * @return <code>true</code> if Media is invalid and older than DAYS_TO_KEEP_INVALID, <code>false</code> otherwise
     */
	private boolean isInvalidAndExpired(Media media) {
		// Check whether media is in INVALID state
		if (MediaState.INVALID == media.getMediaState()) {
			// Expired once the media's dateAdded timestamp is at least DAYS_TO_KEEP_INVALID days old
			Date created = media.getDateAdded();
			// A record with no dateAdded is deleted on the first run after it turns INVALID.
			if (created == null) {
				return true; // no timestamp: treat as expired
			} else {
				return isOlderThan(created, DAYS_TO_KEEP_INVALID);
			}
		}

		// Media not invalid
		return false;
	}

	/**
	 * start must not be null. Elapsed time is truncated to whole days: 89 days 23 hours counts as
	 * 89, so it is not yet older than 90. Future dates give a negative count and return false.
	 */
	private boolean isOlderThan(Date start, int days) {
		long elapsedMillis = Calendar.getInstance().getTimeInMillis() - start.getTime();
		long elapsedDays = TimeUnit.MILLISECONDS.toDays(elapsedMillis);
		return elapsedDays >= days;
	}

    private void repairPartialRecordings() {
	    // no-op
	}
}
