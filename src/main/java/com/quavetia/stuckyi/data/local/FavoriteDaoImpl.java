/*
 * Stores and reads favorite records for seven kinds of store content (sticker, text, filter,
 * sound, sfx, effect and bridge) through Room on one RoomDatabase. The constructor builds one
 * insertion adapter per favorite table and one reusable delete statement per store-level or
 * item-level delete. The insert and delete methods then run those inside a transaction each. The
 * observe methods build SQL, bind its arguments up front, and hand RxRoomHelper.createFlowable a
 * Callable plus the names of the tables the SQL reads; each run of the Callable maps cursor rows
 * into favorite or joined result objects. Id lists travel through a single text column via
 * ListConverter in both directions.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.store.StorePackageView;
import com.quavetia.stuckyi.data.local.model.favorite.BridgeFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.BridgeStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.EffectFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.EffectStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.FilterFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.FilterStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.SfxFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.SfxStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.SoundFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.SoundStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.StickerFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.StickerStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.favorite.TextFavorite;
import com.quavetia.stuckyi.data.local.model.favorite.TextStoreFavoriteResult;
import com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import unnamed.RxRoomHelper;
import unnamed.SqlPlaceholders;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * All state is final and set in the constructor, so each DAO instance creates its adapters and
 * shared statements once. Writes open a transaction on __db per call. Reads acquire one query per
 * observe call, reuse it on every run of the Callable, and give it back only when that Callable is
 * finalized.
 */
public final class FavoriteDaoImpl implements FavoriteDao {
  /**
   * The database that every adapter, shared statement, query and transaction in this class is
   * bound to; it is supplied by the caller and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes StickerFavorite rows; unlike the other six adapters it also binds a nullable categoryId
   * as a fourth column.
   */
  private final EntityInsertionAdapter<StickerFavorite> __insertionAdapterOfStickerFavorite;

  /**
   * The adapters from here down write the three-column tables (storeId, timeStamp, stickerIdList);
   * each binds in the same order as the column list in its INSERT text.
   */
  private final EntityInsertionAdapter<TextFavorite> __insertionAdapterOfTextFavorite;

  private final EntityInsertionAdapter<FilterFavorite> __insertionAdapterOfFilterFavorite;

  private final EntityInsertionAdapter<SoundFavorite> __insertionAdapterOfSoundFavorite;

  private final EntityInsertionAdapter<SfxFavorite> __insertionAdapterOfSfxFavorite;

  private final EntityInsertionAdapter<BridgeFavorite> __insertionAdapterOfBridgeFavorite;

  private final EntityInsertionAdapter<EffectFavorite> __insertionAdapterOfEffectFavorite;

