/*
 * Receives upload status broadcasts from vault-comms and reflects them in the capture app. Log
 * snapshot uploads, recognised by a media id ending in ".log", only have their local file removed
 * once the upload finishes or fails. For other media ids, the work is handed to the data
 * provider's task executor. That task checks upload progress for cancellation, then maps the
 * action to an UploadState on the media repository and stores the vault item id on success.
 */
package com.zalvidor.psx.capture.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.reporting.EventFactory;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.VaultComms;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultCommsBroadcastReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(VaultCommsBroadcastReceiver.class);

    private CaptureDataProvider dataProvider;
    private MediaRepository mediaRepository;
    private Uploader uploader;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dependencies are resolved from the context on the first broadcast and reused for as long
        // as this receiver instance lives.
        if (dataProvider == null || mediaRepository == null || uploader == null) {
            dataProvider = CaptureDataProvider.getInstance(context);
            mediaRepository = dataProvider.getMediaRepository();
            uploader = VaultComms.getInstance(context).getUploader();
        }
        if (intent.getExtras() == null) {
            LOGGER.warn("Received empty callback from UploadAgent.");
            return;
        }
        final String mediaId = intent.getExtras().getString("mediaId");
        final String vaultItemId = intent.getExtras().getString("vaultItemId");
        // Bundle.getInt returns 0 when the extra is absent, so a broadcast without an error code
        // reports "0".
        final String errorCode = String.valueOf(intent.getExtras().getInt("errorCode"));
        final String errorMsg = intent.getExtras().getString("errorMessage");
        final String action = intent.getAction();

        // A null or empty action is logged and ignored before any file or repository work.
        if (action == null || action.isEmpty()) {
            LOGGER.warn("Invalid action from vault-comms.");
            return;
        }

        LOGGER.debug("Receiving a response from vault-comms: {}", action);

        // special handling of log snapshot uploads
        if (mediaId.endsWith(".log")) {
            // Only DONE and FAILED delete the snapshot; any other action for a .log id returns
            // without doing anything, and log snapshots never reach the media repository.
            if (action.equals("com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_DONE")
                    || action.equals("com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_FAILED")) {
                // delete the snapshot on upload done or failed
                LOGGER.debug("Deleting log snapshot {}", mediaId);
                // The path comes from the LOG storage location for this file name, and deletion
                // only happens when it exists and is a regular file.
                File logSnapshot = new File(Storage.getFileLocation(context, Storage.DataType.LOG, mediaId).getPath());
                if (logSnapshot.exists() && logSnapshot.isFile()) {
                    logSnapshot.delete();
                }
            }
            return;
        }

        // Status handling runs through dataProvider.executeDataTask, so the progress lookup and
        // repository writes are not made directly inside onReceive.
        dataProvider.executeDataTask(() -> {
            // Retrieve upload progress from Vault Comms
            UploadProgress uploadProgress = uploader.getUploadProgressForMediaId(mediaId);

            // Broadcasts for a cancelled upload are dropped so they cannot change the stored
            // upload state.
            if (uploadProgress != null && uploadProgress.isCancelled()) {
                LOGGER.info("Ignoring broadcast because upload was cancelled (mediaId={}, action={})", mediaId, action);
                return;
            }

            // Actions not listed here match no case and change nothing.
            switch (action) {
                case "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_STARTING": {
                    LOGGER.info("Upload Starting for Id={}", mediaId);
                    mediaRepository.setUploadStateWithoutNotifyingUploader(UploadState.UPLOADING, mediaId);
                    break;
                }
                // DONE stores the vault item id only when one was supplied, but marks the media
                // DONE either way.
                case "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_DONE": {
                    LOGGER.info("Upload Complete for Id={} VaultItemId={}", mediaId, vaultItemId);
                    // Let's make sure we actually got a vault id from Vault Comms
                    if (vaultItemId != null) {
                        mediaRepository.setVaultId(mediaId, vaultItemId);
                    } else {
                        LOGGER.error("DONE action: got null vault ID. Media={}", mediaId);
                    }
                    mediaRepository.setUploadStateWithoutNotifyingUploader(UploadState.DONE, mediaId);
                    break;
                }
                case "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_FAILED": {
                    LOGGER.warn("Upload Failure for Id={}: code={}, msg={}", mediaId, errorCode, errorMsg);
                    // Failures are also reported through EventFactory with the code and message
                    // before the state becomes FAILED.
                    EventFactory.uploadFailed(errorCode, errorMsg);
                    mediaRepository.setUploadStateWithoutNotifyingUploader(UploadState.FAILED, mediaId);
                    break;
                }
                case "com.zalvidor.vaultcomms.internal.uploader.intent.action.INCIDENT_UPLOAD_PAUSED": {
                    LOGGER.info("Upload Paused for Id={}", mediaId);
                    // A paused upload goes back to QUEUED; there is no separate paused state.
                    mediaRepository.setUploadStateWithoutNotifyingUploader(UploadState.QUEUED, mediaId);
                    break;
                }
            }
        });
    }
}
