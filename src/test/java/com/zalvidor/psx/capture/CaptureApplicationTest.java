/*
 * Tests what the application does when it starts, using the same application object throughout and
 * calling its onCreate again after the database and data provider are closed. The first test
 * stores two media rows and two incidents, restarts, and then checks the rows, the incidents and
 * the services that were started. The second test changes the operational settings before each
 * restart and reads the package manager's enabled state for the import activity. Data work goes
 * through the data thread of whichever provider the current start created.
 */
package com.zalvidor.psx.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalvidor.psx.capture.activity.importer.ImportActivity;
import com.zalvidor.psx.capture.data.CaptureDatabase;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.upload.UploadNotificationService;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up of the app: on a fresh install (the start HostRunner makes), then again on the rows and
 * files that run left, and the import activity that start-up enables or disables.
 */
@RunWith(HostRunner.class)
public class CaptureApplicationTest {

    /**
     * The same object is kept across restarts: restart() only closes the data singletons and runs
     * onCreate on it again.
     */
    private final CaptureApplication application = (CaptureApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startUpChecksWhatAnEarlierRunLeft() throws Exception {
        // Fresh install: nothing to upload, and the unregistered device offers no import.
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, importActivityState());

        // mkdirs must return true, so the folder did not exist before this test.
        File dir = new File(application.getFilesDir(), "dcim");
        assertTrue(dir.mkdirs());
        // Nothing is written for lost.jpg, so its row points at a missing file; the test expects
        // that row to be INVALID after the restart.
        Media lost = media(MediaState.READY, UploadState.NONE, new File(dir, "lost.jpg"));
        Media uploading = media(MediaState.UPLOADING, UploadState.UPLOADING, new File(dir, "uploading.jpg"));
        // Only this file is made on disk, and its row stays in an uploading state; the test
        // expects that to start the upload notification service.
        assertTrue(new File(uploading.getFilePath()).createNewFile());
        Incident emptied = onDataThread(() -> provider().getIncidentRepository().createIncident("Emptied"));
        Incident pending = onDataThread(() -> provider().getIncidentRepository().createIncident("Pending"));
        // Set before addMedia so the stored row links to Pending, which keeps that incident;
        // Emptied gets no media and is expected to be removed.
        uploading.setIncidentId(pending.getId());
        onDataThread(() -> {
            provider().getMediaRepository().addMedia(lost, uploading);
            return null;
        });

        restart();

        assertEquals(MediaState.INVALID,
                onDataThread(() -> provider().getMediaRepository().getMedia(lost.getId())).getMediaState());
        assertNull(onDataThread(() -> provider().getIncidentRepository().getIncident(emptied.getId())));
        assertNotNull(onDataThread(() -> provider().getIncidentRepository().getIncident(pending.getId())));
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(UploadNotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void importActivityIsEnabledExactlyWhenRegisteredAndImportAllowed() throws Exception {
        // The false/false case is left out. The case that enables the activity comes first, so
        // each later case checks that a restart switches it back to disabled.
        boolean[][] cases = {{true, true}, {true, false}, {false, true}};
        for (boolean[] registeredAllowed : cases) {
            // Fetched again on each pass because the previous restart replaced the provider.
            OperationalSettingsRepository settings = provider().getOperationalSettingsRepository();
            settings.setRegistered(registeredAllowed[0]);
            settings.setAllowImport(registeredAllowed[1]);

            restart();

            // Enabled only when both flags are true; the other two cases must give DISABLED.
            int expected = registeredAllowed[0] && registeredAllowed[1]
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            assertEquals("registered " + registeredAllowed[0] + ", import allowed " + registeredAllowed[1],
                    expected, importActivityState());
        }
    }

    /**
     * A new start of the app's process on the same install: the database and data provider are
     * dropped and the application is created again. Waits for the data task start-up leaves behind.
     */
    private void restart() throws Exception {
        // Both singletons are closed first, so the getInstance calls after onCreate build a new
        // database and provider instead of reusing the old ones.
        CaptureDatabase.forceClose();
        CaptureDataProvider.forceClose();
        application.onCreate();
        // An empty task is queued after start-up's work, and get() blocks until that task has run.
        provider().executeDataTask(() -> { }).get();
    }

    private int importActivityState() {
        return application.getPackageManager().getComponentEnabledSetting(
                new ComponentName(application, ImportActivity.class));
    }

    /**
     * Builds a photo row in memory only; the caller stores it with addMedia on the data thread.
     */
    private static Media media(MediaState state, UploadState uploadState, File file) {
        Media media = new Media();
        media.setMediaType(MediaType.PHOTO);
        media.setMediaState(state);
        media.setUploadState(uploadState);
        media.setDateAdded(new Date());
        media.setFileName(file.getName());
        media.setFilePath(file.getAbsolutePath());
        return media;
    }

    /** The provider of the current start. */
    private CaptureDataProvider provider() {
        // The instance is looked up on each call, not held in a field, because restart() closes
        // the old one.
        return CaptureDataProvider.getInstance(application);
    }

    private <T> T onDataThread(Callable<T> call) throws Exception {
        return DataTasks.onDataThread(provider(), call);
    }
}
