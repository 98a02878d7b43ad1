/*
 * Finishes an upload once every one of its chunks is marked successful, by posting an empty,
 * authenticated request to the upload's stored verify URL and then recording what the server says.
 * buildRequest makes a one-time work request that carries the mediaId as input, is tagged, and is
 * held back 20 seconds. doWork loads the Upload and its Chunks, moves the upload to VERIFY, gets a
 * token, sends the POST and parses the reply. A verified reply sets SUCCESS, broadcasts it,
 * dispatches the next queued upload and makes sure cleanup work is enqueued. Every other outcome
 * throws a transient or persistent work exception, and onFail records FAILURE and also dispatches
 * from the queue.
 */
package com.zalvidor.vaultcomms.internal.uploader.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import com.zalvidor.vaultcomms.internal.database.model.Chunk;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;
import com.zalvidor.vaultcomms.internal.uploader.ErrorCode;
import com.zalvidor.vaultcomms.internal.uploader.VaultCompleteResponse;
import com.zalvidor.vaultcomms.internal.utils.ExceptionHandlingWorker;
import com.zalvidor.vaultcomms.internal.utils.HttpClientUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class posts to the VerifyUrl to complete the upload.
 */
public class CompleteUploadWorker extends BaseWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompleteUploadWorker.class);
    private static final String COMPLETE_TAG = "vault-comms:upload:complete";

    // initial delay before the work runs, in seconds.
    private static final int INITIAL_DELAY = 20;

    public CompleteUploadWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    public static OneTimeWorkRequest buildRequest(String mediaId, boolean requireUnmeteredNetwork,
                                                  boolean requireChargerConnected) {
        // The base builder receives the mediaId and both constraint flags, and the same mediaId is
        // also put into the input data below under the key "mediaId".
        OneTimeWorkRequest.Builder builder = BaseWorker.getRequestBuilder(CompleteUploadWorker.class,
                mediaId, requireUnmeteredNetwork, requireChargerConnected);
        builder.addTag("vault-comms:upload");
        builder.addTag(COMPLETE_TAG);
        builder.setInitialDelay(INITIAL_DELAY, TimeUnit.SECONDS);

        Data data = new Data.Builder()
                .putString("mediaId", mediaId)
                .build();

        builder.setInputData(data);

        return builder.build();
    }

    @Override
    protected void onFail() {
        // The order matters here: the stored state becomes FAILURE before listeners hear of it
        // with COMPLETE_ERROR, and only after that is the next queued upload dispatched, so the
        // queue still moves after a failure.
        uploadDao.setUploadStateForMediaId(mediaId, Upload.State.FAILURE);
        uploader.broadcastFailure(mediaId, ErrorCode.COMPLETE_ERROR);
        uploader.dispatchFromQueue();
    }

    @Override
    public Data doWork() throws ExceptionHandlingWorker.WorkException {
        LOGGER.info("Starting work with workId={}, mediaId={}", getId(), mediaId);

        // get the Upload and Chunks for this mediaId from the UploadDb
        Upload upload = uploadDao.getByMediaId(mediaId);
        List<Chunk> chunks;

        // can't do anything w/ no upload matching specified mediaId
        if (upload == null) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Could not find upload with mediaId=" + mediaId);
        }

        // Two states are accepted. CHUNKS is set by RequestForUploadWorker once the chunk rows are
        // stored. VERIFY is set by this method before its request and again on a retryable reply,
        // so a rerun still passes this check. Any other state, such as SUCCESS or FAILURE, throws
        // persistent.
        if (upload.state != Upload.State.CHUNKS && upload.state != Upload.State.VERIFY) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Unexpected upload state: " + upload.state);
        }

        // make sure all chunks have been uploaded before we try to complete. if there are any
        // left to be uploaded, fail permanently
        chunks = chunkDao.getAllChunksForUpload(upload.id);
        // One chunk in any state other than SUCCESS stops the whole completion. An empty chunk
        // list passes this loop without a throw.
        for (Chunk chunk : chunks) {
            if (chunk.state != Chunk.State.SUCCESS) {
                throw new ExceptionHandlingWorker.PersistentWorkException(
                        "Tried to complete even though not all chunks were successfully uploaded");
            }
        }

        // set state to verify
        uploadDao.setUploadStateForMediaId(mediaId, Upload.State.VERIFY);

        // make request body
        RequestBody body = HttpClientUtil.getEmptyRequestBody();

        // add auth header
        String token;
        // Token errors are split by type. SSLPeerUnverifiedException is a subclass of IOException,
        // so it must be caught before the IOException clause or the code would not compile; it
        // throws persistent. TokenException and any other IOException throw transient.
        try {
            token = identityClient.getToken().accessToken();
        } catch (IdentityClient.TokenException e) {
            throw new ExceptionHandlingWorker.TransientWorkException("Failed to obtain auth token for mediaId=" + mediaId);
        } catch (SSLPeerUnverifiedException e) {
            LOGGER.error("Got SSLPeerUnverifiedException while obtaining token (pinning problem?) for mediaId={} workId={}",
                    mediaId, getId(), e);

            throw new ExceptionHandlingWorker.PersistentWorkException(
                    "Got SSLPeerUnverifiedException while obtaining token (pinning problem?) for mediaId=" + mediaId);
        } catch (IOException e) {
            LOGGER.error("Got IOException while obtaining token for mediaId={} workId={}", mediaId, getId(), e);
            throw new ExceptionHandlingWorker.TransientWorkException("Got IOException while obtaining token for mediaId=" + mediaId);
        }

        Headers headers = HttpClientUtil.getAuthHeaders(provisioningData, token);

        // build POST request
        Request request = new Request.Builder()
                .url(upload.verifyUrl)
                .headers(headers)
                .post(body)
                .build();

        String responseText = doHttpRequest(request);
        VaultCompleteResponse completeResponse;

        completeResponse = VaultCompleteResponse.parseJson(responseText);
        // A reply that parses to null throws transient, the same exception type as a reply that is
        // not yet verified but has a retry time.
        if (completeResponse == null) {
            LOGGER.error("Got null VaultCompleteResponse for mediaId={} workId={}", mediaId, getId());
            throw new ExceptionHandlingWorker.TransientWorkException("Got null VaultCompleteResponse for mediaId=" + mediaId);
        }

        // On success the steps run in this order: state SUCCESS, then a broadcast with the vault
        // item id taken from the stored request, then dispatch of the next queued upload, then the
        // cleanup enqueue. Returning null means the work produces no output data.
        if (completeResponse.verified) {
            // if and only if verified is true, set to success
            uploadDao.setUploadStateForMediaId(mediaId, Upload.State.SUCCESS);
            uploader.broadcastSuccess(mediaId, upload.request.vaultItemId);
            uploader.dispatchFromQueue();
            CleanupWorker.ensureCleanupWorkerEnqueued(getApplicationContext());
            LOGGER.info("Finished work with workId={}, mediaId={}", getId(), mediaId);
            return null;
        } else {
            // if retryTime is non-null, then we should retry. set state to verify
            if (completeResponse.retryTime != null) {
                // VERIFY was already set before the request; setting it again before the transient
                // throw leaves the stored state as VERIFY, which the state check at the top
                // accepts on the next run.
                uploadDao.setUploadStateForMediaId(mediaId, Upload.State.VERIFY);
                LOGGER.info("Not yet verified (need to retry) for mediaId={} workId={}.", mediaId, getId());
                throw new ExceptionHandlingWorker.TransientWorkException("Vault says verification failed for mediaId=" + mediaId);
            } else {
                // if retryTime is null, then fail permanently
                LOGGER.error("Vault says verification failed irrecoverably for mediaId={} workId={}", mediaId, getId());
                throw new ExceptionHandlingWorker.PersistentWorkException("Vault says verification failed irrecoverably for mediaId=" + mediaId);
            }
        }
    }

    @Override
    protected int getMaxRetries() {
        return 25;
    }

    private long getRetryWaitMillis(Date retryTime) {
        // find how long we need to wait until the retry time.
        // if this results in a negative number just return 0.
        long millis = retryTime.getTime() - (new Date()).getTime();
        if (millis < 0) {
            millis = 0;
        }
        return millis;
    }
}
