/*
 * Implements RewardsRedeemDao over SQLite through Room. Insert, delete and update each bind an
 * entity into a statement prepared once in the constructor and run it inside its own transaction,
 * so a failure leaves the table unchanged. The two reads run a SELECT, look columns up by name and
 * map each cursor row into a RewardsRedeem. Each method asserts it is not inside a suspending
 * transaction before touching the database.
 */
package com.galdevan.ihp.Entity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class RewardsRedeemDao_Impl implements RewardsRedeemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardsRedeem> __insertionAdapterOfRewardsRedeem;

  private final EntityDeletionOrUpdateAdapter<RewardsRedeem> __deletionAdapterOfRewardsRedeem;

  private final EntityDeletionOrUpdateAdapter<RewardsRedeem> __updateAdapterOfRewardsRedeem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RewardsRedeemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardsRedeem = new EntityInsertionAdapter<RewardsRedeem>(__db) {
      @Override
      protected String createQuery() {
        // nullif maps an id of 0 to NULL and keeps any other id, so an entity with id 0 is
        // inserted with a NULL id. OR ABORT makes a conflicting insert throw.
        return "INSERT OR ABORT INTO `rewards_redeem` (`id`,`rewardPoints`,`rewardDescription`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RewardsRedeem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRewardPoints());
        // The description goes to slot 3 because the column list puts rewardPoints second.
        // bindString does not accept null, so null is bound explicitly.
        if (entity.getRewardDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRewardDescription());
        }
      }
    };
    this.__deletionAdapterOfRewardsRedeem = new EntityDeletionOrUpdateAdapter<RewardsRedeem>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched by id alone, and the other fields of the entity are ignored; an id with
        // no row deletes nothing and raises no error.
        return "DELETE FROM `rewards_redeem` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RewardsRedeem entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfRewardsRedeem = new EntityDeletionOrUpdateAdapter<RewardsRedeem>(__db) {
      @Override
      protected String createQuery() {
        // Every column is rewritten for the row whose id matches; id appears in both SET and
        // WHERE, so it is bound twice.
        return "UPDATE OR ABORT `rewards_redeem` SET `id` = ?,`rewardPoints` = ?,`rewardDescription` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final RewardsRedeem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRewardPoints());
        if (entity.getRewardDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRewardDescription());
        }
        // Slot 4 is the WHERE key: for an entity with id 7 and 50 points, the row with id 7 gets
        // id 7, 50 points and the new description. With no matching row, nothing changes and no
        // error is raised.
        statement.bindLong(4, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rewards_redeem";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RewardsRedeem reward) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRewardsRedeem.insert(reward);
      // The commit happens only if the adapter returns normally; an exception skips this line and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RewardsRedeem reward) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE; the affected row count it returns is not
      // used.
      __deletionAdapterOfRewardsRedeem.handle(reward);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RewardsRedeem reward) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the matched row count from handle is not passed back to the caller.
      __updateAdapterOfRewardsRedeem.handle(reward);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE statement is borrowed for this call and released in the outer finally,
    // even when the transaction throws.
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
  public List<RewardsRedeem> getAllRewardsRedeem() {
    final String _sql = "SELECT * FROM rewards_redeem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRewardPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardPoints");
      final int _cursorIndexOfRewardDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardDescription");
      // The initial capacity is the row count; an empty table returns an empty list rather than
      // null.
      final List<RewardsRedeem> _result = new ArrayList<RewardsRedeem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RewardsRedeem _item;
        _item = new RewardsRedeem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpRewardPoints;
        _tmpRewardPoints = _cursor.getInt(_cursorIndexOfRewardPoints);
        _item.setRewardPoints(_tmpRewardPoints);
        final String _tmpRewardDescription;
        // A NULL description is kept as null instead of being read with getString.
        if (_cursor.isNull(_cursorIndexOfRewardDescription)) {
          _tmpRewardDescription = null;
        } else {
          _tmpRewardDescription = _cursor.getString(_cursorIndexOfRewardDescription);
        }
        _item.setRewardDescription(_tmpRewardDescription);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RewardsRedeem getRewardsRedeemById(final int id) {
    final String _sql = "SELECT * FROM rewards_redeem WHERE id = ?";
    // The query is acquired with one argument slot, which is filled at index 1 with the requested
    // id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRewardPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardPoints");
      final int _cursorIndexOfRewardDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardDescription");
      final RewardsRedeem _result;
      // Only the first row is read; with no row for the id, for example id 3 after it was deleted,
      // the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new RewardsRedeem();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpRewardPoints;
        _tmpRewardPoints = _cursor.getInt(_cursorIndexOfRewardPoints);
        _result.setRewardPoints(_tmpRewardPoints);
        final String _tmpRewardDescription;
        if (_cursor.isNull(_cursorIndexOfRewardDescription)) {
          _tmpRewardDescription = null;
        } else {
          _tmpRewardDescription = _cursor.getString(_cursorIndexOfRewardDescription);
        }
        _result.setRewardDescription(_tmpRewardDescription);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool on every path, including a
      // throw while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
