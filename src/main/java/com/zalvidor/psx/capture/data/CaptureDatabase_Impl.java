package com.zalvidor.psx.capture.data;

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
import com.zalvidor.psx.capture.data.model.IncidentDao;
import com.zalvidor.psx.capture.data.model.IncidentDao_Impl;
import com.zalvidor.psx.capture.data.model.MediaDao;
import com.zalvidor.psx.capture.data.model.MediaDao_Impl;
import com.zalvidor.psx.capture.data.model.MediaGpsDao;
import com.zalvidor.psx.capture.data.model.MediaGpsDao_Impl;
import com.zalvidor.psx.capture.data.model.MediaMarkDao;
import com.zalvidor.psx.capture.data.model.MediaMarkDao_Impl;
import com.zalvidor.psx.capture.data.model.MediaTagDao;
import com.zalvidor.psx.capture.data.model.MediaTagDao_Impl;
import com.zalvidor.psx.capture.data.model.TagDao;
import com.zalvidor.psx.capture.data.model.TagDao_Impl;
import com.zalvidor.psx.capture.data.summary.SummaryDao;
import com.zalvidor.psx.capture.data.summary.SummaryDao_Impl;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import javax.annotation.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class CaptureDatabase_Impl extends CaptureDatabase {
  private volatile MediaDao _mediaDao;

  private volatile MediaTagDao _mediaTagDao;

  private volatile MediaMarkDao _mediaMarkDao;

  private volatile MediaGpsDao _mediaGpsDao;

  private volatile IncidentDao _incidentDao;

  private volatile TagDao _tagDao;

  private volatile SummaryDao _summaryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media` (`incident_id` TEXT, `media_type` TEXT, `is_imported` INTEGER NOT NULL, `origin_type` TEXT, `state` TEXT, `date_added` INTEGER, `date_completed` INTEGER, `duration` INTEGER, `paused_time` INTEGER, `file_name` TEXT, `file_path` TEXT, `file_size` INTEGER NOT NULL, `thumbnail` TEXT, `vault_id` TEXT, `upload_state` TEXT, `embedded_data` TEXT, `metadata` TEXT, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`), FOREIGN KEY(`incident_id`) REFERENCES `incidents`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_incident_id` ON `media` (`incident_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_media_file_path` ON `media` (`file_path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mediamarks` (`parent_id` TEXT, `media_id` TEXT, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`), FOREIGN KEY(`parent_id`) REFERENCES `media`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`media_id`) REFERENCES `media`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediamarks_parent_id` ON `mediamarks` (`parent_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_mediamarks_media_id` ON `mediamarks` (`media_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_tags` (`tag_id` TEXT, `media_id` TEXT, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`), FOREIGN KEY(`tag_id`) REFERENCES `tags`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`media_id`) REFERENCES `media`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_tags_tag_id` ON `media_tags` (`tag_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_tags_media_id` ON `media_tags` (`media_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_gps` (`media_id` TEXT, `position` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time` INTEGER, `accuracy` REAL, `altitude` REAL, `bearing` REAL, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`), FOREIGN KEY(`media_id`) REFERENCES `media`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_gps_media_id` ON `media_gps` (`media_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `incidents` (`name` TEXT, `created` INTEGER, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`tag_id` TEXT, `value_id` TEXT, `type` TEXT, `language` TEXT, `tag_label_en_us` TEXT, `tag_label_en_uk` TEXT, `tag_label_fr_cn` TEXT, `value_label_en_us` TEXT, `value_label_en_uk` TEXT, `value_label_fr_cn` TEXT, `_id` TEXT NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE VIEW `media_summary` AS SELECT media._id, media.incident_id, incidents.name, media.media_type, media.state AS media_state, media.upload_state, media.date_added AS date_taken, media.thumbnail AS mini_thumb, media.file_path, media.vault_id, (SELECT COUNT(*) FROM media_tags WHERE media_tags.media_id = media._id) AS tag_count FROM media LEFT JOIN incidents ON incidents._id = media.incident_id WHERE media.media_type != 'MEDIA_MARK'");
        _db.execSQL("CREATE VIEW `capture_provider_summary` AS SELECT media._id, media.incident_id, incidents.name AS incident_name, media.embedded_data AS additional_data, media.media_type, media.date_added AS timestamp, media.duration, media.file_size, gps.latitude AS gps_latitude, gps.longitude AS gps_longitude, gps.time AS gps_time, media.state AS media_state, media.upload_state, media.vault_id FROM media LEFT JOIN incidents ON incidents._id = media.incident_id LEFT JOIN media_gps AS gps ON gps._id = (SELECT _id FROM media_gps WHERE media_gps.media_id = media._id ORDER BY position ASC LIMIT 1)");
        _db.execSQL("CREATE VIEW `tag_provider_summary` AS SELECT tags._id, media_tags.media_id AS capture_id, tags.tag_label_en_us AS name, tags.value_label_en_us AS value FROM media_tags JOIN tags ON tags._id = media_tags.tag_id");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4661248e94bd633e32be345872451c97')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `media`");
        _db.execSQL("DROP TABLE IF EXISTS `mediamarks`");
        _db.execSQL("DROP TABLE IF EXISTS `media_tags`");
        _db.execSQL("DROP TABLE IF EXISTS `media_gps`");
        _db.execSQL("DROP TABLE IF EXISTS `incidents`");
        _db.execSQL("DROP TABLE IF EXISTS `tags`");
        _db.execSQL("DROP VIEW IF EXISTS `media_summary`");
        _db.execSQL("DROP VIEW IF EXISTS `capture_provider_summary`");
        _db.execSQL("DROP VIEW IF EXISTS `tag_provider_summary`");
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
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMedia = new HashMap<String, TableInfo.Column>(18);
        _columnsMedia.put("incident_id", new TableInfo.Column("incident_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("media_type", new TableInfo.Column("media_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("is_imported", new TableInfo.Column("is_imported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("origin_type", new TableInfo.Column("origin_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("date_added", new TableInfo.Column("date_added", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("date_completed", new TableInfo.Column("date_completed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("paused_time", new TableInfo.Column("paused_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("vault_id", new TableInfo.Column("vault_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("upload_state", new TableInfo.Column("upload_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("embedded_data", new TableInfo.Column("embedded_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedia = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMedia.add(new TableInfo.ForeignKey("incidents", "CASCADE", "CASCADE",Arrays.asList("incident_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesMedia = new HashSet<TableInfo.Index>(2);
        _indicesMedia.add(new TableInfo.Index("index_media_incident_id", false, Arrays.asList("incident_id")));
        _indicesMedia.add(new TableInfo.Index("index_media_file_path", true, Arrays.asList("file_path")));
        final TableInfo _infoMedia = new TableInfo("media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final TableInfo _existingMedia = TableInfo.read(_db, "media");
        if (! _infoMedia.equals(_existingMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "media(com.zalvidor.psx.capture.data.model.Media).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsMediamarks = new HashMap<String, TableInfo.Column>(3);
        _columnsMediamarks.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediamarks.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediamarks.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediamarks = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediamarks.add(new TableInfo.ForeignKey("media", "CASCADE", "CASCADE",Arrays.asList("parent_id"), Arrays.asList("_id")));
        _foreignKeysMediamarks.add(new TableInfo.ForeignKey("media", "CASCADE", "CASCADE",Arrays.asList("media_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesMediamarks = new HashSet<TableInfo.Index>(2);
        _indicesMediamarks.add(new TableInfo.Index("index_mediamarks_parent_id", false, Arrays.asList("parent_id")));
        _indicesMediamarks.add(new TableInfo.Index("index_mediamarks_media_id", false, Arrays.asList("media_id")));
        final TableInfo _infoMediamarks = new TableInfo("mediamarks", _columnsMediamarks, _foreignKeysMediamarks, _indicesMediamarks);
        final TableInfo _existingMediamarks = TableInfo.read(_db, "mediamarks");
        if (! _infoMediamarks.equals(_existingMediamarks)) {
          return new RoomOpenHelper.ValidationResult(false, "mediamarks(com.zalvidor.psx.capture.data.model.MediaMark).\n"
                  + " Expected:\n" + _infoMediamarks + "\n"
                  + " Found:\n" + _existingMediamarks);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaTags = new HashMap<String, TableInfo.Column>(3);
        _columnsMediaTags.put("tag_id", new TableInfo.Column("tag_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTags.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaTags.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaTags = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaTags.add(new TableInfo.ForeignKey("tags", "CASCADE", "CASCADE",Arrays.asList("tag_id"), Arrays.asList("_id")));
        _foreignKeysMediaTags.add(new TableInfo.ForeignKey("media", "CASCADE", "CASCADE",Arrays.asList("media_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesMediaTags = new HashSet<TableInfo.Index>(2);
        _indicesMediaTags.add(new TableInfo.Index("index_media_tags_tag_id", false, Arrays.asList("tag_id")));
        _indicesMediaTags.add(new TableInfo.Index("index_media_tags_media_id", false, Arrays.asList("media_id")));
        final TableInfo _infoMediaTags = new TableInfo("media_tags", _columnsMediaTags, _foreignKeysMediaTags, _indicesMediaTags);
        final TableInfo _existingMediaTags = TableInfo.read(_db, "media_tags");
        if (! _infoMediaTags.equals(_existingMediaTags)) {
          return new RoomOpenHelper.ValidationResult(false, "media_tags(com.zalvidor.psx.capture.data.model.MediaTag).\n"
                  + " Expected:\n" + _infoMediaTags + "\n"
                  + " Found:\n" + _existingMediaTags);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaGps = new HashMap<String, TableInfo.Column>(9);
        _columnsMediaGps.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGps.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaGps = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMediaGps.add(new TableInfo.ForeignKey("media", "CASCADE", "CASCADE",Arrays.asList("media_id"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesMediaGps = new HashSet<TableInfo.Index>(1);
        _indicesMediaGps.add(new TableInfo.Index("index_media_gps_media_id", false, Arrays.asList("media_id")));
        final TableInfo _infoMediaGps = new TableInfo("media_gps", _columnsMediaGps, _foreignKeysMediaGps, _indicesMediaGps);
        final TableInfo _existingMediaGps = TableInfo.read(_db, "media_gps");
        if (! _infoMediaGps.equals(_existingMediaGps)) {
          return new RoomOpenHelper.ValidationResult(false, "media_gps(com.zalvidor.psx.capture.data.model.MediaGps).\n"
                  + " Expected:\n" + _infoMediaGps + "\n"
                  + " Found:\n" + _existingMediaGps);
        }
        final HashMap<String, TableInfo.Column> _columnsIncidents = new HashMap<String, TableInfo.Column>(3);
        _columnsIncidents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncidents.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncidents.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIncidents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIncidents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIncidents = new TableInfo("incidents", _columnsIncidents, _foreignKeysIncidents, _indicesIncidents);
        final TableInfo _existingIncidents = TableInfo.read(_db, "incidents");
        if (! _infoIncidents.equals(_existingIncidents)) {
          return new RoomOpenHelper.ValidationResult(false, "incidents(com.zalvidor.psx.capture.data.model.Incident).\n"
                  + " Expected:\n" + _infoIncidents + "\n"
                  + " Found:\n" + _existingIncidents);
        }
        final HashMap<String, TableInfo.Column> _columnsTags = new HashMap<String, TableInfo.Column>(11);
        _columnsTags.put("tag_id", new TableInfo.Column("tag_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("value_id", new TableInfo.Column("value_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("tag_label_en_us", new TableInfo.Column("tag_label_en_us", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("tag_label_en_uk", new TableInfo.Column("tag_label_en_uk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("tag_label_fr_cn", new TableInfo.Column("tag_label_fr_cn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("value_label_en_us", new TableInfo.Column("value_label_en_us", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("value_label_en_uk", new TableInfo.Column("value_label_en_uk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("value_label_fr_cn", new TableInfo.Column("value_label_fr_cn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTags = new TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags);
        final TableInfo _existingTags = TableInfo.read(_db, "tags");
        if (! _infoTags.equals(_existingTags)) {
          return new RoomOpenHelper.ValidationResult(false, "tags(com.zalvidor.psx.capture.data.model.Tag).\n"
                  + " Expected:\n" + _infoTags + "\n"
                  + " Found:\n" + _existingTags);
        }
        final ViewInfo _infoMediaSummary = new ViewInfo("media_summary", "CREATE VIEW `media_summary` AS SELECT media._id, media.incident_id, incidents.name, media.media_type, media.state AS media_state, media.upload_state, media.date_added AS date_taken, media.thumbnail AS mini_thumb, media.file_path, media.vault_id, (SELECT COUNT(*) FROM media_tags WHERE media_tags.media_id = media._id) AS tag_count FROM media LEFT JOIN incidents ON incidents._id = media.incident_id WHERE media.media_type != 'MEDIA_MARK'");
        final ViewInfo _existingMediaSummary = ViewInfo.read(_db, "media_summary");
        if (! _infoMediaSummary.equals(_existingMediaSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "media_summary(com.zalvidor.psx.capture.data.summary.MediaSummary).\n"
                  + " Expected:\n" + _infoMediaSummary + "\n"
                  + " Found:\n" + _existingMediaSummary);
        }
        final ViewInfo _infoCaptureProviderSummary = new ViewInfo("capture_provider_summary", "CREATE VIEW `capture_provider_summary` AS SELECT media._id, media.incident_id, incidents.name AS incident_name, media.embedded_data AS additional_data, media.media_type, media.date_added AS timestamp, media.duration, media.file_size, gps.latitude AS gps_latitude, gps.longitude AS gps_longitude, gps.time AS gps_time, media.state AS media_state, media.upload_state, media.vault_id FROM media LEFT JOIN incidents ON incidents._id = media.incident_id LEFT JOIN media_gps AS gps ON gps._id = (SELECT _id FROM media_gps WHERE media_gps.media_id = media._id ORDER BY position ASC LIMIT 1)");
        final ViewInfo _existingCaptureProviderSummary = ViewInfo.read(_db, "capture_provider_summary");
        if (! _infoCaptureProviderSummary.equals(_existingCaptureProviderSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "capture_provider_summary(com.zalvidor.psx.capture.data.provider.CaptureProviderSummary).\n"
                  + " Expected:\n" + _infoCaptureProviderSummary + "\n"
                  + " Found:\n" + _existingCaptureProviderSummary);
        }
        final ViewInfo _infoTagProviderSummary = new ViewInfo("tag_provider_summary", "CREATE VIEW `tag_provider_summary` AS SELECT tags._id, media_tags.media_id AS capture_id, tags.tag_label_en_us AS name, tags.value_label_en_us AS value FROM media_tags JOIN tags ON tags._id = media_tags.tag_id");
        final ViewInfo _existingTagProviderSummary = ViewInfo.read(_db, "tag_provider_summary");
        if (! _infoTagProviderSummary.equals(_existingTagProviderSummary)) {
          return new RoomOpenHelper.ValidationResult(false, "tag_provider_summary(com.zalvidor.psx.capture.data.provider.TagProviderSummary).\n"
                  + " Expected:\n" + _infoTagProviderSummary + "\n"
                  + " Found:\n" + _existingTagProviderSummary);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4661248e94bd633e32be345872451c97", "283b28818952f89d818d7870690f91a6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(3);
    HashSet<String> _tables = new HashSet<String>(3);
    _tables.add("media_tags");
    _tables.add("media");
    _tables.add("incidents");
    _viewTables.put("media_summary", _tables);
    HashSet<String> _tables_1 = new HashSet<String>(3);
    _tables_1.add("media");
    _tables_1.add("incidents");
    _tables_1.add("media_gps");
    _viewTables.put("capture_provider_summary", _tables_1);
    HashSet<String> _tables_2 = new HashSet<String>(2);
    _tables_2.add("media_tags");
    _tables_2.add("tags");
    _viewTables.put("tag_provider_summary", _tables_2);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "media","mediamarks","media_tags","media_gps","incidents","tags");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `media`");
      _db.execSQL("DELETE FROM `mediamarks`");
      _db.execSQL("DELETE FROM `media_tags`");
      _db.execSQL("DELETE FROM `media_gps`");
      _db.execSQL("DELETE FROM `incidents`");
      _db.execSQL("DELETE FROM `tags`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MediaDao mediaDao() {
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDao_Impl(this);
        }
        return _mediaDao;
      }
    }
  }

  @Override
  public MediaTagDao mediaTagDao() {
    if (_mediaTagDao != null) {
      return _mediaTagDao;
    } else {
      synchronized(this) {
        if(_mediaTagDao == null) {
          _mediaTagDao = new MediaTagDao_Impl(this);
        }
        return _mediaTagDao;
      }
    }
  }

  @Override
  public MediaMarkDao mediaMarkDao() {
    if (_mediaMarkDao != null) {
      return _mediaMarkDao;
    } else {
      synchronized(this) {
        if(_mediaMarkDao == null) {
          _mediaMarkDao = new MediaMarkDao_Impl(this);
        }
        return _mediaMarkDao;
      }
    }
  }

  @Override
  public MediaGpsDao gpsLocationDao() {
    if (_mediaGpsDao != null) {
      return _mediaGpsDao;
    } else {
      synchronized(this) {
        if(_mediaGpsDao == null) {
          _mediaGpsDao = new MediaGpsDao_Impl(this);
        }
        return _mediaGpsDao;
      }
    }
  }

  @Override
  public IncidentDao incidentDao() {
    if (_incidentDao != null) {
      return _incidentDao;
    } else {
      synchronized(this) {
        if(_incidentDao == null) {
          _incidentDao = new IncidentDao_Impl(this);
        }
        return _incidentDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }

  @Override
  public SummaryDao summaryDao() {
    if (_summaryDao != null) {
      return _summaryDao;
    } else {
      synchronized(this) {
        if(_summaryDao == null) {
          _summaryDao = new SummaryDao_Impl(this);
        }
        return _summaryDao;
      }
    }
  }
}
