/*
 * Keeps a persistent upload queue in the database and turns it into WorkManager jobs. enqueue
 * records a new Upload or restarts a failed or cancelled one. dispatchFromQueue fills up to two
 * upload slots, and dispatch moves each upload through request-for-upload, chunk and verify work
 * according to its stored state. Most entry points run as database tasks and take one fair
 * reentrant lock, so dispatch, cancel, pause and resume don't interleave. Workers report back
 * through onWorkerStopped and the broadcast methods. Pause and constraint changes cancel all
 * tagged work, and resume dispatches again the uploads that were working.
 */
package com.zalvidor.vaultcomms.internal.uploader;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.UploadRequest;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.database.model.Chunk;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao;
import com.zalvidor.vaultcomms.internal.database.model.ProgressSummary;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao;
import com.zalvidor.vaultcomms.internal.uploader.workers.ChunkUploadWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.CleanupWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.CompleteUploadWorker;
import com.zalvidor.vaultcomms.internal.uploader.workers.RequestForUploadWorker;
import com.zalvidor.vaultcomms.internal.utils.WorkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VaultCommsInstanceScope
public class UploaderImpl implements Uploader {
    private static final Logger LOGGER = LoggerFactory.getLogger(UploaderImpl.class);
    /**
     * At most two chunk jobs per upload are QUEUED at once; dispatchChunks counts QUEUED chunks
     * against this limit.
     */
    private static final int MAX_CONCURRENT_CHUNKS_PER_UPLOAD = 2;
    /**
     * Slots for uploads in working states; a force resume may exceed it and only logs a warning.
     */
    private static final int MAX_CONCURRENT_UPLOADS = 2;

    private final Context context;
    private final VaultCommsDatabase database;
    private final UploadDao uploadDao;
    private final ChunkDao chunkDao;
    private final WorkManager workManager;
    /**
     * MediaIds whose failure broadcasts are suppressed; cancel adds one for a minute and enqueue
     * removes it. A synchronized set, so adds, removes and lookups from different tasks don't
     * corrupt it.
     */
    private final Set<String> recentlyCancelled = Collections.synchronizedSet(new HashSet<>());
    /**
     * Ids of work that was running when rebuildEnqueuedWork cancelled it. Their stop is not
     * reported as a failure.
     */
    private final Set<UUID> rebuiltWorkIds = Collections.synchronizedSet(new HashSet<>());
    // Fair reentrant lock
    private ReentrantLock dispatchLock = new ReentrantLock(true);
    /**
     * Atomic, so compareAndSet lets pause and resume each take effect once; dispatch(Upload) and
     * onWorkerStopped both read it.
     */
    private AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * Copied into each work request as it is built, so a change reaches already queued work only
     * through rebuildEnqueuedWork.
     */
    private boolean requireWifi = false;
    private boolean requireCharger = false;

    @Inject
    public UploaderImpl(Context context, VaultCommsDatabase database) {
        this.context = context;
        this.database = database;
        this.uploadDao = database.uploadDao();
        this.chunkDao = database.chunkDao();
        this.workManager = WorkManager.getInstance(context);

        // Resumes on creation: queued chunks go back to NEW and uploads left in working states are
        // dispatched again, or the normal queue fill runs if there are none.
        dispatchFromQueue(true);
    }

    public boolean isPaused() {
        return this.isPaused.get();
    }

