/*
 * Reads and writes two SQLite tables through Room: food rows in dbFood and meal rows in
 * dbUserMeal. The constructor builds two insert helpers and one shared delete statement, all bound
 * to the RoomDatabase it is given, and every later call runs through that database. Each write
 * opens a transaction, marks it successful only after the statement returns, and ends it in
 * finally, so a throw rolls the write back. The fixed-SQL reads take a pooled query, map each
 * cursor row to a DBFood by column name, and release the cursor and query in finally. Two methods
 * run SQL built by the caller instead, and the read among them maps rows through a converter that
 * tolerates missing columns.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBFood;
import com.normetix.DB.Entity.DBUserMeal;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DBFoodDAO against one RoomDatabase. It holds no state besides the database and three
 * statement helpers built in the constructor, so each method's result depends only on the table
 * contents and its arguments.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBFoodDAO_Impl implements DBFoodDAO {
  // The database that every statement in this class runs against; its beginTransaction,
  // setTransactionSuccessful and endTransaction calls bracket each write.
  private final RoomDatabase __db;

  // Insert helper for dbUserMeal, used only by addSingleMeal; it takes its SQL from createQuery
  // and fills the placeholders through bind for each entity written.
  private final EntityInsertionAdapter __insertionAdapterOfDBUserMeal;

  // Insert helper for dbFood, used only by addAllFood, which passes a whole list through it inside
  // one transaction.
  private final EntityInsertionAdapter __insertionAdapterOfDBFood;

  // Reusable DELETE for deleteAllFood; it is taken with acquire before use and handed back with
  // release afterwards, so the next call can reuse the same prepared statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFood;

  // Only constructs the helpers and runs no SQL; their statements are prepared when a method first
  // uses them.
  public DBFoodDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBUserMeal = new EntityInsertionAdapter<DBUserMeal>(__db) {
      @Override
      public String createQuery() {
        // 22 columns and 22 placeholders in matching order, so the bind positions below must
        // follow this list exactly. OR REPLACE deletes any existing row that conflicts on a unique
        // or primary key and writes the new one instead of failing. nullif turns an id of 0 into
        // NULL; if id is the table's INTEGER PRIMARY KEY, SQLite then gives the row the next free
        // id.
        return "INSERT OR REPLACE INTO `dbUserMeal`(`statusCode`,`id`,`uuid`,`userId`,`fId`,`name`,`subId`,`unit`,`in_grams`,`calories`,`totalCal`,`protein`,`carbs`,`fats`,`fiber`,`quantity`,`mealType`,`date`,`status`,`uploadStatus`,`time`,`updated_at`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBUserMeal value) {
        // Positions are 1-based and follow the column list: 1 is statusCode, 2 is id, 3 is uuid,
        // and so on up to 22 for updated_at.
        stmt.bindLong(1, value.getStatusCode());
        // An id of 0 reaches nullif and is stored as NULL. Any other value, say 7, is written as
        // 7, and if id is the key it replaces a row already holding 7 under OR REPLACE.
        stmt.bindLong(2, value.getId());
        // A null text field is bound with bindNull instead of being passed to bindString, so it
        // becomes SQL NULL.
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
        // in_grams, and quantity at position 16, are bound with bindString, so the table receives
        // them as text rather than numbers.
        if (value.getInGrams() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInGrams());
        }
        // calories, protein, carbs, fats and fiber are bound with no null check, so their getters
        // must return a value. totalCal is the one numeric field tested for null, and it is stored
        // as NULL when absent.
        stmt.bindDouble(10, value.getCalories());
        if (value.getTotalCal() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getTotalCal());
        }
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
        if (value.getUpdated_at() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUpdated_at());
        }
      }
    };
    this.__insertionAdapterOfDBFood = new EntityInsertionAdapter<DBFood>(__db) {
      @Override
      public String createQuery() {
        // 17 columns and 17 placeholders in matching order. id passes through nullif as in the
        // meal insert, and OR REPLACE means writing a food whose key already exists replaces that
        // row rather than failing.
        return "INSERT OR REPLACE INTO `dbFood`(`statusCode`,`id`,`foodId`,`name`,`image`,`keywords`,`status`,`mealType`,`units`,`diet_preference_name`,`food_type_name`,`preferred_cuisine_name`,`diet_preference`,`food_type`,`preferred_cuisine`,`updated_at`,`updated`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBFood value) {
        // Same 1-based order as the column list: statusCode, then id, then fifteen text fields
        // from foodId at 3 to updated at 17, each bound as NULL when its getter returns null.
        stmt.bindLong(1, value.getStatusCode());
        // Only statusCode and id are bound as numbers; an id of 0 leaves the choice of key to the
        // database.
        stmt.bindLong(2, value.getId());
        if (value.getFoodId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFoodId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImage());
        }
        if (value.getKeywords() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKeywords());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getMealType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMealType());
        }
        if (value.getUnits() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUnits());
        }
        if (value.getDietPreferenceName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDietPreferenceName());
        }
        if (value.getFoodTypeName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFoodTypeName());
        }
        if (value.getPreferredCuisineName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPreferredCuisineName());
        }
        if (value.getDietPreference() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDietPreference());
        }
        if (value.getFoodType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFoodType());
        }
        if (value.getPreferredCuisine() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPreferredCuisine());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUpdated_at());
        }
        if (value.getUpdated() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdated());
        }
      }
    };
    this.__preparedStmtOfDeleteAllFood = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every dbFood row is removed; dbUserMeal is not touched.
        final String _query = "DELETE FROM dbFood";
        return _query;
      }
    };
  }

  // Inserts or replaces one meal row in its own transaction and returns the row id that SQLite
  // reports for the written row. If bind or the insert throws, setTransactionSuccessful is
  // skipped, and endTransaction in finally rolls the insert back.
  @Override
  public long addSingleMeal(final DBUserMeal contList) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBUserMeal.insertAndReturnId(contList);
      // Marked successful only after the insert has returned; without this call, endTransaction
      // would roll the row back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces every food in the list inside one transaction, so either all rows land or,
  // if any insert throws, none do. The returned ids follow the list's order. If two entries share
  // a key, the later one replaces the row the earlier one wrote, so the ids list still has two
  // entries while the table holds one row.
  @Override
  public List<Long> addAllFood(final List<DBFood> contList) {
    __db.beginTransaction();
    try {
      // A single commit covers the whole list, so a large list costs one transaction rather than
      // one per row.
      List<Long> _result = __insertionAdapterOfDBFood.insertAndReturnIdsList(contList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Empties dbFood in one transaction and returns how many rows were removed, for example 0 on a
  // table that is already empty. The shared statement is released in finally after the transaction
  // ends, whether or not the delete threw.
  @Override
  public int deleteAllFood() {
    // Acquired before the transaction begins and released last in finally, so the prepared
    // statement goes back to the helper even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFood.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFood.release(_stmt);
    }
  }

  // Loads every dbFood row as a DBFood list. The query has no ORDER BY, so rows come in whatever
  // order SQLite returns them; an empty table gives an empty list, not null.
  @Override
  public List<DBFood> getAllFood() {
    final String _sql = "SELECT * FROM dbFood";
    // Pooled query with no arguments; release in finally hands it back to the pool, so it must not
    // be kept after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the calling thread. The cursor is closed in finally even if mapping a
    // row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once per call. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is missing, so a table lacking, say, updated fails
      // here instead of yielding null fields.
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      // Capacity is set to the row count, so the list does not grow while it is filled.
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        // getString returns null for a NULL column, so an absent text value reaches DBFood as
        // null.
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        // Argument order must match DBFood's constructor: id, foodId, name and so on through
        // updated. statusCode is not a constructor argument and is set through its setter just
        // below.
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
        final int _tmpStatusCode;
        // Read with getInt to match the int taken by setStatusCode.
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

  // Returns the foodId of the row with the highest id, or null when the table is empty or that
  // row's foodId is NULL. With ids 3, 8 and 5, it reads the row whose id is 8.
  @Override
  public String getLastFoodId() {
    final String _sql = "SELECT foodId from dbFood ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // moveToFirst is false only when no row came back, which here means an empty table.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column selected.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the largest updated value as a string. MAX over an empty table still yields one row
  // holding NULL, so moveToFirst succeeds and getString returns null. The else branch would only
  // run if the query returned no row at all.
  @Override
  public String getLastUpdatedStamp() {
    // If the values are stored as text, MAX compares them character by character, so '9' ranks
    // above '10'. Values compare as expected only when they share one fixed-width layout.
    final String _sql = "SELECT MAX(updated) as updated FROM dbFood";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same steps as getLastUpdatedStamp but over updated_at; an empty table likewise gives null
  // through the NULL row that MAX returns. The leading space in the SQL has no effect.
  @Override
  public String getLastUpdated() {
    final String _sql = " SELECT MAX(updated_at) as updated_at FROM dbFood";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first dbFood row whose foodId equals id, or null if there is none. If several rows
  // share that foodId, only one is returned, and which one is not fixed because the query has no
  // ORDER BY; getFoodDetailById returns all of them.
  @Override
  public DBFood getFoodById(final String id) {
    final String _sql = "SELECT * FROM dbFood where foodId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and foodId = NULL is never true in SQL, so a null id always yields
    // null here.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final DBFood _result;
      // Only the first row is mapped; any further matches are left unread.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _result = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
        final int _tmpStatusCode;
        _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
        _result.setStatusCode(_tmpStatusCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one page of up to 50 foods whose name matches the LIKE pattern query, with exact name
  // matches first. The pattern is used as given, so the caller adds any wildcards: 'apple' alone
  // matches only names equal to it apart from ASCII case, while '%apple%' also matches 'Green
  // apple'. startfrom is the row offset, so 0 gives rows 1 to 50 and 50 gives rows 51 to 100.
  @Override
  public List<DBFood> getFoodByName(final String query, final String exactmatch, final int startfrom) {
    // name = ? evaluates to 1 when the name equals exactmatch, case included, and to 0 otherwise;
    // DESC puts the 1 rows first, then name sorts the rest. With exactmatch 'Apple', 'Apple' comes
    // first, then 'Apple pie' before 'Baked apple'.
    final String _sql = "SELECT * FROM dbFood WHERE name LIKE ? Order by name =? DESC,name Limit 50 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null query binds NULL, and name LIKE NULL is never true, so the page comes back empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // A null exactmatch makes name = NULL evaluate to NULL for every row. That removes the
    // exact-match ordering and leaves plain name order.
    if (exactmatch == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exactmatch);
    }
    _argIndex = 3;
    // Bound as the OFFSET; SQLite treats a negative offset as 0.
    _statement.bindLong(_argIndex, startfrom);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      // A page past the last match, such as offset 200 with 120 matches, yields an empty list.
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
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

  // Returns up to 50 rows after skipping startfrom rows, so startfrom 100 yields rows 101 to 150.
  // There is no ORDER BY, so the sequence the pages walk through is SQLite's scan order. A
  // startfrom at or past the row count gives an empty list.
  @Override
  public List<DBFood> getFoodInRange(final int startfrom) {
    final String _sql = "SELECT * FROM dbFood Limit 50 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is the OFFSET; the page size of 50 is fixed in the SQL.
    _statement.bindLong(_argIndex, startfrom);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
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

  // Returns foods whose mealType matches the LIKE pattern store, capped at query rows. store is
  // used as given, so wildcards must come from the caller, and a null store binds NULL and matches
  // nothing.
  @Override
  public List<DBFood> getFoodByType(final String store, final int query) {
    final String _sql = "SELECT * FROM dbFood WHERE mealType LIKE ? Limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (store == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, store);
    }
    _argIndex = 2;
    // The int parameter named query is bound as the LIMIT: 10 gives at most 10 rows, 0 gives none,
    // and a negative value removes the cap in SQLite.
    _statement.bindLong(_argIndex, query);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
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

  // Adds an OFFSET to getFoodByType so callers can page. With query 20 and startfrom 40, it skips
  // the first 40 matches and returns up to the next 20. There is no ORDER BY, so page boundaries
  // follow SQLite's scan order.
  @Override
  public List<DBFood> getFoodByTypeOffset(final String store, final int query, final int startfrom) {
    final String _sql = "SELECT * FROM dbFood WHERE mealType LIKE ? Limit ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (store == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, store);
    }
    _argIndex = 2;
    // Position 2 is the LIMIT and position 3 the OFFSET, matching their order in the SQL.
    _statement.bindLong(_argIndex, query);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startfrom);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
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

  // Like getFoodById, but returns every row whose foodId equals id rather than only the first. A
  // null id, or no match, gives an empty list.
  @Override
  public List<DBFood> getFoodDetailById(final String id) {
    final String _sql = "SELECT * FROM dbFood WHERE foodId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFoodId = _cursor.getColumnIndexOrThrow("foodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfKeywords = _cursor.getColumnIndexOrThrow("keywords");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMealType = _cursor.getColumnIndexOrThrow("mealType");
      final int _cursorIndexOfUnits = _cursor.getColumnIndexOrThrow("units");
      final int _cursorIndexOfDietPreferenceName = _cursor.getColumnIndexOrThrow("diet_preference_name");
      final int _cursorIndexOfFoodTypeName = _cursor.getColumnIndexOrThrow("food_type_name");
      final int _cursorIndexOfPreferredCuisineName = _cursor.getColumnIndexOrThrow("preferred_cuisine_name");
      final int _cursorIndexOfDietPreference = _cursor.getColumnIndexOrThrow("diet_preference");
      final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("food_type");
      final int _cursorIndexOfPreferredCuisine = _cursor.getColumnIndexOrThrow("preferred_cuisine");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBFood _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFoodId;
        _tmpFoodId = _cursor.getString(_cursorIndexOfFoodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpKeywords;
        _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpMealType;
        _tmpMealType = _cursor.getString(_cursorIndexOfMealType);
        final String _tmpUnits;
        _tmpUnits = _cursor.getString(_cursorIndexOfUnits);
        final String _tmpDietPreferenceName;
        _tmpDietPreferenceName = _cursor.getString(_cursorIndexOfDietPreferenceName);
        final String _tmpFoodTypeName;
        _tmpFoodTypeName = _cursor.getString(_cursorIndexOfFoodTypeName);
        final String _tmpPreferredCuisineName;
        _tmpPreferredCuisineName = _cursor.getString(_cursorIndexOfPreferredCuisineName);
        final String _tmpDietPreference;
        _tmpDietPreference = _cursor.getString(_cursorIndexOfDietPreference);
        final String _tmpFoodType;
        _tmpFoodType = _cursor.getString(_cursorIndexOfFoodType);
        final String _tmpPreferredCuisine;
        _tmpPreferredCuisine = _cursor.getString(_cursorIndexOfPreferredCuisine);
        final String _tmpUpdated_at;
        _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpUpdated;
        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
        _item = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdated_at,_tmpUpdated);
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

  // Runs SQL built by the caller, which may select any subset of dbFood columns, and maps each row
  // through the converter below, which tolerates missing columns. The SimpleSQLiteQuery is not
  // taken from a pool, so only the cursor is closed in finally. A query with no matches gives an
  // empty list.
  @Override
  public List<DBFood> getFoodByNameQuery(SimpleSQLiteQuery simpleSQLiteQuery) {
    final Cursor _cursor = __db.query(simpleSQLiteQuery);
    try {
      final List<DBFood> _result = new ArrayList<DBFood>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBFood _item;
          // The converter looks up column indexes again for every row, unlike the fixed reads,
          // which look them up once per call.
          _item = __entityCursorConverter_comNormetixDBEntityDBFood(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Runs a DELETE or UPDATE built by the caller, as a write in a transaction (so Room's observers
  // hear of it), and returns the number of rows it changed.
  @Override
  public int deleteFoodByFoodIds(SimpleSQLiteQuery simpleSQLiteQuery) {
    // The caller's SQL is compiled as one statement; bindTo then fills its placeholders from the
    // query's arguments in order. With two placeholders and two arguments, positions 1 and 2 are
    // set.
    final SupportSQLiteStatement _stmt = __db.compileStatement(simpleSQLiteQuery.getSql());
    simpleSQLiteQuery.bindTo(_stmt);
    // The transaction opens only after compiling and binding, so an error in either throws before
    // any transaction starts.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the statement changed, which is 0 when
      // nothing matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same contract as deleteFoodByFoodIds: the number of rows changed.
  @Override
  public int updateFoodByFoodIds(SimpleSQLiteQuery simpleSQLiteQuery) {
    // Same steps as deleteFoodByFoodIds: nothing checks what kind of statement the SQL holds; it
    // is run in a transaction and the changed rows are counted.
    final SupportSQLiteStatement _stmt = __db.compileStatement(simpleSQLiteQuery.getSql());
    simpleSQLiteQuery.bindTo(_stmt);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }


  // Maps the cursor's current row to a DBFood, looking each column up by name with getColumnIndex,
  // which returns -1 when the column is absent. An absent id becomes 0, absent text columns become
  // null, and an absent statusCode leaves whatever value the DBFood constructor gives it.
  private DBFood __entityCursorConverter_comNormetixDBEntityDBFood(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfStatusCode = cursor.getColumnIndex("statusCode");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfFoodId = cursor.getColumnIndex("foodId");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfImage = cursor.getColumnIndex("image");
    final int _cursorIndexOfKeywords = cursor.getColumnIndex("keywords");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfMealtype = cursor.getColumnIndex("mealType");
    final int _cursorIndexOfUnits = cursor.getColumnIndex("units");
    final int _cursorIndexOfDietPreferenceName = cursor.getColumnIndex("diet_preference_name");
    final int _cursorIndexOfFoodTypeName = cursor.getColumnIndex("food_type_name");
    final int _cursorIndexOfPreferredCuisineName = cursor.getColumnIndex("preferred_cuisine_name");
    final int _cursorIndexOfDietPreference = cursor.getColumnIndex("diet_preference");
    final int _cursorIndexOfFoodType = cursor.getColumnIndex("food_type");
    final int _cursorIndexOfPreferredCuisine = cursor.getColumnIndex("preferred_cuisine");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updated_at");
    final int _cursorIndexOfUpdated = cursor.getColumnIndex("updated");
    final DBFood _entity;
    final long _tmpId;
    // For a query that selects only foodId and name, this branch sets id to 0, and every text
    // field other than those two comes out null.
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getLong(_cursorIndexOfId);
    }
    final String _tmpFoodId;
    if (_cursorIndexOfFoodId == -1) {
      _tmpFoodId = null;
    } else {
      _tmpFoodId = cursor.getString(_cursorIndexOfFoodId);
    }
    final String _tmpName;
    if (_cursorIndexOfName == -1) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpImage;
    if (_cursorIndexOfImage == -1) {
      _tmpImage = null;
    } else {
      _tmpImage = cursor.getString(_cursorIndexOfImage);
    }
    final String _tmpKeywords;
    if (_cursorIndexOfKeywords == -1) {
      _tmpKeywords = null;
    } else {
      _tmpKeywords = cursor.getString(_cursorIndexOfKeywords);
    }
    final String _tmpStatus;
    if (_cursorIndexOfStatus == -1) {
      _tmpStatus = null;
    } else {
      _tmpStatus = cursor.getString(_cursorIndexOfStatus);
    }
    final String _tmpMealType;
    if (_cursorIndexOfMealtype == -1) {
      _tmpMealType = null;
    } else {
      _tmpMealType = cursor.getString(_cursorIndexOfMealtype);
    }
    final String _tmpUnits;
    if (_cursorIndexOfUnits == -1) {
      _tmpUnits = null;
    } else {
      _tmpUnits = cursor.getString(_cursorIndexOfUnits);
    }
    final String _tmpDietPreferenceName;
    if (_cursorIndexOfDietPreferenceName == -1) {
      _tmpDietPreferenceName = null;
    } else {
      _tmpDietPreferenceName = cursor.getString(_cursorIndexOfDietPreferenceName);
    }
    final String _tmpFoodTypeName;
    if (_cursorIndexOfFoodTypeName == -1) {
      _tmpFoodTypeName = null;
    } else {
      _tmpFoodTypeName = cursor.getString(_cursorIndexOfFoodTypeName);
    }
    final String _tmpPreferredCuisineName;
    if (_cursorIndexOfPreferredCuisineName == -1) {
      _tmpPreferredCuisineName = null;
    } else {
      _tmpPreferredCuisineName = cursor.getString(_cursorIndexOfPreferredCuisineName);
    }
    final String _tmpDietPreference;
    if (_cursorIndexOfDietPreference == -1) {
      _tmpDietPreference = null;
    } else {
      _tmpDietPreference = cursor.getString(_cursorIndexOfDietPreference);
    }
    final String _tmpFoodType;
    if (_cursorIndexOfFoodType == -1) {
      _tmpFoodType = null;
    } else {
      _tmpFoodType = cursor.getString(_cursorIndexOfFoodType);
    }
    final String _tmpPreferredCuisine;
    if (_cursorIndexOfPreferredCuisine == -1) {
      _tmpPreferredCuisine = null;
    } else {
      _tmpPreferredCuisine = cursor.getString(_cursorIndexOfPreferredCuisine);
    }
    final String _tmpUpdatedAt;
    if (_cursorIndexOfUpdatedAt == -1) {
      _tmpUpdatedAt = null;
    } else {
      _tmpUpdatedAt = cursor.getString(_cursorIndexOfUpdatedAt);
    }
    final String _tmpUpdated;
    if (_cursorIndexOfUpdated == -1) {
      _tmpUpdated = null;
    } else {
      _tmpUpdated = cursor.getString(_cursorIndexOfUpdated);
    }
    // Argument order matches the fixed reads and DBFood's constructor, so rows from caller-built
    // SQL produce the same object shape.
    _entity = new DBFood(_tmpId,_tmpFoodId,_tmpName,_tmpImage,_tmpKeywords,_tmpStatus,_tmpMealType,_tmpUnits,_tmpDietPreferenceName,_tmpFoodTypeName,_tmpPreferredCuisineName,_tmpDietPreference,_tmpFoodType,_tmpPreferredCuisine,_tmpUpdatedAt,_tmpUpdated);
    // statusCode is set only when the query selected it; skipping the setter keeps the
    // constructor's value.
    if (_cursorIndexOfStatusCode != -1) {
      final int _tmpStatusCode;
      _tmpStatusCode = cursor.getInt(_cursorIndexOfStatusCode);
      _entity.setStatusCode(_tmpStatusCode);
    }
    return _entity;
  }
}
