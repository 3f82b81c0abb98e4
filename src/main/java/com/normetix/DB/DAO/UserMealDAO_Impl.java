/*
 * Stores, changes and reads meal log rows in the SQLite table dbUserMeal through a Room
 * RoomDatabase, and turns each result row back into a DBUserMeal. Writes go through one insertion
 * adapter or a shared compiled statement, and each write runs in its own transaction that commits
 * only if the statement finishes without throwing. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor, copy every column into a new object, then close the cursor and
 * hand the query back to the pool. Several reads filter on the status column, and deleteMealsById
 * only writes that column, so a meal marked that way drops out of those reads while its row stays
 * in the table. Upload tracking lives in the uploadStatus column, which the pending-meal read
 * selects on and the three upload-status updates write.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBUserMeal;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserMealDAO against the one dbUserMeal table. All SQL runs on the RoomDatabase given
 * to the constructor. Apart from updateUploadStatusByUUIDS, which builds its SQL at call time,
 * each statement's text is fixed: either held by a field built in the constructor or written
 * inline in its read method.
 */
public final class UserMealDAO_Impl implements UserMealDAO {
  /**
   * Every transaction, query and statement compile in this class goes through this handle, and the
   * adapter and shared statements built in the constructor are tied to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE text and the mapping from a DBUserMeal's getters to its 22
   * placeholders. addSingleMeal and addAllMeal both write through it, so a change to column order
   * must be made here once, in both the SQL list and the bind indices.
   */
  private final EntityInsertionAdapter<DBUserMeal> __insertionAdapterOfDBUserMeal;

