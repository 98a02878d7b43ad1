/*
 * Stores Upload records in the uploads table and reads ProgressSummary rows from
 * progress_summaries, mapping each field to and from SQLite columns through Room. Writes bind an
 * object's fields to positional parameters, converting the state with Upload.State and the request
 * and dates with Converters, and run inside a transaction on the shared RoomDatabase. Reads bind
 * their arguments, open a cursor, look up column indexes by name, copy each row into a new object,
 * then close the cursor and release the query in a finally block. Shared statements are acquired
 * for each call and released after the transaction ends. The two LiveData methods keep their query
 * until their Callable is finalized and rerun it whenever progress_summaries is invalidated.
 */
package com.zalvidor.vaultcomms.internal.database.model;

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

import com.zalvidor.vaultcomms.internal.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadDao_Impl implements UploadDao {
  // Every adapter, shared statement, transaction and query in this class runs against this one
  // database.
  private final RoomDatabase db;

  // Holds the INSERT text and binds an Upload to its eight parameters; only insert uses it.
  private final EntityInsertionAdapter<Upload> insertionAdapter;

  // Deletes by primary key alone, so only the id of each passed Upload matters.
  private final EntityDeletionOrUpdateAdapter<Upload> deletionAdapter;

  // Rewrites every column of the row whose _id equals the Upload's id; only update uses it.
  private final EntityDeletionOrUpdateAdapter<Upload> updateAdapter;

  // Changes the state of every row sharing a media id; used by setUploadStateForMediaId.
  private final SharedSQLiteStatement setUploadStateStatement;

  // Overwrites verify_url for every row sharing a media id; used by setVerifyUrlForMediaId.
  private final SharedSQLiteStatement setVerifyUrlStatement;

  // Removes every row sharing a media id; used by deleteByMediaId.
  private final SharedSQLiteStatement deleteByMediaIdStatement;

  // Each anonymous class only supplies SQL text and binding, so nothing is executed against the
  // database while constructing.
  public UploadDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Upload>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, so an Upload whose id is still 0 does
        // not write a literal 0 key, while an id of 7 is inserted as 7. OR ABORT makes a
        // constraint conflict throw and abort the statement.
        return "INSERT OR ABORT INTO `uploads` (`_id`,`media_id`,`state`,`request_json`,`verify_url`,`request_timestamp`,`last_state_change_at`,`total_bytes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Upload value) {
        // Parameter indexes must follow the column order in the query text: _id, media_id, state,
        // request_json, verify_url, the two timestamps, total_bytes.
        stmt.bindLong(1, value.id);
        if (value.mediaId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaId);
        }
        final String _tmp;
        // The state is stored as text; when the conversion yields null the column gets SQL NULL.
        _tmp = Upload.State.uploadStateToString(value.state);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        // The request is stored as JSON text produced by Converters; a null result is stored as
        // NULL.
        _tmp_1 = Converters.uploadRequestToJson(value.request);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.verifyUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.verifyUrl);
        }
        final Long _tmp_2;
        // Dates are stored as Long timestamps via Converters; a null result becomes NULL rather
        // than 0.
        _tmp_2 = Converters.dateToTimestamp(value.requestTimestamp);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = Converters.dateToTimestamp(value.lastStateTransitionTimestamp);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        // The size is bound without a null check, so this column always receives a number.
        stmt.bindLong(8, value.totalMediaSizeBytes);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Upload>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id only; an Upload with no matching row deletes nothing.
        return "DELETE FROM `uploads` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Upload value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Upload>(__db) {
      @Override
      public String createQuery() {
        // The SET list writes _id as well, but parameters 1 and 9 both come from value.id, so the
        // key of the matched row does not change.
        return "UPDATE OR ABORT `uploads` SET `_id` = ?,`media_id` = ?,`state` = ?,`request_json` = ?,`verify_url` = ?,`request_timestamp` = ?,`last_state_change_at` = ?,`total_bytes` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Upload value) {
        // Binding mirrors the insert adapter for indexes 1 to 8 so both statements store a field
        // the same way.
        stmt.bindLong(1, value.id);
        if (value.mediaId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaId);
        }
        final String _tmp;
        _tmp = Upload.State.uploadStateToString(value.state);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.uploadRequestToJson(value.request);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.verifyUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.verifyUrl);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.requestTimestamp);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = Converters.dateToTimestamp(value.lastStateTransitionTimestamp);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        stmt.bindLong(8, value.totalMediaSizeBytes);
        // Index 9 fills the WHERE clause, selecting the row to rewrite by its current id.
        stmt.bindLong(9, value.id);
      }
    };
    this.setUploadStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s','now') yields whole seconds since the epoch, and multiplying by 1000 gives
        // milliseconds at second precision, e.g. 12 seconds becomes 12000. Rows already in state
        // 'CANCELLED' are skipped, so this statement never moves a cancelled upload to another
        // state; rows whose state is NULL are skipped too, because NULL != 'CANCELLED' is not true
        // in SQL.
        final String _query = "UPDATE uploads SET state = ?, last_state_change_at = strftime('%s', 'now')*1000 WHERE media_id = ? AND state != 'CANCELLED'";
        return _query;
      }
    };
    this.setVerifyUrlStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Applies to every row with that media id, whatever its state.
        final String _query = "UPDATE uploads SET verify_url = ? WHERE media_id = ?";
        return _query;
      }
    };
    this.deleteByMediaIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row with that media id, so the count returned by deleteByMediaId can
        // exceed 1.
        final String _query = "DELETE FROM uploads WHERE media_id = ?";
        return _query;
      }
    };
  }

  // Converters and Upload.State are called statically, so no converter instances have to be
  // supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Upload... uploads) {
    // Blocking call: Room rejects it while a suspending transaction is open. All uploads go in one
    // transaction, so an aborted insert of any element rolls back the elements already inserted by
    // this call.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.insertionAdapter.insert(uploads);
      this.db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only when setTransactionSuccessful was reached; if the adapter
      // threw, the whole batch is rolled back.
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(final Upload... upload) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Deletes each Upload in turn; the affected-row count is discarded, so Uploads missing from
      // the table pass silently.
      this.deletionAdapter.handleMultiple(upload);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void update(final Upload... uploads) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Rows whose id is not in the table are left as they are without error; a constraint
      // conflict on any element aborts and rolls back the batch.
      this.updateAdapter.handleMultiple(uploads);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void setUploadStateForMediaId(final String mediaId, final Upload.State state) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.setUploadStateStatement.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = Upload.State.uploadStateToString(state);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // The statement is released only after the transaction ends, so another caller can't reuse
      // it while this one is still executing.
      this.setUploadStateStatement.release(_stmt);
    }
  }

  @Override
  public void setVerifyUrlForMediaId(final String mediaId, final String verifyUrl) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.setVerifyUrlStatement.acquire();
    int _argIndex = 1;
    if (verifyUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verifyUrl);
    }
    _argIndex = 2;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Released in finally so the shared statement is returned even when execution throws.
      this.setVerifyUrlStatement.release(_stmt);
    }
  }

  @Override
  public int deleteByMediaId(final String mediaId) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByMediaIdStatement.acquire();
    int _argIndex = 1;
    if (mediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaId);
    }
    this.db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
      // The return value is computed before finally runs, and endTransaction then commits because
      // setTransactionSuccessful has already been called.
      return _result;
    } finally {
      this.db.endTransaction();
      this.deleteByMediaIdStatement.release(_stmt);
    }
  }

  @Override
  public List<Upload> getAll() {
    final String _sql = "SELECT * FROM uploads ORDER BY request_timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is absent, so a schema mismatch fails before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfVerifyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_url");
      final int _cursorIndexOfRequestTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "request_timestamp");
      final int _cursorIndexOfLastStateTransitionTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_state_change_at");
      final int _cursorIndexOfTotalMediaSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_bytes");
      final List<Upload> _result;
      // The list is sized from the cursor's row count, avoiding regrowth while copying.
      _result = new ArrayList<Upload>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Upload _item;
        _item = new Upload();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        // State text is turned back into an Upload.State; a NULL column passes null to the
        // converter.
        _item.state = Upload.State.uploadStateFromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRequest);
        }
        // The stored JSON is parsed back into the request object by Converters.
        _item.request = Converters.uploadRequestFromJson(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfVerifyUrl)) {
          _item.verifyUrl = null;
        } else {
          _item.verifyUrl = _cursor.getString(_cursorIndexOfVerifyUrl);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestTimestamp);
        }
        // Stored millisecond timestamps are turned back into dates; NULL columns pass null to the
        // converter.
        _item.requestTimestamp = Converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastStateTransitionTimestamp)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastStateTransitionTimestamp);
        }
        _item.lastStateTransitionTimestamp = Converters.fromTimestamp(_tmp_3);
        _item.totalMediaSizeBytes = _cursor.getLong(_cursorIndexOfTotalMediaSizeBytes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a conversion throws partway through
      // the rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Upload> getAllInStates(final Upload.State... states) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM uploads WHERE state IN (");
    final int _inputSize = states.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY request_timestamp ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders, or the query's binding array would
    // not fit.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Upload.State _item : states) {
      final String _tmp;
      _tmp = Upload.State.uploadStateToString(_item);
      // A state whose conversion yields null binds NULL, which an IN test never matches, so it
      // adds no rows.
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfVerifyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_url");
      final int _cursorIndexOfRequestTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "request_timestamp");
      final int _cursorIndexOfLastStateTransitionTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_state_change_at");
      final int _cursorIndexOfTotalMediaSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_bytes");
      final List<Upload> _result;
      _result = new ArrayList<Upload>(_cursor.getCount());
      // Each row is mapped exactly as in getAll, in request_timestamp order.
      while(_cursor.moveToNext()) {
        final Upload _item_1;
        _item_1 = new Upload();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item_1.mediaId = null;
        } else {
          _item_1.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfState);
        }
        _item_1.state = Upload.State.uploadStateFromString(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRequest);
        }
        _item_1.request = Converters.uploadRequestFromJson(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfVerifyUrl)) {
          _item_1.verifyUrl = null;
        } else {
          _item_1.verifyUrl = _cursor.getString(_cursorIndexOfVerifyUrl);
        }
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRequestTimestamp)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfRequestTimestamp);
        }
        _item_1.requestTimestamp = Converters.fromTimestamp(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastStateTransitionTimestamp)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastStateTransitionTimestamp);
        }
        _item_1.lastStateTransitionTimestamp = Converters.fromTimestamp(_tmp_4);
        _item_1.totalMediaSizeBytes = _cursor.getLong(_cursorIndexOfTotalMediaSizeBytes);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Upload getById(final int id) {
    final String _sql = "SELECT * FROM uploads WHERE _id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfVerifyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_url");
      final int _cursorIndexOfRequestTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "request_timestamp");
      final int _cursorIndexOfLastStateTransitionTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_state_change_at");
      final int _cursorIndexOfTotalMediaSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_bytes");
      final Upload _result;
      // moveToFirst is false on an empty cursor, which is the only path that yields null.
      if (_cursor.moveToFirst()) {
        _result = new Upload();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        _result.state = Upload.State.uploadStateFromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRequest);
        }
        _result.request = Converters.uploadRequestFromJson(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfVerifyUrl)) {
          _result.verifyUrl = null;
        } else {
          _result.verifyUrl = _cursor.getString(_cursorIndexOfVerifyUrl);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestTimestamp);
        }
        _result.requestTimestamp = Converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastStateTransitionTimestamp)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastStateTransitionTimestamp);
        }
        _result.lastStateTransitionTimestamp = Converters.fromTimestamp(_tmp_3);
        _result.totalMediaSizeBytes = _cursor.getLong(_cursorIndexOfTotalMediaSizeBytes);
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
  public Upload getByMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM uploads WHERE media_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfVerifyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "verify_url");
      final int _cursorIndexOfRequestTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "request_timestamp");
      final int _cursorIndexOfLastStateTransitionTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_state_change_at");
      final int _cursorIndexOfTotalMediaSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_bytes");
      final Upload _result;
      if (_cursor.moveToFirst()) {
        _result = new Upload();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfState);
        }
        _result.state = Upload.State.uploadStateFromString(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRequest)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRequest);
        }
        _result.request = Converters.uploadRequestFromJson(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfVerifyUrl)) {
          _result.verifyUrl = null;
        } else {
          _result.verifyUrl = _cursor.getString(_cursorIndexOfVerifyUrl);
        }
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestTimestamp);
        }
        _result.requestTimestamp = Converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastStateTransitionTimestamp)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastStateTransitionTimestamp);
        }
        _result.lastStateTransitionTimestamp = Converters.fromTimestamp(_tmp_3);
        _result.totalMediaSizeBytes = _cursor.getLong(_cursorIndexOfTotalMediaSizeBytes);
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
  public LiveData<List<ProgressSummary>> getProgressSummariesLiveData() {
    final String _sql = "SELECT * FROM progress_summaries";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"progress_summaries"}, false, new Callable<List<ProgressSummary>>() {
      @Override
      public List<ProgressSummary> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // The progress_summaries columns bytes_uploaded and bytes_total feed uploadedBytes and
          // totalBytes.
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
          final int _cursorIndexOfUploadRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUploadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_uploaded");
          final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_total");
          final List<ProgressSummary> _result;
          _result = new ArrayList<ProgressSummary>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProgressSummary _item;
            _item = new ProgressSummary();
            if (_cursor.isNull(_cursorIndexOfMediaId)) {
              _item.mediaId = null;
            } else {
              _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUploadRequest)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUploadRequest);
            }
            _item.uploadRequest = Converters.uploadRequestFromJson(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfState);
            }
            // State text from the summary row is converted with the same Upload.State mapping used
            // for uploads.
            _item.state = Upload.State.uploadStateFromString(_tmp_1);
            _item.uploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
            _item.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query must outlive this run for later
          // recomputations.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the Callable is garbage collected, after the LiveData no
        // longer needs it.
        _statement.release();
      }
    });
  }

  @Override
  public List<ProgressSummary> getProgressSummaries() {
    final String _sql = "SELECT * FROM progress_summaries";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfUploadRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUploadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_uploaded");
      final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_total");
      final List<ProgressSummary> _result;
      _result = new ArrayList<ProgressSummary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProgressSummary _item;
        _item = new ProgressSummary();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.mediaId = null;
        } else {
          _item.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUploadRequest)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUploadRequest);
        }
        _item.uploadRequest = Converters.uploadRequestFromJson(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfState);
        }
        _item.state = Upload.State.uploadStateFromString(_tmp_1);
        _item.uploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
        _item.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProgressSummary getProgressSummaryForMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM progress_summaries WHERE media_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfUploadRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUploadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_uploaded");
      final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_total");
      final ProgressSummary _result;
      if (_cursor.moveToFirst()) {
        _result = new ProgressSummary();
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.mediaId = null;
        } else {
          _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUploadRequest)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUploadRequest);
        }
        _result.uploadRequest = Converters.uploadRequestFromJson(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfState);
        }
        _result.state = Upload.State.uploadStateFromString(_tmp_1);
        _result.uploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
        _result.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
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
  public LiveData<ProgressSummary> getProgressSummaryForMediaIdLiveData(final String mediaId) {
    final String _sql = "SELECT * FROM progress_summaries WHERE media_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    return db.getInvalidationTracker().createLiveData(new String[]{"progress_summaries"}, false, new Callable<ProgressSummary>() {
      @Override
      public ProgressSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
          final int _cursorIndexOfUploadRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request_json");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUploadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_uploaded");
          final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes_total");
          final ProgressSummary _result;
          // Same single-row mapping as getProgressSummaryForMediaId, rerun on each invalidation of
          // progress_summaries.
          if (_cursor.moveToFirst()) {
            _result = new ProgressSummary();
            if (_cursor.isNull(_cursorIndexOfMediaId)) {
              _result.mediaId = null;
            } else {
              _result.mediaId = _cursor.getString(_cursorIndexOfMediaId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUploadRequest)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUploadRequest);
            }
            _result.uploadRequest = Converters.uploadRequestFromJson(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfState);
            }
            _result.state = Upload.State.uploadStateFromString(_tmp_1);
            _result.uploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
            _result.totalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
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
        // Release is deferred to finalization for the same reason as in
        // getProgressSummariesLiveData.
        _statement.release();
      }
    });
  }
}
