package com.zalvidor.psx.capture.upload;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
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
import android.os.Looper;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.psx.capture.testutil.SyncWorkManager;
import com.zalvidor.vaultcomms.internal.VaultCommsImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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
    private static final String UPLOAD_ACTION = "com.zalvidor.psx.capture.service.upload.";

    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private Application app;
    private CaptureDataProvider data;
    private MediaRepository repository;
    private SyncWorkManager workManager;
    private final List<Integer> notificationNumbers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        app = RuntimeEnvironment.getApplication();
        workManager = SyncWorkManager.install(app);
        // The vault client built at start holds the WorkManager of that time: start it afresh.
        VaultCommsImpl.vaultCommsComponent = null;
        device.register(device.server().newRegistrationUrl());
        data = CaptureDataProvider.getInstance(app);
        repository = data.getMediaRepository();
    }

    /** Another app enqueues two captures; both go up in chunks, end DONE and COMPLETE, files gone. */
    @Test
    public void anotherAppEnqueuesASelectionThatUploads() throws Exception {
        device.server().setChunkSize(1000);
        Media first = newMedia(2500);
        Media second = newMedia(700);

        app.sendBroadcast(new Intent(UPLOAD_ACTION + "ENQUEUE_UPLOAD").setPackage(app.getPackageName())
                .putStringArrayListExtra("capture_ids", new ArrayList<>(Arrays.asList(first.getId(), second.getId()))));
        UploadNotificationService service = startedService();

        waitUntil(() -> { System.out.println("DEBUG " + media(first.getId()) + media(second.getId()) + shadowOf(service).isStoppedBySelf()); return isIn(UploadState.DONE, first, second) && shadowOf(service).isStoppedBySelf(); });
        for (Media sent : Arrays.asList(first, second)) {
            Media stored = media(sent.getId());
            assertEquals(MediaState.COMPLETE, stored.getMediaState());
            assertNotNull(stored.getVaultId());
            assertNull(stored.getFilePath());
            assertFalse(new File(sent.getFilePath()).exists());
        }
        assertTrue(notificationNumbers.toString(), notificationNumbers.contains(2));
        assertTrue(notificationNumbers.toString(), notificationNumbers.contains(1));
    }

    // ------------------------------------------------------------------------

    private Media newMedia(int size) throws Exception {
        Media media = Media.createMediaStub(app, MediaType.PHOTO);
        media.setMediaState(MediaState.READY);
        File file = new File(media.getFilePath());
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + size);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        media.setFileSize(size);
        onDataThread(data, () -> {
            repository.addMedia(media);
            return null;
        });
        // Distinct capture times keep the upload order fixed.
        Thread.sleep(2);
        return media;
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

    /** Creates the service the app asked the system to start, as the system does. */
    private UploadNotificationService startedService() throws Exception {
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull("the upload service was not started", started);
        return Robolectric.buildService(UploadNotificationService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Runs the main looper (broadcasts, LiveData) until the condition holds, noting each number the
     * upload notification shows. Fails after 30 seconds.
     */
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = shadowOf(notifications).getNotification(1);
            if (shown != null && shown.number > 0
                    && (notificationNumbers.isEmpty() || notificationNumbers.get(notificationNumbers.size() - 1) != shown.number)) {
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
