/*
 * Maps three SQLite tables (BackgroundImportedImage, BackgroundImageCategory and BackgroundImage)
 * to and from their model objects for the Room database handed to the constructor. The constructor
 * builds the SQL-bearing helpers once: one EntityInsertionAdapter per table for inserts and one
 * SharedSQLiteStatement per fixed UPDATE or DELETE. Write methods then run synchronously, each
 * inside its own transaction on __db. Read methods instead bind a RoomSQLiteQuery up front and
 * wrap a Callable in an RxJava Single or Flowable through RxRoomHelper, and that Callable reruns
 * the query and rebuilds model objects on each call. Enum columns go through the two private
 * converters at the bottom of the class.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.StickerV2View;
import com.quavetia.stuckyi.data.local.model.BackgroundImage;
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory;
import com.quavetia.stuckyi.data.local.model.BackgroundImportedImage;
import com.quavetia.stuckyi.data.local.typeConverter.BackgroundCategoryConverter;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;

/**
 * The fields below are created once in the constructor and reused for the life of the object, so
 * every method shares the same adapters and statements against the same database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BackgroundImageDaoImpl implements BackgroundImageDao {
  // Every cursor, statement and transaction in this class runs against this database, which the
  // caller supplies and owns.
  private final RoomDatabase __db;

  // Writes BackgroundImportedImage rows with INSERT OR IGNORE, so a row whose key already exists
  // is left untouched and the new one is silently dropped.
  private final EntityInsertionAdapter<BackgroundImportedImage> __insertionAdapterOfBackgroundImportedImage;

  // Writes BackgroundImageCategory rows with INSERT OR REPLACE, so a row with a clashing key is
  // removed and the new one takes its place.
  private final EntityInsertionAdapter<BackgroundImageCategory> __insertionAdapterOfBackgroundImageCategory;

  // Writes BackgroundImage rows with INSERT OR REPLACE, the same replace-on-conflict rule as the
  // category adapter.
  private final EntityInsertionAdapter<BackgroundImage> __insertionAdapterOfBackgroundImage;

  // Each SharedSQLiteStatement field wraps the fixed SQL string returned by its createQuery in the
  // constructor. A write method acquires it, binds any arguments, executes it and releases it
  // again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteImportedImage;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCategoryIsNew;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCategories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllImages;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedVersion;

  // Only builds helper objects here and runs no SQL. Each createQuery string is fetched by Room
  // when the adapter or statement is first used.
  public BackgroundImageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackgroundImportedImage = new EntityInsertionAdapter<BackgroundImportedImage>(__db) {
      @Override
      public String createQuery() {
        // Because of OR IGNORE, inserting an image with id 4 when id 4 already exists keeps the
        // stored filePath, timeStamp and addedIndex and reports no error.
        return "INSERT OR IGNORE INTO `BackgroundImportedImage` (`id`,`filePath`,`timeStamp`,`addedIndex`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackgroundImportedImage entity) {
        // The bind positions 1 to 4 must follow the column order in the INSERT above; reordering
        // either one alone would write values into the wrong columns.
        stmt.bindLong(1, entity.getId());
        // A null filePath is stored as SQL NULL rather than as a string, and the readers turn NULL
        // back into null.
        if (entity.getFilePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getFilePath());
        }
        stmt.bindLong(3, entity.getTimeStamp());
        stmt.bindLong(4, entity.getAddedIndex());
      }
    };
    this.__insertionAdapterOfBackgroundImageCategory = new EntityInsertionAdapter<BackgroundImageCategory>(__db) {
      @Override
      public String createQuery() {
        // The column order is quoted with backticks because ORDER is an SQL keyword. Under OR
        // REPLACE, re-inserting category 3 overwrites its title, isNew flag and the rest in one
        // step.
        return "INSERT OR REPLACE INTO `BackgroundImageCategory` (`id`,`itemList`,`title`,`isNew`,`order`,`isTemplateCategory`,`type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackgroundImageCategory entity) {
        stmt.bindLong(1, entity.getId());
        // The integer list is stored as the single string produced by ListConverter. A null from
        // the converter is bound as SQL NULL.
        final String _tmp = ListConverter.serializeIntList(entity.getItemList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (entity.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getTitle());
        }
        // SQLite has no boolean type, so isNew is stored as 1 for true and 0 for false.
        // isTemplateCategory below uses the same encoding.
        final int _tmp_1 = entity.isNew() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, entity.getOrder());
        final int _tmp_2 = entity.isTemplateCategory() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        // The category type is stored as the string from BackgroundCategoryConverter, and readers
        // restore it with backgroundCategoryFromJson. The two directions have to stay compatible.
        final String _tmp_3 = BackgroundCategoryConverter.backgroundCategoryToJson(entity.getType());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
      }
    };
    this.__insertionAdapterOfBackgroundImage = new EntityInsertionAdapter<BackgroundImage>(__db) {
      @Override
      public String createQuery() {
        // The nine bind positions below follow this column list, which starts with downloadType
        // and localItemMatchingKey rather than id. Under OR REPLACE a second image with the same
        // key replaces the first.
        return "INSERT OR REPLACE INTO `BackgroundImage` (`downloadType`,`localItemMatchingKey`,`id`,`name`,`thumbnail`,`source`,`version`,`downloadedVersion`,`startDisplayDate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final BackgroundImage entity) {
        // The enum is stored by constant name through __DownloadType_enumToString, so
        // DownloadType.AUTO becomes the text AUTO. Renaming a constant would leave older rows
        // unreadable.
        if (entity.getDownloadType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, __DownloadType_enumToString(entity.getDownloadType()));
        }
        if (entity.getLocalItemMatchingKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getLocalItemMatchingKey());
        }
        stmt.bindLong(3, entity.getId());
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        if (entity.getThumbnail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getThumbnail());
        }
        if (entity.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getSource());
        }
        // version and downloadedVersion are primitive ints and are always bound as numbers, never
        // NULL.
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getDownloadedVersion());
        // startDisplayDate is a nullable Long: null becomes SQL NULL, and the readers map NULL
        // back to null instead of 0.
        if (entity.getStartDisplayDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, entity.getStartDisplayDate());
        }
      }
    };
    this.__preparedStmtOfDeleteImportedImage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BackgroundImportedImage WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCategoryIsNew = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra isNew = 1 condition leaves rows that are already 0 untouched. For such a row
        // executeUpdateDelete counts 0 changed rows instead of 1.
        final String _query = "UPDATE BackgroundImageCategory SET isNew = 0 WHERE id = ? AND isNew = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this DELETE removes every category row. On an empty table it simply
        // changes nothing.
        final String _query = "DELETE FROM BackgroundImageCategory";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllImages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same unconditional DELETE as above, applied to every BackgroundImage row.
        final String _query = "DELETE FROM BackgroundImage";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Holds two placeholders: position 1 receives the new downloadedVersion and position 2 the
        // row id.
        final String _query = "UPDATE BackgroundImage SET downloadedVersion = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns an empty list, so this DAO declares no converter classes as required. ListConverter
  // and BackgroundCategoryConverter are called statically instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertImportedImage(BackgroundImportedImage painterImportedImage) {
    // Room's check that this blocking call is not made from inside a suspending transaction. It
    // runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls back, so a failed insert leaves no partial row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackgroundImportedImage.insert(painterImportedImage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBackgroundImages(List<BackgroundImage> painterImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All list elements go through one open transaction. If the second of three images fails to
      // bind, for example on an unknown enum constant, none of the three is kept.
      __insertionAdapterOfBackgroundImage.insert(painterImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBackgroundImageCategories(List<BackgroundImageCategory> painterCategories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule for the category list. An empty list opens and commits a
      // transaction that writes nothing.
      __insertionAdapterOfBackgroundImageCategory.insert(painterCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceBackgroundData(List<BackgroundImageCategory> categories, List<BackgroundImage> images) {
    // Runs the interface's default implementation inside a single transaction.
    __db.beginTransaction();
    try {
      // Any writes the default implementation makes through this DAO open their own transactions
      // nested inside this one, so they commit together or roll back together when anything throws
      // before setTransactionSuccessful.
      BackgroundImageDao.DefaultImpls.replaceBackgroundData(this, categories, images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBackgroundImage(long painterImageId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and its argument bound before the transaction opens. The
    // finally releases it after endTransaction, so it goes back to Room even when execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategoryIsNew.acquire();
    _stmt.bindLong(1, painterImageId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which this method ignores. A
      // non-matching argument therefore passes unnoticed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCategoryIsNew.release(_stmt);
    }
  }

  @Override
  public void deleteBackgroundImageCategory(int categoryId) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, execute and release sequence as the method above, using a different
    // shared statement. The int argument is widened to long for bindLong.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImportedImage.acquire();
    _stmt.bindLong(1, categoryId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the statement is released, so the statement is not handed
      // back while its change is still uncommitted.
      __db.endTransaction();
      __preparedStmtOfDeleteImportedImage.release(_stmt);
    }
  }

  @Override
  public void clearBackgroundImageCategories() {
    __db.assertNotSuspendingTransaction();
    // No arguments are bound here because the statement's SQL has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCategories.acquire();
    __db.beginTransaction();
    try {
      // Runs inside a transaction even though it is a single statement, so a failure rolls back
      // cleanly through endTransaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCategories.release(_stmt);
    }
  }

  @Override
  public void clearBackgroundImages() {
    __db.assertNotSuspendingTransaction();
    // Mirrors clearBackgroundImageCategories, applied to the image statement, with the same
    // release in the finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllImages.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllImages.release(_stmt);
    }
  }

  @Override
  public void updateBackgroundImageOrder(int id, int newOrder) {
    __db.assertNotSuspendingTransaction();
    // Binds two arguments in placeholder order: newOrder first, id second. Swapping the two
    // bindLong calls would swap their roles in the SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedVersion.acquire();
    _stmt.bindLong(1, newOrder);
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      // A missing id changes zero rows and raises no error, and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadedVersion.release(_stmt);
    }
  }

  @Override
  public Flowable<List<BackgroundImportedImage>> observeImportedImages() {
    // ORDER BY timeStamp DESC puts the newest import first: rows stamped 100 and 200 come out as
    // 200, then 100.
    final String _sql = "SELECT `BackgroundImportedImage`.`id` AS `id`, `BackgroundImportedImage`.`filePath` AS `filePath`, `BackgroundImportedImage`.`timeStamp` AS `timeStamp`, `BackgroundImportedImage`.`addedIndex` AS `addedIndex` FROM BackgroundImportedImage ORDER BY timeStamp DESC";
    // The query is acquired with zero arguments because the SQL has no placeholders. It stays
    // bound to the callable until the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable below is handed to RxRoomHelper.createFlowable together with the table name
    // BackgroundImportedImage. The callable itself only runs the query and maps rows.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"BackgroundImportedImage"}, new Callable<List<BackgroundImportedImage>>() {
      @Override
      public List<BackgroundImportedImage> call() throws Exception {
        // DBUtil.query runs the shared statement against __db with no cursor copy and no
        // cancellation signal. The cursor is closed in the finally even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indexes are used here because the SELECT lists its columns explicitly in this
          // order. Changing the SELECT requires changing these four numbers too.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfFilePath = 1;
          final int _cursorIndexOfTimeStamp = 2;
          final int _cursorIndexOfAddedIndex = 3;
          // The list is presized to the row count, so an empty table yields an empty list, not
          // null.
          final List<BackgroundImportedImage> _result = new ArrayList<BackgroundImportedImage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImportedImage _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFilePath;
            // filePath is the only nullable column in this table, so it alone needs an isNull
            // check. The other three are read as primitives.
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final int _tmpAddedIndex;
            _tmpAddedIndex = _cursor.getInt(_cursorIndexOfAddedIndex);
            // The constructor arguments follow the order id, filePath, timeStamp, addedIndex,
            // matching the model's constructor.
            _item = new BackgroundImportedImage(_tmpId,_tmpFilePath,_tmpTimeStamp,_tmpAddedIndex);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the RoomSQLiteQuery to Room's pool only when the callable is garbage collected.
      // Until then every call reuses the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Integer> getBackgroundImageCount() {
    // MAX over the whole table always yields one row, and COALESCE turns the empty-table NULL into
    // 0. With addedIndex values 3 and 7 the result is 7; with no rows it is 0.
    final String _sql = "SELECT COALESCE(MAX(addedIndex),0) FROM BackgroundImportedImage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Uses a Single, so the value is read once per subscription and later inserts are not pushed
    // to subscribers.
    return RxRoomHelper.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The single aggregate value sits in column 0 of the first row, and NULL in that column
          // is kept apart from a real number before the check below.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A null result at this point, whether from no row or a NULL value, is turned into
          // EmptyResultException instead of being returned as null.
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
  public Single<List<BackgroundImage>> getBackgroundImages() {
    // Columns are listed in the order the fixed indexes 0 to 8 below expect. No ORDER BY is given,
    // so row order is left to SQLite.
    final String _sql = "SELECT `BackgroundImage`.`downloadType` AS `downloadType`, `BackgroundImage`.`localItemMatchingKey` AS `localItemMatchingKey`, `BackgroundImage`.`id` AS `id`, `BackgroundImage`.`name` AS `name`, `BackgroundImage`.`thumbnail` AS `thumbnail`, `BackgroundImage`.`source` AS `source`, `BackgroundImage`.`version` AS `version`, `BackgroundImage`.`downloadedVersion` AS `downloadedVersion`, `BackgroundImage`.`startDisplayDate` AS `startDisplayDate` FROM BackgroundImage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A one-shot Single read of the whole table. The Flowable variant below runs the same SQL as a
    // stream.
    return RxRoomHelper.createSingle(new Callable<List<BackgroundImage>>() {
      @Override
      public List<BackgroundImage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownloadType = 0;
          final int _cursorIndexOfLocalItemMatchingKey = 1;
          final int _cursorIndexOfId = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfThumbnail = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfVersion = 6;
          final int _cursorIndexOfDownloadedVersion = 7;
          final int _cursorIndexOfStartDisplayDate = 8;
          final List<BackgroundImage> _result = new ArrayList<BackgroundImage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImage _item;
            final StickerV2View.DownloadType _tmpDownloadType;
            // downloadType has no isNull check: a NULL column reaches __DownloadType_stringToEnum
            // as null and comes back null. An unrecognised string throws IllegalArgumentException
            // out of call().
            _tmpDownloadType = __DownloadType_stringToEnum(_cursor.getString(_cursorIndexOfDownloadType));
            final String _tmpLocalItemMatchingKey;
            if (_cursor.isNull(_cursorIndexOfLocalItemMatchingKey)) {
              _tmpLocalItemMatchingKey = null;
            } else {
              _tmpLocalItemMatchingKey = _cursor.getString(_cursorIndexOfLocalItemMatchingKey);
            }
            final int _tmpId;
            // The id is read as an int here, while the category reader uses a long.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            // A boxed Long keeps NULL distinct from 0 for startDisplayDate.
            final Long _tmpStartDisplayDate;
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _tmpStartDisplayDate = null;
            } else {
              _tmpStartDisplayDate = _cursor.getLong(_cursorIndexOfStartDisplayDate);
            }
            // The nine values are passed in the same order as the column list and the
            // BackgroundImage constructor.
            _item = new BackgroundImage(_tmpDownloadType,_tmpLocalItemMatchingKey,_tmpId,_tmpName,_tmpThumbnail,_tmpSource,_tmpVersion,_tmpDownloadedVersion,_tmpStartDisplayDate);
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
  public Flowable<List<BackgroundImage>> observeBackgroundImages() {
    // Same SQL and row mapping as getBackgroundImages, but returned as a Flowable tied to the
    // BackgroundImage table name.
    final String _sql = "SELECT `BackgroundImage`.`downloadType` AS `downloadType`, `BackgroundImage`.`localItemMatchingKey` AS `localItemMatchingKey`, `BackgroundImage`.`id` AS `id`, `BackgroundImage`.`name` AS `name`, `BackgroundImage`.`thumbnail` AS `thumbnail`, `BackgroundImage`.`source` AS `source`, `BackgroundImage`.`version` AS `version`, `BackgroundImage`.`downloadedVersion` AS `downloadedVersion`, `BackgroundImage`.`startDisplayDate` AS `startDisplayDate` FROM BackgroundImage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"BackgroundImage"}, new Callable<List<BackgroundImage>>() {
      @Override
      public List<BackgroundImage> call() throws Exception {
        // Each run opens a fresh cursor on the shared bound statement and closes it before
        // returning the new list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownloadType = 0;
          final int _cursorIndexOfLocalItemMatchingKey = 1;
          final int _cursorIndexOfId = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfThumbnail = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfVersion = 6;
          final int _cursorIndexOfDownloadedVersion = 7;
          final int _cursorIndexOfStartDisplayDate = 8;
          final List<BackgroundImage> _result = new ArrayList<BackgroundImage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImage _item;
            final StickerV2View.DownloadType _tmpDownloadType;
            // Same enum handling as the Single reader: NULL becomes null, and an unknown string
            // throws out of call().
            _tmpDownloadType = __DownloadType_stringToEnum(_cursor.getString(_cursorIndexOfDownloadType));
            final String _tmpLocalItemMatchingKey;
            if (_cursor.isNull(_cursorIndexOfLocalItemMatchingKey)) {
              _tmpLocalItemMatchingKey = null;
            } else {
              _tmpLocalItemMatchingKey = _cursor.getString(_cursorIndexOfLocalItemMatchingKey);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            final Long _tmpStartDisplayDate;
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _tmpStartDisplayDate = null;
            } else {
              _tmpStartDisplayDate = _cursor.getLong(_cursorIndexOfStartDisplayDate);
            }
            // Any change to the BackgroundImage constructor has to be applied here and in the
            // other three readers that build BackgroundImage rows.
            _item = new BackgroundImage(_tmpDownloadType,_tmpLocalItemMatchingKey,_tmpId,_tmpName,_tmpThumbnail,_tmpSource,_tmpVersion,_tmpDownloadedVersion,_tmpStartDisplayDate);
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
  public Flowable<List<BackgroundImageCategory>> observeBackgroundImageCategories() {
    // ORDER BY `order` ASC sorts categories with order values 2, 0, 1 into 0, 1, 2. The backticks
    // are needed because ORDER is a keyword.
    final String _sql = "SELECT `BackgroundImageCategory`.`id` AS `id`, `BackgroundImageCategory`.`itemList` AS `itemList`, `BackgroundImageCategory`.`title` AS `title`, `BackgroundImageCategory`.`isNew` AS `isNew`, `BackgroundImageCategory`.`order` AS `order`, `BackgroundImageCategory`.`isTemplateCategory` AS `isTemplateCategory`, `BackgroundImageCategory`.`type` AS `type` FROM BackgroundImageCategory ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable is passed to RxRoomHelper.createFlowable with the BackgroundImageCategory table
    // name.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"BackgroundImageCategory"}, new Callable<List<BackgroundImageCategory>>() {
      @Override
      public List<BackgroundImageCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfItemList = 1;
          final int _cursorIndexOfTitle = 2;
          final int _cursorIndexOfIsNew = 3;
          final int _cursorIndexOfOrder = 4;
          final int _cursorIndexOfTemplateCategory = 5;
          final int _cursorIndexOfType = 6;
          final List<BackgroundImageCategory> _result = new ArrayList<BackgroundImageCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImageCategory _item;
            // Categories are built with the no-argument constructor and then filled through
            // setters, unlike images, which are built through their constructor.
            _item = new BackgroundImageCategory();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItemList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItemList);
            }
            final List<Integer> _tmpItemList;
            // The stored string, or null for a NULL column, is handed to
            // ListConverter.deserializeIntList, and its return value goes straight into the item.
            _tmpItemList = ListConverter.deserializeIntList(_tmp);
            _item.setItemList(_tmpItemList);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final boolean _tmpIsNew;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
            // Any nonzero stored value counts as true, so 1, and also 2, become true, and only 0
            // becomes false.
            _tmpIsNew = _tmp_1 != 0;
            _item.setNew(_tmpIsNew);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final boolean _tmpTemplateCategory;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTemplateCategory);
            _tmpTemplateCategory = _tmp_2 != 0;
            _item.setTemplateCategory(_tmpTemplateCategory);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfType);
            }
            // The type column is decoded by BackgroundCategoryConverter, with null passed through
            // when the column is NULL.
            _item.setType(BackgroundCategoryConverter.backgroundCategoryFromJson(_tmp_3));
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
  public Single<BackgroundImage> getBackgroundImage(int id) {
    // SELECT * gives no fixed column order, so the indexes below are looked up by column name
    // rather than numbered.
    final String _sql = "SELECT * FROM BackgroundImage WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id goes into the query's only placeholder before the Single is built, so the value is
    // fixed for the Single's lifetime.
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createSingle(new Callable<BackgroundImage>() {
      @Override
      public BackgroundImage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws IllegalArgumentException if a named column is absent from
          // the result set, failing the Single instead of reading the wrong column.
          final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
          final int _cursorIndexOfLocalItemMatchingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localItemMatchingKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final int _cursorIndexOfStartDisplayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDisplayDate");
          final BackgroundImage _result;
          // Only the first row is read, and any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final StickerV2View.DownloadType _tmpDownloadType;
            _tmpDownloadType = __DownloadType_stringToEnum(_cursor.getString(_cursorIndexOfDownloadType));
            final String _tmpLocalItemMatchingKey;
            if (_cursor.isNull(_cursorIndexOfLocalItemMatchingKey)) {
              _tmpLocalItemMatchingKey = null;
            } else {
              _tmpLocalItemMatchingKey = _cursor.getString(_cursorIndexOfLocalItemMatchingKey);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            final Long _tmpStartDisplayDate;
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _tmpStartDisplayDate = null;
            } else {
              _tmpStartDisplayDate = _cursor.getLong(_cursorIndexOfStartDisplayDate);
            }
            _result = new BackgroundImage(_tmpDownloadType,_tmpLocalItemMatchingKey,_tmpId,_tmpName,_tmpThumbnail,_tmpSource,_tmpVersion,_tmpDownloadedVersion,_tmpStartDisplayDate);
          } else {
            _result = null;
          }
          // A missing id ends in the thrown EmptyResultException rather than a null result, so callers have to
          // handle that failure path.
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
  public Single<BackgroundImage> getBackgroundImageByKey(String key) {
    // Looks an image up by its localItemMatchingKey instead of its id, with the same mapping and
    // empty-result rule as getBackgroundImage.
    final String _sql = "SELECT * FROM BackgroundImage WHERE localItemMatchingKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds SQL NULL, and in SQL localItemMatchingKey = NULL is never true. A null key
    // therefore matches no row and ends in EmptyResultException.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    return RxRoomHelper.createSingle(new Callable<BackgroundImage>() {
      @Override
      public BackgroundImage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
          final int _cursorIndexOfLocalItemMatchingKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localItemMatchingKey");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final int _cursorIndexOfStartDisplayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDisplayDate");
          final BackgroundImage _result;
          // If several rows share the key, only the first is mapped. Without ORDER BY, which row
          // comes first is not defined.
          if (_cursor.moveToFirst()) {
            final StickerV2View.DownloadType _tmpDownloadType;
            _tmpDownloadType = __DownloadType_stringToEnum(_cursor.getString(_cursorIndexOfDownloadType));
            final String _tmpLocalItemMatchingKey;
            if (_cursor.isNull(_cursorIndexOfLocalItemMatchingKey)) {
              _tmpLocalItemMatchingKey = null;
            } else {
              _tmpLocalItemMatchingKey = _cursor.getString(_cursorIndexOfLocalItemMatchingKey);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            final Long _tmpStartDisplayDate;
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _tmpStartDisplayDate = null;
            } else {
              _tmpStartDisplayDate = _cursor.getLong(_cursorIndexOfStartDisplayDate);
            }
            _result = new BackgroundImage(_tmpDownloadType,_tmpLocalItemMatchingKey,_tmpId,_tmpName,_tmpThumbnail,_tmpSource,_tmpVersion,_tmpDownloadedVersion,_tmpStartDisplayDate);
          } else {
            _result = null;
          }
          // No match fails the Single with EmptyResultException naming the SQL instead of emitting
          // null.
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
  public Single<Boolean> isBackgroundImageSaved(int id) {
    // EXISTS returns exactly one row holding 0 or 1. If id 5 is present in BackgroundImportedImage
    // the value is 1 and the Single emits true; otherwise it emits false.
    final String _sql = "SELECT EXISTS(SELECT * FROM BackgroundImportedImage WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Reads once per subscription. Later inserts or deletes are not pushed to subscribers.
    return RxRoomHelper.createSingle(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // The 0 or 1 from EXISTS becomes false or true. Only a missing row or a NULL reaches
              // the exception below.
              _result = _tmp != 0;
            }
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
  public Single<List<BackgroundImageCategory>> getBackgroundImageCategoriesOrdered() {
    // Same ordered SQL and mapping as observeBackgroundImageCategories, but read once through a
    // Single.
    final String _sql = "SELECT `BackgroundImageCategory`.`id` AS `id`, `BackgroundImageCategory`.`itemList` AS `itemList`, `BackgroundImageCategory`.`title` AS `title`, `BackgroundImageCategory`.`isNew` AS `isNew`, `BackgroundImageCategory`.`order` AS `order`, `BackgroundImageCategory`.`isTemplateCategory` AS `isTemplateCategory`, `BackgroundImageCategory`.`type` AS `type` FROM BackgroundImageCategory ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<BackgroundImageCategory>>() {
      @Override
      public List<BackgroundImageCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfItemList = 1;
          final int _cursorIndexOfTitle = 2;
          final int _cursorIndexOfIsNew = 3;
          final int _cursorIndexOfOrder = 4;
          final int _cursorIndexOfTemplateCategory = 5;
          final int _cursorIndexOfType = 6;
          // An empty table yields an empty list, not EmptyResultException, because only single-row
          // lookups throw.
          final List<BackgroundImageCategory> _result = new ArrayList<BackgroundImageCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImageCategory _item;
            _item = new BackgroundImageCategory();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItemList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItemList);
            }
            final List<Integer> _tmpItemList;
            _tmpItemList = ListConverter.deserializeIntList(_tmp);
            _item.setItemList(_tmpItemList);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final boolean _tmpIsNew;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp_1 != 0;
            _item.setNew(_tmpIsNew);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final boolean _tmpTemplateCategory;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTemplateCategory);
            _tmpTemplateCategory = _tmp_2 != 0;
            _item.setTemplateCategory(_tmpTemplateCategory);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(BackgroundCategoryConverter.backgroundCategoryFromJson(_tmp_3));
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
  public Single<List<BackgroundImageCategory>> getBackgroundImageCategories() {
    // Unlike getBackgroundImageCategoriesOrdered this SQL has no ORDER BY, so callers should not
    // rely on the row order.
    final String _sql = "SELECT `BackgroundImageCategory`.`id` AS `id`, `BackgroundImageCategory`.`itemList` AS `itemList`, `BackgroundImageCategory`.`title` AS `title`, `BackgroundImageCategory`.`isNew` AS `isNew`, `BackgroundImageCategory`.`order` AS `order`, `BackgroundImageCategory`.`isTemplateCategory` AS `isTemplateCategory`, `BackgroundImageCategory`.`type` AS `type` FROM BackgroundImageCategory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<BackgroundImageCategory>>() {
      @Override
      public List<BackgroundImageCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfItemList = 1;
          final int _cursorIndexOfTitle = 2;
          final int _cursorIndexOfIsNew = 3;
          final int _cursorIndexOfOrder = 4;
          final int _cursorIndexOfTemplateCategory = 5;
          final int _cursorIndexOfType = 6;
          final List<BackgroundImageCategory> _result = new ArrayList<BackgroundImageCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BackgroundImageCategory _item;
            _item = new BackgroundImageCategory();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItemList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItemList);
            }
            final List<Integer> _tmpItemList;
            _tmpItemList = ListConverter.deserializeIntList(_tmp);
            _item.setItemList(_tmpItemList);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final boolean _tmpIsNew;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp_1 != 0;
            _item.setNew(_tmpIsNew);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final boolean _tmpTemplateCategory;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfTemplateCategory);
            _tmpTemplateCategory = _tmp_2 != 0;
            _item.setTemplateCategory(_tmpTemplateCategory);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfType);
            }
            // Same type decoding as the other category readers, so changes to the stored format
            // affect all three.
            _item.setType(BackgroundCategoryConverter.backgroundCategoryFromJson(_tmp_3));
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

  // Maps each of the four DownloadType constants to its name and null to null. Any other constant
  // reaches the default and throws IllegalArgumentException, which fails the insert's bind so its
  // transaction rolls back.
  private String __DownloadType_enumToString(StickerV2View.DownloadType _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case NONE: return "NONE";
        case AUTO: return "AUTO";
        case MANUAL: return "MANUAL";
        case RESOURCE: return "RESOURCE";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Matching is exact and case-sensitive: AUTO maps to DownloadType.AUTO, while auto or any other
  // text throws IllegalArgumentException out of the reader's call().
  private StickerV2View.DownloadType __DownloadType_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "NONE": return StickerV2View.DownloadType.NONE;
        case "AUTO": return StickerV2View.DownloadType.AUTO;
        case "MANUAL": return StickerV2View.DownloadType.MANUAL;
        case "RESOURCE": return StickerV2View.DownloadType.RESOURCE;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }
}
