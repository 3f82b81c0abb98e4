/*
 * Holds the water reminder settings, and reads and updates them only in the row whose id is 1.
 * addDBReminderValues inserts or replaces a whole row, deleteAllReminderRecord empties the table,
 * and updateWaterIntervalIndex changes one field of row 1. That update therefore changes nothing
 * until an insert has produced row 1. Each write runs in its own transaction, which rolls back if
 * the statement throws.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBReminderValues;

/**
 * Implements ReminderValueDAO over dbReminderValues, whose settings live in the row with id 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderValueDAO_Impl implements ReminderValueDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBReminderValues> __insertionAdapterOfDBReminderValues;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllReminderRecord;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWaterIntervalIndex;

  public ReminderValueDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBReminderValues = new EntityInsertionAdapter<DBReminderValues>(__db) {
      @Override
      public String createQuery() {
        // nullif makes an id of 0 NULL so the table picks the key. Passing id 1 under INSERT OR
        // REPLACE overwrites the settings row.
        return "INSERT OR REPLACE INTO `dbReminderValues`(`id`,`waterIntervalIndex`,`waterRemindMeRTimes`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBReminderValues value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWaterIntervalIndex());
        stmt.bindLong(3, value.getWaterRemindMeRTimes());
      }
    };
    this.__preparedStmtOfDeleteAllReminderRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from dbReminderValues";
        return _query;
      }
    };
    // A reused compiled statement: each call binds a fresh value after acquire, and release hands
    // it back in finally.
    this.__preparedStmtOfUpdateWaterIntervalIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update dbReminderValues set  waterIntervalIndex=? where id = 1";
        return _query;
      }
    };
  }

  @Override
  public long addDBReminderValues(final DBReminderValues dbReminderValues) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBReminderValues.insertAndReturnId(dbReminderValues);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Gives 0 while row 1 does not exist.
   */
  @Override
  public int getWaterIntervalIndex() {
    // limit 1 caps the read at a single row; the id filter already selects only row 1.
    final String _sql = "select waterIntervalIndex from dbReminderValues where id=1 limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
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
  public int deleteAllReminderRecord() {
    // Returns how many rows were deleted. Afterwards row 1 is gone, so getWaterIntervalIndex gives
    // 0 and updateWaterIntervalIndex changes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllReminderRecord.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllReminderRecord.release(_stmt);
    }
  }

  @Override
  public int updateWaterIntervalIndex(final int value) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaterIntervalIndex.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, value);
      // Returns 1 when row 1 exists and 0 when it does not, which tells the caller whether the
      // value was stored.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWaterIntervalIndex.release(_stmt);
    }
  }
}