  /**
   * Store-level delete statements: each removes rows from one favorite table whose storeId matches
   * the bound argument. A SharedSQLiteStatement hands out one compiled statement through acquire
   * and takes it back through release, so every delete method below must release what it acquires.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteStickerStoreFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTextStoreFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFilterStoreFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSoundStoreFavorites;

  /**
   * Store-level delete for the SfxFavorite table; it is bound and run by deleteSfxFavorites.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSfxFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEffectStoreFavorites;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBridgeStoreFavorites;

  /**
   * Item-level delete statements: these target the ItemFavorite tables and match on stickerId
   * instead of storeId. The class builds six of them, for filter, effect, sticker, bridge, text
   * and sound, and none for sfx.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFilterFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEffectFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStickerFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBridgeFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTextFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSoundFavorite;

  /**
   * Builds every adapter and shared statement before any of them is used; Room compiles their SQL
   * only when a statement is first acquired, so construction itself does no database work.
   */
  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStickerFavorite = new EntityInsertionAdapter<StickerFavorite>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that collides with an existing row on a primary or unique
        // key replace that row instead of raising a constraint error, so saving a favorite again
        // overwrites the earlier values in place.
        return "INSERT OR REPLACE INTO `StickerFavorite` (`storeId`,`timeStamp`,`stickerIdList`,`categoryId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerFavorite value) {
        // Parameter indexes are 1-based and follow the column list in createQuery: 1 storeId, 2
        // timeStamp, 3 stickerIdList, 4 categoryId. Reordering the columns in the INSERT text
        // means changing these indexes with it.
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        // The id list is stored as one text value produced by ListConverter; a null result is
        // written as SQL NULL rather than as a string, and the observe methods turn it back into a
        // list with deserializeLongList.
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // categoryId is read back as a boxed Integer, so a missing category is stored as NULL
        // here; passing a null straight to bindLong would unbox it and throw a
        // NullPointerException.
        if (value.getCategoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCategoryId());
        }
      }
    };
    this.__insertionAdapterOfTextFavorite = new EntityInsertionAdapter<TextFavorite>(__db) {
      @Override
      public String createQuery() {
        // Same three-column shape as the other non-sticker adapters; there is no categoryId, so
        // TextFavorite is rebuilt later from storeId, timeStamp and stickerIdList alone.
        return "INSERT OR REPLACE INTO `TextFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextFavorite value) {
        // storeId and timeStamp are bound without any null check, so they must be present on the
        // entity; only the serialized list at index 3 can end up as NULL.
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfFilterFavorite = new EntityInsertionAdapter<FilterFavorite>(__db) {
      @Override
      public String createQuery() {
        // Filter favorites reuse the stickerIdList column name for their id list, so every filter
        // query in this class reads the list under that name.
        return "INSERT OR REPLACE INTO `FilterFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterFavorite value) {
        // Bind order mirrors the INSERT column list: index 1 storeId, 2 timeStamp, 3 the
        // serialized list or NULL.
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfSoundFavorite = new EntityInsertionAdapter<SoundFavorite>(__db) {
      @Override
      public String createQuery() {
        // Sound favorites are written with the same replace-on-conflict insert, so storing a sound
        // favorite that conflicts with an existing row overwrites its timeStamp and list rather
        // than adding a second row.
        return "INSERT OR REPLACE INTO `SoundFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundFavorite value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfSfxFavorite = new EntityInsertionAdapter<SfxFavorite>(__db) {
      @Override
      public String createQuery() {
        // The SfxFavorite insert; rows written here are what observeSfxFavoritesByIds and both sfx
        // join queries read back.
        return "INSERT OR REPLACE INTO `SfxFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxFavorite value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfBridgeFavorite = new EntityInsertionAdapter<BridgeFavorite>(__db) {
      @Override
      public String createQuery() {
        // The BridgeFavorite insert; it has the same three columns and conflict rule as the other
        // non-sticker tables.
        return "INSERT OR REPLACE INTO `BridgeFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BridgeFavorite value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfEffectFavorite = new EntityInsertionAdapter<EffectFavorite>(__db) {
      @Override
      public String createQuery() {
        // The EffectFavorite insert; observeEffectFavorites, observeEffectFavoritesByIds and both
        // effect join queries read the rows it writes.
        return "INSERT OR REPLACE INTO `EffectFavorite` (`storeId`,`timeStamp`,`stickerIdList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectFavorite value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getTimeStamp());
        final String _tmp;
        _tmp = ListConverter.serializeLongList(value.getStickerIdList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteStickerStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE with a bound integer compares the text form of storeId with the text form of the
        // argument. Digits and a minus sign are not wildcards, so an argument of 42 matches a
        // storeId of 42 but not 420 or 142.
        final String _query = "DELETE FROM StickerFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTextStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the TextFavorite rows of one store; deleteTextStoreFavorites binds the store id
        // at index 1 before running it.
        final String _query = "DELETE FROM TextFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFilterStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the FilterFavorite rows of one store, matched by the same text comparison of
        // storeId as the sticker statement.
        final String _query = "DELETE FROM FilterFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSoundStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the SoundFavorite rows of one store; rows in SoundItemFavorite are untouched by
        // this statement.
        final String _query = "DELETE FROM SoundFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSfxFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Backs deleteSfxFavorites; despite the method's shorter name it matches on storeId
        // exactly like the other store-level deletes.
        final String _query = "DELETE FROM SfxFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEffectStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the EffectFavorite rows of one store; EffectItemFavorite rows are removed
        // separately by deleteEffectFavorite.
        final String _query = "DELETE FROM EffectFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBridgeStoreFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the BridgeFavorite rows of one store; the last of the seven store-level deletes
        // kept in fields.
        final String _query = "DELETE FROM BridgeFavorite WHERE storeId LIKE ?";
        return _query;
      }
    };
    // Statements that clear whole tables; they are built but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StickerFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TextFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FilterFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SoundFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SfxFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EffectFavorite";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BridgeFavorite";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFilterFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Item-level delete: matches FilterItemFavorite rows whose stickerId equals the bound item
        // id, compared as text in the same way as the store-level deletes.
        final String _query = "DELETE FROM FilterItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEffectFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches EffectItemFavorite rows by stickerId; for an argument of 15 a stickerId of 15
        // matches and 150 does not.
        final String _query = "DELETE FROM EffectItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStickerFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches StickerItemFavorite rows by stickerId; StickerFavorite store rows are not
        // affected.
        final String _query = "DELETE FROM StickerItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBridgeFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches BridgeItemFavorite rows by stickerId.
        final String _query = "DELETE FROM BridgeItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTextFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches TextItemFavorite rows by stickerId.
        final String _query = "DELETE FROM TextItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSoundFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches SoundItemFavorite rows by stickerId; the last shared statement built by the
        // constructor.
        final String _query = "DELETE FROM SoundItemFavorite WHERE stickerId LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Room supplies instances only for converter classes listed here; this DAO calls ListConverter
   * through static methods, so it needs none and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertStickerFavorite(final StickerFavorite favorite) {
    // Fails fast when the calling thread is inside a coroutine-based Room transaction on this
    // database, where a blocking transaction like the one below must not be mixed in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and executes its INSERT OR REPLACE; if that throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the write back instead of
      // committing it.
      __insertionAdapterOfStickerFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, so the transaction is never left open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void insertTextFavorite(final TextFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTextFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFilterFavorite(final FilterFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSoundFavorite(final SoundFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoundFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSfxFavorite(final SfxFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSfxFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBridgeFavorite(final BridgeFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBridgeFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEffectFavorite(final EffectFavorite favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectFavorite.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Takes pairs of a Long and a StorePackageView; this class does not inspect them and passes the
   * whole list, with this DAO as the receiver, to the interface's default body.
   */
  @Override
  public void insertStoreFavorites(final List<Pair<Long, StorePackageView>> list) {
    __db.beginTransaction();
    try {
      // The interface's default body runs inside this transaction.
      FavoriteDao.DefaultImpls.insertStoreFavorites(this, list);
      // Reached only if the default body returned normally; if it throws, this is skipped and
      // endTransaction rolls back every write made inside the transaction, including those of
      // nested insert or delete calls on this DAO.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStickerStoreFavorites(final long storeId) {
    // The compiled statement is acquired and bound before the transaction starts, and released in
    // finally after endTransaction, so it goes back for reuse even if the delete throws.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStickerStoreFavorites.acquire();
    int _argIndex = 1;
    // storeId fills the only placeholder, at index 1; matching follows the LIKE text comparison of
    // the statement's SQL.
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; the count is not used, so deleting
      // a store with no favorites completes quietly.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction; skipping it would leave the shared statement marked as
      // in use, and the next acquire would have to compile a fresh one.
      __preparedStmtOfDeleteStickerStoreFavorites.release(_stmt);
    }
  }

  /**
   * Same acquire, bind, transaction and release order as deleteStickerStoreFavorites, against
   * TextFavorite; it does not touch TextItemFavorite, so item favorites of the store's texts
   * remain.
   */
  @Override
  public void deleteTextStoreFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextStoreFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTextStoreFavorites.release(_stmt);
    }
  }

  /**
   * Removes only the store-level filter favorite; FilterItemFavorite rows stay, so the filter join
   * queries can still attach item favorites to this store's link rows.
   */
  @Override
  public void deleteFilterStoreFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFilterStoreFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFilterStoreFavorites.release(_stmt);
    }
  }

  /**
   * For a storeId of 7 this deletes SoundFavorite rows whose storeId text is exactly 7; 70 does
   * not match because LIKE without wildcards compares the whole text.
   */
  @Override
  public void deleteSoundStoreFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSoundStoreFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSoundStoreFavorites.release(_stmt);
    }
  }

  /**
   * Uses the SfxFavorite store-level statement; no method in this class deletes sfx item
   * favorites.
   */
  @Override
  public void deleteSfxFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSfxFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSfxFavorites.release(_stmt);
    }
  }

  /**
   * If executeUpdateDelete throws, finally still ends the transaction without commit and returns
   * the statement, so the next call can acquire it again.
   */
  @Override
  public void deleteEffectStoreFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffectStoreFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEffectStoreFavorites.release(_stmt);
    }
  }

  /**
   * Deletes the store-level BridgeFavorite rows; bridge item favorites keyed by stickerId are
   * removed through deleteBridgeFavorite.
   */
  @Override
  public void deleteBridgeStoreFavorites(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBridgeStoreFavorites.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBridgeStoreFavorites.release(_stmt);
    }
  }

  /**
   * Item-level delete: itemId is compared with FilterItemFavorite.stickerId, so it takes the value
   * stored in that column, not a store id.
   */
  @Override
  public void deleteFilterFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFilterFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFilterFavorite.release(_stmt);
    }
  }

  /**
   * Removes EffectItemFavorite rows for one item under the same acquire, transaction and release
   * order as the store-level deletes.
   */
  @Override
  public void deleteEffectFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffectFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEffectFavorite.release(_stmt);
    }
  }

  /**
   * Removes StickerItemFavorite rows whose stickerId text equals itemId; an id with no row deletes
   * nothing and raises no error.
   */
  @Override
  public void deleteStickerFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStickerFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStickerFavorite.release(_stmt);
    }
  }

  /**
   * Removes BridgeItemFavorite rows for one item; the BridgeFavorite row of the item's store is
   * left unchanged.
   */
  @Override
  public void deleteBridgeFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBridgeFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBridgeFavorite.release(_stmt);
    }
  }

  /**
   * Removes TextItemFavorite rows for one item; the statement is returned in finally after the
   * transaction ends.
   */
  @Override
  public void deleteTextFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTextFavorite.release(_stmt);
    }
  }

  /**
   * Removes SoundItemFavorite rows for one item; the last of the six item-level deletes.
   */
  @Override
  public void deleteSoundFavorite(final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSoundFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSoundFavorite.release(_stmt);
    }
  }

  @Override
  public Flowable<List<StickerFavorite>> observeStickerFavorites() {
    // Columns are listed explicitly in the order the Callable reads them: 0 storeId, 1 timeStamp,
    // 2 stickerIdList, 3 categoryId. Adding or reordering columns here means updating the fixed
    // indexes below.
    final String _sql = "SELECT `StickerFavorite`.`storeId` AS `storeId`, `StickerFavorite`.`timeStamp` AS `timeStamp`, `StickerFavorite`.`stickerIdList` AS `stickerIdList`, `StickerFavorite`.`categoryId` AS `categoryId` FROM StickerFavorite";
    // Acquired once with zero arguments and reused by every run of the Callable; it returns to
    // Room's query pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array lists exactly the tables this SQL reads; keep it in step with the FROM
    // clause whenever the query changes.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StickerFavorite"}, new Callable<List<StickerFavorite>>() {
      @Override
      public List<StickerFavorite> call() throws Exception {
        // Runs the held query with no cursor copy and no cancellation signal; the cursor is closed
        // in finally whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfCategoryId = 3;
          // The list is pre-sized to the row count; an empty table yields an empty list, not null.
          final List<StickerFavorite> _result = new ArrayList<StickerFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerFavorite _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            // A NULL list column passes null into deserializeLongList, so how an absent list
            // appears in the rebuilt StickerFavorite depends on ListConverter.
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            final Integer _tmpCategoryId;
            // Reading into a boxed Integer keeps a NULL categoryId as null instead of turning it
            // into a number.
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            }
            _item = new StickerFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList,_tmpCategoryId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the Callable is garbage collected; until then the query stays out of the pool
        // so every later run of call can reuse it.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<TextFavorite>> observeTextFavorites() {
    // Three columns only; the fixed indexes 0, 1 and 2 below match the SELECT order storeId,
    // timeStamp, stickerIdList.
    final String _sql = "SELECT `TextFavorite`.`storeId` AS `storeId`, `TextFavorite`.`timeStamp` AS `timeStamp`, `TextFavorite`.`stickerIdList` AS `stickerIdList` FROM TextFavorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"TextFavorite"}, new Callable<List<TextFavorite>>() {
      @Override
      public List<TextFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final List<TextFavorite> _result = new ArrayList<TextFavorite>(_cursor.getCount());
          // Each row becomes one TextFavorite; there is no join here, so every field comes from
          // the TextFavorite table itself.
          while(_cursor.moveToNext()) {
            final TextFavorite _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item = new TextFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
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
  public Flowable<List<EffectFavorite>> observeEffectFavorites() {
    // Reads every EffectFavorite row with the same fixed three-column layout as
    // observeTextFavorites.
    final String _sql = "SELECT `EffectFavorite`.`storeId` AS `storeId`, `EffectFavorite`.`timeStamp` AS `timeStamp`, `EffectFavorite`.`stickerIdList` AS `stickerIdList` FROM EffectFavorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"EffectFavorite"}, new Callable<List<EffectFavorite>>() {
      @Override
      public List<EffectFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final List<EffectFavorite> _result = new ArrayList<EffectFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectFavorite _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            // A NULL list column is handed to ListConverter as null rather than read as a string.
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item = new EffectFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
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
  public Flowable<List<TextFavorite>> observeTextFavoritesByIds(final List<Long> ids) {
    // Builds the IN clause to fit the input: for ids [5, 7, 9] three placeholders are appended and
    // the query is acquired with an argument count of 3.
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TextFavorite WHERE storeId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No other arguments come before the list, so the count is just the list size; an empty list
    // acquires the query with zero arguments and binds nothing.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // Ids are bound in list order at indexes 1 to n. A null element is bound as NULL, and since
      // storeId IN (NULL) is not true in SQL, that position matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The ids were bound before the Flowable exists, so every re-run of call uses the ids as they
    // were when this method was called, even if the caller changes the list afterwards.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"TextFavorite"}, new Callable<List<TextFavorite>>() {
      @Override
      public List<TextFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * gives no fixed column order, so indexes are looked up by name;
          // getColumnIndexOrThrow fails if a column such as stickerIdList is absent.
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfStickerIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIdList");
          final List<TextFavorite> _result = new ArrayList<TextFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TextFavorite _item_1;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item_1 = new TextFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            _result.add(_item_1);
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
  public Flowable<List<FilterFavorite>> observeFilterFavoritesByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Duplicate ids produce duplicate placeholders, but each matching FilterFavorite row is still
    // returned once, because IN tests membership rather than joining.
    _stringBuilder.append("SELECT * FROM FilterFavorite WHERE storeId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoomHelper.createFlowable(__db, false, new String[]{"FilterFavorite"}, new Callable<List<FilterFavorite>>() {
      @Override
      public List<FilterFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are found by column name because the SQL selects with an asterisk.
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfStickerIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIdList");
          final List<FilterFavorite> _result = new ArrayList<FilterFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterFavorite _item_1;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item_1 = new FilterFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            _result.add(_item_1);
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
  public Flowable<List<SoundFavorite>> observeSoundFavoritesByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Same construction as observeTextFavoritesByIds against SoundFavorite; rows come back in
    // whatever order SQLite returns them, since there is no ORDER BY.
    _stringBuilder.append("SELECT * FROM SoundFavorite WHERE storeId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // Bound one by one so the number of bound values matches the placeholder count taken from
      // ids.size().
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SoundFavorite"}, new Callable<List<SoundFavorite>>() {
      @Override
      public List<SoundFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfStickerIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIdList");
          final List<SoundFavorite> _result = new ArrayList<SoundFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundFavorite _item_1;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item_1 = new SoundFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            _result.add(_item_1);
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
  public Flowable<List<SfxFavorite>> observeSfxFavoritesByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Filters SfxFavorite by storeId; ids not present in the table simply contribute no rows.
    _stringBuilder.append("SELECT * FROM SfxFavorite WHERE storeId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SfxFavorite"}, new Callable<List<SfxFavorite>>() {
      @Override
      public List<SfxFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Name lookups keep this mapping correct even if the SfxFavorite table's column order
          // differs from the other tables.
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfStickerIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIdList");
          final List<SfxFavorite> _result = new ArrayList<SfxFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxFavorite _item_1;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item_1 = new SfxFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            _result.add(_item_1);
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
  public Flowable<List<EffectFavorite>> observeEffectFavoritesByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Same construction for EffectFavorite; the Flowable is built with only that table's name
    // because the SQL reads no other.
    _stringBuilder.append("SELECT * FROM EffectFavorite WHERE storeId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoomHelper.createFlowable(__db, false, new String[]{"EffectFavorite"}, new Callable<List<EffectFavorite>>() {
      @Override
      public List<EffectFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfStickerIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIdList");
          final List<EffectFavorite> _result = new ArrayList<EffectFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectFavorite _item_1;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final List<Long> _tmpStickerIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
            }
            _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
            _item_1 = new EffectFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            _result.add(_item_1);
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
  public Flowable<List<StickerStoreFavoriteResult>> observeAllStickerStoreFavorites() {
    // The link table drives the query: each StoreStickerLinkInfo row yields one result, and the
    // LEFT JOINs attach the store favorite for its storeId and the item favorite for its stickerId
    // when they exist. A link row (store 3, sticker 10) with a favorite for store 3 but none for
    // sticker 10 yields a result whose item favorite is null.
    final String _sql = "SELECT StickerFavorite.storeId AS store_favorite_storeId, StickerFavorite.timeStamp AS store_favorite_timeStamp, StickerFavorite.stickerIdList AS store_favorite_stickerIdList, StickerFavorite.categoryId AS store_favorite_categoryId, StickerItemFavorite.stickerId AS item_favorite_stickerId, StickerItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreStickerLinkInfo.storeId, StoreStickerLinkInfo.stickerId, StoreStickerLinkInfo.storeTitle FROM StoreStickerLinkInfo LEFT JOIN StickerFavorite ON StoreStickerLinkInfo.storeId = StickerFavorite.storeId LEFT JOIN StickerItemFavorite ON StoreStickerLinkInfo.stickerId = StickerItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // All three tables the SQL reads are named, the link table first; keep the array in step with
    // the FROM and JOIN clauses.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreStickerLinkInfo","StickerFavorite","StickerItemFavorite"}, new Callable<List<StickerStoreFavoriteResult>>() {
      @Override
      public List<StickerStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indexes follow the SELECT list: 0 to 3 store favorite, 4 and 5 item favorite, 6
          // to 8 the link row's storeId, stickerId and storeTitle. The store_favorite_ and
          // item_favorite_ aliases keep these apart from the link table's own storeId and
          // stickerId columns.
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfCategoryId = 3;
          final int _cursorIndexOfStickerId = 4;
          final int _cursorIndexOfItemFavoriteTimeStamp = 5;
          final int _cursorIndexOfLinkStoreId = 6;
          final int _cursorIndexOfLinkStickerId = 7;
          final int _cursorIndexOfLinkStoreTitle = 8;
          final List<StickerStoreFavoriteResult> _result = new ArrayList<StickerStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerStoreFavoriteResult _item;
            final StickerFavorite _tmpStickerFavorite;
            // The store favorite is built unless all four of its columns are NULL, which is what a
            // LEFT JOIN with no matching StickerFavorite row produces; a partly NULL group still
            // builds an object.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList) && _cursor.isNull(_cursorIndexOfCategoryId))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              final Integer _tmpCategoryId;
              if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                _tmpCategoryId = null;
              } else {
                _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
              }
              _tmpStickerFavorite = new StickerFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList,_tmpCategoryId);
            }  else  {
              _tmpStickerFavorite = null;
            }
            final StickerItemFavorite _tmpStickerItemFavorite;
            // Same rule for the item favorite: both columns NULL means no StickerItemFavorite
            // matched the link's stickerId, so the field stays null.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpStickerItemFavorite = new StickerItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpStickerItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            // Link columns come from the driving table and are read without a null check; only
            // storeTitle is checked and may come back null.
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            final String _tmpLinkStoreTitle;
            if (_cursor.isNull(_cursorIndexOfLinkStoreTitle)) {
              _tmpLinkStoreTitle = null;
            } else {
              _tmpLinkStoreTitle = _cursor.getString(_cursorIndexOfLinkStoreTitle);
            }
            // Each result pairs the optional favorites with the link row's own ids, so a caller
            // can tell which store and sticker a row refers to even when neither favorite exists.
            _item = new StickerStoreFavoriteResult(_tmpStickerFavorite,_tmpStickerItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId,_tmpLinkStoreTitle);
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
  public Flowable<List<StickerStoreFavoriteResult>> observeStickerStoreFavoritesByPackage(
      final long packageId) {
    // Same join as observeAllStickerStoreFavorites, narrowed to link rows whose storeId matches
    // packageId by LIKE; for packageId 42 only store 42's link rows remain, each still left-joined
    // to its favorites.
    final String _sql = "SELECT StickerFavorite.storeId AS store_favorite_storeId, StickerFavorite.timeStamp AS store_favorite_timeStamp, StickerFavorite.stickerIdList AS store_favorite_stickerIdList, StickerFavorite.categoryId AS store_favorite_categoryId, StickerItemFavorite.stickerId AS item_favorite_stickerId, StickerItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreStickerLinkInfo.storeId, StoreStickerLinkInfo.stickerId, StoreStickerLinkInfo.storeTitle FROM StoreStickerLinkInfo LEFT JOIN StickerFavorite ON StoreStickerLinkInfo.storeId = StickerFavorite.storeId LEFT JOIN StickerItemFavorite ON StoreStickerLinkInfo.stickerId = StickerItemFavorite.stickerId WHERE StoreStickerLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The package id fills the single placeholder, at index 1, once before the Flowable is built;
    // re-runs of call reuse this binding.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreStickerLinkInfo","StickerFavorite","StickerItemFavorite"}, new Callable<List<StickerStoreFavoriteResult>>() {
      @Override
      public List<StickerStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfCategoryId = 3;
          final int _cursorIndexOfStickerId = 4;
          final int _cursorIndexOfItemFavoriteTimeStamp = 5;
          final int _cursorIndexOfLinkStoreId = 6;
          final int _cursorIndexOfLinkStickerId = 7;
          final int _cursorIndexOfLinkStoreTitle = 8;
          final List<StickerStoreFavoriteResult> _result = new ArrayList<StickerStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerStoreFavoriteResult _item;
            final StickerFavorite _tmpStickerFavorite;
            // A store favorite is null here when store packageId has link rows but no
            // StickerFavorite row.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList) && _cursor.isNull(_cursorIndexOfCategoryId))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              final Integer _tmpCategoryId;
              if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                _tmpCategoryId = null;
              } else {
                _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
              }
              _tmpStickerFavorite = new StickerFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList,_tmpCategoryId);
            }  else  {
              _tmpStickerFavorite = null;
            }
            final StickerItemFavorite _tmpStickerItemFavorite;
            // A sticker in the package that has not been favorited on its own gives null here.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpStickerItemFavorite = new StickerItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpStickerItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            final String _tmpLinkStoreTitle;
            if (_cursor.isNull(_cursorIndexOfLinkStoreTitle)) {
              _tmpLinkStoreTitle = null;
            } else {
              _tmpLinkStoreTitle = _cursor.getString(_cursorIndexOfLinkStoreTitle);
            }
            // One result per link row of the package; a package with no link rows yields an empty
            // list even if a StickerFavorite exists for it.
            _item = new StickerStoreFavoriteResult(_tmpStickerFavorite,_tmpStickerItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId,_tmpLinkStoreTitle);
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
  public Flowable<List<TextStoreFavoriteResult>> observeAllTextStoreFavorites() {
    // Text variant of the join with seven columns: the store favorite has no categoryId and the
    // link table contributes no title.
    final String _sql = "SELECT TextFavorite.storeId AS store_favorite_storeId, TextFavorite.timeStamp AS store_favorite_timeStamp, TextFavorite.stickerIdList AS store_favorite_stickerIdList, TextItemFavorite.stickerId AS item_favorite_stickerId, TextItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreTextLinkInfo.storeId, StoreTextLinkInfo.stickerId FROM StoreTextLinkInfo LEFT JOIN TextFavorite ON StoreTextLinkInfo.storeId = TextFavorite.storeId LEFT JOIN TextItemFavorite ON StoreTextLinkInfo.stickerId = TextItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreTextLinkInfo","TextFavorite","TextItemFavorite"}, new Callable<List<TextStoreFavoriteResult>>() {
      @Override
      public List<TextStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes: 0 to 2 store favorite, 3 and 4 item favorite, 5 and 6 the link row's storeId
          // and stickerId.
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<TextStoreFavoriteResult> _result = new ArrayList<TextStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TextStoreFavoriteResult _item;
            final TextFavorite _tmpTextFavorite;
            // All three store-favorite columns NULL means no TextFavorite row joined to this
            // link's storeId.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpTextFavorite = new TextFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpTextFavorite = null;
            }
            final TextItemFavorite _tmpTextItemFavorite;
            // The item favorite is built from stickerId and itemFavoriteTimeStamp unless both are
            // NULL.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpTextItemFavorite = new TextItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpTextItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // The result keeps the link ids separately from the favorites, so they are present
            // even when both favorites are null.
            _item = new TextStoreFavoriteResult(_tmpTextFavorite,_tmpTextItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<TextStoreFavoriteResult>> observeTextStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped text join; only link rows whose storeId text matches packageId are
    // returned.
    final String _sql = "SELECT TextFavorite.storeId AS store_favorite_storeId, TextFavorite.timeStamp AS store_favorite_timeStamp, TextFavorite.stickerIdList AS store_favorite_stickerIdList, TextItemFavorite.stickerId AS item_favorite_stickerId, TextItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreTextLinkInfo.storeId, StoreTextLinkInfo.stickerId FROM StoreTextLinkInfo LEFT JOIN TextFavorite ON StoreTextLinkInfo.storeId = TextFavorite.storeId LEFT JOIN TextItemFavorite ON StoreTextLinkInfo.stickerId = TextItemFavorite.stickerId WHERE StoreTextLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at index 1 before the Callable is created, so this stream is fixed to one package for
    // its whole life.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreTextLinkInfo","TextFavorite","TextItemFavorite"}, new Callable<List<TextStoreFavoriteResult>>() {
      @Override
      public List<TextStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<TextStoreFavoriteResult> _result = new ArrayList<TextStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TextStoreFavoriteResult _item;
            final TextFavorite _tmpTextFavorite;
            // For a package with link rows but no TextFavorite, every result of this query carries
            // a null store favorite.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpTextFavorite = new TextFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpTextFavorite = null;
            }
            final TextItemFavorite _tmpTextItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpTextItemFavorite = new TextItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpTextItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Each text link row of the package becomes one result, in the order SQLite returns
            // them.
            _item = new TextStoreFavoriteResult(_tmpTextFavorite,_tmpTextItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<FilterStoreFavoriteResult>> observeAllFilterStoreFavorites() {
    // Filter variant of the join, with the same seven-column layout as the text query; link rows
    // drive it and both favorites are optional.
    final String _sql = "SELECT FilterFavorite.storeId AS store_favorite_storeId, FilterFavorite.timeStamp AS store_favorite_timeStamp, FilterFavorite.stickerIdList AS store_favorite_stickerIdList, FilterItemFavorite.stickerId AS item_favorite_stickerId, FilterItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreFilterLinkInfo.storeId, StoreFilterLinkInfo.stickerId FROM StoreFilterLinkInfo LEFT JOIN FilterFavorite ON StoreFilterLinkInfo.storeId = FilterFavorite.storeId LEFT JOIN FilterItemFavorite ON StoreFilterLinkInfo.stickerId = FilterItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreFilterLinkInfo","FilterFavorite","FilterItemFavorite"}, new Callable<List<FilterStoreFavoriteResult>>() {
      @Override
      public List<FilterStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<FilterStoreFavoriteResult> _result = new ArrayList<FilterStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterStoreFavoriteResult _item;
            final FilterFavorite _tmpFilterFavorite;
            // Null store favorite when no FilterFavorite row shares this link's storeId.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpFilterFavorite = new FilterFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpFilterFavorite = null;
            }
            final FilterItemFavorite _tmpFilterItemFavorite;
            // Null item favorite when no FilterItemFavorite row shares this link's stickerId; if
            // one does, its itemFavoriteTimeStamp becomes the item's timestamp.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpFilterItemFavorite = new FilterItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpFilterItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // A store with two filter links and one store favorite yields two results, each
            // carrying that same store favorite.
            _item = new FilterStoreFavoriteResult(_tmpFilterFavorite,_tmpFilterItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<FilterStoreFavoriteResult>> observeFilterStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped filter join; the LIKE on the link table's storeId limits results to one
    // store's filter links.
    final String _sql = "SELECT FilterFavorite.storeId AS store_favorite_storeId, FilterFavorite.timeStamp AS store_favorite_timeStamp, FilterFavorite.stickerIdList AS store_favorite_stickerIdList, FilterItemFavorite.stickerId AS item_favorite_stickerId, FilterItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreFilterLinkInfo.storeId, StoreFilterLinkInfo.stickerId FROM StoreFilterLinkInfo LEFT JOIN FilterFavorite ON StoreFilterLinkInfo.storeId = FilterFavorite.storeId LEFT JOIN FilterItemFavorite ON StoreFilterLinkInfo.stickerId = FilterItemFavorite.stickerId WHERE StoreFilterLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // packageId fills index 1, the only placeholder, matching the argument count of 1 given at
    // acquire.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreFilterLinkInfo","FilterFavorite","FilterItemFavorite"}, new Callable<List<FilterStoreFavoriteResult>>() {
      @Override
      public List<FilterStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<FilterStoreFavoriteResult> _result = new ArrayList<FilterStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterStoreFavoriteResult _item;
            final FilterFavorite _tmpFilterFavorite;
            // Built unless the three FilterFavorite columns are all NULL.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpFilterFavorite = new FilterFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpFilterFavorite = null;
            }
            final FilterItemFavorite _tmpFilterItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpFilterItemFavorite = new FilterItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpFilterItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // One result per matching filter link row.
            _item = new FilterStoreFavoriteResult(_tmpFilterFavorite,_tmpFilterItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<EffectStoreFavoriteResult>> observeAllEffectStoreFavorites() {
    // Effect variant of the join; it reads StoreEffectLinkInfo, EffectFavorite and
    // EffectItemFavorite, the same three tables named in the array below.
    final String _sql = "SELECT EffectFavorite.storeId AS store_favorite_storeId, EffectFavorite.timeStamp AS store_favorite_timeStamp, EffectFavorite.stickerIdList AS store_favorite_stickerIdList, EffectItemFavorite.stickerId AS item_favorite_stickerId, EffectItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreEffectLinkInfo.storeId, StoreEffectLinkInfo.stickerId FROM StoreEffectLinkInfo LEFT JOIN EffectFavorite ON StoreEffectLinkInfo.storeId = EffectFavorite.storeId LEFT JOIN EffectItemFavorite ON StoreEffectLinkInfo.stickerId = EffectItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreEffectLinkInfo","EffectFavorite","EffectItemFavorite"}, new Callable<List<EffectStoreFavoriteResult>>() {
      @Override
      public List<EffectStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<EffectStoreFavoriteResult> _result = new ArrayList<EffectStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectStoreFavoriteResult _item;
            final EffectFavorite _tmpEffectFavorite;
            // The three store-favorite columns are tested together; one non-NULL among them is
            // enough to build an EffectFavorite.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpEffectFavorite = new EffectFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpEffectFavorite = null;
            }
            final EffectItemFavorite _tmpEffectItemFavorite;
            // EffectItemFavorite is attached only when the link's stickerId matched a row in that
            // table.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpEffectItemFavorite = new EffectItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpEffectItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Effect links that no one has favorited still appear, with both favorite fields null.
            _item = new EffectStoreFavoriteResult(_tmpEffectFavorite,_tmpEffectItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<EffectStoreFavoriteResult>> observeEffectStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped effect join; for packageId 8 only link rows whose storeId is 8 are
    // returned.
    final String _sql = "SELECT EffectFavorite.storeId AS store_favorite_storeId, EffectFavorite.timeStamp AS store_favorite_timeStamp, EffectFavorite.stickerIdList AS store_favorite_stickerIdList, EffectItemFavorite.stickerId AS item_favorite_stickerId, EffectItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreEffectLinkInfo.storeId, StoreEffectLinkInfo.stickerId FROM StoreEffectLinkInfo LEFT JOIN EffectFavorite ON StoreEffectLinkInfo.storeId = EffectFavorite.storeId LEFT JOIN EffectItemFavorite ON StoreEffectLinkInfo.stickerId = EffectItemFavorite.stickerId WHERE StoreEffectLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once; calling this method again with another package builds a separate query and
    // Flowable.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreEffectLinkInfo","EffectFavorite","EffectItemFavorite"}, new Callable<List<EffectStoreFavoriteResult>>() {
      @Override
      public List<EffectStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<EffectStoreFavoriteResult> _result = new ArrayList<EffectStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectStoreFavoriteResult _item;
            final EffectFavorite _tmpEffectFavorite;
            // Null when package packageId has no EffectFavorite row.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpEffectFavorite = new EffectFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpEffectFavorite = null;
            }
            final EffectItemFavorite _tmpEffectItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpEffectItemFavorite = new EffectItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpEffectItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Results follow the link rows of the package, so their count equals the number of
            // matching StoreEffectLinkInfo rows.
            _item = new EffectStoreFavoriteResult(_tmpEffectFavorite,_tmpEffectItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<SoundStoreFavoriteResult>> observeAllSoundStoreFavorites() {
    // Sound variant of the join over StoreSoundLinkInfo, SoundFavorite and SoundItemFavorite.
    final String _sql = "SELECT SoundFavorite.storeId AS store_favorite_storeId, SoundFavorite.timeStamp AS store_favorite_timeStamp, SoundFavorite.stickerIdList AS store_favorite_stickerIdList, SoundItemFavorite.stickerId AS item_favorite_stickerId, SoundItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreSoundLinkInfo.storeId, StoreSoundLinkInfo.stickerId FROM StoreSoundLinkInfo LEFT JOIN SoundFavorite ON StoreSoundLinkInfo.storeId = SoundFavorite.storeId LEFT JOIN SoundItemFavorite ON StoreSoundLinkInfo.stickerId = SoundItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreSoundLinkInfo","SoundFavorite","SoundItemFavorite"}, new Callable<List<SoundStoreFavoriteResult>>() {
      @Override
      public List<SoundStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<SoundStoreFavoriteResult> _result = new ArrayList<SoundStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundStoreFavoriteResult _item;
            final SoundFavorite _tmpSoundFavorite;
            // Null store favorite when no SoundFavorite row has this link's storeId.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpSoundFavorite = new SoundFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpSoundFavorite = null;
            }
            final SoundItemFavorite _tmpSoundItemFavorite;
            // Null item favorite when no SoundItemFavorite row has this link's stickerId.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpSoundItemFavorite = new SoundItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpSoundItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // A sound link whose item is favorited but whose store is not gives a result with only
            // the item favorite set.
            _item = new SoundStoreFavoriteResult(_tmpSoundFavorite,_tmpSoundItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<SoundStoreFavoriteResult>> observeSoundStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped sound join; LIKE on the link storeId selects one store's sound links.
    final String _sql = "SELECT SoundFavorite.storeId AS store_favorite_storeId, SoundFavorite.timeStamp AS store_favorite_timeStamp, SoundFavorite.stickerIdList AS store_favorite_stickerIdList, SoundItemFavorite.stickerId AS item_favorite_stickerId, SoundItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreSoundLinkInfo.storeId, StoreSoundLinkInfo.stickerId FROM StoreSoundLinkInfo LEFT JOIN SoundFavorite ON StoreSoundLinkInfo.storeId = SoundFavorite.storeId LEFT JOIN SoundItemFavorite ON StoreSoundLinkInfo.stickerId = SoundItemFavorite.stickerId WHERE StoreSoundLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single argument slot is filled here at index 1.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreSoundLinkInfo","SoundFavorite","SoundItemFavorite"}, new Callable<List<SoundStoreFavoriteResult>>() {
      @Override
      public List<SoundStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<SoundStoreFavoriteResult> _result = new ArrayList<SoundStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundStoreFavoriteResult _item;
            final SoundFavorite _tmpSoundFavorite;
            // The store favorite is the same object content on every result row of the package
            // when a SoundFavorite exists for it.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpSoundFavorite = new SoundFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpSoundFavorite = null;
            }
            final SoundItemFavorite _tmpSoundItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpSoundItemFavorite = new SoundItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpSoundItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // One result per sound link row of the package.
            _item = new SoundStoreFavoriteResult(_tmpSoundFavorite,_tmpSoundItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<SfxStoreFavoriteResult>> observeAllSfxStoreFavorites() {
    // Sfx variant of the join; sfx item favorites are read here even though this class has no
    // method that deletes them.
    final String _sql = "SELECT SfxFavorite.storeId AS store_favorite_storeId, SfxFavorite.timeStamp AS store_favorite_timeStamp, SfxFavorite.stickerIdList AS store_favorite_stickerIdList, SfxItemFavorite.stickerId AS item_favorite_stickerId, SfxItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreSfxLinkInfo.storeId, StoreSfxLinkInfo.stickerId FROM StoreSfxLinkInfo LEFT JOIN SfxFavorite ON StoreSfxLinkInfo.storeId = SfxFavorite.storeId LEFT JOIN SfxItemFavorite ON StoreSfxLinkInfo.stickerId = SfxItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreSfxLinkInfo","SfxFavorite","SfxItemFavorite"}, new Callable<List<SfxStoreFavoriteResult>>() {
      @Override
      public List<SfxStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<SfxStoreFavoriteResult> _result = new ArrayList<SfxStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxStoreFavoriteResult _item;
            final SfxFavorite _tmpSfxFavorite;
            // Null store favorite when no SfxFavorite row has this link's storeId, for example
            // after deleteSfxFavorites removed it.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpSfxFavorite = new SfxFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpSfxFavorite = null;
            }
            final SfxItemFavorite _tmpSfxItemFavorite;
            // Null item favorite when no SfxItemFavorite row has this link's stickerId.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpSfxItemFavorite = new SfxItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpSfxItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Each sfx link row becomes one result carrying its own storeId and stickerId.
            _item = new SfxStoreFavoriteResult(_tmpSfxFavorite,_tmpSfxItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<SfxStoreFavoriteResult>> observeSfxStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped sfx join; only link rows of store packageId are returned.
    final String _sql = "SELECT SfxFavorite.storeId AS store_favorite_storeId, SfxFavorite.timeStamp AS store_favorite_timeStamp, SfxFavorite.stickerIdList AS store_favorite_stickerIdList, SfxItemFavorite.stickerId AS item_favorite_stickerId, SfxItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreSfxLinkInfo.storeId, StoreSfxLinkInfo.stickerId FROM StoreSfxLinkInfo LEFT JOIN SfxFavorite ON StoreSfxLinkInfo.storeId = SfxFavorite.storeId LEFT JOIN SfxItemFavorite ON StoreSfxLinkInfo.stickerId = SfxItemFavorite.stickerId WHERE StoreSfxLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // packageId fills the single placeholder at index 1.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreSfxLinkInfo","SfxFavorite","SfxItemFavorite"}, new Callable<List<SfxStoreFavoriteResult>>() {
      @Override
      public List<SfxStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<SfxStoreFavoriteResult> _result = new ArrayList<SfxStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxStoreFavoriteResult _item;
            final SfxFavorite _tmpSfxFavorite;
            // Built unless all three SfxFavorite columns are NULL.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpSfxFavorite = new SfxFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpSfxFavorite = null;
            }
            final SfxItemFavorite _tmpSfxItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpSfxItemFavorite = new SfxItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpSfxItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Results follow the package's sfx link rows one for one.
            _item = new SfxStoreFavoriteResult(_tmpSfxFavorite,_tmpSfxItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<BridgeStoreFavoriteResult>> observeAllBridgeStoreFavorites() {
    // Bridge variant of the join over StoreBridgeLinkInfo, BridgeFavorite and BridgeItemFavorite,
    // with the same seven-column layout as the other non-sticker joins.
    final String _sql = "SELECT BridgeFavorite.storeId AS store_favorite_storeId, BridgeFavorite.timeStamp AS store_favorite_timeStamp, BridgeFavorite.stickerIdList AS store_favorite_stickerIdList, BridgeItemFavorite.stickerId AS item_favorite_stickerId, BridgeItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreBridgeLinkInfo.storeId, StoreBridgeLinkInfo.stickerId FROM StoreBridgeLinkInfo LEFT JOIN BridgeFavorite ON StoreBridgeLinkInfo.storeId = BridgeFavorite.storeId LEFT JOIN BridgeItemFavorite ON StoreBridgeLinkInfo.stickerId = BridgeItemFavorite.stickerId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreBridgeLinkInfo","BridgeFavorite","BridgeItemFavorite"}, new Callable<List<BridgeStoreFavoriteResult>>() {
      @Override
      public List<BridgeStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<BridgeStoreFavoriteResult> _result = new ArrayList<BridgeStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BridgeStoreFavoriteResult _item;
            final BridgeFavorite _tmpBridgeFavorite;
            // Null store favorite when no BridgeFavorite row has this link's storeId.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpBridgeFavorite = new BridgeFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpBridgeFavorite = null;
            }
            final BridgeItemFavorite _tmpBridgeItemFavorite;
            // Null item favorite when no BridgeItemFavorite row has this link's stickerId.
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpBridgeItemFavorite = new BridgeItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpBridgeItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // Bridge links with no favorites still appear, with both favorite fields null.
            _item = new BridgeStoreFavoriteResult(_tmpBridgeFavorite,_tmpBridgeItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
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
  public Flowable<List<BridgeStoreFavoriteResult>> observeBridgeStoreFavoritesByPackage(
      final long packageId) {
    // The package-scoped bridge join; the LIKE on the link storeId keeps only store packageId's
    // bridge links.
    final String _sql = "SELECT BridgeFavorite.storeId AS store_favorite_storeId, BridgeFavorite.timeStamp AS store_favorite_timeStamp, BridgeFavorite.stickerIdList AS store_favorite_stickerIdList, BridgeItemFavorite.stickerId AS item_favorite_stickerId, BridgeItemFavorite.itemFavoriteTimeStamp AS item_favorite_itemFavoriteTimeStamp, StoreBridgeLinkInfo.storeId, StoreBridgeLinkInfo.stickerId FROM StoreBridgeLinkInfo LEFT JOIN BridgeFavorite ON StoreBridgeLinkInfo.storeId = BridgeFavorite.storeId LEFT JOIN BridgeItemFavorite ON StoreBridgeLinkInfo.stickerId = BridgeItemFavorite.stickerId WHERE StoreBridgeLinkInfo.storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once at index 1, before the Flowable is built.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StoreBridgeLinkInfo","BridgeFavorite","BridgeItemFavorite"}, new Callable<List<BridgeStoreFavoriteResult>>() {
      @Override
      public List<BridgeStoreFavoriteResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final int _cursorIndexOfStickerIdList = 2;
          final int _cursorIndexOfStickerId = 3;
          final int _cursorIndexOfItemFavoriteTimeStamp = 4;
          final int _cursorIndexOfLinkStoreId = 5;
          final int _cursorIndexOfLinkStickerId = 6;
          final List<BridgeStoreFavoriteResult> _result = new ArrayList<BridgeStoreFavoriteResult>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BridgeStoreFavoriteResult _item;
            final BridgeFavorite _tmpBridgeFavorite;
            // Null when the package has no BridgeFavorite row.
            if (! (_cursor.isNull(_cursorIndexOfStoreId) && _cursor.isNull(_cursorIndexOfTimeStamp) && _cursor.isNull(_cursorIndexOfStickerIdList))) {
              final long _tmpStoreId;
              _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
              final long _tmpTimeStamp;
              _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
              final List<Long> _tmpStickerIdList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfStickerIdList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfStickerIdList);
              }
              _tmpStickerIdList = ListConverter.deserializeLongList(_tmp);
              _tmpBridgeFavorite = new BridgeFavorite(_tmpStoreId,_tmpTimeStamp,_tmpStickerIdList);
            }  else  {
              _tmpBridgeFavorite = null;
            }
            final BridgeItemFavorite _tmpBridgeItemFavorite;
            if (! (_cursor.isNull(_cursorIndexOfStickerId) && _cursor.isNull(_cursorIndexOfItemFavoriteTimeStamp))) {
              final long _tmpStickerId;
              _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
              final long _tmpTimeStamp_1;
              _tmpTimeStamp_1 = _cursor.getLong(_cursorIndexOfItemFavoriteTimeStamp);
              _tmpBridgeItemFavorite = new BridgeItemFavorite(_tmpStickerId,_tmpTimeStamp_1);
            }  else  {
              _tmpBridgeItemFavorite = null;
            }
            final long _tmpLinkStoreId;
            _tmpLinkStoreId = _cursor.getLong(_cursorIndexOfLinkStoreId);
            final long _tmpLinkStickerId;
            _tmpLinkStickerId = _cursor.getLong(_cursorIndexOfLinkStickerId);
            // One result per bridge link row of the package; a package with no links gives an
            // empty list.
            _item = new BridgeStoreFavoriteResult(_tmpBridgeFavorite,_tmpBridgeItemFavorite,_tmpLinkStoreId,_tmpLinkStickerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns this method's query to the pool once its Callable is collected, as every observe
        // method in the class does.
        _statement.release();
      }
    });
  }
}