  /**
   * Shared statement for updateMealById. acquire hands out the cached compiled statement and
   * release gives it back, so every acquire has to be matched by a release, which the method's
   * finally block does even when the update throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMealById;

  /**
   * Shared statement for deleteMealsById. Its SQL is an UPDATE of the status column, not a DELETE,
   * so rows it matches stay in the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMealsById;

  /**
   * Shared statement for updateUploadStatusByUuid, which sets uploadStatus on the rows with one
   * uuid. updateUploadStatusByUUIDS covers the many-uuid case with a statement it builds on each
   * call instead of this one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatusByUuid;

  /**
   * Shared statement for updateUploadStatusAll. It takes one argument, the new value, because its
   * WHERE clause compares with a fixed literal instead of a placeholder.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatusAll;

  /**
   * Shared statement for deleteAllMeals. It has no placeholders, so nothing is bound before it
   * runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMeals;

  /**
   * Only creates the objects that carry SQL text. No statement is compiled and no query runs here:
   * each createQuery is asked for its text when that statement is first acquired or used.
   */
  public UserMealDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBUserMeal = new EntityInsertionAdapter<DBUserMeal>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind order used below, statusCode at 1 through updated_at at
        // 22. OR REPLACE makes a row that clashes with an existing row on a key or unique
        // constraint remove the old row and write this one. nullif(?, 0) turns a bound id of 0
        // into NULL, so an id of 0 is never stored as 0, while any other id, such as 7, is stored
        // unchanged.
        return "INSERT OR REPLACE INTO `dbUserMeal`(`statusCode`,`id`,`uuid`,`userId`,`fId`,`name`,`subId`,`unit`,`in_grams`,`calories`,`totalCal`,`protein`,`carbs`,`fats`,`fiber`,`quantity`,`mealType`,`date`,`status`,`uploadStatus`,`time`,`updated_at`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBUserMeal value) {
        // Index 1 is statusCode, the first name in the INSERT list. The int value widens to a long
        // for bindLong. Moving a column in that list means shifting the matching index in every
        // bind call below, or values land in the wrong columns.
        stmt.bindLong(1, value.getStatusCode());
        // Bound with no null check, so the id is a primitive. Through the nullif in the SQL, an id
        // of 0 reaches the table as NULL, which leaves SQLite to choose the row id if id is the
        // table's integer key.
        stmt.bindLong(2, value.getId());
        // Each string field gets its own null check because bindString refuses a null value on
        // Android. A null getter result is written as SQL NULL, and the same pattern repeats for
        // every string column through index 22.
        if (value.getUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUuid());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getFId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFId());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getSubId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSubId());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUnit());
        }
        if (value.getInGrams() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInGrams());
        }
        // calories, like protein, carbs, fats and fiber below, is bound straight as a double with
        // no null branch, so these five columns always receive a number from an insert.
        stmt.bindDouble(10, value.getCalories());
        // totalCal is the one numeric field that can be null. A null is stored as SQL NULL, and
        // the readers below check isNull on this column so it comes back as null rather than 0.0.
        if (value.getTotalCal() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getTotalCal());
        }
        // Indexes 12 to 15 follow the column list order protein, carbs, fats, fiber. Swapping two
        // of these calls would silently store one nutrient in another's column, since all four
        // have the same type.
        stmt.bindDouble(12, value.getProtein());
        stmt.bindDouble(13, value.getCarbs());
        stmt.bindDouble(14, value.getFats());
        stmt.bindDouble(15, value.getFiber());
        if (value.getQuantity() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getQuantity());
        }
        if (value.getMealType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMealType());
        }
        if (value.getDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDate());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStatus());
        }
        if (value.getUploadStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUploadStatus());
        }
        if (value.getTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTime());
        }
        // updated_at fills the last placeholder, index 22. The INSERT text lists exactly 22
        // question marks, counting the one inside nullif, so adding a column means adding both a
        // placeholder and a bind here.
        if (value.getUpdated_at() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUpdated_at());
        }
      }
    };
    this.__preparedStmtOfUpdateMealById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites ten columns for every row whose uuid matches the last argument. statusCode, id,
        // userId, name, in_grams, totalCal, mealType, date, uploadStatus, time and updated_at are
        // left as they were.
        final String _query = "UPDATE dbUserMeal SET fId = ?, subId = ?, unit = ?, calories = ?, protein = ?, carbs = ?, fats = ?, fiber = ?, quantity = ?, status = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMealsById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only writes a new status on the rows with the given uuid; nothing leaves the table.
        // Reads that exclude a status value, or the literal 'delete', then stop returning those
        // rows.
        final String _query = "UPDATE dbUserMeal SET status = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadStatusByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets uploadStatus on the rows with one uuid and changes no other column.
        final String _query = "UPDATE dbUserMeal SET uploadStatus = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadStatusAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only rows whose uploadStatus equals the literal in the WHERE clause. A row whose
        // uploadStatus is NULL never matches, because in SQL a comparison with NULL is never true.
        final String _query = "UPDATE dbUserMeal SET uploadStatus = ? WHERE uploadStatus = ''";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMeals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table, whatever its user, status or
        // upload state.
        final String _query = "DELETE FROM dbUserMeal";
        return _query;
      }
    };
  }

  @Override
  public long addSingleMeal(final DBUserMeal user) {
    // The insert runs in its own transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls the
    // insert back before the exception reaches the caller.
    __db.beginTransaction();
    try {
      // Gives the SQLite row id of the row just written, or -1 if the insert failed without
      // throwing. Under REPLACE a clashing old row is removed first, so the id returned belongs to
      // the new row.
      long _result = __insertionAdapterOfDBUserMeal.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> addAllMeal(final List<DBUserMeal> list) {
    // The whole list is written in one transaction. If any element fails with an exception, every
    // row already inserted in this call is rolled back, so the table never keeps part of a batch.
    __db.beginTransaction();
    try {
      // Yields one row id per element, in the list's order. An empty list writes nothing and gives
      // back an empty list, and the transaction still opens and commits.
      List<Long> _result = __insertionAdapterOfDBUserMeal.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMealById(final String fId, final String subId, final String unit,
      final double calories, final double protein, final double carbs, final double fats,
      final double fiber, final String quantity, final String status, final String uuid) {
    // The shared statement is taken before the transaction starts, and the finally block ends the
    // transaction before giving the statement back, so release runs even when binding or the
    // update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMealById.acquire();
    __db.beginTransaction();
    try {
      // Indexes 1 to 11 follow the placeholders in the SQL: the ten SET values in order, then the
      // uuid for the WHERE clause last. Reordering the method's parameters does not change this
      // mapping; only the index numbers do.
      int _argIndex = 1;
      if (fId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, fId);
      }
      _argIndex = 2;
      if (subId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, subId);
      }
      _argIndex = 3;
      if (unit == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, unit);
      }
      _argIndex = 4;
      // The five nutrient values are primitives, so they are bound without a null branch, and
      // passing 0.0 really stores zero. getAllMealsByDate later skips rows whose calories are
      // exactly 0.0.
      _stmt.bindDouble(_argIndex, calories);
      _argIndex = 5;
      _stmt.bindDouble(_argIndex, protein);
      _argIndex = 6;
      _stmt.bindDouble(_argIndex, carbs);
      _argIndex = 7;
      _stmt.bindDouble(_argIndex, fats);
      _argIndex = 8;
      _stmt.bindDouble(_argIndex, fiber);
      _argIndex = 9;
      if (quantity == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, quantity);
      }
      _argIndex = 10;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 11;
      // A null uuid binds SQL NULL, and uuid = NULL is never true, so the update changes no rows
      // and the method returns 0.
      if (uuid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uuid);
      }
      // Returns how many rows changed: 0 when no row has this uuid, and more than 1 if several
      // rows share it, since nothing here limits the update to a single row.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Giving the statement back after endTransaction puts it back in the shared slot, so the
      // next updateMealById call can reuse the compiled statement instead of compiling a new one.
      __preparedStmtOfUpdateMealById.release(_stmt);
    }
  }

  @Override
  public int deleteMealsById(final String status, final String uuid) {
    // Marks meals by writing the caller's status value on the rows with this uuid. Whether they
    // then vanish from reads depends on that value: the nutrient-ranking reads hide only 'delete',
    // while the reads that take a status argument hide whatever value the caller passes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMealsById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (status == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, status);
      }
      _argIndex = 2;
      if (uuid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uuid);
      }
      // Counts the rows whose status was written. A caller can read 0 as no meal having this uuid,
      // because the row count does not depend on whether the status actually changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMealsById.release(_stmt);
    }
  }

  @Override
  public int updateUploadStatusByUuid(final String uploadStatus, final String uuid) {
    // Follows the same acquire, transaction, bind, execute and release order as the other
    // shared-statement writers. Binding order is the new uploadStatus at 1, then the uuid at 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadStatusByUuid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (uploadStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uploadStatus);
      }
      _argIndex = 2;
      if (uuid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uuid);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadStatusByUuid.release(_stmt);
    }
  }

  @Override
  public int updateUploadStatusAll(final String uploadStatus) {
    // Writes one value on every row whose uploadStatus equals the fixed literal, across all users,
    // and returns how many rows that was. A null argument sets those rows' uploadStatus to NULL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadStatusAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (uploadStatus == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uploadStatus);
      }
      // Running the update twice with the same non-literal value changes no rows the second time,
      // since the first run moved all the rows that matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadStatusAll.release(_stmt);
    }
  }

  @Override
  public int deleteAllMeals() {
    // Unlike deleteMealsById, this truly deletes: every row of every user is removed in one
    // transaction, and the count of removed rows is returned.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMeals.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound because the DELETE has no placeholders; the statement runs exactly as
      // compiled.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMeals.release(_stmt);
    }
  }

  @Override
  public List<DBUserMeal> getAllMeals() {
    // Returns every row in the table, for all users and all statuses, with no ORDER BY, so the
    // order is whatever SQLite yields.
    final String _sql = "SELECT * FROM dbUserMeal";
    // Takes a query object from Room's pool sized for 0 arguments. It must be released once the
    // cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the query straight away, outside any transaction. The cursor this returns must be
    // closed, and the try/finally that follows guarantees that on both normal return and
    // exception.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, rather than per row.
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a named column,
      // so renaming a table column without updating these names fails on the first read.
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      // The list is sized to the cursor's row count up front, so adding rows in the loop does not
      // make it grow; an empty table gives an empty list, never null.
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        // id, calories and the four nutrients are read as primitives. Android's cursor reads a
        // NULL cell through getLong or getDouble as 0, so a NULL there comes back as 0 rather than
        // failing.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        // calories comes back as a double and feeds the constructor unchanged, matching how the
        // insert bound it.
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        // totalCal alone is checked with isNull so that a NULL cell stays null in the object
        // instead of turning into 0.0, which would look like a real total.
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        // The constructor takes 21 values in this fixed order, from id to updated_at, and
        // statusCode is not among them; passing the locals in a different order would place values
        // in the wrong fields, since many share a type.
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
        final int _tmpStatusCode;
        // statusCode is read as an int and set through its setter after construction, because the
        // constructor has no parameter for it.
        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
        _item.setStatusCode(_tmpStatusCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the query is then released to the pool. After release the
      // query object may be handed to another caller, so it must not be used again here.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBUserMeal> getAllMealsByType(final String type) {
    // Returns the rows of one meal type, ordered by the date column compared as text. A null type
    // binds NULL, and mealType = NULL is never true, so the list comes back empty.
    final String _sql = "SELECT * FROM dbUserMeal WHERE mealType = ? ORDER BY date ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The single placeholder is index 1; the pooled query was acquired with a count of 1 to match,
    // and acquiring with a smaller count than the placeholders used would leave arguments unbound.
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The cursor is opened after binding, since the bound value is read when the query runs.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllMealsByTypeAndDate(final String mealType, final String date,
      final String status) {
    // Selects rows with this meal type and date whose status differs from the given value. If the
    // status argument is null, status != NULL is never true, so nothing is returned. Rows whose
    // own status is NULL are left out too, for the same reason.
    final String _sql = "SELECT * FROM dbUserMeal WHERE mealType = ? AND date = ? AND status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (mealType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mealType);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 3;
    // The third argument is the status to exclude, not one to include; passing 'delete' drops rows
    // marked by deleteMealsById with that value.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllMealsByDate(final String date, final String userId,
      final String status) {
    // Adds calories != 0.0 on top of the date, user and status filters. For example, rows with
    // 0.0, 120.5 and 300.0 calories on the same date give only the two non-zero rows. The three
    // sum methods below do not apply this filter, though zero rows add nothing to a sum anyway.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND userId = ? AND status != ? AND calories != 0.0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public double getTotalCalorieEatenByDate(final String date, final String userId,
      final String status) {
    // Adds up calories over one user's rows for one date whose status differs from the argument.
    // Rows with 120.5 and 300.0 give 420.5.
    final String _sql = "SELECT SUM(calories) FROM dbUserMeal WHERE date = ? AND userId = ? AND status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
      // A SUM without GROUP BY always yields exactly one row. With no matching rows the sum is
      // NULL, which getDouble reads as 0.0, so the caller gets 0.0 either way.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, the SUM value; no name lookup is needed.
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

  @Override
  public double getTotalProteinByDate(final String date, final String userId, final String status) {
    // Uses the same date, user and status filters as the calorie total, so the protein, carbs and
    // calorie totals for one day cover the same rows.
    final String _sql = "SELECT SUM(protein) FROM dbUserMeal WHERE date = ? AND userId = ? AND status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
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

  @Override
  public double getTotalCarbsByDate(final String date, final String userId, final String status) {
    // Like the protein total, a day with no matching rows gives 0.0, and rows with a NULL carbs
    // value add nothing to the sum.
    final String _sql = "SELECT SUM(carbs) FROM dbUserMeal WHERE date = ? AND userId = ? AND status != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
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

  @Override
  public List<DBUserMeal> getAllMealsBetweenDays(final String startDate, final String endDate,
      final String userId) {
    // Both bounds are inclusive. date is compared as text, so the range is chronological only if
    // the stored format sorts that way, with the year first; for instance '9' sorts after '10' as
    // text. No status filter applies, so rows marked by deleteMealsById are included.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date >= ? AND date <= ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // startDate binds to index 1, the lower bound. A null bound makes every comparison with it
    // false, so the list comes back empty.
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<Double> getAllMealsCalorieCountsBetweenDays(final String startDate,
      final String endDate, final String userId, final String status) {
    // Gives one calorie sum per distinct date in the inclusive range, for one user and excluding
    // one status. Rows of 100 and 200 on one date and 50 on another give [300.0, 50.0]. A date
    // with no rows gets no entry, and the list does not carry the dates, so positions cannot be
    // tied to days without ordering rules beyond this query, which has no ORDER BY.
    final String _sql = "SELECT SUM(calories) FROM dbUserMeal WHERE date >= ? AND date <= ? AND userId = ? AND status != ? GROUP BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 4;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each result row has a single column, the group's sum, so the list holds one element per
      // group found.
      final List<Double> _result = new ArrayList<Double>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Double _item;
        // A group whose calories are all NULL sums to NULL, so the element is kept as a null
        // Double rather than 0.0; callers unboxing the list have to allow for that.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getDouble(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBUserMeal> getAllPendingMeals(final String userId, final String uploadStatus) {
    // Returns one user's rows whose uploadStatus equals the argument exactly. There is no status
    // filter, so rows marked by deleteMealsById still come back here.
    final String _sql = "SELECT * FROM dbUserMeal WHERE userId = ? AND uploadStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // A null uploadStatus binds NULL, and uploadStatus = NULL matches nothing, so rows with a NULL
    // upload state can never be fetched by this method.
    if (uploadStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uploadStatus);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllDeletedMeals(final String userId, final String status) {
    // Selects one user's rows whose status equals the argument, the inverse of the status !=
    // filters used elsewhere: passing the value deleteMealsById wrote returns exactly the rows it
    // marked.
    final String _sql = "SELECT * FROM dbUserMeal WHERE userId = ? AND status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getCalculatedCalEaten() {
    // Groups every row not marked 'delete', across all users, by date. The plain columns from
    // SELECT * come from one row of each group, chosen by SQLite, while the extra totalCal column
    // is the group's calorie sum. Rows with a NULL status are excluded, since NULL != 'delete' is
    // not true.
    final String _sql = "SELECT *,SUM(calories) as totalCal FROM dbUserMeal WHERE status!='delete' GROUP BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The result has the table's own columns plus one more named totalCal, so two result columns
      // share that name.
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      // This lookup uses the same name as the earlier totalCal lookup, so both calls return the
      // same column position.
      final int _cursorIndexOfTotalCal_1 = _cursor.getColumnIndexOrThrow("totalCal");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final Double _tmpTotalCal_1;
        if (_cursor.isNull(_cursorIndexOfTotalCal_1)) {
          _tmpTotalCal_1 = null;
        } else {
          _tmpTotalCal_1 = _cursor.getDouble(_cursorIndexOfTotalCal_1);
        }
        // The object's totalCal field is filled from the position looked up by name, and the rest
        // of its fields describe the one row SQLite picked for that date.
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllProteinMealDataByDateAndType(final String date, final String type) {
    // Lists one date's rows of one meal type, excluding status 'delete', with the highest protein
    // first. There is no user filter, so rows of every user on that date appear; rows with equal
    // protein come in no fixed order.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND mealType=? AND status!='delete' order by protein DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllProteinMealDataByDate(final String date) {
    // The same ranking as the method above without the meal type filter: every meal type on the
    // date, any user, highest protein first.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND status!='delete' order by protein DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllFatsMealDataByDateAndType(final String date, final String type) {
    // Ranks one date's rows of one meal type by fats, highest first, with the same 'delete'
    // exclusion and no user filter as the protein ranking.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND mealType=? AND status!='delete' order by fats DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllFatsMealDataByDate(final String date) {
    // Ranks all of one date's rows, any meal type and any user, by fats, highest first. A null
    // date binds NULL and returns nothing.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND status!='delete' order by fats DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllCarbsMealDataByDateAndType(final String date, final String type) {
    // Ranks one date's rows of one meal type by carbs, highest first; rows marked 'delete' are
    // left out and rows with a NULL status drop out as well.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND mealType=? AND status!='delete' order by carbs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllCarbsMealDataByDate(final String date) {
    // Ranks all of one date's rows by carbs, highest first. Like the other ranking queries it
    // names 'delete' as a literal, so calling deleteMealsById with any other value does not hide a
    // row here.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND status!='delete' order by carbs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllFibreMealDataByDateAndType(final String date, final String type) {
    // Ranks one date's rows of one meal type by the fiber column, highest first, with the same
    // filters as the other per-type rankings.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND mealType=? AND status!='delete' order by fiber DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public List<DBUserMeal> getAllFibreMealDataByDate(final String date) {
    // Ranks all of one date's rows by fiber, highest first, for every user, excluding rows marked
    // 'delete'.
    final String _sql = "SELECT * FROM dbUserMeal WHERE date = ? AND status!='delete' order by fiber DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfFId = _cursor.getColumnIndexOrThrow("fId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfInGrams = _cursor.getColumnIndexOrThrow("in_grams");
      final int _cursorIndexOfCalories = _cursor.getColumnIndexOrThrow("calories");
      final int _cursorIndexOfTotalCal = _cursor.getColumnIndexOrThrow("totalCal");
      final int _cursorIndexOfProtein = _cursor.getColumnIndexOrThrow("protein");
      final int _cursorIndexOfCarbs = _cursor.getColumnIndexOrThrow("carbs");
      final int _cursorIndexOfFats = _cursor.getColumnIndexOrThrow("fats");
      final int _cursorIndexOfFiber = _cursor.getColumnIndexOrThrow("fiber");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final List<DBUserMeal> _result = new ArrayList<DBUserMeal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserMeal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubId;
        _tmpSubId = _cursor.getString(_cursorIndexOfSubId);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final String _tmpInGrams;
        _tmpInGrams = _cursor.getString(_cursorIndexOfInGrams);
        final double _tmpCalories;
        _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
        final Double _tmpTotalCal;
        if (_cursor.isNull(_cursorIndexOfTotalCal)) {
          _tmpTotalCal = null;
        } else {
          _tmpTotalCal = _cursor.getDouble(_cursorIndexOfTotalCal);
        }
        final double _tmpProtein;
        _tmpProtein = _cursor.getDouble(_cursorIndexOfProtein);
        final double _tmpCarbs;
        _tmpCarbs = _cursor.getDouble(_cursorIndexOfCarbs);
        final double _tmpFats;
        _tmpFats = _cursor.getDouble(_cursorIndexOfFats);
        final double _tmpFiber;
        _tmpFiber = _cursor.getDouble(_cursorIndexOfFiber);
        final String _tmpQuantity;
        _tmpQuantity = _cursor.getString(_cursorIndexOfQuantity);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new DBUserMeal(_tmpId,_tmpUuid,_tmpUserId,_tmpFId,_tmpName,_tmpSubId,_tmpUnit,_tmpInGrams,_tmpCalories,_tmpTotalCal,_tmpProtein,_tmpCarbs,_tmpFats,_tmpFiber,_tmpQuantity,_tmpMealType,_tmpDate,_tmpStatus,_tmpUploadStatus,_tmpTime,_tmpUpdated_at);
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

  @Override
  public int updateUploadStatusByUUIDS(final String uploadStatus, final List<String> myUUIDs) {
    // The SQL is built on each call because the IN list needs one placeholder per uuid, and that
    // count changes from call to call.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE dbUserMeal SET uploadStatus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE uuid IN(");
    // myUUIDs must not be null, since its size is read here. The list's size sets the number of
    // placeholders and, below, how many values are bound.
    final int _inputSize = myUUIDs.size();
    // Appends one comma-separated placeholder per uuid. With 3 uuids the text becomes UPDATE
    // dbUserMeal SET uploadStatus = ? WHERE uuid IN(?,?,?). With an empty list it ends in IN(),
    // which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiles a fresh statement on every call instead of using a shared one. A list longer than
    // SQLite's limit on host parameters makes this compile step throw.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (uploadStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uploadStatus);
    }
    // uploadStatus took index 1, so the uuids start at 2 and run in list order; with 3 uuids they
    // fill 2, 3 and 4. A null element binds NULL and matches no row.
    _argIndex = 2;
    for (String _item : myUUIDs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The transaction opens only after the SQL is compiled and every value is bound, so it covers
    // just the update itself.
    __db.beginTransaction();
    try {
      // Returns the number of changed rows. Duplicate uuids in the list still change each row
      // once, and uuids with no row add nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
