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
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDao_Impl implements TagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Tag> __insertionAdapterOfTag;

  private final EntityDeletionOrUpdateAdapter<Tag> __deletionAdapterOfTag;

  private final EntityDeletionOrUpdateAdapter<Tag> __updateAdapterOfTag;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTag;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTags;

  public TagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTag = new EntityInsertionAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `tags` (`tag_id`,`value_id`,`type`,`language`,`tag_label_en_us`,`tag_label_en_uk`,`tag_label_fr_cn`,`value_label_en_us`,`value_label_en_uk`,`value_label_fr_cn`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        if (value.getTagId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTagId());
        }
        if (value.getValueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValueId());
        }
        final String _tmp;
        _tmp = TagType.fromTagType(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguage());
        }
        if (value.getTagLabelEnUs() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTagLabelEnUs());
        }
        if (value.getTagLabelEnUk() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTagLabelEnUk());
        }
        if (value.getTagLabelFrCn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTagLabelFrCn());
        }
        if (value.getValueLabelEnUs() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getValueLabelEnUs());
        }
        if (value.getValueLabelEnUk() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getValueLabelEnUk());
        }
        if (value.getValueLabelFrCn() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getValueLabelFrCn());
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
      }
    };
    this.__deletionAdapterOfTag = new EntityDeletionOrUpdateAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tags` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfTag = new EntityDeletionOrUpdateAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `tags` SET `tag_id` = ?,`value_id` = ?,`type` = ?,`language` = ?,`tag_label_en_us` = ?,`tag_label_en_uk` = ?,`tag_label_fr_cn` = ?,`value_label_en_us` = ?,`value_label_en_uk` = ?,`value_label_fr_cn` = ?,`_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        if (value.getTagId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTagId());
        }
        if (value.getValueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValueId());
        }
        final String _tmp;
        _tmp = TagType.fromTagType(value.getType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguage());
        }
        if (value.getTagLabelEnUs() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTagLabelEnUs());
        }
        if (value.getTagLabelEnUk() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTagLabelEnUk());
        }
        if (value.getTagLabelFrCn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTagLabelFrCn());
        }
        if (value.getValueLabelEnUs() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getValueLabelEnUs());
        }
        if (value.getValueLabelEnUk() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getValueLabelEnUk());
        }
        if (value.getValueLabelFrCn() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getValueLabelFrCn());
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteTag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tags WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tags";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Tag... t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTag.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Tag... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfTag.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Tag... t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfTag.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTag(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTag.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTag.release(_stmt);
    }
  }

  @Override
  public int deleteAllTags() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTags.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTags.release(_stmt);
    }
  }

  @Override
  public List<Tag> getAll() {
    final String _sql = "SELECT * FROM tags";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
      final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
      final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
      final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
      final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
      final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        _item = new Tag();
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final String _tmpValueId;
        _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
        _item.setValueId(_tmpValueId);
        final TagType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = TagType.fromString(_tmp);
        _item.setType(_tmpType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpTagLabelEnUs;
        _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
        _item.setTagLabelEnUs(_tmpTagLabelEnUs);
        final String _tmpTagLabelEnUk;
        _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
        _item.setTagLabelEnUk(_tmpTagLabelEnUk);
        final String _tmpTagLabelFrCn;
        _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
        _item.setTagLabelFrCn(_tmpTagLabelFrCn);
        final String _tmpValueLabelEnUs;
        _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
        _item.setValueLabelEnUs(_tmpValueLabelEnUs);
        final String _tmpValueLabelEnUk;
        _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
        _item.setValueLabelEnUk(_tmpValueLabelEnUk);
        final String _tmpValueLabelFrCn;
        _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
        _item.setValueLabelFrCn(_tmpValueLabelFrCn);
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
  public LiveData<List<Tag>> getSelectableLive() {
    final String _sql = "SELECT * FROM tags WHERE type = 'MULTISELECT' ORDER BY tag_label_en_us, value_label_en_us";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tags"}, false, new Callable<List<Tag>>() {
      @Override
      public List<Tag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
          final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
          final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
          final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
          final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
          final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
          final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tag _item;
            _item = new Tag();
            final String _tmpTagId;
            _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
            _item.setTagId(_tmpTagId);
            final String _tmpValueId;
            _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
            _item.setValueId(_tmpValueId);
            final TagType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = TagType.fromString(_tmp);
            _item.setType(_tmpType);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final String _tmpTagLabelEnUs;
            _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
            _item.setTagLabelEnUs(_tmpTagLabelEnUs);
            final String _tmpTagLabelEnUk;
            _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
            _item.setTagLabelEnUk(_tmpTagLabelEnUk);
            final String _tmpTagLabelFrCn;
            _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
            _item.setTagLabelFrCn(_tmpTagLabelFrCn);
            final String _tmpValueLabelEnUs;
            _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
            _item.setValueLabelEnUs(_tmpValueLabelEnUs);
            final String _tmpValueLabelEnUk;
            _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
            _item.setValueLabelEnUk(_tmpValueLabelEnUk);
            final String _tmpValueLabelFrCn;
            _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
            _item.setValueLabelFrCn(_tmpValueLabelFrCn);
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
  public Tag findTag(final String tagId, final String valueId) {
    final String _sql = "SELECT * FROM tags WHERE tag_id = ? AND value_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    _argIndex = 2;
    if (valueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, valueId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
      final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
      final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
      final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
      final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
      final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Tag _result;
      if(_cursor.moveToFirst()) {
        _result = new Tag();
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        _result.setTagId(_tmpTagId);
        final String _tmpValueId;
        _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
        _result.setValueId(_tmpValueId);
        final TagType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = TagType.fromString(_tmp);
        _result.setType(_tmpType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpTagLabelEnUs;
        _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
        _result.setTagLabelEnUs(_tmpTagLabelEnUs);
        final String _tmpTagLabelEnUk;
        _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
        _result.setTagLabelEnUk(_tmpTagLabelEnUk);
        final String _tmpTagLabelFrCn;
        _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
        _result.setTagLabelFrCn(_tmpTagLabelFrCn);
        final String _tmpValueLabelEnUs;
        _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
        _result.setValueLabelEnUs(_tmpValueLabelEnUs);
        final String _tmpValueLabelEnUk;
        _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
        _result.setValueLabelEnUk(_tmpValueLabelEnUk);
        final String _tmpValueLabelFrCn;
        _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
        _result.setValueLabelFrCn(_tmpValueLabelFrCn);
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
  public Tag findTag(final String tagId) {
    final String _sql = "SELECT * FROM tags WHERE tag_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tagId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
      final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
      final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
      final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
      final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
      final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final Tag _result;
      if(_cursor.moveToFirst()) {
        _result = new Tag();
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        _result.setTagId(_tmpTagId);
        final String _tmpValueId;
        _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
        _result.setValueId(_tmpValueId);
        final TagType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = TagType.fromString(_tmp);
        _result.setType(_tmpType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpTagLabelEnUs;
        _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
        _result.setTagLabelEnUs(_tmpTagLabelEnUs);
        final String _tmpTagLabelEnUk;
        _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
        _result.setTagLabelEnUk(_tmpTagLabelEnUk);
        final String _tmpTagLabelFrCn;
        _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
        _result.setTagLabelFrCn(_tmpTagLabelFrCn);
        final String _tmpValueLabelEnUs;
        _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
        _result.setValueLabelEnUs(_tmpValueLabelEnUs);
        final String _tmpValueLabelEnUk;
        _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
        _result.setValueLabelEnUk(_tmpValueLabelEnUk);
        final String _tmpValueLabelFrCn;
        _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
        _result.setValueLabelFrCn(_tmpValueLabelFrCn);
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
  public List<Tag> getTagsForMediaId(final String mediaId) {
    final String _sql = "SELECT tags.* FROM tags JOIN media_tags ON (tags._id = media_tags.tag_id) WHERE media_tags.media_id = ? ORDER BY tags.tag_label_en_us, tags.value_label_en_us";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
      final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
      final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
      final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
      final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
      final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tag _item;
        _item = new Tag();
        final String _tmpTagId;
        _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final String _tmpValueId;
        _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
        _item.setValueId(_tmpValueId);
        final TagType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = TagType.fromString(_tmp);
        _item.setType(_tmpType);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpTagLabelEnUs;
        _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
        _item.setTagLabelEnUs(_tmpTagLabelEnUs);
        final String _tmpTagLabelEnUk;
        _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
        _item.setTagLabelEnUk(_tmpTagLabelEnUk);
        final String _tmpTagLabelFrCn;
        _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
        _item.setTagLabelFrCn(_tmpTagLabelFrCn);
        final String _tmpValueLabelEnUs;
        _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
        _item.setValueLabelEnUs(_tmpValueLabelEnUs);
        final String _tmpValueLabelEnUk;
        _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
        _item.setValueLabelEnUk(_tmpValueLabelEnUk);
        final String _tmpValueLabelFrCn;
        _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
        _item.setValueLabelFrCn(_tmpValueLabelFrCn);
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
  public LiveData<List<Tag>> getTagsForMediaIdLive(final String mediaId) {
    final String _sql = "SELECT tags.* FROM tags JOIN media_tags ON (tags._id = media_tags.tag_id) WHERE media_tags.media_id = ? ORDER BY tags.tag_label_en_us, tags.value_label_en_us";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"tags","media_tags"}, false, new Callable<List<Tag>>() {
      @Override
      public List<Tag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
          final int _cursorIndexOfValueId = CursorUtil.getColumnIndexOrThrow(_cursor, "value_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfTagLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_us");
          final int _cursorIndexOfTagLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_en_uk");
          final int _cursorIndexOfTagLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label_fr_cn");
          final int _cursorIndexOfValueLabelEnUs = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_us");
          final int _cursorIndexOfValueLabelEnUk = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_en_uk");
          final int _cursorIndexOfValueLabelFrCn = CursorUtil.getColumnIndexOrThrow(_cursor, "value_label_fr_cn");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tag _item;
            _item = new Tag();
            final String _tmpTagId;
            _tmpTagId = _cursor.getString(_cursorIndexOfTagId);
            _item.setTagId(_tmpTagId);
            final String _tmpValueId;
            _tmpValueId = _cursor.getString(_cursorIndexOfValueId);
            _item.setValueId(_tmpValueId);
            final TagType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = TagType.fromString(_tmp);
            _item.setType(_tmpType);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final String _tmpTagLabelEnUs;
            _tmpTagLabelEnUs = _cursor.getString(_cursorIndexOfTagLabelEnUs);
            _item.setTagLabelEnUs(_tmpTagLabelEnUs);
            final String _tmpTagLabelEnUk;
            _tmpTagLabelEnUk = _cursor.getString(_cursorIndexOfTagLabelEnUk);
            _item.setTagLabelEnUk(_tmpTagLabelEnUk);
            final String _tmpTagLabelFrCn;
            _tmpTagLabelFrCn = _cursor.getString(_cursorIndexOfTagLabelFrCn);
            _item.setTagLabelFrCn(_tmpTagLabelFrCn);
            final String _tmpValueLabelEnUs;
            _tmpValueLabelEnUs = _cursor.getString(_cursorIndexOfValueLabelEnUs);
            _item.setValueLabelEnUs(_tmpValueLabelEnUs);
            final String _tmpValueLabelEnUk;
            _tmpValueLabelEnUk = _cursor.getString(_cursorIndexOfValueLabelEnUk);
            _item.setValueLabelEnUk(_tmpValueLabelEnUk);
            final String _tmpValueLabelFrCn;
            _tmpValueLabelFrCn = _cursor.getString(_cursorIndexOfValueLabelFrCn);
            _item.setValueLabelFrCn(_tmpValueLabelFrCn);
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
}
