/*
 * Process-wide holder of the data layer: one instance, built from the application context, bundles
 * a Room database, a preferences provider, a data task executor and the repositories built on
 * them. Callers get repositories from it and queue database work through executeDataTask.
 * Listening for preference changes and clearing settings both go through the preferences
 * provider's SharedPreferences.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;

import java.util.concurrent.Future;

public class CaptureDataProvider {
    private static final boolean USE_ENHANCED_LOGGING = false;

    private static CaptureDataProvider INSTANCE;

    /**
     * Lazily creates the instance under a class lock; only the first caller's context matters, and
     * its application context is kept rather than the context passed in.
     */
    public static CaptureDataProvider getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (CaptureDataProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CaptureDataProvider(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    private final CaptureDataTaskExecutor executor;
    private final CaptureDatabase database;
    private final MediaRepository mediaRepository;
    private final IncidentRepository incidentRepository;
    private final TagRepository tagRepository;
    private final OperationalSettingsRepository operationalSettingsRepository;
    private final MediaCaptureSettingsRepository mediaCaptureSettingsRepository;
    private final CapturePreferencesProvider provider;

    private CaptureDataProvider(Context context) {
        this(context, CaptureDatabase.getDatabase(context));
    }

    /**
     * Builds a provider around a given database without registering it as the shared instance.
     */
    public CaptureDataProvider(Context context, CaptureDatabase database) {
        this.database = database;
        this.provider = new CapturePreferencesProvider(context);
        this.executor = new CaptureDataTaskExecutor(USE_ENHANCED_LOGGING);
        // The incident repository is built before the media repository because the media
        // repository receives it.
        this.incidentRepository = new IncidentRepository(context, database, USE_ENHANCED_LOGGING);
        this.mediaRepository = new MediaRepository(context, database, USE_ENHANCED_LOGGING, incidentRepository);
        this.tagRepository = new TagRepository(database, USE_ENHANCED_LOGGING);
        this.operationalSettingsRepository = new OperationalSettingsRepository(context);
        this.mediaCaptureSettingsRepository = new MediaCaptureSettingsRepository(context);
    }

    @Deprecated
    public CaptureDatabase getDatabase() {
        return database;
    }

    public MediaRepository getMediaRepository() {
        return mediaRepository;
    }

    public IncidentRepository getIncidentRepository() {
        return incidentRepository;
    }

    public TagRepository getTagRepository() {
        return tagRepository;
    }

    public OperationalSettingsRepository getOperationalSettingsRepository() {
        return operationalSettingsRepository;
    }

    public MediaCaptureSettingsRepository getMediaCaptureSettingsRepository() {
        return mediaCaptureSettingsRepository;
    }

    public void addOnSettingsChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        provider.getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void clearSettings() {
        final SharedPreferences.Editor edit = provider.getSharedPreferences().edit();
        edit.clear();
        // apply writes to disk asynchronously, removing every key in that preferences file.
        edit.apply();
    }

    /**
     * Runnables run one after another on the executor's single thread; an exception from the task
     * is logged there, so the returned Future completes normally.
     */
    public Future<?> executeDataTask(final Runnable task) {
        return executor.executeDataTask(task);
    }

    public static void forceClose() {
        if (INSTANCE != null) {
            // Only drops the reference; the next getInstance builds a new provider with its own
            // executor and repositories, while the database singleton is unaffected.
            INSTANCE = null;
        }
    }
}
