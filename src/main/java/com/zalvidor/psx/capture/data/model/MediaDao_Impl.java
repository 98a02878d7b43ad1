package com.zalvidor.psx.capture.data.model;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.zalvidor.psx.capture.data.Converters;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaDao_Impl implements MediaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Media> __insertionAdapterOfMedia;

  private final EntityDeletionOrUpdateAdapter<Media> __deletionAdapterOfMedia;

  private final EntityDeletionOrUpdateAdapter<Media> __updateAdapterOfMedia;

  private final SharedSQLiteStatement __preparedStmtOfCommitImports;

  private final SharedSQLiteStatement __preparedStmtOfSetVaultId;

  public MediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMedia = new EntityInsertionAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `media` (`incident_id`,`media_type`,`is_imported`,`origin_type`,`state`,`date_added`,`date_completed`,`duration`,`paused_time`,`file_name`,`file_path`,`file_size`,`thumbnail`,`vault_id`,`upload_state`,`embedded_data`,`metadata`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        if (value.getIncidentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIncidentId());
        }
        final String _tmp;
        _tmp = MediaType.fromMediaType(value.getMediaType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isImported() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final String _tmp_2;
        _tmp_2 = OriginType.fromOriginType(value.getOriginType());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = MediaState.fromMediaState(value.getMediaState());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = Converters.dateToTimestamp(value.getDateAdded());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = Converters.dateToTimestamp(value.getDateCompleted());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        if (value.getDuration() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getDuration());
        }
        if (value.getPausedTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getPausedTime());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        stmt.bindLong(12, value.getFileSize());
        if (value.getThumbnail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumbnail());
        }
        if (value.getVaultId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVaultId());
        }
        final String _tmp_6;
        _tmp_6 = UploadState.fromUploadState(value.getUploadState());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
        if (value.getEmbeddedAdditionalData() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmbeddedAdditionalData());
        }
        final String _tmp_7;
        _tmp_7 = Converters.metadataToJson(value.getMetadata());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    this.__deletionAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `media` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMedia = new EntityDeletionOrUpdateAdapter<Media>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `media` SET `incident_id` = ?,`media_type` = ?,`is_imported` = ?,`origin_type` = ?,`state` = ?,`date_added` = ?,`date_completed` = ?,`duration` = ?,`paused_time` = ?,`file_name` = ?,`file_path` = ?,`file_size` = ?,`thumbnail` = ?,`vault_id` = ?,`upload_state` = ?,`embedded_data` = ?,`metadata` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Media value) {
        if (value.getIncidentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIncidentId());
        }
        final String _tmp;
        _tmp = MediaType.fromMediaType(value.getMediaType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isImported() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final String _tmp_2;
        _tmp_2 = OriginType.fromOriginType(value.getOriginType());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = MediaState.fromMediaState(value.getMediaState());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final Long _tmp_4;
        _tmp_4 = Converters.dateToTimestamp(value.getDateAdded());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = Converters.dateToTimestamp(value.getDateCompleted());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        if (value.getDuration() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getDuration());
        }
        if (value.getPausedTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getPausedTime());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFilePath());
        }
        stmt.bindLong(12, value.getFileSize());
        if (value.getThumbnail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumbnail());
        }
        if (value.getVaultId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVaultId());
        }
        final String _tmp_6;
        _tmp_6 = UploadState.fromUploadState(value.getUploadState());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
        if (value.getEmbeddedAdditionalData() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getEmbeddedAdditionalData());
        }
        final String _tmp_7;
        _tmp_7 = Converters.metadataToJson(value.getMetadata());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
        if (value.getId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getId());
        }
      }
    };
    this.__preparedStmtOfCommitImports = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE media SET state = 'READY' WHERE state = 'IMPORTING'";
        return _query;
      }
    };
    this.__preparedStmtOfSetVaultId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE media SET vault_id = ? WHERE _id = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Media... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedia.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Media... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfMedia.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Media... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMedia.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void commitImports() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCommitImports.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCommitImports.release(_stmt);
    }
  }

  @Override
  public int setVaultId(final String vaultId, final String mediaId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetVaultId.acquire();
    int _argIndex = 1;
    if (vaultId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vaultId);
    }
    _argIndex = 2;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetVaultId.release(_stmt);
    }
  }

  @Override
  public List<Media> getAll() {
    final String _sql = "SELECT * FROM media";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Media get(final String id) {
    final String _sql = "SELECT * FROM media WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Media _result;
      if(_cursor.moveToFirst()) {
        _result = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _result.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _result.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _result.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _result.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _result.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _result.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _result.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _result.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _result.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _result.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Media>> getAllLive() {
    final String _sql = "SELECT * FROM media";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<List<Media>>() {
      @Override
      public List<Media> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Media _item;
            _item = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _item.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _item.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _item.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _item.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _item.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _item.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _item.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _item.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _item.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _item.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _item.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _item.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Media> getLive(final String id) {
    final String _sql = "SELECT * FROM media where _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<Media>() {
      @Override
      public Media call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final Media _result;
          if(_cursor.moveToFirst()) {
            _result = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _result.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _result.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _result.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _result.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _result.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _result.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _result.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _result.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _result.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _result.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _result.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _result.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _result.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _result.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _result.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Media getByFilePath(final String fullFilePath) {
    final String _sql = "SELECT * FROM media where file_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fullFilePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullFilePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Media _result;
      if(_cursor.moveToFirst()) {
        _result = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _result.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _result.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _result.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _result.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _result.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _result.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _result.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _result.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _result.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _result.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM media";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count(final MediaState... states) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM media where state in (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (MediaState _item : states) {
      final String _tmp;
      _tmp = MediaState.fromMediaState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getAllInStates(final MediaState... states) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where state in (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (MediaState _item : states) {
      final String _tmp;
      _tmp = MediaState.fromMediaState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item_1;
        _item_1 = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item_1.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp_1);
        _item_1.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_2 != 0;
        _item_1.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_3);
        _item_1.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_4);
        _item_1.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_5);
        _item_1.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_6);
        _item_1.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item_1.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item_1.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item_1.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_7);
        _item_1.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_8);
        _item_1.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Media>> getAllInStatesLive(final MediaState... states) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where state in (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (MediaState _item : states) {
      final String _tmp;
      _tmp = MediaState.fromMediaState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<List<Media>>() {
      @Override
      public List<Media> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Media _item_1;
            _item_1 = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _item_1.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp_1);
            _item_1.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_2 != 0;
            _item_1.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_3);
            _item_1.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_4);
            _item_1.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_5);
            _item_1.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_6);
            _item_1.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _item_1.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _item_1.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item_1.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item_1.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item_1.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _item_1.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _item_1.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_7);
            _item_1.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_8);
            _item_1.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Media> getMediaWithUploadState(final UploadState... states) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where upload_state in (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (UploadState _item : states) {
      final String _tmp;
      _tmp = UploadState.fromUploadState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item_1;
        _item_1 = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item_1.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp_1);
        _item_1.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_2 != 0;
        _item_1.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_3);
        _item_1.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_4);
        _item_1.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_5);
        _item_1.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_6);
        _item_1.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item_1.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item_1.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item_1.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_7);
        _item_1.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_8);
        _item_1.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getPartialMedia() {
    final String _sql = "SELECT * FROM media WHERE state = 'INVALID' ORDER BY date_added";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Media getPartialMediaWithFilePath(final String fullFilePath) {
    final String _sql = "SELECT * FROM media WHERE state = 'INVALID' AND file_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fullFilePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fullFilePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Media _result;
      if(_cursor.moveToFirst()) {
        _result = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _result.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _result.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _result.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _result.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _result.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _result.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _result.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _result.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _result.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _result.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getAllAudio() {
    final String _sql = "SELECT * FROM media where media_type = 'AUDIO'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getAllVideos() {
    final String _sql = "SELECT * FROM media where media_type = 'VIDEO'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getAllImages() {
    final String _sql = "SELECT * FROM media where media_type = 'PHOTO'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaForIncident(final String id) {
    final String _sql = "SELECT * FROM media where incident_id = ? order by date_added DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaWithIds(final String... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where _id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by date_added DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item_1;
        _item_1 = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item_1.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item_1.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item_1.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item_1.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item_1.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item_1.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item_1.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item_1.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item_1.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item_1.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item_1.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item_1.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaWithIds(final List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where _id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by date_added DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item_1;
        _item_1 = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item_1.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item_1.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item_1.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item_1.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item_1.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item_1.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item_1.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item_1.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item_1.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item_1.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item_1.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item_1.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Media>> getMediaWithIdsLive(final List<String> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM media where _id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by date_added DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<List<Media>>() {
      @Override
      public List<Media> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Media _item_1;
            _item_1 = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _item_1.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _item_1.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _item_1.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _item_1.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _item_1.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _item_1.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _item_1.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _item_1.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _item_1.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item_1.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item_1.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item_1.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _item_1.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _item_1.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _item_1.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _item_1.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _item_1.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<String> getOrphanedMediaIds() {
    final String _sql = "SELECT DISTINCT incident_id FROM media WHERE incident_id is NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getMediaIdsForIncident(final String id) {
    final String _sql = "SELECT _id FROM media WHERE incident_id = ? order by date_added DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Media>> getMediaMarksForIdLive(final String id) {
    final String _sql = "SELECT media.* FROM media JOIN mediamarks ON (media._id = mediamarks.media_id) WHERE mediamarks.parent_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media","mediamarks"}, false, new Callable<List<Media>>() {
      @Override
      public List<Media> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Media _item;
            _item = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _item.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _item.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _item.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _item.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _item.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _item.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _item.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _item.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _item.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _item.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _item.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _item.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _item.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Media getParentOfMediaMark(final String id) {
    final String _sql = "SELECT media.* FROM media JOIN mediamarks ON (media._id = mediamarks.parent_id) WHERE mediamarks.media_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Media _result;
      if(_cursor.moveToFirst()) {
        _result = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _result.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _result.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _result.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _result.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _result.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _result.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _result.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _result.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _result.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _result.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _result.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaMarksForId(final String id) {
    final String _sql = "SELECT media.* FROM media JOIN mediamarks ON (media._id = mediamarks.media_id) WHERE mediamarks.parent_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Media> getMediaMarks() {
    final String _sql = "SELECT media.* FROM media JOIN mediamarks ON (media._id = mediamarks.media_id)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
      final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
      final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
      final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Media> _result = new ArrayList<Media>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Media _item;
        _item = new Media();
        final String _tmpIncidentId;
        _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
        _item.setIncidentId(_tmpIncidentId);
        final MediaType _tmpMediaType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaType);
        _tmpMediaType = MediaType.stringToMediaType(_tmp);
        _item.setMediaType(_tmpMediaType);
        final boolean _tmpIsImported;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
        _tmpIsImported = _tmp_1 != 0;
        _item.setImported(_tmpIsImported);
        final OriginType _tmpOriginType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
        _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
        _item.setOriginType(_tmpOriginType);
        final MediaState _tmpMediaState;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
        _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
        _item.setMediaState(_tmpMediaState);
        final Date _tmpDateAdded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
        _item.setDateAdded(_tmpDateAdded);
        final Date _tmpDateCompleted;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
        }
        _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
        _item.setDateCompleted(_tmpDateCompleted);
        final Long _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final Long _tmpPausedTime;
        if (_cursor.isNull(_cursorIndexOfPausedTime)) {
          _tmpPausedTime = null;
        } else {
          _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
        }
        _item.setPausedTime(_tmpPausedTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpVaultId;
        _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
        _item.setVaultId(_tmpVaultId);
        final UploadState _tmpUploadState;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
        _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
        _item.setUploadState(_tmpUploadState);
        final String _tmpEmbeddedAdditionalData;
        _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
        _item.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
        final Metadata _tmpMetadata;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
        _tmpMetadata = Converters.metadataFromJson(_tmp_7);
        _item.setMetadata(_tmpMetadata);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Media> getLatestMediaMark() {
    final String _sql = "SELECT media.* FROM media JOIN mediamarks ON (media._id = mediamarks.media_id) ORDER BY media.date_added desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"media","mediamarks"}, false, new Callable<Media>() {
      @Override
      public Media call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final Media _result;
          if(_cursor.moveToFirst()) {
            _result = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _result.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _result.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _result.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _result.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _result.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _result.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _result.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _result.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _result.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _result.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _result.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _result.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _result.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _result.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _result.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Media> getLatestMedia() {
    final String _sql = "SELECT * FROM media ORDER BY date_added desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<Media>() {
      @Override
      public Media call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfIsImported = CursorUtil.getColumnIndexOrThrow(_cursor, "is_imported");
          final int _cursorIndexOfOriginType = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_completed");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "paused_time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfEmbeddedAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "embedded_data");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final Media _result;
          if(_cursor.moveToFirst()) {
            _result = new Media();
            final String _tmpIncidentId;
            _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            _result.setIncidentId(_tmpIncidentId);
            final MediaType _tmpMediaType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaType);
            _tmpMediaType = MediaType.stringToMediaType(_tmp);
            _result.setMediaType(_tmpMediaType);
            final boolean _tmpIsImported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImported);
            _tmpIsImported = _tmp_1 != 0;
            _result.setImported(_tmpIsImported);
            final OriginType _tmpOriginType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOriginType);
            _tmpOriginType = OriginType.stringToOriginType(_tmp_2);
            _result.setOriginType(_tmpOriginType);
            final MediaState _tmpMediaState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMediaState);
            _tmpMediaState = MediaState.stringToMediaState(_tmp_3);
            _result.setMediaState(_tmpMediaState);
            final Date _tmpDateAdded;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = Converters.fromTimestamp(_tmp_4);
            _result.setDateAdded(_tmpDateAdded);
            final Date _tmpDateCompleted;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDateCompleted)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfDateCompleted);
            }
            _tmpDateCompleted = Converters.fromTimestamp(_tmp_5);
            _result.setDateCompleted(_tmpDateCompleted);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _result.setDuration(_tmpDuration);
            final Long _tmpPausedTime;
            if (_cursor.isNull(_cursorIndexOfPausedTime)) {
              _tmpPausedTime = null;
            } else {
              _tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
            }
            _result.setPausedTime(_tmpPausedTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _result.setFilePath(_tmpFilePath);
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            _result.setFileSize(_tmpFileSize);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _result.setThumbnail(_tmpThumbnail);
            final String _tmpVaultId;
            _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            _result.setVaultId(_tmpVaultId);
            final UploadState _tmpUploadState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUploadState);
            _tmpUploadState = UploadState.stringToUploadState(_tmp_6);
            _result.setUploadState(_tmpUploadState);
            final String _tmpEmbeddedAdditionalData;
            _tmpEmbeddedAdditionalData = _cursor.getString(_cursorIndexOfEmbeddedAdditionalData);
            _result.setEmbeddedAdditionalData(_tmpEmbeddedAdditionalData);
            final Metadata _tmpMetadata;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
            _tmpMetadata = Converters.metadataFromJson(_tmp_7);
            _result.setMetadata(_tmpMetadata);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int setUploadState(final UploadState uploadState, final String... ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE media SET upload_state=");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE _id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final String _tmp;
    _tmp = UploadState.fromUploadState(uploadState);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int attachMediaToIncident(final String incidentId, final String... mediaIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE media SET incident_id =");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE _id in (");
    final int _inputSize = mediaIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (incidentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, incidentId);
    }
    _argIndex = 2;
    for (String _item : mediaIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearIncidentIds(final String... mediaIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE media SET incident_id = null WHERE _id in (");
    final int _inputSize = mediaIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : mediaIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
