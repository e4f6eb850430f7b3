/*
 * Implements RewardDao over SQLite through Room: each write runs in its own transaction, and the
 * read runs a SELECT and maps cursor rows into Reward objects. The insert adapter and the shared
 * DELETE statement are built once in the constructor and reused by every call. Each method asserts
 * it is not inside a suspending transaction before touching the database.
 */
package com.galdevan.ihp.Entity;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RewardDao_Impl implements RewardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Reward> __insertionAdapterOfReward;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RewardDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReward = new EntityInsertionAdapter<Reward>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL and passes any other id through, so ids 0 and 5 bind
        // as NULL and 5. OR ABORT makes a constraint conflict throw.
        return "INSERT OR ABORT INTO `rewards` (`id`,`taskDescription`,`taskPoints`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Reward entity) {
        statement.bindLong(1, entity.getId());
        // bindString does not accept null, so a missing description is bound as SQL NULL instead.
        if (entity.getTaskDescription() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTaskDescription());
        }
        statement.bindLong(3, entity.getTaskPoints());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rewards";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Reward star) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReward.insert(star);
      // Marking success before endTransaction commits the insert; if insert throws, this is
      // skipped and endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is borrowed here and handed back in the outer finally, so it is returned
    // even when the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Reward> getAllStars() {
    final String _sql = "SELECT * FROM rewards";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once before the loop, so the column order of SELECT * does not
      // matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "taskDescription");
      final int _cursorIndexOfTaskPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "taskPoints");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<Reward> _result = new ArrayList<Reward>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Reward _item;
        _item = new Reward();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTaskDescription;
        if (_cursor.isNull(_cursorIndexOfTaskDescription)) {
          _tmpTaskDescription = null;
        } else {
          _tmpTaskDescription = _cursor.getString(_cursorIndexOfTaskDescription);
        }
        _item.setTaskDescription(_tmpTaskDescription);
        final int _tmpTaskPoints;
        _tmpTaskPoints = _cursor.getInt(_cursorIndexOfTaskPoints);
        _item.setTaskPoints(_tmpTaskPoints);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to Room's pool even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
