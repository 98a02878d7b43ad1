package com.zalvidor.psx.capture.upload;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.testutil.DeviceConditions;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.psx.capture.testutil.SyncWorkManager;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.VaultComms;
import com.zalvidor.vaultcomms.internal.VaultCommsImpl;
import com.zalvidor.vaultcomms.internal.database.model.ProgressSummary;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Uploads on a registered device against the loopback stand-in of the servers, through the real
 * receivers, notification service, uploader and its workers (WorkManager run synchronously).
 */
@RunWith(HostRunner.class)
public class UploadsTest {
    private static final String ACTION = "com.zalvidor.psx.capture.service.upload.";

    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private Application app;
    private CaptureDataProvider data;
    private MediaRepository repository;
    private OperationalSettingsRepository settings;
    private SyncWorkManager workManager;
    private NotificationManager notifications;
    private final List<Integer> notificationNumbers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        workManager = SyncWorkManager.install(app);
        // The vault client made at start holds the WorkManager of that time: make it afresh.
        VaultCommsImpl.vaultCommsComponent = null;
        device.register(device.server().newRegistrationUrl());
        data = CaptureDataProvider.getInstance(app);
        repository = data.getMediaRepository();
        settings = data.getOperationalSettingsRepository();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DeviceConditions.wifi(app);
    }

    @After
    public void tearDown() {
        // Work still coming (the log upload after the last item) must not start once the test and
        // its app are gone: a worker would bring up the vault client again for the next test.
        workManager.hold(true);
    }

    /**
     * Another app enqueues two captures: both go up in chunks, with their tags and locations, and
     * end DONE with their vault ids, COMPLETE and without their files; the notification counts
     * down and the service ends.
     */
    @Test
    public void anotherAppEnqueuesASelectionThatUploads() throws Exception {
        device.server().setChunkSize(100);
        Media first = newMedia(250);
        Media second = newMedia(5000);
        onDataThread(data, () -> {
            repository.addTagToCaptures(data.getDatabase().tagDao().findTag("case-type", "theft").getId(), first.getId());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.25);
            fix.setLongitude(-1.5);
            fix.setTime(System.currentTimeMillis());
            repository.addGps(first.getId(), fix);
            return null;
        });

        broadcast("ENQUEUE_UPLOAD", first, second);
        UploadNotificationService service = startedService();

        waitUntil(() -> isIn(UploadState.DONE, first, second) && shadowOf(service).isStoppedBySelf());
        for (Media sent : Arrays.asList(first, second)) {
            Media stored = media(sent.getId());
            assertEquals(MediaState.COMPLETE, stored.getMediaState());
            assertEquals(progress(sent).getVaultId(), stored.getVaultId());
            assertNull(stored.getFilePath());
            assertFalse(new File(sent.getFilePath()).exists());
        }
        assertEquals(Arrays.asList(2, 1), notificationNumbers);
        String manifest = device.server().manifest(
                ((ProgressSummary) progress(first)).uploadRequest.vaultIncidentId).toString();
        assertTrue(manifest, manifest.contains("{\"key\":\"_si_tagname\",\"value\":\"case-type::theft\"}"));
        assertTrue(manifest, manifest.contains("\"latitude\":51.25"));
    }

    /** One item goes up, and a copy of the app's log goes up after it, then the copy is deleted. */
    @Test
    public void systemLogGoesUpWithTheLastUpload() throws Exception {
        File log = new File(Storage.getFileLocation(app, Storage.DataType.LOG, "capture.log").getPath());
        if (!log.exists()) {
            write(log, 100);
        }
        Media item = newMedia(300);

        queue(item);
        startedService();

        waitUntil(() -> isIn(UploadState.DONE, item) && uploadedLog() != null);
        File copy = new File(log.getParentFile(), uploadedLog());
        waitUntil(() -> !copy.exists());
        assertTrue(log.exists());
    }

    /** Uploads cut off by the end of the process go on when the app starts again. */
    @Test
    public void restartResumesUploadsLeftUploading() throws Exception {
        Media item = newMedia(300);
        workManager.hold(true);
        queue(item);
        waitUntil(() -> progress(item) != null && progress(item).isWorking());

        restartProcess();

        waitUntil(() -> isIn(UploadState.DONE, item));
        assertEquals(MediaState.COMPLETE, media(item.getId()).getMediaState());
    }

    /**
     * The server is out of reach: the worker gives up, the media is FAILED. Once the server is back,
     * the upload goes again, whole, at the next start.
     */
    @Test
    public void failedUploadIsSentAgainAtTheNextStart() throws Exception {
        Media item = newMedia(300);
        byte[] bytes = Files.readAllBytes(new File(item.getFilePath()).toPath());
        device.server().setDown(true);
        queue(item);
        startedService();
        waitUntil(() -> isIn(UploadState.FAILED, item));
        assertTrue(progress(item).isFailed());

        device.server().setDown(false);
        restartProcess();

        waitUntil(() -> isIn(UploadState.DONE, item));
        assertEquals(MediaState.COMPLETE, media(item.getId()).getMediaState());
        String incident = ((ProgressSummary) progress(item)).uploadRequest.vaultIncidentId;
        assertArrayEquals(bytes, device.server().storedBytes(incident, new File(item.getFilePath()).getName()));
    }

    /** PAUSE_UPLOADS stops the uploads where they are, RESUME_UPLOADS carries them on. */
    @Test
    public void pauseAndResumeAllUploads() throws Exception {
        Media item = newMedia(300);
        workManager.hold(true);
        queue(item);
        UploadNotificationService service = startedService();

        app.sendBroadcast(new Intent(ACTION + "PAUSE_UPLOADS").setPackage(app.getPackageName()));
        waitUntil(() -> uploader().isPaused() && shown(R.string.notification_content_paused));
        workManager.hold(false);
        Media later = newMedia(200);
        queue(later);
        waitUntil(() -> progress(later) != null);
        assertFalse(progress(later).isStarted());
        assertEquals(UploadState.QUEUED, media(item.getId()).getUploadState());

        app.sendBroadcast(new Intent(ACTION + "RESUME_UPLOADS").setPackage(app.getPackageName()));
        waitUntil(() -> isIn(UploadState.DONE, item, later) && shadowOf(service).isStoppedBySelf());
    }

    /** With Wi-Fi-only and charger-only set, uploads wait for both, and go once both are there. */
    @Test
    public void approvalWaitsForWifiAndCharger() throws Exception {
        settings.setUploadOverCellular(false);
        settings.setUploadOnlyWhenCharging(true);
        DeviceConditions.mobile(app);
        DeviceConditions.power(app, 0);
        Media item = newMedia(300);
        workManager.hold(true);
        queue(item);
        startedService();

        waitUntil(() -> uploader().isPaused() && shown(R.string.gallery_progress_waiting_wifi_charger));
        workManager.hold(false);
        DeviceConditions.wifi(app);
        waitUntil(() -> uploader().isPaused() && shown(R.string.gallery_progress_waiting_charger));
        assertEquals(UploadState.QUEUED, media(item.getId()).getUploadState());

        DeviceConditions.power(app, BatteryManager.BATTERY_PLUGGED_USB);
        waitUntil(() -> isIn(UploadState.DONE, item));
    }

    /** DEQUEUE_UPLOAD takes one item out of the queue, CANCEL_UPLOADS all the rest. */
    @Test
    public void dequeueOneAndCancelAll() throws Exception {
        Media first = newMedia(300);
        Media second = newMedia(300);
        Media third = newMedia(300);
        workManager.hold(true);
        queue(first, second, third);
        UploadNotificationService service = startedService();
        waitUntil(() -> progress(third) != null);

        broadcast("DEQUEUE_UPLOAD", first);
        waitUntil(() -> isIn(UploadState.NONE, first) && progress(first).isCancelled());
        assertEquals(MediaState.READY, media(first.getId()).getMediaState());
        assertEquals(UploadState.QUEUED, media(second.getId()).getUploadState());

        app.sendBroadcast(new Intent(ACTION + "CANCEL_UPLOADS").setPackage(app.getPackageName()));
        waitUntil(() -> isIn(UploadState.NONE, second, third) && progress(second).isCancelled()
                && progress(third).isCancelled() && shadowOf(service).isStoppedBySelf());
        assertEquals(MediaState.READY, media(third.getId()).getMediaState());
    }

    // ------------------------------------------------------------------------

    /**
     * A new process: its own WorkManager and vault client, then the app's start, which starts the
     * upload service again.
     */
    private void restartProcess() throws Exception {
        shadowOf(app).clearStartedServices();
        workManager = SyncWorkManager.install(app);
        VaultCommsImpl.vaultCommsComponent = null;
        app.onCreate();
        startedService();
    }

    /** A ready photo with a file of the given size, stored as the capture code stores it. */
    private Media newMedia(int size) throws Exception {
        Media media = Media.createMediaStub(app, MediaType.PHOTO);
        media.setMediaState(MediaState.READY);
        media.setFileSize(size);
        write(new File(media.getFilePath()), size);
        onDataThread(data, () -> {
            repository.addMedia(media);
            return null;
        });
        // Distinct capture times keep the upload order fixed.
        Thread.sleep(2);
        return media;
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + size);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Queued as the gallery and the info screen queue them. */
    private void queue(Media... medias) throws Exception {
        String[] ids = new String[medias.length];
        for (int i = 0; i < medias.length; i++) {
            ids[i] = medias[i].getId();
        }
        onDataThread(data, () -> {
            repository.setUploadState(UploadState.QUEUED, ids);
            return null;
        });
        UploadNotificationService.startUploads(app);
    }

    private void broadcast(String action, Media... medias) {
        ArrayList<String> ids = new ArrayList<>();
        for (Media media : medias) {
            ids.add(media.getId());
        }
        app.sendBroadcast(new Intent(ACTION + action).setPackage(app.getPackageName())
                .putStringArrayListExtra("capture_ids", ids));
    }

    private Media media(String id) throws Exception {
        return onDataThread(data, () -> repository.getMedia(id));
    }

    private boolean isIn(UploadState state, Media... medias) throws Exception {
        for (Media media : medias) {
            if (media(media.getId()).getUploadState() != state) {
                return false;
            }
        }
        return true;
    }

    private UploaderImpl uploader() {
        return (UploaderImpl) VaultComms.getInstance(app).getUploader();
    }

    /** What the uploader reports for the media (read off the main thread, as Room requires). */
    private UploadProgress progress(Media media) throws Exception {
        return onDataThread(data, () -> uploader().getUploadProgressForMediaId(media.getId()));
    }

    /** The id (the file name of the copy) of a log the uploader has sent, or null. */
    private String uploadedLog() throws Exception {
        for (UploadProgress progress : onDataThread(data, () -> uploader().getUploadProgress())) {
            if (progress.getMediaId().endsWith(".log") && progress.isSuccessful()) {
                return progress.getMediaId();
            }
        }
        return null;
    }

    private boolean shown(int text) {
        Notification shown = shadowOf(notifications).getNotification(1);
        return shown != null && app.getString(text).equals(String.valueOf(shadowOf(shown).getContentText()));
    }

    /** Creates the service the app asked the system to start, as the system does. */
    private UploadNotificationService startedService() throws Exception {
        Intent started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull("the upload service was not started", started);
        return Robolectric.buildService(UploadNotificationService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Runs the main looper (broadcasts, LiveData) until the condition holds, noting each number the
     * upload notification shows. Fails after 60 seconds.
     */
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(notifications).getNotification(1);
            if (shown != null && shown.number > 0 && (notificationNumbers.isEmpty()
                    || notificationNumbers.get(notificationNumbers.size() - 1) != shown.number)) {
                notificationNumbers.add(shown.number);
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
