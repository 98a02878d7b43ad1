package com.zalvidor.vaultcomms.internal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.zalvidor.vaultcomms.internal.database.model.Chunk;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao;
import com.zalvidor.vaultcomms.internal.database.model.ProgressSummary;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao;

/**
 * Uploads and their chunks. progress_summaries is a view over both tables, so a write to either
 * refreshes the progress LiveData.
 */
@Database(
        entities = {
                Upload.class,
                Chunk.class},
        views = {
                ProgressSummary.class},
        version = 1,
        exportSchema = false)
@TypeConverters({Converters.class, Upload.State.class, Chunk.State.class})
public abstract class VaultCommsDatabase extends RoomDatabase {
    private static final String DB_NAME = "vaultcomms.db";

    private VaultCommsDatabaseExecutor executor;

    static VaultCommsDatabase create(Context context, VaultCommsDatabaseExecutor executor) {
        final VaultCommsDatabase database = Room
                .databaseBuilder(context.getApplicationContext(), VaultCommsDatabase.class, DB_NAME)
                .build();
        database.executor = executor;
        return database;
    }

    public abstract UploadDao uploadDao();

    public abstract ChunkDao chunkDao();

    /**
     * Runs the task on the serial database thread, after every task submitted before it.
     */
    public void executeDatabaseTask(Runnable task) {
        executor.executeDatabaseTask(task);
    }

    public VaultCommsDatabaseExecutor getExecutor() {
        return executor;
    }
}
