package com.zalvidor.vaultcomms.internal.uploader.workers;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OverwritingInputMerger;
import androidx.work.WorkerParameters;

import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.internal.VaultCommsImpl;
import com.zalvidor.vaultcomms.internal.database.VaultCommsDatabase;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao;
import com.zalvidor.vaultcomms.internal.identity.IdentityClient;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;
import com.zalvidor.vaultcomms.internal.utils.ExceptionHandlingWorker;
import com.zalvidor.vaultcomms.internal.utils.WorkUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Upload workers.
 */
public abstract class BaseWorker extends ExceptionHandlingWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseWorker.class);

    @Inject
    protected OkHttpClient httpClient;

    @Inject
    protected VaultCommsImpl vaultComms;

    @Inject
    protected UploaderImpl uploader;

    @Inject
    protected VaultCommsDatabase database;

    @Inject
    protected MutableVaultProvisioningData provisioningData;

    @Inject
    protected IdentityClient identityClient;

    protected final UploadDao uploadDao;
    protected final ChunkDao chunkDao;
    protected String mediaId;

    public static final String INPUT_MEDIA_ID = "mediaId";
    /**
     * This is in seconds and is used with a LINEAR policy, so successive retries wait about 10 s,
     * 20 s, 30 s and so on.
     */
    public static final int BACKOFF_DELAY = 10;

    // "vault-comms" is added as a default tag to all of our Work Requests (in getRequestBuilder()).
    // This unique tag is added in addition to that in order to make it easy to find all queued
    // Uploads (WorkRequests).
    public static final String UPLOAD_BASE_TAG = "vault-comms:upload";

    public BaseWorker(Context context, WorkerParameters params) {
        super(context, params);
        // Injection has to finish first, because database is an injected field and the DAO
        // assignments below read it.
        VaultCommsImpl.getComponent(context).inject(this);
        // This is null when the input data has no INPUT_MEDIA_ID entry.
        // ChunkUploadWorker.buildRequest always sets it.
        mediaId = params.getInputData().getString(INPUT_MEDIA_ID);
        uploadDao = database.uploadDao();
        chunkDao = database.chunkDao();
    }

    /**
     * An unmetered network is stricter than CONNECTED, so the flag picks one or the other.
     * Charging is required only when requireCharging is true.
     */
    protected static Constraints buildConstraints(boolean requireUnmeteredNetwork, boolean requireCharging) {
        final Constraints.Builder constraintsBuilder = new Constraints.Builder();

        if (requireUnmeteredNetwork) {
            constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
        } else {
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        }

        constraintsBuilder.setRequiresCharging(requireCharging);

        return constraintsBuilder.build();
    }

    // Get a default, predefined Request that subclasses can add to to build their custom Requests.
    protected static OneTimeWorkRequest.Builder getRequestBuilder(Class<? extends ListenableWorker> classToAddTo,
                                                                  String mediaId,
                                                                  boolean requireUnmeteredNetwork,
                                                                  boolean requireCharging) {
        final OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(classToAddTo);

        // Add the Vault CommsLib tag
        workRequestBuilder.addTag("vault-comms");

        // Add a tag with our MediaID so we can find Uploads using that MediaID
        workRequestBuilder.addTag(WorkUtil.mediaIdToTag(mediaId));

        // Set the Constraints
        workRequestBuilder.setConstraints(buildConstraints(requireUnmeteredNetwork, requireCharging));

        // Merge prerequisite outputs, later values overwriting earlier ones.
        workRequestBuilder.setInputMerger(OverwritingInputMerger.class);

        // Retry with a linear back off if the work fails
        workRequestBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, BACKOFF_DELAY, TimeUnit.SECONDS);

        // Keep the worker's result for at least two days
        workRequestBuilder.keepResultsForAtLeast(2, TimeUnit.DAYS);

        return workRequestBuilder;
    }

    @Override
    public void onStopped() {
        // WorkManager calls this when the work is stopped, for example on cancellation or when
        // constraints stop being met. It reports this work id against its mediaId.
        uploader.onWorkerStopped(mediaId, getId());
    }

    // Execute an HTTP request, mapping failures to work exceptions, and return the response body.
    protected String doHttpRequest(Request request) throws PersistentWorkException, TransientWorkException {
        // A 401 becomes a persistent failure, because retrying the same request would get the same
        // answer. Every other non-2xx code and every IOException becomes transient. On success the
        // whole body is read into memory as a String.
        try (final Response response = httpClient.newCall(request).execute()) {
            if (! response.isSuccessful()) {
                if (response.code() == 401) {
                    LOGGER.warn("Got a '401 Unauthorized' response. workId={}", getId());
                    throw new PersistentWorkException("Got a '401 Unauthorized' response");
                }
                LOGGER.error("Got unexpected response code {}, workId={}", response.code(), getId());
                throw new TransientWorkException("Got unexpected response code: " + response.code());
            }
            try (final ResponseBody body = response.body()) {
                return body.string();
            }
        } catch (SSLPeerUnverifiedException e) {
            // SSLPeerUnverifiedException is an IOException, so this catch has to come before the
            // IOException one. Java rejects the reverse order, and without it the error would be
            // treated as transient.
            LOGGER.error("Got SSLPeerUnverifiedException while executing request (pinning problem?). workId={}", getId(), e);
            throw new PersistentWorkException("Got SSLPeerUnverifiedException while executing request (pinning problem?)", e);
        } catch (IOException e) {
            LOGGER.error("Got IOException while executing request. workId={})", getId(), e);
            throw new TransientWorkException("Got IOException while executing request", e);
        }
    }

}
