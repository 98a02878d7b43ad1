/*
 * Checks how the uploader's broadcasts change a stored media's upload state, and what the
 * repository allows afterwards. Each broadcast is sent straight to the app, and the media is then
 * read back through the repository on the data thread. setUp installs a held synchronous
 * WorkManager and rebuilds the vault client so that it uses that WorkManager. queuedMedia stores a
 * ready media with a three-byte file and queues it. receive sends one broadcast, idles the main
 * looper so the receiver runs, and then returns the stored media.
 */
package com.zalvidor.psx.capture.upload;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.SyncWorkManager;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.VaultComms;
import com.zalvidor.vaultcomms.internal.VaultCommsImpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload states a media goes through: the uploader's broadcasts as VaultCommsBroadcastReceiver
 * turns them into the media's state, and what MediaRepository allows and does on each change.
 */
@RunWith(HostRunner.class)
public class VaultCommsBroadcastReceiverTest {
    private Application app;
    private CaptureDataProvider data;
    private MediaRepository repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Work is held, so the uploader keeps its uploads where they are.
        SyncWorkManager.install(app).hold(true);
        // Clearing the static component makes the vault client be built again, this time holding
        // the WorkManager just installed rather than one left over from an earlier test.
        VaultCommsImpl.vaultCommsComponent = null;
        data = CaptureDataProvider.getInstance(app);
        repository = data.getMediaRepository();
    }

    @Test
    public void broadcastsMoveTheMediaThroughItsUploadStates() throws Exception {
        Media media = queuedMedia();

        // Each state follows from the broadcast alone, whatever the state was before: STARTING
        // gives UPLOADING, PAUSED gives QUEUED and FAILURE gives FAILED.
        assertEquals(UploadState.UPLOADING, receive(Uploader.RESPONSE_STARTING_ACTION, media, null).getUploadState());
        assertEquals(UploadState.QUEUED, receive(Uploader.RESPONSE_PAUSED_ACTION, media, null).getUploadState());
        assertEquals(UploadState.FAILED, receive(Uploader.RESPONSE_FAILURE_ACTION, media, null).getUploadState());
        // Only DONE carries a vault item id, and the receiver stores it on the media.
        Media done = receive(Uploader.RESPONSE_DONE_ACTION, media, "vault-item-1");
        assertEquals(UploadState.DONE, done.getUploadState());
        assertEquals("vault-item-1", done.getVaultId());
        // The last upload done: the media is complete and its file is gone.
        assertEquals(MediaState.COMPLETE, done.getMediaState());
        assertNull(done.getFilePath());
        assertFalse(new File(media.getFilePath()).exists());

        // DONE is final.
        onDataThread(data, () -> {
            // The repository refuses to move a DONE media back to QUEUED, so the stored state
            // below is still DONE.
            repository.setUploadState(UploadState.QUEUED, media.getId());
            return null;
        });
        assertEquals(UploadState.DONE, stored(media).getUploadState());
    }

    @Test
    public void broadcastsForACancelledUploadAreIgnored() throws Exception {
        Media media = queuedMedia();
        onDataThread(data, () -> {
            // Setting NONE takes the media out of the queue, and the uploader is expected to mark
            // its upload as cancelled.
            repository.setUploadState(UploadState.NONE, media.getId());
            return null;
        });
        // The uploader cancels the upload on its own thread.
        while (!cancelled(media)) {
            // Polls every 10 ms, with no time limit, until the uploader's progress shows the
            // cancel.
            Thread.sleep(10);
        }

        // A DONE that arrives after the cancel must leave the state, the media state and the vault
        // id untouched.
        Media after = receive(Uploader.RESPONSE_DONE_ACTION, media, "vault-item-1");
        assertEquals(UploadState.NONE, after.getUploadState());
        assertEquals(MediaState.READY, after.getMediaState());
        assertNull(after.getVaultId());
    }

    private Media queuedMedia() throws Exception {
        Media media = Media.createMediaStub(app, MediaType.PHOTO);
        // READY is set before the media is added; queuing it then moves it to UPLOADING, which the
        // check below confirms.
        media.setMediaState(MediaState.READY);
        File file = new File(media.getFilePath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        media.setFileSize(3);
        onDataThread(data, () -> {
            repository.addMedia(media);
            repository.setUploadState(UploadState.QUEUED, media.getId());
            return null;
        });
        assertEquals(MediaState.UPLOADING, stored(media).getMediaState());
        return media;
    }

    /** Sends the uploader's broadcast and returns the media once the receiver's work is done. */
    private Media receive(String action, Media media, String vaultItemId) throws Exception {
        // The vault item id extra is null for every action except DONE.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(Uploader.RESPONSE_EXTRA_ID, media.getId())
                .putExtra(Uploader.RESPONSE_EXTRA_VAULT_ITEM_ID, vaultItemId));
        // Idling the main looper delivers the broadcast to the receiver before the media is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return stored(media);
    }

    private Media stored(Media media) throws Exception {
        // The read goes through onDataThread because Room does not allow database access on the
        // main thread.
        return onDataThread(data, () -> repository.getMedia(media.getId()));
    }

    private boolean cancelled(Media media) throws Exception {
        return onDataThread(data, () -> {
            // This is null until the uploader has a record for the media id.
            UploadProgress progress = VaultComms.getInstance(app).getUploader().getUploadProgressForMediaId(media.getId());
            return progress != null && progress.isCancelled();
        });
    }
}
