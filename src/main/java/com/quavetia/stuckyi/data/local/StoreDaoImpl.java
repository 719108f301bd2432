/*
 * Stores store-package data and per-type store link rows in a Room database and reads them back as
 * RxJava Single results or, for package views, as a Flowable. List and single-row writes pass
 * through insertion adapters that bind entity getters to INSERT OR REPLACE statements, and each
 * call runs in its own transaction so that one failing row rolls back the whole batch. Reads bind
 * a pooled RoomSQLiteQuery when the method is called, but the cursor is opened only inside the
 * returned callable. Package views are paired in memory with their StorePackageInfo rows: the view
 * query collects ids, fillPackageInfos loads the matching infos in batches of at most 999, and
 * every view is matched to its info inside one read transaction.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.store.StoreItemType;
import com.quavetia.stuckyi.data.api.model.store.StorePackageView;
import com.quavetia.stuckyi.data.local.model.StorePackageInfo;
import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreBridgeLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreEffectLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreFilterLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSfxLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSoundLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreStickerLinkInfo;
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreTextLinkInfo;
import com.quavetia.stuckyi.data.local.typeConverter.StoreTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.EmptyResultException;
import io.reactivex.Flowable;
import io.reactivex.Single;
import androidx.collection.LongSparseArray;
import unnamed.RxRoomHelper;
import unnamed.SqlPlaceholders;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements StoreLinkDao against a single RoomDatabase. Each field is built once in the
 * constructor and reused for every call. The only per-call state is the RoomSQLiteQuery that each
 * read method acquires, and that query is held until the callable that owns it is finalized.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreDaoImpl implements StoreLinkDao {
  // The one database every adapter, transaction and query in this class runs against. It is also
  // handed to each adapter's constructor, so all statements share its connection handling.
  private final RoomDatabase __db;
  // Writes StorePackageView rows. It maps 24 entity properties to 24 positional parameters,
  // encoding list, enum and nested values to text through StoreTypeConverter.
  private final EntityInsertionAdapter<StorePackageView> __insertAdapterOfStorePackageView;

  // Writes StorePackageInfo rows, which hold the seen flag and badge expiry that getPackageViews
  // attaches to each view.
  private final EntityInsertionAdapter<StorePackageInfo> __insertAdapterOfStorePackageInfo;

  // Writes sticker link rows. It is the only link adapter that also binds a third, nullable title
  // column.
  private final EntityInsertionAdapter<StoreStickerLinkInfo> __insertAdapterOfStoreStickerLinkInfo;

  // Writes text link rows as a pair of storeId and stickerId longs.
  private final EntityInsertionAdapter<StoreTextLinkInfo> __insertAdapterOfStoreTextLinkInfo;

  // Writes effect link rows with the same two-long shape as the text links.
  private final EntityInsertionAdapter<StoreEffectLinkInfo> __insertAdapterOfStoreEffectLinkInfo;

  // Writes filter link rows as storeId and stickerId.
  private final EntityInsertionAdapter<StoreFilterLinkInfo> __insertAdapterOfStoreFilterLinkInfo;

  // Writes bridge link rows as storeId and stickerId.
  private final EntityInsertionAdapter<StoreBridgeLinkInfo> __insertAdapterOfStoreBridgeLinkInfo;

  // Writes sound link rows as storeId and stickerId.
  private final EntityInsertionAdapter<StoreSoundLinkInfo> __insertAdapterOfStoreSoundLinkInfo;

  // Writes sfx link rows as storeId and stickerId.
  private final EntityInsertionAdapter<StoreSfxLinkInfo> __insertAdapterOfStoreSfxLinkInfo;

  // Builds every insertion adapter against the given database. No query runs here; each adapter
  // compiles its statement the first time it inserts.
  public StoreDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // The adapter's bind order must follow the column list in createQuery exactly. Parameter 1 is
    // id, parameter 24 is recommendIds, and reordering either side without the other would store
    // values in the wrong columns.
    this.__insertAdapterOfStorePackageView = new EntityInsertionAdapter<StorePackageView>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is deleted and the new
        // row is inserted in its place. Saving the same view twice therefore leaves one row that
        // holds the second call's values.
        return "INSERT OR REPLACE INTO `StorePackageView` (`id`,`costType`,`desc`,`itemIds`,`preview`,`previewImgs`,`previewImgsRatio`,`tag`,`thumbnail`,`thumbnailRatio`,`bannerThumbnail`,`bannerThumbnailRatio`,`title`,`type`,`loadingImg`,`loadingImgRatio`,`category`,`scheme`,`link`,`isNew`,`bannerTitle`,`bannerDesc`,`categoryId`,`recommendIds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StorePackageView value) {
        // id is a primitive long, so unlike the other columns it is bound without a null check.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The cost type is stored as the converter's string form. If the converter returns null,
        // the column gets SQL NULL instead of an empty string, and decodeCostType later receives
        // that null.
        _tmp = StoreTypeConverter.INSTANCE.encodeCostType(value.getCostType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDesc());
        }
        final String _tmp_1;
        // The whole itemIds list is packed into one text column by encodeLongList. getPackageViews
        // reverses this with decodeLongList, so the two must use matching formats.
        _tmp_1 = StoreTypeConverter.INSTANCE.encodeLongList(value.getItemIds());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        // The nested Preview object is encoded as a single string too, and decodePreview turns it
        // back into an object on read.
        _tmp_2 = StoreTypeConverter.INSTANCE.encodePreview(value.getPreview());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        // The preview image list and its ratio list are stored in two separate text columns. They
        // are encoded independently, so nothing here checks that their lengths agree.
        _tmp_3 = StoreTypeConverter.INSTANCE.encodeStringList(value.getPreviewImgs());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = StoreTypeConverter.INSTANCE.encodeDoubleList(value.getPreviewImgsRatio());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        if (value.getTag() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTag());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getThumbnail());
        }
        // Ratios are boxed Doubles. A missing ratio becomes SQL NULL rather than 0.0, which lets a
        // read tell "no ratio" apart from a real zero.
        if (value.getThumbnailRatio() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getThumbnailRatio());
        }
        if (value.getBannerThumbnail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBannerThumbnail());
        }
        if (value.getBannerThumbnailRatio() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getBannerThumbnailRatio());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTitle());
        }
        final String _tmp_5;
        // The item type is stored through the converter's string encoding, so changing how
        // encodeStoreItemType names values would stop existing rows from decoding to the same
        // type.
        _tmp_5 = StoreTypeConverter.INSTANCE.encodeStoreItemType(value.getType());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        if (value.getLoadingImg() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLoadingImg());
        }
        if (value.getLoadingImgRatio() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getLoadingImgRatio());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCategory());
        }
        if (value.getScheme() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getScheme());
        }
        if (value.getLink() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLink());
        }
        final Integer _tmp_6;
        // A nullable Boolean is mapped to three states: null becomes SQL NULL, true becomes 1 and
        // false becomes 0. The read path in getPackageViews maps any non-zero value back to true.
        if (value.isNew() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.isNew() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_6);
        }
        if (value.getBannerTitle() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getBannerTitle());
        }
        if (value.getBannerDesc() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getBannerDesc());
        }
        // categoryId is a boxed Integer widened to long for binding, and NULL is kept when it is
        // absent.
        if (value.getCategoryId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getCategoryId());
        }
        final String _tmp_7;
        // recommendIds uses the same list encoder as itemIds, so both columns share one text
        // format.
        _tmp_7 = StoreTypeConverter.INSTANCE.encodeLongList(value.getRecommendIds());
        if (_tmp_7 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_7);
        }
      }
    };
    // StorePackageInfo has three columns and no nullable fields, so every parameter is bound
    // directly.
    this.__insertAdapterOfStorePackageInfo = new EntityInsertionAdapter<StorePackageInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StorePackageInfo` (`id`,`newBadgeExpiryTimeMillis`,`hasSeen`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StorePackageInfo value) {
        stmt.bindLong(1, value.getId());
        // The badge expiry is stored as a raw long in milliseconds, exactly as the getter returns
        // it.
        stmt.bindLong(2, value.getNewBadgeExpiryTimeMillis());
        final int _tmp;
        // hasSeen is a primitive boolean, so the column always receives 0 or 1 and never NULL. For
        // example, true is stored as 1.
        _tmp = value.getHasSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    // Sticker links carry storeTitle in addition to the two ids. getStickerLink and
    // getStickerLinks read it back by name.
    this.__insertAdapterOfStoreStickerLinkInfo = new EntityInsertionAdapter<StoreStickerLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreStickerLinkInfo` (`storeId`,`stickerId`,`storeTitle`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreStickerLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
        // storeTitle is the only nullable link column, and it is bound as NULL when absent.
        if (value.getStoreTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStoreTitle());
        }
      }
    };
    // Text links store only the two ids. The second id column is named stickerId in this table as
    // well.
    this.__insertAdapterOfStoreTextLinkInfo = new EntityInsertionAdapter<StoreTextLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreTextLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreTextLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    // Effect links use the same two-id layout. With OR REPLACE, re-saving a pair that conflicts on
    // a key overwrites the existing row instead of failing.
    this.__insertAdapterOfStoreEffectLinkInfo = new EntityInsertionAdapter<StoreEffectLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreEffectLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreEffectLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    // Filter links are written with the same storeId-then-stickerId parameter order as the other
    // link tables.
    this.__insertAdapterOfStoreFilterLinkInfo = new EntityInsertionAdapter<StoreFilterLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreFilterLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreFilterLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    // Bridge links bind storeId to parameter 1 and stickerId to parameter 2, matching the column
    // list.
    this.__insertAdapterOfStoreBridgeLinkInfo = new EntityInsertionAdapter<StoreBridgeLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreBridgeLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreBridgeLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    // Sound links follow the two-id layout; there is no nullable column to check.
    this.__insertAdapterOfStoreSoundLinkInfo = new EntityInsertionAdapter<StoreSoundLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreSoundLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreSoundLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    // Sfx links are the last link table and use the same two-id binding.
    this.__insertAdapterOfStoreSfxLinkInfo = new EntityInsertionAdapter<StoreSfxLinkInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoreSfxLinkInfo` (`storeId`,`stickerId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreSfxLinkInfo value) {
        stmt.bindLong(1, value.getStoreId());
        stmt.bindLong(2, value.getStickerId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorePackageView WHERE id LIKE ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorePackageView WHERE id IN (?)";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorePackageView";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorePackageInfo WHERE id LIKE ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StorePackageInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreStickerLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreTextLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreEffectLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreFilterLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreBridgeLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreSoundLinkInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoreSfxLinkInfo";
        return _query;
      }
    };
  }

  // Inserts or replaces all the given views in one transaction. setTransactionSuccessful is
  // reached only after every row is written, so an exception partway through lets endTransaction
  // roll back the rows already inserted. An empty list opens and commits a transaction that writes
  // nothing.
  @Override
  public void replacePackageViews(final List<StorePackageView> views) {
    // This check rejects the call when the current thread is inside a suspending transaction,
    // which a blocking transaction cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStorePackageView.insert(views);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed. It commits only if
      // setTransactionSuccessful was reached first.
      __db.endTransaction();
    }
  }

  // Writes a single StorePackageInfo, replacing any row it conflicts with. This is how a package's
  // seen flag or badge expiry is updated in place.
  @Override
  public void savePackageInfo(final StorePackageInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStorePackageInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The batch form of savePackageInfo. All infos are committed together or not at all.
  @Override
  public void savePackageInfos(final List<StorePackageInfo> infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStorePackageInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves sticker links as one all-or-nothing batch, keeping each link's optional title.
  @Override
  public void saveStickerLinks(final List<StoreStickerLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreStickerLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves text links in a single transaction. A failure on any element discards the whole list.
  @Override
  public void saveTextLinks(final List<StoreTextLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreTextLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves effect links atomically, using the effect adapter's replace-on-conflict insert.
  @Override
  public void saveEffectLinks(final List<StoreEffectLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreEffectLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves filter links atomically in one transaction.
  @Override
  public void saveFilterLinks(final List<StoreFilterLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreFilterLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves bridge links atomically; an exception skips setTransactionSuccessful and rolls back.
  @Override
  public void saveBridgeLinks(final List<StoreBridgeLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreBridgeLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves sound links as one batch inside a transaction.
  @Override
  public void saveSoundLinks(final List<StoreSoundLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreSoundLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves sfx links as one batch, the last of the per-type save methods.
  @Override
  public void saveSfxLinks(final List<StoreSfxLinkInfo> links) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStoreSfxLinkInfo.insert(links);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default markPackageSeen logic with this DAO as the receiver, inside one
  // transaction. Any reads and writes that logic makes through this instance therefore commit or
  // roll back together. This method, unlike the adapter-based writes, does not first assert that
  // it is outside a suspending transaction.
  @Override
  public void markPackageSeen(final long packageId, final boolean seen) {
    __db.beginTransaction();
    try {
      StoreLinkDao.DefaultImpls.markPackageSeen(StoreDaoImpl.this, packageId, seen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the interface's default upsertPackageViews logic in a transaction, so the several DAO
  // calls it makes on this instance apply as one unit.
  @Override
  public void upsertPackageViews(final List<StorePackageView> views) {
    __db.beginTransaction();
    try {
      StoreLinkDao.DefaultImpls.upsertPackageViews(StoreDaoImpl.this, views);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Fills a map whose keys are package ids and whose values start as null, setting each key that
  // has a StorePackageInfo row to that row. Keys with no row keep null. The map is updated in
  // place and nothing is returned, so the caller reads results straight from the map it passed in.
  private void fillPackageInfos(
      final LongSparseArray<StorePackageInfo> _map) {
    // An empty map issues no query at all. This also avoids building an invalid "IN ()" clause.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are looked up in chunks of 999 keys
    if (_map.size() > 999) {
      LongSparseArray<StorePackageInfo> _tmpInnerMap = new LongSparseArray<StorePackageInfo>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Only keys are copied into the chunk. Its values start as null, and the recursive call
        // fills them.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // The recursive call sees exactly 999 keys, which is not more than 999, so it goes
          // straight to the single-query path instead of splitting again.
          fillPackageInfos(_tmpInnerMap);
          // putAll copies the chunk's results back into the caller's map, overwriting each key's
          // null placeholder with the loaded info or leaving it null.
          _map.putAll(_tmpInnerMap);
          // A fresh chunk is allocated rather than cleared, because its entries have already been
          // copied into the caller's map.
          _tmpInnerMap = new LongSparseArray<StorePackageInfo>(999);
          _tmpIndex = 0;
        }
      }
      // This handles the last partial chunk. When the key count is an exact multiple of 999, the
      // remainder counter is 0 and this branch is skipped.
      if (_tmpIndex > 0) {
        fillPackageInfos(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    // The IN clause gets one placeholder per key. For 3 keys, the SQL ends with "IN (?,?,?)".
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`newBadgeExpiryTimeMillis`,`hasSeen` FROM `StorePackageInfo` WHERE `id` IN (");
    final int _inputSize = _map.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, and LongSparseArray keeps keys sorted ascending.
    // Keys {7, 3} are therefore bound as 3 and then 7. The row order of the result does not
    // matter, because rows are matched back by id.
    for (int _i = 0; _i < _map.size(); _i++) {
      long _item = _map.keyAt(_i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      // If the id column is absent, no row can be matched, so every value stays null and the
      // method returns early.
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        // Rows with a NULL id cannot be matched to a key and are skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were requested are stored. containsKey guards against putting unrequested
        // keys into the caller's map.
        if (_map.containsKey(_tmpKey)) {
          final StorePackageInfo _item_1;
          final long _tmpId;
          // Columns are read by position because the SELECT lists them in the fixed order id,
          // newBadgeExpiryTimeMillis, hasSeen.
          _tmpId = _cursor.getLong(0);
          final long _tmpNewBadgeExpiryTimeMillis;
          _tmpNewBadgeExpiryTimeMillis = _cursor.getLong(1);
          final boolean _tmpHasSeen;
          final int _tmp;
          _tmp = _cursor.getInt(2);
          // Any non-zero stored value counts as seen, so 1 becomes true and 0 becomes false.
          _tmpHasSeen = _tmp != 0;
          _item_1 = new StorePackageInfo(_tmpId,_tmpNewBadgeExpiryTimeMillis,_tmpHasSeen);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Returns every StorePackageInfo row as a list. The statement is acquired when the method is
  // called, and the table is read each time the callable runs. An empty table gives an empty list
  // rather than an error.
  @Override
  public Single<List<StorePackageInfo>> getAllPackageInfos() {
    // Selecting with explicit aliases fixes the column order, so the loop below can read columns
    // by position 0, 1 and 2.
    final String _sql = "SELECT `StorePackageInfo`.`id` AS `id`, `StorePackageInfo`.`newBadgeExpiryTimeMillis` AS `newBadgeExpiryTimeMillis`, `StorePackageInfo`.`hasSeen` AS `hasSeen` FROM StorePackageInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<StorePackageInfo>>() {
      @Override
      public List<StorePackageInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is pre-sized to the cursor's row count, so adding rows does not grow it.
          final List<StorePackageInfo> _result = new ArrayList<StorePackageInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StorePackageInfo _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            final long _tmpNewBadgeExpiryTimeMillis;
            _tmpNewBadgeExpiryTimeMillis = _cursor.getLong(1);
            final boolean _tmpHasSeen;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            _tmpHasSeen = _tmp != 0;
            _item = new StorePackageInfo(_tmpId,_tmpNewBadgeExpiryTimeMillis,_tmpHasSeen);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is finalized. Until then it stays
      // bound and can be reused by repeated calls.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Loads the single StorePackageInfo whose id matches packageId. When no row matches, the
  // callable throws EmptyResultException, so the Single fails instead of emitting null.
  @Override
  public Single<StorePackageInfo> getPackageInfo(final long packageId) {
    // "SELECT *" leaves column positions to the table layout, so the code below looks columns up
    // by name.
    final String _sql = "SELECT * FROM StorePackageInfo WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long here, when the method is called, not when the Single runs.
    _statement.bindLong(_argIndex, packageId);
    return RxRoomHelper.createSingle(new Callable<StorePackageInfo>() {
      @Override
      public StorePackageInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails immediately if the table lacks an expected column, instead
          // of reading a wrong index later.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNewBadgeExpiryTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "newBadgeExpiryTimeMillis");
          final int _cursorIndexOfHasSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "hasSeen");
          final StorePackageInfo _result;
          // moveToFirst reads only the first matching row; any further matches are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNewBadgeExpiryTimeMillis;
            _tmpNewBadgeExpiryTimeMillis = _cursor.getLong(_cursorIndexOfNewBadgeExpiryTimeMillis);
            final boolean _tmpHasSeen;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasSeen);
            _tmpHasSeen = _tmp != 0;
            _result = new StorePackageInfo(_tmpId,_tmpNewBadgeExpiryTimeMillis,_tmpHasSeen);
          } else {
            _result = null;
          }
          // A missing row is reported as an exception that includes the query text, giving the
          // caller an error signal instead of a null value.
          if(_result == null) {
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

  // Streams all package views, each paired with its StorePackageInfo, as a Flowable of lists. The
  // view query and the batched info lookup run in one transaction, so both see the same database
  // state. A view whose info row is missing is still emitted, with a null info.
  @Override
  public Flowable<List<StorePackageViewInfo>> getPackageViews() {
    // The long alias list fixes the column order to match the fixed indices below. Adding or
    // moving a column requires updating both the alias list and those indices.
    final String _sql = "SELECT `storePackageView`.`id` AS `id`, `storePackageView`.`costType` AS `costType`, `storePackageView`.`desc` AS `desc`, `storePackageView`.`itemIds` AS `itemIds`, `storePackageView`.`preview` AS `preview`, `storePackageView`.`previewImgs` AS `previewImgs`, `storePackageView`.`previewImgsRatio` AS `previewImgsRatio`, `storePackageView`.`tag` AS `tag`, `storePackageView`.`thumbnail` AS `thumbnail`, `storePackageView`.`thumbnailRatio` AS `thumbnailRatio`, `storePackageView`.`bannerThumbnail` AS `bannerThumbnail`, `storePackageView`.`bannerThumbnailRatio` AS `bannerThumbnailRatio`, `storePackageView`.`title` AS `title`, `storePackageView`.`type` AS `type`, `storePackageView`.`loadingImg` AS `loadingImg`, `storePackageView`.`loadingImgRatio` AS `loadingImgRatio`, `storePackageView`.`category` AS `category`, `storePackageView`.`scheme` AS `scheme`, `storePackageView`.`link` AS `link`, `storePackageView`.`isNew` AS `isNew`, `storePackageView`.`bannerTitle` AS `bannerTitle`, `storePackageView`.`bannerDesc` AS `bannerDesc`, `storePackageView`.`categoryId` AS `categoryId`, `storePackageView`.`recommendIds` AS `recommendIds` FROM storePackageView";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both StorePackageInfo and storePackageView are passed as table names: the first is read
    // indirectly through fillPackageInfos, and the second is read by this query.
    return RxRoomHelper.createFlowable(__db, true, new String[]{"StorePackageInfo","storePackageView"}, new Callable<List<StorePackageViewInfo>>() {
      @Override
      public List<StorePackageViewInfo> call() throws Exception {
        // The transaction spans the main query and the info lookup, so a write landing between the
        // two cannot make a view's info inconsistent with the view rows just read.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Indices are constants matching the SELECT alias order, from id at 0 to recommendIds
            // at 23, so no name lookup is done per call.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfCostType = 1;
            final int _cursorIndexOfDesc = 2;
            final int _cursorIndexOfItemIds = 3;
            final int _cursorIndexOfPreview = 4;
            final int _cursorIndexOfPreviewImgs = 5;
            final int _cursorIndexOfPreviewImgsRatio = 6;
            final int _cursorIndexOfTag = 7;
            final int _cursorIndexOfThumbnail = 8;
            final int _cursorIndexOfThumbnailRatio = 9;
            final int _cursorIndexOfBannerThumbnail = 10;
            final int _cursorIndexOfBannerThumbnailRatio = 11;
            final int _cursorIndexOfTitle = 12;
            final int _cursorIndexOfType = 13;
            final int _cursorIndexOfLoadingImg = 14;
            final int _cursorIndexOfLoadingImgRatio = 15;
            final int _cursorIndexOfCategory = 16;
            final int _cursorIndexOfScheme = 17;
            final int _cursorIndexOfLink = 18;
            final int _cursorIndexOfIsNew = 19;
            final int _cursorIndexOfBannerTitle = 20;
            final int _cursorIndexOfBannerDesc = 21;
            final int _cursorIndexOfCategoryId = 22;
            final int _cursorIndexOfRecommendIds = 23;
            // First pass: every non-null view id is recorded as a key with a null value. Duplicate
            // ids collapse into one key, so ids 5, 9, 5 lead to one lookup for {5, 9}.
            LongSparseArray<StorePackageInfo> _collectionHasSeen = new LongSparseArray<StorePackageInfo>();
            while (_cursor.moveToNext()) {
              if (_cursor.isNull(_cursorIndexOfId)) {
                continue;
              }
              _collectionHasSeen.put(_cursor.getLong(_cursorIndexOfId), null);
            }
            // The cursor is rewound to before the first row so that the second pass below can walk
            // every row again from the start.
            _cursor.moveToPosition(-1);
            // One batched lookup replaces a query per view. After this call, each key holds its
            // info or remains null.
            fillPackageInfos(_collectionHasSeen);
            // The result keeps one entry per cursor row, in query order, including rows that share
            // an id.
            final List<StorePackageViewInfo> _result = new ArrayList<StorePackageViewInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final StorePackageView _tmpStorePackageView;
              // A row with every column NULL yields a null view rather than an object full of
              // nulls. The info for such a row is still looked up by id below.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfCostType) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfItemIds) && _cursor.isNull(_cursorIndexOfPreview) && _cursor.isNull(_cursorIndexOfPreviewImgs) && _cursor.isNull(_cursorIndexOfPreviewImgsRatio) && _cursor.isNull(_cursorIndexOfTag) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfThumbnailRatio) && _cursor.isNull(_cursorIndexOfBannerThumbnail) && _cursor.isNull(_cursorIndexOfBannerThumbnailRatio) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfLoadingImg) && _cursor.isNull(_cursorIndexOfLoadingImgRatio) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfScheme) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfIsNew) && _cursor.isNull(_cursorIndexOfBannerTitle) && _cursor.isNull(_cursorIndexOfBannerDesc) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfRecommendIds)) {
                _tmpStorePackageView = null;
              } else {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final StorePackageView.CostType _tmpCostType;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCostType)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfCostType);
                }
                // Decoders receive null for NULL columns. What each decoder returns for null
                // depends on StoreTypeConverter.
                _tmpCostType = StoreTypeConverter.INSTANCE.decodeCostType(_tmp);
                final String _tmpDesc;
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                  _tmpDesc = null;
                } else {
                  _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                }
                final List<Long> _tmpItemIds;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfItemIds)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getString(_cursorIndexOfItemIds);
                }
                // itemIds is decoded from the same text format that encodeLongList wrote in the
                // insertion adapter.
                _tmpItemIds = StoreTypeConverter.INSTANCE.decodeLongList(_tmp_1);
                final StorePackageView.Preview _tmpPreview;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getString(_cursorIndexOfPreview);
                }
                _tmpPreview = StoreTypeConverter.INSTANCE.decodePreview(_tmp_2);
                final List<String> _tmpPreviewImgs;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfPreviewImgs)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfPreviewImgs);
                }
                _tmpPreviewImgs = StoreTypeConverter.INSTANCE.decodeStringList(_tmp_3);
                final List<Double> _tmpPreviewImgsRatio;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfPreviewImgsRatio)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getString(_cursorIndexOfPreviewImgsRatio);
                }
                _tmpPreviewImgsRatio = StoreTypeConverter.INSTANCE.decodeDoubleList(_tmp_4);
                final String _tmpTag;
                if (_cursor.isNull(_cursorIndexOfTag)) {
                  _tmpTag = null;
                } else {
                  _tmpTag = _cursor.getString(_cursorIndexOfTag);
                }
                final String _tmpThumbnail;
                if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                  _tmpThumbnail = null;
                } else {
                  _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                }
                final Double _tmpThumbnailRatio;
                if (_cursor.isNull(_cursorIndexOfThumbnailRatio)) {
                  _tmpThumbnailRatio = null;
                } else {
                  // Ratio columns are read as doubles only when they are not NULL, so an absent
                  // ratio stays null instead of becoming 0.0.
                  _tmpThumbnailRatio = _cursor.getDouble(_cursorIndexOfThumbnailRatio);
                }
                final String _tmpBannerThumbnail;
                if (_cursor.isNull(_cursorIndexOfBannerThumbnail)) {
                  _tmpBannerThumbnail = null;
                } else {
                  _tmpBannerThumbnail = _cursor.getString(_cursorIndexOfBannerThumbnail);
                }
                final Double _tmpBannerThumbnailRatio;
                if (_cursor.isNull(_cursorIndexOfBannerThumbnailRatio)) {
                  _tmpBannerThumbnailRatio = null;
                } else {
                  _tmpBannerThumbnailRatio = _cursor.getDouble(_cursorIndexOfBannerThumbnailRatio);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                  _tmpTitle = null;
                } else {
                  _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final StoreItemType _tmpType;
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getString(_cursorIndexOfType);
                }
                // The stored type string is turned back into a StoreItemType by the converter,
                // mirroring encodeStoreItemType on write.
                _tmpType = StoreTypeConverter.INSTANCE.decodeStoreItemType(_tmp_5);
                final String _tmpLoadingImg;
                if (_cursor.isNull(_cursorIndexOfLoadingImg)) {
                  _tmpLoadingImg = null;
                } else {
                  _tmpLoadingImg = _cursor.getString(_cursorIndexOfLoadingImg);
                }
                final Double _tmpLoadingImgRatio;
                if (_cursor.isNull(_cursorIndexOfLoadingImgRatio)) {
                  _tmpLoadingImgRatio = null;
                } else {
                  _tmpLoadingImgRatio = _cursor.getDouble(_cursorIndexOfLoadingImgRatio);
                }
                final String _tmpCategory;
                if (_cursor.isNull(_cursorIndexOfCategory)) {
                  _tmpCategory = null;
                } else {
                  _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                }
                final String _tmpScheme;
                if (_cursor.isNull(_cursorIndexOfScheme)) {
                  _tmpScheme = null;
                } else {
                  _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
                }
                final String _tmpLink;
                if (_cursor.isNull(_cursorIndexOfLink)) {
                  _tmpLink = null;
                } else {
                  _tmpLink = _cursor.getString(_cursorIndexOfLink);
                }
                final Boolean _tmpIsNew;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getInt(_cursorIndexOfIsNew);
                }
                // The stored flag is decoded to three states: NULL becomes null, 0 becomes false,
                // and any other integer becomes true.
                _tmpIsNew = _tmp_6 == null ? null : _tmp_6 != 0;
                final String _tmpBannerTitle;
                if (_cursor.isNull(_cursorIndexOfBannerTitle)) {
                  _tmpBannerTitle = null;
                } else {
                  _tmpBannerTitle = _cursor.getString(_cursorIndexOfBannerTitle);
                }
                final String _tmpBannerDesc;
                if (_cursor.isNull(_cursorIndexOfBannerDesc)) {
                  _tmpBannerDesc = null;
                } else {
                  _tmpBannerDesc = _cursor.getString(_cursorIndexOfBannerDesc);
                }
                final Integer _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                  _tmpCategoryId = null;
                } else {
                  // categoryId is read back with getInt into a boxed Integer, and NULL is
                  // preserved as null.
                  _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                }
                final List<Long> _tmpRecommendIds;
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfRecommendIds)) {
                  _tmp_7 = null;
                } else {
                  _tmp_7 = _cursor.getString(_cursorIndexOfRecommendIds);
                }
                _tmpRecommendIds = StoreTypeConverter.INSTANCE.decodeLongList(_tmp_7);
                _tmpStorePackageView = new StorePackageView(_tmpId,_tmpCostType,_tmpDesc,_tmpItemIds,_tmpPreview,_tmpPreviewImgs,_tmpPreviewImgsRatio,_tmpTag,_tmpThumbnail,_tmpThumbnailRatio,_tmpBannerThumbnail,_tmpBannerThumbnailRatio,_tmpTitle,_tmpType,_tmpLoadingImg,_tmpLoadingImgRatio,_tmpCategory,_tmpScheme,_tmpLink,_tmpIsNew,_tmpBannerTitle,_tmpBannerDesc,_tmpCategoryId,_tmpRecommendIds);
              }
              final StorePackageInfo _tmpHasSeen;
              // A NULL id means no key was collected for this row, so its info is null.
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpHasSeen = null;
              } else {
                // The value from the first pass is either the loaded StorePackageInfo or null when
                // no info row exists for that id.
                _tmpHasSeen = _collectionHasSeen.get(_cursor.getLong(_cursorIndexOfId));
              }
              // Each result pairs a view with its info. Either side may be null, so consumers must
              // handle both.
              _result.add(new StorePackageViewInfo(_tmpStorePackageView,_tmpHasSeen));
            }
            // Marking the read-only transaction successful lets endTransaction commit normally
            // instead of rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the sticker link for storeId, including its optional title. If no row matches,
  // EmptyResultException fails the Single, and if several rows match, only the first is returned.
  @Override
  public Single<StoreStickerLinkInfo> getStickerLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreStickerLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreStickerLinkInfo>() {
      @Override
      public StoreStickerLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfStoreTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "storeTitle");
          final StoreStickerLinkInfo _result;
          // Only the first matching row is turned into a link object; the rest of the cursor is
          // not read.
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final String _tmpStoreTitle;
            // A NULL title is passed to the link as null, mirroring how the insertion adapter
            // stored an absent title.
            if (_cursor.isNull(_cursorIndexOfStoreTitle)) {
              _tmpStoreTitle = null;
            } else {
              _tmpStoreTitle = _cursor.getString(_cursorIndexOfStoreTitle);
            }
            _result = new StoreStickerLinkInfo(_tmpStoreId,_tmpStickerId,_tmpStoreTitle);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Returns every sticker link whose stickerId matches. Unlike getStickerLink, an empty match
  // gives an empty list rather than an error.
  @Override
  public Single<List<StoreStickerLinkInfo>> getStickerLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreStickerLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreStickerLinkInfo>>() {
      @Override
      public List<StoreStickerLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfStoreTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "storeTitle");
          // The list is pre-sized from the cursor count, and rows are added in cursor order.
          final List<StoreStickerLinkInfo> _result = new ArrayList<StoreStickerLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreStickerLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final String _tmpStoreTitle;
            if (_cursor.isNull(_cursorIndexOfStoreTitle)) {
              _tmpStoreTitle = null;
            } else {
              _tmpStoreTitle = _cursor.getString(_cursorIndexOfStoreTitle);
            }
            _item = new StoreStickerLinkInfo(_tmpStoreId,_tmpStickerId,_tmpStoreTitle);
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

  // Looks up the text link for storeId. When no row exists, EmptyResultException carries the query
  // text as its message.
  @Override
  public Single<StoreTextLinkInfo> getTextLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreTextLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreTextLinkInfo>() {
      @Override
      public StoreTextLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreTextLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            // Text links have no optional columns, so both ids are read directly as longs.
            _result = new StoreTextLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Lists every text link that points at the given stickerId. No match gives an empty list.
  @Override
  public Single<List<StoreTextLinkInfo>> getTextLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreTextLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreTextLinkInfo>>() {
      @Override
      public List<StoreTextLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreTextLinkInfo> _result = new ArrayList<StoreTextLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreTextLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreTextLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Fetches the effect link keyed by storeId; a missing row makes the Single fail with
  // EmptyResultException.
  @Override
  public Single<StoreEffectLinkInfo> getEffectLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreEffectLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreEffectLinkInfo>() {
      @Override
      public StoreEffectLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreEffectLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _result = new StoreEffectLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Gathers all effect links whose stickerId matches the argument and returns them in cursor
  // order.
  @Override
  public Single<List<StoreEffectLinkInfo>> getEffectLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreEffectLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreEffectLinkInfo>>() {
      @Override
      public List<StoreEffectLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreEffectLinkInfo> _result = new ArrayList<StoreEffectLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreEffectLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreEffectLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Returns the filter link for storeId. Columns are resolved by name because the query uses
  // "SELECT *".
  @Override
  public Single<StoreFilterLinkInfo> getFilterLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreFilterLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreFilterLinkInfo>() {
      @Override
      public StoreFilterLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreFilterLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _result = new StoreFilterLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          // Without this check the Single would have no value to emit for a missing row, so an
          // explicit exception is thrown instead.
          if(_result == null) {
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

  // Collects every filter link sharing the given stickerId. No match yields an empty list.
  @Override
  public Single<List<StoreFilterLinkInfo>> getFilterLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreFilterLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreFilterLinkInfo>>() {
      @Override
      public List<StoreFilterLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreFilterLinkInfo> _result = new ArrayList<StoreFilterLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreFilterLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreFilterLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Reads the bridge link for storeId, failing with EmptyResultException when the table has no
  // matching row.
  @Override
  public Single<StoreBridgeLinkInfo> getBridgeLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreBridgeLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreBridgeLinkInfo>() {
      @Override
      public StoreBridgeLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreBridgeLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _result = new StoreBridgeLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Returns all bridge links for a stickerId as a list that may be empty.
  @Override
  public Single<List<StoreBridgeLinkInfo>> getBridgeLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreBridgeLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreBridgeLinkInfo>>() {
      @Override
      public List<StoreBridgeLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreBridgeLinkInfo> _result = new ArrayList<StoreBridgeLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreBridgeLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreBridgeLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Loads the sound link for storeId and uses only the first matching row.
  @Override
  public Single<StoreSoundLinkInfo> getSoundLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreSoundLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreSoundLinkInfo>() {
      @Override
      public StoreSoundLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreSoundLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _result = new StoreSoundLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Lists the sound links attached to a stickerId. The statement is bound now, and the cursor is
  // read when the callable runs.
  @Override
  public Single<List<StoreSoundLinkInfo>> getSoundLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreSoundLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreSoundLinkInfo>>() {
      @Override
      public List<StoreSoundLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreSoundLinkInfo> _result = new ArrayList<StoreSoundLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreSoundLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreSoundLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Returns the sfx link for storeId, or fails the Single with EmptyResultException when none
  // exists.
  @Override
  public Single<StoreSfxLinkInfo> getSfxLink(final long storeId) {
    final String _sql = "SELECT * FROM StoreSfxLinkInfo WHERE storeId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, storeId);
    return RxRoomHelper.createSingle(new Callable<StoreSfxLinkInfo>() {
      @Override
      public StoreSfxLinkInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final StoreSfxLinkInfo _result;
          if (_cursor.moveToFirst()) {
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _result = new StoreSfxLinkInfo(_tmpStoreId,_tmpStickerId);
          } else {
            _result = null;
          }
          if(_result == null) {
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

  // Collects every sfx link with the given stickerId. The result list is sized from the cursor
  // count and is empty when nothing matches.
  @Override
  public Single<List<StoreSfxLinkInfo>> getSfxLinks(final long stickerId) {
    final String _sql = "SELECT * FROM StoreSfxLinkInfo WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stickerId);
    return RxRoomHelper.createSingle(new Callable<List<StoreSfxLinkInfo>>() {
      @Override
      public List<StoreSfxLinkInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final List<StoreSfxLinkInfo> _result = new ArrayList<StoreSfxLinkInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoreSfxLinkInfo _item;
            final long _tmpStoreId;
            _tmpStoreId = _cursor.getLong(_cursorIndexOfStoreId);
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            _item = new StoreSfxLinkInfo(_tmpStoreId,_tmpStickerId);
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

  // Returns an empty list, so no converter instances need to be supplied to this DAO.
  // StoreTypeConverter is reached directly through its INSTANCE singleton in every bind and read
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
