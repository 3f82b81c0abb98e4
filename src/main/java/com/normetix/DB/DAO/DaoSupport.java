package com.normetix.DB.DAO;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * What the hand-written DAO implementations share: binding a String that may be null, and marking
 * rows' uploadStatus by uuid.
 */
final class DaoSupport {
  private DaoSupport() {
  }

  static void bindString(final SupportSQLiteProgram _program, final int _index,
      final String _value) {
    if (_value == null) {
      _program.bindNull(_index);
    } else {
      _program.bindString(_index, _value);
    }
  }

  /**
   * UPDATE [table] SET uploadStatus=? WHERE uuid in (the given uuids), in one transaction; returns
   * the number of rows changed.
   */
  static int updateUploadStatusIn(final RoomDatabase __db, final String table, final String status,
      final List<String> uuid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE ").append(table).append(" SET uploadStatus=?  WHERE  uuid in  (");
    StringUtil.appendPlaceholders(_stringBuilder, uuid.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    bindString(_stmt, 1, status);
    int _argIndex = 2;
    for (String _item : uuid) {
      bindString(_stmt, _argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
