/*
 * Sends the request-for-upload for one queued upload and turns the server's reply into stored
 * chunk records. buildRequest makes a tagged one-time work request with the mediaId as input.
 * doWork broadcasts a starting status and requires the Upload to be in state RFU. It builds a
 * VaultManifest from provisioning data and the upload's request, wraps it in a VaultRfuRequest,
 * and PUTs its JSON with an auth header. From the reply it stores one Chunk per destination chunk
 * of each returned file, saves the completion URL as verifyUrl, moves the upload to CHUNKS and
 * dispatches that upload; onFail instead records FAILURE and dispatches from the queue.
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
import com.zalvidor.vaultcomms.internal.uploader.VaultManifest;
import com.zalvidor.vaultcomms.internal.uploader.VaultRfuRequest;
import com.zalvidor.vaultcomms.internal.uploader.VaultRfuResponse;
import com.zalvidor.vaultcomms.internal.utils.ExceptionHandlingWorker;
import com.zalvidor.vaultcomms.internal.utils.HttpClientUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for sending the RFU request to Vault and updating the corresponding
 * Upload entity for the RFU response
 */
public class RequestForUploadWorker extends BaseWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestForUploadWorker.class);
    /**
     * The URL is built as getVaultUrl() + RFU_PATH + incident id, so this trailing slash is the
     * separator before the id. For example, incident id abc gives a URL ending in /incidents/abc.
     */
    private static final String RFU_PATH = "/api/vault-upload/v1.0/incidents/";
    public static final String RFU_TAG = "vault-comms:upload:rfu";

    public RequestForUploadWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    public static OneTimeWorkRequest buildRequest(String mediaId, boolean requireUnmeteredNetwork,
                                                  boolean requireChargerConnected) {
        OneTimeWorkRequest.Builder builder = BaseWorker.getRequestBuilder(RequestForUploadWorker.class,
                mediaId, requireUnmeteredNetwork, requireChargerConnected);
        builder.addTag("vault-comms:upload");
        builder.addTag(RFU_TAG);

        Data data = new Data.Builder()
                .putString("mediaId", mediaId)
                .build();

        builder.setInputData(data);

        return builder.build();
    }

    @Override
    protected void onFail() {
        uploadDao.setUploadStateForMediaId(mediaId, Upload.State.FAILURE);
        uploader.broadcastFailure(this.mediaId, ErrorCode.REQUEST_FOR_UPLOAD_ERROR);
        uploader.dispatchFromQueue();
    }

    @Override
    public Data doWork() throws ExceptionHandlingWorker.WorkException {
        LOGGER.info("Starting work with workId={} mediaId={}", getId(), mediaId);

        // broadcast INCIDENT_UPLOAD_STARTING
        uploader.broadcastStatus(this.mediaId,
                "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_STARTING");

        Upload upload = uploadDao.getByMediaId(mediaId);
        String json;

        // can't do anything w/ no upload matching specified mediaId
        if (upload == null) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Could not find upload with mediaId=" + mediaId);
        }
        // Only RFU is accepted. A successful run moves the state to CHUNKS, so a second run for
        // the same mediaId throws here instead of inserting its chunks a second time.
        if (upload.state != Upload.State.RFU) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Unexpected upload state: " + upload.state);
        }

        LOGGER.info("Filename is {} for upload with mediaId={}", upload.request.file.name, mediaId);

        VaultManifest manifest = new VaultManifest();
        manifest.device = new VaultManifest.Device(provisioningData);

        // add the manifest incident
        try {
            manifest.incident = upload.request.buildManifestIncident();
        } catch (IOException e) {
            // Failing to build the incident throws persistent, as do failures to build the request
            // and an empty payload below. Token failures other than SSLPeerUnverifiedException,
            // and a reply that parses to null, throw transient.
            throw new ExceptionHandlingWorker.PersistentWorkException("Failed to build manifest incident", e);
        }

        // construct map of filename to unique key
        Map<String, String> fileMap = manifest.getFileMap();

        LOGGER.debug("Built manifest: " + manifest.toJson());

        // build VaultRfuRequest
        VaultRfuRequest request;
        try {
            request = new VaultRfuRequest(manifest, provisioningData);
        } catch (IOException | JoseException | GeneralSecurityException e) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Failed to build VaultRfuRequest", e);
        }

        json = request.toJson();

        if (json == null || json.isEmpty()) {
            throw new ExceptionHandlingWorker.PersistentWorkException("Null or empty payload");
        }

        // make RequestBody
        RequestBody body = RequestBody.create(json, MediaType.get("application/json"));

        // make RFU url
        String url = provisioningData.getVaultUrl() + RFU_PATH + manifest.incident.id;

        // add auth header
        String token;
        // SSLPeerUnverifiedException is caught before the multi-catch that includes its superclass
        // IOException, so a peer-verification failure throws persistent while the other token
        // errors throw transient.
        try {
            token = identityClient.getToken().accessToken();
        } catch (SSLPeerUnverifiedException e) {
            LOGGER.error("Got SSLPeerUnverifiedException while obtaining token (pinning problem?)", e);
            throw new ExceptionHandlingWorker.PersistentWorkException("Got SSLPeerUnverifiedException while obtaining token (pinning problem?)", e);
        } catch (IdentityClient.TokenException | IOException e) {
            LOGGER.error("Got exception while obtaining token for mediaId={} workId={}", mediaId, getId(), e);
            throw new ExceptionHandlingWorker.TransientWorkException("Failed to obtain auth token.", e);
        }

        Headers headers = HttpClientUtil.getAuthHeaders(provisioningData, token);

        // build PUT request
        Request rfuRequest = new Request.Builder()
                .url(url)
                .headers(headers)
                .put(body)
                .build();

        String responseText = doHttpRequest(rfuRequest);
        VaultRfuResponse rfuResponse;

        rfuResponse = VaultRfuResponse.parseJson(responseText);
        if (rfuResponse == null) {
            throw new ExceptionHandlingWorker.TransientWorkException("Got null rfuResponse");
        }
        LOGGER.debug("Got successful response");

        // build Chunk objects from rfuResponse
        List<Chunk> chunks = new ArrayList<>();
        // The nested loop flattens files and their destination chunks into one list. For example,
        // two files with 3 and 2 chunks give 5 Chunk rows, each tied to this upload and to its
        // file's unique key.
        for (VaultRfuResponse.File file : rfuResponse.files) {
            String uniqueKey = fileMap.get(file.file.name);
            for (VaultRfuResponse.File.Chunk chunk : file.destination.chunks) {
                chunks.add(new Chunk(upload, chunk, uniqueKey));
            }
        }
        LOGGER.info("Server told us to upload {} chunks for mediaId={} workId={}", chunks.size(), mediaId, getId());

        // insert Chunk objects
        chunkDao.insert(chunks);

        // update upload entity w/ state = uploading_chunks & verifyUrl = rfuResponse.completionUrl
        uploadDao.setVerifyUrlForMediaId(mediaId, rfuResponse.completionUrl);
        uploadDao.setUploadStateForMediaId(mediaId, Upload.State.CHUNKS);

        // only dispatch the specified mediaId
        uploader.dispatch(upload.mediaId);
        LOGGER.info("Finished work with workId={}, mediaId={}", getId(), mediaId);

        return null;
    }
}
