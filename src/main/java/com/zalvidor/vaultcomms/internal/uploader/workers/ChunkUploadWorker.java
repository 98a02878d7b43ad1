package com.zalvidor.vaultcomms.internal.uploader.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import com.zalvidor.vaultcomms.internal.database.model.Chunk;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.uploader.ErrorCode;
import com.zalvidor.vaultcomms.internal.uploader.FileChunkRequestBody;
import com.zalvidor.vaultcomms.internal.utils.ExceptionHandlingWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A worker that uploads a specific chunk.
 */
public class ChunkUploadWorker extends BaseWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChunkUploadWorker.class);

    private int chunkId;
    /**
     * When the input has no chunk id, chunkId is -1, and that value is passed unchanged to the
     * chunk lookup.
     */
    private static final String INPUT_CHUNK_ID = "chunkId";

    /**
     * The value is "vault-comms:upload:chunk". It sits on top of UPLOAD_BASE_TAG, so chunk
     * requests carry both tags.
     */
    private static final String CHUNK_TAG = UPLOAD_BASE_TAG + ":chunk";

    public static OneTimeWorkRequest buildRequest(int chunkId,
                                                  String mediaId,
                                                  boolean requiresWifi,
                                                  boolean requiresCharging) {
        // Get a Builder that has already added the default tags to the WorkerRequest
        final OneTimeWorkRequest.Builder requestBuilder = getRequestBuilder(ChunkUploadWorker.class, mediaId, requiresWifi, requiresCharging);

        // Add the unique UPLOAD_BASE_TAG - so that we can find all WorkerRequest that pertain to an file/upload
        requestBuilder.addTag(UPLOAD_BASE_TAG);

        // Add the unique CHUNK_TAG so that we can find all WorkerRequests that represent chunk uploads.
        requestBuilder.addTag(CHUNK_TAG);

        // Set the InputData so that when the ChunkWorker does it's work
        // it knows which chunk to upload.
        final Data inputData = new Data.Builder()
                .putString(INPUT_MEDIA_ID, mediaId)
                .putInt(INPUT_CHUNK_ID, chunkId)
                .build();

        requestBuilder.setInputData(inputData);
        return requestBuilder.build();
    }

    public ChunkUploadWorker(Context context, WorkerParameters params) {
        super(context, params);

        // Which chunk are we uploading?
        this.chunkId = params.getInputData().getInt(INPUT_CHUNK_ID, -1);
    }

    @Override
    public Data doWork() throws WorkException {
        LOGGER.info("Starting chunk upload: workId={} chunkId={} mediaId={}", getId(), chunkId, mediaId);

        // Every lookup and consistency check below fails with PersistentWorkException, the same
        // kind doHttpRequest uses for a 401.
        final Chunk chunk = chunkDao.getById(chunkId);
        if (chunk == null) {
            throw new PersistentWorkException("Could not find chunk with id=" + chunkId);
        }

        final Upload upload = uploadDao.getById(chunk.uploadId);
        if (upload == null) {
            // Maybe the media file entry got deleted somehow?
            throw new PersistentWorkException("Could not find upload with id=" + chunk.uploadId);
        }

        if (upload.state != Upload.State.CHUNKS) {
            // Is it possible this may not be a fatal error and that we can continue?
            throw new PersistentWorkException("Unexpected upload state: " + upload.state);
        }
        // If the input mediaId is null this check also fails, because equals(null) returns false.
        if (! upload.mediaId.equals(mediaId)) {
            throw new PersistentWorkException("Media ID mismatch!");
        }

        final File file = new File(chunk.source.path);

        // RequestBody that streams requested portion of file to the server
        final FileChunkRequestBody requestBody;
        try {
            // In this constructor the length argument comes before the offset.
            requestBody = new FileChunkRequestBody(file, chunk.source.length, chunk.source.offset);
        } catch (FileNotFoundException e) {
            throw new PersistentWorkException(e);
        }
        // Progress updates are queued through executeDatabaseTask rather than written on the
        // calling thread.
        requestBody.addListener(this::onProgressUpdate);

        final Request.Builder builder = new Request.Builder();
        builder.url(chunk.destination.url)
               .method(chunk.destination.method, requestBody);

        // If we were given headers to add then add them.
        if (chunk.destination.headers != null) {
            for (Map.Entry<String, String> header : chunk.destination.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        // The response body is ignored. Any failure throws here, so the chunk is marked SUCCESS
        // only after a successful response.
        doHttpRequest(builder.build());

        chunkDao.setChunkStateForId(chunkId, Chunk.State.SUCCESS);
        // Progress is set to the full chunk length, so it shows completion whatever the last
        // listener callback reported.
        chunkDao.setChunkProgressBytesForId(chunkId, chunk.source.length);

        // kick off the next chunk to be uploaded
        uploader.dispatch(upload.mediaId);

        LOGGER.info("Finished work with workId={}, chunkId={} mediaId={}", getId(), chunkId, mediaId);

        return null;
    }

    @Override
    protected void onFail() {
        // One failed chunk fails the whole upload. The failure is broadcast, and dispatchFromQueue
        // lets queued uploads continue.
        chunkDao.setChunkStateForId(chunkId, Chunk.State.FAILURE);
        uploadDao.setUploadStateForMediaId(mediaId, Upload.State.FAILURE);
        uploader.broadcastFailure(mediaId, ErrorCode.STORAGE_SERVER_ERROR);
        uploader.dispatchFromQueue();
    }

    private void onProgressUpdate(long bytesUploaded) {
        database.executeDatabaseTask(() -> chunkDao.setChunkProgressBytesForId(chunkId, bytesUploaded));
    }

}
