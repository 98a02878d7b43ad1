/*
 * Room database declaration for the capture data: six entity tables, three views and the type
 * converters they need. It is opened as one lazily created instance per process, under the file
 * name held in DB_NAME. Repositories reach the tables through the abstract DAO accessors, whose
 * implementations Room generates. forceClose closes the instance and clears it, so the next
 * getDatabase opens a fresh one.
 */
package com.zalvidor.psx.capture.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.IncidentDao;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaDao;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MediaGpsDao;
import com.zalvidor.psx.capture.data.model.MediaMark;
import com.zalvidor.psx.capture.data.model.MediaMarkDao;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaTag;
import com.zalvidor.psx.capture.data.model.MediaTagDao;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.OriginType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagDao;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.provider.CaptureProviderSummary;
import com.zalvidor.psx.capture.data.provider.TagProviderSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.data.summary.SummaryDao;

/**
 * Raising version needs either a migration from Migrations or an entry in the destructive fallback
 * list, or Room throws when opening an older database; exportSchema false means no schema file is
 * written.
 */
@androidx.room.Database(
        entities = {
                Media.class,
                MediaMark.class,
                MediaTag.class,
                MediaGps.class,
                Incident.class,
                Tag.class},
        views = {MediaSummary.class, CaptureProviderSummary.class, TagProviderSummary.class},
        version = 12,
        exportSchema = false)
@TypeConverters({Converters.class, MediaType.class, MediaState.class, UploadState.class, OriginType.class, TagType.class})
public abstract class CaptureDatabase extends RoomDatabase {
    private static final String DB_NAME = "captures.db";

    // Double-checked creation; later calls ignore their context.
    static CaptureDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (CaptureDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = createDatabase(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    public static void forceClose() {
        if (INSTANCE != null) {
            INSTANCE.close();
            INSTANCE = null;
        }
    }

    // volatile lets the unlocked null check in getDatabase see a fully built instance.
    private static volatile CaptureDatabase INSTANCE;

    private static CaptureDatabase createDatabase(Context context) {
        // Upgrades starting from versions 1 to 11 drop and recreate the tables, losing stored
        // rows; other upgrades use the migrations passed here.
        return Room
                .databaseBuilder(context.getApplicationContext(), CaptureDatabase.class, DB_NAME)
                .fallbackToDestructiveMigrationFrom(1,2,3,4,5,6,7,8,9,10,11)
                .addMigrations(Migrations.getAllMigrations(context))
                .build();
    }

    public abstract MediaDao mediaDao();

    public abstract MediaTagDao mediaTagDao();

    public abstract MediaMarkDao mediaMarkDao();

    // The accessor name differs from its type: it returns the MediaGpsDao.
    public abstract MediaGpsDao gpsLocationDao();

    public abstract IncidentDao incidentDao();

    public abstract TagDao tagDao();

    public abstract SummaryDao summaryDao();
}
