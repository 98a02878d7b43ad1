/*
 * Runs as a periodic background job that deletes upload records, along with their chunks, once
 * they have stayed long enough in a final state. ensureCleanupWorkerEnqueued schedules it under
 * one unique name. Each run purges due records and then cancels that schedule if the uploader is
 * paused or no non-cancelled uploads remain. After that, nothing runs until the schedule is
 * enqueued again.
 */
package com.zalvidor.vaultcomms.internal.uploader.workers;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalvidor.vaultcomms.internal.VaultCommsImpl;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker that periodically deletes all upload records (along with their chunks) once they have
 * reached a completion state and have surpassed the purge delay from when they reached their last
 * state
 */
public class CleanupWorker extends Worker{
    private static final Logger LOGGER = LoggerFactory.getLogger(CleanupWorker.class);

    private static final String CLEANUP_UNIQUE_NAME = "vault-comms:cleanup";

    /**
     * One run per hour; a record therefore goes at the first run after it becomes due.
     */
    private static final int REPEAT_INTERVAL_MINUTES = 60;
    /**
     * 120 minutes for SUCCESS and FAILURE records.
     */
    private static final int PURGE_DELAY_MINUTES = 2 * 60;
    /**
     * 7 × 24 × 60 = 10080 minutes for CANCELLED records.
     */
    private static final int PURGE_DELAY_MINUTES_CANCELLED = 10080; // 7 days

    /**
     * Set by the component inject call in the constructor and read there at once to get the DAOs.
     */
    @Inject
    VaultCommsDatabase database;
    @Inject
    UploaderImpl uploader;
    private final UploadDao uploadDao;
    private final ChunkDao chunkDao;

    /**
     * Because of KEEP, calling this while the schedule exists drops the new request and keeps the
     * existing timing.
     */
    public static void ensureCleanupWorkerEnqueued(Context appContext) {
        final PeriodicWorkRequest cleanWork = new PeriodicWorkRequest.Builder(CleanupWorker.class
                ,REPEAT_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .addTag("vault-comms")
                .build();
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(CLEANUP_UNIQUE_NAME, ExistingPeriodicWorkPolicy.KEEP, cleanWork);
    }

    public CleanupWorker(Context context, WorkerParameters params) {
        super(context, params);

        // Must come before the DAO lookups, since database stays unset until injection.
        VaultCommsImpl.getComponent(context).inject(this);

        uploadDao = database.uploadDao();
        chunkDao = database.chunkDao();
    }

    @Override
    public Result doWork() {
        LOGGER.info("CleanupWorker running...");

        // Clear Uploads (along with their chunks) that have finished recently.
        final List<Upload> completed = uploadDao.getAllInStates(Upload.State.COMPLETE_STATES);
        for (Upload removeMe : completed) {
            // COMPLETE_STATES can hold more states than the three that shouldDelete accepts, so
            // this check still filters.
            if (shouldDelete(removeMe)) {
                LOGGER.info("CleanupWorker Deleting upload record with mediaId={} state={}", removeMe.mediaId, removeMe.state.name());
                uploadDao.delete(removeMe);
                chunkDao.deleteAllChunksForUpload(removeMe.id);
            }
        }

        // Purging above happens even in the run that cancels; once cancelled,
        // ensureCleanupWorkerEnqueued must be called to resume.
        if (uploader.isPaused() ||
                uploadDao.getAllInStates(Upload.State.NON_CANCELLED_STATES).size() == 0) {
            LOGGER.info("Cancelling CleanupWorker unique PeriodicWorkRequest");
            WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(CLEANUP_UNIQUE_NAME);
        }

        LOGGER.info("CleanupWorker complete.");

        // Always reports success, so WorkManager never retries a run.
        return Result.success();
    }

    private boolean shouldDelete(Upload upload) {
        if (upload.state != Upload.State.SUCCESS &&
            upload.state != Upload.State.FAILURE &&
            upload.state != Upload.State.CANCELLED) {
            return false;
        }

        final Date lastStateTimestamp = upload.lastStateTransitionTimestamp;
        final Date now = new Date();

        final long msInALastState = now.getTime() - lastStateTimestamp.getTime();
        // Integer division rounds down, so 119.9 minutes counts as 119 and a FAILURE record waits
        // for the next hourly run.
        final long minutesInLastState = msInALastState / 60000;

        // For example, a record cancelled 3 days ago (4320 minutes) is kept, while a record that
        // failed 3 hours ago (180 minutes) is deleted.
        if (upload.state == Upload.State.CANCELLED) {
            return (minutesInLastState >= PURGE_DELAY_MINUTES_CANCELLED);
        }
        return (minutesInLastState >= PURGE_DELAY_MINUTES);
    }
}
