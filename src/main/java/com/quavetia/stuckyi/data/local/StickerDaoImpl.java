/*
 * Implements the sticker DAO on a Room database. The constructor builds one insertion adapter per
 * entity table it writes and a set of reusable SQL statements; the write methods bind arguments
 * into them and run them inside a transaction. Read methods acquire a pooled RoomSQLiteQuery and
 * wrap it in a Callable that runs it and maps the cursor through shared private readers and the
 * list and type converters. That Callable goes to RxRoomHelper either as a one-shot Maybe or as a
 * Flowable tied to the tables the query reads. Column positions, placeholder positions and
 * converter pairs must stay in step between writing and reading, since rows are read back by index
 * or by column name. Several operations delegate to StickerDao.DefaultImpls with this DAO, so
 * those default implementations call back into these same methods.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex;
import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View;
import com.quavetia.stuckyi.data.api.model.StickerV2View;
import com.quavetia.stuckyi.data.local.model.EffectStickerInfo;
import com.quavetia.stuckyi.data.local.model.GallerySticker;
import com.quavetia.stuckyi.data.local.model.MotionStickerInfo;
import com.quavetia.stuckyi.data.local.model.StickerHistory;
import com.quavetia.stuckyi.data.local.model.StickerInfo;
import com.quavetia.stuckyi.data.local.model.StickerStickerInfo;
import com.quavetia.stuckyi.data.local.model.TempStickerIdInfo;
import com.quavetia.stuckyi.data.local.model.TextPresetStickerInfo;
import com.quavetia.stuckyi.data.local.model.TextStickerInfo;
import com.quavetia.stuckyi.data.local.model.TransitionStickerInfo;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;
import com.quavetia.stuckyi.data.local.typeConverter.StickerTypeConverter;
import com.quavetia.stuckyi.data.sticker.Sticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.StickerCategory;
import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.SqlPlaceholders;
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Sticker tables access. Every write brackets its work between db.beginTransaction() and db.endTransaction(), and calls db.setTransactionSuccessful()
 * only after the work returned without throwing. g() sits in finally, so it runs on every path,
 * including a throwing one.
 */
public final class StickerDaoImpl implements StickerDao {
  /**
   * The database that every adapter, statement and query below is built on. The query Callables
   * read this field when they run, which may be long after the load method has returned.
   */
  private final RoomDatabase db;

  /**
   * Each insertion adapter pairs an INSERT OR REPLACE statement with a bind method whose 1-based
   * positions follow that statement's column list. With OR REPLACE, a new row that collides with
   * an existing one on a primary or unique key deletes the old row and takes its place instead of
   * aborting.
   */
  private final EntityInsertionAdapter<StickerHistory> stickerHistoryInsertionAdapter;

  private final EntityInsertionAdapter<GallerySticker> galleryStickerInsertionAdapter;

  /**
   * Writes the StickerCategoryIndex table. Its id column is bound as a string, unlike the numeric
   * ids of the other tables here.
   */
  private final EntityInsertionAdapter<StickerCategoryIndex> stickerCategoryIndexInsertionAdapter;

  private final EntityInsertionAdapter<StickerCategoryV2View> stickerCategoryV2ViewInsertionAdapter;

  /**
   * Writes StickerV2View rows in the same 21-column order that readStickerView reads by position.
   */
  private final EntityInsertionAdapter<StickerV2View> stickerV2ViewInsertionAdapter;

  /**
   * Apart from stickerInfoInsertionAdapter, the adapters from here to
   * textPresetStickerInfoInsertionAdapter each write a single stickerId column into their own
   * table. The join queries further down match those ids against StickerInfo and StickerV2View.
   */
  private final EntityInsertionAdapter<TextStickerInfo> textStickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<StickerStickerInfo> stickerStickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<StickerInfo> stickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<EffectStickerInfo> effectStickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<MotionStickerInfo> motionStickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<TransitionStickerInfo> transitionStickerInfoInsertionAdapter;

  private final EntityInsertionAdapter<TextPresetStickerInfo> textPresetStickerInfoInsertionAdapter;

  /**
   * Each SharedSQLiteStatement hands out its compiled statement through acquire() and takes it
   * back through release(). Callers bind arguments after acquire and release in a finally block
   * after endTransaction, so a throw never leaves the statement held.
   */
  private final SharedSQLiteStatement updateGalleryStickerStickerIdStatement;

  /**
   * Matches gallerySticker rows on their stickerId column, not on their own id;
   * deleteStickersByPackage passes its package id here.
   */
  private final SharedSQLiteStatement deleteGalleryStickersByStickerIdStatement;

  private final SharedSQLiteStatement deleteGalleryStickerStatement;

  /**
   * Matches stickerHistory rows on their own id column; deleteStickerHistory binds its stickerId
   * argument to it.
   */
  private final SharedSQLiteStatement deleteStickerHistoryByIdStatement;

  private final SharedSQLiteStatement deleteStickerInfoByStickerIdStatement;

  /**
   * The delete statements from here down take no arguments and empty their whole table. The
   * matching delete*Stickers methods acquire, execute and release them.
   */
  private final SharedSQLiteStatement deleteTextStickerInfoStatement;

  private final SharedSQLiteStatement deleteStickerStickerInfoStatement;

  private final SharedSQLiteStatement deleteEffectStickerInfoStatement;

  private final SharedSQLiteStatement deleteMotionStickerInfoStatement;

  private final SharedSQLiteStatement deleteTransitionStickerInfoStatement;

  private final SharedSQLiteStatement deleteTextPresetStickerInfoStatement;

