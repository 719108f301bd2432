/*
 * Stores and reads video projects and their side tables (sample template links, sample project
 * history and local push flags) through Room on SQLite. Each write uses an insert adapter or
 * shared delete statement built once in the constructor and runs it inside its own transaction.
 * Each read takes a pooled query, binds its arguments and wraps a Callable that maps cursor rows
 * to model objects in an RxJava Single or Flowable. The converter field turns a project's items
 * and configuration into text on the write path and back on both project read paths, so the two
 * directions must stay in step.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.SampleProjectHistory;
import com.quavetia.stuckyi.data.local.model.Project;
import com.quavetia.stuckyi.data.local.model.SampleTemplateInfo;
import com.quavetia.stuckyi.data.local.typeConverter.ProjectConverter;
import com.quavetia.stuckyi.presentation.localpush.LocalPushData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import io.reactivex.Single;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ProjectDaoImpl implements ProjectDao {
  /**
   * Used by the Project insert adapter's bind and by getProject and observeProjects; it is the
   * only place where items and configuration pass between objects and the text kept in their
   * columns.
   */
  private final ProjectConverter converter = new ProjectConverter();

  private final RoomDatabase __db;

  /**
   * Each insertion adapter pairs a fixed INSERT OR REPLACE statement with a bind method that fills
   * its placeholders from one entity.
   */
  private final EntityInsertionAdapter<Project> projectInsertionAdapter;

  private final EntityInsertionAdapter<SampleTemplateInfo> sampleTemplateInfoInsertionAdapter;

  private final EntityInsertionAdapter<SampleProjectHistory> sampleProjectHistoryInsertionAdapter;

  private final EntityInsertionAdapter<LocalPushData> localPushDataInsertionAdapter;

  /**
   * Shared delete statements are acquired and released around each call, so one compiled statement
   * is reused rather than rebuilt on every delete.
   */
  private final SharedSQLiteStatement deleteAllProjectsStatement;

  private final SharedSQLiteStatement deleteProjectByIdStatement;

  private final SharedSQLiteStatement deleteSampleTemplateInfosStatement;

  private final SharedSQLiteStatement deleteSampleProjectHistoryStatement;

  /**
   * Builds every adapter and shared statement up front against the given database; none of them
   * touches the database until a DAO method runs it.
   */
  public ProjectDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.projectInsertionAdapter = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that conflicts on a key or unique constraint and
        // writes the new one, so insertProject also serves to save an edited project.
        return "INSERT OR REPLACE INTO `Project` (`createdAt`,`id`,`updatedAt`,`totalDuration`,`items`,`configuration`,`recordingCount`,`audioExtractCount`,`name`,`copiedTimestamp`,`isMediaAllMute`,`thumbnailPath`,`isSampleProject`,`sampleStandardWidth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Project value) {
        stmt.bindLong(1, value.getCreatedAt());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        stmt.bindLong(3, value.getUpdatedAt());
        stmt.bindLong(4, value.getTotalDuration());
        // Items are stored in the converter's text form; a null from the converter is stored as
        // SQL NULL, not as an empty string.
        final String _tmp = ProjectDaoImpl.this.converter.serializeVideoItems(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = ProjectDaoImpl.this.converter.serializeConfiguration(value.getConfiguration());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        stmt.bindLong(7, value.getRecordingCount());
        stmt.bindLong(8, value.getAudioExtractCount());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        // copiedTimestamp is a nullable Long, so a missing value stays NULL instead of turning
        // into 0.
        if (value.getCopiedTimestamp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCopiedTimestamp());
        }
        // Booleans are stored as integers, true as 1 and false as 0; the readers treat any
        // non-zero value as true.
        final int _tmp_2 = value.isMediaAllMute() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        if (value.getThumbnailPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getThumbnailPath());
        }
        final int _tmp_3 = value.isSampleProject() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, (long) value.getSampleStandardWidth());
      }
    };
    this.sampleTemplateInfoInsertionAdapter = new EntityInsertionAdapter<SampleTemplateInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SampleTemplateInfo` (`projectId`,`templateId`,`templateVersion`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SampleTemplateInfo value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        stmt.bindLong(2, value.getTemplateId());
        stmt.bindLong(3, value.getTemplateVersion());
      }
    };
    this.sampleProjectHistoryInsertionAdapter = new EntityInsertionAdapter<SampleProjectHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SampleProjectHistory` (`id`,`update`,`version`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final SampleProjectHistory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, (long) value.getUpdate());
        stmt.bindLong(3, value.getVersion());
      }
    };
    this.localPushDataInsertionAdapter = new EntityInsertionAdapter<LocalPushData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocalPushData` (`id`,`isPushFinished`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final LocalPushData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final Integer _tmp;
        // isPushFinished is a nullable Boolean and keeps three states: null binds NULL, true binds
        // 1, false binds 0. For example, false gives _tmp 0 and then bindLong(2, 0).
        if (value.isPushFinished() == null) {
          _tmp = null;
        } else {
          _tmp = value.isPushFinished() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    this.deleteAllProjectsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every project row; the template, history and push tables are left untouched.
        return "DELETE FROM project";
      }
    };
    this.deleteProjectByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id is matched with LIKE rather than =, so it is compared as a SQLite pattern, and a
        // NULL argument matches no row.
        return "DELETE FROM project WHERE id LIKE ?";
      }
    };
    this.deleteSampleTemplateInfosStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SampleTemplateInfo WHERE projectId LIKE ?";
      }
    };
    this.deleteSampleProjectHistoryStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SampleProjectHistory WHERE id LIKE ?";
      }
    };
    // Created but never kept or executed.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM LocalPushData";
      }
    };
  }

  /**
   * No converter instances need to be supplied from outside; the one in use is created by the
   * converter field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertProject(final Project project) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      projectInsertionAdapter.insert(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSampleTemplate(final SampleTemplateInfo sampleTemplateInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      sampleTemplateInfoInsertionAdapter.insert(sampleTemplateInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSampleProjectHistory(
      final SampleProjectHistory sampleProjectHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      sampleProjectHistoryInsertionAdapter.insert(sampleProjectHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLocalPush(final LocalPushData localPushData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      localPushDataInsertionAdapter.insert(localPushData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearProjects() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllProjectsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteAllProjectsStatement.release(_stmt);
    }
  }

  @Override
  public void deleteProject(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteProjectByIdStatement.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, which LIKE never matches, so the call then deletes nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteProjectByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteSampleTemplates(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteSampleTemplateInfosStatement.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteSampleTemplateInfosStatement.release(_stmt);
    }
  }

  @Override
  public void deleteProjectHistory(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteSampleProjectHistoryStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, (long) id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteSampleProjectHistoryStatement.release(_stmt);
    }
  }

  @Override
  public Single<Project> getProject(final String id) {
    final String _sql = "SELECT * FROM project WHERE id LIKE ?";
    // The query is taken from Room's pool with one argument slot and bound once here; every run of
    // the callable reuses this bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return RxRoomHelper.createSingle(new Callable<Project>() {
      @Override
      public Project call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions are looked up by name because SELECT * gives no fixed column order; a
          // missing column throws here before any row is read.
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration");
          final int _cursorIndexOfRecordingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingCount");
          final int _cursorIndexOfAudioExtractCount = CursorUtil.getColumnIndexOrThrow(_cursor, "audioExtractCount");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCopiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "copiedTimestamp");
          final int _cursorIndexOfIsMediaAllMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMediaAllMute");
          final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailPath");
          final int _cursorIndexOfIsSampleProject = CursorUtil.getColumnIndexOrThrow(_cursor, "isSampleProject");
          final int _cursorIndexOfSampleStandardWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleStandardWidth");
          final Project _result;
          if (_cursor.moveToFirst()) {
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // createdAt is the only constructor argument; every other field is set afterwards
            // through setters.
            _result = new Project(_tmpCreatedAt);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result.setUpdatedAt(_tmpUpdatedAt);
            final long _tmpTotalDuration;
            _tmpTotalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
            _result.setTotalDuration(_tmpTotalDuration);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItems);
            }
            // A NULL items column reaches the converter as null, and the result depends on
            // deserializeVideoItems.
            _result.setItems(converter.deserializeVideoItems(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfConfiguration)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfConfiguration);
            }
            _result.setConfiguration(converter.deserializeConfiguration(_tmp_1));
            final int _tmpRecordingCount;
            _tmpRecordingCount = _cursor.getInt(_cursorIndexOfRecordingCount);
            _result.setRecordingCount(_tmpRecordingCount);
            final int _tmpAudioExtractCount;
            _tmpAudioExtractCount = _cursor.getInt(_cursorIndexOfAudioExtractCount);
            _result.setAudioExtractCount(_tmpAudioExtractCount);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final Long _tmpCopiedTimestamp;
            if (_cursor.isNull(_cursorIndexOfCopiedTimestamp)) {
              _tmpCopiedTimestamp = null;
            } else {
              _tmpCopiedTimestamp = _cursor.getLong(_cursorIndexOfCopiedTimestamp);
            }
            _result.setCopiedTimestamp(_tmpCopiedTimestamp);
            final boolean _tmpIsMediaAllMute;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsMediaAllMute);
            // Any non-zero stored value reads as true; for example, 1 or 2 gives true and 0 gives
            // false.
            _tmpIsMediaAllMute = _tmp_2 != 0;
            _result.setMediaAllMute(_tmpIsMediaAllMute);
            final String _tmpThumbnailPath;
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null;
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
            }
            _result.setThumbnailPath(_tmpThumbnailPath);
            final boolean _tmpIsSampleProject;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSampleProject);
            _tmpIsSampleProject = _tmp_3 != 0;
            _result.setSampleProject(_tmpIsSampleProject);
            final int _tmpSampleStandardWidth;
            _tmpSampleStandardWidth = _cursor.getInt(_cursorIndexOfSampleStandardWidth);
            _result.setSampleStandardWidth(_tmpSampleStandardWidth);
          } else {
            _result = null;
          }
          if (_result == null) {
            // The message carries the SQL text with its placeholder rather than the id value, so
            // the failure names the query but not the argument.
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed in finally, on both the success path and the EmptyResultException
          // path.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, not after each
      // call, because the callable may run again and still needs its bound argument.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<LocalPushData> getLocalPushData(final String id) {
    final String _sql = "SELECT * FROM LocalPushData WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return RxRoomHelper.createSingle(new Callable<LocalPushData>() {
      @Override
      public LocalPushData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsPushFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPushFinished");
          final LocalPushData _result;
          if (_cursor.moveToFirst()) {
            _result = new LocalPushData();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final Boolean _tmpIsPushFinished;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsPushFinished)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsPushFinished);
            }
            // Reverses the three-state write: NULL stays null, 0 becomes false and any other
            // integer becomes true.
            _tmpIsPushFinished = _tmp == null ? null : _tmp != 0;
            _result.setPushFinished(_tmpIsPushFinished);
          } else {
            _result = null;
          }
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
  public Single<List<SampleTemplateInfo>> observeSampleTemplatesByProject(
      final String projectId) {
    final String _sql = "SELECT * FROM SampleTemplateInfo WHERE projectId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    return Single.fromCallable(new Callable<List<SampleTemplateInfo>>() {
      @Override
      public List<SampleTemplateInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfTemplateVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "templateVersion");
          // The list is sized from getCount so it holds every matching row without growing.
          final List<SampleTemplateInfo> _result = new ArrayList<SampleTemplateInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SampleTemplateInfo _item;
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpTemplateId;
            _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
            final long _tmpTemplateVersion;
            _tmpTemplateVersion = _cursor.getLong(_cursorIndexOfTemplateVersion);
            // Built through the three-argument constructor, so the values must be passed as
            // projectId, templateId, templateVersion.
            _item = new SampleTemplateInfo(_tmpProjectId,_tmpTemplateId,_tmpTemplateVersion);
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
  public Single<List<SampleTemplateInfo>> observeSampleTemplatesByTemplate(
      final long templateId, final long templateVersion) {
    // Both filters use LIKE on bound longs, and a row is kept only when both match; for example,
    // (12, 3) returns every project linked to template 12 at version 3.
    final String _sql = "SELECT * FROM SampleTemplateInfo WHERE templateId LIKE ? AND templateVersion LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, templateId);
    _statement.bindLong(2, templateVersion);
    return Single.fromCallable(new Callable<List<SampleTemplateInfo>>() {
      @Override
      public List<SampleTemplateInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfTemplateVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "templateVersion");
          final List<SampleTemplateInfo> _result = new ArrayList<SampleTemplateInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final long _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
            final long _tmpTemplateVersion = _cursor.getLong(_cursorIndexOfTemplateVersion);
            _result.add(new SampleTemplateInfo(_tmpProjectId,_tmpTemplateId,_tmpTemplateVersion));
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
  public Flowable<List<Project>> observeProjects() {
    // Columns are aliased in a fixed order so the loop below can read them by position 0 to 13;
    // changing this SELECT means changing those indices with it. Rows come newest updatedAt first.
    final String _sql = "SELECT `project`.`createdAt` AS `createdAt`, `project`.`id` AS `id`, `project`.`updatedAt` AS `updatedAt`, `project`.`totalDuration` AS `totalDuration`, `project`.`items` AS `items`, `project`.`configuration` AS `configuration`, `project`.`recordingCount` AS `recordingCount`, `project`.`audioExtractCount` AS `audioExtractCount`, `project`.`name` AS `name`, `project`.`copiedTimestamp` AS `copiedTimestamp`, `project`.`isMediaAllMute` AS `isMediaAllMute`, `project`.`thumbnailPath` AS `thumbnailPath`, `project`.`isSampleProject` AS `isSampleProject`, `project`.`sampleStandardWidth` AS `sampleStandardWidth` FROM project ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each emission is a complete list rebuilt by the callable; project is the table named for the
    // helper to watch.
    return RxRoomHelper.createFlowable(__db, false, new String[] {"project"}, new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Project _item;
            final long _tmpCreatedAt;
            // Index 0 is createdAt because of the alias order above, and each later index follows
            // that order.
            _tmpCreatedAt = _cursor.getLong(0);
            _item = new Project(_tmpCreatedAt);
            final String _tmpId;
            if (_cursor.isNull(1)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(1);
            }
            _item.setId(_tmpId);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(2);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final long _tmpTotalDuration;
            _tmpTotalDuration = _cursor.getLong(3);
            _item.setTotalDuration(_tmpTotalDuration);
            final String _tmp;
            if (_cursor.isNull(4)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(4);
            }
            // A NULL items column is passed to the converter as null, the same as in getProject.
            _item.setItems(converter.deserializeVideoItems(_tmp));
            final String _tmp_1;
            if (_cursor.isNull(5)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(5);
            }
            _item.setConfiguration(converter.deserializeConfiguration(_tmp_1));
            final int _tmpRecordingCount;
            _tmpRecordingCount = _cursor.getInt(6);
            _item.setRecordingCount(_tmpRecordingCount);
            final int _tmpAudioExtractCount;
            _tmpAudioExtractCount = _cursor.getInt(7);
            _item.setAudioExtractCount(_tmpAudioExtractCount);
            final String _tmpName;
            if (_cursor.isNull(8)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(8);
            }
            _item.setName(_tmpName);
            final Long _tmpCopiedTimestamp;
            if (_cursor.isNull(9)) {
              _tmpCopiedTimestamp = null;
            } else {
              _tmpCopiedTimestamp = _cursor.getLong(9);
            }
            _item.setCopiedTimestamp(_tmpCopiedTimestamp);
            final boolean _tmpIsMediaAllMute;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(10);
            _tmpIsMediaAllMute = _tmp_2 != 0;
            _item.setMediaAllMute(_tmpIsMediaAllMute);
            final String _tmpThumbnailPath;
            if (_cursor.isNull(11)) {
              _tmpThumbnailPath = null;
            } else {
              _tmpThumbnailPath = _cursor.getString(11);
            }
            _item.setThumbnailPath(_tmpThumbnailPath);
            final boolean _tmpIsSampleProject;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(12);
            _tmpIsSampleProject = _tmp_3 != 0;
            _item.setSampleProject(_tmpIsSampleProject);
            final int _tmpSampleStandardWidth;
            _tmpSampleStandardWidth = _cursor.getInt(13);
            _item.setSampleStandardWidth(_tmpSampleStandardWidth);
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
  public Flowable<List<SampleProjectHistory>> observeSampleProjectHistories() {
    // Reads every history row without ordering; id, update and version sit at positions 0, 1 and 2
    // as aliased here.
    final String _sql = "SELECT `SampleProjectHistory`.`id` AS `id`, `SampleProjectHistory`.`update` AS `update`, `SampleProjectHistory`.`version` AS `version` FROM SampleProjectHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[] {"SampleProjectHistory"}, new Callable<List<SampleProjectHistory>>() {
      @Override
      public List<SampleProjectHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SampleProjectHistory> _result = new ArrayList<SampleProjectHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SampleProjectHistory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpUpdate;
            _tmpUpdate = _cursor.getLong(1);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(2);
            // Built through the constructor in id, update, version order; unlike Project, no
            // setters are used.
            _item = new SampleProjectHistory(_tmpId,_tmpUpdate,_tmpVersion);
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
