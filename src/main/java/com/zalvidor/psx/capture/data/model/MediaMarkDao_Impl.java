/*
 * Implements MediaMarkDao directly against a RoomDatabase. Three statement adapters, built once in
 * the constructor, handle insert, delete and update, and each public write wraps its adapter call
 * in its own transaction. The read methods acquire a RoomSQLiteQuery per call and map cursor rows
 * to MediaMark by column name. One-shot reads run on the calling thread and release their
 * statement at once. LiveData reads keep one bound statement and rerun it whenever the
 * invalidation tracker reports a change to the mediamarks table.
 */
package com.zalvidor.psx.capture.data.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class MediaMarkDao_Impl implements MediaMarkDao {
  private final RoomDatabase __db;

  /**
   * The adapters are built once and reused for every call; they hold the SQL and the binding
   * order, and the public methods only add the transaction around them.
   */
  private final EntityInsertionAdapter<MediaMark> __insertionAdapterOfMediaMark;

  private final EntityDeletionOrUpdateAdapter<MediaMark> __deletionAdapterOfMediaMark;

  private final EntityDeletionOrUpdateAdapter<MediaMark> __updateAdapterOfMediaMark;

  public MediaMarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaMark = new EntityInsertionAdapter<MediaMark>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and undo this statement instead of skipping or
        // replacing the row.
        return "INSERT OR ABORT INTO `mediamarks` (`parent_id`,`media_id`,`_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMark value) {
        // Placeholders are numbered from 1 in the column order of the SQL above. A null field is
        // bound with bindNull because bindString does not take null.
        if (value.getParentMediaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getParentMediaId());
        }
        if (value.getChildMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChildMediaId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
      }
    };
    this.__deletionAdapterOfMediaMark = new EntityDeletionOrUpdateAdapter<MediaMark>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on _id alone, so only the id of each passed mark matters.
        return "DELETE FROM `mediamarks` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMark value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMediaMark = new EntityDeletionOrUpdateAdapter<MediaMark>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value in slot 3 and as the key in slot 4, so an update
        // rewrites both links but keeps the row's id.
        return "UPDATE OR ABORT `mediamarks` SET `parent_id` = ?,`media_id` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMark value) {
        if (value.getParentMediaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getParentMediaId());
        }
        if (value.getChildMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChildMediaId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        // With a null id, slot 4 compares _id = NULL, which SQL never treats as true, so no row
        // changes.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final MediaMark... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // All marks go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the batch back, so a failure on the second of three marks leaves
    // none stored.
    try {
      __insertionAdapterOfMediaMark.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final MediaMark... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of rows affected, so deleting two marks of which only
      // one exists returns 1.
      _total += __deletionAdapterOfMediaMark.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final MediaMark... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts only rows actually changed; a mark whose id is not in the table adds 0 to the
      // total.
      _total += __updateAdapterOfMediaMark.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM mediamarks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even on an empty table, so the fallback of 0 only covers a cursor
      // that has no rows at all.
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
  public MediaMark get(final String id) {
    final String _sql = "SELECT * FROM mediamarks WHERE _id = ?";
    // The second argument is the number of placeholders, so the query has room for exactly the one
    // bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and _id = NULL matches no row, so get(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, so the mapping does not depend on the column
      // order of SELECT *, and a missing column throws.
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfChildMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final MediaMark _result;
      // Only the first row is read; when nothing matches, the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // Builds the mark from its id and then fills both links with setters, turning each NULL
        // column into a null field.
        _result = new MediaMark(_tmpId);
        final String _tmpParentMediaId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentMediaId = null;
        } else {
          _tmpParentMediaId = _cursor.getString(_cursorIndexOfParentId);
        }
        _result.setParentMediaId(_tmpParentMediaId);
        final String _tmpChildMediaId;
        if (_cursor.isNull(_cursorIndexOfChildMediaId)) {
          _tmpChildMediaId = null;
        } else {
          _tmpChildMediaId = _cursor.getString(_cursorIndexOfChildMediaId);
        }
        _result.setChildMediaId(_tmpChildMediaId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<MediaMark> getLive(final String id) {
    final String _sql = "SELECT * FROM mediamarks WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The statement is bound once here and reused on every refresh. Any write to mediamarks
    // invalidates the LiveData and runs call() again, and false means the query is not run inside
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"mediamarks"}, false, new Callable<MediaMark>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public MediaMark call() throws Exception {
        // call() runs each time the LiveData refreshes, not when getLive returns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final int _cursorIndexOfChildMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final MediaMark _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result = new MediaMark(_tmpId);
            final String _tmpParentMediaId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentMediaId = null;
            } else {
              _tmpParentMediaId = _cursor.getString(_cursorIndexOfParentId);
            }
            _result.setParentMediaId(_tmpParentMediaId);
            final String _tmpChildMediaId;
            if (_cursor.isNull(_cursorIndexOfChildMediaId)) {
              _tmpChildMediaId = null;
            } else {
              _tmpChildMediaId = _cursor.getString(_cursorIndexOfChildMediaId);
            }
            _result.setChildMediaId(_tmpChildMediaId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next refresh.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<MediaMark> getAll() {
    final String _sql = "SELECT * from mediamarks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfChildMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // The list is presized to the row count, and an empty table yields an empty list, never
      // null.
      final List<MediaMark> _result = new ArrayList<MediaMark>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once.
      while(_cursor.moveToNext()) {
        final MediaMark _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item = new MediaMark(_tmpId);
        final String _tmpParentMediaId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentMediaId = null;
        } else {
          _tmpParentMediaId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentMediaId(_tmpParentMediaId);
        final String _tmpChildMediaId;
        if (_cursor.isNull(_cursorIndexOfChildMediaId)) {
          _tmpChildMediaId = null;
        } else {
          _tmpChildMediaId = _cursor.getString(_cursorIndexOfChildMediaId);
        }
        _item.setChildMediaId(_tmpChildMediaId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MediaMark>> getAllLive() {
    final String _sql = "SELECT * from mediamarks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Uses the same refresh scheme as getLive: one statement, released in finalize and rerun on
    // each change to mediamarks.
    return __db.getInvalidationTracker().createLiveData(new String[]{"mediamarks"}, false, new Callable<List<MediaMark>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<MediaMark> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final int _cursorIndexOfChildMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<MediaMark> _result = new ArrayList<MediaMark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MediaMark _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item = new MediaMark(_tmpId);
            final String _tmpParentMediaId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentMediaId = null;
            } else {
              _tmpParentMediaId = _cursor.getString(_cursorIndexOfParentId);
            }
            _item.setParentMediaId(_tmpParentMediaId);
            final String _tmpChildMediaId;
            if (_cursor.isNull(_cursorIndexOfChildMediaId)) {
              _tmpChildMediaId = null;
            } else {
              _tmpChildMediaId = _cursor.getString(_cursorIndexOfChildMediaId);
            }
            _item.setChildMediaId(_tmpChildMediaId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns an empty list because every column here is bound and read as a plain string through
   * bindString and getString.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
