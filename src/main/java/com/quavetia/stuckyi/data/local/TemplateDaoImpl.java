/*
 * Maps seven template-related model types to SQLite rows and back through Room's statement and
 * cursor APIs. Writes go through per-entity insertion adapters or shared DELETE statements, and
 * insert() and execute() wrap each one in its own transaction. The four compound writes run an
 * interface default body inside one outer transaction. Reads build a RoomSQLiteQuery from a
 * SELECT_* constant and hand it to an RxJava Flowable or Single, or to a coroutine Flow, whose
 * callable turns each cursor row into a model with the matching read* method. Column positions in
 * each SELECT, INSERT, bind and read* method must stay in step, because binding goes by 1-based
 * index and reading by 0-based index.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex;
import com.quavetia.stuckyi.data.api.model.TemplateTag;
import com.quavetia.stuckyi.data.api.model.template.TagPosition;
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory;
import com.quavetia.stuckyi.data.api.model.template.TemplateView;
import com.quavetia.stuckyi.data.local.model.TemplateInfo;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;
import com.quavetia.stuckyi.data.local.typeConverter.TemplateConverter;
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import kotlinx.coroutines.flow.Flow;
import unnamed.EmptyResultException;
import unnamed.RxRoomHelper;

/**
 * Room DAO implementation for the template tables (TemplateMeta, TemplateView, TemplateCategory,
 * TemplateCategoryIndex, TemplateInfo, TemplateTag, TagPosition), written in the form of the
 * other generated DAOs of AppDatabase. Lists and nested models are stored as JSON text through
 * ListConverter and TemplateConverter; observe* queries re-run whenever their table changes.
 */
public final class TemplateDaoImpl implements TemplateDao {
  /**
   * Each column is aliased to its own name and listed in table order, and readTemplateMeta reads
   * them by position 0 to 23. A new column therefore has to be added here, in the INSERT, in bind
   * and in the reader, all at the same position.
   */
  private static final String SELECT_META = "SELECT `TemplateMeta`.`id` AS `id`, `TemplateMeta`.`updatedAt` AS `updatedAt`, `TemplateMeta`.`templateMetaIOS` AS `templateMetaIOS`, `TemplateMeta`.`trackList` AS `trackList`, `TemplateMeta`.`pipTrackListTimeSorted` AS `pipTrackListTimeSorted`, `TemplateMeta`.`allTrackList` AS `allTrackList`, `TemplateMeta`.`directoryPath` AS `directoryPath`, `TemplateMeta`.`textModelList` AS `textModelList`, `TemplateMeta`.`changeTemplateTextList` AS `changeTemplateTextList`, `TemplateMeta`.`stickerModelList` AS `stickerModelList`, `TemplateMeta`.`giphyModelList` AS `giphyModelList`, `TemplateMeta`.`pipModelList` AS `pipModelList`, `TemplateMeta`.`mosaicModelList` AS `mosaicModelList`, `TemplateMeta`.`trackMotionModelList` AS `trackMotionModelList`, `TemplateMeta`.`selectableTrackItemList` AS `selectableTrackItemList`, `TemplateMeta`.`templateMetaInfo` AS `templateMetaInfo`, `TemplateMeta`.`templateMetaTutorial` AS `templateMetaTutorial`, `TemplateMeta`.`hasUserSticker` AS `hasUserSticker`, `TemplateMeta`.`userStickerPath` AS `userStickerPath`, `TemplateMeta`.`templateTitle` AS `templateTitle`, `TemplateMeta`.`templateId` AS `templateId`, `TemplateMeta`.`templateCategoryId` AS `templateCategoryId`, `TemplateMeta`.`mediaCount` AS `mediaCount`, `TemplateMeta`.`totalDuration` AS `totalDuration` FROM TemplateMeta";

  /**
   * Positions 0 to 20 here match readTemplateView. The backquotes also keep the `update` column
   * from clashing with the SQL keyword of that name.
   */
  private static final String SELECT_VIEW = "SELECT `TemplateView`.`id` AS `id`, `TemplateView`.`duration` AS `duration`, `TemplateView`.`mediaCount` AS `mediaCount`, `TemplateView`.`name` AS `name`, `TemplateView`.`previewVideo` AS `previewVideo`, `TemplateView`.`soundInfoList` AS `soundInfoList`, `TemplateView`.`soundList` AS `soundList`, `TemplateView`.`internalSoundList` AS `internalSoundList`, `TemplateView`.`thumbnail` AS `thumbnail`, `TemplateView`.`thumbnailRatio` AS `thumbnailRatio`, `TemplateView`.`update` AS `update`, `TemplateView`.`version` AS `version`, `TemplateView`.`nickname` AS `nickname`, `TemplateView`.`likeCount` AS `likeCount`, `TemplateView`.`useCount` AS `useCount`, `TemplateView`.`userSeq` AS `userSeq`, `TemplateView`.`userThumbnail` AS `userThumbnail`, `TemplateView`.`isNew` AS `isNew`, `TemplateView`.`pickerBanner` AS `pickerBanner`, `TemplateView`.`hasSeenDetail` AS `hasSeenDetail`, `TemplateView`.`newBadgeExpiryTimeMillis` AS `newBadgeExpiryTimeMillis` FROM TemplateView";