    @Override
    public void enqueue(final UploadRequest request) {
        // Only the package's own request type is accepted; any other implementation fails this
        // cast.
        final UploadRequestImpl requestImpl = (UploadRequestImpl) request;
        database.executeDatabaseTask(() -> {
            // Removed in this task, after any cancel posted earlier, so that failures of the
            // restarted upload are broadcast again, even within a minute of a cancel.
            recentlyCancelled.remove(requestImpl.mediaId);
            LOGGER.info("Received upload request with mediaId=" + requestImpl.mediaId);

            Upload existingUpload = uploadDao.getByMediaId(requestImpl.mediaId);
            Upload newUpload;

            if (existingUpload == null) {
                // New upload request in its entirety
                newUpload = new Upload(requestImpl);
                uploadDao.insert(newUpload);
            } else {
                // We have an upload request in the system that matches the public mediaId.
                // A failed or cancelled upload may be restarted:
                //   - failed during RFU (no verifyUrl) or request changed: treat as a completely
                //     new upload with new vault IDs
                //   - otherwise: restart the upload keeping the existing vault IDs

                if (existingUpload.state == Upload.State.FAILURE || existingUpload.state == Upload.State.CANCELLED) {
                    // A failure with no verifyUrl means request-for-upload never finished, so the
                    // old vault IDs are not reused.
                    boolean failedDuringRfu = existingUpload.state == Upload.State.FAILURE &&
                            existingUpload.verifyUrl == null;
                    // Compares the stored request with the new one by equals, so any differing
                    // field forces new IDs.
                    boolean requestChanged = !existingUpload.request.equals(requestImpl);
                    boolean regenerateVaultIds = failedDuringRfu || requestChanged;
                    if (regenerateVaultIds) {
                        LOGGER.info("Enqueue: restarting " + existingUpload.state + "upload mediaId=" + existingUpload.mediaId +
                                " with NEW vault IDs");
                        // The old row is removed and a new Upload is built from the new request,
                        // so the stored request carries the new vault IDs.
                        uploadDao.delete(existingUpload);
                        newUpload = new Upload(requestImpl);
                        uploadDao.insert(newUpload);
                        String msg = "Vault IDs were regenerated during enqueue: mediaId=" + existingUpload.mediaId +
                                " failedDuringRfu=" + failedDuringRfu +
                                " requestChanged=" + requestChanged +
                                " existingVaultIncidentId=" + existingUpload.request.vaultIncidentId +
                                " existingVaultItemId=" + existingUpload.request.vaultItemId +
                                " newVaultIncidentId=" + requestImpl.vaultIncidentId +
                                " newVaultItemId=" + requestImpl.vaultItemId;
                        // Logged at error level with an exception so the entry carries a stack
                        // trace, but nothing is thrown.
                        LOGGER.error(msg, new VaultIdsRegeneratedException(msg));
                    } else {
                        LOGGER.info("Enqueue: restarting " + existingUpload.state + " upload mediaId=" + existingUpload.mediaId +
                                " with old vault IDs");
                        // vaultIncidentId and vaultItemId are retained from the original upload
                        chunkDao.deleteAllChunksForUpload(existingUpload.id);
                        existingUpload.state = Upload.State.NEW;
                        // Clearing verifyUrl makes a later failure before request-for-upload
                        // completes count as failedDuringRfu again.
                        existingUpload.verifyUrl = null;
                        existingUpload.lastStateTransitionTimestamp = new Date();
                        existingUpload.requestTimestamp = new Date();
                        uploadDao.update(existingUpload);
                    }
                } else {
                    // Are we re-enqueueing an upload in a state other than FAILED/CANCELLED?
                    // This situation should not be allowed by any use case,
                    // so log an error and throw an exception to let the app know
                    String errMessage = "Enqueue: Duplicate upload request in non-failed/cancelled state mediaId=" +
                            existingUpload.mediaId + " existingVaultIncidentId=" +
                            existingUpload.request.vaultIncidentId + " existingVaultItemId=" +
                            existingUpload.request.vaultItemId;
                    LOGGER.error(errMessage);
                    throw new IllegalStateException(errMessage);
                }
            }

            // Runs after the row is written, so the queue fill sees the new or reset NEW upload.
            dispatchFromQueue();
        });
    }

    public void dispatchFromQueue() {
        dispatchFromQueue(false);
    }

