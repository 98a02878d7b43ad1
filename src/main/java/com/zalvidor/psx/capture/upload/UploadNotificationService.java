/*
 * Runs as a foreground service while uploads are pending, keeping one notification current and
 * pausing or resuming the uploader. onCreate shows the foreground notification first, then
 * observes the upload queue, the upload counts, the combined approval, the per-media progress and
 * the overall percentage. A change in approval pauses or resumes the uploader, and a change in
 * counts stops the service once the summary is idle. When a stored setting enables it, the service
 * also broadcasts per-capture changes and a whole-queue summary, including one final summary on
 * destroy.
 */
package com.zalvidor.psx.capture.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.gallery.GalleryActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service shows the upload progress in a notification,
 * pauses the uploader when uploading is not allowed and
 * broadcasts upload events.
 */
public class UploadNotificationService extends LifecycleService {

    /**
     * Indicating that the upload state of the app has changed.
     * The states of uploading items is included.
     */
    private static final String ACTION_UPLOAD_STATE =
        "com.zalvidor.psx.capture.service.upload.ACTION_UPLOAD_SERVICE_STATE";

    /**
     * Indicating the a particular capture has had a change in progress.
     */
    private static final String ACTION_UPLOAD_PROGRESS =
        "com.zalvidor.psx.capture.service.upload.UPLOAD_PROGRESS";

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadNotificationService.class);
    /**
     * The same id is used for startForeground, for later notify calls and as the PendingIntent
     * request code, so each update replaces the one notification.
     */
    private static final int UPLOAD_NOTI_ID = 1;
    /**
     * Channel id, used both when the channel is created and when each notification is built. The
     * name users see comes from a string resource.
     */
    private static final String UPLOAD_NOTI_CHANNEL = "Motorola Capture Upload";

    /**
     * Last overall percentage, kept so the notification and the state broadcast can use it outside
     * its callback.
     */
    private float progressPercent = 0;
    private UploadApprovalLiveData uploadApproval;
    private LiveData<UploadsSummary> uploadCounts;
    private LiveData<List<MediaSummary>> uploadQueue;
    /**
     * Last values broadcast for each media id, so that a progress broadcast goes out only when one
     * of them changes.
     */
    private Map<String, BroadcastData> broadcastData = new HashMap<>();

    /**
     * Ensures the notification channel is created at most once per service instance.
     */
    private boolean channelCreated = false;
    private CaptureDataProvider dataProvider;
    /**
     * Read once in onCreate, so a later change to the setting takes effect only when the service
     * is created again.
     */
    private boolean isBroadcastEnabled;
    private MediaRepository mediaRepository;

    private LiveData<Float> overallUploadProgress;
    private Uploader uploader;
    private LiveData<List<UploadProgress>> uploadProgress;

    /**
     * Start the upload service.
     *
     * @param context The application context to use.
     */
    public static void startUploads(Context context) {
        // From API 26 this start requires the service to call startForeground promptly, which
        // onCreate does first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, UploadNotificationService.class));
        } else {
            context.startService(new Intent(context, UploadNotificationService.class));
        }
    }

    @Override
    public void onCreate() {
        LOGGER.debug("onCreate");

        super.onCreate();
        // Shown right away with a default notification, because counts and approval are not known
        // yet. Null arguments skip the status text.
        startForeground(UPLOAD_NOTI_ID, buildNotification(null, null));

        // Check whether upload events should be broadcast.
        dataProvider = CaptureDataProvider.getInstance(getApplication());
        OperationalSettingsRepository captureSettings = dataProvider.getOperationalSettingsRepository();
        isBroadcastEnabled = captureSettings.isBroadcastUploadEventsEnabled();
        mediaRepository = dataProvider.getMediaRepository();

        uploader = VaultComms.getInstance(this).getUploader();

        // Queued, uploading, done and failed media are tracked, so broadcasts follow a capture
        // from queuing to its result.
        uploadQueue = mediaRepository.getMediaSummaries(
            UploadState.QUEUED,
            UploadState.UPLOADING,
            UploadState.DONE,
            UploadState.FAILED);
        uploadQueue.observe(this, this::onUploadQueueChange);

        uploadCounts = mediaRepository.getMediaUploadSummary();
        uploadCounts.observe(this, this::onUploadCountChanged);

        // Observing with the service lifecycle keeps the mediator's sources active only while the
        // service is running.
        uploadApproval = new UploadApprovalLiveData(this);
        uploadApproval.observe(this, this::onUploadApprovalChanged);

        uploadProgress = uploader.getUploadProgressLiveData();
        uploadProgress.observe(this, this::onUploadProgressUpdate);

        overallUploadProgress = new OverallUploadProgressLiveData(getApplicationContext());
        overallUploadProgress.observe(this, this::onOverallUploadProgressUpdate);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LOGGER.debug("onStartCommand");

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed. The intent carries
        // nothing this service reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGGER.debug("Destroying upload service");

        // A final state broadcast shows listeners the queue as it stood when the service stopped.
        if (isBroadcastEnabled) {
            sendUploadStateBroadcast();
        }
    }

    /**
     * Called when the upload queue has changed.
     * Broadcasts the changes of each capture.
     *
     * @param queue The current upload queue.
     */
    private void onUploadQueueChange(List<MediaSummary> queue) {
        if (isBroadcastEnabled) {
            for (MediaSummary summary : queue) {

                // Get or create the broadcast data for the capture.
                BroadcastData data = broadcastData.get(summary.mediaId);
                // A capture seen for the first time gets an entry whose state is empty. The first
                // comparison therefore differs for any non-empty state name, and the new capture
                // is broadcast.
                if (data == null) {
                    data = new BroadcastData();
                    data.id = summary.mediaId;
                    broadcastData.put(summary.mediaId, data);
                }

                boolean changed = false;
                String newState = summary.uploadState.toString();

                // Has the upload state changed?
                if (!data.state.equals(newState)) {
                    data.state = newState;
                    changed = true;
                }

                // Has the vault id changed?
                if (!Objects.equals(data.vaultId, summary.vaultId)) {
                    data.vaultId = summary.vaultId;
                    changed = true;
                }

                if (changed) {
                    sendUploadProgressBroadcast(data);
                }
            }
        }
    }

    private void onUploadProgressUpdate(List<UploadProgress> progressList) {
        if (isBroadcastEnabled) {
            for (UploadProgress progress : progressList) {
                // Truncated to a whole percent, so small changes send no broadcast. For example,
                // 41.2 and then 41.9 both give 41.
                int percent = (int) progress.getUploadPercent();
                BroadcastData data = broadcastData.get(progress.getMediaId());

                // Progress for media that no queue update has reported yet has no entry and is
                // skipped.
                if (data != null && data.progress != percent) {
                    data.progress = percent;
                    sendUploadProgressBroadcast(data);
                }
            }
        }
    }

    private void onOverallUploadProgressUpdate(Float next) {
        progressPercent = next;
        // Reads the latest counts and approval directly. Until both have values,
        // updateNotification does nothing.
        updateNotification(uploadCounts.getValue(), uploadApproval.getValue());
    }

    private void onUploadApprovalChanged(UploadApproval approval) {
        updateNotification(uploadCounts.getValue(), approval);
        // The uploader is paused whenever approval blocks uploading, for example NEED_WIFI, and
        // resumed on GRANTED.
        uploader.setPausedState(!approval.canUpload);
    }

    private void onUploadCountChanged(UploadsSummary summary) {
        if (summary != null && summary.isIdle()) {
            // stopSelf ends the service, but the notification is still updated below in this same
            // call.
            stopSelf();
        }

        updateNotification(summary, uploadApproval.getValue());
    }

    private void sendUploadProgressBroadcast(BroadcastData data) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPLOAD_PROGRESS);
        intent.putExtra("capture_id", data.id);
        intent.putExtra("upload_state", data.state);
        intent.putExtra("upload_progress", data.progress);
        // The extras mirror the BroadcastData fields, so a listener receives the state, percent
        // and vault id together.
        intent.putExtra("vault_id", data.vaultId);

        LOGGER.debug(
            "sendUploadProgressBroadcast: capture_id={}, upload_state={}, upload_progress={}, vault_id={}",
            data.id, data.state, data.progress, data.vaultId);

        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Send the current status of the upload queue and approval state.
     */
    private void sendUploadStateBroadcast() {
        // uploadQueue is null only before onCreate has assigned it.
        if (uploadQueue == null) {
            return;
        }

        List<MediaSummary> data = uploadQueue.getValue();

        if (data != null) {
            ArrayList<String> idsQueued = new ArrayList<>();
            ArrayList<String> idsFailed = new ArrayList<>();
            ArrayList<String> idsDone = new ArrayList<>();
            ArrayList<String> idsUploading = new ArrayList<>();

            for (MediaSummary summary : data) {
                switch (summary.uploadState) {
                    case QUEUED:
                        idsQueued.add(summary.mediaId);
                        break;
                    case FAILED:
                        idsFailed.add(summary.mediaId);
                        break;
                    case DONE:
                        idsDone.add(summary.mediaId);
                        break;
                    case UPLOADING:
                        idsUploading.add(summary.mediaId);
                        break;
                    // The queue query asks only for these four states, so nothing else is expected
                    // here.
                    default:
                        break;
                }
            }

            Intent intent = new Intent();
            intent.setAction(ACTION_UPLOAD_STATE);
            intent.putStringArrayListExtra("ids_queued", idsQueued);
            intent.putStringArrayListExtra("ids_failed", idsFailed);
            intent.putStringArrayListExtra("ids_uploading", idsUploading);
            intent.putStringArrayListExtra("ids_done", idsDone);
            intent.putExtra("upload_permission", uploadApproval.getValue().toString());
            intent.putExtra("overall_progress", progressPercent);
            getApplicationContext().sendBroadcast(intent);
        }
    }

    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            // A missing notification service is treated as unrecoverable and fails whichever call
            // needed it.
            throw new IllegalStateException("Failed to create notification manager.");
        }

        return notificationManager;
    }

    /**
     * Updates the notification with the new summary and approval
     * state.
     */
    private void updateNotification(UploadsSummary summary, UploadApproval state) {
        // Counts and approval come from separate asynchronous sources, so nothing is shown until
        // both have emitted. After that, each change to counts, approval or overall progress also
        // sends a state broadcast when broadcasting is enabled.
        if (summary != null && state != null) {
            getNotificationManager().notify(UPLOAD_NOTI_ID, buildNotification(summary, state));

            if (isBroadcastEnabled) {
                sendUploadStateBroadcast();
            }
        }
    }

    /**
     * Construct the notification information from
     * the summary and approval state.
     */
    private Notification buildNotification(UploadsSummary summary,
                                           UploadApproval state) {

        // Create the notification channel if its API 26+. Only needs to be called once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
            // Channels exist only from API 26, and earlier versions ignore the channel id passed
            // to the builder.
            NotificationManager manager = getNotificationManager();
            String channelName = getString(R.string.notification_channel_name);
            NotificationChannel channel =
                new NotificationChannel(UPLOAD_NOTI_CHANNEL, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            channelCreated = true;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, GalleryActivity.class));
        PendingIntent launchIntent =
            PendingIntent.getActivity(this, UPLOAD_NOTI_ID, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, UPLOAD_NOTI_CHANNEL)
            .setLocalOnly(true)
            .setSmallIcon(R.drawable.ic_cloud_upload)
            .setContentTitle(getString(R.string.notification_title_uploading))
            .setContentIntent(launchIntent);

        // If there is no data, then show the default notification.
        if (summary != null && state != null) {
            // Update the text to reflect the state
            // of the upload queue.
            builder.setNumber(summary.getRemaining());

            // The order of these checks sets precedence. A blocked approval shows its reason even
            // while uploads are active. Next comes active uploading with a progress bar, then
            // failures, then completion. Otherwise the notification stays ongoing with no status
            // text.
            if (!state.canUpload) {
                builder.setContentText(getString(state.stringId));
                builder.setOngoing(false);
            } else if (summary.isUploading()) {
                builder.setContentText(getString(R.string.notification_content_uploading));
                builder.setOngoing(true);
                // The maximum of 100 matches the percentage range. The value is truncated, so 25.7
                // shows as 25.
                builder.setProgress(100, (int) progressPercent, false);
            } else if (summary.failed > 0) {
                // There are failed uploads so mention that.
                builder.setContentText(getString(R.string.gallery_progress_unable_contact));
                builder.setOngoing(false);
            } else if (summary.queued == 0) {
                // Uploading is complete.
                builder.setContentText(getString(R.string.notification_content_done));
                builder.setOngoing(false);
            } else {
                // To get here, we know there are uploads waiting,
                // so keep the notification ongoing.
                builder.setOngoing(true);
            }
        }

        return builder.build();
    }

    /**
     * Utility class used for tracking what was last reported to any
     * attached broadcasts.
     */
    static class BroadcastData {
        /**
         * The fields start as empty strings rather than null, so the equals check in
         * onUploadQueueChange works on a new entry. vaultId stays null until a summary supplies
         * one.
         */
        String id = "";
        String state = "";
        int progress = 0;
        String vaultId;
    }
}
