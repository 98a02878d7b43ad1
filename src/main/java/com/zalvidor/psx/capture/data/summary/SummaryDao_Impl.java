/*
 * Reads media, incident and upload summaries from a Room database. Most methods return LiveData
 * that runs its query again whenever one of its listed tables changes; getIncidentSummary instead
 * runs once on the calling thread. Each LiveData method builds and binds one RoomSQLiteQuery up
 * front and passes it to the invalidation tracker with a Callable that runs the query and maps
 * each cursor row to a result object. That statement is released only when the Callable is
 * finalized. The incident and upload counts include only media whose type is not MEDIA_MARK and
 * whose state is READY, UPLOADING or COMPLETE.
 */
package com.zalvidor.psx.capture.data.summary;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.zalvidor.psx.capture.data.Converters;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SummaryDao_Impl implements SummaryDao {
  /**
   * Database used by every query: DBUtil.query runs the statements against it, and its
   * invalidation tracker decides when each LiveData re-runs its Callable.
   */
  private final RoomDatabase __db;

  public SummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<MediaSummary>> getMediaSummaries(final MediaState... states) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM media_summary WHERE media_state IN (");
    final int _inputSize = states.length;
    // One placeholder is added per state, so three states give "IN (?,?,?)" and the bind loop
    // fills indexes 1 to 3. The argument count passed to acquire must equal this placeholder
    // count.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (MediaState _item : states) {
      // Each enum is turned into its stored string before binding. A null string is bound as SQL
      // NULL, and "= NULL" is never true in SQL, so that entry matches no row.
      final String _tmp = MediaState.fromMediaState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // Only changes to media_summary trigger a re-query. The false flag runs the Callable outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"media_summary"}, false, new Callable<List<MediaSummary>>() {
      @Override
      public List<MediaSummary> call() throws Exception {
        // Every re-query runs this same bound statement again, which is why it is kept until
        // finalize and not released after each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so each index is looked up by name on every run.
          // A missing column makes getColumnIndexOrThrow throw instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "media_state");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
          final int _cursorIndexOfMiniThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "mini_thumb");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_count");
          // The list is sized to the row count, so an empty result yields an empty list, never
          // null.
          final List<MediaSummary> _result = new ArrayList<MediaSummary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpIncidentId;
            if (_cursor.isNull(_cursorIndexOfIncidentId)) {
              _tmpIncidentId = null;
            } else {
              _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final MediaType _tmpMediaType;
            // A SQL NULL is passed to the converter as null, not read as a string.
            _tmpMediaType = MediaType.stringToMediaType(_cursor.isNull(_cursorIndexOfMediaType) ? null : _cursor.getString(_cursorIndexOfMediaType));
            final MediaState _tmpMediaState;
            _tmpMediaState = MediaState.stringToMediaState(_cursor.isNull(_cursorIndexOfMediaState) ? null : _cursor.getString(_cursorIndexOfMediaState));
            final UploadState _tmpUploadState;
            _tmpUploadState = UploadState.stringToUploadState(_cursor.isNull(_cursorIndexOfUploadState) ? null : _cursor.getString(_cursorIndexOfUploadState));
            final Date _tmpDateTaken;
            // date_taken is stored as a long; Converters.fromTimestamp turns it into a Date, and a
            // NULL column is passed through as null.
            _tmpDateTaken = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfDateTaken) ? null : _cursor.getLong(_cursorIndexOfDateTaken));
            final String _tmpMiniThumb;
            if (_cursor.isNull(_cursorIndexOfMiniThumb)) {
              _tmpMiniThumb = null;
            } else {
              _tmpMiniThumb = _cursor.getString(_cursorIndexOfMiniThumb);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpVaultId;
            if (_cursor.isNull(_cursorIndexOfVaultId)) {
              _tmpVaultId = null;
            } else {
              _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            }
            final int _tmpTagCount;
            // tag_count is read as an int with no null check, unlike the text columns above.
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            // The argument order must match the MediaSummary constructor, which follows the column
            // order read above.
            _result.add(new MediaSummary(_tmpId, _tmpIncidentId, _tmpName, _tmpMediaType, _tmpMediaState, _tmpUploadState, _tmpDateTaken, _tmpMiniThumb, _tmpFilePath, _tmpVaultId, _tmpTagCount));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the LiveData's Callable is garbage collected, because
      // every re-query until then needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<MediaSummary>> getMediaSummaries(final UploadState... states) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM media_summary WHERE upload_state IN (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (UploadState _item : states) {
      // A null converted value binds SQL NULL, so that state can match no row.
      final String _tmp = UploadState.fromUploadState(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    // This also re-queries only on media_summary changes, even though the filter is on a different
    // column.
    return __db.getInvalidationTracker().createLiveData(new String[]{"media_summary"}, false, new Callable<List<MediaSummary>>() {
      @Override
      public List<MediaSummary> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "media_state");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
          final int _cursorIndexOfMiniThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "mini_thumb");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_count");
          final List<MediaSummary> _result = new ArrayList<MediaSummary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpIncidentId;
            if (_cursor.isNull(_cursorIndexOfIncidentId)) {
              _tmpIncidentId = null;
            } else {
              _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final MediaType _tmpMediaType;
            _tmpMediaType = MediaType.stringToMediaType(_cursor.isNull(_cursorIndexOfMediaType) ? null : _cursor.getString(_cursorIndexOfMediaType));
            final MediaState _tmpMediaState;
            _tmpMediaState = MediaState.stringToMediaState(_cursor.isNull(_cursorIndexOfMediaState) ? null : _cursor.getString(_cursorIndexOfMediaState));
            final UploadState _tmpUploadState;
            _tmpUploadState = UploadState.stringToUploadState(_cursor.isNull(_cursorIndexOfUploadState) ? null : _cursor.getString(_cursorIndexOfUploadState));
            final Date _tmpDateTaken;
            _tmpDateTaken = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfDateTaken) ? null : _cursor.getLong(_cursorIndexOfDateTaken));
            final String _tmpMiniThumb;
            if (_cursor.isNull(_cursorIndexOfMiniThumb)) {
              _tmpMiniThumb = null;
            } else {
              _tmpMiniThumb = _cursor.getString(_cursorIndexOfMiniThumb);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpVaultId;
            if (_cursor.isNull(_cursorIndexOfVaultId)) {
              _tmpVaultId = null;
            } else {
              _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            }
            final int _tmpTagCount;
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            _result.add(new MediaSummary(_tmpId, _tmpIncidentId, _tmpName, _tmpMediaType, _tmpMediaState, _tmpUploadState, _tmpDateTaken, _tmpMiniThumb, _tmpFilePath, _tmpVaultId, _tmpTagCount));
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
  public LiveData<List<MediaSummary>> getMediaSummariesWithIds(final String... ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM media_summary WHERE _id IN (");
    final int _inputSize = ids.length;
    // Two ids give "IN (?,?)". Duplicate ids add duplicate placeholders, but each row is still
    // returned only once, since IN tests membership.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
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
      _argIndex++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media_summary"}, false, new Callable<List<MediaSummary>>() {
      @Override
      public List<MediaSummary> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfIncidentId = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_type");
          final int _cursorIndexOfMediaState = CursorUtil.getColumnIndexOrThrow(_cursor, "media_state");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
          final int _cursorIndexOfMiniThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "mini_thumb");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
          final int _cursorIndexOfVaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "vault_id");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_count");
          final List<MediaSummary> _result = new ArrayList<MediaSummary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpIncidentId;
            if (_cursor.isNull(_cursorIndexOfIncidentId)) {
              _tmpIncidentId = null;
            } else {
              _tmpIncidentId = _cursor.getString(_cursorIndexOfIncidentId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final MediaType _tmpMediaType;
            _tmpMediaType = MediaType.stringToMediaType(_cursor.isNull(_cursorIndexOfMediaType) ? null : _cursor.getString(_cursorIndexOfMediaType));
            final MediaState _tmpMediaState;
            _tmpMediaState = MediaState.stringToMediaState(_cursor.isNull(_cursorIndexOfMediaState) ? null : _cursor.getString(_cursorIndexOfMediaState));
            final UploadState _tmpUploadState;
            _tmpUploadState = UploadState.stringToUploadState(_cursor.isNull(_cursorIndexOfUploadState) ? null : _cursor.getString(_cursorIndexOfUploadState));
            final Date _tmpDateTaken;
            _tmpDateTaken = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfDateTaken) ? null : _cursor.getLong(_cursorIndexOfDateTaken));
            final String _tmpMiniThumb;
            if (_cursor.isNull(_cursorIndexOfMiniThumb)) {
              _tmpMiniThumb = null;
            } else {
              _tmpMiniThumb = _cursor.getString(_cursorIndexOfMiniThumb);
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final String _tmpVaultId;
            if (_cursor.isNull(_cursorIndexOfVaultId)) {
              _tmpVaultId = null;
            } else {
              _tmpVaultId = _cursor.getString(_cursorIndexOfVaultId);
            }
            final int _tmpTagCount;
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            _result.add(new MediaSummary(_tmpId, _tmpIncidentId, _tmpName, _tmpMediaType, _tmpMediaState, _tmpUploadState, _tmpDateTaken, _tmpMiniThumb, _tmpFilePath, _tmpVaultId, _tmpTagCount));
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
  public LiveData<List<IncidentSummary>> getIncidentSummaries() {
    // The LEFT JOIN keeps incidents that have no qualifying media. COUNT(media._id) skips the
    // unmatched NULL rows, so such an incident gets a media_count of 0. Each SUM adds up a
    // comparison that is 1 when true and 0 when false, so it counts the rows in that state. The
    // type and state filters sit in the ON clause, not in WHERE, so they narrow which media join
    // without removing incidents.
    final String _sql = "SELECT incidents._id, incidents.name, incidents.created, 0 AS is_bookmarked, COUNT (media._id) AS media_count, SUM (media.state = 'UPLOADING') AS uploading, SUM (media.state = 'READY') AS ready, SUM (media.state = 'COMPLETE') AS complete FROM incidents LEFT JOIN media ON media.incident_id = incidents._id AND media.media_type != 'MEDIA_MARK' AND media.state IN ('READY', 'UPLOADING', 'COMPLETE') GROUP BY incidents._id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both joined tables are listed so that a change to either one refreshes the counts.
    return __db.getInvalidationTracker().createLiveData(new String[]{"incidents","media"}, false, new Callable<List<IncidentSummary>>() {
      @Override
      public List<IncidentSummary> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<IncidentSummary> _result = new ArrayList<IncidentSummary>(_cursor.getCount());
          // Columns are read by fixed position, which must follow the order of the SELECT list:
          // _id, name, created, is_bookmarked, media_count, uploading, ready, complete.
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            final Date _tmpCreated;
            _tmpCreated = Converters.fromTimestamp(_cursor.isNull(2) ? null : _cursor.getLong(2));
            final boolean _tmpIsBookmarked;
            final int _tmp;
            _tmp = _cursor.getInt(3);
            // The query selects the literal 0 for is_bookmarked, so this is false for every row.
            _tmpIsBookmarked = _tmp != 0;
            final int _tmpMediaCount;
            _tmpMediaCount = _cursor.getInt(4);
            final int _tmpUploading;
            _tmpUploading = _cursor.getInt(5);
            final int _tmpReady;
            _tmpReady = _cursor.getInt(6);
            final int _tmpComplete;
            _tmpComplete = _cursor.getInt(7);
            // Column 5 (uploading) is read before column 6 (ready), but the constructor takes
            // ready before uploading. The two are passed in that swapped order on purpose.
            _result.add(new IncidentSummary(_tmpId, _tmpName, _tmpCreated, _tmpIsBookmarked, _tmpMediaCount, _tmpReady, _tmpUploading, _tmpComplete));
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
  public LiveData<IncidentSummary> getOrphanIncidentSummary() {
    // The id, name and created columns are selected as null, so the resulting IncidentSummary has
    // a null id, a null name and a null created date. With no GROUP BY, this aggregate query
    // returns exactly one row even when no media match.
    final String _sql = "SELECT null as _id, null as name, null as created, 0 AS is_bookmarked, COUNT (media._id) AS media_count, SUM (state = 'UPLOADING') AS uploading, SUM (state = 'READY') AS ready, SUM (state = 'COMPLETE') AS complete FROM media WHERE (incident_id IS NULL OR incident_id = '') AND media_type != 'MEDIA_MARK' AND state IN ('READY', 'UPLOADING', 'COMPLETE')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<IncidentSummary>() {
      @Override
      public IncidentSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final IncidentSummary _result;
          // Because the aggregate always yields a row, the null branch below is reached only if
          // the cursor somehow has no rows.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            final Date _tmpCreated;
            _tmpCreated = Converters.fromTimestamp(_cursor.isNull(2) ? null : _cursor.getLong(2));
            final boolean _tmpIsBookmarked;
            final int _tmp;
            _tmp = _cursor.getInt(3);
            _tmpIsBookmarked = _tmp != 0;
            final int _tmpMediaCount;
            _tmpMediaCount = _cursor.getInt(4);
            final int _tmpUploading;
            _tmpUploading = _cursor.getInt(5);
            final int _tmpReady;
            _tmpReady = _cursor.getInt(6);
            final int _tmpComplete;
            _tmpComplete = _cursor.getInt(7);
            _result = new IncidentSummary(_tmpId, _tmpName, _tmpCreated, _tmpIsBookmarked, _tmpMediaCount, _tmpReady, _tmpUploading, _tmpComplete);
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
  public IncidentSummary getIncidentSummary(final String incidentId) {
    // The id is bound into both the JOIN condition and the WHERE clause, so two placeholders need
    // two bindings of the same value. A null id makes "incidents._id = NULL" never true, so no row
    // comes back and the method returns null.
    final String _sql = "SELECT incidents._id, incidents.name, incidents.created, 0 AS is_bookmarked, COUNT (media._id) AS media_count, SUM (media.state = 'UPLOADING') AS uploading, SUM (media.state = 'READY') AS ready, SUM (media.state = 'COMPLETE') AS complete FROM incidents LEFT JOIN media ON media.incident_id = incidents._id AND incidents._id = ? AND media.media_type != 'MEDIA_MARK' AND media.state IN ('READY', 'UPLOADING', 'COMPLETE') WHERE incidents._id = ? GROUP BY incidents._id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (incidentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, incidentId);
    }
    // The second placeholder is filled with the same incidentId as the first.
    _argIndex = 2;
    if (incidentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, incidentId);
    }
    // This check makes Room reject a blocking call made while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final IncidentSummary _result;
      // At most one row is expected, because the WHERE clause picks a single incident and GROUP BY
      // groups by that id.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(0)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(0);
        }
        final String _tmpName;
        if (_cursor.isNull(1)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(1);
        }
        final Date _tmpCreated;
        _tmpCreated = Converters.fromTimestamp(_cursor.isNull(2) ? null : _cursor.getLong(2));
        final boolean _tmpIsBookmarked;
        final int _tmp;
        _tmp = _cursor.getInt(3);
        _tmpIsBookmarked = _tmp != 0;
        final int _tmpMediaCount;
        _tmpMediaCount = _cursor.getInt(4);
        final int _tmpUploading;
        _tmpUploading = _cursor.getInt(5);
        final int _tmpReady;
        _tmpReady = _cursor.getInt(6);
        final int _tmpComplete;
        _tmpComplete = _cursor.getInt(7);
        // Same swapped ready and uploading order as in getIncidentSummaries.
        _result = new IncidentSummary(_tmpId, _tmpName, _tmpCreated, _tmpIsBookmarked, _tmpMediaCount, _tmpReady, _tmpUploading, _tmpComplete);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // No LiveData holds this statement, so it is released right after use, in the finally block,
      // together with the cursor.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SimpleCount>> getTagCountsForMediaIds(final String... mediaIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Aliasing the columns as id and count lets them be read by fixed positions 0 and 1 below.
    // GROUP BY is added after the closing parenthesis of the IN list.
    _stringBuilder.append("SELECT tag_id AS id, COUNT(media_id) AS count FROM media_tags WHERE media_id IN (");
    final int _inputSize = mediaIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") GROUP BY tag_id");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null media id binds SQL NULL and so adds no rows to any count.
    for (String _item : mediaIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"media_tags"}, false, new Callable<List<SimpleCount>>() {
      @Override
      public List<SimpleCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfCount = 1;
          final List<SimpleCount> _result = new ArrayList<SimpleCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmpCount;
            // A count comes from COUNT over at least one grouped row, so it is at least 1.
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _result.add(new SimpleCount(_tmpId, _tmpCount));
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
  public LiveData<UploadsSummary> getUploadsSummary() {
    // Each Sum adds up a comparison that is 1 or 0, so it counts the media in that upload state.
    // Media with any other upload_state value fall into none of the five counts.
    final String _sql = "SELECT Sum(upload_state = 'NONE') AS none, Sum(upload_state = 'QUEUED') AS queued, Sum(upload_state = 'UPLOADING') AS uploading, Sum(upload_state = 'FAILED') AS failed, Sum(upload_state = 'DONE') AS done FROM media WHERE media_type NOT IN ('MEDIA_MARK') AND state IN ('READY', 'UPLOADING', 'COMPLETE')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"media"}, false, new Callable<UploadsSummary>() {
      @Override
      public UploadsSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UploadsSummary _result;
          // An aggregate with no GROUP BY returns one row, so the result is normally an object and
          // not null.
          if(_cursor.moveToFirst()) {
            final int _tmpNone;
            _tmpNone = _cursor.getInt(0);
            final int _tmpQueued;
            _tmpQueued = _cursor.getInt(1);
            final int _tmpUploading;
            _tmpUploading = _cursor.getInt(2);
            final int _tmpFailed;
            _tmpFailed = _cursor.getInt(3);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(4);
            _result = new UploadsSummary(_tmpNone, _tmpQueued, _tmpUploading, _tmpFailed, _tmpDone);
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

  /**
   * No converter instances are needed, because every conversion above goes through static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
