/*
 * Stores a user's weight entries and feeds their upload. Inserts go through one insertion adapter,
 * either singly or as a list in one transaction. getAllWeightLog returns one user's entries sorted
 * by the date text in descending order. updateUploadStatusByUuid marks uploaded entries through
 * DaoSupport.updateUploadStatusIn, and deleteAllWeightLog empties the table. Reads map their rows
 * through __queryDBUserWeight, which closes the cursor and releases the pooled query.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBUserWeight;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserWeightDAO over dbUserWeight: profileId is userId and addedToServer is
 * uploadStatus.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserWeightDAO_Impl implements UserWeightDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBUserWeight> __insertionAdapterOfDBUserWeight;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWeightLog;

  public UserWeightDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBUserWeight = new EntityInsertionAdapter<DBUserWeight>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL so the table assigns the key. INSERT OR REPLACE
        // overwrites a row that clashes on a key instead of failing.
        return "INSERT OR REPLACE INTO `dbUserWeight`(`statusCode`,`id`,`userId`,`weight`,`uuid`,`date`,`content`,`status`,`uploadStatus`,`time`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBUserWeight value) {
        stmt.bindLong(1, value.getStatusCode());
        stmt.bindLong(2, value.getId());
        DaoSupport.bindString(stmt, 3, value.getUserId());
        // weight is bound as a double and read back with getDouble, so a value such as 72.5 keeps
        // its fraction.
        stmt.bindDouble(4, value.getWeight());
        DaoSupport.bindString(stmt, 5, value.getUuid());
        DaoSupport.bindString(stmt, 6, value.getDate());
        DaoSupport.bindString(stmt, 7, value.getContent());
        DaoSupport.bindString(stmt, 8, value.getStatus());
        DaoSupport.bindString(stmt, 9, value.getUploadStatus());
        DaoSupport.bindString(stmt, 10, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteAllWeightLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from dbUserWeight";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addAllWeightLog(final List<DBUserWeight> allFood) {
    __db.beginTransaction();
    try {
      // Gives one row id per entity, in list order. The list commits as a whole, so if one insert
      // throws, none of the entries stay.
      List<Long> _result = __insertionAdapterOfDBUserWeight.insertAndReturnIdsList(allFood);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addWeightLog(final DBUserWeight dbUserWeight) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBUserWeight.insertAndReturnId(dbUserWeight);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBUserWeight> getAllWeightLog(final String id) {
    // date is text, so the descending sort compares strings. It puts the newest entry first only
    // when dates are stored in a sortable form such as YYYY-MM-DD. A null id matches no row.
    final String _sql = "Select * from dbUserWeight where userId=? order by date desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    DaoSupport.bindString(_statement, 1, id);
    return __queryDBUserWeight(_statement);
  }

  @Override
  public int deleteAllWeightLog() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWeightLog.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted. The statement has no WHERE clause, so every user's
      // entries are removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the shared statement comes back even
      // when the delete throws.
      __preparedStmtOfDeleteAllWeightLog.release(_stmt);
    }
  }

  @Override
  public int updateUploadStatusByUuid(final String status, final List<String> uuid) {
    // The status binds at index 1 and each uuid follows from index 2; rows whose uuid is not in
    // the list keep their status.
    return DaoSupport.updateUploadStatusIn(__db, "dbUserWeight", status, uuid);
  }

  /**
   * Runs the query and reads every row; closes the cursor and releases the statement.
   */
  private List<DBUserWeight> __queryDBUserWeight(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // The list is presized from the row count. Each column index is looked up once, and a
      // missing column throws before any row is read.
      final List<DBUserWeight> _result = new ArrayList<DBUserWeight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBUserWeight _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        // The constructor takes no statusCode, so it is read separately and set on the item
        // afterwards.
        _item = new DBUserWeight(_tmpId,_tmpUserId,_tmpWeight,_tmpUuid,_tmpDate,_tmpContent,_tmpStatus,_tmpUploadStatus,_tmpTime);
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
