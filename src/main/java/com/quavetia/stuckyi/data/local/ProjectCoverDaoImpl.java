/*
 * Room storage for ProjectCover rows. Each row holds a project id, serialized trims and media play
 * info lists, an optional timeline value, and the selected media type saved as its enum name.
 * Insert, lookup, delete by id and delete all run their own statements here. resetProjectCover,
 * getProjectCoverWithDefaults and deleteProjectCoverAndFiles run the body in
 * ProjectCoverDao.DefaultImpls inside one transaction, so any calls that body makes on this DAO
 * through the passed reference join that transaction. The MediaTypeConverter instance and the two
 * private enum mappers handle all translation between row text and model values.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import com.quavetia.plugin.media.component.video.MediaItemType;
import com.quavetia.stuckyi.data.local.model.ProjectCover;
import com.quavetia.stuckyi.data.local.typeConverter.MediaTypeConverter;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;

public final class ProjectCoverDaoImpl implements ProjectCoverDao {
  private final RoomDatabase __db;

  /**
   * Insert adapter with OR REPLACE: saving a cover whose unique key already exists replaces the
   * stored row.
   */
  private final EntityInsertionAdapter<ProjectCover> __insertionAdapterOfProjectCover;

  /**
   * Shared delete-by-id statement; acquire() must be paired with release() after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * A single converter instance serves both binding and reading, for the trims and the media play
   * info lists.
   */
  private final MediaTypeConverter projectCoverConverter = new MediaTypeConverter();

  public ProjectCoverDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProjectCover = new EntityInsertionAdapter<ProjectCover>(__db) {
      @Override
      public String createQuery() {
        // The five columns are bound by position in this order by bind(), so reordering this list
        // means changing the indexes below.
        return "INSERT OR REPLACE INTO `ProjectCover` (`projectId`,`trims`,`mediaPlayInfoList`,`timeline`,`selectedMediaType`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectCover value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        // A converter result of null becomes SQL NULL; the same holds for the media play info list
        // in column 3.
        final String _tmp = projectCoverConverter.serializeTrims(value.getTrims());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = projectCoverConverter.serializeMediaPlayInfo(value.getMediaPlayInfoList());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Timeline is a boxed Long, so a missing value is stored as SQL NULL instead of 0.
        if (value.getTimeline() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTimeline());
        }
        if (value.getSelectedMediaType() == null) {
          stmt.bindNull(5);
        } else {
          // Stored as the constant's name, e.g. VIDEO becomes "VIDEO". A value not covered by the
          // switch throws IllegalArgumentException and aborts the insert.
          final String _tmp_2 = mediaItemTypeToString(value.getSelectedMediaType());
          stmt.bindString(5, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM projectCover WHERE projectId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every cover row is removed.
        final String _query = "DELETE FROM projectCover";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearProjectCovers() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned to the pool even if the delete fails.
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
  public void resetProjectCover(final ProjectCover cover) {
    // The DefaultImpls body runs between beginTransaction and setTransactionSuccessful, so if it
    // throws, endTransaction rolls back whatever it wrote.
    __db.beginTransaction();
    try {
      ProjectCoverDao.DefaultImpls.resetProjectCover(ProjectCoverDaoImpl.this, cover);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProjectCover(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL. projectId LIKE NULL evaluates to NULL, which matches no row, so
    // nothing is deleted.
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
      __preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  @Override
  public ProjectCover getProjectCover(final String projectId) {
    // LIKE, not =: ASCII letters compare case-insensitively, and % or _ inside the id act as
    // wildcards, so an id "p_1" would also match a stored "pX1".
    final String _sql = "SELECT * FROM projectCover WHERE projectId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    // This read runs synchronously on the caller's thread. The pooled statement is released in
    // finally right after the cursor closes, not on garbage collection.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTrims = CursorUtil.getColumnIndexOrThrow(_cursor, "trims");
      final int _cursorIndexOfMediaPlayInfoList = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPlayInfoList");
      final int _cursorIndexOfTimeline = CursorUtil.getColumnIndexOrThrow(_cursor, "timeline");
      final int _cursorIndexOfSelectedMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedMediaType");
      final ProjectCover _result;
      // Only the first matching row is used. When nothing matches, the method returns null rather
      // than throwing, so callers must handle null.
      if(_cursor.moveToFirst()) {
        _result = new ProjectCover();
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _result.setProjectId(_tmpProjectId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTrims)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTrims);
        }
        // A NULL column is passed to parseTrims as null, and likewise to parseMediaPlayInfo below,
        // so the converter decides what a missing list becomes.
        _result.setTrims(projectCoverConverter.parseTrims(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMediaPlayInfoList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMediaPlayInfoList);
        }
        _result.setMediaPlayInfoList(projectCoverConverter.parseMediaPlayInfo(_tmp_1));
        final Long _tmpTimeline;
        if (_cursor.isNull(_cursorIndexOfTimeline)) {
          _tmpTimeline = null;
        } else {
          _tmpTimeline = _cursor.getLong(_cursorIndexOfTimeline);
        }
        _result.setTimeline(_tmpTimeline);
        final MediaItemType _tmpSelectedMediaType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSelectedMediaType);
        // stringToMediaItemType maps null to null and throws IllegalArgumentException for any text
        // other than VIDEO, IMAGE or TEST.
        _tmpSelectedMediaType = stringToMediaItemType(_tmp_2);
        _result.setSelectedMediaType(_tmpSelectedMediaType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProjectCover getProjectCoverWithDefaults(final String projectId) throws FileNotFoundException {
    ProjectCover _result;
    // If the DefaultImpls body throws, including the declared FileNotFoundException,
    // setTransactionSuccessful is skipped and the transaction is rolled back before the exception
    // propagates.
    __db.beginTransaction();
    try {
      _result = ProjectCoverDao.DefaultImpls.getProjectCoverWithDefaults(ProjectCoverDaoImpl.this, projectId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public void deleteProjectCoverAndFiles(final String projectId) {
    // Deletion runs in one transaction, so if the DefaultImpls body throws, its database changes
    // are rolled back.
    __db.beginTransaction();
    try {
      ProjectCoverDao.DefaultImpls.deleteProjectCoverAndFiles(ProjectCoverDaoImpl.this, projectId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertProjectCover(final ProjectCover cover) {
    // Rejected inside a suspending transaction; otherwise the insert commits on its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProjectCover.insert(cover);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<ProjectCover> observeProjectCover(String projectId) {
    // Delegates straight to DefaultImpls with no transaction opened here.
    return ProjectCoverDao.DefaultImpls.observeProjectCover(this, projectId);
  }

  /**
   * Inverse of stringToMediaItemType: each constant maps to its own name. A null argument returns
   * null, though bind() already checks for null before calling.
   */
  private String mediaItemTypeToString(MediaItemType media) {
    if (media == null) {
      return null;
    }
    switch (media) {
      case VIDEO:
        return "VIDEO";
      case IMAGE:
        return "IMAGE";
      case TEST:
        return "TEST";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + media);
    }
  }

  /**
   * Exact, case-sensitive match: "VIDEO" gives MediaItemType.VIDEO, while "video" or any unlisted
   * text throws IllegalArgumentException and aborts the read.
   */
  private MediaItemType stringToMediaItemType(String media) {
    if (media == null) {
      return null;
    }
    switch (media) {
      case "VIDEO":
        return MediaItemType.VIDEO;
      case "IMAGE":
        return MediaItemType.IMAGE;
      case "TEST":
        return MediaItemType.TEST;
      default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + media);
    }
  }
}
