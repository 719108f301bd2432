/*
 * Stores and reads filter data in a Room database: BeautySkinView rows, filter groups, filters,
 * and a FilterHistory table of id and timestamp pairs. The constructor builds one insertion
 * adapter per table and a few shared delete statements. The void insert and clear methods run
 * those synchronously, each inside its own transaction. The read methods wrap a SQL query in an
 * RxJava Single or Flowable whose Callable maps cursor rows onto model objects. Typed and list
 * fields pass through FilterTypeConverter, ListConverter and StickerTypeConverter on the way in
 * and again on the way out, so the write side and the read side must agree on those string
 * encodings.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.FilterType;
import com.quavetia.stuckyi.data.api.model.BeautySkinView;
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView;
import com.quavetia.stuckyi.data.api.model.SpecialFilterView;
import com.quavetia.stuckyi.data.api.model.StickerV2View;
import com.quavetia.stuckyi.data.local.model.FilterHistory;
import com.quavetia.stuckyi.data.local.typeConverter.FilterTypeConverter;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;
import com.quavetia.stuckyi.data.local.typeConverter.StickerTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EmptyResultException;
import io.reactivex.Flowable;
import io.reactivex.Single;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements SpecialFilterDao over a single RoomDatabase. Every adapter, shared statement and
 * query below is tied to the database passed to the constructor, so one instance must be built
 * for, and used against, one database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpecialFilterDaoImpl implements SpecialFilterDao {
  // The database that every transaction, shared statement and Rx query in this class runs against.
  // The Callables returned by the read methods also capture it, so they stay bound to this
  // database after the method has returned.
  private final RoomDatabase __db;

  // Writes BeautySkinView rows with INSERT OR REPLACE, so inserting a row whose key already exists
  // overwrites that row instead of failing the statement.
  private final EntityInsertionAdapter<BeautySkinView> __insertionAdapterOfBeautySkinView;

  // Writes SpecialFilterGroupView rows. It is shared by the list insert and the single-group
  // insert, so both follow the same binding and replace-on-conflict rules.
  private final EntityInsertionAdapter<SpecialFilterGroupView> __insertionAdapterOfSpecialFilterGroupView;

  // Writes SpecialFilterView rows. Its thirteen bound columns must line up with the thirteen
  // columns that the readers below map back, in the same order.
  private final EntityInsertionAdapter<SpecialFilterView> __insertionAdapterOfSpecialFilterView;

  // Writes FilterHistory rows. It is used by both the list insert and the single-item insert.
  private final EntityInsertionAdapter<FilterHistory> __insertionAdapterOfFilterHistory;

  // Shared statement that empties the whole SpecialFilterGroupView table. It is acquired and
  // released around each clearFilterGroups call.
  private final SharedSQLiteStatement __preparedStmtOfClearFilterGroups;

  // Shared statement that empties the whole SpecialFilterView table. It is acquired and released
  // around each clearFilters call.
  private final SharedSQLiteStatement __preparedStmtOfClearFilters;

  // Shared statement that deletes FilterHistory rows at or before a timestamp. Its one placeholder
  // is bound fresh on every deleteFilterHistory call.
  private final SharedSQLiteStatement __preparedStmtOfClearHistory;

  // Only wires up adapters and statement wrappers; no SQL runs here. Each wrapper supplies its SQL
  // through createQuery, and that SQL is not executed until an insert or clear method below uses
  // the wrapper.
  public SpecialFilterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeautySkinView = new EntityInsertionAdapter<BeautySkinView>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a second insert with the same key replaces the earlier row, so
        // calling insertBeautySkins again with an updated smooth value overwrites the old one.
        return "INSERT OR REPLACE INTO `BeautySkinView` (`id`,`smooth`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeautySkinView value) {
        // The id is a primitive long and is bound directly. smooth can be null, so it is checked
        // first and written as SQL NULL; unboxing a null value would throw instead.
        stmt.bindLong(1, value.getId());
        if (value.getSmooth() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSmooth());
        }
      }
    };
    this.__insertionAdapterOfSpecialFilterGroupView = new EntityInsertionAdapter<SpecialFilterGroupView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SpecialFilterGroupView` (`id`,`filterIds`,`name`,`prevFilterId`,`subName`,`thumbnail`,`type`,`updated`,`isNew`,`order`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpecialFilterGroupView value) {
        stmt.bindLong(1, value.getId());
        // filterIds is collapsed into one string by ListConverter. The read paths restore it with
        // deserializeLongList, so any change to the encoding must be made on both sides. When the
        // converter returns null, the column is stored as NULL.
        final String _tmp = ListConverter.INSTANCE.serializeLongList(value.getFilterIds());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPrevFilterId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getPrevFilterId());
        }
        if (value.getSubName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnail());
        }
        // The group type is stored as whatever string FilterTypeConverter produces. The readers
        // hand that exact text back to deserializeFilterType, and a null result is stored as NULL.
        final String _tmp_1 = FilterTypeConverter.INSTANCE.serializeFilterType(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getUpdated() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getUpdated());
        }
        final Integer _tmp_2;
        // isNew has three states: null stays NULL, true becomes 1 and false becomes 0. The readers
        // turn any nonzero integer back into true, so a stored 1 reads back as true.
        _tmp_2 = value.isNew() == null ? null : (value.isNew() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        // order is a primitive and is always bound. getFilterGroups and observeFilterGroups sort
        // their results by this column.
        stmt.bindLong(10, value.getOrder());
      }
    };
    this.__insertionAdapterOfSpecialFilterView = new EntityInsertionAdapter<SpecialFilterView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SpecialFilterView` (`id`,`name`,`subName`,`updated`,`version`,`newmarkEndDate`,`thumbnail`,`cdnPrefix`,`screenCaptureMode`,`downloadType`,`displayType`,`type`,`resourceId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpecialFilterView value) {
        // Bind positions 1 to 13 follow the column list in createQuery one for one. Adding or
        // moving a column means renumbering every later index here and every fixed cursor index in
        // the readers.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSubName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubName());
        }
        if (value.getUpdated() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getUpdated());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVersion());
        }
        if (value.getNewmarkEndDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNewmarkEndDate());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnail());
        }
        if (value.getCdnPrefix() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCdnPrefix());
        }
        final Integer _tmp;
        // screenCaptureMode uses the same null, 1 and 0 mapping as isNew. A stored 0 reads back as
        // false, and a stored NULL reads back as null.
        _tmp = value.getScreenCaptureMode() == null ? null : (value.getScreenCaptureMode() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        // downloadType is stored as StickerTypeConverter's encoding. getNeedAutoDownloadFilters
        // later searches this stored text with LIKE, so the encoding decides which rows that
        // search can match.
        final String _tmp_1 = StickerTypeConverter.INSTANCE.encodeDownloadType(value.getDownloadType());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        // displayType and type go through two separate FilterTypeConverter methods. Each is read
        // back by its own matching deserializer.
        final String _tmp_2 = FilterTypeConverter.INSTANCE.serializeDisplayType(value.getDisplayType());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        final String _tmp_3 = FilterTypeConverter.INSTANCE.serializeFilterType(value.getType());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_3);
        }
        // resourceId is a primitive long and is bound without a null check. The readers likewise
        // read it straight into a long.
        stmt.bindLong(13, value.getResourceId());
      }
    };
    this.__insertionAdapterOfFilterHistory = new EntityInsertionAdapter<FilterHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FilterHistory` (`id`,`timeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterHistory value) {
        // Both FilterHistory values are primitives, so no null branches are needed. Rows are keyed
        // for replacement on whatever key the table declares.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Has no WHERE clause, so running it removes every filter group row.
    this.__preparedStmtOfClearFilterGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SpecialFilterGroupView";
        return _query;
      }
    };
    // Also has no WHERE clause, so running it removes every filter row.
    this.__preparedStmtOfClearFilters = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SpecialFilterView";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FilterHistory WHERE id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses an inclusive cutoff, so a row whose timeStamp equals the bound value is deleted as
        // well.
        final String _query = "DELETE FROM FilterHistory WHERE timeStamp <= ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FilterHistory";
        return _query;
      }
    };
  }

  // Inserts the whole list inside one transaction. If any row throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back every row of that list, not just the failing one.
  @Override
  public void insertBeautySkins(final List<BeautySkinView> beautySkins) {
    // Runs Room's check on the calling context before opening a blocking transaction. The same
    // check is repeated in each synchronous write below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeautySkinView.insert(beautySkins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same single-transaction pattern as insertBeautySkins. A list of groups is written all together
  // or not at all, and existing keys are replaced.
  @Override
  public void insertFilterGroups(final List<SpecialFilterGroupView> filters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpecialFilterGroupView.insert(filters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the filter list in one transaction. Rows whose keys already exist are replaced in full,
  // including columns the caller left null.
  @Override
  public void insertFilters(final List<SpecialFilterView> filters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpecialFilterView.insert(filters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one group through the same adapter as the list form. The insert is still wrapped in a
  // transaction so it behaves the same way when it fails.
  @Override
  public void insertFilterGroup(final SpecialFilterGroupView filterGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpecialFilterGroupView.insert(filterGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes a batch of history entries atomically. An entry with an existing key replaces the
  // stored timestamp.
  @Override
  public void insertFilterHistory(final List<FilterHistory> filterHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterHistory.insert(filterHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-entry form of insertFilterHistory, sharing the same adapter and replace-on-conflict
  // rule.
  @Override
  public void insertFilterHistoryItem(final FilterHistory item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterHistory.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the group table. The shared statement is acquired before the transaction and released
  // in finally, after endTransaction, so it goes back to the wrapper even when the delete throws.
  @Override
  public void clearFilterGroups() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFilterGroups.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFilterGroups.release(_stmt);
    }
  }

  // Empties the filter table, using the same acquire, transaction and release order as
  // clearFilterGroups.
  @Override
  public void clearFilters() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFilters.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearFilters.release(_stmt);
    }
  }

  // Deletes history rows with timeStamp at or below the argument. For example, with 1000 a row
  // stamped 999 or 1000 is removed, and one stamped 1001 is kept.
  @Override
  public void deleteFilterHistory(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistory.acquire();
    int _argIndex = 1;
    // The cutoff is bound to the shared statement before the transaction opens. It is rebound on
    // every call, so no value carries over from an earlier call.
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearHistory.release(_stmt);
    }
  }

  // Produces a Flowable holding every filter row. The query lists its columns explicitly, so the
  // mapping below reads them by fixed positions 0 to 12 in that same order.
  @Override
  public Flowable<List<SpecialFilterView>> observeFilters() {
    final String _sql = "SELECT `specialfilterview`.`id` AS `id`, `specialfilterview`.`name` AS `name`, `specialfilterview`.`subName` AS `subName`, `specialfilterview`.`updated` AS `updated`, `specialfilterview`.`version` AS `version`, `specialfilterview`.`newmarkEndDate` AS `newmarkEndDate`, `specialfilterview`.`thumbnail` AS `thumbnail`, `specialfilterview`.`cdnPrefix` AS `cdnPrefix`, `specialfilterview`.`screenCaptureMode` AS `screenCaptureMode`, `specialfilterview`.`downloadType` AS `downloadType`, `specialfilterview`.`displayType` AS `displayType`, `specialfilterview`.`type` AS `type`, `specialfilterview`.`resourceId` AS `resourceId` FROM specialfilterview";
    // A pooled query with no arguments. The Callable keeps hold of it and releases it only in
    // finalize, so every run of call reuses this one statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names specialfilterview, the only table this query reads. The lowercase
    // spelling still refers to the SpecialFilterView table, because SQLite table names are
    // case-insensitive.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"specialfilterview"}, new Callable<List<SpecialFilterView>>() {
      @Override
      public List<SpecialFilterView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The cursor's row count is used as the starting list capacity, so the list does not
          // have to grow while rows are added.
          final List<SpecialFilterView> _result = new ArrayList<SpecialFilterView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterView _item;
            _item = new SpecialFilterView();
            final long _tmpId;
            // id is read into a primitive long with no null check, in the same way resourceId is
            // read at the end of the row.
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            _item.setName(_tmpName);
            final String _tmpSubName;
            if (_cursor.isNull(2)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(2);
            }
            _item.setSubName(_tmpSubName);
            final Long _tmpUpdated;
            if (_cursor.isNull(3)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(3);
            }
            _item.setUpdated(_tmpUpdated);
            final Long _tmpVersion;
            if (_cursor.isNull(4)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(4);
            }
            _item.setVersion(_tmpVersion);
            final Long _tmpNewmarkEndDate;
            if (_cursor.isNull(5)) {
              _tmpNewmarkEndDate = null;
            } else {
              _tmpNewmarkEndDate = _cursor.getLong(5);
            }
            _item.setNewmarkEndDate(_tmpNewmarkEndDate);
            final String _tmpThumbnail;
            if (_cursor.isNull(6)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(6);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpCdnPrefix;
            if (_cursor.isNull(7)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(7);
            }
            _item.setCdnPrefix(_tmpCdnPrefix);
            // The Boolean is decoded in two steps: NULL becomes null, and otherwise any nonzero
            // int is true. For example, stored values 1 and 2 both read back as true, and 0 reads
            // back as false.
            final Boolean _tmpScreenCaptureMode;
            final Integer _tmp;
            if (_cursor.isNull(8)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(8);
            }
            if (_tmp == null) {
              _tmpScreenCaptureMode = null;
            } else {
              _tmpScreenCaptureMode = _tmp != 0;
            }
            _item.setScreenCaptureMode(_tmpScreenCaptureMode);
            final StickerV2View.DownloadType _tmpDownloadType;
            final String _tmp_1;
            if (_cursor.isNull(9)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(9);
            }
            // The converter is handed null whenever the column is NULL, so what a NULL
            // downloadType becomes is decided by decodeDownloadType.
            _tmpDownloadType = StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_1);
            _item.setDownloadType(_tmpDownloadType);
            final SpecialFilterView.DisplayType _tmpDisplayType;
            final String _tmp_2;
            if (_cursor.isNull(10)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(10);
            }
            _tmpDisplayType = FilterTypeConverter.INSTANCE.deserializeDisplayType(_tmp_2);
            _item.setDisplayType(_tmpDisplayType);
            final FilterType _tmpType;
            final String _tmp_3;
            if (_cursor.isNull(11)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(11);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_3);
            _item.setType(_tmpType);
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(12);
            _item.setResourceId(_tmpResourceId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned only when the Callable itself is garbage collected. Until
      // then it stays reserved for this stream.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Its LIMIT 1 means the returned list holds zero or one filter even though the type is a list.
  // With no ORDER BY, the row returned is whichever one SQLite yields first.
  @Override
  public Single<List<SpecialFilterView>> getFilters() {
    final String _sql = "SELECT `SpecialFilterView`.`id` AS `id`, `SpecialFilterView`.`name` AS `name`, `SpecialFilterView`.`subName` AS `subName`, `SpecialFilterView`.`updated` AS `updated`, `SpecialFilterView`.`version` AS `version`, `SpecialFilterView`.`newmarkEndDate` AS `newmarkEndDate`, `SpecialFilterView`.`thumbnail` AS `thumbnail`, `SpecialFilterView`.`cdnPrefix` AS `cdnPrefix`, `SpecialFilterView`.`screenCaptureMode` AS `screenCaptureMode`, `SpecialFilterView`.`downloadType` AS `downloadType`, `SpecialFilterView`.`displayType` AS `displayType`, `SpecialFilterView`.`type` AS `type`, `SpecialFilterView`.`resourceId` AS `resourceId` FROM SpecialFilterView LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SpecialFilterView>>() {
      @Override
      public List<SpecialFilterView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The capacity comes from the row count, which is at most 1 here because of the LIMIT
          // clause.
          final List<SpecialFilterView> _result = new ArrayList<SpecialFilterView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterView _item;
            _item = new SpecialFilterView();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            _item.setName(_tmpName);
            final String _tmpSubName;
            if (_cursor.isNull(2)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(2);
            }
            _item.setSubName(_tmpSubName);
            final Long _tmpUpdated;
            if (_cursor.isNull(3)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(3);
            }
            _item.setUpdated(_tmpUpdated);
            final Long _tmpVersion;
            if (_cursor.isNull(4)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(4);
            }
            _item.setVersion(_tmpVersion);
            final Long _tmpNewmarkEndDate;
            if (_cursor.isNull(5)) {
              _tmpNewmarkEndDate = null;
            } else {
              _tmpNewmarkEndDate = _cursor.getLong(5);
            }
            _item.setNewmarkEndDate(_tmpNewmarkEndDate);
            final String _tmpThumbnail;
            if (_cursor.isNull(6)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(6);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpCdnPrefix;
            if (_cursor.isNull(7)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(7);
            }
            _item.setCdnPrefix(_tmpCdnPrefix);
            final Boolean _tmpScreenCaptureMode;
            final Integer _tmp;
            if (_cursor.isNull(8)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(8);
            }
            if (_tmp == null) {
              _tmpScreenCaptureMode = null;
            } else {
              // Same NULL-or-nonzero Boolean rule as the other readers, so all of them decode
              // screenCaptureMode identically.
              _tmpScreenCaptureMode = _tmp != 0;
            }
            _item.setScreenCaptureMode(_tmpScreenCaptureMode);
            final StickerV2View.DownloadType _tmpDownloadType;
            final String _tmp_1;
            if (_cursor.isNull(9)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(9);
            }
            _tmpDownloadType = StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_1);
            _item.setDownloadType(_tmpDownloadType);
            final SpecialFilterView.DisplayType _tmpDisplayType;
            final String _tmp_2;
            if (_cursor.isNull(10)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(10);
            }
            _tmpDisplayType = FilterTypeConverter.INSTANCE.deserializeDisplayType(_tmp_2);
            _item.setDisplayType(_tmpDisplayType);
            final FilterType _tmpType;
            final String _tmp_3;
            if (_cursor.isNull(11)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(11);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_3);
            _item.setType(_tmpType);
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(12);
            _item.setResourceId(_tmpResourceId);
            _result.add(_item);
          }
          // An empty table gives an empty list rather than an error, unlike the by-id lookups
          // further down.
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

  // Runs the same unconditional SELECT as observeFilters, but once, as a Single. The query itself
  // applies no download condition, so every filter row is returned.
  @Override
  public Single<List<SpecialFilterView>> getDownloadFilters() {
    final String _sql = "SELECT `specialfilterview`.`id` AS `id`, `specialfilterview`.`name` AS `name`, `specialfilterview`.`subName` AS `subName`, `specialfilterview`.`updated` AS `updated`, `specialfilterview`.`version` AS `version`, `specialfilterview`.`newmarkEndDate` AS `newmarkEndDate`, `specialfilterview`.`thumbnail` AS `thumbnail`, `specialfilterview`.`cdnPrefix` AS `cdnPrefix`, `specialfilterview`.`screenCaptureMode` AS `screenCaptureMode`, `specialfilterview`.`downloadType` AS `downloadType`, `specialfilterview`.`displayType` AS `displayType`, `specialfilterview`.`type` AS `type`, `specialfilterview`.`resourceId` AS `resourceId` FROM specialfilterview";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SpecialFilterView>>() {
      @Override
      public List<SpecialFilterView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Rows are mapped by fixed position, exactly as in observeFilters. Both methods must
          // change together if the column list changes.
          final List<SpecialFilterView> _result = new ArrayList<SpecialFilterView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterView _item;
            _item = new SpecialFilterView();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(1);
            }
            _item.setName(_tmpName);
            final String _tmpSubName;
            if (_cursor.isNull(2)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(2);
            }
            _item.setSubName(_tmpSubName);
            final Long _tmpUpdated;
            if (_cursor.isNull(3)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(3);
            }
            _item.setUpdated(_tmpUpdated);
            final Long _tmpVersion;
            if (_cursor.isNull(4)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(4);
            }
            _item.setVersion(_tmpVersion);
            final Long _tmpNewmarkEndDate;
            if (_cursor.isNull(5)) {
              _tmpNewmarkEndDate = null;
            } else {
              _tmpNewmarkEndDate = _cursor.getLong(5);
            }
            _item.setNewmarkEndDate(_tmpNewmarkEndDate);
            final String _tmpThumbnail;
            if (_cursor.isNull(6)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(6);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpCdnPrefix;
            if (_cursor.isNull(7)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(7);
            }
            _item.setCdnPrefix(_tmpCdnPrefix);
            final Boolean _tmpScreenCaptureMode;
            final Integer _tmp;
            if (_cursor.isNull(8)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(8);
            }
            if (_tmp == null) {
              _tmpScreenCaptureMode = null;
            } else {
              _tmpScreenCaptureMode = _tmp != 0;
            }
            _item.setScreenCaptureMode(_tmpScreenCaptureMode);
            final StickerV2View.DownloadType _tmpDownloadType;
            final String _tmp_1;
            if (_cursor.isNull(9)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(9);
            }
            // downloadType is decoded by StickerTypeConverter, mirroring the encodeDownloadType
            // call used on insert.
            _tmpDownloadType = StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_1);
            _item.setDownloadType(_tmpDownloadType);
            final SpecialFilterView.DisplayType _tmpDisplayType;
            final String _tmp_2;
            if (_cursor.isNull(10)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(10);
            }
            _tmpDisplayType = FilterTypeConverter.INSTANCE.deserializeDisplayType(_tmp_2);
            _item.setDisplayType(_tmpDisplayType);
            final FilterType _tmpType;
            final String _tmp_3;
            if (_cursor.isNull(11)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(11);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_3);
            _item.setType(_tmpType);
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(12);
            _item.setResourceId(_tmpResourceId);
            _result.add(_item);
          }
          // Returns the full list. The caller receives it through the Single as one value.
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

  // Reads every group sorted by order, ascending. For example, stored orders 2, 0 and 1 come back
  // as 0, 1, 2; rows with equal order have no defined relative order.
  @Override
  public Single<List<SpecialFilterGroupView>> getFilterGroups() {
    final String _sql = "SELECT `specialfiltergroupview`.`id` AS `id`, `specialfiltergroupview`.`filterIds` AS `filterIds`, `specialfiltergroupview`.`name` AS `name`, `specialfiltergroupview`.`prevFilterId` AS `prevFilterId`, `specialfiltergroupview`.`subName` AS `subName`, `specialfiltergroupview`.`thumbnail` AS `thumbnail`, `specialfiltergroupview`.`type` AS `type`, `specialfiltergroupview`.`updated` AS `updated`, `specialfiltergroupview`.`isNew` AS `isNew`, `specialfiltergroupview`.`order` AS `order` FROM specialfiltergroupview ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SpecialFilterGroupView>>() {
      @Override
      public List<SpecialFilterGroupView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The mapping uses fixed indexes 0 to 9 that follow the SELECT list. filterIds at index
          // 1 is the only list-valued column.
          final List<SpecialFilterGroupView> _result = new ArrayList<SpecialFilterGroupView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterGroupView _item;
            _item = new SpecialFilterGroupView();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final List<Long> _tmpFilterIds;
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            // ListConverter receives null when filterIds is NULL. The resulting list, or its
            // absence, is whatever deserializeLongList returns for that input.
            _tmpFilterIds = ListConverter.INSTANCE.deserializeLongList(_tmp);
            _item.setFilterIds(_tmpFilterIds);
            final String _tmpName;
            if (_cursor.isNull(2)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(2);
            }
            _item.setName(_tmpName);
            final Long _tmpPrevFilterId;
            if (_cursor.isNull(3)) {
              _tmpPrevFilterId = null;
            } else {
              _tmpPrevFilterId = _cursor.getLong(3);
            }
            _item.setPrevFilterId(_tmpPrevFilterId);
            final String _tmpSubName;
            if (_cursor.isNull(4)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(4);
            }
            _item.setSubName(_tmpSubName);
            final String _tmpThumbnail;
            if (_cursor.isNull(5)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(5);
            }
            _item.setThumbnail(_tmpThumbnail);
            final FilterType _tmpType;
            final String _tmp_1;
            if (_cursor.isNull(6)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(6);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_1);
            _item.setType(_tmpType);
            final Long _tmpUpdated;
            if (_cursor.isNull(7)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(7);
            }
            _item.setUpdated(_tmpUpdated);
            final Boolean _tmpIsNew;
            final Integer _tmp_2;
            if (_cursor.isNull(8)) {
              _tmp_2 = null;
            } else {
              // isNew is read as an int and then narrowed to a Boolean, reversing the 1 and 0
              // encoding used in the group adapter.
              _tmp_2 = _cursor.getInt(8);
            }
            if (_tmp_2 == null) {
              _tmpIsNew = null;
            } else {
              _tmpIsNew = _tmp_2 != 0;
            }
            _item.setNew(_tmpIsNew);
            final int _tmpOrder;
            // order is a primitive int and is read without a null check.
            _tmpOrder = _cursor.getInt(9);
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

  // Gives the same ordered result as getFilterGroups, but as a Flowable created with the group
  // table's name, the only table this query reads.
  @Override
  public Flowable<List<SpecialFilterGroupView>> observeFilterGroups() {
    final String _sql = "SELECT `specialfiltergroupview`.`id` AS `id`, `specialfiltergroupview`.`filterIds` AS `filterIds`, `specialfiltergroupview`.`name` AS `name`, `specialfiltergroupview`.`prevFilterId` AS `prevFilterId`, `specialfiltergroupview`.`subName` AS `subName`, `specialfiltergroupview`.`thumbnail` AS `thumbnail`, `specialfiltergroupview`.`type` AS `type`, `specialfiltergroupview`.`updated` AS `updated`, `specialfiltergroupview`.`isNew` AS `isNew`, `specialfiltergroupview`.`order` AS `order` FROM specialfiltergroupview ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"specialfiltergroupview"}, new Callable<List<SpecialFilterGroupView>>() {
      @Override
      public List<SpecialFilterGroupView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Shares its row mapping with getFilterGroups. Both rely on the same column positions in
          // their identical SELECT lists.
          final List<SpecialFilterGroupView> _result = new ArrayList<SpecialFilterGroupView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterGroupView _item;
            _item = new SpecialFilterGroupView();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final List<Long> _tmpFilterIds;
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            _tmpFilterIds = ListConverter.INSTANCE.deserializeLongList(_tmp);
            _item.setFilterIds(_tmpFilterIds);
            final String _tmpName;
            if (_cursor.isNull(2)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(2);
            }
            _item.setName(_tmpName);
            final Long _tmpPrevFilterId;
            if (_cursor.isNull(3)) {
              _tmpPrevFilterId = null;
            } else {
              _tmpPrevFilterId = _cursor.getLong(3);
            }
            _item.setPrevFilterId(_tmpPrevFilterId);
            final String _tmpSubName;
            if (_cursor.isNull(4)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(4);
            }
            _item.setSubName(_tmpSubName);
            final String _tmpThumbnail;
            if (_cursor.isNull(5)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(5);
            }
            _item.setThumbnail(_tmpThumbnail);
            final FilterType _tmpType;
            final String _tmp_1;
            if (_cursor.isNull(6)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(6);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_1);
            _item.setType(_tmpType);
            final Long _tmpUpdated;
            if (_cursor.isNull(7)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(7);
            }
            _item.setUpdated(_tmpUpdated);
            final Boolean _tmpIsNew;
            final Integer _tmp_2;
            if (_cursor.isNull(8)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(8);
            }
            if (_tmp_2 == null) {
              _tmpIsNew = null;
            } else {
              _tmpIsNew = _tmp_2 != 0;
            }
            // Uses the setter setNew for the isNew column, the same setter used in the other group
            // readers.
            _item.setNew(_tmpIsNew);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(9);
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

  // Looks up one group by id. The bound number is compared with LIKE and no wildcards. Because the
  // query uses SELECT *, each column's position is resolved by name before any row is read.
  @Override
  public Single<SpecialFilterGroupView> getFilterGroupById(final long id) {
    final String _sql = "SELECT * FROM SpecialFilterGroupView WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createSingle(new Callable<SpecialFilterGroupView>() {
      @Override
      public SpecialFilterGroupView call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails the call if a named column is absent from the result, so
          // renaming a table column breaks this lookup loudly instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFilterIds = CursorUtil.getColumnIndexOrThrow(_cursor, "filterIds");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPrevFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "prevFilterId");
          final int _cursorIndexOfSubName = CursorUtil.getColumnIndexOrThrow(_cursor, "subName");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final SpecialFilterGroupView _result;
          // Only the first row is mapped. Any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new SpecialFilterGroupView();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final List<Long> _tmpFilterIds;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFilterIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFilterIds);
            }
            _tmpFilterIds = ListConverter.INSTANCE.deserializeLongList(_tmp);
            _result.setFilterIds(_tmpFilterIds);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final Long _tmpPrevFilterId;
            if (_cursor.isNull(_cursorIndexOfPrevFilterId)) {
              _tmpPrevFilterId = null;
            } else {
              _tmpPrevFilterId = _cursor.getLong(_cursorIndexOfPrevFilterId);
            }
            _result.setPrevFilterId(_tmpPrevFilterId);
            final String _tmpSubName;
            if (_cursor.isNull(_cursorIndexOfSubName)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(_cursorIndexOfSubName);
            }
            _result.setSubName(_tmpSubName);
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            _result.setThumbnail(_tmpThumbnail);
            final FilterType _tmpType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_1);
            _result.setType(_tmpType);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _result.setUpdated(_tmpUpdated);
            final Boolean _tmpIsNew;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfNew)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfNew);
            }
            if (_tmp_2 == null) {
              _tmpIsNew = null;
            } else {
              _tmpIsNew = _tmp_2 != 0;
            }
            _result.setNew(_tmpIsNew);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _result.setOrder(_tmpOrder);
          } else {
            _result = null;
          }
          // When no row matches, an EmptyResultException carrying the SQL text is thrown from
          // call, instead of a null being returned.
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

  // The single-filter lookup follows the same pattern as getFilterGroupById: compare with LIKE,
  // resolve columns by name, read the first row only, and throw EmptyResultException when nothing
  // matches.
  @Override
  public Single<SpecialFilterView> getFilterById(final long id) {
    final String _sql = "SELECT * FROM SpecialFilterView WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createSingle(new Callable<SpecialFilterView>() {
      @Override
      public SpecialFilterView call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubName = CursorUtil.getColumnIndexOrThrow(_cursor, "subName");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfNewmarkEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newmarkEndDate");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfCdnPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "cdnPrefix");
          final int _cursorIndexOfScreenCaptureMode = CursorUtil.getColumnIndexOrThrow(_cursor, "screenCaptureMode");
          final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
          final int _cursorIndexOfDisplayType = CursorUtil.getColumnIndexOrThrow(_cursor, "displayType");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
          final SpecialFilterView _result;
          // moveToFirst returns false on an empty cursor. That sends control to the branch that
          // leaves _result null and leads to the exception.
          if(_cursor.moveToFirst()) {
            _result = new SpecialFilterView();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final String _tmpSubName;
            if (_cursor.isNull(_cursorIndexOfSubName)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(_cursorIndexOfSubName);
            }
            _result.setSubName(_tmpSubName);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _result.setUpdated(_tmpUpdated);
            final Long _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            }
            _result.setVersion(_tmpVersion);
            final Long _tmpNewmarkEndDate;
            if (_cursor.isNull(_cursorIndexOfNewmarkEndDate)) {
              _tmpNewmarkEndDate = null;
            } else {
              _tmpNewmarkEndDate = _cursor.getLong(_cursorIndexOfNewmarkEndDate);
            }
            _result.setNewmarkEndDate(_tmpNewmarkEndDate);
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            _result.setThumbnail(_tmpThumbnail);
            final String _tmpCdnPrefix;
            if (_cursor.isNull(_cursorIndexOfCdnPrefix)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(_cursorIndexOfCdnPrefix);
            }
            _result.setCdnPrefix(_tmpCdnPrefix);
            final Boolean _tmpScreenCaptureMode;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfScreenCaptureMode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfScreenCaptureMode);
            }
            if (_tmp == null) {
              _tmpScreenCaptureMode = null;
            } else {
              _tmpScreenCaptureMode = _tmp != 0;
            }
            _result.setScreenCaptureMode(_tmpScreenCaptureMode);
            final StickerV2View.DownloadType _tmpDownloadType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDownloadType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDownloadType);
            }
            _tmpDownloadType = StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_1);
            _result.setDownloadType(_tmpDownloadType);
            final SpecialFilterView.DisplayType _tmpDisplayType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDisplayType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfDisplayType);
            }
            _tmpDisplayType = FilterTypeConverter.INSTANCE.deserializeDisplayType(_tmp_2);
            _result.setDisplayType(_tmpDisplayType);
            final FilterType _tmpType;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_3);
            _result.setType(_tmpType);
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
            _result.setResourceId(_tmpResourceId);
          } else {
            _result = null;
          }
          // Raising the exception here turns a missing id into an error for the Single rather than
          // a null value.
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

  // Streams every history row, with no WHERE or ORDER BY. The table array names FilterHistory, the
  // only table this query reads.
  @Override
  public Flowable<List<FilterHistory>> observeFilterHistory() {
    final String _sql = "SELECT `FilterHistory`.`id` AS `id`, `FilterHistory`.`timeStamp` AS `timeStamp` FROM FilterHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"FilterHistory"}, new Callable<List<FilterHistory>>() {
      @Override
      public List<FilterHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FilterHistory> _result = new ArrayList<FilterHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterHistory _item;
            final long _tmpId;
            // Fixed positions 0 and 1 match the two-column SELECT list. Both values are
            // primitives, so no null handling is needed.
            _tmpId = _cursor.getLong(0);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(1);
            // FilterHistory is built through its two-argument constructor instead of setters, so
            // both values must be read before the object is created.
            _item = new FilterHistory(_tmpId,_tmpTimeStamp);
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

  // Returns every history entry whose id matches the bound number through LIKE. Unlike the other
  // by-id lookups, no match gives an empty list and not an exception.
  @Override
  public Single<List<FilterHistory>> getFilterHistoryById(final long id) {
    final String _sql = "SELECT * FROM FilterHistory WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createSingle(new Callable<List<FilterHistory>>() {
      @Override
      public List<FilterHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * means the columns are found by name, so this mapping does not depend on the
          // table's column order.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final List<FilterHistory> _result = new ArrayList<FilterHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterHistory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new FilterHistory(_tmpId,_tmpTimeStamp);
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

  // Passes this DAO to the interface's default replaceAllFilters body and wraps that body in one
  // transaction. Any writes it makes back through this object then commit or roll back together.
  @Override
  public void replaceAllFilters(List<SpecialFilterGroupView> groups, List<SpecialFilterView> filters) {
    __db.beginTransaction();
    try {
      // If the default body throws, setTransactionSuccessful is skipped and endTransaction rolls
      // back everything written inside this block.
      SpecialFilterDao.DefaultImpls.replaceAllFilters(SpecialFilterDaoImpl.this, groups, filters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Joins filters with stickerInfo rows whose stickerId equals the filter id and whose
  // downloadedVersion is lower than the filter's version. It keeps only rows where downloadType
  // contains the given text.
  @Override
  public Single<List<SpecialFilterView>> getNeedAutoDownloadFilters(final String type) {
    // The pattern is '%' || ? || '%'. With type "abc" it matches any downloadType containing abc.
    // A null type makes the concatenation NULL, so LIKE matches nothing. A NULL version also fails
    // the < comparison, so such a filter is never returned. For example, downloadedVersion 3
    // against version 4 qualifies, and 4 against 4 does not.
    final String _sql = "SELECT * FROM specialfilterview INNER JOIN stickerInfo ON downloadType LIKE '%' || ? || '%' AND StickerInfo.stickerId = specialfilterview.id AND stickerInfo.downloadedVersion < specialfilterview.version ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type is bound as SQL NULL instead of calling bindString with it. The query then runs
    // and returns an empty list.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return RxRoomHelper.createSingle(new Callable<List<SpecialFilterView>>() {
      @Override
      public List<SpecialFilterView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSubName = CursorUtil.getColumnIndexOrThrow(_cursor, "subName");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfNewmarkEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newmarkEndDate");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfCdnPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "cdnPrefix");
          final int _cursorIndexOfScreenCaptureMode = CursorUtil.getColumnIndexOrThrow(_cursor, "screenCaptureMode");
          final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
          final int _cursorIndexOfDisplayType = CursorUtil.getColumnIndexOrThrow(_cursor, "displayType");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
          // version is looked up by name a second time. At 1401 that value is set after the first
          // one, so the item keeps the value read here.
          final int _cursorIndexOfVersion_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          // SELECT * over the join can return stickerInfo columns too. Only the filter columns
          // named above are mapped, and the rest are ignored.
          final List<SpecialFilterView> _result = new ArrayList<SpecialFilterView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFilterView _item;
            _item = new SpecialFilterView();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpSubName;
            if (_cursor.isNull(_cursorIndexOfSubName)) {
              _tmpSubName = null;
            } else {
              _tmpSubName = _cursor.getString(_cursorIndexOfSubName);
            }
            _item.setSubName(_tmpSubName);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _item.setUpdated(_tmpUpdated);
            final Long _tmpVersion;
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _tmpVersion = null;
            } else {
              _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            }
            _item.setVersion(_tmpVersion);
            final Long _tmpNewmarkEndDate;
            if (_cursor.isNull(_cursorIndexOfNewmarkEndDate)) {
              _tmpNewmarkEndDate = null;
            } else {
              _tmpNewmarkEndDate = _cursor.getLong(_cursorIndexOfNewmarkEndDate);
            }
            _item.setNewmarkEndDate(_tmpNewmarkEndDate);
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpCdnPrefix;
            if (_cursor.isNull(_cursorIndexOfCdnPrefix)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(_cursorIndexOfCdnPrefix);
            }
            _item.setCdnPrefix(_tmpCdnPrefix);
            final Boolean _tmpScreenCaptureMode;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfScreenCaptureMode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfScreenCaptureMode);
            }
            if (_tmp == null) {
              _tmpScreenCaptureMode = null;
            } else {
              _tmpScreenCaptureMode = _tmp != 0;
            }
            _item.setScreenCaptureMode(_tmpScreenCaptureMode);
            final StickerV2View.DownloadType _tmpDownloadType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDownloadType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDownloadType);
            }
            _tmpDownloadType = StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_1);
            _item.setDownloadType(_tmpDownloadType);
            final SpecialFilterView.DisplayType _tmpDisplayType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDisplayType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfDisplayType);
            }
            _tmpDisplayType = FilterTypeConverter.INSTANCE.deserializeDisplayType(_tmp_2);
            _item.setDisplayType(_tmpDisplayType);
            final FilterType _tmpType;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = FilterTypeConverter.INSTANCE.deserializeFilterType(_tmp_3);
            _item.setType(_tmpType);
            final long _tmpResourceId;
            _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
            _item.setResourceId(_tmpResourceId);
            final Long _tmpVersion_1;
            if (_cursor.isNull(_cursorIndexOfVersion_1)) {
              _tmpVersion_1 = null;
            } else {
              _tmpVersion_1 = _cursor.getLong(_cursorIndexOfVersion_1);
            }
            _item.setVersion(_tmpVersion_1);
            _result.add(_item);
          }
          // Each joined row becomes one filter. A filter matched by more than one stickerInfo row
          // therefore appears once per match.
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

  // Returns an empty list because the converters above are reached directly through their INSTANCE
  // objects rather than supplied to this class from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
