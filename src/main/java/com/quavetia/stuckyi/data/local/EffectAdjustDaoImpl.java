/*
 * Room storage for per-sticker effect adjustment lists: one row holds a stickerId and a list kept
 * as one serialized text column through EffectAdjustListConverter. Saving replaces a conflicting
 * row, and deleting removes the rows whose stickerId matches. observeEffectAdjusts exposes the
 * whole table as a Flowable built by RxRoomHelper from the EffectAdjustInfo table name and a query
 * callable. Both writes wrap their statement in a transaction that commits only after
 * setTransactionSuccessful.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import com.quavetia.stuckyi.data.local.typeConverter.EffectAdjustListConverter;
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import unnamed.RxRoomHelper;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EffectAdjustDaoImpl implements EffectAdjustDao {
  private final RoomDatabase __db;

  /**
   * Insert adapter reused for every save; OR REPLACE swaps in the new row when a unique key
   * conflicts.
   */
  private final EntityInsertionAdapter<EffectAdjustInfo> __insertionAdapterOfEffectAdjustInfo;

  /**
   * Shared compiled delete; every acquire() must be paired with release() so the statement can be
   * handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByStickerId;

  public EffectAdjustDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEffectAdjustInfo = new EntityInsertionAdapter<EffectAdjustInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EffectAdjustInfo` (`stickerId`,`effectAdjustList`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectAdjustInfo value) {
        // stickerId is a primitive long, so it is bound as an integer with no null branch.
        stmt.bindLong(1, value.getStickerId());
        // The list is serialized before binding; a null result is stored as SQL NULL.
        final String _tmp = EffectAdjustListConverter.INSTANCE.serializeEffectAdjustList(value.getEffectAdjustList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE compares the text forms of the values. A bound long has no % or _ wildcards, so it
        // matches only the same id: 42 matches 42 but not 142.
        final String _query = "DELETE FROM EffectAdjustInfo WHERE stickerId LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void saveEffectAdjust(final EffectAdjustInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectAdjustInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEffectAdjust(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens. It is released in finally
    // after endTransaction, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByStickerId.release(_stmt);
    }
  }

  /**
   * No extra type converters are declared; EffectAdjustListConverter is called directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Flowable<List<EffectAdjustInfo>> observeEffectAdjusts() {
    // The columns are listed explicitly in a fixed order, which lets the callable read them by the
    // fixed indexes 0 and 1 instead of looking them up by name.
    final String _sql = "SELECT `EffectAdjustInfo`.`stickerId` AS `stickerId`, `EffectAdjustInfo`.`effectAdjustList` AS `effectAdjustList` FROM EffectAdjustInfo";
    // Zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"EffectAdjustInfo"}, new Callable<List<EffectAdjustInfo>>() {
      @Override
      public List<EffectAdjustInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfEffectAdjustList = 1;
          // Sized to the row count; an empty table gives an empty list, not null.
          final List<EffectAdjustInfo> _result = new ArrayList<EffectAdjustInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectAdjustInfo _item;
            _item = new EffectAdjustInfo();
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item.setStickerId(_tmpStickerId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEffectAdjustList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEffectAdjustList);
            }
            // A NULL column is passed to the converter as null, so the converter decides what an
            // absent list becomes.
            _item.setEffectAdjustList(EffectAdjustListConverter.INSTANCE.deserializeEffectAdjustList(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released when the callable is garbage-collected, so the Flowable
        // can rerun the same query.
        _statement.release();
      }
    });
  }
}
