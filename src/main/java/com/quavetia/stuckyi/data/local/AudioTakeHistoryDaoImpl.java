/*
 * Room-backed reads and writes of AudioTakeHistory rows, which pair a project id with a list of
 * taken audio ids stored as one serialized text column. Saving goes through an INSERT OR REPLACE
 * adapter inside its own transaction. The lookup binds its query when getAudioTakeHistory is
 * called, then runs it later inside an RxJava Single created by RxRoomHelper. ListConverter turns
 * the integer list into text on write and back into a list on read, so both directions depend on
 * the same format.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import com.quavetia.stuckyi.data.local.model.AudioTakeHistory;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;

public final class AudioTakeHistoryDaoImpl implements AudioTakeHistoryDao {
  private final RoomDatabase __db;

  /**
   * Reused insert adapter: with OR REPLACE, a row that conflicts on a unique key is replaced
   * instead of raising an error, so saving the same project again overwrites it.
   */
  private final EntityInsertionAdapter<AudioTakeHistory> __insertionAdapterOfAudioTakeHistory;

  public AudioTakeHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioTakeHistory = new EntityInsertionAdapter<AudioTakeHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AudioTakeHistory` (`projectId`,`takenAudioList`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioTakeHistory value) {
        // Placeholder 1 matches the first column named in createQuery; a null project id is stored
        // as SQL NULL.
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        // The list is serialized first; if the converter returns null, column 2 gets SQL NULL
        // instead of a string.
        final String _tmp = ListConverter.INSTANCE.serializeIntList(value.getTakenAudioList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // The delete statement is created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM audioTakeHistory WHERE projectId LIKE ?";
        return _query;
      }
    };
  }

  /**
   * No extra type converters are declared; conversions are made by calling ListConverter directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Single<AudioTakeHistory> getAudioTakeHistory(final String projectId) {
    final String _sql = "SELECT * FROM audioTakeHistory WHERE projectId = ?";
    // The statement is taken from Room's pool and bound here, when the method is called, while the
    // cursor work waits until the Single runs the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    return RxRoomHelper.createSingle(new Callable<AudioTakeHistory>() {
      @Override
      public AudioTakeHistory call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfTakenAudioList = CursorUtil.getColumnIndexOrThrow(_cursor, "takenAudioList");
          final AudioTakeHistory _result;
          // Only the first matching row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new AudioTakeHistory();
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            _result.setProjectId(_tmpProjectId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTakenAudioList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTakenAudioList);
            }
            // A NULL column reaches the converter as null, so deserializeIntList decides what a
            // missing list becomes.
            _result.setTakenAudioList(ListConverter.INSTANCE.deserializeIntList(_tmp));
          } else {
            _result = null;
          }
          // When no row matches, EmptyResultException is thrown with the SQL text instead of returning null.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed even when the column lookup or EmptyResultException aborts the
          // read.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, not after a
      // query runs, so it stays bound for every run of the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void saveAudioTakeHistory(final AudioTakeHistory audioTakeHistory) {
    // Fails fast inside a suspending transaction; otherwise the insert gets its own transaction,
    // and if it throws, endTransaction in finally rolls it back because setTransactionSuccessful
    // was never reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioTakeHistory.insert(audioTakeHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
