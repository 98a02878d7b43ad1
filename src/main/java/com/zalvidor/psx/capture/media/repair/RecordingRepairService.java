package com.zalvidor.psx.capture.media.repair;

import android.content.Context;

import com.zalvidor.psx.capture.core.ingestor.MediaIngestor;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.media.record.EncodeCacheFilePaths;
import com.zalvidor.psx.capture.media.record.EncodeCacheMuxListener;
import com.zalvidor.psx.capture.media.record.EncodeCacheMuxer;
import com.zalvidor.psx.capture.util.BackgroundTaskExecutor;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rebuilds recordings left unfinished, e.g. when the app was killed while recording. A recording's
 * media row is saved as CAPTURING when it starts, and the recorder writes its samples to the
 * .videocache/.audiocache files and a .mux file beside the final path. A row still CAPTURING from
 * before this process started belongs to an interrupted recording: its caches are muxed again into
 * the completed file through {@link EncodeCacheMuxer} and the row is completed, or it is
 * invalidated when nothing can be recovered. The work runs on the background task pool.
 */
public final class RecordingRepairService implements EncodeCacheMuxListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(RecordingRepairService.class);

	private static RecordingRepairService INSTANCE;

	/**
	 * Recordings of this process start after this instance exists (it is first used when the
	 * capture modules are set up), so only rows added before it are repaired. Later rows may belong
	 * to a recording that is still running or being saved.
	 */
	private final long mStartTime = System.currentTimeMillis();

	private boolean mPending = false;

	private RecordingRepairService() {
	}

	public static synchronized RecordingRepairService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RecordingRepairService();
		}
		return INSTANCE;
	}

	/**
	 * Queues a repair pass on the background task pool. A call while a pass is still queued or
	 * running is ignored.
	 */
	public synchronized void scheduleRepair(final Context context) {
		if (this.mPending) {
			return;
		}
		this.mPending = true;

		final Context appContext = context.getApplicationContext();
		BackgroundTaskExecutor.executeBackgroundTask(() -> {
			try {
				repairRecordings(appContext);
			} finally {
				synchronized (this) {
					this.mPending = false;
				}
			}
		});
	}

	@Override
	public void onEncodeCacheUpdate(final EncodeCacheFilePaths paths, final int completedVideo, final int completedAudio) {
		LOGGER.debug("Repairing {}: video {}%, audio {}%", paths.mCompletedFilePath, completedVideo, completedAudio);
	}

	private void repairRecordings(final Context context) {
		final CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(context);

		for (final Media media : dataProvider.getMediaRepository().getMediaWithStates(MediaState.CAPTURING)) {
			// Only recordings have encode caches; a row without a path or date can't be matched to them.
			if (media.getMediaType() == null || !media.getMediaType().isPlayable()
					|| media.getFilePath() == null || media.getDateAdded() == null
					|| media.getDateAdded().getTime() >= this.mStartTime) {
				continue;
			}

			try {
				if (rebuild(new EncodeCacheFilePaths(media.getFilePath()))) {
					LOGGER.info("Repaired interrupted recording {}", media);
					// As CaptureDataCollector.complete(): READY, then the ingestor reads the file's
					// type, duration, size and preview and stores the row.
					media.setMediaState(MediaState.READY);
					new MediaIngestor(context, dataProvider).ingestMedia(media).get();
				} else {
					LOGGER.warn("Nothing to recover for interrupted recording {}", media);
					invalidate(dataProvider, media);
				}
			} catch (final Exception e) {
				LOGGER.error("Failed to repair interrupted recording {}", media, e);
				try {
					invalidate(dataProvider, media);
				} catch (final Exception e2) {
					LOGGER.error("Failed to invalidate {}", media, e2);
				}
			}
		}
	}

	/**
	 * @return true once the completed file exists: it was left by a recorder that was stopped
	 * before its row was completed, or it was muxed again from the caches.
	 */
	private boolean rebuild(final EncodeCacheFilePaths paths) throws Exception {
		if (new File(paths.mCompletedFilePath).isFile()) {
			return true;
		}

		// The .mux file written while recording is never finished (a muxer that wasn't stopped
		// leaves no index), so only the caches can give the recording back.
		if (!new File(paths.mVideoCacheFilePath).isFile() && !new File(paths.mAudioCacheFilePath).isFile()) {
			return false;
		}

		return new EncodeCacheMuxer(paths, this).runMux();
	}

	private void invalidate(final CaptureDataProvider dataProvider, final Media media) throws Exception {
		media.setMediaState(MediaState.INVALID);
		dataProvider.executeDataTask(() -> dataProvider.getMediaRepository().updateMedia(media)).get();
	}
}
