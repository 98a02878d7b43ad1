/*
 * Maps Chunk objects to rows of the chunks table and back, through Room over SQLite. Writes go
 * through one insertion adapter, one deletion adapter and four reusable update statements. Each is
 * acquired, bound and run inside its own transaction. Reads build a query on each call, walk the
 * cursor and rebuild every Chunk together with a fresh Source and Destination. The state travels
 * as its enum name through Chunk.State, and headers travel as JSON through Converters.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import android.database.Cursor;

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
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChunkDao_Impl implements ChunkDao {
  // The database that every adapter and statement is bound to; every write opens and ends its own
  // transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Chunk> __insertionAdapterOfChunk;

  private final EntityDeletionOrUpdateAdapter<Chunk> __deletionAdapterOfChunk;

  private final SharedSQLiteStatement __preparedStmtOfSetChunkStateForId;

  private final SharedSQLiteStatement __preparedStmtOfSetChunkProgressBytesForId;

  private final SharedSQLiteStatement __preparedStmtOfResetQueuedChunksToNew;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChunksForUpload;

  public ChunkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Values are bound in the order of the INSERT column list, 1 through 10, so a change to that
    // list must shift these indexes with it.
    this.__insertionAdapterOfChunk = new EntityInsertionAdapter<Chunk>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the value of a Chunk not yet stored, into NULL for _id,
        // so the key is not written as 0. INSERT OR ABORT makes a constraint conflict throw, which
        // leaves the surrounding transaction unmarked and so rolled back.
        return "INSERT OR ABORT INTO `chunks` (`_id`,`upload_id`,`state`,`progress_bytes`,`source_path`,`source_offset`,`source_length`,`dest_url`,`dest_method`,`dest_headers_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chunk value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.uploadId);
        final String _tmp = Chunk.State.chunkStateToString(value.state);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.bytesSent);
        // A null source or destination writes NULL into all of its columns. The read methods still
        // rebuild non-null Source and Destination objects from such rows.
        if (value.source != null) {
          if (value.source.path == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, value.source.path);
          }
          stmt.bindLong(6, value.source.offset);
          stmt.bindLong(7, value.source.length);
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        if (value.destination != null) {
          if (value.destination.url == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, value.destination.url);
          }
          if (value.destination.method == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, value.destination.method);
          }
          // Headers are stored as one JSON string, and Converters' result decides the value: a
          // non-null result binds a string, and null binds NULL.
          final String _tmp_1 = Converters.mapStringStringToJson(value.destination.headers);
          if (_tmp_1 == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmp_1);
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
    // Rows are matched on _id alone, so only the id of each Chunk passed in matters.
    this.__deletionAdapterOfChunk = new EntityDeletionOrUpdateAdapter<Chunk>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chunks` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chunk value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfSetChunkStateForId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chunks SET state = ? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetChunkProgressBytesForId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The progress_bytes < ? guard only lets progress grow. With 500 stored, a write of 300
        // changes nothing and a write of 800 stores 800.
        final String _query = "UPDATE chunks SET progress_bytes = ? WHERE _id = ? AND progress_bytes < ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetQueuedChunksToNew = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets every QUEUED chunk of every upload back to NEW and zeroes its progress. The zero
        // matters because the progress update never lowers the stored count.
        final String _query = "UPDATE chunks SET state = 'NEW', progress_bytes = 0 WHERE state = 'QUEUED'";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllChunksForUpload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the chunks of one upload only; the Upload row itself is left alone.
        final String _query = "DELETE FROM chunks WHERE upload_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Chunk... chunks) {
    __db.assertNotSuspendingTransaction();
    // The whole batch shares one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChunk.insert(chunks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Collection<Chunk> chunks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChunk.insert(chunks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Chunk... chunks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once per chunk in the one transaction. An id with no row simply deletes
      // nothing.
      __deletionAdapterOfChunk.handleMultiple(chunks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setChunkStateForId(final int id, final Chunk.State state) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. It is released in
    // finally, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChunkStateForId.acquire();
    int _argIndex = 1;
    final String _tmp = Chunk.State.chunkStateToString(state);
    // A null state is written as NULL, and that row later reads back with a null state.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChunkStateForId.release(_stmt);
    }
  }

  @Override
  public void setChunkProgressBytesForId(final int id, final long bytes) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChunkProgressBytesForId.acquire();
    int _argIndex = 1;
    // bytes is bound twice: as the new value at index 1 and as the lower bound of the guard at
    // index 3.
    _stmt.bindLong(_argIndex, bytes);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, bytes);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChunkProgressBytesForId.release(_stmt);
    }
  }

  @Override
  public void resetQueuedChunksToNew() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetQueuedChunksToNew.acquire();
    __db.beginTransaction();
    try {
      // No argument is bound; the statement hits all QUEUED rows across all uploads.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetQueuedChunksToNew.release(_stmt);
    }
  }

  @Override
  public void deleteAllChunksForUpload(final int uploadId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChunksForUpload.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllChunksForUpload.release(_stmt);
    }
  }

  @Override
  public Chunk getById(final int id) {
    // LIMIT 1 together with moveToFirst gives at most one chunk. When no row has the id, the
    // method returns null and does not throw.
    final String _sql = "SELECT * FROM chunks WHERE _id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, and a missing column throws before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfBytesSent = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_bytes");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "source_offset");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "source_length");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_url");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_method");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_headers_json");
      final Chunk _result;
      // An empty cursor skips all mapping and ends in the null result below.
      if (_cursor.moveToFirst()) {
        final Chunk.Source _tmpSource;
        _tmpSource = new Chunk.Source();
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpSource.path = null;
        } else {
          _tmpSource.path = _cursor.getString(_cursorIndexOfPath);
        }
        _tmpSource.offset = _cursor.getLong(_cursorIndexOfOffset);
        _tmpSource.length = _cursor.getLong(_cursorIndexOfLength);
        final Chunk.Destination _tmpDestination;
        _tmpDestination = new Chunk.Destination();
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpDestination.url = null;
        } else {
          _tmpDestination.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpDestination.method = null;
        } else {
          _tmpDestination.method = _cursor.getString(_cursorIndexOfMethod);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfHeaders);
        }
        // The headers are decoded from the JSON text, or from null when the column is NULL.
        _tmpDestination.headers = Converters.mapStringStringFromJson(_tmp);
        _result = new Chunk();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.uploadId = _cursor.getInt(_cursorIndexOfUploadId);
        final Chunk.State _tmpState;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfState);
        }
        // A stored name that no State constant has makes valueOf throw IllegalArgumentException.
        // That exception leaves the method after finally has closed the cursor.
        _tmpState = Chunk.State.chunkStateFromString(_tmp_1);
        _result.state = _tmpState;
        _result.bytesSent = _cursor.getLong(_cursorIndexOfBytesSent);
        _result.source = _tmpSource;
        _result.destination = _tmpDestination;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally on every path, including a throw
      // while a row is mapped.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Chunk> getAllChunksForUpload(final int uploadId) {
    // An upload with no chunks yields an empty list, never null; the query sets no row order.
    final String _sql = "SELECT * FROM chunks WHERE upload_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uploadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfBytesSent = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_bytes");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "source_offset");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "source_length");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_url");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_method");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_headers_json");
      // The list is presized from the cursor's row count, then filled one row per moveToNext.
      final List<Chunk> _result = new ArrayList<Chunk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Chunk _item;
        final Chunk.Source _tmpSource;
        _tmpSource = new Chunk.Source();
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpSource.path = null;
        } else {
          _tmpSource.path = _cursor.getString(_cursorIndexOfPath);
        }
        _tmpSource.offset = _cursor.getLong(_cursorIndexOfOffset);
        _tmpSource.length = _cursor.getLong(_cursorIndexOfLength);
        final Chunk.Destination _tmpDestination;
        _tmpDestination = new Chunk.Destination();
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpDestination.url = null;
        } else {
          _tmpDestination.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpDestination.method = null;
        } else {
          _tmpDestination.method = _cursor.getString(_cursorIndexOfMethod);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfHeaders);
        }
        _tmpDestination.headers = Converters.mapStringStringFromJson(_tmp);
        _item = new Chunk();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.uploadId = _cursor.getInt(_cursorIndexOfUploadId);
        final Chunk.State _tmpState;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfState);
        }
        _tmpState = Chunk.State.chunkStateFromString(_tmp_1);
        _item.state = _tmpState;
        _item.bytesSent = _cursor.getLong(_cursorIndexOfBytesSent);
        _item.source = _tmpSource;
        _item.destination = _tmpDestination;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Chunk> getAllChunksForUploadInStates(final int uploadId, final Chunk.State... state) {
    // The IN list needs one placeholder per requested state, so the SQL is built on each call. For
    // the states QUEUED and NEW it ends in "state IN (?,?)", with 3 arguments in all.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM chunks WHERE upload_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND state IN (");
    final int _inputSize = state.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Adds one argument for uploadId to the state placeholders; acquire needs this total to size
    // the pooled query.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uploadId);
    _argIndex = 2;
    // States bind from index 2 on, after uploadId at 1. A null entry binds NULL, which matches no
    // row because NULL is never equal to a value in an IN list.
    for (Chunk.State _item : state) {
      final String _tmp = Chunk.State.chunkStateToString(_item);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfBytesSent = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_bytes");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_path");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "source_offset");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "source_length");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_url");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_method");
      final int _cursorIndexOfHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_headers_json");
      final List<Chunk> _result = new ArrayList<Chunk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Chunk _item_1;
        final Chunk.Source _tmpSource;
        _tmpSource = new Chunk.Source();
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpSource.path = null;
        } else {
          _tmpSource.path = _cursor.getString(_cursorIndexOfPath);
        }
        _tmpSource.offset = _cursor.getLong(_cursorIndexOfOffset);
        _tmpSource.length = _cursor.getLong(_cursorIndexOfLength);
        final Chunk.Destination _tmpDestination;
        _tmpDestination = new Chunk.Destination();
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpDestination.url = null;
        } else {
          _tmpDestination.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpDestination.method = null;
        } else {
          _tmpDestination.method = _cursor.getString(_cursorIndexOfMethod);
        }
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHeaders)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfHeaders);
        }
        _tmpDestination.headers = Converters.mapStringStringFromJson(_tmp_1);
        _item_1 = new Chunk();
        _item_1.id = _cursor.getInt(_cursorIndexOfId);
        _item_1.uploadId = _cursor.getInt(_cursorIndexOfUploadId);
        final Chunk.State _tmpState;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfState);
        }
        _tmpState = Chunk.State.chunkStateFromString(_tmp_2);
        _item_1.state = _tmpState;
        _item_1.bytesSent = _cursor.getLong(_cursorIndexOfBytesSent);
        _item_1.source = _tmpSource;
        _item_1.destination = _tmpDestination;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists no converter classes; the JSON and state conversions in this class are called directly
  // as static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
