/*
 * Stores ProjectTrim rows in the projecttrim table, each made of a string id plus trims, a media
 * play info list and a basic text style. Those three fields are held as strings made by one shared
 * MediaTypeConverter, which both the insert binding and every read use. Writes and deletes run
 * inside transactions that commit only if no exception escapes. Lookups and deletes by id match
 * with SQL LIKE, so the argument works as a pattern. Several methods hand their logic to
 * ProjectTrimDao.DefaultImpls with this instance: those that return a loaded trim or change rows
 * wrap the call in a transaction, while the two Single methods call it directly.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.local.model.ProjectTrim;
import com.quavetia.stuckyi.data.local.typeConverter.MediaTypeConverter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import io.reactivex.Single;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectTrimDao_Impl implements ProjectTrimDao {
  private final RoomDatabase database;

  // This one converter, created with the DAO, serializes fields when binding and parses them when
  // reading.
  private final MediaTypeConverter converter = new MediaTypeConverter();

  private final EntityInsertionAdapter<ProjectTrim> trimInsertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  public ProjectTrimDao_Impl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE overwrites any row that clashes on a key, and a null id is bound as NULL.
    this.trimInsertionAdapter = new EntityInsertionAdapter<ProjectTrim>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ProjectTrim` (`id`,`trims`,`mediaPlayInfoList`,`basicTextStyle`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProjectTrim entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        final String _tmp = converter.serializeTrims(entity.getTrims());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = converter.serializeMediaPlayInfo(entity.getMediaPlayInfoList());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        final String _tmp_2 = converter.serializeTextStyle(entity.getBasicTextStyle());
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_2);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row.
        return "DELETE FROM projecttrim";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Matches with LIKE, not equality: an argument such as "clip%" would delete every row
        // whose id starts with "clip", and "_" matches any single character.
        return "DELETE FROM projecttrim WHERE id LIKE ?";
      }
    };
  }

  // Returns an empty list because the only converter used here is the instance field created
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearProjectTrims() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public ProjectTrim getProjectTrimWithMediaInfo(String fileName) throws FileNotFoundException {
    this.database.beginTransaction();
    try {
      // The interface's default implementation runs inside one transaction.
      ProjectTrim _result = ProjectTrimDao.DefaultImpls.getProjectTrimWithMediaInfo(ProjectTrimDao_Impl.this, fileName);
      this.database.setTransactionSuccessful();
      // The result is captured before endTransaction runs in finally, so the commit happens before
      // the caller gets the value.
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Single<ProjectTrim> observeImportedProjectTrim(String fileName) {
    // Opens no transaction and returns the Single from the default implementation as it is.
    return ProjectTrimDao.DefaultImpls.observeImportedProjectTrim(ProjectTrimDao_Impl.this, fileName);
  }

  @Override
  public ProjectTrim getProjectTrim(String id) {
    // SELECT * does not fix column positions, so the indices are looked up by name below.
    final String _sql = "SELECT * FROM projecttrim WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id LIKE NULL is never true, so the lookup then finds no row.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfTrims = CursorUtil.getColumnIndex(_cursor, "trims");
      final int _cursorIndexOfMediaPlayInfoList = CursorUtil.getColumnIndex(_cursor, "mediaPlayInfoList");
      final int _cursorIndexOfBasicTextStyle = CursorUtil.getColumnIndex(_cursor, "basicTextStyle");
      final ProjectTrim _result;
      // Only the first row is used: if the pattern matches several rows the rest are ignored, and
      // no match gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // The trim is built from its id, and the three converted fields are set afterwards.
        _result = new ProjectTrim(_tmpId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTrims)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTrims);
        }
        _result.setTrims(converter.parseTrims(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMediaPlayInfoList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMediaPlayInfoList);
        }
        _result.setMediaPlayInfoList(converter.parseMediaPlayInfo(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBasicTextStyle)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBasicTextStyle);
        }
        _result.setBasicTextStyle(converter.parseTextStyle(_tmp_2));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after this single read, unlike the Flowable queries, which keep their
      // statement until finalize.
      _statement.release();
    }
  }

  @Override
  public Flowable<List<ProjectTrim>> observeProjectTrimList(String id) {
    final String _sql = "SELECT * FROM projecttrim WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Keeps the bound statement for re-runs of call and names projecttrim as the table it reads.
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"projecttrim"}, new Callable<List<ProjectTrim>>() {
      @Override
      public List<ProjectTrim> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ProjectTrimDao_Impl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfTrims = CursorUtil.getColumnIndex(_cursor, "trims");
          final int _cursorIndexOfMediaPlayInfoList = CursorUtil.getColumnIndex(_cursor, "mediaPlayInfoList");
          final int _cursorIndexOfBasicTextStyle = CursorUtil.getColumnIndex(_cursor, "basicTextStyle");
          // No matching row gives an empty list, never null.
          final List<ProjectTrim> _result = new ArrayList<ProjectTrim>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProjectTrim _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item = new ProjectTrim(_tmpId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTrims)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTrims);
            }
            _item.setTrims(converter.parseTrims(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMediaPlayInfoList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMediaPlayInfoList);
            }
            _item.setMediaPlayInfoList(converter.parseMediaPlayInfo(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfBasicTextStyle)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfBasicTextStyle);
            }
            _item.setBasicTextStyle(converter.parseTextStyle(_tmp_2));
            _result.add(_item);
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
  public void deleteProjectTrim(String id) {
    this.database.assertNotSuspendingTransaction();
    // Uses the same LIKE match as the lookups, so a null id deletes nothing and a pattern can
    // delete several rows at once.
    final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void resetProjectTrim(ProjectTrim trimData) {
    // All writes the default implementation makes commit or roll back together.
    this.database.beginTransaction();
    try {
      ProjectTrimDao.DefaultImpls.resetProjectTrim(ProjectTrimDao_Impl.this, trimData);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Long> insertProjectTrims(List<ProjectTrim> trims) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns one SQLite row id per list element, in input order; these are row ids, not the
      // string id column.
      List<Long> _result = this.trimInsertionAdapter.insertAndReturnIdsList(trims);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public ProjectTrim getProjectTrimWithDetails(String fileName) throws FileNotFoundException {
    // A FileNotFoundException from the default implementation skips setTransactionSuccessful, so
    // endTransaction rolls back before the exception reaches the caller.
    this.database.beginTransaction();
    try {
      ProjectTrim _result = ProjectTrimDao.DefaultImpls.getProjectTrimWithDetails(ProjectTrimDao_Impl.this, fileName);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertProjectTrim(ProjectTrim trimData) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Inserts a single trim under its own transaction.
      this.trimInsertionAdapter.insert(trimData);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteProjectTrimFiles(String cachedFile) {
    this.database.beginTransaction();
    try {
      // Whatever rows the default implementation changes are committed together, or all rolled
      // back if it throws.
      ProjectTrimDao.DefaultImpls.deleteProjectTrimFiles(ProjectTrimDao_Impl.this, cachedFile);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Single<ProjectTrim> observeProjectTrimFromFile(String fileId) {
    // Like observeImportedProjectTrim, this opens no transaction and returns the default
    // implementation's Single directly.
    return ProjectTrimDao.DefaultImpls.observeProjectTrimFromFile(ProjectTrimDao_Impl.this, fileId);
  }

  @Override
  public Flowable<List<ProjectTrim>> observeAllProjectTrims() {
    // Has no WHERE clause, so every row is read, and the explicit aliases fix the columns at
    // positions 0 to 3, which the loop reads by index.
    final String _sql = "SELECT `projecttrim`.`id` AS `id`, `projecttrim`.`trims` AS `trims`, `projecttrim`.`mediaPlayInfoList` AS `mediaPlayInfoList`, `projecttrim`.`basicTextStyle` AS `basicTextStyle` FROM projecttrim";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"projecttrim"}, new Callable<List<ProjectTrim>>() {
      @Override
      public List<ProjectTrim> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ProjectTrimDao_Impl.this.database, _statement, false, null);
        try {
          final List<ProjectTrim> _result = new ArrayList<ProjectTrim>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProjectTrim _item;
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            _item = new ProjectTrim(_tmpId);
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            _item.setTrims(converter.parseTrims(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(2)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(2);
            }
            _item.setMediaPlayInfoList(converter.parseMediaPlayInfo(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(3)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(3);
            }
            _item.setBasicTextStyle(converter.parseTextStyle(_tmp_2));
            _result.add(_item);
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
}
