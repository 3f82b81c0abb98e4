/*
 * Reads and writes workout rows of the dbUserWorkout table through Room. Inserts go through one
 * insertion adapter whose INSERT OR REPLACE statement binds nineteen columns. Single-row updates
 * and deletes each use a shared statement that is acquired, bound and run inside a transaction,
 * then released in finally. Queries build a RoomSQLiteQuery, bind their arguments through
 * DaoSupport and pass it to __queryDBUserWorkout, which maps each row to a DBUserWorkout and frees
 * the cursor and statement. The date lookup, the calorie total and the per-day grouping leave out
 * rows whose status is 'delete'; the pending, updated and deleted queries match on uploadStatus.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBUserWorkout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserWorkoutDAO over dbUserWorkout: burnCalories is calories, totalSteps is timeInMin (the minutes, or a Google Fit row's steps),
 * profileId is userId, workoutStartDate is date and addedToServer is uploadStatus (empty until
 * uploaded, "edited" after an edit, "uploaded" once sent). Deletion is soft: status 'delete'.
 * The type filters match the type column, where the Google Fit row keeps "google_fit".
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserWorkoutDAO_Impl implements UserWorkoutDAO {
  // Every method here runs its SQL on this database, and each write is bracketed by its
  // beginTransaction and endTransaction.
  private final RoomDatabase __db;

  // OR REPLACE means a row that breaks a uniqueness rule of the table is deleted and the new one
  // written, so inserting an entity whose key already exists overwrites it rather than failing.
  private final EntityInsertionAdapter<DBUserWorkout> __insertionAdapterOfDBUserWorkout;

  // Each shared statement compiles its SQL once and hands out the same statement object; acquire
  // and release must pair, which each caller does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWorkout;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWorkoutActivity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWorkout;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatusByUuid;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWorkoutById;

  private final SharedSQLiteStatement __preparedStmtOfHardDeleteWorkoutById;

  public UserWorkoutDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBUserWorkout = new EntityInsertionAdapter<DBUserWorkout>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dbUserWorkout`(`statusCode`,`id`,`uuid`,`userId`,`workoutId`,`name`,`select`,`unit`,`measurement`,`steps`,`calories`,`totalCal`,`timeInMin`,`date`,`status`,`workoutType`,`uploadStatus`,`time`,`type`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBUserWorkout value) {
        // Bind positions follow the column list in createQuery one for one (statusCode 1, id 2,
        // through type 19), so adding a column means changing both lists in step.
        stmt.bindLong(1, value.getStatusCode());
        stmt.bindLong(2, value.getId());
        DaoSupport.bindString(stmt, 3, value.getUuid());
        DaoSupport.bindString(stmt, 4, value.getUserId());
        DaoSupport.bindString(stmt, 5, value.getWorkoutId());
        DaoSupport.bindString(stmt, 6, value.getName());
        DaoSupport.bindString(stmt, 7, value.getSelect());
        DaoSupport.bindString(stmt, 8, value.getUnit());
        DaoSupport.bindString(stmt, 9, value.getMeasurement());
        DaoSupport.bindString(stmt, 10, value.getSteps());
        // calories and totalCal are bound as doubles and timeInMin as a long; the other columns
        // are bound as text.
        stmt.bindDouble(11, value.getCalories());
        stmt.bindDouble(12, value.getTotalCal());
        stmt.bindLong(13, value.getTimeInMin());
        DaoSupport.bindString(stmt, 14, value.getDate());
        DaoSupport.bindString(stmt, 15, value.getStatus());
        DaoSupport.bindString(stmt, 16, value.getWorkoutType());
        DaoSupport.bindString(stmt, 17, value.getUploadStatus());
        DaoSupport.bindString(stmt, 18, value.getTime());
        DaoSupport.bindString(stmt, 19, value.getType());
      }
    };
    this.__preparedStmtOfDeleteAllWorkout = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this clears every user's rows, soft-deleted ones included.
        final String _query = "Delete from dbUserWorkout";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWorkoutActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Five placeholders in order: calories, workoutType, uploadStatus, timeInMin, then the
        // uuid that picks the row.
        final String _query = "update dbUserWorkout set calories=?,workoutType=?,uploadStatus=?,timeInMin=? where uuid=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWorkout = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // date() on both sides compares the calendar day only, so a stored value with a time of
        // day matches a query for the same day without one; text date() cannot parse gives NULL
        // and never matches. Every row of that day, user and type is changed, not just one.
        final String _query = "update dbUserWorkout set calories=?,timeInMin=? where date(date)=date(?) and userId=? and type=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadStatusByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only uploadStatus; the row's data and status stay as they are.
        final String _query = "UPDATE dbUserWorkout SET uploadStatus=?  WHERE uuid=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWorkoutById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays on disk so getAllDeletedWorkout can still find it, and the
        // other queries hide it only when the value written is 'delete'.
        final String _query = "update dbUserWorkout set status=? where uuid=?";
        return _query;
      }
    };
    this.__preparedStmtOfHardDeleteWorkoutById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row for good, which also takes it out of getAllDeletedWorkout.
        final String _query = "Delete from dbUserWorkout where uuid=?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addAllWorkout(final List<DBUserWorkout> dto) {
    // The adapter runs one insert per entity inside this transaction, so the batch is all or
    // nothing: an exception skips setTransactionSuccessful and endTransaction rolls every row
    // back. Ids come back in the order of the list.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDBUserWorkout.insertAndReturnIdsList(dto);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addWorkout(final DBUserWorkout dto) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row.
      long _result = __insertionAdapterOfDBUserWorkout.insertAndReturnId(dto);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBUserWorkout> getAllWorkout(final String id) {
    // Returns rows of every status, 'delete' included.
    final String _sql = "select * from dbUserWorkout where userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    DaoSupport.bindString(_statement, 1, id);
    return __queryDBUserWorkout(_statement);
  }

  @Override
  public int deleteAllWorkout() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWorkout.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWorkout.release(_stmt);
    }
  }

  @Override
  public List<DBUserWorkout> getWorkoutByUUId(final String uuid) {
    // Returns a list even for one uuid; it is empty when no row matches.
    final String _sql = "select * from dbUserWorkout where uuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    DaoSupport.bindString(_statement, 1, uuid);
    return __queryDBUserWorkout(_statement);
  }

  @Override
  public List<DBUserWorkout> getAllWorkoutByDate(final String date, final String id) {
    // limit 1 gives at most one row for the day. With no ORDER BY, which row that is depends on
    // SQLite's read order.
    final String _sql = "select * from dbUserWorkout where date(date)=date(?) and userId=? and status!='delete' limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    return __queryDBUserWorkout(_statement);
  }

  @Override
  public List<DBUserWorkout> getAllWorkoutByDateAndType(final String date, final String id,
      final String type) {
    // Unlike getAllWorkoutByDate there is no status filter, so a soft-deleted row of that type can
    // be returned.
    final String _sql = "select * from dbUserWorkout where date(date)=date(?) and userId=? and type=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    DaoSupport.bindString(_statement, 3, type);
    return __queryDBUserWorkout(_statement);
  }

  /**
   * Soft-deleted rows are left out. SUM over no rows gives NULL, which getDouble reads as 0.0.
   */
  @Override
  public double getTotalCaloriesBurntByDate(final String date, final String id) {
    // round(..., 2) keeps two decimals: rows with 120.456 and 30.2 sum to 150.656 and return
    // 150.66.
    final String _sql = "Select round(sum(calories),2) from dbUserWorkout where date(date)=date(?) and userId=? and status!='delete'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, date);
    DaoSupport.bindString(_statement, 2, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
      // An aggregate without GROUP BY yields one row, so the else branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to Room, which may reuse the query
      // object, so it must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * As in the interface query, select and measurement are not written.
   */
  @Override
  public int updateWorkoutActivity(final double calories, final String uuid,
      final String workoutType, final String select, final String measurement,
      final String uploadStatus, final int steps) {
    // The acquired statement is the shared one, so all five placeholders are bound below before it
    // runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkoutActivity.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindDouble(1, calories);
      DaoSupport.bindString(_stmt, 2, workoutType);
      DaoSupport.bindString(_stmt, 3, uploadStatus);
      // The steps argument is written into timeInMin.
      _stmt.bindLong(4, steps);
      DaoSupport.bindString(_stmt, 5, uuid);
      // Returns the number of rows changed, which is 0 when no row has that uuid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWorkoutActivity.release(_stmt);
    }
  }

  @Override
  public int updateWorkout(final double calories, final String date, final String id,
      final int steps, final String type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkout.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindDouble(1, calories);
      // steps goes into timeInMin, as in updateWorkoutActivity.
      _stmt.bindLong(2, steps);
      DaoSupport.bindString(_stmt, 3, date);
      DaoSupport.bindString(_stmt, 4, id);
      DaoSupport.bindString(_stmt, 5, type);
      // Can be more than 1, since every row of that user, day and type is changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWorkout.release(_stmt);
    }
  }

  @Override
  public int updateUploadStatusByUUIDS(final String status, final List<String> uuid) {
    // The update for many uuids is handed to DaoSupport with this table's name.
    return DaoSupport.updateUploadStatusIn(__db, "dbUserWorkout", status, uuid);
  }

  @Override
  public int updateUploadStatusByUuid(final String status, final String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadStatusByUuid.acquire();
    __db.beginTransaction();
    try {
      DaoSupport.bindString(_stmt, 1, status);
      DaoSupport.bindString(_stmt, 2, uuid);
      // Returns 0 when no row has that uuid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadStatusByUuid.release(_stmt);
    }
  }

  @Override
  public List<DBUserWorkout> getAllWaterAnalysisData() {
    // One row a day with the day's sum as totalCal, which WorkoutAnalysis draws, as
    // UserMealDAO_Impl.getCalculatedCalEaten gives Insights for meals.
    final String _sql = "SELECT *,SUM(calories) as totalCal FROM dbUserWorkout WHERE status!='delete' GROUP BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryDBUserWorkout(_statement);
  }

  /**
   * Rows whose uploadStatus equals the given one; the upload job passes "", the value of rows not
   * yet sent.
   */
  @Override
  public List<DBUserWorkout> getAllPendingWorkout(final String id, final String status) {
    // uploadStatus must equal the given value exactly, and a NULL uploadStatus never matches.
    // Soft-deleted rows are returned too.
    final String _sql = "Select * from dbUserWorkout where userId=? and uploadStatus=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, id);
    DaoSupport.bindString(_statement, 2, status);
    return __queryDBUserWorkout(_statement);
  }

  @Override
  public int deleteWorkoutById(final String status, final String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWorkoutById.acquire();
    __db.beginTransaction();
    try {
      // The status is written as given, while the queries here test for the literal 'delete'.
      DaoSupport.bindString(_stmt, 1, status);
      DaoSupport.bindString(_stmt, 2, uuid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWorkoutById.release(_stmt);
    }
  }

  @Override
  public int hardDeleteWorkoutById(final String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfHardDeleteWorkoutById.acquire();
    __db.beginTransaction();
    try {
      DaoSupport.bindString(_stmt, 1, uuid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfHardDeleteWorkoutById.release(_stmt);
    }
  }

  @Override
  public List<DBUserWorkout> getAllDeletedWorkout(final String id, final String status) {
    // uploadStatus!=? drops rows already carrying the given value. Rows whose uploadStatus is NULL
    // drop out too, because != with NULL is never true.
    final String _sql = "Select * from dbUserWorkout where status='delete' and userId=? and uploadStatus!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, id);
    DaoSupport.bindString(_statement, 2, status);
    return __queryDBUserWorkout(_statement);
  }

  /**
   * An edit stores "edited" in uploadStatus and the upload job asks for that value; the upload then
   * sets "uploaded".
   */
  @Override
  public List<DBUserWorkout> getAllUpdatedWorkout(final String id, final String status) {
    // This is the same SQL as getAllPendingWorkout; only the value the caller passes differs.
    final String _sql = "Select * from dbUserWorkout where userId=? and uploadStatus=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    DaoSupport.bindString(_statement, 1, id);
    DaoSupport.bindString(_statement, 2, status);
    return __queryDBUserWorkout(_statement);
  }

  /**
   * Runs the query and reads every row; closes the cursor and releases the statement.
   */
  private List<DBUserWorkout> __queryDBUserWorkout(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once by name, so the mapping holds whatever column order SELECT *
      // gives. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfWorkoutId = _cursor.getColumnIndexOrThrow("workoutId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSelect = _cursor.getColumnIndexOrThrow("select");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfMeasurement = _cursor.getColumnIndexOrThrow("measurement");
      final int _cursorIndexOfSteps = _cursor.getColumnIndexOrThrow("steps");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfTimeInMin = _cursor.getColumnIndexOrThrow("timeInMin");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfWorkoutType = _cursor.getColumnIndexOrThrow("workoutType");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<DBUserWorkout> _result = new ArrayList<DBUserWorkout>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once, and an empty
      // result gives an empty list.
      while(_cursor.moveToNext()) {
        final DBUserWorkout _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpWorkoutId;
        _tmpWorkoutId = _cursor.getString(_cursorIndexOfWorkoutId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSelect;
        _tmpSelect = _cursor.getString(_cursorIndexOfSelect);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpMeasurement;
        _tmpMeasurement = _cursor.getString(_cursorIndexOfMeasurement);
        final String _tmpSteps;
        _tmpSteps = _cursor.getString(_cursorIndexOfSteps);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final double _tmpTotalCal;
        // A NULL in a numeric column reads as 0 through getDouble and getInt.
        _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        final int _tmpTimeInMin;
        _tmpTimeInMin = _cursor.getInt(_cursorIndexOfTimeInMin);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpWorkoutType;
        _tmpWorkoutType = _cursor.getString(_cursorIndexOfWorkoutType);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        // The constructor takes eighteen values in entity order; statusCode is not among them.
        _item = new DBUserWorkout(_tmpId,_tmpUuid,_tmpUserId,_tmpWorkoutId,_tmpName,_tmpSelect,_tmpUnit,_tmpMeasurement,_tmpSteps,_tmpCalories,_tmpTotalCal,_tmpTimeInMin,_tmpDate,_tmpStatus,_tmpWorkoutType,_tmpUploadStatus,_tmpTime,_tmpType);
        final int _tmpStatusCode;
        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
        // statusCode is set after construction because the constructor has no parameter for it.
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