  /**
   * `order` is a SQL keyword and works as a column name only because it is backquoted;
   * readTemplateCategory reads these seven columns by position.
   */
  private static final String SELECT_CATEGORY = "SELECT `TemplateCategory`.`id` AS `id`, `TemplateCategory`.`templateIds` AS `templateIds`, `TemplateCategory`.`thumbnail` AS `thumbnail`, `TemplateCategory`.`title` AS `title`, `TemplateCategory`.`order` AS `order`, `TemplateCategory`.`isNew` AS `isNew`, `TemplateCategory`.`defaultCategory` AS `defaultCategory` FROM TemplateCategory";

  /**
   * Positions 0 to 8 feed the TemplateInfo constructor in readTemplateInfo in exactly this order,
   * so reordering them here silently swaps constructor arguments.
   */
  private static final String SELECT_INFO = "SELECT `TemplateInfo`.`templateId` AS `templateId`, `TemplateInfo`.`downloadedVersion` AS `downloadedVersion`, `TemplateInfo`.`liked` AS `liked`, `TemplateInfo`.`likedAt` AS `likedAt`, `TemplateInfo`.`hasSeen` AS `hasSeen`, `TemplateInfo`.`downloadedContentsVersion` AS `downloadedContentsVersion`, `TemplateInfo`.`checkContentsVersion` AS `checkContentsVersion`, `TemplateInfo`.`resolution` AS `resolution`, `TemplateInfo`.`fps` AS `fps` FROM TemplateInfo";

  /**
   * `desc` is another keyword kept usable by backquotes; rawId is column 0 and tagId column 1 for
   * readTemplateTag.
   */
  private static final String SELECT_TAG = "SELECT `TemplateTag`.`rawId` AS `rawId`, `TemplateTag`.`tagId` AS `tagId`, `TemplateTag`.`title` AS `title`, `TemplateTag`.`ids` AS `ids`, `TemplateTag`.`totalTemplateCount` AS `totalTemplateCount`, `TemplateTag`.`totalUseCount` AS `totalUseCount`, `TemplateTag`.`mainThumbnails` AS `mainThumbnails`, `TemplateTag`.`desc` AS `desc` FROM TemplateTag";

  /**
   * The id column comes last, so readTagPosition reads the JSON position at index 0 and the id at
   * index 2.
   */
  private static final String SELECT_TAG_POSITION = "SELECT `TagPosition`.`position` AS `position`, `TagPosition`.`ids` AS `ids`, `TagPosition`.`id` AS `id` FROM TagPosition";

  /**
   * Same three-column shape as TagPosition; readTemplateCategoryIndex depends on this order.
   */
  private static final String SELECT_CATEGORY_INDEX = "SELECT `TemplateCategoryIndex`.`position` AS `position`, `TemplateCategoryIndex`.`ids` AS `ids`, `TemplateCategoryIndex`.`id` AS `id` FROM TemplateCategoryIndex";

  /**
   * Every adapter, shared statement and query in this class is bound to this database, and
   * transactions begun on it nest across the helper calls below.
   */
  private final RoomDatabase __db;

  /**
   * Each adapter pairs one INSERT OR REPLACE text with a bind method for its entity; insert()
   * drives them over a list of entities.
   */
  private final EntityInsertionAdapter<TemplateMeta> __insertionAdapterOfTemplateMeta;

  private final EntityInsertionAdapter<TemplateView> __insertionAdapterOfTemplateView;

  private final EntityInsertionAdapter<TemplateCategory> __insertionAdapterOfTemplateCategory;

  private final EntityInsertionAdapter<TemplateCategoryIndex> __insertionAdapterOfTemplateCategoryIndex;

  private final EntityInsertionAdapter<TemplateInfo> __insertionAdapterOfTemplateInfo;

  private final EntityInsertionAdapter<TemplateTag> __insertionAdapterOfTemplateTag;

  private final EntityInsertionAdapter<TagPosition> __insertionAdapterOfTagPosition;