    /**
     * With forceResume, dispatches every upload already in a working state and ignores the slot
     * limit. Otherwise it fills free slots with NEW uploads in the DAO's order, or does nothing
     * while paused. Example: one upload working and three NEW gives 2 - 1 = 1 slot, so only the
     * first NEW upload is dispatched.
     */
    private void dispatchFromQueue(boolean forceResume) {
        database.executeDatabaseTask(() -> {
            dispatchLock.lock();
            try {
                int bucketSpaceRemaining;
                List<Upload> uploadsToDispatch = Collections.emptyList();
                if (forceResume) {
                    // QUEUED chunks lost their work when it was cancelled; once they are NEW,
                    // dispatchChunks can queue them again.
                    chunkDao.resetQueuedChunksToNew();
                    // Re-dispatch all uploads that were already working
                    uploadsToDispatch = uploadDao.getAllInStates(Upload.State.WORKING_STATES);
                    bucketSpaceRemaining = uploadsToDispatch.size();
                    if (bucketSpaceRemaining > MAX_CONCURRENT_UPLOADS) {
                        LOGGER.warn("dispatchFromQueue(true) is resuming more uploads than the maximum allowed");
                    }
                    if (uploadsToDispatch.size() == 0) {
                        // No outstanding work, so we can do the usual dispatch from queue logic
                        dispatchFromQueue(false);
                        return;
                    }
                } else if (!isPaused.get()) {
                    // We are not resuming uploads and we are not paused -- we can dispatch to fill our bucket
                    bucketSpaceRemaining = MAX_CONCURRENT_UPLOADS - uploadDao.getAllInStates(Upload.State.WORKING_STATES).size();
                    uploadsToDispatch = uploadDao.getAllInStates(Upload.State.NEW);
                } else {
                    // We are paused, so we must wait until we are unpaused
                    bucketSpaceRemaining = 0;
                }

                while (bucketSpaceRemaining > 0 && uploadsToDispatch.size() > 0) {
                    // Removes from the list the DAO returned. The empty default list is never
                    // touched, because the loop needs a non-empty list.
                    Upload uploadToDispatch = uploadsToDispatch.remove(0);
                    dispatch(uploadToDispatch);
                    bucketSpaceRemaining -= 1;
                    // Only resumed uploads announce STARTING; uploads dispatched from NEW send no
                    // status here.
                    if (forceResume) {
                        broadcastStatus(uploadToDispatch.mediaId,
                                "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_STARTING");
                    }
                }
            } finally {
                dispatchLock.unlock();
            }
        });
    }

    public void dispatch(String mediaId) {
        database.executeDatabaseTask(() -> {
            Upload upload = uploadDao.getByMediaId(mediaId);
            dispatch(upload);
        });
    }

    /**
     * Runs on the caller's thread. The reentrant lock lets dispatchFromQueue, which already holds
     * it, call in. NEW and RFU both start request-for-upload, CANCELLED is skipped, and any other
     * state throws.
     */
    private void dispatch(Upload upload) {
        dispatchLock.lock();
        try {
            if (isPaused.get()) {
                LOGGER.debug("Ignoring dispatch(Upload) call since we are paused");
                return;
            }
            switch (upload.state) {
                case CANCELLED:
                    LOGGER.debug("Dispatch ignored for cancelled upload " + upload.mediaId);
                    break;
                case NEW:
                case RFU:
                    dispatchRfu(upload);
                    break;
                case CHUNKS:
                    dispatchChunks(upload);
                    break;
                case VERIFY:
                    dispatchVerify(upload);
                    break;
                default:
                    throw new IllegalStateException("Unexpected state in dispatch: mediaId=" + upload.mediaId + " state=" + upload.state);
            }
        } finally {
            dispatchLock.unlock();
        }
    }

    private void dispatchRfu(Upload upload) {
        LOGGER.debug("Dispatching RFU work for mediaId=" + upload.mediaId);
        OneTimeWorkRequest rfuRequest = RequestForUploadWorker.buildRequest(upload.request.mediaId, requireWifi, requireCharger);
        // The state moves to RFU before enqueueing, so dispatching this upload again repeats this
        // same step.
        uploadDao.setUploadStateForMediaId(upload.request.mediaId, Upload.State.RFU);
        // Blocks until WorkManager has accepted the request.
        waitForWorkManagerOperation(workManager.enqueue(rfuRequest));
    }

