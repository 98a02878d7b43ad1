/*
 * Room database implementation. createOpenHelper hands SQLite a RoomOpenHelper whose delegate
 * creates, drops, opens and checks the uploads and chunks tables and the progress_summaries view;
 * createInvalidationTracker ties the view to both tables so observers of it hear about writes to
 * either. The two DAOs are built lazily, once per database object, and clearAllTables empties both
 * tables in one transaction.
 */
package com.zalvidor.vaultcomms.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao;
import com.zalvidor.vaultcomms.internal.database.model.ChunkDao_Impl;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao;
import com.zalvidor.vaultcomms.internal.database.model.UploadDao_Impl;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VaultCommsDatabase_Impl extends VaultCommsDatabase {
  // volatile so that the unlocked read in uploadDao sees a fully built DAO published by another
  // thread.
  private volatile UploadDao _uploadDao;

  private volatile ChunkDao _chunkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database version; the first string
    // passed with it must equal the identity hash written to room_master_table below, and the pair
    // is checked when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only _id and total_bytes are NOT NULL; every other column accepts null, which the
        // converters pass through as null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `uploads` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_id` TEXT, `state` TEXT, `request_json` TEXT, `verify_url` TEXT, `request_timestamp` INTEGER, `last_state_change_at` INTEGER, `total_bytes` INTEGER NOT NULL)");
        // upload_id links a chunk to uploads._id by value only: no foreign key or index is
        // declared, matching the empty sets the validation expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chunks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `upload_id` INTEGER NOT NULL, `state` TEXT, `progress_bytes` INTEGER NOT NULL, `source_path` TEXT, `source_offset` INTEGER, `source_length` INTEGER, `dest_url` TEXT, `dest_method` TEXT, `dest_headers_json` TEXT)");
        // The LEFT JOIN keeps uploads that have no chunks, and IFNULL turns their NULL SUM into 0;
        // GROUP BY gives one row per upload. Example: total_bytes 1000 with chunks at 300 and 200
        // progress bytes gives bytes_uploaded 500, bytes_total 1000; with no chunks it gives 0 and
        // 1000.
        _db.execSQL("CREATE VIEW `progress_summaries` AS SELECT uploads.media_id AS media_id, uploads.request_json AS request_json, uploads.state AS state, IFNULL(SUM(chunks.progress_bytes), 0) AS bytes_uploaded, uploads.total_bytes AS bytes_total FROM uploads LEFT JOIN chunks ON chunks.upload_id = uploads._id GROUP BY uploads._id");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row holding the identity hash that later opens compare
        // against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '22feb43771ea51675dc450f818ad8ff1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables and the view, then tells each registered callback that the data was
        // destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `uploads`");
        _db.execSQL("DROP TABLE IF EXISTS `chunks`");
        _db.execSQL("DROP VIEW IF EXISTS `progress_summaries`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first because the invalidation tracker set up on the next line works on
        // this open connection.
        mDatabase = _db;
        // Prepares the tracker's bookkeeping on this connection so writes to uploads and chunks
        // can be observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration runs; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of each table and the view, reads the real one from the file,
      // and returns a failing result naming both at the first mismatch, which stops the database
      // from opening.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUploads = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, type affinity, NOT NULL, position in the primary key (1 for
        // the first key column, 0 for none), default value and where the definition came from.
        _columnsUploads.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("request_json", new TableInfo.Column("request_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("verify_url", new TableInfo.Column("verify_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("request_timestamp", new TableInfo.Column("request_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("last_state_change_at", new TableInfo.Column("last_state_change_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("total_bytes", new TableInfo.Column("total_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploads = new TableInfo("uploads", _columnsUploads, _foreignKeysUploads, _indicesUploads);
        final TableInfo _existingUploads = TableInfo.read(_db, "uploads");
        if (! _infoUploads.equals(_existingUploads)) {
          return new RoomOpenHelper.ValidationResult(false, "uploads(com.zalvidor.vaultcomms.internal.database.model.Upload).\n"
                  + " Expected:\n" + _infoUploads + "\n"
                  + " Found:\n" + _existingUploads);
        }
        final HashMap<String, TableInfo.Column> _columnsChunks = new HashMap<String, TableInfo.Column>(10);
        _columnsChunks.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("upload_id", new TableInfo.Column("upload_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("progress_bytes", new TableInfo.Column("progress_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("source_path", new TableInfo.Column("source_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("source_offset", new TableInfo.Column("source_offset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("source_length", new TableInfo.Column("source_length", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("dest_url", new TableInfo.Column("dest_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("dest_method", new TableInfo.Column("dest_method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChunks.put("dest_headers_json", new TableInfo.Column("dest_headers_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChunks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChunks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChunks = new TableInfo("chunks", _columnsChunks, _foreignKeysChunks, _indicesChunks);
        final TableInfo _existingChunks = TableInfo.read(_db, "chunks");
        if (! _infoChunks.equals(_existingChunks)) {
          return new RoomOpenHelper.ValidationResult(false, "chunks(com.zalvidor.vaultcomms.internal.database.model.Chunk).\n"
                  + " Expected:\n" + _infoChunks + "\n"
                  + " Found:\n" + _existingChunks);
        }
        // A view is compared by its name and stored SQL text, so any change to this SELECT string,
        // even in spacing, counts as a mismatch.
        final ViewInfo _infoProgressSummaries = new ViewInfo("progress_summaries", "CREATE VIEW `progress_summaries` AS SELECT uploads.media_id AS media_id, uploads.request_json AS request_json, uploads.state AS state, IFNULL(SUM(chunks.progress_bytes), 0) AS bytes_uploaded, uploads.total_bytes AS bytes_total FROM uploads LEFT JOIN chunks ON chunks.upload_id = uploads._id GROUP BY uploads._id");
        final ViewInfo _existingProgressSummaries = ViewInfo.read(_db, "progress_summaries");
        if (! _infoProgressSummaries.equals(_existingProgressSummaries)) {
          return new RoomOpenHelper.ValidationResult(false, "progress_summaries(com.zalvidor.vaultcomms.internal.database.model.ProgressSummary).\n"
                  + " Expected:\n" + _infoProgressSummaries + "\n"
                  + " Found:\n" + _existingProgressSummaries);
        }
        // All three objects matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "22feb43771ea51675dc450f818ad8ff1", "95f5f7e24de23290b37e95290a7b1426");
    // The helper is built by the configured factory under the database name, with the Room
    // callback receiving create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables; the view maps to both tables, so a write to either
    // invalidates queries on progress_summaries.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
    HashSet<String> _tables = new HashSet<String>(2);
    _tables.add("uploads");
    _tables.add("chunks");
    _viewTables.put("progress_summaries", _tables);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "uploads","chunks");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, which
    // VaultCommsDatabase.create does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or, if one fails,
      // neither is.
      _db.execSQL("DELETE FROM `uploads`");
      _db.execSQL("DELETE FROM `chunks`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure, rolling back instead of leaving the transaction
      // open.
      super.endTransaction();
      // The checkpoint writes the WAL back into the main file, and VACUUM then shrinks it; VACUUM
      // cannot run inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UploadDao uploadDao() {
    // Fast path without the lock once the DAO exists; the second null check inside the lock stops
    // two racing threads from each building one.
    if (_uploadDao != null) {
      return _uploadDao;
    } else {
      synchronized(this) {
        if(_uploadDao == null) {
          _uploadDao = new UploadDao_Impl(this);
        }
        return _uploadDao;
      }
    }
  }

  @Override
  public ChunkDao chunkDao() {
    if (_chunkDao != null) {
      return _chunkDao;
    } else {
      synchronized(this) {
        if(_chunkDao == null) {
          _chunkDao = new ChunkDao_Impl(this);
        }
        return _chunkDao;
      }
    }
  }
}
