/*
 * Room storage for two tables. StyleInfo holds a style id with three version numbers, and
 * ProjectStyleInfo links a project id to a style id, a category id and a ratio. Writes use INSERT
 * OR REPLACE adapters or shared delete statements, each inside its own transaction, and both
 * deletes touch only projectstyleinfo. The two single-row lookups bind their query when called,
 * run it when the returned Single executes, and throw EmptyResultException on no match.
 * getAllStyleInfos returns every StyleInfo row through a Flowable built by RxRoomHelper for the
 * styleinfo table.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo;
import com.quavetia.stuckyi.data.local.model.StyleInfo;

import java.util.ArrayList;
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
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;

public final class StyleDaoImpl implements StyleInfoStore {
  private final RoomDatabase __db;

  /**
   * Insert adapter for StyleInfo; a row that conflicts on a unique key is replaced.
   */
  private final EntityInsertionAdapter<StyleInfo> __insertionAdapterOfStyleInfo;

  /**
   * Insert adapter for ProjectStyleInfo, also OR REPLACE, so saving a project's style again
   * overwrites the conflicting row.
   */
  private final EntityInsertionAdapter<ProjectStyleInfo> __insertionAdapterOfProjectStyleInfo;

  /**
   * Both shared delete statements target projectstyleinfo; this class has no statement that
   * removes StyleInfo rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StyleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStyleInfo = new EntityInsertionAdapter<StyleInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StyleInfo` (`styleId`,`downloadedVersion`,`downloadedContentsVersion`,`checkContentsVersion`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StyleInfo value) {
        // All four StyleInfo values are primitive longs bound as integers, so none of these
        // columns is written as NULL.
        stmt.bindLong(1, value.getStyleId());
        stmt.bindLong(2, value.getDownloadedVersion());
        stmt.bindLong(3, value.getDownloadedContentsVersion());
        stmt.bindLong(4, value.getCheckContentsVersion());
      }
    };
    this.__insertionAdapterOfProjectStyleInfo = new EntityInsertionAdapter<ProjectStyleInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ProjectStyleInfo` (`ratio`,`projectId`,`styleId`,`categoryId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectStyleInfo value) {
        // Ratio comes first to match the column order in createQuery. It is bound as a double,
        // while the project id may be NULL.
        stmt.bindDouble(1, value.getRatio());
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        stmt.bindLong(3, value.getStyleId());
        stmt.bindLong(4, value.getCategoryId());
      }
    };
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so projectstyleinfo is the same table the
        // adapter writes as ProjectStyleInfo.
        final String _query = "DELETE FROM projectstyleinfo WHERE projectId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM projectstyleinfo";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement returns to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertProjectStyle(final ProjectStyleInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProjectStyleInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProjectStyle(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
    // A null id binds NULL. LIKE NULL matches no row, so the call then deletes nothing.
    if (projectId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, projectId);
    }
    __db.beginTransaction();
    try {
      // With LIKE, % or _ in a string id act as wildcards and ASCII case is ignored, so one call
      // can remove more than the exact id.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Single<StyleInfo> findStyleInfo(final long styleId) {
    // LIKE compares text forms. A bound long has no wildcards, so styleId 7 matches only a stored
    // 7 and not 17.
    final String _sql = "SELECT * FROM styleinfo  WHERE styleId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound now, when the method is called; the query itself runs only when the Single
    // executes the callable.
    _statement.bindLong(_argIndex, styleId);
    return RxRoomHelper.createSingle(new Callable<StyleInfo>() {
      @Override
      public StyleInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "styleId");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final int _cursorIndexOfDownloadedContentsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedContentsVersion");
          final int _cursorIndexOfCheckContentsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "checkContentsVersion");
          final StyleInfo _result;
          // Only the first row is read; any further matches are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpStyleId;
            _tmpStyleId = _cursor.getLong(_cursorIndexOfStyleId);
            final long _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getLong(_cursorIndexOfDownloadedVersion);
            final long _tmpDownloadedContentsVersion;
            _tmpDownloadedContentsVersion = _cursor.getLong(_cursorIndexOfDownloadedContentsVersion);
            final long _tmpCheckContentsVersion;
            _tmpCheckContentsVersion = _cursor.getLong(_cursorIndexOfCheckContentsVersion);
            // Constructor arguments follow the column order: id, downloaded version, downloaded
            // contents version, check contents version.
            _result = new StyleInfo(_tmpStyleId,_tmpDownloadedVersion,_tmpDownloadedContentsVersion,_tmpCheckContentsVersion);
          } else {
            _result = null;
          }
          // When no row matches, EmptyResultException is thrown with the SQL text, so call() never returns null.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<ProjectStyleInfo> findProjectStyle(final String projectId) {
    // Same LIKE rules as the delete: wildcards and ASCII case folding apply to the project id.
    // Only the first match is returned.
    final String _sql = "SELECT * FROM projectstyleinfo WHERE projectId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    return RxRoomHelper.createSingle(new Callable<ProjectStyleInfo>() {
      @Override
      public ProjectStyleInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "styleId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final ProjectStyleInfo _result;
          if(_cursor.moveToFirst()) {
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpStyleId;
            _tmpStyleId = _cursor.getLong(_cursorIndexOfStyleId);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            // Ratio is not a constructor argument, so it is set after construction and overwrites
            // whatever default the object starts with.
            _result = new ProjectStyleInfo(_tmpProjectId,_tmpStyleId,_tmpCategoryId);
            final double _tmpRatio;
            _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
            _result.setRatio(_tmpRatio);
          } else {
            _result = null;
          }
          if (_result == null) {
            // The message includes the SQL text so the failure shows which lookup found nothing.
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally covers the EmptyResultException path as well as normal returns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this callable is garbage-collected, so it
        // stays bound for every run.
        _statement.release();
      }
    });
  }

  @Override
  public void saveStyleInfo(final StyleInfo info) {
    // Rejected inside a suspending transaction; otherwise the replace-insert commits in its own
    // transaction, or is rolled back by endTransaction if it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStyleInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<StyleInfo>> getAllStyleInfos() {
    // The columns are named explicitly in a fixed order, which is why the callable reads them by
    // the fixed indexes 0 to 3 rather than by name.
    final String _sql = "SELECT `styleinfo`.`styleId` AS `styleId`, `styleinfo`.`downloadedVersion` AS `downloadedVersion`, `styleinfo`.`downloadedContentsVersion` AS `downloadedContentsVersion`, `styleinfo`.`checkContentsVersion` AS `checkContentsVersion` FROM styleinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name passed here is the lowercase form used in the SQL, and the query takes no
    // arguments.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"styleinfo"}, new Callable<List<StyleInfo>>() {
      @Override
      public List<StyleInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStyleId = 0;
          final int _cursorIndexOfDownloadedVersion = 1;
          final int _cursorIndexOfDownloadedContentsVersion = 2;
          final int _cursorIndexOfCheckContentsVersion = 3;
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<StyleInfo> _result = new ArrayList<StyleInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StyleInfo _item;
            final long _tmpStyleId;
            _tmpStyleId = _cursor.getLong(_cursorIndexOfStyleId);
            final long _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getLong(_cursorIndexOfDownloadedVersion);
            final long _tmpDownloadedContentsVersion;
            _tmpDownloadedContentsVersion = _cursor.getLong(_cursorIndexOfDownloadedContentsVersion);
            final long _tmpCheckContentsVersion;
            _tmpCheckContentsVersion = _cursor.getLong(_cursorIndexOfCheckContentsVersion);
            // Rows are appended in cursor order; the query has no ORDER BY, so SQLite decides the
            // order.
            _item = new StyleInfo(_tmpStyleId,_tmpDownloadedVersion,_tmpDownloadedContentsVersion,_tmpCheckContentsVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released on garbage collection so that the Flowable can keep rerunning
        // it.
        _statement.release();
      }
    });
  }
}
