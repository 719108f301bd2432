/*
 * Stores four kinds of rows (expression categories, expression views, font history and font
 * favorites) and reads them back. The constructor builds one reusable insert adapter per table and
 * one reusable delete statement per delete method, all tied to the same RoomDatabase. Each write
 * method runs its statement inside a transaction that commits only when no exception escapes.
 * Reads come back either as a Single that runs its query once or as a Flowable whose query can run
 * again. Converter objects turn the list and type fields into strings on the way in and back into
 * values on the way out.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory;
import com.quavetia.stuckyi.data.api.model.expression.ExpressionView;
import com.quavetia.stuckyi.data.local.model.FontFavorite;
import com.quavetia.stuckyi.data.local.model.FontHistory;
import com.quavetia.stuckyi.data.local.typeConverter.ExpressionConverter;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import io.reactivex.Single;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpressionFontDao implements ExpressionDao {
  // Every adapter, statement and query in this class uses this one database, and each transaction
  // begins and ends on it.
  private final RoomDatabase database;

  // Each insertion adapter's createQuery lists its columns in the same order as the numbered binds
  // in its bind method, so a column change must touch both.
  private final EntityInsertionAdapter<ExpressionCategory> categoryInsertionAdapter;

  private final EntityInsertionAdapter<ExpressionView> expressionViewInsertionAdapter;

  private final EntityInsertionAdapter<FontHistory> fontHistoryInsertionAdapter;

  private final EntityInsertionAdapter<FontFavorite> fontFavoriteInsertionAdapter;

  // These are compiled once and reused; acquire hands the statement out and release must follow,
  // which every delete method does in its finally block.
  private final SharedSQLiteStatement deleteCategoriesStatement;

  private final SharedSQLiteStatement deleteExpressionViewsStatement;

  private final SharedSQLiteStatement deleteFontHistoryStatement;

  private final SharedSQLiteStatement deleteFontFavoriteStatement;

  public ExpressionFontDao(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE means a category that clashes on a key overwrites the stored row instead
    // of failing.
    this.categoryInsertionAdapter = new EntityInsertionAdapter<ExpressionCategory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ExpressionCategory` (`id`,`expressionIds`,`name`,`type`,`updated`,`order`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ExpressionCategory entity) {
        statement.bindLong(1, entity.getId());
        ListConverter _listConverter = ListConverter.INSTANCE;
        // The id list is stored as a single string, and when the converter yields null the column
        // gets SQL NULL instead of text.
        final String _tmp = _listConverter.serializeLongList(entity.getExpressionIds());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        ExpressionConverter _expressionConverter = ExpressionConverter.INSTANCE;
        final String _tmp_1 = _expressionConverter.serializeExpressionCategoryType(entity.getType());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // A null updated value is stored as NULL, while order is always bound as a number with no
        // null check.
        if (entity.getUpdated() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getUpdated());
        }
        statement.bindLong(6, entity.getOrder());
      }
    };
    // Binds eleven columns in query order: fontSize goes in as a REAL through bindDouble,
    // modified, order and startDisplayDate go in as integers, and type and voice go in as
    // converter strings.
    this.expressionViewInsertionAdapter = new EntityInsertionAdapter<ExpressionView>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ExpressionView` (`id`,`file`,`name`,`thumbnail`,`horizontalThumbnail`,`type`,`modified`,`order`,`fontSize`,`startDisplayDate`,`voice`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ExpressionView entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getFile() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFile());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getThumbnail());
        }
        if (entity.getHorizontalThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHorizontalThumbnail());
        }
        ExpressionConverter _expressionConverter = ExpressionConverter.INSTANCE;
        final String _tmp = _expressionConverter.serializeExpressionType(entity.getType());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        if (entity.getModified() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getModified());
        }
        statement.bindLong(8, entity.getOrder());
        if (entity.getFontSize() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getFontSize());
        }
        if (entity.getStartDisplayDate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getStartDisplayDate());
        }
        final String _tmp_1 = ExpressionConverter.serializeVoice(entity.getVoice());
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_1);
        }
      }
    };
    // History and favorite rows hold only an id and a time stamp, and when a row clashes on a key,
    // INSERT OR REPLACE overwrites it with the new time stamp.
    this.fontHistoryInsertionAdapter = new EntityInsertionAdapter<FontHistory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FontHistory` (`id`,`timeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FontHistory entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimeStamp());
      }
    };
    this.fontFavoriteInsertionAdapter = new EntityInsertionAdapter<FontFavorite>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FontFavorite` (`id`,`timeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FontFavorite entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimeStamp());
      }
    };
    // Has no WHERE clause, so it empties the whole table.
    this.deleteCategoriesStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM ExpressionCategory";
      }
    };
    this.deleteExpressionViewsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM ExpressionView";
      }
    };
    this.deleteFontHistoryStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM FontHistory";
      }
    };
    // This is the only delete that takes an argument: the id bound at position 1 picks the
    // favorite row to remove.
    this.deleteFontFavoriteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM FontFavorite WHERE id=?";
      }
    };
  }

  // Returns an empty list because every converter used here is reached through INSTANCE or a
  // static call, so none has to be supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertExpressionViews(List<ExpressionView> list) {
    // Refuses to run from inside a suspending transaction before it opens its own blocking one.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure part-way rolls back the rows
      // already written; an empty list writes nothing and still commits.
      this.expressionViewInsertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran first; otherwise it rolls
      // everything back.
      this.database.endTransaction();
    }
  }

  @Override
  public Flowable<List<FontHistory>> observeFontHistory() {
    // Returns the newest rows first: with time stamps 100 and 250, the row with 250 comes out
    // first.
    final String _sql = "SELECT `FontHistory`.`id` AS `id`, `FontHistory`.`timeStamp` AS `timeStamp` FROM FontHistory ORDER BY timeStamp DESC";
    // The statement takes zero arguments and is kept for the Flowable's whole life because call
    // may run more than once; it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names FontHistory, the only table this query reads.
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"FontHistory"}, new Callable<List<FontHistory>>() {
      @Override
      public List<FontHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ExpressionFontDao.this.database, _statement, false, null);
        try {
          // getCount sizes the list up front, and an empty table gives an empty list, never null.
          final List<FontHistory> _result = new ArrayList<FontHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FontHistory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(1);
            _item = new FontHistory(_tmpId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled statement back only when the Callable is garbage-collected, since until
      // then the query may run again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void clearExpressionViews() {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, both in
    // finally, so the compiled statement goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteExpressionViewsStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteExpressionViewsStatement.release(_stmt);
    }
  }

  @Override
  public void insertExpressionCategories(List<ExpressionCategory> list) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.categoryInsertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clearFontData() {
    // Runs only the FontHistory delete statement, so rows in FontFavorite and the expression
    // tables stay untouched.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteFontHistoryStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteFontHistoryStatement.release(_stmt);
    }
  }

  @Override
  public void replaceExpressions(List<ExpressionCategory> categories, List<ExpressionView> views) {
    // If the default implementation throws, setTransactionSuccessful is skipped and endTransaction
    // rolls back every write it made.
    this.database.beginTransaction();
    try {
      // The interface's default implementation runs inside one transaction.
      ExpressionDao.DefaultImpls.replaceExpressions(ExpressionFontDao.this, categories, views);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Flowable<Integer> observeFontCount() {
    // COUNT(*) always yields exactly one row, so an empty table emits 0.
    final String _sql = "SELECT COUNT(*) FROM FontHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"FontHistory"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(ExpressionFontDao.this.database, _statement, false, null);
        try {
          final Integer _result;
          // Yields null only when there is no first row or its value is NULL; otherwise it yields
          // the count read as an int.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public Flowable<List<FontFavorite>> observeFontFavorites() {
    // Uses the same newest-first order and the same finalize release as the history query, but
    // over FontFavorite.
    final String _sql = "SELECT `FontFavorite`.`id` AS `id`, `FontFavorite`.`timeStamp` AS `timeStamp` FROM FontFavorite ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"FontFavorite"}, new Callable<List<FontFavorite>>() {
      @Override
      public List<FontFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ExpressionFontDao.this.database, _statement, false, null);
        try {
          final List<FontFavorite> _result = new ArrayList<FontFavorite>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FontFavorite _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(1);
            _item = new FontFavorite(_tmpId,_tmpTimeStamp);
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
  public Single<List<ExpressionView>> getExpressionViews() {
    // Explicit aliases fix the column positions, which is why the loop below reads columns by
    // index 0 to 10 instead of looking names up. Rows sort by order ascending, so orders 3, 1, 2
    // come back as 1, 2, 3.
    final String _sql = "SELECT `ExpressionView`.`id` AS `id`, `ExpressionView`.`file` AS `file`, `ExpressionView`.`name` AS `name`, `ExpressionView`.`thumbnail` AS `thumbnail`, `ExpressionView`.`horizontalThumbnail` AS `horizontalThumbnail`, `ExpressionView`.`type` AS `type`, `ExpressionView`.`modified` AS `modified`, `ExpressionView`.`order` AS `order`, `ExpressionView`.`fontSize` AS `fontSize`, `ExpressionView`.`startDisplayDate` AS `startDisplayDate`, `ExpressionView`.`voice` AS `voice` FROM ExpressionView ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the Flowable reads, this passes only the Callable, with no database or table list.
    return RxRoomHelper.createSingle(new Callable<List<ExpressionView>>() {
      @Override
      public List<ExpressionView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ExpressionFontDao.this.database, _statement, false, null);
        try {
          final List<ExpressionView> _result = new ArrayList<ExpressionView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExpressionView _item;
            // The item is built with the empty constructor and then filled one column at a time
            // through setters.
            _item = new ExpressionView();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final String _tmpFile;
            if (_cursor.isNull(1)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(1);
            }
            _item.setFile(_tmpFile);
            final String _tmpName;
            if (_cursor.isNull(2)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(2);
            }
            _item.setName(_tmpName);
            final String _tmpThumbnail;
            if (_cursor.isNull(3)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(3);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpHorizontalThumbnail;
            if (_cursor.isNull(4)) {
              _tmpHorizontalThumbnail = null;
            } else {
              _tmpHorizontalThumbnail = _cursor.getString(4);
            }
            _item.setHorizontalThumbnail(_tmpHorizontalThumbnail);
            final String _tmp;
            if (_cursor.isNull(5)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(5);
            }
            // The stored type string, or null for a NULL column, goes through the converter to
            // become the view's type.
            _item.setType(ExpressionConverter.deserializeExpressionType(_tmp));
            final Long _tmpModified;
            if (_cursor.isNull(6)) {
              _tmpModified = null;
            } else {
              _tmpModified = _cursor.getLong(6);
            }
            _item.setModified(_tmpModified);
            final int _tmpOrder;
            // order is read as a plain int with no null check, matching the way it is bound.
            _tmpOrder = _cursor.getInt(7);
            _item.setOrder(_tmpOrder);
            final Double _tmpFontSize;
            if (_cursor.isNull(8)) {
              _tmpFontSize = null;
            } else {
              _tmpFontSize = _cursor.getDouble(8);
            }
            // A NULL fontSize stays null instead of becoming 0.0.
            _item.setFontSize(_tmpFontSize);
            final Long _tmpStartDisplayDate;
            if (_cursor.isNull(9)) {
              _tmpStartDisplayDate = null;
            } else {
              _tmpStartDisplayDate = _cursor.getLong(9);
            }
            _item.setStartDisplayDate(_tmpStartDisplayDate);
            final String _tmp_1;
            if (_cursor.isNull(10)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(10);
            }
            _item.setVoice(ExpressionConverter.deserializeVoice(_tmp_1));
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
  public void insertFontFavorite(FontFavorite font) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Inserts a single favorite under its own transaction, replacing any row it clashes with.
      this.fontFavoriteInsertionAdapter.insert(font);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clearExpressionCategories() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteCategoriesStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteCategoriesStatement.release(_stmt);
    }
  }

  @Override
  public Single<List<ExpressionCategory>> getExpressionCategories() {
    // Uses the same fixed-position aliasing and ascending order sort as the view query, here over
    // the six category columns.
    final String _sql = "SELECT `ExpressionCategory`.`id` AS `id`, `ExpressionCategory`.`expressionIds` AS `expressionIds`, `ExpressionCategory`.`name` AS `name`, `ExpressionCategory`.`type` AS `type`, `ExpressionCategory`.`updated` AS `updated`, `ExpressionCategory`.`order` AS `order` FROM ExpressionCategory ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<ExpressionCategory>>() {
      @Override
      public List<ExpressionCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(ExpressionFontDao.this.database, _statement, false, null);
        try {
          final List<ExpressionCategory> _result = new ArrayList<ExpressionCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExpressionCategory _item;
            _item = new ExpressionCategory();
            final int _tmpId;
            // The id is read back with getInt, although it was written with bindLong.
            _tmpId = _cursor.getInt(0);
            _item.setId(_tmpId);
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            // The converter turns the stored text back into the id list, and a NULL column passes
            // null to it.
            _item.setExpressionIds(ListConverter.deserializeLongList(_tmp));
            final String _tmpName;
            if (_cursor.isNull(2)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(2);
            }
            _item.setName(_tmpName);
            final String _tmp_1;
            if (_cursor.isNull(3)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(3);
            }
            _item.setType(ExpressionConverter.deserializeExpressionCategoryType(_tmp_1));
            final Long _tmpUpdated;
            if (_cursor.isNull(4)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(4);
            }
            _item.setUpdated(_tmpUpdated);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(5);
            _item.setOrder(_tmpOrder);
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
  public void deleteFontFavorite(long id) {
    this.database.assertNotSuspendingTransaction();
    // The favorite id is bound before the transaction opens; an id with no matching row deletes
    // nothing and raises no error.
    final SupportSQLiteStatement _stmt = this.deleteFontFavoriteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteFontFavoriteStatement.release(_stmt);
    }
  }

  @Override
  public void insertFontHistory(FontHistory font) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Inserts a single history row; a clash on a key replaces the old row's time stamp.
      this.fontHistoryInsertionAdapter.insert(font);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
