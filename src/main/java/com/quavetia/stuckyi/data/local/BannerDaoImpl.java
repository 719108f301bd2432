/*
 * Stores and reads Banner rows in a Room database. Writes go through one insertion adapter that
 * binds twelve fields in a fixed column order, with four fields turned into strings by
 * ModelTypeConverter and turned back by the matching FromJson calls on read. Reads come in two
 * forms: observeBanners hands RxRoomHelper a reusable Callable over the whole table, and three
 * coroutine methods each run one filtered query by position substring and endDate. The database,
 * the insertion adapter and the shared delete statement are built once in the constructor and
 * shared by every call, and each write method wraps its work in a transaction that is ended in
 * finally.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.local.model.Banner;
import com.quavetia.stuckyi.data.local.model.BannerPosition;
import com.quavetia.stuckyi.data.local.model.LinkType;
import com.quavetia.stuckyi.data.local.model.Type;
import com.quavetia.stuckyi.data.local.typeConverter.ModelTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BannerDaoImpl implements BannerDao {
  /**
   * The Room database that every method queries and whose transactions wrap the writes; it is also
   * passed to the adapter and the shared statement so they compile against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insertBanners; it holds the INSERT OR REPLACE text and the bind step
   * that maps one Banner onto the twelve placeholders.
   */
  private final EntityInsertionAdapter<Banner> __insertionAdapterOfBanner;

  /**
   * A single DELETE statement shared across clearBanners calls; each call must acquire it and
   * release it afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBanners;

  public BannerDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Both helpers are created here rather than per call, so each SQL text is defined once; they
    // need __db, which is assigned just before.
    this.__insertionAdapterOfBanner = new EntityInsertionAdapter<Banner>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rawId of 0 into NULL, so rawId 5 binds 5 but rawId 0 binds NULL. OR
        // REPLACE means a row that clashes on a unique or primary key is deleted and replaced by
        // the new one instead of failing the insert.
        return "INSERT OR REPLACE INTO `Banner` (`rawId`,`id`,`type`,`image`,`linkType`,`positions`,`templateCategoryIds`,`endDate`,`link`,`scheme`,`bgColorCode`,`desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Banner entity) {
        // Placeholders are numbered from 1 in the order of the column list above, so rawId is 1
        // and desc is 12; reordering the columns or these binds without the other puts values into
        // the wrong columns.
        statement.bindLong(1, entity.getRawId());
        statement.bindLong(2, entity.getId());
        final String _tmp;
        // Type is stored as the string ModelTypeConverter returns; when that string is null the
        // column gets SQL NULL, so bindString is only ever handed a non-null value.
        _tmp = ModelTypeConverter.typeToJson(entity.getType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // Plain nullable strings skip the converter and bind directly, with null mapped to SQL
        // NULL.
        if (entity.getImage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImage());
        }
        final String _tmp_1;
        _tmp_1 = ModelTypeConverter.linkTypeToJson(entity.getLinkType());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        // The positions list is stored as one text value; the three lookups later search this text
        // with LIKE, so the converter's output decides what a position search can match.
        _tmp_2 = ModelTypeConverter.bannerPositionListToJson(entity.getPositions());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = ModelTypeConverter.longListToJson(entity.getTemplateCategoryIds());
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_3);
        }
        // endDate is a nullable Long; a null is stored as NULL, and such a row never passes the
        // endDate > ? filter in the lookups, because a comparison with NULL is never true.
        if (entity.getEndDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getEndDate());
        }
        if (entity.getLink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLink());
        }
        if (entity.getScheme() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getScheme());
        }
        if (entity.getBgColorCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getBgColorCode());
        }
        if (entity.getDesc() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDesc());
        }
      }
    };
    // Unlike the insert adapter, this statement has no placeholders, so it can be executed
    // straight after acquire.
    this.__preparedStmtOfClearBanners = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Banner";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // The converter calls in this class go to static ModelTypeConverter methods, so no converter
    // class has to be supplied and an empty list is returned.
    return Collections.emptyList();
  }

  @Override
  public void insertBanners(final List<Banner> banners) {
    // Room check that this blocking write is not called from inside a suspending transaction; it
    // throws in that case instead of going on.
    this.__db.assertNotSuspendingTransaction();
    // One transaction for the whole list: if any row fails to insert, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call. An empty list commits with
    // nothing changed.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfBanner.insert(banners);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void replaceBanners(final List<Banner> banners) {
    // The body of replaceBanners lives in the interface's DefaultImpls; running it between
    // beginTransaction and endTransaction makes all its steps commit together, or roll back
    // together if it throws.
    this.__db.beginTransaction();
    try {
      BannerDao.DefaultImpls.replaceBanners(BannerDaoImpl.this, banners);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Banner>> observeBanners() {
    // Columns are named explicitly so their positions are fixed, rawId at 0 through desc at 11.
    // The reader below uses these indices directly instead of looking names up, so this list and
    // the getX(n) calls must change together.
    final String _sql = "SELECT `Banner`.`rawId` AS `rawId`, `Banner`.`id` AS `id`, `Banner`.`type` AS `type`, `Banner`.`image` AS `image`, `Banner`.`linkType` AS `linkType`, `Banner`.`positions` AS `positions`, `Banner`.`templateCategoryIds` AS `templateCategoryIds`, `Banner`.`endDate` AS `endDate`, `Banner`.`link` AS `link`, `Banner`.`scheme` AS `scheme`, `Banner`.`bgColorCode` AS `bgColorCode`, `Banner`.`desc` AS `desc` FROM Banner";
    // Zero arguments to bind: the query has no placeholders and reads the whole table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoomHelper gets the database, the table name Banner and a Callable; the Callable runs the
    // full query each time it is invoked and returns a new list.
    return RxRoomHelper.createFlowable(__db, false, new String[] {"Banner"}, new Callable<List<Banner>>() {
      @Override
      public List<Banner> call() throws Exception {
        // Each invocation opens a new cursor over the same statement; it is closed in finally even
        // if a converter throws while mapping a row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Capacity comes from the row count; an empty table yields an empty list, not null.
          final List<Banner> _result = new ArrayList<Banner>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Banner _item;
            final int _tmpRawId;
            // rawId and id map to primitive constructor arguments, so they are read directly
            // without the isNull check the nullable columns get.
            _tmpRawId = _cursor.getInt(0);
            final long _tmpId;
            _tmpId = _cursor.getLong(1);
            final Type _tmpType;
            final String _tmp;
            // Each converted column is read as a nullable string first and then passed to its
            // FromJson converter, which is also called with null when the column is NULL.
            if (_cursor.isNull(2)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(2);
            }
            _tmpType = ModelTypeConverter.typeFromJson(_tmp);
            final String _tmpImage;
            if (_cursor.isNull(3)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(3);
            }
            final LinkType _tmpLinkType;
            final String _tmp_1;
            if (_cursor.isNull(4)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(4);
            }
            _tmpLinkType = ModelTypeConverter.linkTypeFromJson(_tmp_1);
            final List<BannerPosition> _tmpPositions;
            final String _tmp_2;
            if (_cursor.isNull(5)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(5);
            }
            _tmpPositions = ModelTypeConverter.bannerPositionListFromJson(_tmp_2);
            final List<Long> _tmpTemplateCategoryIds;
            final String _tmp_3;
            if (_cursor.isNull(6)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(6);
            }
            _tmpTemplateCategoryIds = ModelTypeConverter.longListFromJson(_tmp_3);
            // endDate keeps NULL as a null Long rather than 0, matching how the insert stores a
            // missing end date.
            final Long _tmpEndDate;
            if (_cursor.isNull(7)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _cursor.getLong(7);
            }
            final String _tmpLink;
            if (_cursor.isNull(8)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(8);
            }
            final String _tmpScheme;
            if (_cursor.isNull(9)) {
              _tmpScheme = null;
            } else {
              _tmpScheme = _cursor.getString(9);
            }
            final String _tmpBgColorCode;
            if (_cursor.isNull(10)) {
              _tmpBgColorCode = null;
            } else {
              _tmpBgColorCode = _cursor.getString(10);
            }
            final String _tmpDesc;
            if (_cursor.isNull(11)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(11);
            }
            // The constructor argument order mirrors the SELECT column order; a Banner is built
            // only once all twelve values are read.
            _item = new Banner(_tmpRawId,_tmpId,_tmpType,_tmpImage,_tmpLinkType,_tmpPositions,_tmpTemplateCategoryIds,_tmpEndDate,_tmpLink,_tmpScheme,_tmpBgColorCode,_tmpDesc);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released when this Callable is finalized rather than after a query,
        // because the same statement is reused by every invocation of call().
        _statement.release();
      }
    });
  }

  @Override
  public Object getProjectBannerCategory(final String position, final long minusDay1,
      final Continuation<? super List<Banner>> continuation) {
    // The position test is a substring match on the stored text: searching "A" hits any row whose
    // positions text holds A anywhere, also inside a longer value. SQLite's LIKE ignores case for
    // ASCII letters by default.
    final String _sql = "SELECT * FROM Banner WHERE positions LIKE '%' || ? || '%' AND endDate > ?";
    // Two placeholders: 1 is the position text, 2 the endDate bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (position == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, position);
    }
    _argIndex = 2;
    // Compared as integers with a strict greater-than: minusDay1 = 100 keeps a row with endDate
    // 101 and drops one with 100.
    _statement.bindLong(_argIndex, minusDay1);
    // The signal is handed to CoroutinesRoom.execute so that cancelling the calling coroutine can
    // cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // As a Kotlin suspend function this returns either the list or the coroutine suspension
    // marker; false means the query is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Banner>>() {
      @Override
      public List<Banner> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so each index is looked up by name; a missing
          // column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfRawId = CursorUtil.getColumnIndexOrThrow(_cursor, "rawId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
          final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
          final int _cursorIndexOfTemplateCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryIds");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfBgColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColorCode");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final List<Banner> _result = new ArrayList<Banner>(_cursor.getCount());
          // Rows are mapped as in observeBanners, only through the looked-up indices; no matching
          // row gives an empty list.
          while (_cursor.moveToNext()) {
            final Banner _item;
            final int _tmpRawId;
            _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Type _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = ModelTypeConverter.typeFromJson(_tmp);
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final LinkType _tmpLinkType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLinkType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLinkType);
            }
            _tmpLinkType = ModelTypeConverter.linkTypeFromJson(_tmp_1);
            final List<BannerPosition> _tmpPositions;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPositions)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
            }
            _tmpPositions = ModelTypeConverter.bannerPositionListFromJson(_tmp_2);
            final List<Long> _tmpTemplateCategoryIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTemplateCategoryIds);
            }
            _tmpTemplateCategoryIds = ModelTypeConverter.longListFromJson(_tmp_3);
            final Long _tmpEndDate;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final String _tmpScheme;
            if (_cursor.isNull(_cursorIndexOfScheme)) {
              _tmpScheme = null;
            } else {
              _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            }
            final String _tmpBgColorCode;
            if (_cursor.isNull(_cursorIndexOfBgColorCode)) {
              _tmpBgColorCode = null;
            } else {
              _tmpBgColorCode = _cursor.getString(_cursorIndexOfBgColorCode);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            _item = new Banner(_tmpRawId,_tmpId,_tmpType,_tmpImage,_tmpLinkType,_tmpPositions,_tmpTemplateCategoryIds,_tmpEndDate,_tmpLink,_tmpScheme,_tmpBgColorCode,_tmpDesc);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released; this one-shot query gives its
          // statement back right away, unlike observeBanners, which keeps it for repeated calls.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public void clearBanners() {
    // Same blocking-call check as insertBanners.
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, in finally, so a failed delete still returns it for the next call.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearBanners.acquire();
    this.__db.beginTransaction();
    try {
      // Deletes every row with no filter; on an empty table it succeeds with zero rows affected.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfClearBanners.release(_stmt);
    }
  }

  /**
   * Same query, binding and row mapping as getProjectBannerCategory. Only position and minusDay1
   * decide which rows come back, not the method used.
   */
  @Override
  public Object getTemplateBannerCategory(final String position, final long minusDay1,
      final Continuation<? super List<Banner>> continuation) {
    // Query text is the same as in the other two lookups; changing the filter here does not change
    // it there.
    final String _sql = "SELECT * FROM Banner WHERE positions LIKE '%' || ? || '%' AND endDate > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null position becomes a NULL parameter; '%' || NULL || '%' is NULL in SQLite, so LIKE is
    // never true and the result is empty.
    if (position == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, position);
    }
    _argIndex = 2;
    // The bound is exclusive: a row whose endDate equals minusDay1 is left out, and rows with a
    // NULL endDate never appear.
    _statement.bindLong(_argIndex, minusDay1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The list is built once per call; later inserts or deletes do not reach it, unlike the stream
    // from observeBanners.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Banner>>() {
      @Override
      public List<Banner> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved once per query, before the loop, so each row costs only
          // positional reads.
          final int _cursorIndexOfRawId = CursorUtil.getColumnIndexOrThrow(_cursor, "rawId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
          final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
          final int _cursorIndexOfTemplateCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryIds");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfBgColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColorCode");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final List<Banner> _result = new ArrayList<Banner>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Banner _item;
            final int _tmpRawId;
            _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Type _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = ModelTypeConverter.typeFromJson(_tmp);
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final LinkType _tmpLinkType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLinkType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLinkType);
            }
            _tmpLinkType = ModelTypeConverter.linkTypeFromJson(_tmp_1);
            final List<BannerPosition> _tmpPositions;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPositions)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
            }
            _tmpPositions = ModelTypeConverter.bannerPositionListFromJson(_tmp_2);
            final List<Long> _tmpTemplateCategoryIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTemplateCategoryIds);
            }
            _tmpTemplateCategoryIds = ModelTypeConverter.longListFromJson(_tmp_3);
            final Long _tmpEndDate;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final String _tmpScheme;
            if (_cursor.isNull(_cursorIndexOfScheme)) {
              _tmpScheme = null;
            } else {
              _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            }
            final String _tmpBgColorCode;
            if (_cursor.isNull(_cursorIndexOfBgColorCode)) {
              _tmpBgColorCode = null;
            } else {
              _tmpBgColorCode = _cursor.getString(_cursorIndexOfBgColorCode);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            _item = new Banner(_tmpRawId,_tmpId,_tmpType,_tmpImage,_tmpLinkType,_tmpPositions,_tmpTemplateCategoryIds,_tmpEndDate,_tmpLink,_tmpScheme,_tmpBgColorCode,_tmpDesc);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Released in finally so the pooled statement is returned even when mapping a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Same query, binding and row mapping as getProjectBannerCategory. Only position and minusDay1
   * decide which rows come back, not the method used.
   */
  @Override
  public Object getMusicBannerCategory(final String position, final long minusDay1,
      final Continuation<? super List<Banner>> continuation) {
    final String _sql = "SELECT * FROM Banner WHERE positions LIKE '%' || ? || '%' AND endDate > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The null check decides between bindNull and bindString, because bindString is only given a
    // non-null string.
    if (position == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, position);
    }
    _argIndex = 2;
    // minusDay1 is compared with endDate unchanged; any arithmetic that produced it happens before
    // this call.
    _statement.bindLong(_argIndex, minusDay1);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Like the other lookups it runs outside a transaction, with a cancellation signal created
    // fresh for this call.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Banner>>() {
      @Override
      public List<Banner> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRawId = CursorUtil.getColumnIndexOrThrow(_cursor, "rawId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfLinkType = CursorUtil.getColumnIndexOrThrow(_cursor, "linkType");
          final int _cursorIndexOfPositions = CursorUtil.getColumnIndexOrThrow(_cursor, "positions");
          final int _cursorIndexOfTemplateCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "templateCategoryIds");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfBgColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColorCode");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          // The list may stay empty; callers get an empty list rather than null when nothing
          // matches.
          final List<Banner> _result = new ArrayList<Banner>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Banner _item;
            final int _tmpRawId;
            _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Type _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = ModelTypeConverter.typeFromJson(_tmp);
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final LinkType _tmpLinkType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLinkType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLinkType);
            }
            _tmpLinkType = ModelTypeConverter.linkTypeFromJson(_tmp_1);
            final List<BannerPosition> _tmpPositions;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfPositions)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfPositions);
            }
            _tmpPositions = ModelTypeConverter.bannerPositionListFromJson(_tmp_2);
            final List<Long> _tmpTemplateCategoryIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTemplateCategoryIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfTemplateCategoryIds);
            }
            _tmpTemplateCategoryIds = ModelTypeConverter.longListFromJson(_tmp_3);
            final Long _tmpEndDate;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _cursor.getLong(_cursorIndexOfEndDate);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final String _tmpScheme;
            if (_cursor.isNull(_cursorIndexOfScheme)) {
              _tmpScheme = null;
            } else {
              _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            }
            final String _tmpBgColorCode;
            if (_cursor.isNull(_cursorIndexOfBgColorCode)) {
              _tmpBgColorCode = null;
            } else {
              _tmpBgColorCode = _cursor.getString(_cursorIndexOfBgColorCode);
            }
            final String _tmpDesc;
            if (_cursor.isNull(_cursorIndexOfDesc)) {
              _tmpDesc = null;
            } else {
              _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            }
            // Each row yields one Banner; equal rows come back as separate items, in whatever
            // order SQLite returns them, since the query has no ORDER BY.
            _item = new Banner(_tmpRawId,_tmpId,_tmpType,_tmpImage,_tmpLinkType,_tmpPositions,_tmpTemplateCategoryIds,_tmpEndDate,_tmpLink,_tmpScheme,_tmpBgColorCode,_tmpDesc);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor first, then statement, the same order as in the other two lookups.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
