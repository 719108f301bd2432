/*
 * Stores and reads favorite records for seven item categories (sticker, text, bridge, effect,
 * filter, sound, sfx) in the RoomDatabase given to the constructor, each category in its own table
 * of stickerId and itemFavoriteTimeStamp columns. Writes go through per-table insertion adapters
 * or shared delete statements that the constructor builds. Every insert and delete runs inside a
 * transaction opened, marked and ended on that same database. Reads return RxJava Flowable lists
 * from RxRoomHelper, whose Callable re-runs one acquired query, maps each cursor row to a favorite
 * object and closes the cursor. The by-store deletes touch separate tables keyed by storeId, and
 * the list-all reads leave out favorites whose stickerId appears in a matching Store…LinkInfo
 * table.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite;
import com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements ItemFavoriteDao against one RoomDatabase. An instance holds seven insertion adapters
 * and fourteen kept delete statements, all bound to that database, so it must not be shared across
 * databases.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemFavoriteDaoImpl implements ItemFavoriteDao {
  // Every adapter, statement and query here is bound to this database, and it also opens, marks
  // and ends each transaction. Because all begin and end calls go through this one object, each
  // method's beginTransaction is paired with its own endTransaction in a finally block.
  private final RoomDatabase __db;

  // One insertion adapter per item table. Each pairs an INSERT OR REPLACE text with a bind step
  // that copies two longs from the entity. Room's EntityInsertionAdapter acquires its compiled
  // statement, binds, executes and releases it on each insert call.
  private final EntityInsertionAdapter<StickerItemFavorite> __insertionAdapterOfStickerItemFavorite;

  private final EntityInsertionAdapter<TextItemFavorite> __insertionAdapterOfTextItemFavorite;

  private final EntityInsertionAdapter<BridgeItemFavorite> __insertionAdapterOfBridgeItemFavorite;

  private final EntityInsertionAdapter<EffectItemFavorite> __insertionAdapterOfEffectItemFavorite;

  private final EntityInsertionAdapter<FilterItemFavorite> __insertionAdapterOfFilterItemFavorite;

  private final EntityInsertionAdapter<SoundItemFavorite> __insertionAdapterOfSoundItemFavorite;

  private final EntityInsertionAdapter<SfxItemFavorite> __insertionAdapterOfSfxItemFavorite;

  // Shared delete statements keyed on storeId. They target the StickerFavorite, TextFavorite and
  // similarly named tables, not the *ItemFavorite tables that the adapters write.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStickerFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTextFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFilterFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSoundFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSfxFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEffectFavoriteByStoreId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBridgeFavoriteByStoreId;

  // Shared delete statements that remove every row of one item table whose stickerId matches the
  // bound value. A sticker with several favorites loses all of them in one statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStickerItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTextItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBridgeItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEffectItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFilterItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSoundItemFavoritesByStickerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSfxItemFavoritesByStickerId;

  // No SQL runs here; the constructor only creates statement objects. Room compiles each
  // createQuery text lazily, on the first acquire or insert that needs it, so a table that is
  // missing would fail at that call rather than at construction.
  public ItemFavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The column list fixes the bind positions: stickerId is parameter 1 and itemFavoriteTimeStamp
    // is parameter 2. OR REPLACE means that a row colliding on a unique or primary key overwrites
    // the existing row instead of raising a constraint error.
    this.__insertionAdapterOfStickerItemFavorite = new EntityInsertionAdapter<StickerItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StickerItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerItemFavorite value) {
        // SQLite parameters are 1-based. The timestamp getter feeds the column named
        // itemFavoriteTimeStamp, so the entity's property name and the column name differ.
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Same layout as the sticker adapter but writing TextItemFavorite. Both values are bound as
    // longs in the same order as the column list.
    this.__insertionAdapterOfTextItemFavorite = new EntityInsertionAdapter<TextItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TextItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Bridge variant of the same two-column REPLACE insert. Its bind order must stay in step with
    // the column list above it.
    this.__insertionAdapterOfBridgeItemFavorite = new EntityInsertionAdapter<BridgeItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BridgeItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BridgeItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Effect variant. A row whose key collides with an existing row replaces that row rather than
    // failing.
    this.__insertionAdapterOfEffectItemFavorite = new EntityInsertionAdapter<EffectItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EffectItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EffectItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Filter variant of the two-long insert into FilterItemFavorite.
    this.__insertionAdapterOfFilterItemFavorite = new EntityInsertionAdapter<FilterItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FilterItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Sound variant, binding stickerId and then the timestamp.
    this.__insertionAdapterOfSoundItemFavorite = new EntityInsertionAdapter<SoundItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SoundItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // Sfx variant. This is the last of the seven adapters, and each write method below uses only
    // its own.
    this.__insertionAdapterOfSfxItemFavorite = new EntityInsertionAdapter<SfxItemFavorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SfxItemFavorite` (`stickerId`,`itemFavoriteTimeStamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxItemFavorite value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    // A long bound to LIKE is compared in text form. With 42 bound, a storeId of 42 reads as "42"
    // and matches, while 420 does not. A number's text holds no % or _ wildcard, so the pattern
    // matches only the same digits.
    this.__preparedStmtOfDeleteStickerFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM StickerFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // Same storeId text-match delete, applied to TextFavorite.
    this.__preparedStmtOfDeleteTextFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM TextFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // FilterFavorite variant of the storeId delete.
    this.__preparedStmtOfDeleteFilterFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM FilterFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // SoundFavorite variant of the storeId delete.
    this.__preparedStmtOfDeleteSoundFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SoundFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // SfxFavorite variant of the storeId delete.
    this.__preparedStmtOfDeleteSfxFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SfxFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // EffectFavorite variant of the storeId delete.
    this.__preparedStmtOfDeleteEffectFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM EffectFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // BridgeFavorite variant, the last of the seven storeId deletes.
    this.__preparedStmtOfDeleteBridgeFavoriteByStoreId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM BridgeFavorite WHERE storeId LIKE ?";
        return query;
      }
    };
    // Applies the same text-match rule to stickerId, removing all of one sticker's rows from
    // StickerItemFavorite. Matching no rows is not an error; the statement simply affects zero
    // rows.
    this.__preparedStmtOfDeleteStickerItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM StickerItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM StickerItemFavorite";
        return query;
      }
    };
    // TextItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteTextItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM TextItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM TextItemFavorite";
        return query;
      }
    };
    // BridgeItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteBridgeItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM BridgeItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM BridgeItemFavorite";
        return query;
      }
    };
    // EffectItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteEffectItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM EffectItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM EffectItemFavorite";
        return query;
      }
    };
    // FilterItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteFilterItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM FilterItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM FilterItemFavorite";
        return query;
      }
    };
    // SoundItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteSoundItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SoundItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SoundItemFavorite";
        return query;
      }
    };
    // SfxItemFavorite variant of the delete by stickerId.
    this.__preparedStmtOfDeleteSfxItemFavoritesByStickerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SfxItemFavorite WHERE stickerId LIKE ?";
        return query;
      }
    };
    // Built but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM SfxItemFavorite";
        return query;
      }
    };
  }

  // Opens a transaction, inserts through the adapter, and marks success only after insert returns.
  // If insert throws, endTransaction in the finally block rolls the row back and the exception
  // reaches the caller.
  @Override
  public void insertStickerFavorite(final StickerItemFavorite item) {
    // Room's guard against blocking calls made inside a suspending transaction. It runs before
    // beginTransaction, so a misuse fails before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStickerItemFavorite.insert(item);
      // Must come after the insert and before endTransaction. Without this call, endTransaction
      // discards the write.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as insertStickerFavorite, writing one TextItemFavorite through its
  // own adapter.
  @Override
  public void insertTextFavorite(final TextItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTextItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single bridge insert. The row is committed only if the adapter returns normally.
  @Override
  public void insertBridgeFavorite(final BridgeItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBridgeItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single effect insert, wrapped in its own transaction. A colliding row is replaced rather than
  // rejected.
  @Override
  public void insertEffectFavorite(final EffectItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEffectItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single filter insert, following the same guard, begin, insert, mark and end order.
  @Override
  public void insertFilterFavorite(final FilterItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single sound insert. The finally block ends the transaction on both success and failure.
  @Override
  public void insertSoundFavorite(final SoundItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoundItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single sfx insert, the last of the one-item writes.
  @Override
  public void insertSfxFavorite(final SfxItemFavorite item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSfxItemFavorite.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Bulk form: ItemFavoriteDao.DefaultImpls does the per-id work for the list and the shared
  // timeStamp, with this DAO passed in. The transaction around the call makes the writes on __db
  // commit together, or roll back together if the call throws.
  @Override
  public void insertStickerFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      // This instance is passed in, so any DAO method the default body calls on it runs inside the
      // transaction already open here.
      ItemFavoriteDao.DefaultImpls.insertStickerFavorites(this, ids, timeStamp);
      // Reached only when the delegated call returns normally; an exception skips this line and
      // the finally block rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Text variant of the bulk insert, delegated to DefaultImpls inside one transaction.
  @Override
  public void insertTextFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertTextFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Bridge variant of the bulk insert. All rows it writes share the single timeStamp argument.
  @Override
  public void insertBridgeFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertBridgeFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Effect variant of the bulk insert, committed as one unit.
  @Override
  public void insertEffectFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertEffectFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Filter variant of the bulk insert, delegated in the same way.
  @Override
  public void insertFilterFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertFilterFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sound variant of the bulk insert inside one transaction.
  @Override
  public void insertSoundFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertSoundFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sfx variant of the bulk insert, the last of the list-taking writes.
  @Override
  public void insertSfxFavorites(final List<Long> ids, final long timeStamp) {
    __db.beginTransaction();
    try {
      ItemFavoriteDao.DefaultImpls.insertSfxFavorites(this, ids, timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Acquires the shared statement and binds storeId at position 1, then runs the delete inside a
  // transaction. The statement is released in the finally block after endTransaction, so it is
  // returned to its holder for later calls even when the delete throws.
  @Override
  public void deleteStickerFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStickerFavoriteByStoreId.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens. A statement released by an earlier call may
    // still hold its old argument, and this bind overwrites it.
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and this method does not use it.
      // Removing zero rows still commits normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement stays reserved for this call until the
      // transaction has finished.
      __preparedStmtOfDeleteStickerFavoriteByStoreId.release(_stmt);
    }
  }

  // TextFavorite delete by storeId. It uses the same acquire, bind, transaction and release order
  // as the sticker variant.
  @Override
  public void deleteTextFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTextFavoriteByStoreId.release(_stmt);
    }
  }

  // BridgeFavorite delete by storeId. The bound long is matched as text through LIKE.
  @Override
  public void deleteBridgeFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBridgeFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBridgeFavoriteByStoreId.release(_stmt);
    }
  }

  // EffectFavorite delete by storeId, committed only if executeUpdateDelete returns.
  @Override
  public void deleteEffectFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffectFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEffectFavoriteByStoreId.release(_stmt);
    }
  }

  // FilterFavorite delete by storeId. Its statement is released in finally whatever the outcome.
  @Override
  public void deleteFilterFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFilterFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFilterFavoriteByStoreId.release(_stmt);
    }
  }

  // SoundFavorite delete by storeId, following the same shared-statement pattern.
  @Override
  public void deleteSoundFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSoundFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSoundFavoriteByStoreId.release(_stmt);
    }
  }

  // SfxFavorite delete by storeId, the last of the storeId deletes.
  @Override
  public void deleteSfxFavoriteById(final long storeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSfxFavoriteByStoreId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, storeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSfxFavoriteByStoreId.release(_stmt);
    }
  }

  // Deletes every StickerItemFavorite row for one stickerId in a single statement and transaction.
  // For example, three favorites with stickerId 9 all go when 9 is passed.
  @Override
  public void deleteStickerGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStickerItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    // stickerId occupies the only placeholder. Position 1 must match the single ? in the statement
    // text.
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement here lets the next deleteStickerGroup call reuse the compiled
      // statement rather than compiling the text again.
      __preparedStmtOfDeleteStickerItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Text item group delete by stickerId, with the same acquire and release pairing.
  @Override
  public void deleteTextGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTextItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Bridge item group delete by stickerId. When no rows match, it commits with zero rows changed.
  @Override
  public void deleteBridgeGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBridgeItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBridgeItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Effect item group delete by stickerId inside one transaction.
  @Override
  public void deleteEffectGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffectItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEffectItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Filter item group delete. The statement is released only after the transaction ends.
  @Override
  public void deleteFilterGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFilterItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFilterItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Sound item group delete by stickerId.
  @Override
  public void deleteSoundGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSoundItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSoundItemFavoritesByStickerId.release(_stmt);
    }
  }

  // Sfx item group delete by stickerId, the last of the delete methods.
  @Override
  public void deleteSfxGroup(final long stickerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSfxItemFavoritesByStickerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSfxItemFavoritesByStickerId.release(_stmt);
    }
  }

  // NOT EXISTS keeps only favorites that have no StoreStickerLinkInfo row with the same stickerId.
  // With favorites for 5 and 7 and a link row for 7, the list holds just the favorite for 5.
  @Override
  public Flowable<List<StickerItemFavorite>> getAllStickerFavorites() {
    final String _sql = "SELECT `StickerItemFavorite`.`stickerId` AS `stickerId`, `StickerItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM StickerItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreStickerLinkInfo WHERE StickerItemFavorite.stickerId = StoreStickerLinkInfo.stickerId)";
    // The query has no placeholders, so it is acquired with 0 arguments. It is acquired once here
    // and reused for every run of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Names both tables the query reads, the favorite table and its link table, alongside the
    // Callable that builds each list.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StickerItemFavorite","StoreStickerLinkInfo"}, new Callable<List<StickerItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<StickerItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indices work because the SELECT names exactly these two columns in this order.
          // Changing the column list requires changing these indices too.
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          // Capacity comes from the row count. With no rows the loop never runs, and an empty
          // list, not null, is returned.
          final List<StickerItemFavorite> _result = new ArrayList<StickerItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new StickerItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even if getLong or the constructor throws partway through the rows.
          _cursor.close();
        }
      }
    });
  }

  // Text favorites with no StoreTextLinkInfo row for their stickerId. It reads columns by fixed
  // position, like the sticker variant.
  @Override
  public Flowable<List<TextItemFavorite>> getAllTextFavorites() {
    final String _sql = "SELECT `TextItemFavorite`.`stickerId` AS `stickerId`, `TextItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM TextItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreTextLinkInfo WHERE TextItemFavorite.stickerId = StoreTextLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables this query reads are listed, so the Flowable is tied to the text favorites and
    // their link rows.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"TextItemFavorite","StoreTextLinkInfo"}, new Callable<List<TextItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<TextItemFavorite> call() throws Exception {
        // Each run re-executes the same acquired query against __db.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<TextItemFavorite> _result = new ArrayList<TextItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TextItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new TextItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Bridge favorites whose stickerId has no row in StoreBridgeLinkInfo.
  @Override
  public Flowable<List<BridgeItemFavorite>> getAllBridgeFavorites() {
    final String _sql = "SELECT `BridgeItemFavorite`.`stickerId` AS `stickerId`, `BridgeItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM BridgeItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreBridgeLinkInfo WHERE BridgeItemFavorite.stickerId = StoreBridgeLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"BridgeItemFavorite","StoreBridgeLinkInfo"}, new Callable<List<BridgeItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<BridgeItemFavorite> call() throws Exception {
        // Each run opens a new cursor on the shared query and closes it before returning.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<BridgeItemFavorite> _result = new ArrayList<BridgeItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BridgeItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new BridgeItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Effect favorites that are not linked through StoreEffectLinkInfo. Rows are mapped in cursor
  // order.
  @Override
  public Flowable<List<EffectItemFavorite>> getAllEffectFavorites() {
    final String _sql = "SELECT `EffectItemFavorite`.`stickerId` AS `stickerId`, `EffectItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM EffectItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreEffectLinkInfo WHERE EffectItemFavorite.stickerId = StoreEffectLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"EffectItemFavorite","StoreEffectLinkInfo"}, new Callable<List<EffectItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<EffectItemFavorite> call() throws Exception {
        // The cursor yields stickerId at position 0 and the timestamp at position 1, matching the
        // SELECT list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<EffectItemFavorite> _result = new ArrayList<EffectItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new EffectItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Filter favorites absent from StoreFilterLinkInfo, returned as a new list on each run.
  @Override
  public Flowable<List<FilterItemFavorite>> getAllFilterFavorites() {
    final String _sql = "SELECT `FilterItemFavorite`.`stickerId` AS `stickerId`, `FilterItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM FilterItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreFilterLinkInfo WHERE FilterItemFavorite.stickerId = StoreFilterLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"FilterItemFavorite","StoreFilterLinkInfo"}, new Callable<List<FilterItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<FilterItemFavorite> call() throws Exception {
        // The query is the same on every run, and only the table contents decide the result.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<FilterItemFavorite> _result = new ArrayList<FilterItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new FilterItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Sound favorites that have no StoreSoundLinkInfo row with the same stickerId.
  @Override
  public Flowable<List<SoundItemFavorite>> getAllSoundFavorites() {
    final String _sql = "SELECT `SoundItemFavorite`.`stickerId` AS `stickerId`, `SoundItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM SoundItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreSoundLinkInfo WHERE SoundItemFavorite.stickerId = StoreSoundLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SoundItemFavorite","StoreSoundLinkInfo"}, new Callable<List<SoundItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<SoundItemFavorite> call() throws Exception {
        // Reads each row into two longs before building the favorite object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<SoundItemFavorite> _result = new ArrayList<SoundItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new SoundItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Sfx favorites without a StoreSfxLinkInfo match, the last of the list-all reads.
  @Override
  public Flowable<List<SfxItemFavorite>> getAllSfxFavorites() {
    final String _sql = "SELECT `SfxItemFavorite`.`stickerId` AS `stickerId`, `SfxItemFavorite`.`itemFavoriteTimeStamp` AS `itemFavoriteTimeStamp` FROM SfxItemFavorite WHERE NOT EXISTS (SELECT * FROM StoreSfxLinkInfo WHERE SfxItemFavorite.stickerId = StoreSfxLinkInfo.stickerId)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SfxItemFavorite","StoreSfxLinkInfo"}, new Callable<List<SfxItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<SfxItemFavorite> call() throws Exception {
        // The cursor is closed in finally, so a failed mapping still frees it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = 0;
          final int _cursorIndexOfTimeStamp = 1;
          final List<SfxItemFavorite> _result = new ArrayList<SfxItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new SfxItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // SELECT * leaves column order to the table, so indices are looked up by name.
  // getColumnIndexOrThrow throws IllegalArgumentException if either column is absent.
  @Override
  public Flowable<List<StickerItemFavorite>> getStickerFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM StickerItemFavorite WHERE stickerId LIKE ?";
    // One placeholder. stickerId is bound once here and stays bound for every later run of the
    // Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    // Lists only the item table, since this query reads nothing else.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"StickerItemFavorite"}, new Callable<List<StickerItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<StickerItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looked up once per run, before the loop, and then reused for every row.
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<StickerItemFavorite> _result = new ArrayList<StickerItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StickerItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new StickerItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Text favorites for one stickerId, matched as text through LIKE with the bound long.
  @Override
  public Flowable<List<TextItemFavorite>> getTextFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM TextItemFavorite WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    // Tied only to TextItemFavorite, because this query does not read a link table.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"TextItemFavorite"}, new Callable<List<TextItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<TextItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<TextItemFavorite> _result = new ArrayList<TextItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TextItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new TextItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Effect favorites for one stickerId, returned whether or not a store link row exists.
  @Override
  public Flowable<List<EffectItemFavorite>> getEffectFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM EffectItemFavorite WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"EffectItemFavorite"}, new Callable<List<EffectItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<EffectItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Name lookup keeps this mapping correct if the table's column order differs from the
          // adapter's column list.
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<EffectItemFavorite> _result = new ArrayList<EffectItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EffectItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new EffectItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Filter favorites for one stickerId. The list is empty when no row matches.
  @Override
  public Flowable<List<FilterItemFavorite>> getFilterFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM FilterItemFavorite WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"FilterItemFavorite"}, new Callable<List<FilterItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<FilterItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<FilterItemFavorite> _result = new ArrayList<FilterItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FilterItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new FilterItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Sound favorites for one stickerId, bound at position 1.
  @Override
  public Flowable<List<SoundItemFavorite>> getSoundFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM SoundItemFavorite WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SoundItemFavorite"}, new Callable<List<SoundItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<SoundItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if the stored table lacks a column named itemFavoriteTimeStamp on the next
          // line, before any rows are read.
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<SoundItemFavorite> _result = new ArrayList<SoundItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new SoundItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Sfx favorites for one stickerId, the last of the per-id reads.
  @Override
  public Flowable<List<SfxItemFavorite>> getSfxFavorites(final long stickerId) {
    final String _sql = "SELECT *  FROM SfxItemFavorite WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createFlowable(__db, false, new String[]{"SfxItemFavorite"}, new Callable<List<SfxItemFavorite>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<SfxItemFavorite> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found by name for each run, as in the other SELECT * reads.
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "itemFavoriteTimeStamp");
          final List<SfxItemFavorite> _result = new ArrayList<SfxItemFavorite>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxItemFavorite _item;
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item = new SfxItemFavorite(_tmpStickerId,_tmpTimeStamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Reports no converter classes. Every value this class binds or reads is a long, handled
  // directly by bindLong and getLong.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