  /**
   * The five clear statements empty whole tables with no parameter, and the two delete statements
   * take one bound key through execute().
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTemplateTags;

  private final SharedSQLiteStatement __preparedStmtOfClearTemplateCategories;

  private final SharedSQLiteStatement __preparedStmtOfClearTemplateViews;

  private final SharedSQLiteStatement __preparedStmtOfClearTemplateInfos;

  private final SharedSQLiteStatement __preparedStmtOfClearTagPositions;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemplateMeta;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemplateInfo;

  /**
   * Builds every adapter and shared statement up front so each later call reuses the same compiled
   * SQL instead of preparing it again.
   */
  public TemplateDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateMeta = new EntityInsertionAdapter<TemplateMeta>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique or primary key
        // deletes that row before this one is written, so saving the same key twice overwrites
        // rather than fails.
        return "INSERT OR REPLACE INTO `TemplateMeta` (`id`,`updatedAt`,`templateMetaIOS`,`trackList`,`pipTrackListTimeSorted`,`allTrackList`,`directoryPath`,`textModelList`,`changeTemplateTextList`,`stickerModelList`,`giphyModelList`,`pipModelList`,`mosaicModelList`,`trackMotionModelList`,`selectableTrackItemList`,`templateMetaInfo`,`templateMetaTutorial`,`hasUserSticker`,`userStickerPath`,`templateTitle`,`templateId`,`templateCategoryId`,`mediaCount`,`totalDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateMeta value) {
        // Parameters are 1-based and follow the column list above. Nullable strings go through
        // bindString so that a null is stored as SQL NULL.
        bindString(stmt, 1, value.getId());
        stmt.bindLong(2, value.getUpdatedAt());
        // Only the IOS, selectable-track and tutorial fields are null-checked before conversion. A
        // null there is stored as NULL, and readTemplateMeta later passes that null straight to
        // the matching FromJson call.
        bindString(stmt, 3, value.getTemplateMetaIOS() == null ? null : TemplateConverter.templateIOSToJson(value.getTemplateMetaIOS()));
        bindString(stmt, 4, TemplateConverter.templateTrackListToJson(value.getTrackList()));
        bindString(stmt, 5, TemplateConverter.templateTrackListToJson(value.getPipTrackListTimeSorted()));
        bindString(stmt, 6, TemplateConverter.templateTrackListToJson(value.getAllTrackList()));
        bindString(stmt, 7, value.getDirectoryPath());
        bindString(stmt, 8, TemplateConverter.textMetaListToJson(value.getTextModelList()));
        bindString(stmt, 9, TemplateConverter.changeTextListToJson(value.getChangeTemplateTextList()));
        bindString(stmt, 10, TemplateConverter.stickerMetaListToJson(value.getStickerModelList()));
        bindString(stmt, 11, TemplateConverter.giphyMetaListToJson(value.getGiphyModelList()));
        bindString(stmt, 12, TemplateConverter.pipMetaListToJson(value.getPipModelList()));
        bindString(stmt, 13, TemplateConverter.mosaicMetaListToJson(value.getMosaicModelList()));
        bindString(stmt, 14, TemplateConverter.trackMotionListToJson(value.getTrackMotionModelList()));
        bindString(stmt, 15, value.getSelectableTrackItemList() == null ? null : TemplateConverter.selectableTrackListToJson(value.getSelectableTrackItemList()));
        bindString(stmt, 16, TemplateConverter.templateMetaInfoToJson(value.getTemplateMetaInfo()));
        bindString(stmt, 17, value.getTemplateMetaTutorial() == null ? null : TemplateConverter.templateMetaTutorialToJson(value.getTemplateMetaTutorial()));
        // Booleans are stored as 1 or 0 and come back through getInt(...) != 0 in the reader.
        stmt.bindLong(18, value.getHasUserSticker() ? 1 : 0);
        bindString(stmt, 19, value.getUserStickerPath());
        bindString(stmt, 20, value.getTemplateTitle());
        bindLong(stmt, 21, value.getTemplateId());
        // The Integer category id is widened to a long for binding; null stays NULL and getInt in
        // the reader turns it back into null.
        bindLong(stmt, 22, value.getTemplateCategoryId() == null ? null : value.getTemplateCategoryId().longValue());
        stmt.bindLong(23, value.getMediaCount());
        stmt.bindLong(24, value.getTotalDuration());
      }
    };
    this.__insertionAdapterOfTemplateView = new EntityInsertionAdapter<TemplateView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TemplateView` (`id`,`duration`,`mediaCount`,`name`,`previewVideo`,`soundInfoList`,`soundList`,`internalSoundList`,`thumbnail`,`thumbnailRatio`,`update`,`version`,`nickname`,`likeCount`,`useCount`,`userSeq`,`userThumbnail`,`isNew`,`pickerBanner`,`hasSeenDetail`,`newBadgeExpiryTimeMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateView value) {
        stmt.bindLong(1, value.getId());
        // The Float duration goes through bindDouble, so a null duration becomes NULL rather than
        // a zero.
        bindDouble(stmt, 2, value.getDuration());
        bindLong(stmt, 3, value.getMediaCount() == null ? null : value.getMediaCount().longValue());
        bindString(stmt, 4, value.getName());
        bindString(stmt, 5, value.getPreviewVideo());
        // The three sound lists are written as serialized text through ListConverter and are read
        // back by the matching deserialize calls at indices 5 to 7.
        bindString(stmt, 6, ListConverter.INSTANCE.serializeSoundInfoList(value.getSoundInfoList()));
        bindString(stmt, 7, ListConverter.INSTANCE.serializeLongList(value.getSoundList()));
        bindString(stmt, 8, ListConverter.INSTANCE.serializeInternalSoundDataList(value.getInternalSoundList()));
        bindString(stmt, 9, value.getThumbnail());
        bindDouble(stmt, 10, value.getThumbnailRatio());
        bindLong(stmt, 11, value.getUpdate());
        bindLong(stmt, 12, value.getVersion());
        bindString(stmt, 13, value.getNickname());
        bindLong(stmt, 14, value.getLikeCount() == null ? null : value.getLikeCount().longValue());
        bindLong(stmt, 15, value.getUseCount() == null ? null : value.getUseCount().longValue());
        bindLong(stmt, 16, value.getUserSeq() == null ? null : value.getUserSeq().longValue());
        bindString(stmt, 17, value.getUserThumbnail());
        // isNew has three states: null is stored as NULL, true as 1 and false as 0.
        // readTemplateView keeps all three apart, so a NULL reads back as null and not as false.
        bindLong(stmt, 18, value.isNew() == null ? null : (value.isNew() ? 1L : 0L));
        bindString(stmt, 19, value.getPickerBanner());
        stmt.bindLong(20, value.getHasSeenDetail() ? 1 : 0);
        stmt.bindLong(21, value.getNewBadgeExpiryTimeMillis());
      }
    };
    this.__insertionAdapterOfTemplateCategory = new EntityInsertionAdapter<TemplateCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TemplateCategory` (`id`,`templateIds`,`thumbnail`,`title`,`order`,`isNew`,`defaultCategory`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateCategory value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, ListConverter.INSTANCE.serializeLongList(value.getTemplateIds()));
        bindString(stmt, 3, value.getThumbnail());
        bindString(stmt, 4, value.getTitle());
        stmt.bindLong(5, value.getOrder());
        stmt.bindLong(6, value.isNew() ? 1 : 0);
        stmt.bindLong(7, value.getDefaultCategory() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfTemplateCategoryIndex = new EntityInsertionAdapter<TemplateCategoryIndex>(__db) {
      @Override
      public String createQuery() {
        // The index table stores its position object as JSON only when present, and its ids as an
        // int list, unlike the long lists used by the other tables.
        return "INSERT OR REPLACE INTO `TemplateCategoryIndex` (`position`,`ids`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateCategoryIndex value) {
        bindString(stmt, 1, value.getPosition() == null ? null : TemplateConverter.categoryIndexPositionToJson(value.getPosition()));
        bindString(stmt, 2, ListConverter.INSTANCE.serializeIntList(value.getIds()));
        bindString(stmt, 3, value.getId());
      }
    };
    this.__insertionAdapterOfTemplateInfo = new EntityInsertionAdapter<TemplateInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TemplateInfo` (`templateId`,`downloadedVersion`,`liked`,`likedAt`,`hasSeen`,`downloadedContentsVersion`,`checkContentsVersion`,`resolution`,`fps`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateInfo value) {
        // Only resolution and fps are nullable here; every other field is a primitive bound
        // directly.
        stmt.bindLong(1, value.getTemplateId());
        stmt.bindLong(2, value.getDownloadedVersion());
        stmt.bindLong(3, value.getLiked() ? 1 : 0);
        stmt.bindLong(4, value.getLikedAt());
        stmt.bindLong(5, value.getHasSeen() ? 1 : 0);
        stmt.bindLong(6, value.getDownloadedContentsVersion());
        stmt.bindLong(7, value.getCheckContentsVersion());
        bindLong(stmt, 8, value.getResolution() == null ? null : value.getResolution().longValue());
        bindLong(stmt, 9, value.getFps() == null ? null : value.getFps().longValue());
      }
    };
    this.__insertionAdapterOfTemplateTag = new EntityInsertionAdapter<TemplateTag>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound rawId of 0 into NULL, and any other value passes through
        // unchanged.
        return "INSERT OR REPLACE INTO `TemplateTag` (`rawId`,`tagId`,`title`,`ids`,`totalTemplateCount`,`totalUseCount`,`mainThumbnails`,`desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TemplateTag value) {
        // For example, a tag with rawId 0 is written with rawId NULL, while a tag with rawId 7 is
        // written with 7 and replaces any row it clashes with.
        stmt.bindLong(1, value.getRawId());
        bindLong(stmt, 2, value.getTagId());
        bindString(stmt, 3, value.getTitle());
        bindString(stmt, 4, ListConverter.INSTANCE.serializeLongList(value.getIds()));
        bindLong(stmt, 5, value.getTotalTemplateCount() == null ? null : value.getTotalTemplateCount().longValue());
        bindLong(stmt, 6, value.getTotalUseCount() == null ? null : value.getTotalUseCount().longValue());
        // A null thumbnail list is stored as NULL instead of being serialized, and readTemplateTag
        // mirrors this by skipping deserialization for NULL.
        bindString(stmt, 7, value.getMainThumbnails() == null ? null : ListConverter.INSTANCE.serializeStringList(value.getMainThumbnails()));
        bindString(stmt, 8, value.getDesc());
      }
    };
    this.__insertionAdapterOfTagPosition = new EntityInsertionAdapter<TagPosition>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TagPosition` (`position`,`ids`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final TagPosition value) {
        // Same layout as the category index adapter, but with a different position converter and a
        // long rather than an int ids list.
        bindString(stmt, 1, value.getPosition() == null ? null : TemplateConverter.tagPositionToJson(value.getPosition()));
        bindString(stmt, 2, ListConverter.INSTANCE.serializeLongList(value.getIds()));
        bindString(stmt, 3, value.getId());
      }
    };
    // These DELETEs have no placeholder, so their callers pass null to execute(), which then binds
    // nothing.
    this.__preparedStmtOfClearTemplateTags = deleteStatement(__db, "DELETE FROM TemplateTag");
    this.__preparedStmtOfClearTemplateCategories = deleteStatement(__db, "DELETE FROM TemplateCategory");
    this.__preparedStmtOfClearTemplateViews = deleteStatement(__db, "DELETE FROM TemplateView");
    this.__preparedStmtOfClearTemplateInfos = deleteStatement(__db, "DELETE FROM TemplateInfo");
    this.__preparedStmtOfClearTagPositions = deleteStatement(__db, "DELETE FROM TagPosition");
    // Each of these has one placeholder: a String id for TemplateMeta and a boxed long templateId
    // for TemplateInfo.
    this.__preparedStmtOfDeleteTemplateMeta = deleteStatement(__db, "DELETE FROM TemplateMeta WHERE id = ?");
    this.__preparedStmtOfDeleteTemplateInfo = deleteStatement(__db, "DELETE FROM TemplateInfo WHERE templateId = ?");
  }

  /**
   * Converters here are called directly as static methods or through ListConverter.INSTANCE, so no
   * converter class is declared for Room to supply.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // ---- writes

  @Override
  public void insertTemplateMeta(final TemplateMeta templateMeta) {
    // Single entities are wrapped in a one-element list so that they share the list path of
    // insert() and its transaction.
    insert(__insertionAdapterOfTemplateMeta, Collections.singletonList(templateMeta));
  }

  @Override
  public void insertTemplateTags(final List<TemplateTag> tags) {
    // A list insert runs in one transaction, so an exception on any element rolls back the whole
    // list; an empty list writes nothing.
    insert(__insertionAdapterOfTemplateTag, tags);
  }

  @Override
  public void insertCategoryIndices(final List<? extends TemplateCategoryIndex> categoryIndices) {
    insert(__insertionAdapterOfTemplateCategoryIndex, categoryIndices);
  }

  @Override
  public void insertTemplateCategory(final TemplateCategory templateCategory) {
    insert(__insertionAdapterOfTemplateCategory, Collections.singletonList(templateCategory));
  }

  @Override
  public void insertTemplateCategories(final List<? extends TemplateCategory> templateCategories) {
    insert(__insertionAdapterOfTemplateCategory, templateCategories);
  }

  @Override
  public void insertTagPositions(final List<TagPosition> tagPositions) {
    insert(__insertionAdapterOfTagPosition, tagPositions);
  }

  @Override
  public void insertTemplateView(final TemplateView templateView) {
    insert(__insertionAdapterOfTemplateView, Collections.singletonList(templateView));
  }

  @Override
  public void insertTemplateViews(final List<? extends TemplateView> templateViews) {
    insert(__insertionAdapterOfTemplateView, templateViews);
  }

  @Override
  public void insertTemplateInfo(final TemplateInfo templateInfo) {
    insert(__insertionAdapterOfTemplateInfo, Collections.singletonList(templateInfo));
  }

  @Override
  public void clearTemplateTags() {
    // Removes every TemplateTag row in its own transaction; replaceTemplateTags is the way to
    // clear and refill the table as one unit.
    execute(__preparedStmtOfClearTemplateTags, null);
  }

  @Override
  public void clearTemplateCategories() {
    execute(__preparedStmtOfClearTemplateCategories, null);
  }

  @Override
  public void clearTemplateViews() {
    execute(__preparedStmtOfClearTemplateViews, null);
  }

  @Override
  public void clearTemplateInfos() {
    execute(__preparedStmtOfClearTemplateInfos, null);
  }

  @Override
  public void clearTagPositions() {
    execute(__preparedStmtOfClearTagPositions, null);
  }

  @Override
  public void deleteTemplateMeta(final String id) {
    // The String id reaches execute() as a String and is therefore bound with bindString.
    execute(__preparedStmtOfDeleteTemplateMeta, id);
  }

  @Override
  public void deleteTemplateInfo(final long id) {
    // The primitive id is boxed to a Long here, which is the type execute() tests for before
    // binding with bindLong.
    execute(__preparedStmtOfDeleteTemplateInfo, id);
  }

  @Override
  public void replaceTemplateTags(final List<TemplateTag> tags) {
    // The outer transaction makes the default body's steps commit together. If anything throws,
    // setTransactionSuccessful is skipped and endTransaction rolls everything back.
    __db.beginTransaction();
    try {
      // This DAO is passed to the interface's default body, so any DAO method that body calls
      // comes back into this class. Those calls open transactions nested in the one begun above,
      // and Android rolls the outer one back if any nested one ends without being marked
      // successful.
      TemplateDao.DefaultImpls.replaceTemplateTags(TemplateDaoImpl.this, tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetAndInsertTagPositions(final List<TagPosition> tagPositions) {
    __db.beginTransaction();
    try {
      // Same transactional wrapping as replaceTemplateTags, applied to the tag position default
      // body.
      TemplateDao.DefaultImpls.resetAndInsertTagPositions(TemplateDaoImpl.this, tagPositions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetAndInsertCategories(final List<? extends TemplateCategory> templateCategories) {
    __db.beginTransaction();
    try {
      // Categories are handed to the default body inside one transaction, so readers never observe
      // a half-replaced category table once it commits.
      TemplateDao.DefaultImpls.resetAndInsertCategories(TemplateDaoImpl.this, templateCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAllTemplateData(final List<? extends TemplateCategory> templateCategoryList,
      final List<? extends TemplateCategoryIndex> categoryIndices,
      final List<? extends TemplateView> templateViewList) {
    __db.beginTransaction();
    try {
      // All three lists go to one default body, so categories, category indices and views are
      // replaced together or, on an exception, not at all.
      TemplateDao.DefaultImpls.replaceAllTemplateData(TemplateDaoImpl.this, templateCategoryList, categoryIndices, templateViewList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // ---- reads

  @Override
  public Flowable<List<TemplateMeta>> observeTemplateMetas() {
    // The whole table is re-read on each emission; there is no WHERE clause, so the list can grow
    // to every stored TemplateMeta.
    return observe(SELECT_META, "TemplateMeta", TemplateDaoImpl::readTemplateMeta);
  }

  @Override
  public Single<TemplateMeta> getTemplateMeta(final String id) {
    // single() fails with EmptyResultException when no row has this id, unlike
    // findTemplateCategory, which yields null.
    return single(SELECT_META + " WHERE id = ?", id, TemplateDaoImpl::readTemplateMeta);
  }

  @Override
  public Flowable<List<TemplateView>> observeTemplateViews() {
    // Emits the full TemplateView list again each time the table is observed to change.
    return observe(SELECT_VIEW, "TemplateView", TemplateDaoImpl::readTemplateView);
  }

  @Override
  public Single<TemplateView> getTemplateView(final long id) {
    // The long id is boxed to a Long, which selects the bindLong branch in single().
    return single(SELECT_VIEW + " WHERE id = ?", id, TemplateDaoImpl::readTemplateView);
  }

  @Override
  public Flowable<List<TemplateCategory>> observeTemplateCategories() {
    return observe(SELECT_CATEGORY, "TemplateCategory", TemplateDaoImpl::readTemplateCategory);
  }

  @Override
  public Single<List<TemplateCategory>> getTemplateCategories() {
    // Unlike single(), this Single emits an empty list rather than an error when the table has no
    // rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_CATEGORY, 0);
    return RxRoomHelper.createSingle(new Callable<List<TemplateCategory>>() {
      @Override
      public List<TemplateCategory> call() throws Exception {
        return readAll(_statement, TemplateDaoImpl::readTemplateCategory);
      }

      // The pooled query is reused by each run of the callable, so it goes back to the
      // RoomSQLiteQuery pool only when the callable itself is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<TemplateCategory> getTemplateCategory(final int id) {
    // The int id is widened to a long before boxing. single() accepts only a Long or a String, and
    // a boxed Integer would fall into its String cast.
    return single(SELECT_CATEGORY + " WHERE id = ?", (long) id, TemplateDaoImpl::readTemplateCategory);
  }

  @Override
  public Flow<TemplateCategory> findTemplateCategory(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_CATEGORY + " WHERE id = ?", 1);
    _statement.bindLong(1, id);
    // Re-runs whenever TemplateCategory changes and emits null while no category has this id. The
    // false argument makes the query run outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"TemplateCategory"}, new Callable<TemplateCategory>() {
      @Override
      public TemplateCategory call() throws Exception {
        final List<TemplateCategory> _rows = readAll(_statement, TemplateDaoImpl::readTemplateCategory);
        // Only the first row is used; the id filter is expected to match at most one row.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<TemplateCategoryIndex>> observeCategoryIndices() {
    return observe(SELECT_CATEGORY_INDEX, "TemplateCategoryIndex", TemplateDaoImpl::readTemplateCategoryIndex);
  }

  @Override
  public Flowable<List<TemplateInfo>> observeTemplateInfos() {
    return observe(SELECT_INFO, "TemplateInfo", TemplateDaoImpl::readTemplateInfo);
  }

  @Override
  public Single<TemplateInfo> getTemplateInfo(final long id) {
    return single(SELECT_INFO + " WHERE templateId = ?", id, TemplateDaoImpl::readTemplateInfo);
  }

  @Override
  public Single<List<Long>> getTemplateIds(final boolean isPublic) {
    // The boolean is bound as 1 or 0 against the liked column of SELECT_LIKED_IDS. For example,
    // true returns the templateIds stored with liked = 1, newest likedAt first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_LIKED_IDS, 1);
    _statement.bindLong(1, isPublic ? 1 : 0);
    return RxRoomHelper.createSingle(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The query selects only templateId, so column 0 is the single value read per row.
        return readAll(_statement, _cursor -> _cursor.getLong(0));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Long>> observeTemplateIds(final boolean isPublic) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SELECT_LIKED_IDS, 1);
    _statement.bindLong(1, isPublic ? 1 : 0);
    // Watches TemplateInfo, the table SELECT_LIKED_IDS reads, so a like, unlike or likedAt change
    // re-emits the id list.
    return RxRoomHelper.createFlowable(__db, false, new String[] {"TemplateInfo"}, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        return readAll(_statement, _cursor -> _cursor.getLong(0));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<TemplateTag>> observeTemplateTags() {
    return observe(SELECT_TAG, "TemplateTag", TemplateDaoImpl::readTemplateTag);
  }

  @Override
  public Single<TemplateTag> getTemplateTag(final long id) {
    // Matches on tagId, not on rawId, so the id passed in here is the tag's own id rather than the
    // nullif-generated key.
    return single(SELECT_TAG + " WHERE tagId = ?", id, TemplateDaoImpl::readTemplateTag);
  }

  @Override
  public Flowable<List<TagPosition>> observeTagPositions() {
    // Each emission carries every TagPosition row in the table's natural order, since the query
    // has no ORDER BY.
    return observe(SELECT_TAG_POSITION, "TagPosition", TemplateDaoImpl::readTagPosition);
  }

  /** Ids of the templates whose liked flag equals the argument, the latest liked first. */
  private static final String SELECT_LIKED_IDS = "SELECT templateId FROM TemplateInfo WHERE liked = ? ORDER BY likedAt DESC";

  // ---- helpers shared by the queries above

  private interface RowReader<T> {
    /**
     * Turns the cursor's current row into one value. readAll moves the cursor before each call, so
     * an implementation must only read columns and never move the cursor itself.
     */
    T read(Cursor cursor);
  }

  /**
   * Wraps fixed SQL in a SharedSQLiteStatement so one compiled statement is reused across calls.
   * Whoever acquires it must release it, as execute() does.
   */
  private static SharedSQLiteStatement deleteStatement(final RoomDatabase db, final String sql) {
    return new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  private <T> void insert(final EntityInsertionAdapter<T> adapter, final Iterable<? extends T> entities) {
    // Room's guard that throws if this blocking write is made from inside a suspending
    // transaction, where it could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private void execute(final SharedSQLiteStatement statement, final Object arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    // A Long is bound with bindLong and a String with bindString; null, used by the clear
    // statements, binds nothing because the SQL has no placeholder.
    if (arg instanceof Long) {
      _stmt.bindLong(1, (Long) arg);
    } else if (arg instanceof String) {
      _stmt.bindString(1, (String) arg);
    }
    // The transaction begins after binding, so the DELETE and its commit happen as one step.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after endTransaction, so it goes back to the shared slot
      // even when the update throws.
      statement.release(_stmt);
    }
  }

  private <T> Flowable<List<T>> observe(final String sql, final String table, final RowReader<T> reader) {
    // Zero parameters are declared because every observed SELECT here is unfiltered.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    return RxRoomHelper.createFlowable(__db, false, new String[] {table}, new Callable<List<T>>() {
      @Override
      public List<T> call() throws Exception {
        return readAll(_statement, reader);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds a one-parameter query for the by-key lookups and returns the first matching row.
   */
  private <T> Single<T> single(final String sql, final Object arg, final RowReader<T> reader) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (arg instanceof Long) {
      _statement.bindLong(1, (Long) arg);
    } else {
      _statement.bindString(1, (String) arg);
    }
    return RxRoomHelper.createSingle(new Callable<T>() {
      @Override
      public T call() throws Exception {
        final List<T> _rows = readAll(_statement, reader);
        if (_rows.isEmpty()) {
          // The message includes the SQL text so the failing lookup can be identified; the bound
          // id is not part of it.
          throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
        }
        return _rows.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private <T> List<T> readAll(final RoomSQLiteQuery statement, final RowReader<T> reader) {
    // The false argument asks DBUtil not to copy the cursor, and null means no cancellation
    // signal, so the query runs to completion on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      // The list is sized from the row count so adding every row needs no regrowth.
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(reader.read(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed even when a reader throws, while the query itself stays pooled for
      // the next run.
      _cursor.close();
    }
  }

  /**
   * Maps a Java null to SQL NULL, because stmt.bindString cannot take a null value.
   */
  private static void bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Unboxes only after the null check, so a null Long becomes NULL instead of throwing on
   * unboxing.
   */
  private static void bindLong(final SupportSQLiteStatement stmt, final int index, final Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  /**
   * The Float widens to double. For example, 0.1f is stored as 0.10000000149011612, and getFloat
   * narrows it back to 0.1f.
   */
  private static void bindDouble(final SupportSQLiteStatement stmt, final int index, final Float value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindDouble(index, value);
    }
  }

  /**
   * These getters return null for a NULL column instead of the primitive default, which keeps
   * nullable model fields distinct from zero or empty.
   */
  private static String getString(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  private static Long getLong(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  private static Integer getInt(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  private static Float getFloat(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getFloat(index);
  }

  // Each reader takes the columns in the order of its SELECT_* constant.

  private static TemplateMeta readTemplateMeta(final Cursor c) {
    // Each list except changeTemplateTextList is copied into a new ArrayList, so the model holds
    // its own ArrayList whatever list type the converter returns.
    final TemplateMeta _item = new TemplateMeta();
    _item.setId(c.getString(0));
    _item.setUpdatedAt(c.getLong(1));
    _item.setTemplateMetaIOS(TemplateConverter.templateIOSFromJson(getString(c, 2)));
    _item.setTrackList(new ArrayList<>(TemplateConverter.templateTrackListFromJson(getString(c, 3))));
    _item.setPipTrackListTimeSorted(new ArrayList<>(TemplateConverter.templateTrackListFromJson(getString(c, 4))));
    _item.setAllTrackList(new ArrayList<>(TemplateConverter.templateTrackListFromJson(getString(c, 5))));
    _item.setDirectoryPath(c.getString(6));
    _item.setTextModelList(new ArrayList<>(TemplateConverter.textMetaListFromJson(getString(c, 7))));
    _item.setChangeTemplateTextList(TemplateConverter.changeTextListFromJson(getString(c, 8)));
    _item.setStickerModelList(new ArrayList<>(TemplateConverter.stickerMetaListFromJson(getString(c, 9))));
    _item.setGiphyModelList(new ArrayList<>(TemplateConverter.giphyMetaListFromJson(getString(c, 10))));
    _item.setPipModelList(new ArrayList<>(TemplateConverter.pipMetaListFromJson(getString(c, 11))));
    _item.setMosaicModelList(new ArrayList<>(TemplateConverter.mosaicMetaListFromJson(getString(c, 12))));
    _item.setTrackMotionModelList(new ArrayList<>(TemplateConverter.trackMotionListFromJson(getString(c, 13))));
    _item.setSelectableTrackItemList(new ArrayList<>(TemplateConverter.selectableTrackListFromJson(getString(c, 14))));
    _item.setTemplateMetaInfo(TemplateConverter.templateMetaInfoFromJson(getString(c, 15)));
    _item.setTemplateMetaTutorial(TemplateConverter.templateMetaTutorialFromJson(getString(c, 16)));
    _item.setHasUserSticker(c.getInt(17) != 0);
    _item.setUserStickerPath(c.getString(18));
    _item.setTemplateTitle(c.getString(19));
    _item.setTemplateId(getLong(c, 20));
    _item.setTemplateCategoryId(getInt(c, 21));
    // mediaCount and totalDuration are read as primitives because their columns are bound from
    // primitives in the adapter.
    _item.setMediaCount(c.getInt(22));
    _item.setTotalDuration(c.getLong(23));
    return _item;
  }

  private static TemplateView readTemplateView(final Cursor c) {
    // id is the only numeric column read as a primitive here; the other numeric values use the
    // null-aware getters to match their nullable binding.
    final TemplateView _item = new TemplateView();
    _item.setId(c.getLong(0));
    _item.setDuration(getFloat(c, 1));
    _item.setMediaCount(getInt(c, 2));
    _item.setName(getString(c, 3));
    _item.setPreviewVideo(getString(c, 4));
    _item.setSoundInfoList(ListConverter.INSTANCE.deserializeSoundInfoList(getString(c, 5)));
    _item.setSoundList(ListConverter.INSTANCE.deserializeLongList(getString(c, 6)));
    _item.setInternalSoundList(ListConverter.INSTANCE.deserializeInternalSoundDataList(getString(c, 7)));
    _item.setThumbnail(getString(c, 8));
    _item.setThumbnailRatio(getFloat(c, 9));
    _item.setUpdate(getLong(c, 10));
    _item.setVersion(getLong(c, 11));
    _item.setNickname(getString(c, 12));
    _item.setLikeCount(getInt(c, 13));
    _item.setUseCount(getInt(c, 14));
    _item.setUserSeq(getInt(c, 15));
    _item.setUserThumbnail(getString(c, 16));
    final Integer _isNew = getInt(c, 17);
    // Rebuilds the three-state flag: NULL gives null, 0 gives false, and any other stored value
    // gives true.
    _item.setNew(_isNew == null ? null : _isNew != 0);
    _item.setPickerBanner(getString(c, 18));
    _item.setHasSeenDetail(c.getInt(19) != 0);
    _item.setNewBadgeExpiryTimeMillis(c.getLong(20));
    return _item;
  }

  private static TemplateCategory readTemplateCategory(final Cursor c) {
    final TemplateCategory _item = new TemplateCategory();
    // The id is read with getInt, although the adapter binds it with bindLong, so ids beyond the
    // int range would be narrowed on the way back.
    _item.setId(c.getInt(0));
    _item.setTemplateIds(ListConverter.INSTANCE.deserializeLongList(getString(c, 1)));
    _item.setThumbnail(getString(c, 2));
    _item.setTitle(getString(c, 3));
    _item.setOrder(c.getInt(4));
    _item.setNew(c.getInt(5) != 0);
    _item.setDefaultCategory(c.getInt(6) != 0);
    return _item;
  }

  private static TemplateCategoryIndex readTemplateCategoryIndex(final Cursor c) {
    final TemplateCategoryIndex _item = new TemplateCategoryIndex();
    _item.setPosition(TemplateConverter.categoryIndexPositionFromJson(getString(c, 0)));
    // The index table's ids use the int-list deserializer, matching serializeIntList in its
    // adapter.
    _item.setIds(ListConverter.INSTANCE.deserializeIntList(getString(c, 1)));
    _item.setId(c.getString(2));
    return _item;
  }

  private static TemplateInfo readTemplateInfo(final Cursor c) {
    // The nine values are passed positionally in SELECT_INFO order, with resolution and fps kept
    // nullable through getInt.
    return new TemplateInfo(c.getLong(0), c.getLong(1), c.getInt(2) != 0, c.getLong(3), c.getInt(4) != 0,
        c.getLong(5), c.getLong(6), getInt(c, 7), getInt(c, 8));
  }

  private static TemplateTag readTemplateTag(final Cursor c) {
    final TemplateTag _item = new TemplateTag();
    // rawId comes back as the key stored in the table, which for a row inserted with rawId 0 is
    // whatever non-zero value the table assigned in place of that NULL.
    _item.setRawId(c.getInt(0));
    _item.setTagId(getLong(c, 1));
    _item.setTitle(getString(c, 2));
    _item.setIds(ListConverter.INSTANCE.deserializeLongList(getString(c, 3)));
    _item.setTotalTemplateCount(getInt(c, 4));
    _item.setTotalUseCount(getInt(c, 5));
    final String _thumbnails = getString(c, 6);
    // A NULL column gives a null list rather than an empty one, mirroring the adapter, which
    // stores a null list as NULL.
    _item.setMainThumbnails(_thumbnails == null ? null : ListConverter.INSTANCE.deserializeStringList(_thumbnails));
    _item.setDesc(getString(c, 7));
    return _item;
  }

  private static TagPosition readTagPosition(final Cursor c) {
    final TagPosition _item = new TagPosition();
    // The JSON position is passed to tagPositionFromJson even when it is NULL, so that converter
    // receives null for a row saved without a position.
    _item.setPosition(TemplateConverter.tagPositionFromJson(getString(c, 0)));
    _item.setIds(ListConverter.INSTANCE.deserializeLongList(getString(c, 1)));
    _item.setId(c.getString(2));
    return _item;
  }
}
