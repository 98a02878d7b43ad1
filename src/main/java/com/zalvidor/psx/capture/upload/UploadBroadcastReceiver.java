/*
 * Handles broadcasts that control uploads: queuing or dequeuing the given capture ids, pausing or
 * resuming uploads, and cancelling every upload. On first receive it fetches the repository and
 * settings handles from the data provider and caches them in fields. The ids come from a string
 * list extra, and enqueue and dequeue do nothing but log when that list is missing or empty.
 * Repository writes run through the provider's executeDataTask, while pause and resume write the
 * user-pause setting directly.
 */
package com.zalvidor.psx.capture.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadBroadcastReceiver extends BroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadBroadcastReceiver.class);

    private static final String ACTION_RESUME = "com.zalvidor.psx.capture.service.upload.RESUME_UPLOADS";
    private static final String ACTION_PAUSE = "com.zalvidor.psx.capture.service.upload.PAUSE_UPLOADS";
    private static final String ACTION_CANCEL_ALL = "com.zalvidor.psx.capture.service.upload.CANCEL_UPLOADS";
    private static final String ACTION_ENQUEUE = "com.zalvidor.psx.capture.service.upload.ENQUEUE_UPLOAD";
    private static final String ACTION_DEQUEUE = "com.zalvidor.psx.capture.service.upload.DEQUEUE_UPLOAD";
    /**
     * Key of the string list extra that carries the capture ids for enqueue and dequeue.
     */
    private static final String EXTRA_CAPTURE_IDS = "capture_ids";

    private CaptureDataProvider dataProvider;
    private MediaRepository mediaRepository;
    private OperationalSettingsRepository captureSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handles are filled lazily because the receiver first gets a context in onReceive.
        // The lookup runs again if any of the three fields is still null.
        if (dataProvider == null || mediaRepository == null || captureSettings == null) {
            dataProvider = CaptureDataProvider.getInstance(context);
            mediaRepository = dataProvider.getMediaRepository();
            captureSettings = dataProvider.getOperationalSettingsRepository();
        }

        String action = intent.getAction();
        if (action != null && !action.isEmpty()) {
            ArrayList<String> captureIds = null;
            Bundle extras = intent.getExtras();
            // Ids are read only when extras are present. Otherwise captureIds stays null, and the
            // id-based actions log a warning.
            if (extras != null && extras.size() != 0) {
                captureIds = extras.getStringArrayList(EXTRA_CAPTURE_IDS);
            }

            switch (action) {
                case ACTION_ENQUEUE:
                    LOGGER.debug("Received enqueue broadcast");
                    if (captureIds != null && !captureIds.isEmpty()) {
                        // Copied into a local because the lambda needs an effectively final
                        // reference, and captureIds is assigned twice.
                        ArrayList<String> ids = captureIds;
                        dataProvider.executeDataTask(() -> {
                            mediaRepository.setUploadState(UploadState.QUEUED, ids);
                            // Runs after the state write in the same task, so the service is
                            // started only once the ids are marked queued.
                            UploadNotificationService.startUploads(context);
                        });
                    } else {
                        LOGGER.warn("No Capture ids provided, nothing to do.");
                    }
                    break;
                case ACTION_DEQUEUE:
                    LOGGER.debug("Received dequeue broadcast");
                    if (captureIds != null && !captureIds.isEmpty()) {
                        ArrayList<String> ids = captureIds;
                        // Dequeue only resets the state to NONE and neither starts nor stops the
                        // upload service.
                        dataProvider.executeDataTask(() -> mediaRepository.setUploadState(UploadState.NONE, ids));
                    } else {
                        LOGGER.warn("No Capture ids provided, nothing to do.");
                    }
                    break;
                case ACTION_PAUSE:
                    LOGGER.debug("Received pause broadcast");
                    // Pause and resume write the setting on the receiving thread, not through
                    // executeDataTask.
                    captureSettings.setUploadsPausedByUser(true);
                    break;
                case ACTION_RESUME:
                    LOGGER.debug("Received resume broadcast");
                    captureSettings.setUploadsPausedByUser(false);
                    break;
                case ACTION_CANCEL_ALL:
                    LOGGER.debug("Received cancel all broadcast");
                    dataProvider.executeDataTask(() -> mediaRepository.cancelAllUploads());
                    break;
                default:
                    LOGGER.warn("Received unrecognized broadcast, action={}", action);
                    break;
            }
        } else {
            LOGGER.warn("Received null or empty action.");
        }
    }
}
