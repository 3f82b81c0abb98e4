/*
 * Stores and reads workout catalogue rows, and sums one profile's burned calories for a day. The
 * constructor builds one insertion adapter and one shared delete statement on the given database.
 * Every write runs inside a begin/successful/end transaction, so if the statement throws, the
 * transaction is never marked successful and endTransaction rolls it back. Both list reads pass
 * their bound query to __queryDBWorkout, which maps each cursor row to a DBWorkout and then frees
 * the cursor and the pooled query. The calorie total reads its single cell itself.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBWorkout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DBWorkoutDAO over the dbWorkout catalogue table, plus one daily total read from
 * dbUserWorkout. The SQL is the interface's, with its table and column names put onto the tables
 * BaseDB_Impl creates (workout is dbWorkout, user_workout is dbUserWorkout, burnCalories is
 * calories, profileId is userId and the workout date is date).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBWorkoutDAO_Impl implements DBWorkoutDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBWorkout> __insertionAdapterOfDBWorkout;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWorkout;

  public DBWorkoutDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBWorkout = new EntityInsertionAdapter<DBWorkout>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a new entity gets its key from the table. A
        // nonzero id under INSERT OR REPLACE overwrites the row that already holds that key.
        return "INSERT OR REPLACE INTO `dbWorkout`(`statusCode`,`id`,`workOutId`,`name`,`image`,`status`,`type`,`fields`) VALUES (?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBWorkout value) {
        // Bind indexes must follow the column list in createQuery: statusCode at 1, id at 2, then
        // the six strings at 3 to 8.
        stmt.bindLong(1, value.getStatusCode());
        stmt.bindLong(2, value.getId());
        DaoSupport.bindString(stmt, 3, value.getWorkoutId());
        DaoSupport.bindString(stmt, 4, value.getName());
        DaoSupport.bindString(stmt, 5, value.getImage());
        DaoSupport.bindString(stmt, 6, value.getStatus());
        DaoSupport.bindString(stmt, 7, value.getType());
        DaoSupport.bindString(stmt, 8, value.getFields());
      }
    };
    // One compiled DELETE is reused across calls; deleteAllWorkout takes it with acquire and hands
    // it back with release.
    this.__preparedStmtOfDeleteAllWorkout = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from dbWorkout";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addAllWorkout(final List<DBWorkout> allWorkout) {
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in list order. All rows commit together, so a failure part
      // way through leaves none of them written.
      List<Long> _result = __insertionAdapterOfDBWorkout.insertAndReturnIdsList(allWorkout);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addSingleWorkout(final DBWorkout dto) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBWorkout.insertAndReturnId(dto);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBWorkout> getAllWorkout() {
    final String _sql = "Select * from dbWorkout ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryDBWorkout(_statement);
  }

  @Override
  public List<DBWorkout> getAllWorkoutById(final String workoutId) {
    final String _sql = "Select * from dbWorkout where workOutId=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null workoutId binds NULL, and workOutId=NULL is never true in SQL, so that call returns
    // an empty list.
    DaoSupport.bindString(_statement, 1, workoutId);
    return __queryDBWorkout(_statement);
  }

  @Override
  public int deleteAllWorkout() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWorkout.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction and even on failure, so the shared statement is free for the
      // next call.
      __preparedStmtOfDeleteAllWorkout.release(_stmt);
    }
  }

  /**
   * SUM over no rows gives NULL, which getDouble reads as 0.0.
   */
  @Override
  public double getTotalCalorieBurntByDate(final String date, final String id,
      final String status) {
    // date() on both sides compares only the calendar day, so a stored value with a time part
    // still matches a bare day argument. status!=? also drops rows whose status is NULL, and a
    // null status argument makes every comparison NULL, which gives 0.0. Example: 120.456 and 80.1
    // sum to 200.556, which rounds to 200.56.
    final String _sql = "select round(sum(calories),2) from dbUserWorkout where date(date)=date(?) and userId=? and status!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    DaoSupport.bindString(_statement, 3, status);
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
      // An aggregate without GROUP BY yields one row, so the else branch only guards an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the query and reads every row; closes the cursor and releases the statement.
   */
  private List<DBWorkout> __queryDBWorkout(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws here
      // rather than misreading later rows.
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWorkoutId = _cursor.getColumnIndexOrThrow("workOutId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfFields = _cursor.getColumnIndexOrThrow("fields");
      final List<DBWorkout> _result = new ArrayList<DBWorkout>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBWorkout _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpWorkoutId;
        _tmpWorkoutId = _cursor.getString(_cursorIndexOfWorkoutId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpFields;
        _tmpFields = _cursor.getString(_cursorIndexOfFields);
        // The constructor does not take statusCode, so it is read separately and set on the built
        // item.
        _item = new DBWorkout(_tmpId,_tmpWorkoutId,_tmpName,_tmpImage,_tmpStatus,_tmpType,_tmpFields);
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
