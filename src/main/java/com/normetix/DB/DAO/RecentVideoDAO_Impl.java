/*
 * Saves stop positions of recently watched videos and tracks which of them have been sent. Inserts
 * and stop-time updates each write in their own transaction. The upload path reads rows by status
 * through getRecentVideoToUpload, then marks the sent ones by video_id with
 * updateRecentAddedStatusByIds. Reads go through __queryDBRecentVideoValues, which maps the rows
 * and frees the cursor and the pooled query.
 */
package com.normetix.DB.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normetix.DB.Entity.DBRecentVideoValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecentVideoDAO over dbRecentVideoValues. That table keeps the upload state in status
 * and has no uuid, so rows are marked by video_id, the ids the upload job collects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentVideoDAO_Impl implements RecentVideoDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBRecentVideoValues> __insertionAdapterOfDBRecentVideoValues;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRecentVideo;

  public RecentVideoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBRecentVideoValues = new EntityInsertionAdapter<DBRecentVideoValues>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so the table assigns a key. INSERT OR REPLACE overwrites a row
        // that clashes on a key instead of failing.
        return "INSERT OR REPLACE INTO `dbRecentVideoValues`(`id`,`video_id`,`stop_time`,`status`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBRecentVideoValues value) {
        stmt.bindLong(1, value.getId());
        DaoSupport.bindString(stmt, 2, value.getVideoId());
        DaoSupport.bindString(stmt, 3, value.getStopTime());
        DaoSupport.bindString(stmt, 4, value.getStatus());
      }
    };
    this.__preparedStmtOfUpdateRecentVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by video_id, not by the row's id column, so every row with that video_id gets
        // the new stop time.
        final String _query = "update dbRecentVideoValues set stop_time = ? where video_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long addDBRecentVideos(final DBRecentVideoValues dbRecentVideoValues) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDBRecentVideoValues.insertAndReturnId(dbRecentVideoValues);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes 1 into status, as the interface query writes 1 into addedToServer, so status is not
   * bound. The table has no updatedDateTime column.
   */
  @Override
  public int updateRecentAddedStatusByIds(final String status, final List<String> uuid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The literal 1 is written into the SQL itself, so the status argument plays no part in the
    // statement.
    _stringBuilder.append("update dbRecentVideoValues set status=1 where video_id in  (");
    final int _inputSize = uuid.size();
    // For three ids this appends ?,?,? so the statement reads in (?,?,?), and the ids bind in list
    // order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // No status is bound, so the first id takes index 1. An empty list yields in (), which SQLite
    // accepts and which matches no row, giving 0.
    int _argIndex = 1;
    for (String _item : uuid) {
      DaoSupport.bindString(_stmt, _argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows marked; an id with no matching row adds nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rows still holding the given status: the upload job passes "edited", the status new
   * rows are saved with.
   */
  @Override
  public List<DBRecentVideoValues> getRecentVideoToUpload(final String status) {
    final String _sql = "select * from dbRecentVideoValues where status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null status binds NULL, and status = NULL never holds, so that call returns an empty list.
    DaoSupport.bindString(_statement, 1, status);
    return __queryDBRecentVideoValues(_statement);
  }

  @Override
  public int updateRecentVideo(final int id, final int stopTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecentVideo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // stopTime binds as an integer, although rows read stop_time with getString; SQLite returns
      // the number as text, so 95 reads back as "95".
      _stmt.bindLong(_argIndex, stopTime);
      _argIndex = 2;
      // The id argument is compared with video_id. The result counts the rows changed, and is 0
      // when none match.
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRecentVideo.release(_stmt);
    }
  }

  /**
   * Runs the query and reads every row; closes the cursor and releases the statement.
   */
  private List<DBRecentVideoValues> __queryDBRecentVideoValues(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stop_time");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      // The list is presized from the row count. The column indexes above are fetched once, and
      // getColumnIndexOrThrow fails before any row is read if the table lacks one.
      final List<DBRecentVideoValues> _result = new ArrayList<DBRecentVideoValues>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBRecentVideoValues _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpStopTime;
        _tmpStopTime = _cursor.getString(_cursorIndexOfStopTime);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item = new DBRecentVideoValues(_tmpId,_tmpVideoId,_tmpStopTime,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