    private void dispatchChunks(Upload upload) {
        LOGGER.debug("Dispatching Chunk/Verify work for mediaId=" + upload.mediaId);

        List<Chunk> newChunksToUpload = new ArrayList<>();
        boolean allChunksUploadedSuccessfully = true;

        // Check if we already have all chunks uploaded. If so, dispatch Verify
        List<Chunk> chunks = chunkDao.getAllChunksForUpload(upload.id);
        for (Chunk chunk : chunks) {
            if (chunk.state != Chunk.State.SUCCESS) {
                allChunksUploadedSuccessfully = false;
            }
            if (chunk.state == Chunk.State.FAILURE) {
                LOGGER.info("dispatchChunks: chunk " + chunk.id + " failed!");
                // Returns at the first failed chunk, so later chunks are neither checked nor
                // queued.
                uploadDao.setUploadStateForMediaId(upload.mediaId, Upload.State.FAILURE);
                broadcastFailure(upload.mediaId, ErrorCode.STORAGE_SERVER_ERROR);
                return;
            }
            if (chunk.state == Chunk.State.NEW) {
                newChunksToUpload.add(chunk);
            }
        }

        if (allChunksUploadedSuccessfully) {
            uploadDao.setUploadStateForMediaId(upload.mediaId, Upload.State.VERIFY);
            dispatchVerify(upload);
            return;
        }

        // Dispatch any chunks that we have room for, until our bucket is full or we have no more
        // chunks to upload
        List<Chunk> alreadyInDispatch = chunkDao.getAllChunksForUploadInStates(upload.id, Chunk.State.QUEUED);
        // Example: 5 chunks, of which 1 is QUEUED and 4 are NEW, give 2 - 1 = 1, so one more chunk
        // is queued and the rest wait for a later dispatch.
        int bucketSpaceRemaining = MAX_CONCURRENT_CHUNKS_PER_UPLOAD - alreadyInDispatch.size();
        while (!newChunksToUpload.isEmpty() && bucketSpaceRemaining > 0) {
            Chunk chunkToDispatch = newChunksToUpload.remove(0);
            // Marked QUEUED before enqueueing, so the next count of queued chunks includes it.
            chunkDao.setChunkStateForId(chunkToDispatch.id, Chunk.State.QUEUED);
            OneTimeWorkRequest chunkWorkRequest = ChunkUploadWorker.buildRequest(chunkToDispatch.id, upload.mediaId, requireWifi, requireCharger);
            waitForWorkManagerOperation(workManager.enqueue(chunkWorkRequest));
            bucketSpaceRemaining -= 1;
        }
    }

    /**
     * Leaves the state unchanged: dispatchChunks sets VERIFY before calling it, and dispatch sends
     * uploads already in VERIFY straight here.
     */
    private void dispatchVerify(Upload upload) {
        LOGGER.debug("Dispatching Verify work for mediaId=" + upload.mediaId);
        final OneTimeWorkRequest completeRequest = CompleteUploadWorker.buildRequest(upload.mediaId, requireWifi, requireCharger);
        waitForWorkManagerOperation(workManager.enqueue(completeRequest));
    }

    @Override
    public void cancelAll() {
        database.executeDatabaseTask(() -> {
            dispatchLock.lock();
            try {
                // Each cancel posts its own database task, so the cancellations run one after
                // another once this task finishes.
                List<Upload> uploadsToCancel = uploadDao.getAllInStates(Upload.State.NON_CANCELLED_STATES);
                for (Upload upload : uploadsToCancel) {
                    cancel(upload.mediaId);
                }
            } finally {
                dispatchLock.unlock();
            }
        });
    }

    @Override
    public void cancel(final String mediaId) {
        database.executeDatabaseTask(() -> {
            dispatchLock.lock();
            try {
                // All work for one upload shares a tag made from its mediaId, so its RFU, chunk
                // and verify jobs are cancelled together.
                Operation cancelOperation = workManager.cancelAllWorkByTag(WorkUtil.mediaIdToTag(mediaId));
                waitForWorkManagerOperation(cancelOperation);
                uploadDao.setUploadStateForMediaId(mediaId, Upload.State.CANCELLED);
                LOGGER.info("Cancelled upload for mediaId={}", mediaId);
                // for 60 seconds, failures for this mediaId are not broadcast
                recentlyCancelled.add(mediaId);
                // A delayed task clears the mark after 60,000 ms; enqueue may clear it sooner.
                database.getExecutor().executeDatabaseTask(() -> {
                    recentlyCancelled.remove(mediaId);
                }, 60 * 1000L); // 1 minute
            } finally {
                dispatchLock.unlock();
            }
        });
    }