  /**
   * Builds every adapter and shared statement once per DAO instance, so each later call only
   * acquires, binds and runs them. All fields are final and are set here before any method can use
   * them.
   */
  public StickerDaoImpl(RoomDatabase db) {
    this.db = db;
    this.stickerHistoryInsertionAdapter = new EntityInsertionAdapter<StickerHistory>(db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions below: 1 id, 2 timeStamp, 3 decoType, 4
        // categoryId, 5 localStickerType, 6 storePackageId. Adding a column means adding a
        // placeholder and a bind at the same position.
        return "INSERT OR REPLACE INTO `stickerHistory` (`id`,`timeStamp`,`decoType`,`categoryId`,`localStickerType`,`storePackageId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerHistory value) {
        statement.bindLong(1, value.getMId());
        statement.bindLong(2, value.getTimeStamp());
        statement.bindLong(3, value.getDecoType());
        statement.bindLong(4, value.getCategoryId());
        // The enum is stored as the converter's string form. A null result is bound as SQL NULL
        // because Android's bindString rejects a null value with IllegalArgumentException.
        // readStickerHistories reverses it with decodeLocalStickerType.
        final String _tmp = StickerTypeConverter.INSTANCE.encodeLocalStickerType(value.getLocalStickerType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        statement.bindLong(6, value.getStorePackageId());
      }
    };
    this.galleryStickerInsertionAdapter = new EntityInsertionAdapter<GallerySticker>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns the third argument into NULL when it is 0 and leaves any other value
        // as is. For example, mId 0 stores NULL in id and mId 42 stores 42.
        return "INSERT OR REPLACE INTO `gallerySticker` (`videoId`,`originalFilePath`,`id`,`stickerId`,`timeStamp`,`decoType`,`categoryId`) VALUES (?,?,nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GallerySticker value) {
        statement.bindLong(1, value.getVideoId());
        // originalFilePath is the only field given a null check here; the others are bound with
        // bindLong directly.
        if (value.getOriginalFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getOriginalFilePath());
        }
        // mId lands on the nullif placeholder, so this bind is where the zero-to-NULL rule of the
        // insert text applies.
        statement.bindLong(3, value.getMId());
        statement.bindLong(4, value.getStickerId());
        statement.bindLong(5, value.getTimeStamp());
        statement.bindLong(6, value.getDecoType());
        statement.bindLong(7, value.getCategoryId());
      }
    };
    this.stickerInfoInsertionAdapter = new EntityInsertionAdapter<StickerInfo>(db) {
      @Override
      public String createQuery() {
        // getNeedAutoDownloadStickers later compares downloadedVersion against
        // StickerV2View.version and picks rows whose downloadedVersion is lower.
        return "INSERT OR REPLACE INTO `StickerInfo` (`stickerId`,`version`,`downloadedVersion`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerInfo value) {
        statement.bindLong(1, value.getStickerId());
        statement.bindLong(2, value.getVersion());
        statement.bindLong(3, value.getDownloadedVersion());
      }
    };
    this.stickerCategoryIndexInsertionAdapter = new EntityInsertionAdapter<StickerCategoryIndex>(db) {
      @Override
      public String createQuery() {
        // ids comes first and id last; the bind order below follows this list, not the field order
        // of StickerCategoryIndex.
        return "INSERT OR REPLACE INTO `StickerCategoryIndex` (`ids`,`type`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerCategoryIndex value) {
        // ListConverter flattens the integer list into one text column. readStickerCategoryIndices
        // turns it back with deserializeIntList, so both sides must use the same converter pair.
        final String _tmp = ListConverter.INSTANCE.serializeIntList(value.getIds());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // The type is stored as the converter's string and decoded by decodeCategoryIndexType when
        // read; a null encoding becomes SQL NULL.
        final String _tmp_1 = StickerTypeConverter.INSTANCE.encodeCategoryIndexType(value.getType());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        // id is bound as text. deleteStickerCategoryIndices matches it with string arguments, so a
        // row is found only by the exact same string.
        if (value.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getId());
        }
      }
    };
    this.stickerCategoryV2ViewInsertionAdapter = new EntityInsertionAdapter<StickerCategoryV2View>(db) {
      @Override
      public String createQuery() {
        // Fifteen columns. loadStickerCategoryViews and loadStickerCategoryViewsLive select them
        // in this same order and read them by positions 0 to 14.
        return "INSERT OR REPLACE INTO `StickerCategoryV2View` (`id`,`defaultCategory`,`defaultCategoryCount`,`iconImage`,`thumbnail`,`iconsPerRow`,`imageEditLimit`,`myCategory`,`recommend`,`stickerIds`,`text`,`title`,`videoCategory`,`isNew`,`isContainsTemplateGroup`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerCategoryV2View value) {
        statement.bindLong(1, value.getId());
        // Each nullable boxed number is checked first, because a null would otherwise be unboxed
        // for bindLong and throw NullPointerException; null is stored as SQL NULL instead.
        if (value.getDefaultCategory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getDefaultCategory());
        }
        if (value.getDefaultCategoryCount() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.getDefaultCategoryCount());
        }
        if (value.getIconImage() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getIconImage());
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnail());
        }
        if (value.getIconsPerRow() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getIconsPerRow());
        }
        if (value.getImageEditLimit() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getImageEditLimit());
        }
        // Boolean fields keep three states: null stores NULL, true stores 1 and false stores 0.
        // readStickerCategoryView maps NULL back to null and any other number x to x != 0, so a
        // stored 2 would read as true.
        final Integer _tmp;
        final Boolean _tmp_1 = value.getMyCategory();
        if (_tmp_1 == null) {
          _tmp = null;
        } else {
          _tmp = _tmp_1 ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Integer _tmp_2;
        final Boolean _tmp_3 = value.getRecommend();
        if (_tmp_3 == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmp_3 ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_2);
        }
        // stickerIds uses the long-list converter, unlike the int-list columns elsewhere.
        // readStickerCategoryView decodes it with deserializeLongList, and the two must stay a
        // matching pair.
        final String _tmp_4 = ListConverter.INSTANCE.serializeLongList(value.getStickerIds());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_4);
        }
        if (value.getText() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getText());
        }
        if (value.getTitle() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getTitle());
        }
        final Integer _tmp_5;
        final Boolean _tmp_6 = value.getVideoCategory();
        if (_tmp_6 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_6 ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_5);
        }
        final Integer _tmp_7;
        // isNew and isContainsTemplateGroup follow the same null, 1, 0 encoding as myCategory.
        final Boolean _tmp_8 = value.isNew();
        if (_tmp_8 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_8 ? 1 : 0;
        }
        if (_tmp_7 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_7);
        }
        final Integer _tmp_9;
        final Boolean _tmp_10 = value.isContainsTemplateGroup();
        if (_tmp_10 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_10 ? 1 : 0;
        }
        if (_tmp_9 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_9);
        }
      }
    };
    this.stickerV2ViewInsertionAdapter = new EntityInsertionAdapter<StickerV2View>(db) {
      @Override
      public String createQuery() {
        // Twenty-one columns in the order readStickerView reads by position 0 to 20. The
        // positional projections in loadAllStickerViews and in the loadStickerViews callers list
        // them in this same order.
        return "INSERT OR REPLACE INTO `StickerV2View` (`_id`,`minDeviceLevel`,`downloadType`,`exceptMyTab`,`extension`,`mission`,`version`,`name`,`newMarkEndDate`,`relatedSoundIds`,`relatedStickerIds`,`sound`,`stickerType`,`thumbnail`,`thumbnailLarge`,`thumbnailPreview`,`thumbnailPreviewLarge`,`startDisplayDate`,`thumbnailResize`,`thumbnailSub`,`giphyData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerV2View value) {
        statement.bindLong(1, value.get_id());
        if (value.getMinDeviceLevel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getMinDeviceLevel());
        }
        // downloadType is stored as the converter's text. getNeedAutoDownloadStickers later
        // searches inside that stored text with LIKE, so the encoded form decides what its
        // substring search can match.
        final String _tmp = StickerTypeConverter.INSTANCE.encodeDownloadType(value.getDownloadType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // exceptMyTab uses the null, 1, 0 encoding; readStickerView and readStickerViewsByName
        // turn it back with != 0.
        final Integer _tmp_1;
        final Boolean _tmp_2 = value.getExceptMyTab();
        if (_tmp_2 == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp_2 ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        final String _tmp_3 = StickerTypeConverter.INSTANCE.encodeStickerExtension(value.getExtension());
        if (_tmp_3 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_3);
        }
        if (value.getMission() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getMission());
        }
        if (value.getVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getVersion());
        }
        if (value.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getName());
        }
        if (value.getNewMarkEndDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, value.getNewMarkEndDate());
        }
        // relatedSoundIds and relatedStickerIds are each flattened with serializeIntList and read
        // back with deserializeIntList.
        final String _tmp_4 = ListConverter.INSTANCE.serializeIntList(value.getRelatedSoundIds());
        if (_tmp_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_4);
        }
        final String _tmp_5 = ListConverter.INSTANCE.serializeIntList(value.getRelatedStickerIds());
        if (_tmp_5 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_5);
        }
        final Integer _tmp_6;
        final Boolean _tmp_7 = value.getSound();
        if (_tmp_7 == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _tmp_7 ? 1 : 0;
        }
        if (_tmp_6 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_6);
        }
        // The stickerType column is written with encodeEncryptType, and both StickerV2View readers
        // decode it with decodeEncryptType.
        final String _tmp_8 = StickerTypeConverter.INSTANCE.encodeEncryptType(value.getStickerType());
        if (_tmp_8 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_8);
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getThumbnail());
        }
        if (value.getThumbnailLarge() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getThumbnailLarge());
        }
        if (value.getThumbnailPreview() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getThumbnailPreview());
        }
        if (value.getThumbnailPreviewLarge() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getThumbnailPreviewLarge());
        }
        if (value.getStartDisplayDate() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, value.getStartDisplayDate());
        }
        if (value.getThumbnailResize() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, value.getThumbnailResize());
        }
        if (value.getThumbnailSub() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, value.getThumbnailSub());
        }
        // giphyData is stored as the converter's text and decoded with decodeGiphyData on read; a
        // null encoding becomes SQL NULL.
        final String _tmp_9 = StickerTypeConverter.INSTANCE.encodeGiphyData(value.getGiphyData());
        if (_tmp_9 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_9);
        }
      }
    };
    this.textStickerInfoInsertionAdapter = new EntityInsertionAdapter<TextStickerInfo>(db) {
      @Override
      public String createQuery() {
        // Single-column insert. OR REPLACE makes a key collision replace the existing row instead
        // of aborting the insert.
        return "INSERT OR REPLACE INTO `TextStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TextStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    this.stickerStickerInfoInsertionAdapter = new EntityInsertionAdapter<StickerStickerInfo>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StickerStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, StickerStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    this.effectStickerInfoInsertionAdapter = new EntityInsertionAdapter<EffectStickerInfo>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EffectStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EffectStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    this.motionStickerInfoInsertionAdapter = new EntityInsertionAdapter<MotionStickerInfo>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MotionStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MotionStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    this.transitionStickerInfoInsertionAdapter = new EntityInsertionAdapter<TransitionStickerInfo>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TransitionStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TransitionStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    this.textPresetStickerInfoInsertionAdapter = new EntityInsertionAdapter<TextPresetStickerInfo>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TextPresetStickerInfo` (`stickerId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TextPresetStickerInfo value) {
        statement.bindLong(1, value.getStickerId());
      }
    };
    // The first placeholder is the new stickerId and the second is the gallerySticker id to
    // change; updateStickerPackage binds them in that order.
    this.updateGalleryStickerStickerIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE gallerySticker SET stickerId= ? WHERE id LIKE ?";
      }
    };
    // The following statements without a field are created but not kept.
    this.deleteGalleryStickerStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Matches one gallerySticker by its id; deleteGallerySticker binds its argument here.
        return "DELETE FROM gallerySticker WHERE id LIKE ?";
      }
    };
    this.deleteGalleryStickersByStickerIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM gallerySticker WHERE stickerId LIKE ?";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM stickerHistory";
      }
    };
    this.deleteStickerHistoryByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Matches the history row id. The argument deleteStickerHistory passes is named stickerId
        // but lands on this id column.
        return "DELETE FROM stickerHistory WHERE id LIKE ?";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM stickerinfo";
      }
    };
    this.deleteStickerInfoByStickerIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Used by deleteStickerById.
        return "DELETE FROM stickerinfo WHERE stickerId LIKE ?";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StickerCategoryIndex";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StickerCategoryV2View";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StickerV2View";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StickerCategoryIndex WHERE id LIKE ?";
      }
    };
    this.deleteTextStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TextStickerInfo";
      }
    };
    this.deleteStickerStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM StickerStickerInfo";
      }
    };
    this.deleteEffectStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM EffectStickerInfo";
      }
    };
    this.deleteMotionStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM MotionStickerInfo";
      }
    };
    this.deleteTransitionStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TransitionStickerInfo";
      }
    };
    this.deleteTextPresetStickerInfoStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TextPresetStickerInfo";
      }
    };
  }

  /**
   * Inserts or replaces one gallery row and returns the row id that insertAndReturnId reports for
   * it.
   */
  @Override
  public long insertGallerySticker(GallerySticker gallerySticker) {
    // Room's guard that throws IllegalStateException when this blocking call comes from a
    // coroutine context inherited from a suspending transaction. It runs before any transaction is
    // opened.
    this.db.assertNotSuspendingTransaction();
    // Room's beginTransaction also refuses to run on the main thread unless main-thread queries
    // were allowed when the database was built.
    this.db.beginTransaction();
    try {
      // The result is read before setTransactionSuccessful. If insertAndReturnId throws, the
      // return is never reached and endTransaction rolls the insert back.
      long _result = this.galleryStickerInsertionAdapter.insertAndReturnId(gallerySticker);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Maybe<List<GallerySticker>> loadGalleryStickers() {
    // Positions 0 to 6 are videoId, originalFilePath, id, stickerId, timeStamp, decoType and
    // categoryId, which the loop reads by index. Rows come out highest timeStamp first.
    final String _sql = "SELECT `gallerySticker`.`videoId` AS `videoId`, `gallerySticker`.`originalFilePath` AS `originalFilePath`, `gallerySticker`.`id` AS `id`, `gallerySticker`.`stickerId` AS `stickerId`, `gallerySticker`.`timeStamp` AS `timeStamp`, `gallerySticker`.`decoType` AS `decoType`, `gallerySticker`.`categoryId` AS `categoryId` FROM gallerySticker ORDER BY timeStamp DESC";
    // A pooled query with zero arguments. The Callable below reuses it on every run, and its
    // finalize returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<List<GallerySticker>>() {
      @Override
      public List<GallerySticker> call() throws Exception {
        // Runs the query directly on db with no cursor copy and no cancellation signal. The cursor
        // is closed in finally even when mapping throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // getCount sizes the list to the row count, so no resizing happens while rows are added.
          final List<GallerySticker> _result = new ArrayList<GallerySticker>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GallerySticker _item;
            final String _tmpOriginalFilePath;
            if (_cursor.isNull(1)) {
              _tmpOriginalFilePath = null;
            } else {
              _tmpOriginalFilePath = _cursor.getString(1);
            }
            // GallerySticker takes only originalFilePath in its constructor. Every other column
            // goes through a setter, read by fixed position from the projection.
            _item = new GallerySticker(_tmpOriginalFilePath);
            _item.setVideoId(_cursor.getLong(0));
            _item.setMId(_cursor.getLong(2));
            _item.setStickerId(_cursor.getLong(3));
            _item.setTimeStamp(_cursor.getLong(4));
            _item.setDecoType(_cursor.getInt(5));
            _item.setCategoryId(_cursor.getLong(6));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing in finalize ties the pooled query's lifetime to the Callable. The same bound
      // statement can therefore run again on each subscription until the Callable is
      // garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<List<StickerV2View>> loadAllStickerViews() {
    // LIMIT 1 caps the result at one row, so the returned list holds zero or one StickerV2View
    // whatever the table size.
    final String _sql = "SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM StickerV2View LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<List<StickerV2View>>() {
      @Override
      public List<StickerV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<StickerV2View> _result = new ArrayList<StickerV2View>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Rows are mapped by position through readStickerView, which relies on the projection
            // order written above.
            _result.add(readStickerView(_cursor));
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

  // Reads one StickerV2View row whose columns are in the fixed select order.
  private static StickerV2View readStickerView(Cursor _cursor) {
    final StickerV2View _item;
    final Long _tmpId;
    // Columns are read in projection order. The string columns that need converting are kept raw
    // in _tmp_7, _tmp_9 and the others, and are decoded only when the item is built.
    _tmpId = _cursor.getLong(0);
    final String _tmpMinDeviceLevel;
    if (_cursor.isNull(1)) {
      _tmpMinDeviceLevel = null;
    } else {
      _tmpMinDeviceLevel = _cursor.getString(1);
    }
    final String _tmp_7;
    if (_cursor.isNull(2)) {
      _tmp_7 = null;
    } else {
      _tmp_7 = _cursor.getString(2);
    }
    final Boolean _tmpExceptMyTab;
    final Integer _tmp_8;
    if (_cursor.isNull(3)) {
      _tmp_8 = null;
    } else {
      _tmp_8 = _cursor.getInt(3);
    }
    if (_tmp_8 == null) {
      _tmpExceptMyTab = null;
    } else {
      // Any non-zero stored number reads as true and 0 as false; NULL stays null, mirroring how
      // the insertion adapter stored the Boolean.
      _tmpExceptMyTab = _tmp_8 != 0;
    }
    final String _tmp_9;
    if (_cursor.isNull(4)) {
      _tmp_9 = null;
    } else {
      _tmp_9 = _cursor.getString(4);
    }
    final String _tmpMission;
    if (_cursor.isNull(5)) {
      _tmpMission = null;
    } else {
      _tmpMission = _cursor.getString(5);
    }
    final Long _tmpVersion;
    if (_cursor.isNull(6)) {
      _tmpVersion = null;
    } else {
      _tmpVersion = _cursor.getLong(6);
    }
    final String _tmpName;
    if (_cursor.isNull(7)) {
      _tmpName = null;
    } else {
      _tmpName = _cursor.getString(7);
    }
    final Long _tmpNewMarkEndDate;
    if (_cursor.isNull(8)) {
      _tmpNewMarkEndDate = null;
    } else {
      _tmpNewMarkEndDate = _cursor.getLong(8);
    }
    final String _tmp_10;
    if (_cursor.isNull(9)) {
      _tmp_10 = null;
    } else {
      _tmp_10 = _cursor.getString(9);
    }
    final String _tmp_11;
    if (_cursor.isNull(10)) {
      _tmp_11 = null;
    } else {
      _tmp_11 = _cursor.getString(10);
    }
    final Boolean _tmpSound;
    final Integer _tmp_12;
    if (_cursor.isNull(11)) {
      _tmp_12 = null;
    } else {
      _tmp_12 = _cursor.getInt(11);
    }
    if (_tmp_12 == null) {
      _tmpSound = null;
    } else {
      _tmpSound = _tmp_12 != 0;
    }
    final String _tmp_13;
    if (_cursor.isNull(12)) {
      _tmp_13 = null;
    } else {
      _tmp_13 = _cursor.getString(12);
    }
    final String _tmpThumbnail;
    if (_cursor.isNull(13)) {
      _tmpThumbnail = null;
    } else {
      _tmpThumbnail = _cursor.getString(13);
    }
    final String _tmpThumbnailLarge;
    if (_cursor.isNull(14)) {
      _tmpThumbnailLarge = null;
    } else {
      _tmpThumbnailLarge = _cursor.getString(14);
    }
    final String _tmpThumbnailPreview;
    if (_cursor.isNull(15)) {
      _tmpThumbnailPreview = null;
    } else {
      _tmpThumbnailPreview = _cursor.getString(15);
    }
    final String _tmpThumbnailPreviewLarge;
    if (_cursor.isNull(16)) {
      _tmpThumbnailPreviewLarge = null;
    } else {
      _tmpThumbnailPreviewLarge = _cursor.getString(16);
    }
    final Long _tmpStartDisplayDate;
    if (_cursor.isNull(17)) {
      _tmpStartDisplayDate = null;
    } else {
      _tmpStartDisplayDate = _cursor.getLong(17);
    }
    final String _tmpThumbnailResize;
    if (_cursor.isNull(18)) {
      _tmpThumbnailResize = null;
    } else {
      _tmpThumbnailResize = _cursor.getString(18);
    }
    final String _tmpThumbnailSub;
    if (_cursor.isNull(19)) {
      _tmpThumbnailSub = null;
    } else {
      _tmpThumbnailSub = _cursor.getString(19);
    }
    final String _tmp_14;
    if (_cursor.isNull(20)) {
      _tmp_14 = null;
    } else {
      _tmp_14 = _cursor.getString(20);
    }
    _item = new StickerV2View();
    _item.set_id(_tmpId);
    _item.setMinDeviceLevel(_tmpMinDeviceLevel);
    // Converters turn the raw strings back into model types. Each decode must be the partner of
    // the encode used by stickerV2ViewInsertionAdapter for the same column.
    _item.setDownloadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_7));
    _item.setExceptMyTab(_tmpExceptMyTab);
    _item.setExtension(StickerTypeConverter.INSTANCE.decodeStickerExtension(_tmp_9));
    _item.setMission(_tmpMission);
    _item.setVersion(_tmpVersion);
    _item.setName(_tmpName);
    _item.setNewMarkEndDate(_tmpNewMarkEndDate);
    _item.setRelatedSoundIds(ListConverter.INSTANCE.deserializeIntList(_tmp_10));
    _item.setRelatedStickerIds(ListConverter.INSTANCE.deserializeIntList(_tmp_11));
    _item.setSound(_tmpSound);
    _item.setStickerType(StickerTypeConverter.INSTANCE.decodeEncryptType(_tmp_13));
    _item.setThumbnail(_tmpThumbnail);
    _item.setThumbnailLarge(_tmpThumbnailLarge);
    _item.setThumbnailPreview(_tmpThumbnailPreview);
    _item.setThumbnailPreviewLarge(_tmpThumbnailPreviewLarge);
    _item.setStartDisplayDate(_tmpStartDisplayDate);
    _item.setThumbnailResize(_tmpThumbnailResize);
    _item.setThumbnailSub(_tmpThumbnailSub);
    _item.setGiphyData(StickerTypeConverter.INSTANCE.decodeGiphyData(_tmp_14));
    return _item;
  }

  @Override
  public Maybe<StickerInfo> loadStickerInfoById(final long id) {
    // LIKE with a bound number compares the text forms of both sides, and digits contain no % or _
    // wildcards, so this acts as an exact match: stickerId 12 matches an argument of 12 but not 1
    // or 120.
    final String _sql = "SELECT * FROM stickerinfo  WHERE stickerId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createMaybe(new Callable<StickerInfo>() {
      @Override
      public StickerInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indices are found by name because SELECT * leaves the order to the table
          // definition. getColumnIndexOrThrow throws IllegalArgumentException if a column is
          // missing rather than reading the wrong one.
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final StickerInfo _result;
          // Only the first row is used; any further rows with the same stickerId are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpStickerId;
            _tmpStickerId = _cursor.getLong(_cursorIndexOfStickerId);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final long _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getLong(_cursorIndexOfDownloadedVersion);
            _result = new StickerInfo(_tmpStickerId,_tmpVersion,_tmpDownloadedVersion);
          } else {
            _result = null;
          }
          // No matching row gives null, which completes the Maybe empty.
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
  public void insertStickerHistoryWithSiblings(StickerHistory history) {
    // The transaction opened here wraps every call the default implementation makes back into this
    // DAO. Their own beginTransaction calls nest inside it, so the writes commit or roll back
    // together.
    this.db.beginTransaction();
    try {
      // Passes this DAO, so the default implementation's calls come back to the methods of this
      // class.
      StickerDao.DefaultImpls.insertStickerHistoryWithSiblings(StickerDaoImpl.this, history);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerHistoryOnly(StickerHistory stickerHistory) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Writes one stickerHistory row; an existing row with the same key is replaced.
      this.stickerHistoryInsertionAdapter.insert(stickerHistory);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Deletes stickerHistory rows whose timeStamp is at or below the given value and whose decoType
   * is in deco. With timeStamp 500 and deco [1, 3], the SQL ends with timeStamp <= ? AND decoType
   * IN (?,?) and binds 500, 1, 3.
   */
  @Override
  public void updateStickerCategory(long timeStamp, List<Integer> deco) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _sb = SqlPlaceholders.newStringBuilder();
    _sb.append("DELETE FROM stickerHistory WHERE timeStamp <= ");
    _sb.append("?");
    _sb.append(" AND decoType IN (");
    final int _inputSize = deco.size();
    // The binding loop below assumes one placeholder per element of deco, in list order, right
    // after the timeStamp placeholder.
    SqlPlaceholders.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    // Compiled on every call because the placeholder count depends on deco.size(), so it cannot
    // come from a shared statement.
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    // Index 1 is taken by timeStamp, so the deco values start at index 2.
    _argIndex = 2;
    for (Integer _item : deco) {
      // A null element is bound as NULL. Since decoType IN (NULL) is never true in SQL, a null
      // entry deletes nothing by itself.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction starts; only the delete runs inside it.
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Maybe<List<StickerHistory>> loadStickerHistoriesByType(final int deco) {
    // Same query as loadStickerHistories, but wrapped as a one-shot Maybe instead of an observed
    // Flowable.
    final String _sql = "SELECT * FROM stickerHistory WHERE decoType LIKE ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deco);
    return RxRoomHelper.createMaybe(new Callable<List<StickerHistory>>() {
      @Override
      public List<StickerHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerHistories(_cursor);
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
  public Flowable<List<StickerHistory>> loadStickerHistories(final int deco) {
    // Same SQL as loadStickerHistoriesByType. decoType LIKE with a bound number is an exact text
    // match: 2 matches decoType 2 but not 12.
    final String _sql = "SELECT * FROM stickerHistory WHERE decoType LIKE ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deco);
    // The table list names stickerHistory, the table this query reads, for the Flowable to
    // observe.
    return RxRoomHelper.createFlowable(db, false, new String[] {
        "stickerHistory"}, new Callable<List<StickerHistory>>() {
      @Override
      public List<StickerHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerHistories(_cursor);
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

  // Reads all stickerHistory rows of a SELECT * cursor.
  private static List<StickerHistory> readStickerHistories(Cursor _cursor) {
    // Indices are looked up once, before the loop, and reused for every row.
    final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
    final int _cursorIndexOfDecoType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoType");
    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
    final int _cursorIndexOfLocalStickerType = CursorUtil.getColumnIndexOrThrow(_cursor, "localStickerType");
    final int _cursorIndexOfStorePackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storePackageId");
    final List<StickerHistory> _result = new ArrayList<StickerHistory>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final StickerHistory _item;
      final long _tmpMId;
      _tmpMId = _cursor.getLong(_cursorIndexOfMId);
      final long _tmpTimeStamp;
      _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
      final int _tmpDecoType;
      _tmpDecoType = _cursor.getInt(_cursorIndexOfDecoType);
      final long _tmpCategoryId;
      _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
      final Sticker.LocalStickerType _tmpLocalStickerType;
      final String _tmp;
      // A NULL localStickerType is still passed to the decoder as null; what that yields is up to
      // decodeLocalStickerType.
      if (_cursor.isNull(_cursorIndexOfLocalStickerType)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfLocalStickerType);
      }
      _tmpLocalStickerType = StickerTypeConverter.INSTANCE.decodeLocalStickerType(_tmp);
      final long _tmpStorePackageId;
      _tmpStorePackageId = _cursor.getLong(_cursorIndexOfStorePackageId);
      // The constructor takes all six values in the insertion adapter's column order: id,
      // timeStamp, decoType, categoryId, localStickerType, storePackageId.
      _item = new StickerHistory(_tmpMId,_tmpTimeStamp,_tmpDecoType,_tmpCategoryId,_tmpLocalStickerType,_tmpStorePackageId);
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public Maybe<List<StickerHistory>> loadStickerHistoriesByPackage(final long pkgId,
      final int deco) {
    // pkgId is matched against the history id column. Both conditions are text LIKE comparisons
    // that act as exact matches for numbers, and with no ORDER BY the row order is not fixed.
    final String _sql = "SELECT * FROM stickerHistory WHERE id LIKE ? AND decoType LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pkgId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deco);
    return RxRoomHelper.createMaybe(new Callable<List<StickerHistory>>() {
      @Override
      public List<StickerHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerHistories(_cursor);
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
  public void insertStickerHistories(List<StickerHistory> histories) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // All histories are inserted inside one transaction. If one throws partway,
      // setTransactionSuccessful is skipped, and the rows already written in this call are rolled
      // back with it.
      this.stickerHistoryInsertionAdapter.insert(histories);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void mergeStickerHistories(int type, List<StickerHistory> histories) {
    // Wraps the default merge so every write it makes through this DAO lands in one transaction.
    this.db.beginTransaction();
    try {
      // D() is reached only after mergeStickerHistories returns without throwing.
      StickerDao.DefaultImpls.mergeStickerHistories(StickerDaoImpl.this, type, histories);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void updateStickerPackage(final long stickerId, final long id) {
    this.db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding, and its arguments stay bound on it until
    // release.
    final SupportSQLiteStatement _stmt = this.updateGalleryStickerStickerIdStatement.acquire();
    int _argIndex = 1;
    // Position 1 is the new stickerId and position 2 the gallerySticker id. So
    // updateStickerPackage(7, 3) sets stickerId 7 on the row whose id matches 3; swapping the
    // binds would update the wrong row.
    _stmt.bindLong(_argIndex, stickerId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Released after endTransaction and in finally, so the statement goes back even when the
      // update throws.
      this.updateGalleryStickerStickerIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteGallerySticker(final long id) {
    this.db.assertNotSuspendingTransaction();
    // Deletes the gallery row whose id matches the argument as text, which is an exact match for a
    // number.
    final SupportSQLiteStatement _stmt = this.deleteGalleryStickerStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteGalleryStickerStatement.release(_stmt);
    }
  }

  @Override
  public void deleteStickersByPackage(final long pkgId) {
    this.db.assertNotSuspendingTransaction();
    // Removes every gallerySticker row whose stickerId matches pkgId; the rows' own ids are not
    // consulted.
    final SupportSQLiteStatement _stmt = this.deleteGalleryStickersByStickerIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pkgId);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteGalleryStickersByStickerIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteStickerHistory(final long stickerId) {
    this.db.assertNotSuspendingTransaction();
    // stickerId is bound against the history id column, so this removes the history row with that
    // id.
    final SupportSQLiteStatement _stmt = this.deleteStickerHistoryByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stickerId);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteStickerHistoryByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteStickerById(final long id) {
    this.db.assertNotSuspendingTransaction();
    // Removes the StickerInfo row only. Rows with the same id in StickerV2View or in the
    // single-column kind tables stay as they are.
    final SupportSQLiteStatement _stmt = this.deleteStickerInfoByStickerIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteStickerInfoByStickerIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteStickersByIds(List<Long> ids) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // One placeholder per element of ids. For ids [4, 9] this becomes DELETE FROM stickerinfo
    // WHERE stickerId IN (?,?), with 4 bound at 1 and 9 at 2.
    _stringBuilder.append("DELETE FROM stickerinfo WHERE stickerId IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // Null elements are bound as NULL and match no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerCategoryIndices(List<StickerCategoryIndex> categoryIndices) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Writes all indices in one transaction; each one that collides on its key replaces the
      // existing row.
      this.stickerCategoryIndexInsertionAdapter.insert(categoryIndices);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteStickerCategoryIndices(List<String> ids) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // One placeholder per id string. The first id is bound at position 1 because no fixed argument
    // precedes the list.
    _stringBuilder.append("DELETE FROM StickerCategoryIndex WHERE id IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerCategories(List<StickerCategoryV2View> views) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Inserts the whole list with one reused compiled statement inside one transaction, so a
      // failure rolls back every row of this call.
      this.stickerCategoryV2ViewInsertionAdapter.insert(views);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerCategory(StickerCategoryV2View view) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Single-row version of insertStickerCategories, using the same adapter.
      this.stickerCategoryV2ViewInsertionAdapter.insert(view);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerViews(List<StickerV2View> stickerViews) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Writes the StickerV2View rows; their column order is the one readStickerView relies on.
      this.stickerV2ViewInsertionAdapter.insert(stickerViews);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteStickerCategoriesByIds(List<Integer> ids) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Deletes StickerCategoryV2View rows whose id is in ids. Null Integer elements bind NULL and
    // match nothing.
    _stringBuilder.append("DELETE FROM StickerCategoryV2View WHERE id IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteStickersInChunks(List<Long> ids) {
    // The outer transaction makes every delete the default implementation issues through this DAO
    // part of one unit. That unit commits only if the whole call returns normally.
    this.db.beginTransaction();
    try {
      StickerDao.DefaultImpls.deleteStickersInChunks(StickerDaoImpl.this, ids);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void replaceStickerData(List<StickerCategoryIndex> categoryIndices,
      List<StickerCategoryV2View> categories, List<StickerV2View> stickerViews, List<Long> stickerIds,
      StickerCategory stickerCategory) {
    // Wraps the default replace so its inserts and deletes commit together; a throw from any of
    // them rolls all of them back.
    this.db.beginTransaction();
    try {
      StickerDao.DefaultImpls.replaceStickerData(StickerDaoImpl.this, categoryIndices, categories,
          stickerViews, stickerIds, stickerCategory);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertTextStickers(List<TextStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds TextStickerInfo rows in one transaction; countTextStickers and the TextStickerInfo
      // observers read this table.
      this.textStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteTextStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties TextStickerInfo with the argument-free shared statement; nothing is bound after
    // acquire.
    final SupportSQLiteStatement _stmt = this.deleteTextStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteTextStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void insertStickers(List<StickerStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds rows to StickerStickerInfo, the table that the no-argument loadStickerViews and
      // loadStickerStickerInfos join on.
      this.stickerStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertStickerInfo(StickerInfo stickerInfo) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Writes one StickerInfo row, replacing any row it collides with.
      this.stickerInfoInsertionAdapter.insert(stickerInfo);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties StickerStickerInfo, not StickerInfo or StickerV2View.
    final SupportSQLiteStatement _stmt = this.deleteStickerStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteStickerStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void insertEffectStickers(List<EffectStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds EffectStickerInfo rows; loadEffectStickerViews and loadEffectStickerInfos join on
      // them.
      this.effectStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteEffectStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties EffectStickerInfo with the shared no-argument delete.
    final SupportSQLiteStatement _stmt = this.deleteEffectStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteEffectStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void insertMotionStickers(List<MotionStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds MotionStickerInfo rows in one transaction.
      this.motionStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteMotionStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties MotionStickerInfo; afterwards countMotionStickers reports 0.
    final SupportSQLiteStatement _stmt = this.deleteMotionStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteMotionStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void insertTransitionStickers(List<TransitionStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds TransitionStickerInfo rows in one transaction.
      this.transitionStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteTransitionStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties TransitionStickerInfo with the shared no-argument delete.
    final SupportSQLiteStatement _stmt = this.deleteTransitionStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteTransitionStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void insertTextPresetStickers(List<TextPresetStickerInfo> stickers) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Adds TextPresetStickerInfo rows in one transaction.
      this.textPresetStickerInfoInsertionAdapter.insert(stickers);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteTextPresetStickers() {
    this.db.assertNotSuspendingTransaction();
    // Empties TextPresetStickerInfo; the statement is released in finally after endTransaction.
    final SupportSQLiteStatement _stmt = this.deleteTextPresetStickerInfoStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteTextPresetStickerInfoStatement.release(_stmt);
    }
  }

  @Override
  public void deleteStickerPackages(List<Long> ids) {
    this.db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    // Deletes StickerV2View rows by _id; StickerInfo and kind-table rows for those ids stay.
    _stringBuilder.append("DELETE FROM StickerV2View WHERE _id IN (");
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public Maybe<GallerySticker> loadGallerySticker(final long videoId) {
    // Only the first matching row is used; no row completes the Maybe empty.
    final String _sql = "SELECT * FROM gallerySticker WHERE videoId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    return RxRoomHelper.createMaybe(new Callable<GallerySticker>() {
      @Override
      public GallerySticker call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Indices are found by name, since SELECT * does not fix the column order in the SQL
          // text.
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfOriginalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originalFilePath");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfDecoType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoType");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final GallerySticker _result;
          if(_cursor.moveToFirst()) {
            final String _tmpOriginalFilePath;
            if (_cursor.isNull(_cursorIndexOfOriginalFilePath)) {
              _tmpOriginalFilePath = null;
            } else {
              _tmpOriginalFilePath = _cursor.getString(_cursorIndexOfOriginalFilePath);
            }
            // As in loadGalleryStickers, the path goes to the constructor and the other columns go
            // through setters, here by looked-up index.
            _result = new GallerySticker(_tmpOriginalFilePath);
            _result.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
            _result.setMId(_cursor.getLong(_cursorIndexOfMId));
            _result.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            _result.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
            _result.setDecoType(_cursor.getInt(_cursorIndexOfDecoType));
            _result.setCategoryId(_cursor.getLong(_cursorIndexOfCategoryId));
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
  public Maybe<StickerCategoryV2View> loadStickerCategoryView(final int id) {
    // Looks up one category by id, compared as text with LIKE, which acts as an exact match for a
    // number.
    final String _sql = "SELECT * FROM StickerCategoryV2View  WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createMaybe(new Callable<StickerCategoryV2View>() {
      @Override
      public StickerCategoryV2View call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDefaultCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultCategory");
          final int _cursorIndexOfDefaultCategoryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultCategoryCount");
          final int _cursorIndexOfIconImage = CursorUtil.getColumnIndexOrThrow(_cursor, "iconImage");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfIconsPerRow = CursorUtil.getColumnIndexOrThrow(_cursor, "iconsPerRow");
          final int _cursorIndexOfImageEditLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "imageEditLimit");
          final int _cursorIndexOfMyCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "myCategory");
          final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
          final int _cursorIndexOfStickerIds = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerIds");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfVideoCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCategory");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfIsContainsTemplateGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isContainsTemplateGroup");
          final StickerCategoryV2View _result;
          if(_cursor.moveToFirst()) {
            // The name-based indices are handed to the shared reader; the positional callers pass
            // 0 to 14 instead.
            _result = readStickerCategoryView(_cursor, _cursorIndexOfId, _cursorIndexOfDefaultCategory,
                _cursorIndexOfDefaultCategoryCount, _cursorIndexOfIconImage, _cursorIndexOfThumbnail,
                _cursorIndexOfIconsPerRow, _cursorIndexOfImageEditLimit, _cursorIndexOfMyCategory,
                _cursorIndexOfRecommend, _cursorIndexOfStickerIds, _cursorIndexOfText, _cursorIndexOfTitle,
                _cursorIndexOfVideoCategory, _cursorIndexOfIsNew, _cursorIndexOfIsContainsTemplateGroup);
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

  // Reads the current row as a StickerCategoryV2View from the given column indices.
  private static StickerCategoryV2View readStickerCategoryView(Cursor _cursor, int _cursorIndexOfId,
      int _cursorIndexOfDefaultCategory, int _cursorIndexOfDefaultCategoryCount, int _cursorIndexOfIconImage,
      int _cursorIndexOfThumbnail, int _cursorIndexOfIconsPerRow, int _cursorIndexOfImageEditLimit,
      int _cursorIndexOfMyCategory, int _cursorIndexOfRecommend, int _cursorIndexOfStickerIds,
      int _cursorIndexOfText, int _cursorIndexOfTitle, int _cursorIndexOfVideoCategory, int _cursorIndexOfIsNew,
      int _cursorIndexOfIsContainsTemplateGroup) {
    final StickerCategoryV2View _item;
    final int _tmpId;
    // id is read with getInt into an int; the other number columns are nullable and are checked
    // with isNull first.
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    final Integer _tmpDefaultCategory;
    if (_cursor.isNull(_cursorIndexOfDefaultCategory)) {
      _tmpDefaultCategory = null;
    } else {
      _tmpDefaultCategory = _cursor.getInt(_cursorIndexOfDefaultCategory);
    }
    final Integer _tmpDefaultCategoryCount;
    if (_cursor.isNull(_cursorIndexOfDefaultCategoryCount)) {
      _tmpDefaultCategoryCount = null;
    } else {
      _tmpDefaultCategoryCount = _cursor.getInt(_cursorIndexOfDefaultCategoryCount);
    }
    final String _tmpIconImage;
    if (_cursor.isNull(_cursorIndexOfIconImage)) {
      _tmpIconImage = null;
    } else {
      _tmpIconImage = _cursor.getString(_cursorIndexOfIconImage);
    }
    final String _tmpThumbnail;
    if (_cursor.isNull(_cursorIndexOfThumbnail)) {
      _tmpThumbnail = null;
    } else {
      _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
    }
    final Integer _tmpIconsPerRow;
    if (_cursor.isNull(_cursorIndexOfIconsPerRow)) {
      _tmpIconsPerRow = null;
    } else {
      _tmpIconsPerRow = _cursor.getInt(_cursorIndexOfIconsPerRow);
    }
    final Integer _tmpImageEditLimit;
    if (_cursor.isNull(_cursorIndexOfImageEditLimit)) {
      _tmpImageEditLimit = null;
    } else {
      _tmpImageEditLimit = _cursor.getInt(_cursorIndexOfImageEditLimit);
    }
    // Each Boolean column is read as a nullable Integer first and then mapped: NULL to null, 0 to
    // false, any other value to true.
    final Boolean _tmpMyCategory;
    final Integer _tmp;
    if (_cursor.isNull(_cursorIndexOfMyCategory)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getInt(_cursorIndexOfMyCategory);
    }
    if (_tmp == null) {
      _tmpMyCategory = null;
    } else {
      _tmpMyCategory = _tmp != 0;
    }
    final Boolean _tmpRecommend;
    final Integer _tmp_1;
    if (_cursor.isNull(_cursorIndexOfRecommend)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
    }
    if (_tmp_1 == null) {
      _tmpRecommend = null;
    } else {
      _tmpRecommend = _tmp_1 != 0;
    }
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfStickerIds)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfStickerIds);
    }
    final String _tmpText;
    if (_cursor.isNull(_cursorIndexOfText)) {
      _tmpText = null;
    } else {
      _tmpText = _cursor.getString(_cursorIndexOfText);
    }
    final String _tmpTitle;
    if (_cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final Boolean _tmpVideoCategory;
    final Integer _tmp_3;
    if (_cursor.isNull(_cursorIndexOfVideoCategory)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = _cursor.getInt(_cursorIndexOfVideoCategory);
    }
    if (_tmp_3 == null) {
      _tmpVideoCategory = null;
    } else {
      _tmpVideoCategory = _tmp_3 != 0;
    }
    final Boolean _tmpIsNew;
    final Integer _tmp_4;
    if (_cursor.isNull(_cursorIndexOfIsNew)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = _cursor.getInt(_cursorIndexOfIsNew);
    }
    if (_tmp_4 == null) {
      _tmpIsNew = null;
    } else {
      _tmpIsNew = _tmp_4 != 0;
    }
    final Boolean _tmpIsContainsTemplateGroup;
    final Integer _tmp_5;
    if (_cursor.isNull(_cursorIndexOfIsContainsTemplateGroup)) {
      _tmp_5 = null;
    } else {
      _tmp_5 = _cursor.getInt(_cursorIndexOfIsContainsTemplateGroup);
    }
    if (_tmp_5 == null) {
      _tmpIsContainsTemplateGroup = null;
    } else {
      _tmpIsContainsTemplateGroup = _tmp_5 != 0;
    }
    _item = new StickerCategoryV2View();
    _item.setId(_tmpId);
    _item.setDefaultCategory(_tmpDefaultCategory);
    _item.setDefaultCategoryCount(_tmpDefaultCategoryCount);
    _item.setIconImage(_tmpIconImage);
    _item.setThumbnail(_tmpThumbnail);
    _item.setIconsPerRow(_tmpIconsPerRow);
    _item.setImageEditLimit(_tmpImageEditLimit);
    _item.setMyCategory(_tmpMyCategory);
    _item.setRecommend(_tmpRecommend);
    // deserializeLongList is the partner of the serializeLongList used when the row was written.
    _item.setStickerIds(ListConverter.INSTANCE.deserializeLongList(_tmp_2));
    _item.setText(_tmpText);
    _item.setTitle(_tmpTitle);
    _item.setVideoCategory(_tmpVideoCategory);
    // setNew and setContainsTemplateGroup take the values read from isNew and
    // isContainsTemplateGroup.
    _item.setNew(_tmpIsNew);
    _item.setContainsTemplateGroup(_tmpIsContainsTemplateGroup);
    return _item;
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadStickerTempIds() {
    // Each of these six methods passes its table's stickerId query together with that table's
    // name, so the Flowable observes the table it reads.
    return loadTempIds("SELECT stickerId FROM StickerStickerInfo", "StickerStickerInfo");
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadTextTempIds() {
    return loadTempIds("SELECT stickerId FROM TextStickerInfo", "TextStickerInfo");
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadEffectTempIds() {
    return loadTempIds("SELECT stickerId FROM EffectStickerInfo", "EffectStickerInfo");
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadMotionTempIds() {
    return loadTempIds("SELECT stickerId FROM MotionStickerInfo", "MotionStickerInfo");
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadTransitionTempIds() {
    return loadTempIds("SELECT stickerId FROM TransitionStickerInfo", "TransitionStickerInfo");
  }

  @Override
  public Flowable<List<TempStickerIdInfo>> loadTextPresetTempIds() {
    return loadTempIds("SELECT stickerId FROM TextPresetStickerInfo", "TextPresetStickerInfo");
  }

  // Observes the sticker ids of one table.
  private Flowable<List<TempStickerIdInfo>> loadTempIds(final String _sql, final String table) {
    // The SQL has no arguments, and the single selected column is stickerId at position 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(db, false, new String[] {
        table}, new Callable<List<TempStickerIdInfo>>() {
      @Override
      public List<TempStickerIdInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<TempStickerIdInfo> _result = new ArrayList<TempStickerIdInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TempStickerIdInfo _item;
            final long _tmpStickerId;
            // stickerId is read with getLong at position 0, matching the one-column SELECT.
            _tmpStickerId = _cursor.getLong(0);
            _item = new TempStickerIdInfo(_tmpStickerId);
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
  public Flowable<List<TempStickerIdInfo>> getTempIdsByType(StickerCategory stickerCategory) {
    // Delegates to the default implementation with no transaction of its own.
    return StickerDao.DefaultImpls.getTempIdsByType(StickerDaoImpl.this, stickerCategory);
  }

  @Override
  public Maybe<Integer> countMotionStickers() {
    // Each count method passes a count(*) over one table to countRows.
    return countRows("SELECT count(*) FROM MotionStickerInfo");
  }

  @Override
  public Maybe<Integer> countTransitionStickers() {
    return countRows("SELECT count(*) FROM TransitionStickerInfo");
  }

  @Override
  public Maybe<Integer> countStickers() {
    return countRows("SELECT count(*) FROM StickerStickerInfo");
  }

  @Override
  public Maybe<Integer> countEffectStickers() {
    return countRows("SELECT count(*) FROM EffectStickerInfo");
  }

  @Override
  public Maybe<Integer> countTextStickers() {
    return countRows("SELECT count(*) FROM TextStickerInfo");
  }

  @Override
  public Maybe<Integer> countTextPresetStickers() {
    return countRows("SELECT count(*) FROM TextPresetStickerInfo");
  }

  // Runs a count(*) query; an empty or null result completes the Maybe empty.
  private Maybe<Integer> countRows(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // count(*) always yields one row with a non-null number, so for these queries an empty
          // table gives 0 rather than an empty Maybe. The null branch applies only to a query that
          // can return no row or NULL.
          if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
  public Maybe<Integer> getCountByType(StickerCategory stickerCategory) {
    // Delegates to the default implementation, passing this DAO.
    return StickerDao.DefaultImpls.getCountByType(this, stickerCategory);
  }

  @Override
  public Flowable<List<StickerCategoryIndex>> loadStickerCategoryIndices() {
    // Projection positions are 0 ids, 1 type and 2 id, the order readStickerCategoryIndices reads.
    final String _sql = "SELECT `StickerCategoryIndex`.`ids` AS `ids`, `StickerCategoryIndex`.`type` AS `type`, `StickerCategoryIndex`.`id` AS `id` FROM StickerCategoryIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(db, false, new String[] {
        "StickerCategoryIndex"}, new Callable<List<StickerCategoryIndex>>() {
      @Override
      public List<StickerCategoryIndex> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerCategoryIndices(_cursor);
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
  public Maybe<List<StickerCategoryIndex>> loadStickerCategoryIndicesOnce() {
    // Same query as loadStickerCategoryIndices, run once as a Maybe instead of an observed
    // Flowable.
    final String _sql = "SELECT `StickerCategoryIndex`.`ids` AS `ids`, `StickerCategoryIndex`.`type` AS `type`, `StickerCategoryIndex`.`id` AS `id` FROM StickerCategoryIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<List<StickerCategoryIndex>>() {
      @Override
      public List<StickerCategoryIndex> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerCategoryIndices(_cursor);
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

  // Reads all rows of the ids, type, id projection.
  private static List<StickerCategoryIndex> readStickerCategoryIndices(Cursor _cursor) {
    final List<StickerCategoryIndex> _result = new ArrayList<StickerCategoryIndex>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final StickerCategoryIndex _item;
      // Built with the no-argument constructor and then filled by setters.
      _item = new StickerCategoryIndex();
      final String _tmp;
      if (_cursor.isNull(0)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(0);
      }
      // The ids text is turned back into an int list with the partner of serializeIntList.
      _item.setIds(ListConverter.INSTANCE.deserializeIntList(_tmp));
      final String _tmp_1;
      if (_cursor.isNull(1)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(1);
      }
      _item.setType(StickerTypeConverter.INSTANCE.decodeCategoryIndexType(_tmp_1));
      final String _tmpId;
      if (_cursor.isNull(2)) {
        _tmpId = null;
      } else {
        _tmpId = _cursor.getString(2);
      }
      _item.setId(_tmpId);
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public Flowable<List<StickerInfo>> loadAllStickerInfos() {
    // All StickerInfo rows with no ORDER BY, so their order is whatever SQLite returns.
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM StickerInfo",
        new String[] {"StickerInfo"});
  }

  @Override
  public Maybe<List<StickerInfo>> loadStickerInfosOnce() {
    // Same projection as loadAllStickerInfos, as a one-shot Maybe.
    final String _sql = "SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM StickerInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<List<StickerInfo>>() {
      @Override
      public List<StickerInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerInfos(_cursor);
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
  public Flowable<List<StickerInfo>> loadStickerStickerInfos() {
    // The comma join with ON behaves as an inner join: only stickerIds present in both tables come
    // out, sorted ascending. With StickerStickerInfo ids 3 and 5 and StickerInfo ids 1, 3 and 5,
    // the result holds 3 then 5.
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM StickerStickerInfo, StickerInfo ON StickerStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"StickerStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> loadTextStickerInfos() {
    // Same join and order as the StickerStickerInfo variant, with TextStickerInfo; both tables are
    // observed.
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM TextStickerInfo, StickerInfo ON TextStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"TextStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> loadTextPresetStickerInfos() {
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM TextPresetStickerInfo, StickerInfo ON TextPresetStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"TextPresetStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> loadMotionStickerInfos() {
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM MotionStickerInfo, StickerInfo ON MotionStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"MotionStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> loadTransitionStickerInfos() {
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM TransitionStickerInfo, StickerInfo ON TransitionStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"TransitionStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> loadEffectStickerInfos() {
    return loadStickerInfos("SELECT `StickerInfo`.`stickerId` AS `stickerId`, `StickerInfo`.`version` AS `version`, `StickerInfo`.`downloadedVersion` AS `downloadedVersion` FROM EffectStickerInfo, StickerInfo ON EffectStickerInfo.stickerId = StickerInfo.stickerId ORDER BY StickerInfo.stickerId ASC",
        new String[] {"EffectStickerInfo","StickerInfo"});
  }

  @Override
  public Flowable<List<StickerInfo>> getStickerInfosByType(StickerCategory stickerCategory) {
    // Delegates to the default implementation, passing this DAO.
    return StickerDao.DefaultImpls.getStickerInfosByType(this, stickerCategory);
  }

  // Observes a StickerInfo projection over the given tables.
  private Flowable<List<StickerInfo>> loadStickerInfos(final String _sql, final String[] tables) {
    // The table array is passed through unchanged, so callers must list every table their SQL
    // reads.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(db, false, tables, new Callable<List<StickerInfo>>() {
      @Override
      public List<StickerInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerInfos(_cursor);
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

  // Reads all rows of the stickerId, version, downloadedVersion projection.
  private static List<StickerInfo> readStickerInfos(Cursor _cursor) {
    // Positions 0, 1 and 2 are stickerId, version and downloadedVersion; every caller projects the
    // StickerInfo columns in this order.
    final List<StickerInfo> _result = new ArrayList<StickerInfo>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final StickerInfo _item;
      final long _tmpStickerId;
      _tmpStickerId = _cursor.getLong(0);
      final long _tmpVersion;
      _tmpVersion = _cursor.getLong(1);
      final long _tmpDownloadedVersion;
      _tmpDownloadedVersion = _cursor.getLong(2);
      _item = new StickerInfo(_tmpStickerId,_tmpVersion,_tmpDownloadedVersion);
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public Flowable<List<StickerCategoryV2View>> loadStickerCategoryViewsLive() {
    // Same projection as loadStickerCategoryViews, but as a Flowable on StickerCategoryV2View.
    final String _sql = "SELECT `StickerCategoryV2View`.`id` AS `id`, `StickerCategoryV2View`.`defaultCategory` AS `defaultCategory`, `StickerCategoryV2View`.`defaultCategoryCount` AS `defaultCategoryCount`, `StickerCategoryV2View`.`iconImage` AS `iconImage`, `StickerCategoryV2View`.`thumbnail` AS `thumbnail`, `StickerCategoryV2View`.`iconsPerRow` AS `iconsPerRow`, `StickerCategoryV2View`.`imageEditLimit` AS `imageEditLimit`, `StickerCategoryV2View`.`myCategory` AS `myCategory`, `StickerCategoryV2View`.`recommend` AS `recommend`, `StickerCategoryV2View`.`stickerIds` AS `stickerIds`, `StickerCategoryV2View`.`text` AS `text`, `StickerCategoryV2View`.`title` AS `title`, `StickerCategoryV2View`.`videoCategory` AS `videoCategory`, `StickerCategoryV2View`.`isNew` AS `isNew`, `StickerCategoryV2View`.`isContainsTemplateGroup` AS `isContainsTemplateGroup` FROM StickerCategoryV2View";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(db, false, new String[] {
        "StickerCategoryV2View"}, new Callable<List<StickerCategoryV2View>>() {
      @Override
      public List<StickerCategoryV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<StickerCategoryV2View> _result = new ArrayList<StickerCategoryV2View>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Positions 0 to 14 follow the projection order above, which is also the adapter's
            // column order.
            _result.add(readStickerCategoryView(_cursor, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14));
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
  public Flowable<List<StickerV2View>> loadStickerStickerViews() {
    // Reads StickerV2View alone, ordered by _id ascending. It does not join StickerStickerInfo;
    // the no-argument loadStickerViews does that.
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM StickerV2View ORDER BY StickerV2View._id ASC",
        new String[] {"StickerV2View"});
  }

  @Override
  public Maybe<List<StickerV2View>> loadStickerViewByPackageId(final long id) {
    // SELECT * by _id with a text LIKE on the number; the list holds every matching row, zero or
    // more.
    final String _sql = "SELECT * FROM StickerV2View WHERE _id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createMaybe(new Callable<List<StickerV2View>>() {
      @Override
      public List<StickerV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // false skips the second version read that getNeedAutoDownloadStickers asks for.
          return readStickerViewsByName(_cursor, false);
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
  public Maybe<List<StickerV2View>> loadStickerViewsByIds(List<Long> packageIds) {
    StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    _stringBuilder.append("SELECT * FROM StickerV2View WHERE _id IN (");
    final int _inputSize = packageIds.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size; no fixed argument precedes the placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id takes the next placeholder, starting at 1; null ids bind NULL and match nothing.
    for (Long _item : packageIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    return RxRoomHelper.createMaybe(new Callable<List<StickerV2View>>() {
      @Override
      public List<StickerV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readStickerViewsByName(_cursor, false);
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
  public Maybe<List<StickerV2View>> getNeedAutoDownloadStickers(String downloadType) {
    // Joins StickerV2View with stickerInfo on three conditions: downloadType contains the argument
    // as a substring, the ids match, and downloadedVersion is below the view's version. A sticker
    // with downloadedVersion 2 and version 3 is returned; with version 2 or NULL it is not, since
    // a comparison with NULL is never true. '%' and '_' in the argument act as wildcards, and LIKE
    // ignores ASCII letter case.
    final String _sql = "SELECT * FROM StickerV2View INNER JOIN stickerInfo ON downloadType LIKE '%' || ? || '%' AND stickerInfo.stickerId = StickerV2View._id AND stickerInfo.downloadedVersion < StickerV2View.version ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null downloadType makes '%' || NULL || '%' evaluate to NULL, so LIKE is never true and the
    // result is an empty list.
    if (downloadType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadType);
    }
    return RxRoomHelper.createMaybe(new Callable<List<StickerV2View>>() {
      @Override
      public List<StickerV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // true makes the reader look up and read the version column once more after building
          // each item.
          return readStickerViewsByName(_cursor, true);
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

  // Reads all StickerV2View rows of a SELECT * cursor; with rereadVersion the "version" column is read a second time.
  private static List<StickerV2View> readStickerViewsByName(Cursor _cursor, boolean rereadVersion) {
    final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
    final int _cursorIndexOfMinDeviceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minDeviceLevel");
    final int _cursorIndexOfDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadType");
    final int _cursorIndexOfExceptMyTab = CursorUtil.getColumnIndexOrThrow(_cursor, "exceptMyTab");
    final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
    final int _cursorIndexOfMission = CursorUtil.getColumnIndexOrThrow(_cursor, "mission");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfNewMarkEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newMarkEndDate");
    final int _cursorIndexOfRelatedSoundId = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedSoundIds");
    final int _cursorIndexOfRelatedStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedStickerIds");
    final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
    final int _cursorIndexOfStickerType = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerType");
    final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
    final int _cursorIndexOfThumbnailLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailLarge");
    final int _cursorIndexOfThumbnailPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailPreview");
    final int _cursorIndexOfThumbnailPreviewLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailPreviewLarge");
    final int _cursorIndexOfStartDisplayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDisplayDate");
    final int _cursorIndexOfThumbnailResize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailResize");
    final int _cursorIndexOfThumbnailSub = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailSub");
    final int _cursorIndexOfGiphyData = CursorUtil.getColumnIndexOrThrow(_cursor, "giphyData");
    // -1 is only a placeholder index. It is never used, because every read of it is guarded by
    // rereadVersion.
    final int _cursorIndexOfVersion_1 = rereadVersion ? CursorUtil.getColumnIndexOrThrow(_cursor, "version") : -1;
    final List<StickerV2View> _result = new ArrayList<StickerV2View>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final StickerV2View _item_1;
      final Long _tmpPackageId;
      _tmpPackageId = _cursor.getLong(_cursorIndexOfPackageId);
      final String _tmpMinDeviceLevel;
      if (_cursor.isNull(_cursorIndexOfMinDeviceLevel)) {
        _tmpMinDeviceLevel = null;
      } else {
        _tmpMinDeviceLevel = _cursor.getString(_cursorIndexOfMinDeviceLevel);
      }
      final String _tmp_7;
      if (_cursor.isNull(_cursorIndexOfDownloadType)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = _cursor.getString(_cursorIndexOfDownloadType);
      }
      final Boolean _tmpExceptMyTab;
      final Integer _tmp_8;
      if (_cursor.isNull(_cursorIndexOfExceptMyTab)) {
        _tmp_8 = null;
      } else {
        _tmp_8 = _cursor.getInt(_cursorIndexOfExceptMyTab);
      }
      if (_tmp_8 == null) {
        _tmpExceptMyTab = null;
      } else {
        _tmpExceptMyTab = _tmp_8 != 0;
      }
      final String _tmp_9;
      if (_cursor.isNull(_cursorIndexOfExtension)) {
        _tmp_9 = null;
      } else {
        _tmp_9 = _cursor.getString(_cursorIndexOfExtension);
      }
      final String _tmpMission;
      if (_cursor.isNull(_cursorIndexOfMission)) {
        _tmpMission = null;
      } else {
        _tmpMission = _cursor.getString(_cursorIndexOfMission);
      }
      final Long _tmpVersion;
      if (_cursor.isNull(_cursorIndexOfVersion)) {
        _tmpVersion = null;
      } else {
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
      }
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final Long _tmpNewMarkEndDate;
      if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
        _tmpNewMarkEndDate = null;
      } else {
        _tmpNewMarkEndDate = _cursor.getLong(_cursorIndexOfNewMarkEndDate);
      }
      final String _tmp_10;
      if (_cursor.isNull(_cursorIndexOfRelatedSoundId)) {
        _tmp_10 = null;
      } else {
        _tmp_10 = _cursor.getString(_cursorIndexOfRelatedSoundId);
      }
      final String _tmp_11;
      if (_cursor.isNull(_cursorIndexOfRelatedStickerId)) {
        _tmp_11 = null;
      } else {
        _tmp_11 = _cursor.getString(_cursorIndexOfRelatedStickerId);
      }
      final Boolean _tmpSound;
      final Integer _tmp_12;
      if (_cursor.isNull(_cursorIndexOfSound)) {
        _tmp_12 = null;
      } else {
        _tmp_12 = _cursor.getInt(_cursorIndexOfSound);
      }
      if (_tmp_12 == null) {
        _tmpSound = null;
      } else {
        _tmpSound = _tmp_12 != 0;
      }
      final String _tmp_13;
      if (_cursor.isNull(_cursorIndexOfStickerType)) {
        _tmp_13 = null;
      } else {
        _tmp_13 = _cursor.getString(_cursorIndexOfStickerType);
      }
      final String _tmpThumbnail;
      if (_cursor.isNull(_cursorIndexOfThumbnail)) {
        _tmpThumbnail = null;
      } else {
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
      }
      final String _tmpThumbnailLarge;
      if (_cursor.isNull(_cursorIndexOfThumbnailLarge)) {
        _tmpThumbnailLarge = null;
      } else {
        _tmpThumbnailLarge = _cursor.getString(_cursorIndexOfThumbnailLarge);
      }
      final String _tmpThumbnailPreview;
      if (_cursor.isNull(_cursorIndexOfThumbnailPreview)) {
        _tmpThumbnailPreview = null;
      } else {
        _tmpThumbnailPreview = _cursor.getString(_cursorIndexOfThumbnailPreview);
      }
      final String _tmpThumbnailPreviewLarge;
      if (_cursor.isNull(_cursorIndexOfThumbnailPreviewLarge)) {
        _tmpThumbnailPreviewLarge = null;
      } else {
        _tmpThumbnailPreviewLarge = _cursor.getString(_cursorIndexOfThumbnailPreviewLarge);
      }
      final Long _tmpStartDisplayDate;
      if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
        _tmpStartDisplayDate = null;
      } else {
        _tmpStartDisplayDate = _cursor.getLong(_cursorIndexOfStartDisplayDate);
      }
      final String _tmpThumbnailResize;
      if (_cursor.isNull(_cursorIndexOfThumbnailResize)) {
        _tmpThumbnailResize = null;
      } else {
        _tmpThumbnailResize = _cursor.getString(_cursorIndexOfThumbnailResize);
      }
      final String _tmpThumbnailSub;
      if (_cursor.isNull(_cursorIndexOfThumbnailSub)) {
        _tmpThumbnailSub = null;
      } else {
        _tmpThumbnailSub = _cursor.getString(_cursorIndexOfThumbnailSub);
      }
      final String _tmp_14;
      if (_cursor.isNull(_cursorIndexOfGiphyData)) {
        _tmp_14 = null;
      } else {
        _tmp_14 = _cursor.getString(_cursorIndexOfGiphyData);
      }
      // Built and filled the same way readStickerView does it, but from name-based indices.
      _item_1 = new StickerV2View();
      _item_1.set_id(_tmpPackageId);
      _item_1.setMinDeviceLevel(_tmpMinDeviceLevel);
      _item_1.setDownloadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp_7));
      _item_1.setExceptMyTab(_tmpExceptMyTab);
      _item_1.setExtension(StickerTypeConverter.INSTANCE.decodeStickerExtension(_tmp_9));
      _item_1.setMission(_tmpMission);
      _item_1.setVersion(_tmpVersion);
      _item_1.setName(_tmpName);
      _item_1.setNewMarkEndDate(_tmpNewMarkEndDate);
      _item_1.setRelatedSoundIds(ListConverter.INSTANCE.deserializeIntList(_tmp_10));
      _item_1.setRelatedStickerIds(ListConverter.INSTANCE.deserializeIntList(_tmp_11));
      _item_1.setSound(_tmpSound);
      _item_1.setStickerType(StickerTypeConverter.INSTANCE.decodeEncryptType(_tmp_13));
      _item_1.setThumbnail(_tmpThumbnail);
      _item_1.setThumbnailLarge(_tmpThumbnailLarge);
      _item_1.setThumbnailPreview(_tmpThumbnailPreview);
      _item_1.setThumbnailPreviewLarge(_tmpThumbnailPreviewLarge);
      _item_1.setStartDisplayDate(_tmpStartDisplayDate);
      _item_1.setThumbnailResize(_tmpThumbnailResize);
      _item_1.setThumbnailSub(_tmpThumbnailSub);
      _item_1.setGiphyData(StickerTypeConverter.INSTANCE.decodeGiphyData(_tmp_14));
      // Runs only for getNeedAutoDownloadStickers: the version looked up by name again overwrites
      // the one set above.
      if (rereadVersion) {
        final Long _tmpVersion_1;
        if (_cursor.isNull(_cursorIndexOfVersion_1)) {
          _tmpVersion_1 = null;
        } else {
          _tmpVersion_1 = _cursor.getLong(_cursorIndexOfVersion_1);
        }
        _item_1.setVersion(_tmpVersion_1);
      }
      _result.add(_item_1);
    }
    return _result;
  }

  @Override
  public Flowable<List<StickerV2View>> loadTextStickerViews() {
    // Joins TextStickerInfo with StickerV2View on stickerId = _id, so only views listed in
    // TextStickerInfo come out, ordered by _id; both tables are observed.
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM TextStickerInfo, StickerV2View WHERE TextStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"TextStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> loadStickerViews() {
    // The same join against StickerStickerInfo. The TextPreset, Effect, Motion and Transition
    // variants below differ only in the kind table.
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM StickerStickerInfo, StickerV2View WHERE StickerStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"StickerStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> loadTextPresetStickerViews() {
    // Join with TextPresetStickerInfo, ordered by _id.
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM TextPresetStickerInfo, StickerV2View WHERE TextPresetStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"TextPresetStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> loadEffectStickerViews() {
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM EffectStickerInfo, StickerV2View WHERE EffectStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"EffectStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> loadMotionStickerViews() {
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM MotionStickerInfo, StickerV2View WHERE MotionStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"MotionStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> loadTransitionStickerViews() {
    return loadStickerViews("SELECT `StickerV2View`.`_id` AS `_id`, `StickerV2View`.`minDeviceLevel` AS `minDeviceLevel`, `StickerV2View`.`downloadType` AS `downloadType`, `StickerV2View`.`exceptMyTab` AS `exceptMyTab`, `StickerV2View`.`extension` AS `extension`, `StickerV2View`.`mission` AS `mission`, `StickerV2View`.`version` AS `version`, `StickerV2View`.`name` AS `name`, `StickerV2View`.`newMarkEndDate` AS `newMarkEndDate`, `StickerV2View`.`relatedSoundIds` AS `relatedSoundIds`, `StickerV2View`.`relatedStickerIds` AS `relatedStickerIds`, `StickerV2View`.`sound` AS `sound`, `StickerV2View`.`stickerType` AS `stickerType`, `StickerV2View`.`thumbnail` AS `thumbnail`, `StickerV2View`.`thumbnailLarge` AS `thumbnailLarge`, `StickerV2View`.`thumbnailPreview` AS `thumbnailPreview`, `StickerV2View`.`thumbnailPreviewLarge` AS `thumbnailPreviewLarge`, `StickerV2View`.`startDisplayDate` AS `startDisplayDate`, `StickerV2View`.`thumbnailResize` AS `thumbnailResize`, `StickerV2View`.`thumbnailSub` AS `thumbnailSub`, `StickerV2View`.`giphyData` AS `giphyData` FROM TransitionStickerInfo, StickerV2View WHERE TransitionStickerInfo.stickerId = StickerV2View._id ORDER BY StickerV2View._id ASC",
        new String[] {"TransitionStickerInfo","StickerV2View"});
  }

  @Override
  public Flowable<List<StickerV2View>> getStickerViewsByType(StickerCategory stickerCategory) {
    // Delegates to the default implementation, passing this DAO.
    return StickerDao.DefaultImpls.getStickerViewsByType(this, stickerCategory);
  }

  // Observes a StickerV2View projection over the given tables.
  private Flowable<List<StickerV2View>> loadStickerViews(final String _sql, final String[] tables) {
    // readStickerView reads by position, so every SQL passed here must project the 21
    // StickerV2View columns in the fixed order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(db, false, tables, new Callable<List<StickerV2View>>() {
      @Override
      public List<StickerV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<StickerV2View> _result = new ArrayList<StickerV2View>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readStickerView(_cursor));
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
  public Maybe<List<StickerCategoryV2View>> loadStickerCategoryViews() {
    // One-shot Maybe over every category row, read by positions 0 to 14 in projection order.
    final String _sql = "SELECT `StickerCategoryV2View`.`id` AS `id`, `StickerCategoryV2View`.`defaultCategory` AS `defaultCategory`, `StickerCategoryV2View`.`defaultCategoryCount` AS `defaultCategoryCount`, `StickerCategoryV2View`.`iconImage` AS `iconImage`, `StickerCategoryV2View`.`thumbnail` AS `thumbnail`, `StickerCategoryV2View`.`iconsPerRow` AS `iconsPerRow`, `StickerCategoryV2View`.`imageEditLimit` AS `imageEditLimit`, `StickerCategoryV2View`.`myCategory` AS `myCategory`, `StickerCategoryV2View`.`recommend` AS `recommend`, `StickerCategoryV2View`.`stickerIds` AS `stickerIds`, `StickerCategoryV2View`.`text` AS `text`, `StickerCategoryV2View`.`title` AS `title`, `StickerCategoryV2View`.`videoCategory` AS `videoCategory`, `StickerCategoryV2View`.`isNew` AS `isNew`, `StickerCategoryV2View`.`isContainsTemplateGroup` AS `isContainsTemplateGroup` FROM StickerCategoryV2View";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createMaybe(new Callable<List<StickerCategoryV2View>>() {
      @Override
      public List<StickerCategoryV2View> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final List<StickerCategoryV2View> _result = new ArrayList<StickerCategoryV2View>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readStickerCategoryView(_cursor, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14));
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

  /**
   * Returns Java's shared immutable empty list; adding to it throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  /**
   * Also an immutable empty list: no type converter classes are reported as required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
