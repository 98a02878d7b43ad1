/*
 * Builds Media rows and files directly, runs VerifyIntegrityTask on the background pool with
 * runTask(), then reloads each row to see which rule applied. The rules checked are: media without
 * a file become invalid, and old complete or old invalid media are deleted along with their files.
 * Interrupted upload states are reset, and orphan media marks are removed or completed with their
 * parent. Every repository call goes through the data thread via onDataThread, while the task
 * itself must run off that thread. daysAgo() adds one hour to each age so no row sits exactly on a
 * whole-day boundary.
 */
package com.zalvidor.psx.capture.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaMark;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.util.BackgroundTaskExecutor;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The integrity check's rules, each on rows and files made here, checked the way start-up runs it.
 */
@RunWith(HostRunner.class)
public class VerifyIntegrityTaskTest {

    private Application application;
    private CaptureDataProvider dataProvider;
    private MediaRepository repository;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        dataProvider = CaptureDataProvider.getInstance(application);
        repository = dataProvider.getMediaRepository();
    }

    @Test
    public void mediaWhoseFileIsGoneBecomesInvalid() throws Exception {
        // Only kept keeps its file; gone and queued lose theirs below, and importing never had
        // one.
        Media kept = add(MediaType.PHOTO, MediaState.READY, UploadState.NONE, file("kept.jpg"), 1);
        Media gone = add(MediaType.PHOTO, MediaState.READY, UploadState.NONE, file("gone.jpg"), 1);
        Media queued = add(MediaType.VIDEO, MediaState.UPLOADING, UploadState.QUEUED, file("queued.mp4"), 1);
        Media importing = add(MediaType.AUDIO, MediaState.IMPORTING, UploadState.NONE, null, 1);
        // The files are deleted after the rows are stored, so the rows still point at paths that
        // no longer exist.
        assertTrue(new File(gone.getFilePath()).delete());
        assertTrue(new File(queued.getFilePath()).delete());

        runTask();

        assertEquals(MediaState.READY, reload(kept).getMediaState());
        assertEquals(kept.getFilePath(), reload(kept).getFilePath());
        // All three become INVALID with their path cleared, including the importing row that had
        // no path to begin with.
        for (Media media : new Media[]{gone, queued, importing}) {
            assertEquals(MediaState.INVALID, reload(media).getMediaState());
            assertNull(reload(media).getFilePath());
        }
    }

    @Test
    public void oldCompleteAndOldInvalidMediaAreDeleted() throws Exception {
        // Complete media go by completion date: 91 days goes and 89 stays, although recentComplete
        // was added 200 days ago. Invalid media go by added date: 366 days goes and 364 stays.
        Media oldComplete = add(MediaType.PHOTO, MediaState.COMPLETE, UploadState.DONE, null, 1);
        oldComplete.setDateCompleted(daysAgo(91));
        Media recentComplete = add(MediaType.PHOTO, MediaState.COMPLETE, UploadState.DONE, null, 200);
        recentComplete.setDateCompleted(daysAgo(89));
        Media oldInvalid = add(MediaType.VIDEO, MediaState.INVALID, UploadState.NONE, file("old.mp4"), 366);
        Media recentInvalid = add(MediaType.VIDEO, MediaState.INVALID, UploadState.NONE, file("recent.mp4"), 364);
        // The completion dates were set only on the objects after addMedia, so they must be
        // written with updateMedia before the task runs.
        onDataThread(() -> {
            repository.updateMedia(oldComplete, recentComplete);
            return null;
        });

        runTask();

        assertNull(reload(oldComplete));
        assertNotNull(reload(recentComplete));
        assertNull(reload(oldInvalid));
        assertFalse("the deleted media's file is kept", new File(oldInvalid.getFilePath()).exists());
        assertNotNull(reload(recentInvalid));
        assertTrue(new File(recentInvalid.getFilePath()).exists());
    }

    @Test
    public void interruptedUploadStatesArePutBack() throws Exception {
        // With media still uploading, NONE is put back to QUEUED and FAILED to UPLOADING, while
        // DONE waits.
        Media neverQueued = add(MediaType.PHOTO, MediaState.UPLOADING, UploadState.NONE, file("a.jpg"), 1);
        Media failed = add(MediaType.PHOTO, MediaState.UPLOADING, UploadState.FAILED, file("b.jpg"), 1);
        Media done = add(MediaType.PHOTO, MediaState.UPLOADING, UploadState.DONE, null, 1);

        runTask();

        assertEquals(UploadState.QUEUED, reload(neverQueued).getUploadState());
        assertEquals(UploadState.UPLOADING, reload(failed).getUploadState());
        // Finished uploads are completed only once nothing is waiting to upload.
        assertEquals(MediaState.UPLOADING, reload(done).getMediaState());

        // Removing the two pending uploads leaves nothing waiting, so the second run can complete
        // the finished one.
        onDataThread(() -> {
            repository.deleteMedia(repository.getMedia(neverQueued.getId()), repository.getMedia(failed.getId()));
            return null;
        });
        runTask();

        assertEquals(MediaState.COMPLETE, reload(done).getMediaState());
    }

    @Test
    public void orphanMediaMarksAreCleaned() throws Exception {
        // Both marks have no parent: the one added 3 days ago is deleted with its file, while the
        // one added an hour ago stays.
        Media oldOrphan = add(MediaType.MEDIA_MARK, MediaState.READY, UploadState.NONE, file("old-mark.jpg"), 3);
        Media newOrphan = add(MediaType.MEDIA_MARK, MediaState.READY, UploadState.NONE, file("new-mark.jpg"), 0);
        // The parent was completed 5 days ago; updateMedia below stores that date.
        Media parent = add(MediaType.VIDEO, MediaState.COMPLETE, UploadState.DONE, null, 10);
        parent.setDateCompleted(daysAgo(5));
        Media mark = add(MediaType.MEDIA_MARK, MediaState.READY, UploadState.NONE, file("mark.jpg"), 10);
        onDataThread(() -> {
            repository.updateMedia(parent);
            // Links mark to the completed parent, so the task completes it rather than treating it
            // as an orphan.
            repository.addMediaMarkToMedia(parent.getId(), mark);
            // The (String) cast picks the constructor overload; the null first argument leaves
            // these mark links without a parent.
            dataProvider.getDatabase().mediaMarkDao().insert(new MediaMark((String) null, oldOrphan.getId()),
                    new MediaMark((String) null, newOrphan.getId()));
            return null;
        });

        runTask();

        assertNull(reload(oldOrphan));
        assertFalse(new File(oldOrphan.getFilePath()).exists());
        assertNotNull(reload(newOrphan));
        // A mark whose parent is complete takes COMPLETE, DONE and the parent's completion date,
        // and loses its file and path.
        Media completedMark = reload(mark);
        assertEquals(MediaState.COMPLETE, completedMark.getMediaState());
        assertEquals(UploadState.DONE, completedMark.getUploadState());
        assertEquals(parent.getDateCompleted(), completedMark.getDateCompleted());
        assertNull(completedMark.getFilePath());
        assertFalse("the completed mark's file is kept", new File(mark.getFilePath()).exists());
    }

    /**
     * Runs the task on the background pool and waits for it, as start-up does (the task waits for
     * data tasks of its own, so it cannot run on the data thread).
     */
    private void runTask() throws Exception {
        // get() waits for the task and rethrows anything it threw.
        BackgroundTaskExecutor.executeBackgroundTask(() -> {
            new VerifyIntegrityTask(application, false).run();
            return null;
        }).get();
    }

    private Media add(MediaType type, MediaState state, UploadState uploadState, File file, int addedDaysAgo)
            throws Exception {
        Media media = new Media();
        media.setMediaType(type);
        media.setMediaState(state);
        media.setUploadState(uploadState);
        media.setDateAdded(daysAgo(addedDaysAgo));
        // A null file leaves name and path unset, as for importing or already uploaded media.
        if (file != null) {
            media.setFileName(file.getName());
            media.setFilePath(file.getAbsolutePath());
        }
        onDataThread(() -> {
            repository.addMedia(media);
            return null;
        });
        return media;
    }

    private Media reload(Media media) throws Exception {
        // Returns null once the task has deleted the row.
        return onDataThread(() -> repository.getMedia(media.getId()));
    }

    private File file(String name) throws Exception {
        File dir = new File(application.getFilesDir(), "dcim");
        // Files sit under filesDir/dcim; createNewFile is asserted so a name clash fails
        // immediately instead of reusing a file.
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static Date daysAgo(int days) {
        // The extra hour puts each date just past the whole-day mark: daysAgo(0) is one hour ago,
        // and daysAgo(90) is 90 days and one hour ago.
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1));
    }

    private <T> T onDataThread(Callable<T> call) throws Exception {
        return DataTasks.onDataThread(dataProvider, call);
    }
}
