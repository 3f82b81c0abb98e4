/*
 * Tracks how many glasses of water a user logs per day, and feeds the upload of those rows.
 * addFirstGlass inserts a day's row. Later calls change that row by its id through
 * updateWaterByDate or incrementWaterByDate, and both clear uploadStatus so the row counts as
 * pending again. The upload side reads pending rows with getAllPendingWater and marks the sent
 * ones by uuid through DaoSupport.updateUploadStatusIn. Every write runs in its own transaction,
 * and every read maps its rows through __queryDBUserWater, which closes the cursor and releases
 * the pooled query.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBUserWater;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserWaterDAO over dbUserWater: glasses is totalGlass, date_stamp is date, profile_id is
 * userId and addedToServer is uploadStatus, which is empty until the row is uploaded.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserWaterDAO_Impl implements UserWaterDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBUserWater> __insertionAdapterOfDBUserWater;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWaterByDate;

  private final SharedSQLiteStatement __preparedStmtOfIncrementWaterByDate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMeals;

  public UserWaterDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBUserWater = new EntityInsertionAdapter<DBUserWater>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so the table assigns the key. The row id that addFirstGlass
        // returns is the kind of id the two update methods match on.
        return "INSERT OR REPLACE INTO `dbUserWater`(`statusCode`,`id`,`userId`,`totalGlass`,`uuid`,`status`,`uploadStatus`,`date`,`time`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBUserWater value) {
        // Bind indexes follow the column list above: statusCode 1, id 2, userId 3, totalGlass 4,
        // then uuid through time at 5 to 9.
        stmt.bindLong(1, value.getStatusCode());
        stmt.bindLong(2, value.getId());
        DaoSupport.bindString(stmt, 3, value.getUserId());
        stmt.bindLong(4, value.getTotalGlass());
        DaoSupport.bindString(stmt, 5, value.getUuid());
        DaoSupport.bindString(stmt, 6, value.getStatus());
        DaoSupport.bindString(stmt, 7, value.getUploadStatus());
        DaoSupport.bindString(stmt, 8, value.getDate());
        DaoSupport.bindString(stmt, 9, value.getTime());
      }
    };
    this.__preparedStmtOfUpdateWaterByDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets an absolute count, so glass 5 makes totalGlass 5 whatever it held before, and
        // empties uploadStatus so the row is sent again.
        final String _query = "UPDATE dbUserWater SET totalGlass=?,uploadStatus='' where id= ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementWaterByDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The addition happens inside SQLite, so no read is needed first: a row holding 3 becomes
        // 4 in a single statement.
        final String _query = "UPDATE dbUserWater SET totalGlass=totalGlass+1,uploadStatus='' where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMeals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from dbUserWater";
        return _query;
      }
    };
  }

  @Override
  public long addFirstGlass(final DBUserWater dbUserWater) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBUserWater.insertAndReturnId(dbUserWater);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateWaterByDate(final int glass, final long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaterByDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, glass);
      _argIndex = 2;
      // Returns 1 when a row has that id and 0 otherwise; nothing is inserted for a missing id.
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWaterByDate.release(_stmt);
    }
  }

  /**
   * Resetting uploadStatus to empty marks the row as not uploaded, so the upload job sends it
   * again.
   */
  @Override
  public int incrementWaterByDate(final long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementWaterByDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementWaterByDate.release(_stmt);
    }
  }

  /**
   * Returns null when the day has no row.
   */
  @Override
  public DBUserWater getWaterByDate(final String date, final String id) {
    // date() on both sides compares only the calendar day, so a stored value carrying a time part
    // still matches. limit 1 keeps only the first match if a day has several rows for the user.
    final String _sql = "Select * from dbUserWater where date(date)=date(?) and userId=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    final List<DBUserWater> _result = __queryDBUserWater(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public DBUserWater getAllWaterByDate(final String date, final String id) {
    // Runs the same filter as getWaterByDate and likewise returns the first row, or null.
    final String _sql = "Select * from dbUserWater where date(date)=date(?)  and userId=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    final List<DBUserWater> _result = __queryDBUserWater(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int deleteAllMeals() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMeals.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of dbUserWater for all users, and returns how many were deleted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMeals.release(_stmt);
    }
  }

  /**
   * Rows whose uploadStatus equals the given one; the upload job passes "", the value of rows not
   * yet sent.
   */
  @Override
  public List<DBUserWater> getAllPendingWater(final String id, final String status) {
    // With "" passed, rows whose uploadStatus is NULL are not returned, because NULL never equals
    // a value.
    final String _sql = "Select * from dbUserWater where userId=? and uploadStatus=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, id);
    DaoSupport.bindString(_statement, 2, status);
    return __queryDBUserWater(_statement);
  }

  @Override
  public int updateUploadStatusByUuid(final String status, final List<String> uuid) {
    // The status binds at index 1 and the uuids from index 2 onward; the result is the number of
    // rows changed.
    return DaoSupport.updateUploadStatusIn(__db, "dbUserWater", status, uuid);
  }

  @Override
  public List<DBUserWater> getAllWaterAnalysisData() {
    final String _sql = "Select * from dbUserWater";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Returns every user's rows in no set order, because the query has no filter and no ORDER BY.
    return __queryDBUserWater(_statement);
  }

  /**
   * Runs the query and reads every row; closes the cursor and releases the statement.
   */
  private List<DBUserWater> __queryDBUserWater(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfTotalGlass = _cursor.getColumnIndexOrThrow("totalGlass");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // The list is presized from the row count. Each column index is found once before the loop,
      // and a missing column throws there.
      final List<DBUserWater> _result = new ArrayList<DBUserWater>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserWater _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final int _tmpTotalGlass;
        _tmpTotalGlass = _cursor.getInt(_cursorIndexOfTotalGlass);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        // statusCode is not a constructor argument, so it is read separately and set on the item
        // just after.
        _item = new DBUserWater(_tmpId,_tmpUserId,_tmpTotalGlass,_tmpUuid,_tmpStatus,_tmpUploadStatus,_tmpDate,_tmpTime);
        final int _tmpStatusCode;
        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
        _item.setStatusCode(_tmpStatusCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
