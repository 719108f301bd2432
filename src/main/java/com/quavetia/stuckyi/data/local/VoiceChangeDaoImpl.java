/*
 * Keeps cached voice-change responses in Room, with the asset and category lists encoded to text
 * by VoiceChangeTypeConverter on write and decoded on read, alongside an integer id and a prefix
 * string. Writes are insert-or-replace, delete-all, and a replace that runs the interface's
 * default body inside one transaction. Reads are a Flowable mapping the first row and a Single
 * returning one raw column.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse;
import com.quavetia.stuckyi.data.local.typeConverter.VoiceChangeTypeConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;

public final class VoiceChangeDaoImpl implements VoiceChangeDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<VoiceChangeResponse> voiceChangeResponseInsertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  @Override
  public Flowable<VoiceChangeResponse> observeVoiceChangeResponse() {
    // Only the first row is mapped, so any further stored rows are ignored.
    final String _sql = "SELECT `VoiceChangeResponse`.`id` AS `id`, `VoiceChangeResponse`.`assetDataList` AS `assetDataList`, `VoiceChangeResponse`.`categoryDataList` AS `categoryDataList`, `VoiceChangeResponse`.`cdnPrefix` AS `cdnPrefix` FROM VoiceChangeResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(database, false, new String[] {"VoiceChangeResponse"},
        new Callable<VoiceChangeResponse>() {
      @Override
      public VoiceChangeResponse call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final VoiceChangeResponse _result;
          // An empty table makes the callable return null rather than throw, unlike
          // getVoiceChangeRequestId.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpAssetDataList;
            if (_cursor.isNull(1)) {
              _tmpAssetDataList = null;
            } else {
              _tmpAssetDataList = _cursor.getString(1);
            }
            final String _tmpCategoryDataList;
            if (_cursor.isNull(2)) {
              _tmpCategoryDataList = null;
            } else {
              _tmpCategoryDataList = _cursor.getString(2);
            }
            final String _tmpCdnPrefix;
            if (_cursor.isNull(3)) {
              _tmpCdnPrefix = null;
            } else {
              _tmpCdnPrefix = _cursor.getString(3);
            }
            // The lists are decoded here from their text columns; a NULL column reaches the
            // decoder as null.
            _result =
                new VoiceChangeResponse(_tmpId,VoiceChangeTypeConverter.decodeVoiceChangeAssetList(_tmpAssetDataList),VoiceChangeTypeConverter.decodeVoiceChangeCategoryList(_tmpCategoryDataList),_tmpCdnPrefix);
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
  public Single<String> getVoiceChangeRequestId() {
    final String _sql = "SELECT assetDataList FROM VoiceChangeResponse";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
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

  public VoiceChangeDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.voiceChangeResponseInsertionAdapter = new EntityInsertionAdapter<VoiceChangeResponse>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL. Any other id is kept as given and, through OR
        // REPLACE, overwrites the row holding it.
        return "INSERT OR REPLACE INTO `VoiceChangeResponse` (`id`,`assetDataList`,`categoryDataList`,`cdnPrefix`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final VoiceChangeResponse entity) {
        statement.bindLong(1, entity.getId());
        // The encoder used here must be the one whose decoder the Flowable read uses, or the
        // stored text will not round-trip.
        final String _tmp =
            VoiceChangeTypeConverter.encodeVoiceChangeAssetList(entity.getAssetDataList());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 =
            VoiceChangeTypeConverter.encodeVoiceChangeCategoryList(entity.getCategoryDataList());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        final String _tmp_2 = entity.getCdnPrefix();
        if (_tmp_2 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_2);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM VoiceChangeResponse";
      }
    };
  }

  @Override
  public void clearVoiceChangeResponse() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  // Runs the interface's default implementation inside one transaction.
  @Override
  public void replaceVoiceChangeResponse(final VoiceChangeResponse voiceChangeResponse) {
    // If the default body throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back all of its steps together.
    database.beginTransaction();
    try {
      VoiceChangeDao.DefaultImpls.replaceVoiceChangeResponse(this, voiceChangeResponse);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateVoiceChangeResponse(final VoiceChangeResponse voiceChangeResponse) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      voiceChangeResponseInsertionAdapter.insert(voiceChangeResponse);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
