/*
 * Runs once per process start to prepare the app. It sets up reporting first, forces the dark
 * theme, resets the per-session settings and copies any VaultComms registration into the local
 * settings. It then applies the upload constraints and starts a config sync in the background
 * without waiting for it, but blocks until the integrity check ends. Last, it queues a cleanup
 * that may restart uploads, then syncs the OS hooks.
 */
package com.zalvidor.psx.capture;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalvidor.psx.capture.core.ConfigSync;
import com.zalvidor.psx.capture.core.OsHooks;
import com.zalvidor.psx.capture.core.VerifyIntegrityTask;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.reporting.ApplicationReporter;
import com.zalvidor.psx.capture.reporting.InstrumentationDecorator;
import com.zalvidor.psx.capture.reporting.InstrumentationFactory;
import com.zalvidor.psx.capture.upload.UploadNotificationService;
import com.zalvidor.psx.capture.util.BackgroundTaskExecutor;
import com.zalvidor.psx.capture.util.KeyLoader;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Capture Android Application class.
 */
public class CaptureApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger logger = LoggerFactory.getLogger(CaptureApplication.class);

        // Reporting is set up before the other steps, so the later steps run with crash reporting
        // and analytics already in place.
        initTooling(this);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        CaptureDataProvider dataProvider = CaptureDataProvider.getInstance(this);
        OperationalSettingsRepository settingsRepository = dataProvider.getOperationalSettingsRepository();

        // Reset any session properties.
        settingsRepository.setUploadsPausedByUser(false);
        // These session flags are set again on every process start, so values from an earlier run
        // don't carry over; registration redirect is switched back on.
        settingsRepository.setUseStoragePathPrefix(false);
        settingsRepository.setBroadcastUploadEventsEnabled(false);
        settingsRepository.setRegistrationRedirectEnabled(true);
        // Mirror an existing VaultComms registration into the local settings.
        if (!settingsRepository.isRegistered() && VaultComms.getInstance(this).isRegistered()) {
            // This only ever sets the flag to true; a local registered flag is never cleared here.
            settingsRepository.setRegistered(true);
        }
        Uploader uploader = VaultComms.getInstance(this).getUploader();
        uploader.setRequireChargerConnected(settingsRepository.getUploadOnlyWhenCharging());
        // The cellular setting is inverted: if uploading over cellular is allowed (true), an
        // unmetered network is not required (false).
        uploader.setRequireUnmeteredNetwork(!settingsRepository.getUploadOverCellular());

        InstrumentationDecorator.updateInstrumentationFlags(this);
        // Flags are recomputed on any settings change; the changed key is ignored.
        dataProvider.addOnSettingsChangedListener((prefs, key) ->
                InstrumentationDecorator.updateInstrumentationFlags(this));

        // Sync the settings and tags in the background.
        BackgroundTaskExecutor.executeBackgroundTask(() -> {
            // Settings and tags sync one after the other in a single task, and onCreate does not
            // wait for either.
            ConfigSync.syncSettings(this);
            ConfigSync.syncTags(this);
        });

        // Run the integrity check and wait for it to finish.
        try {
            // get() blocks onCreate until the integrity task finishes; an interruption or failure
            // is only logged, and startup goes on.
            BackgroundTaskExecutor.executeBackgroundTask(() -> {
                new VerifyIntegrityTask(this, false).run();
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error("Failed to complete VerifyIntegriyTask.", e);
        }

        // Clear any data from previous iterations of Incident data.
        dataProvider.executeDataTask(() -> {
            dataProvider.getIncidentRepository().clearHistoricIncidents();
            // Uploads restart only if at least one media item is still in the UPLOADING state,
            // e.g. one left mid-upload when the process ended.
            boolean hasUpload = dataProvider.getMediaRepository().getCountOfMediaWithState(MediaState.UPLOADING) > 0;

            // Restart the uploads that were still in progress.
            if (hasUpload) UploadNotificationService.startUploads(this);
        });

        OsHooks.syncHooks(this);
    }

    /**
     * Initializes crash reporting, analytics and application event reporting.
     */
    void initTooling(Application application) {
        InstrumentationFactory.initFirebaseCrashlytics(true);
        // The App Insights key is loaded from a string resource through KeyLoader.
        InstrumentationFactory.initAppInsights(application, KeyLoader.loadKey(application, R.string.app_insights));
        InstrumentationFactory.initFirebaseAnalytics(application);

        // Application events are reported via ApplicationReporter
        ApplicationReporter appReporter = new ApplicationReporter();
        // One reporter receives both activity lifecycle and component callbacks, and report() is
        // then called once right away for the application itself.
        application.registerActivityLifecycleCallbacks(appReporter);
        application.registerComponentCallbacks(appReporter);
        appReporter.report(application);
    }
}