    @Override
    public void pause() {
        pause(false);
    }

    /**
     * With wait, blocks until all upload work is cancelled and sends no broadcast. Without it,
     * returns at once and later broadcasts PAUSED for each incomplete upload on the database
     * executor.
     */
    private void pause(boolean wait) {
        dispatchLock.lock();
        try {
            if (isPaused.compareAndSet(false, true)) { // set paused=true iff paused=false
                LOGGER.info("Pausing uploads.");
                // This tag is shared by all upload work across every mediaId.
                Operation cancelOperation = workManager.cancelAllWorkByTag("vault-comms:upload");
                if (wait) {
                    waitForWorkManagerOperation(cancelOperation);
                } else {
                    cancelOperation.getResult().addListener(() -> {
                        for (Upload upload : uploadDao.getAllInStates(Upload.State.INCOMPLETE_STATES)) {
                            broadcastStatus(upload.mediaId,
                                    "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_PAUSED");
                        }
                    }, database.getExecutor().getExecutor());
                }
            }
        } finally {
            dispatchLock.unlock();
        }
    }

    @Override
    public void resume() {
        dispatchLock.lock();
        try {
            // A second resume, or a resume without an earlier pause, does nothing.
            if (isPaused.compareAndSet(true, false)) { // set paused=false iff paused=true
                LOGGER.info("Resuming uploads.");
                // Force resume resets queued chunks and re-dispatches the uploads that were
                // working when their work was cancelled by pause.
                this.dispatchFromQueue(true);
            }
        } finally {
            dispatchLock.unlock();
        }
    }

    @Override
    public void setRequireUnmeteredNetwork(boolean requireUnmeteredNetwork) {
        // Only a real change rebuilds work; setting the same value again does nothing.
        if (this.requireWifi != requireUnmeteredNetwork) {
            this.requireWifi = requireUnmeteredNetwork;
            rebuildEnqueuedWork();
        }
    }

    @Override
    public void setRequireChargerConnected(boolean requireChargerConnected) {
        if (this.requireCharger != requireChargerConnected) {
            this.requireCharger = requireChargerConnected;
            rebuildEnqueuedWork();
        }
    }

    /**
     * Re-creates the outstanding work so it carries the new constraints. It is skipped while
     * paused, because resume dispatches with the current values anyway.
     */
    private void rebuildEnqueuedWork() {
        database.executeDatabaseTask(() -> {
            dispatchLock.lock();
            try {
                if (!isPaused.get()) {
                    // Recorded before cancelling, so onWorkerStopped can tell these stops from
                    // real failures.
                    rememberRunningWork();
                    // pause(true) sets the isPaused flag, cancels all running
                    // and enqueued work and waits for the cancellation to complete.
                    pause(true);
                    // resume() clears the isPaused flag and calls dispatchFromQueue(true)
                    resume();
                }
            } finally {
                dispatchLock.unlock();
            }
        });
    }

    /**
     * Blocks on the WorkInfo query and records only RUNNING work; work that is merely enqueued is
     * not added.
     */
    private void rememberRunningWork() {
        try {
            for (WorkInfo info : workManager.getWorkInfosByTag("vault-comms:upload").get()) {
                if (info.getState() == WorkInfo.State.RUNNING) {
                    rebuiltWorkIds.add(info.getId());
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the ids gathered so far stay recorded.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.error("Got ExecutionException in rememberRunningWork", e);
        }
    }

    /**
     * Blocks the calling thread. Failures are only logged, so callers carry on as if the operation
     * succeeded; an interrupt returns early with the flag restored.
     */
    private void waitForWorkManagerOperation(Operation operation) {
        try {
            operation.getResult().get(); // Waits for operation to complete
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.error("Got ExecutionException in waitForWorkManagerOperation", e);
        }
    }

    /**
     * Checks the work's final state asynchronously and always triggers a queue fill. That fill is
     * posted at once and does not wait for the state check.
     */
    public void onWorkerStopped(String mediaId, UUID workRequestId) {
        database.executeDatabaseTask(() -> {
            final ListenableFuture<WorkInfo> workInfoFuture = workManager.getWorkInfoById(workRequestId);
            workInfoFuture.addListener(() -> {
                try {
                    final WorkInfo workInfo = workInfoFuture.get();
                    final WorkInfo.State state = workInfo.getState();
                    // state can be CANCELLED or FAILED
                    if (state.isFinished() && state != WorkInfo.State.SUCCEEDED) {
                        dispatchLock.lock();
                        try {
                            // Work stopped by pause or by a rebuild ends CANCELLED too. These checks
                            // keep that from being reported as a failure.
                            if (!isPaused.get() && !rebuiltWorkIds.remove(workRequestId)) {
                                broadcastFailure(mediaId, ErrorCode.CANCELLATION_REQUESTED);
                            }
                        } finally {
                            dispatchLock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LOGGER.error("Got ExecutionException in onWorkerStopped listener", e);
                }
            }, database.getExecutor().getExecutor());
            dispatchFromQueue();
        });
    }

    // ------------------------------------------------------------------------
    // Broadcasts

    public void broadcastFailure(String mediaId, ErrorCode errorCode) {
        // Cleanup is ensured even when the broadcast below is suppressed.
        CleanupWorker.ensureCleanupWorkerEnqueued(context);

        // A cancel within the past minute makes failures for that mediaId silent.
        if (recentlyCancelled.contains(mediaId)) {
            LOGGER.debug("Not broadcasting failure for cancelled request " + mediaId);
            return;
        }

        final Intent intent = new Intent("com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_FAILED");
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("errorCode", errorCode.getCode());
        intent.putExtra("errorMessage", errorCode.getMessage(context));
        LOGGER.info("Broadcasting failure for mediaId={}", mediaId);
        broadcastIntent(intent);
    }

    public void broadcastStatus(String mediaId, String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("mediaId", mediaId);
        LOGGER.info("Broadcasting status for mediaId={} action={}", mediaId, action);
        broadcastIntent(intent);
    }

    public void broadcastSuccess(String mediaId, String vaultItemId) {
        final Intent intent = new Intent("com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_DONE");
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("vaultItemId", vaultItemId);
        LOGGER.info("Broadcasting success for mediaId={}", mediaId);
        broadcastIntent(intent);
    }

    private void broadcastIntent(Intent intent) {
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        LOGGER.debug("Broadcasting intent {}", intent);
        context.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------------
    // Queries

    @Override
    public UploadProgress getUploadProgressForMediaId(String mediaId) {
        // Reads the database on the caller's thread, unlike the task-based methods.
        return uploadDao.getProgressSummaryForMediaId(mediaId);
    }

    @Override
    public List<UploadProgress> getUploadProgress() {
        // Copy into a list of the public type
        return new ArrayList<>(uploadDao.getProgressSummaries());
    }

    @Override
    public LiveData<UploadProgress> getUploadProgressForMediaIdLiveData(String mediaId) {
        LiveData<ProgressSummary> internalLiveData = uploadDao.getProgressSummaryForMediaIdLiveData(mediaId);

        MediatorLiveData<UploadProgress> externalLiveData = new MediatorLiveData<>();
        // postValue lets the mediator be fed from any thread; each summary is passed on as the
        // public type.
        externalLiveData.addSource(internalLiveData, externalLiveData::postValue);
        return externalLiveData;
    }

    @Override
    public LiveData<List<UploadProgress>> getUploadProgressLiveData() {
        LiveData<List<ProgressSummary>> internalLiveData = uploadDao.getProgressSummariesLiveData();

        MediatorLiveData<List<UploadProgress>> externalLiveData = new MediatorLiveData<>();
        // Copy into a list of the public type
        externalLiveData.addSource(internalLiveData, p -> externalLiveData.postValue(new ArrayList<>(p)));
        return externalLiveData;
    }
}
