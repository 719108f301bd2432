/*
 * Gives AppDatabase its concrete SQLite side. It builds the open helper, whose callback creates,
 * drops and validates 87 tables, and it hands out one lazily built object per DAO accessor. It
 * also lists the type converters each DAO needs, empties every table on request, and registers the
 * same 87 table names with the invalidation tracker. Control enters through createOpenHelper().
 * RoomOpenHelper then calls the delegate's methods as the file is created, migrated, validated and
 * opened. The table list is written out five times, in createAllTables(), dropAllTables(), the
 * validation blocks, clearAllTables() and createInvalidationTracker(), and all five must be kept
 * in step. The DAO fields are shared state, and they are filled under double-checked locking on
 * this instance.
 */
package com.quavetia.stuckyi.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


// Room-generated implementation of AppDatabase: schema creation, schema validation and DAO converter lookup.
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the BridgeDao that bridgeDao() hands out. It is null until the first call and from then
   * on refers to the same BridgeDaoImpl built with this database. Because the field is volatile,
   * the unsynchronized fast-path read in the accessor sees a reference that another thread
   * published under the lock, rather than a stale null.
   */
  private volatile BridgeDao _bridgeDao;

  /**
   * Cache for backgroundImageDao(). No code here ever sets it back to null, not even
   * clearAllTables(), which empties tables but leaves DAO objects alone. The
   * BackgroundImageDaoImpl stored here therefore lives as long as this database object.
   */
  private volatile BackgroundImageDao _backgroundImageDao;

  /**
   * Declared as ColorPickerDao, but colorPickerDao() fills it with a ColorDaoImpl.
   * getRequiredTypeConverters() uses the same pairing of names. A change to the implementing class
   * must be made in both places so that the converter list describes the object actually returned.
   */
  private volatile ColorPickerDao _colorPickerDao;

  /**
   * FavoriteDao cache, filled lazily with a FavoriteDaoImpl while the lock on this is held. Reads
   * outside the lock rely on the volatile modifier: without it, a thread could skip creation yet
   * see the reference before the constructor's writes were visible.
   */
  private volatile FavoriteDao _favoriteDao;

  /**
   * Typed as StoreLinkDao and filled by storeLinkDao() with a StoreDaoImpl, so the interface and
   * implementation names differ. getRequiredTypeConverters() keys its entry by StoreLinkDao.class
   * and asks StoreDaoImpl, which is the same pairing.
   */
  private volatile StoreLinkDao _storeLinkDao;

  /**
   * ItemFavoriteDao cache, where null means not yet requested. itemFavoriteDao() creates an
   * ItemFavoriteDaoImpl the first time it sees null under the lock, and returns that single
   * instance to every later caller.
   */
  private volatile ItemFavoriteDao _itemFavoriteDao;

  /**
   * Filled lazily by projectCoverDao() with a ProjectCoverDaoImpl. Like every DAO field here, it
   * is written only inside synchronized(this) and only while still null, so at most one instance
   * is ever stored.
   */
  private volatile ProjectCoverDao _projectCoverDao;

  /**
   * CoverTemplateDao cache used by coverTemplateDao(), which builds a CoverTemplateDaoImpl around
   * this database on first use and returns the stored reference afterwards.
   */
  private volatile CoverTemplateDao _coverTemplateDao;

  /**
   * EffectAdjustDao cache. effectAdjustDao() stores an EffectAdjustDaoImpl here on its first call,
   * and later calls are served by the unsynchronized non-null check without taking the lock.
   */
  private volatile EffectAdjustDao _effectAdjustDao;

  /**
   * VoiceChangeDao cache filled by voiceChangeDao() with a VoiceChangeDaoImpl. That object
   * receives this database in its constructor, so it shares the open helper and transactions of
   * this instance.
   */
  private volatile VoiceChangeDao _voiceChangeDao;

  /**
   * StickerDao cache that stickerDao() fills with a StickerDaoImpl. Creation takes the same
   * monitor as every other accessor, so building it may briefly wait while another thread builds a
   * different DAO.
   */
  private volatile StickerDao _stickerDao;

  /**
   * ProjectDao cache for projectDao(). It holds a ProjectDaoImpl once requested and keeps it until
   * this object is discarded.
   */
  private volatile ProjectDao _projectDao;

  /**
   * Holds a ProjectTrimDao_Impl, the only implementation here whose name ends in _Impl rather than
   * DaoImpl. The same class name appears in getRequiredTypeConverters(), and both places must name
   * the same class.
   */
  private volatile ProjectTrimDao _projectTrimDao;

  /**
   * The field is named _soundDao, but it is typed SoundInfoDao and filled by soundInfoDao() with a
   * SoundDaoImpl. The field, interface, accessor and implementation names all differ, so trace its
   * uses by type rather than by name.
   */
  private volatile SoundInfoDao _soundDao;

  /**
   * SpecialFilterDao cache for specialFilterDao(), holding a SpecialFilterDaoImpl after the first
   * request.
   */
  private volatile SpecialFilterDao _specialFilterDao;

  /**
   * AudioTakeHistoryDao cache. audioTakeHistoryDao() builds an AudioTakeHistoryDaoImpl once and
   * reuses it on every later call.
   */
  private volatile AudioTakeHistoryDao _audioTakeHistoryDao;

  /**
   * BannerDao cache, filled by bannerDao() with a BannerDaoImpl the first time it is found null
   * under the lock.
   */
  private volatile BannerDao _bannerDao;

  /**
   * SplashDao cache, filled by splashDao() with a SplashDaoImpl the first time it is found null
   * under the lock.
   */
  private volatile SplashDao _splashDao;

  /**
   * Typed ExpressionDao, yet expressionDao() fills it with an ExpressionFontDao.
   * getRequiredTypeConverters() also asks ExpressionFontDao for its converters, so the two stay
   * consistent only while they name the same class.
   */
  private volatile ExpressionDao _expressionDao;

  /**
   * Named _styleDao, typed StyleInfoStore and exposed through styleInfoStore(), which fills it
   * with a StyleDaoImpl. The converter map keys this entry by StyleInfoStore.class rather than by
   * any class named after style.
   */
  private volatile StyleInfoStore _styleDao;


  /**
   * SoundSfxDao cache that soundSfxDao() fills with a SoundSfxDaoImpl. It is kept apart from
   * _soundDao, which holds the SoundInfoDao.
   */
  private volatile SoundSfxDao _soundSfxDao;

  /**
   * TemplateDao cache that templateDao() fills with a TemplateDaoImpl. Counting this one, the
   * class keeps 22 DAO caches, matching the 22 accessors and the 22 entries in the converter map.
   */
  private volatile TemplateDao _templateDao;

  /**
   * The base class calls this during its initialisation with the builder's configuration and keeps
   * the returned helper, which getOpenHelper() supplies later, for example in clearAllTables(). No
   * SQL runs here. The delegate's methods run only once the helper opens a connection.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The object built here is passed to the RoomOpenHelper constructor together with two literal strings
    // after its closing brace. The first of those strings is the same literal that createAllTables() writes into
    // room_master_table, so a change to either must be made to both. Otherwise a freshly created
    // file and the expected value disagree. This callback holds seven overrides: createAllTables() creates
    // tables, dropAllTables() drops them and notifies callbacks, onCreate() and onOpen() notify callbacks, onPostMigrate() is empty,
    // onPreMigrate() drops the FTS sync triggers through DBUtil, and onValidateSchema() validates the schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(32) {
      // Creates every table with CREATE TABLE IF NOT EXISTS, then records the identity hash.
      // Because every statement uses IF NOT EXISTS, a table that already exists keeps its old
      // columns. A column added to one of these statements reaches only newly created tables; an
      // older table without it then fails the comparison in onValidateSchema(). The 87 CREATE statements here are
      // paired one-to-one with the 87 DROP statements in dropAllTables() and the 87 validation blocks in onValidateSchema()
      // and validateSchemaContinued(). Adding, renaming or removing a table means editing all
      // three places.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The key is composite: a row is identified by the pair (id, storePackageId). So id 5 can
        // appear once with storePackageId -1 and again with 12, but a second (5, 12) collides.
        // DEFAULT -1 fills storePackageId when an INSERT leaves it out, and the validation block
        // mirrors this as the string "-1" at key position 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stickerHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `decoType` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `localStickerType` TEXT, `storePackageId` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`id`, `storePackageId`))");
        // Project is keyed by the TEXT column id even though createdAt is declared first, because
        // column order in a CREATE statement does not decide the key. copiedTimestamp is the only
        // column without NOT NULL, so it alone may hold NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`createdAt` INTEGER NOT NULL, `id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, `items` TEXT NOT NULL, `configuration` TEXT NOT NULL, `recordingCount` INTEGER NOT NULL, `audioExtractCount` INTEGER NOT NULL, `name` TEXT NOT NULL, `copiedTimestamp` INTEGER, `isMediaAllMute` INTEGER NOT NULL, `thumbnailPath` TEXT NOT NULL, `isSampleProject` INTEGER NOT NULL, `sampleStandardWidth` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // ProjectTrim uses a TEXT id key like Project, but no REFERENCES clause links the two.
        // SQLite therefore does not keep their ids in step, and deleting a Project row leaves any
        // ProjectTrim row with that id untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectTrim` (`id` TEXT NOT NULL, `trims` TEXT NOT NULL, `mediaPlayInfoList` TEXT NOT NULL, `basicTextStyle` TEXT, PRIMARY KEY(`id`))");
        // SoundInfo and SfxInfo are declared with the same ten columns, yet they are separate
        // tables. A column added to one statement goes into the other only if both entities
        // change. audioAmpRate is the only REAL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SoundInfo` (`musicId` INTEGER NOT NULL, `status` TEXT NOT NULL, `version` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `mainBtnNewMark` TEXT NOT NULL, `confirmBtnNewMark` TEXT NOT NULL, `audioAmpRate` REAL NOT NULL, `useFadeIn` INTEGER NOT NULL, `useFadeOut` INTEGER NOT NULL, `hasPlayed` INTEGER NOT NULL, PRIMARY KEY(`musicId`))");
        // Three required INTEGER columns keyed by stickerId, so each sticker has at most one row
        // holding its version and downloadedVersion.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerInfo` (`stickerId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        // The lowercase table name soundHistory appears again in dropAllTables(), in its
        // validation block, in clearAllTables() and in the tracker's list. Keep the spelling
        // identical in every place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `soundHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Despite the View suffix, this is an ordinary table made with CREATE TABLE. No CREATE
        // VIEW appears anywhere here, and createInvalidationTracker() passes an empty view map. Of
        // its 13 columns, only id and resourceId are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SpecialFilterView` (`id` INTEGER NOT NULL, `name` TEXT, `subName` TEXT, `updated` INTEGER, `version` INTEGER, `newmarkEndDate` INTEGER, `thumbnail` TEXT, `cdnPrefix` TEXT, `screenCaptureMode` INTEGER, `downloadType` TEXT, `displayType` TEXT, `type` TEXT, `resourceId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // `order` is an SQL keyword, so it must stay in backticks in every statement that names
        // it. Here it is NOT NULL, unlike the nullable order columns of the sound and sfx category
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SpecialFilterGroupView` (`id` INTEGER NOT NULL, `filterIds` TEXT, `name` TEXT, `prevFilterId` INTEGER, `subName` TEXT, `thumbnail` TEXT, `type` TEXT, `updated` INTEGER, `isNew` INTEGER, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only two columns: the id key and a nullable smooth integer, so a row may exist with
        // smooth stored as NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BeautySkinView` (`id` INTEGER NOT NULL, `smooth` INTEGER, PRIMARY KEY(`id`))");
        // The TEXT key id is declared last, after the nullable ids and type columns. Its
        // validation entry still gives it key position 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerCategoryIndex` (`ids` TEXT, `type` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Fifteen columns, all nullable except the id key. A field missing from a row is stored as
        // NULL rather than rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerCategoryV2View` (`id` INTEGER NOT NULL, `defaultCategory` INTEGER, `defaultCategoryCount` INTEGER, `iconImage` TEXT, `thumbnail` TEXT, `iconsPerRow` INTEGER, `imageEditLimit` INTEGER, `myCategory` INTEGER, `recommend` INTEGER, `stickerIds` TEXT, `text` TEXT, `title` TEXT, `videoCategory` INTEGER, `isNew` INTEGER, `isContainsTemplateGroup` INTEGER, PRIMARY KEY(`id`))");
        // The key column is named _id, not id, so every query against this table must use that
        // spelling and its validation entry is keyed by "_id".
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerV2View` (`_id` INTEGER NOT NULL, `minDeviceLevel` TEXT, `downloadType` TEXT, `exceptMyTab` INTEGER, `extension` TEXT, `mission` TEXT, `version` INTEGER, `name` TEXT, `newMarkEndDate` INTEGER, `relatedSoundIds` TEXT, `relatedStickerIds` TEXT, `sound` INTEGER, `stickerType` TEXT, `thumbnail` TEXT, `thumbnailLarge` TEXT, `thumbnailPreview` TEXT, `thumbnailPreviewLarge` TEXT, `startDisplayDate` INTEGER, `thumbnailResize` TEXT, `thumbnailSub` TEXT, `giphyData` TEXT, PRIMARY KEY(`_id`))");
        // soundIds and sfxIds are NOT NULL while every other column except id accepts NULL. An
        // insert with a null list in either column is rejected by SQLite's constraint check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FeatureSoundCategoryInfo` (`featuredType` TEXT, `id` INTEGER NOT NULL, `property` TEXT, `title` TEXT, `titleSub` TEXT, `thumbnail` TEXT, `soundIds` TEXT NOT NULL, `sfxIds` TEXT NOT NULL, `order` INTEGER, PRIMARY KEY(`id`))");
        // The same columns as FeatureSoundCategoryInfo without featuredType and property; soundIds
        // and sfxIds are still required here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SoundCategoryInfo` (`id` INTEGER NOT NULL, `title` TEXT, `titleSub` TEXT, `thumbnail` TEXT, `soundIds` TEXT NOT NULL, `sfxIds` TEXT NOT NULL, `order` INTEGER, PRIMARY KEY(`id`))");
        // 21 columns. Apart from the id key, only sourceType, durationText and soundType are NOT
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SoundView` (`downLoadType` TEXT, `id` INTEGER NOT NULL, `lyric` TEXT, `name` TEXT, `newMarkEndDate` INTEGER, `source` TEXT, `stickerCategoryId` INTEGER, `stickerId` INTEGER, `subName` TEXT, `thumbnail` TEXT, `totalDuration` INTEGER, `type` TEXT, `version` INTEGER, `eid` TEXT, `sourceType` TEXT NOT NULL, `internalSourceType` TEXT, `startDisplayDate` INTEGER, `epidemicRecordingId` TEXT, `ttsText` TEXT, `durationText` TEXT NOT NULL, `soundType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The same columns as SfxCategoryInfo, with sfxIds listed before soundIds. Declared order
        // does not affect validation, because expected and found columns are compared as maps
        // keyed by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FeatureSfxCategoryInfo` (`id` INTEGER NOT NULL, `title` TEXT, `titleSub` TEXT, `thumbnail` TEXT, `sfxIds` TEXT NOT NULL, `soundIds` TEXT NOT NULL, `order` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SfxCategoryInfo` (`id` INTEGER NOT NULL, `title` TEXT, `titleSub` TEXT, `thumbnail` TEXT, `sfxIds` TEXT NOT NULL, `soundIds` TEXT NOT NULL, `order` INTEGER, PRIMARY KEY(`id`))");
        // Repeats SoundView's columns without epidemicRecordingId and ttsText, giving 19 columns
        // instead of 21. The validation block expects exactly those 19.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SfxView` (`downLoadType` TEXT, `id` INTEGER NOT NULL, `lyric` TEXT, `name` TEXT, `newMarkEndDate` INTEGER, `source` TEXT, `stickerCategoryId` INTEGER, `stickerId` INTEGER, `subName` TEXT, `thumbnail` TEXT, `totalDuration` INTEGER, `type` TEXT, `version` INTEGER, `eid` TEXT, `sourceType` TEXT NOT NULL, `internalSourceType` TEXT, `startDisplayDate` INTEGER, `durationText` TEXT NOT NULL, `soundType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Same three-column shape as soundHistory (id key, timeStamp and categoryId required), in
        // a separate table with its own lowercase name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sfxHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SfxInfo` (`musicId` INTEGER NOT NULL, `status` TEXT NOT NULL, `version` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `mainBtnNewMark` TEXT NOT NULL, `confirmBtnNewMark` TEXT NOT NULL, `audioAmpRate` REAL NOT NULL, `useFadeIn` INTEGER NOT NULL, `useFadeOut` INTEGER NOT NULL, `hasPlayed` INTEGER NOT NULL, PRIMARY KEY(`musicId`))");
        // Keyed by the TEXT projectId, so the table holds at most one row per project id.
        // takenAudioList may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AudioTakeHistory` (`projectId` TEXT NOT NULL, `takenAudioList` TEXT, PRIMARY KEY(`projectId`))");
        // order, isNew and defaultCategory are NOT NULL integers, while templateIds, thumbnail and
        // title may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateCategory` (`id` INTEGER NOT NULL, `templateIds` TEXT, `thumbnail` TEXT, `title` TEXT, `order` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `defaultCategory` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // `update` is an SQL keyword and needs its backticks. CoverTemplateView, created further
        // down, is declared with exactly these 21 columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateView` (`id` INTEGER NOT NULL, `duration` REAL, `mediaCount` INTEGER, `name` TEXT, `previewVideo` TEXT, `soundInfoList` TEXT, `soundList` TEXT, `internalSoundList` TEXT, `thumbnail` TEXT, `thumbnailRatio` REAL, `update` INTEGER, `version` INTEGER, `nickname` TEXT, `likeCount` INTEGER, `useCount` INTEGER, `userSeq` INTEGER, `userThumbnail` TEXT, `isNew` INTEGER, `pickerBanner` TEXT, `hasSeenDetail` INTEGER NOT NULL, `newBadgeExpiryTimeMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by templateId. Every column is required except resolution and fps, which are
        // nullable integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateInfo` (`templateId` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `liked` INTEGER NOT NULL, `likedAt` INTEGER NOT NULL, `hasSeen` INTEGER NOT NULL, `downloadedContentsVersion` INTEGER NOT NULL, `checkContentsVersion` INTEGER NOT NULL, `resolution` INTEGER, `fps` INTEGER, PRIMARY KEY(`templateId`))");
        // rawId INTEGER PRIMARY KEY AUTOINCREMENT becomes the rowid: an insert with NULL there
        // receives the next number, and AUTOINCREMENT stops the numbers of deleted rows from being
        // reused. Because id is an ordinary column, two rows with id 7 can coexist as rawId 1 and
        // rawId 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Banner` (`rawId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `type` TEXT, `image` TEXT, `linkType` TEXT, `positions` TEXT, `templateCategoryIds` TEXT, `endDate` INTEGER, `link` TEXT, `scheme` TEXT, `bgColorCode` TEXT, `desc` TEXT)");
        // Keyed by id. Every other column, including order, may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Splash` (`id` INTEGER NOT NULL, `link` TEXT, `linkType` TEXT, `message` TEXT, `popupResource` TEXT, `scheme` TEXT, `title` TEXT, `type` TEXT, `displayCount` INTEGER, `displayDuration` INTEGER, `displayCountPeriod` TEXT, `order` INTEGER, PRIMARY KEY(`id`))");
        // noShowUntil is NOT NULL, while seenCount, firstSeenTime and lastSeenTime may all be
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SplashInfo` (`id` INTEGER NOT NULL, `noShowUntil` INTEGER NOT NULL, `seenCount` INTEGER, `firstSeenTime` INTEGER, `lastSeenTime` INTEGER, PRIMARY KEY(`id`))");
        // order is NOT NULL and fontSize is REAL. The other non-key columns accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ExpressionView` (`id` INTEGER NOT NULL, `file` TEXT, `name` TEXT, `thumbnail` TEXT, `horizontalThumbnail` TEXT, `type` TEXT, `modified` INTEGER, `order` INTEGER NOT NULL, `fontSize` REAL, `startDisplayDate` INTEGER, `voice` TEXT, PRIMARY KEY(`id`))");
        // order is required here as well, while expressionIds, name, type and updated may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ExpressionCategory` (`id` INTEGER NOT NULL, `expressionIds` TEXT, `name` TEXT, `type` TEXT, `updated` INTEGER, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The TEXT id key comes last, after the nullable position and ids. TemplateCategoryIndex,
        // CoverTemplateCategoryIndex and TagPosition share this shape.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateCategoryIndex` (`position` TEXT, `ids` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // One row per TEXT projectId, with templateId and templateVersion both required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SampleTemplateInfo` (`projectId` TEXT NOT NULL, `templateId` INTEGER NOT NULL, `templateVersion` INTEGER NOT NULL, PRIMARY KEY(`projectId`))");
        // `update` here is NOT NULL, unlike the nullable update columns of TemplateView and
        // BridgeView.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SampleProjectHistory` (`id` INTEGER NOT NULL, `update` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by a TEXT id. All six other columns are nullable, so a row can exist with only its
        // id set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ExtractSoundInfo` (`id` TEXT NOT NULL, `createdTime` INTEGER, `title` TEXT, `name` TEXT, `duration` INTEGER, `filePath` TEXT, `thumbnail` TEXT, PRIMARY KEY(`id`))");
        // The AUTOINCREMENT key id is the third declared column. The validation block still gives
        // it key position 1, because position counts places within the key, not within the column
        // list.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gallerySticker` (`videoId` INTEGER NOT NULL, `originalFilePath` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stickerId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `decoType` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL)");
        // order, isNew and defaultCategory are required, matching the shape of TemplateCategory
        // but with bridgeIds in place of templateIds and no thumbnail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BridgeCategory` (`id` INTEGER NOT NULL, `bridgeIds` TEXT, `title` TEXT, `order` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `defaultCategory` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Two REAL columns, thumbnailRatio and videoDuration; the update column is nullable here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BridgeView` (`id` INTEGER NOT NULL, `name` TEXT, `thumbnail` TEXT, `thumbnailRatio` REAL, `update` INTEGER, `version` INTEGER, `video` TEXT, `videoDuration` REAL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bridgeHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BridgeInfo` (`bridgeId` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, PRIMARY KEY(`bridgeId`))");
        // Of the 24 columns, id and most TEXT columns are NOT NULL, as are the INTEGER columns
        // updatedAt, hasUserSticker, mediaCount and totalDuration. templateId and
        // templateCategoryId may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateMeta` (`id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `templateMetaIOS` TEXT, `trackList` TEXT NOT NULL, `pipTrackListTimeSorted` TEXT NOT NULL, `allTrackList` TEXT NOT NULL, `directoryPath` TEXT NOT NULL, `textModelList` TEXT NOT NULL, `changeTemplateTextList` TEXT, `stickerModelList` TEXT NOT NULL, `giphyModelList` TEXT NOT NULL, `pipModelList` TEXT NOT NULL, `mosaicModelList` TEXT, `trackMotionModelList` TEXT NOT NULL, `selectableTrackItemList` TEXT, `templateMetaInfo` TEXT, `templateMetaTutorial` TEXT, `hasUserSticker` INTEGER NOT NULL, `userStickerPath` TEXT NOT NULL, `templateTitle` TEXT NOT NULL, `templateId` INTEGER, `templateCategoryId` INTEGER, `mediaCount` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // isPushFinished is a nullable INTEGER, so a row may carry NULL there as well as a number.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LocalPushData` (`id` TEXT NOT NULL, `isPushFinished` INTEGER, PRIMARY KEY(`id`))");
        // Like Banner, TemplateTag is keyed by an AUTOINCREMENT rawId. tagId is a separate
        // nullable column with no uniqueness, so two rows may share a tagId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TemplateTag` (`rawId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tagId` INTEGER, `title` TEXT, `ids` TEXT, `totalTemplateCount` INTEGER, `totalUseCount` INTEGER, `mainThumbnails` TEXT, `desc` TEXT)");
        // FontHistory and FontFavorite (next) have identical shapes, an id key with a required
        // timeStamp, but they are separate tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FontHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FontFavorite` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by styleId. All three version columns are required integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StyleInfo` (`styleId` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `downloadedContentsVersion` INTEGER NOT NULL, `checkContentsVersion` INTEGER NOT NULL, PRIMARY KEY(`styleId`))");
        // projectId is the key even though ratio, a REAL NOT NULL column, is declared first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectStyleInfo` (`ratio` REAL NOT NULL, `projectId` TEXT NOT NULL, `styleId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`projectId`))");
        // SQLite assigns the AUTOINCREMENT id. color is a required INTEGER and colorPickerType may
        // be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ColorInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `color` INTEGER NOT NULL, `colorPickerType` TEXT)");
        // The six tables from TextStickerInfo to TextPresetStickerInfo each hold only a stickerId
        // key, so a row records nothing but presence. Inserting an id that is already present
        // violates the primary key unless the statement names a conflict resolution.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TextStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `EffectStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MotionStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TransitionStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TextPresetStickerInfo` (`stickerId` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        // itemList is NOT NULL TEXT, and isNew, order and isTemplateCategory are required
        // integers. title and type may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackgroundImageCategory` (`id` INTEGER NOT NULL, `itemList` TEXT NOT NULL, `title` TEXT, `isNew` INTEGER NOT NULL, `order` INTEGER NOT NULL, `isTemplateCategory` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`id`))");
        // downloadType and name are NOT NULL TEXT, placed either side of the nullable
        // localItemMatchingKey. id is the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackgroundImage` (`downloadType` TEXT NOT NULL, `localItemMatchingKey` TEXT, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `thumbnail` TEXT, `source` TEXT, `version` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `startDisplayDate` INTEGER, PRIMARY KEY(`id`))");
        // All four columns are NOT NULL, so every row needs filePath, timeStamp and addedIndex
        // besides its id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackgroundImportedImage` (`id` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `addedIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // StickerFavorite is the only one of the seven favorite tables with a fourth column, the
        // nullable categoryId. The other six have storeId, timeStamp and stickerIdList only.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, `categoryId` INTEGER, PRIMARY KEY(`storeId`))");
        // TextFavorite and the five favorite tables after it share one shape: a storeId key plus
        // required timeStamp and stickerIdList.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TextFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FilterFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SoundFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BridgeFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `EffectFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SfxFavorite` (`storeId` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `stickerIdList` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
        // 24 columns. Besides id, the required ones are costType, preview and previewImgs, and
        // `desc` is a keyword kept in backticks.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorePackageView` (`id` INTEGER NOT NULL, `costType` TEXT NOT NULL, `desc` TEXT, `itemIds` TEXT, `preview` TEXT NOT NULL, `previewImgs` TEXT NOT NULL, `previewImgsRatio` TEXT, `tag` TEXT, `thumbnail` TEXT, `thumbnailRatio` REAL, `bannerThumbnail` TEXT, `bannerThumbnailRatio` REAL, `title` TEXT, `type` TEXT, `loadingImg` TEXT, `loadingImgRatio` REAL, `category` TEXT, `scheme` TEXT, `link` TEXT, `isNew` INTEGER, `bannerTitle` TEXT, `bannerDesc` TEXT, `categoryId` INTEGER, `recommendIds` TEXT, PRIMARY KEY(`id`))");
        // newBadgeExpiryTimeMillis and hasSeen are both required, keyed by id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorePackageInfo` (`id` INTEGER NOT NULL, `newBadgeExpiryTimeMillis` INTEGER NOT NULL, `hasSeen` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Same two-column shape as FontHistory, with an id key and a required timeStamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FilterHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The seven item-favorite tables from here to SoundItemFavorite share one shape: a
        // stickerId key plus a required itemFavoriteTimeStamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StickerItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TextItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BridgeItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `EffectItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FilterItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SfxItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SoundItemFavorite` (`stickerId` INTEGER NOT NULL, `itemFavoriteTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        // The key is the ordered pair (storeId, stickerId), so one stickerId may link to several
        // storeIds. storeTitle exists only in this link table; the six link tables that follow
        // have just the two key columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreStickerLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, `storeTitle` TEXT, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreTextLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreEffectLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreFilterLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreBridgeLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreSoundLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StoreSfxLinkInfo` (`storeId` INTEGER NOT NULL, `stickerId` INTEGER NOT NULL, PRIMARY KEY(`storeId`, `stickerId`))");
        // One row per TEXT projectId. timeline is a required INTEGER and selectedMediaType may be
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectCover` (`projectId` TEXT NOT NULL, `trims` TEXT NOT NULL, `mediaPlayInfoList` TEXT NOT NULL, `timeline` INTEGER NOT NULL, `selectedMediaType` TEXT, PRIMARY KEY(`projectId`))");
        // Declared with the same 21 columns as TemplateView. The two tables are independent, and a
        // row in one says nothing about the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CoverTemplateView` (`id` INTEGER NOT NULL, `duration` REAL, `mediaCount` INTEGER, `name` TEXT, `previewVideo` TEXT, `soundInfoList` TEXT, `soundList` TEXT, `internalSoundList` TEXT, `thumbnail` TEXT, `thumbnailRatio` REAL, `update` INTEGER, `version` INTEGER, `nickname` TEXT, `likeCount` INTEGER, `useCount` INTEGER, `userSeq` INTEGER, `userThumbnail` TEXT, `isNew` INTEGER, `pickerBanner` TEXT, `hasSeenDetail` INTEGER NOT NULL, `newBadgeExpiryTimeMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Same three-column shape as TemplateCategoryIndex and TagPosition: a TEXT id key plus
        // nullable position and ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CoverTemplateCategoryIndex` (`position` TEXT, `ids` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Carries both coverTemplateIds and templateIds as nullable TEXT, alongside the NOT NULL
        // order, isNew and defaultCategory.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CoverTemplateCategory` (`coverTemplateIds` TEXT, `id` INTEGER NOT NULL, `templateIds` TEXT, `thumbnail` TEXT, `title` TEXT, `order` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `defaultCategory` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by coverTemplateId, with three required version integers, the same shape as
        // StyleInfo.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CoverTemplateInfo` (`coverTemplateId` INTEGER NOT NULL, `downloadedVersion` INTEGER NOT NULL, `downloadedContentsVersion` INTEGER NOT NULL, `checkContentsVersion` INTEGER NOT NULL, PRIMARY KEY(`coverTemplateId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TagPosition` (`position` TEXT, `ids` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by stickerId. effectAdjustList is a nullable TEXT column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EffectAdjustInfo` (`stickerId` INTEGER NOT NULL, `effectAdjustList` TEXT, PRIMARY KEY(`stickerId`))");
        // Keyed by an AUTOINCREMENT id. assetDataList and categoryDataList are required TEXT, and
        // cdnPrefix may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VoiceChangeResponse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assetDataList` TEXT NOT NULL, `categoryDataList` TEXT NOT NULL, `cdnPrefix` TEXT)");
        // Created after every entity table, with an unquoted name, and left out of
        // clearAllTables() and the tracker's table list. The statement that follows writes its
        // only row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row key is always 42, so INSERT OR REPLACE overwrites the single existing row
        // instead of adding a second one. However often createAllTables() runs, room_master_table holds at most
        // one identity_hash. The hash literal must stay identical to the first string passed right
        // after this callback object.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8faba2c81155dad910ea8cc7fbb89e97')");
      }

      // Drops every table createAllTables() creates, then calls onDestructiveMigration(db) on each registered callback. DROP TABLE IF
      // EXISTS skips tables that are already gone, so running this on a partly created file does
      // not stop halfway. room_master_table is not in this list, so it and its identity row
      // survive. A table added to createAllTables() but not here would survive this step with its old columns.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Tables are dropped in the order they are created. No foreign keys are declared anywhere,
        // so the order carries no dependency, and a new DROP can go anywhere as long as every
        // created table has one.
        db.execSQL("DROP TABLE IF EXISTS `stickerHistory`");
        db.execSQL("DROP TABLE IF EXISTS `Project`");
        db.execSQL("DROP TABLE IF EXISTS `ProjectTrim`");
        db.execSQL("DROP TABLE IF EXISTS `SoundInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `soundHistory`");
        db.execSQL("DROP TABLE IF EXISTS `SpecialFilterView`");
        db.execSQL("DROP TABLE IF EXISTS `SpecialFilterGroupView`");
        db.execSQL("DROP TABLE IF EXISTS `BeautySkinView`");
        db.execSQL("DROP TABLE IF EXISTS `StickerCategoryIndex`");
        db.execSQL("DROP TABLE IF EXISTS `StickerCategoryV2View`");
        db.execSQL("DROP TABLE IF EXISTS `StickerV2View`");
        db.execSQL("DROP TABLE IF EXISTS `FeatureSoundCategoryInfo`");
        db.execSQL("DROP TABLE IF EXISTS `SoundCategoryInfo`");
        db.execSQL("DROP TABLE IF EXISTS `SoundView`");
        db.execSQL("DROP TABLE IF EXISTS `FeatureSfxCategoryInfo`");
        db.execSQL("DROP TABLE IF EXISTS `SfxCategoryInfo`");
        db.execSQL("DROP TABLE IF EXISTS `SfxView`");
        db.execSQL("DROP TABLE IF EXISTS `sfxHistory`");
        db.execSQL("DROP TABLE IF EXISTS `SfxInfo`");
        db.execSQL("DROP TABLE IF EXISTS `AudioTakeHistory`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateCategory`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateView`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateInfo`");
        db.execSQL("DROP TABLE IF EXISTS `Banner`");
        db.execSQL("DROP TABLE IF EXISTS `Splash`");
        db.execSQL("DROP TABLE IF EXISTS `SplashInfo`");
        db.execSQL("DROP TABLE IF EXISTS `ExpressionView`");
        db.execSQL("DROP TABLE IF EXISTS `ExpressionCategory`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateCategoryIndex`");
        db.execSQL("DROP TABLE IF EXISTS `SampleTemplateInfo`");
        db.execSQL("DROP TABLE IF EXISTS `SampleProjectHistory`");
        db.execSQL("DROP TABLE IF EXISTS `ExtractSoundInfo`");
        db.execSQL("DROP TABLE IF EXISTS `gallerySticker`");
        db.execSQL("DROP TABLE IF EXISTS `BridgeCategory`");
        db.execSQL("DROP TABLE IF EXISTS `BridgeView`");
        db.execSQL("DROP TABLE IF EXISTS `bridgeHistory`");
        db.execSQL("DROP TABLE IF EXISTS `BridgeInfo`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateMeta`");
        db.execSQL("DROP TABLE IF EXISTS `LocalPushData`");
        db.execSQL("DROP TABLE IF EXISTS `TemplateTag`");
        db.execSQL("DROP TABLE IF EXISTS `FontHistory`");
        db.execSQL("DROP TABLE IF EXISTS `FontFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `StyleInfo`");
        db.execSQL("DROP TABLE IF EXISTS `ProjectStyleInfo`");
        db.execSQL("DROP TABLE IF EXISTS `ColorInfo`");
        db.execSQL("DROP TABLE IF EXISTS `TextStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `EffectStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StickerStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `MotionStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `TransitionStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `TextPresetStickerInfo`");
        db.execSQL("DROP TABLE IF EXISTS `BackgroundImageCategory`");
        db.execSQL("DROP TABLE IF EXISTS `BackgroundImage`");
        db.execSQL("DROP TABLE IF EXISTS `BackgroundImportedImage`");
        db.execSQL("DROP TABLE IF EXISTS `StickerFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `TextFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `FilterFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `SoundFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `BridgeFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `EffectFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `SfxFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `StorePackageView`");
        db.execSQL("DROP TABLE IF EXISTS `StorePackageInfo`");
        db.execSQL("DROP TABLE IF EXISTS `FilterHistory`");
        db.execSQL("DROP TABLE IF EXISTS `StickerItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `TextItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `BridgeItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `EffectItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `FilterItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `SfxItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `SoundItemFavorite`");
        db.execSQL("DROP TABLE IF EXISTS `StoreStickerLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreTextLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreEffectLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreFilterLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreBridgeLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreSoundLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StoreSfxLinkInfo`");
        db.execSQL("DROP TABLE IF EXISTS `ProjectCover`");
        db.execSQL("DROP TABLE IF EXISTS `CoverTemplateView`");
        db.execSQL("DROP TABLE IF EXISTS `CoverTemplateCategoryIndex`");
        db.execSQL("DROP TABLE IF EXISTS `CoverTemplateCategory`");
        db.execSQL("DROP TABLE IF EXISTS `CoverTemplateInfo`");
        db.execSQL("DROP TABLE IF EXISTS `TagPosition`");
        db.execSQL("DROP TABLE IF EXISTS `EffectAdjustInfo`");
        // The last table dropped. Callbacks are notified only after all 87 drops, so
        // onDestructiveMigration sees a file with none of those tables left.
        db.execSQL("DROP TABLE IF EXISTS `VoiceChangeResponse`");
        // mCallbacks is the base class's callback list and is checked for null before iterating.
        // With no list, the drops still happen and only the notification is skipped.
        if (mCallbacks != null) {
          // The loop iterates by index with the size read once, so it walks the list as it stands
          // when the loop begins.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Does nothing but forward to onCreate(db) on every registered callback; with a null list it has no
      // effect at all.
      @Override
      protected void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback receives the same db handle passed in, so any writes it makes go to
            // the file being created.
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs in three steps whose order matters. mDatabase is assigned first, the invalidation
      // tracker is set up next, and only then are callbacks told through onOpen(db). A callback that
      // reaches mDatabase during its call therefore sees the database passed in here, and the
      // tracker setup has already run by then.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        // Prepares the tracker that createInvalidationTracker() built from its 87 table names,
        // working on the database that has just been opened.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Empty, so this delegate adds no work of its own after migrations run.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // DBUtil.dropFtsSyncTriggers removes the library's full-text-search sync triggers before
        // migrations run. createAllTables() itself creates no triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares each table's expected shape with the shape read from the open database, in the
      // same order the tables are created in createAllTables(). It returns at the first mismatch with a false
      // flag and a message, so later tables are never read in that call. Only when every block
      // here and in validateSchemaContinued() matches does it return true with a null message. The
      // expected shapes must describe exactly what the CREATE statements in createAllTables() produce: every
      // column name, declared type, NOT NULL flag, key position and default must agree, or a
      // freshly created file fails its own check.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // The map is sized for the six columns declared for stickerHistory. Keys are column names,
        // and each value gives the name, declared type, NOT NULL flag, key position and default.
        final HashMap<String, TableInfo.Column> _columnsStickerHistory = new HashMap<String, TableInfo.Column>(6);
        // id is at key position 1 and storePackageId at 2 because PRIMARY KEY lists them in that
        // order. Reversing that list in the CREATE statement would read back swapped positions and
        // fail this block.
        _columnsStickerHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStickerHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsStickerHistory.put("decoType", new TableInfo.Column("decoType", "INTEGER", true, 0, null, 1));
        _columnsStickerHistory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        // localStickerType carries false because its column has no NOT NULL. It is the only
        // nullable column in this table.
        _columnsStickerHistory.put("localStickerType", new TableInfo.Column("localStickerType", "TEXT", false, 0, null, 1));
        // The default is given as SQL text, the string "-1", matching DEFAULT -1. Removing the
        // DEFAULT clause from the CREATE statement while keeping "-1" here would make the two
        // disagree.
        _columnsStickerHistory.put("storePackageId", new TableInfo.Column("storePackageId", "INTEGER", true, 2, "-1", 1));
        // The expected table has no foreign keys, and the CREATE statement declares none. A
        // REFERENCES clause added in createAllTables() needs a matching entry in this set, or the comparison
        // fails. The same holds for every empty foreign-key set below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerHistory = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected, matching the absence of any CREATE INDEX in createAllTables(). An index added
        // there needs a matching entry in this set, and the same goes for every empty index set
        // below.
        final HashSet<TableInfo.Index> _indicesStickerHistory = new HashSet<TableInfo.Index>(0);
        // The expected description is built only from the literal entries above and does not
        // depend on the file.
        final TableInfo _infoStickerHistory = new TableInfo("stickerHistory", _columnsStickerHistory, _foreignKeysStickerHistory, _indicesStickerHistory);
        // Reads the table's actual structure from the file each time onValidateSchema() runs. One read happens
        // per table, in order, until the first mismatch.
        final TableInfo _existingStickerHistory = TableInfo.read(_db, "stickerHistory");
        // A mismatch here returns at once, so a broken stickerHistory hides problems in every
        // later table until it is resolved.
        if (!_infoStickerHistory.equals(_existingStickerHistory)) {
          // The message has the form
          // "stickerHistory(com.quavetia.stuckyi.data.local.model.StickerHistory).\n
          // Expected:\n<expected>\n Found:\n<found>". The text before the parenthesis is the table
          // name and the text inside it names the entity class, so a failure points straight at
          // both. Every block below builds its message the same way.
          return new RoomOpenHelper.ValidationResult(false, "stickerHistory(com.quavetia.stuckyi.data.local.model.StickerHistory).\n"
                  + " Expected:\n" + _infoStickerHistory + "\n"
                  + " Found:\n" + _existingStickerHistory);
        }
        // Fourteen expected columns. id is the only key column, at position 1, even though it is
        // put second, since HashMap order does not matter. copiedTimestamp is the single entry
        // with false, mirroring the one column in the Project statement that lacks NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(14);
        _columnsProject.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsProject.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsProject.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsProject.put("totalDuration", new TableInfo.Column("totalDuration", "INTEGER", true, 0, null, 1));
        _columnsProject.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
        _columnsProject.put("configuration", new TableInfo.Column("configuration", "TEXT", true, 0, null, 1));
        _columnsProject.put("recordingCount", new TableInfo.Column("recordingCount", "INTEGER", true, 0, null, 1));
        _columnsProject.put("audioExtractCount", new TableInfo.Column("audioExtractCount", "INTEGER", true, 0, null, 1));
        _columnsProject.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsProject.put("copiedTimestamp", new TableInfo.Column("copiedTimestamp", "INTEGER", false, 0, null, 1));
        _columnsProject.put("isMediaAllMute", new TableInfo.Column("isMediaAllMute", "INTEGER", true, 0, null, 1));
        _columnsProject.put("thumbnailPath", new TableInfo.Column("thumbnailPath", "TEXT", true, 0, null, 1));
        _columnsProject.put("isSampleProject", new TableInfo.Column("isSampleProject", "INTEGER", true, 0, null, 1));
        _columnsProject.put("sampleStandardWidth", new TableInfo.Column("sampleStandardWidth", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProject = new TableInfo("Project", _columnsProject, _foreignKeysProject, _indicesProject);
        final TableInfo _existingProject = TableInfo.read(_db, "Project");
        if (!_infoProject.equals(_existingProject)) {
          return new RoomOpenHelper.ValidationResult(false, "Project(com.quavetia.stuckyi.data.local.model.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        // Four columns keyed by the TEXT id. basicTextStyle carries false, matching its bare TEXT
        // declaration, while trims and mediaPlayInfoList carry true.
        final HashMap<String, TableInfo.Column> _columnsProjectTrim = new HashMap<String, TableInfo.Column>(4);
        _columnsProjectTrim.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsProjectTrim.put("trims", new TableInfo.Column("trims", "TEXT", true, 0, null, 1));
        _columnsProjectTrim.put("mediaPlayInfoList", new TableInfo.Column("mediaPlayInfoList", "TEXT", true, 0, null, 1));
        _columnsProjectTrim.put("basicTextStyle", new TableInfo.Column("basicTextStyle", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectTrim = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectTrim = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectTrim = new TableInfo("ProjectTrim", _columnsProjectTrim, _foreignKeysProjectTrim, _indicesProjectTrim);
        final TableInfo _existingProjectTrim = TableInfo.read(_db, "ProjectTrim");
        if (!_infoProjectTrim.equals(_existingProjectTrim)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectTrim(com.quavetia.stuckyi.data.local.model.ProjectTrim).\n"
                  + " Expected:\n" + _infoProjectTrim + "\n"
                  + " Found:\n" + _existingProjectTrim);
        }
        // Ten columns with musicId at key position 1. audioAmpRate is expected as REAL. The
        // SfxInfo block repeats these ten entries under another table name.
        final HashMap<String, TableInfo.Column> _columnsSoundInfo = new HashMap<String, TableInfo.Column>(10);
        _columnsSoundInfo.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 1, null, 1));
        _columnsSoundInfo.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsSoundInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsSoundInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsSoundInfo.put("mainBtnNewMark", new TableInfo.Column("mainBtnNewMark", "TEXT", true, 0, null, 1));
        _columnsSoundInfo.put("confirmBtnNewMark", new TableInfo.Column("confirmBtnNewMark", "TEXT", true, 0, null, 1));
        _columnsSoundInfo.put("audioAmpRate", new TableInfo.Column("audioAmpRate", "REAL", true, 0, null, 1));
        _columnsSoundInfo.put("useFadeIn", new TableInfo.Column("useFadeIn", "INTEGER", true, 0, null, 1));
        _columnsSoundInfo.put("useFadeOut", new TableInfo.Column("useFadeOut", "INTEGER", true, 0, null, 1));
        _columnsSoundInfo.put("hasPlayed", new TableInfo.Column("hasPlayed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundInfo = new TableInfo("SoundInfo", _columnsSoundInfo, _foreignKeysSoundInfo, _indicesSoundInfo);
        final TableInfo _existingSoundInfo = TableInfo.read(_db, "SoundInfo");
        if (!_infoSoundInfo.equals(_existingSoundInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SoundInfo(com.quavetia.stuckyi.data.local.model.SoundInfo).\n"
                  + " Expected:\n" + _infoSoundInfo + "\n"
                  + " Found:\n" + _existingSoundInfo);
        }
        // Three INTEGER columns, all true, with stickerId as the sole key.
        final HashMap<String, TableInfo.Column> _columnsStickerInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsStickerInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsStickerInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerInfo = new TableInfo("StickerInfo", _columnsStickerInfo, _foreignKeysStickerInfo, _indicesStickerInfo);
        final TableInfo _existingStickerInfo = TableInfo.read(_db, "StickerInfo");
        if (!_infoStickerInfo.equals(_existingStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerInfo(com.quavetia.stuckyi.data.local.model.StickerInfo).\n"
                  + " Expected:\n" + _infoStickerInfo + "\n"
                  + " Found:\n" + _existingStickerInfo);
        }
        // The table name literal starts with a lowercase s and must match the CREATE statement.
        // The message still names the class SoundHistory with a capital S.
        final HashMap<String, TableInfo.Column> _columnsSoundHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSoundHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSoundHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSoundHistory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundHistory = new TableInfo("soundHistory", _columnsSoundHistory, _foreignKeysSoundHistory, _indicesSoundHistory);
        final TableInfo _existingSoundHistory = TableInfo.read(_db, "soundHistory");
        if (!_infoSoundHistory.equals(_existingSoundHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "soundHistory(com.quavetia.stuckyi.data.local.model.SoundHistory).\n"
                  + " Expected:\n" + _infoSoundHistory + "\n"
                  + " Found:\n" + _existingSoundHistory);
        }
        // 13 columns. Only id (key position 1) and resourceId (position 0) carry true, matching
        // the two NOT NULL columns of SpecialFilterView.
        final HashMap<String, TableInfo.Column> _columnsSpecialFilterView = new HashMap<String, TableInfo.Column>(13);
        _columnsSpecialFilterView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSpecialFilterView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("subName", new TableInfo.Column("subName", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterView.put("newmarkEndDate", new TableInfo.Column("newmarkEndDate", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("cdnPrefix", new TableInfo.Column("cdnPrefix", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("screenCaptureMode", new TableInfo.Column("screenCaptureMode", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterView.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("displayType", new TableInfo.Column("displayType", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterView.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpecialFilterView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpecialFilterView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpecialFilterView = new TableInfo("SpecialFilterView", _columnsSpecialFilterView, _foreignKeysSpecialFilterView, _indicesSpecialFilterView);
        final TableInfo _existingSpecialFilterView = TableInfo.read(_db, "SpecialFilterView");
        if (!_infoSpecialFilterView.equals(_existingSpecialFilterView)) {
          return new RoomOpenHelper.ValidationResult(false, "SpecialFilterView(com.quavetia.stuckyi.data.api.model.SpecialFilterView).\n"
                  + " Expected:\n" + _infoSpecialFilterView + "\n"
                  + " Found:\n" + _existingSpecialFilterView);
        }
        // The column key "order" is a plain Java string here; backticks are needed only inside SQL
        // text, not in these descriptions.
        final HashMap<String, TableInfo.Column> _columnsSpecialFilterGroupView = new HashMap<String, TableInfo.Column>(10);
        _columnsSpecialFilterGroupView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSpecialFilterGroupView.put("filterIds", new TableInfo.Column("filterIds", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("prevFilterId", new TableInfo.Column("prevFilterId", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("subName", new TableInfo.Column("subName", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsSpecialFilterGroupView.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpecialFilterGroupView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpecialFilterGroupView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpecialFilterGroupView = new TableInfo("SpecialFilterGroupView", _columnsSpecialFilterGroupView, _foreignKeysSpecialFilterGroupView, _indicesSpecialFilterGroupView);
        final TableInfo _existingSpecialFilterGroupView = TableInfo.read(_db, "SpecialFilterGroupView");
        if (!_infoSpecialFilterGroupView.equals(_existingSpecialFilterGroupView)) {
          return new RoomOpenHelper.ValidationResult(false, "SpecialFilterGroupView(com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView).\n"
                  + " Expected:\n" + _infoSpecialFilterGroupView + "\n"
                  + " Found:\n" + _existingSpecialFilterGroupView);
        }
        // Two entries: the id key and smooth, nullable, mirroring the two-column CREATE.
        final HashMap<String, TableInfo.Column> _columnsBeautySkinView = new HashMap<String, TableInfo.Column>(2);
        _columnsBeautySkinView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBeautySkinView.put("smooth", new TableInfo.Column("smooth", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeautySkinView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeautySkinView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeautySkinView = new TableInfo("BeautySkinView", _columnsBeautySkinView, _foreignKeysBeautySkinView, _indicesBeautySkinView);
        final TableInfo _existingBeautySkinView = TableInfo.read(_db, "BeautySkinView");
        if (!_infoBeautySkinView.equals(_existingBeautySkinView)) {
          return new RoomOpenHelper.ValidationResult(false, "BeautySkinView(com.quavetia.stuckyi.data.api.model.BeautySkinView).\n"
                  + " Expected:\n" + _infoBeautySkinView + "\n"
                  + " Found:\n" + _existingBeautySkinView);
        }
        // id is TEXT at key position 1 even though it is put last, while ids and type are nullable
        // TEXT at position 0.
        final HashMap<String, TableInfo.Column> _columnsStickerCategoryIndex = new HashMap<String, TableInfo.Column>(3);
        _columnsStickerCategoryIndex.put("ids", new TableInfo.Column("ids", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryIndex.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryIndex.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerCategoryIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerCategoryIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerCategoryIndex = new TableInfo("StickerCategoryIndex", _columnsStickerCategoryIndex, _foreignKeysStickerCategoryIndex, _indicesStickerCategoryIndex);
        final TableInfo _existingStickerCategoryIndex = TableInfo.read(_db, "StickerCategoryIndex");
        if (!_infoStickerCategoryIndex.equals(_existingStickerCategoryIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerCategoryIndex(com.quavetia.stuckyi.data.api.model.StickerCategoryIndex).\n"
                  + " Expected:\n" + _infoStickerCategoryIndex + "\n"
                  + " Found:\n" + _existingStickerCategoryIndex);
        }
        // Fifteen entries. Every column except id has false for NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsStickerCategoryV2View = new HashMap<String, TableInfo.Column>(15);
        _columnsStickerCategoryV2View.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStickerCategoryV2View.put("defaultCategory", new TableInfo.Column("defaultCategory", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("defaultCategoryCount", new TableInfo.Column("defaultCategoryCount", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("iconImage", new TableInfo.Column("iconImage", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("iconsPerRow", new TableInfo.Column("iconsPerRow", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("imageEditLimit", new TableInfo.Column("imageEditLimit", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("myCategory", new TableInfo.Column("myCategory", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("recommend", new TableInfo.Column("recommend", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("stickerIds", new TableInfo.Column("stickerIds", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("videoCategory", new TableInfo.Column("videoCategory", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsStickerCategoryV2View.put("isContainsTemplateGroup", new TableInfo.Column("isContainsTemplateGroup", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerCategoryV2View = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerCategoryV2View = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerCategoryV2View = new TableInfo("StickerCategoryV2View", _columnsStickerCategoryV2View, _foreignKeysStickerCategoryV2View, _indicesStickerCategoryV2View);
        final TableInfo _existingStickerCategoryV2View = TableInfo.read(_db, "StickerCategoryV2View");
        if (!_infoStickerCategoryV2View.equals(_existingStickerCategoryV2View)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerCategoryV2View(com.quavetia.stuckyi.data.api.model.StickerCategoryV2View).\n"
                  + " Expected:\n" + _infoStickerCategoryV2View + "\n"
                  + " Found:\n" + _existingStickerCategoryV2View);
        }
        // The key entry is named "_id", matching the unusual key column of StickerV2View. Writing
        // "id" here would make the expected and found column sets differ.
        final HashMap<String, TableInfo.Column> _columnsStickerV2View = new HashMap<String, TableInfo.Column>(21);
        _columnsStickerV2View.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsStickerV2View.put("minDeviceLevel", new TableInfo.Column("minDeviceLevel", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("exceptMyTab", new TableInfo.Column("exceptMyTab", "INTEGER", false, 0, null, 1));
        _columnsStickerV2View.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("mission", new TableInfo.Column("mission", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsStickerV2View.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("newMarkEndDate", new TableInfo.Column("newMarkEndDate", "INTEGER", false, 0, null, 1));
        _columnsStickerV2View.put("relatedSoundIds", new TableInfo.Column("relatedSoundIds", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("relatedStickerIds", new TableInfo.Column("relatedStickerIds", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("sound", new TableInfo.Column("sound", "INTEGER", false, 0, null, 1));
        _columnsStickerV2View.put("stickerType", new TableInfo.Column("stickerType", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnailLarge", new TableInfo.Column("thumbnailLarge", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnailPreview", new TableInfo.Column("thumbnailPreview", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnailPreviewLarge", new TableInfo.Column("thumbnailPreviewLarge", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("startDisplayDate", new TableInfo.Column("startDisplayDate", "INTEGER", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnailResize", new TableInfo.Column("thumbnailResize", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("thumbnailSub", new TableInfo.Column("thumbnailSub", "TEXT", false, 0, null, 1));
        _columnsStickerV2View.put("giphyData", new TableInfo.Column("giphyData", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerV2View = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerV2View = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerV2View = new TableInfo("StickerV2View", _columnsStickerV2View, _foreignKeysStickerV2View, _indicesStickerV2View);
        final TableInfo _existingStickerV2View = TableInfo.read(_db, "StickerV2View");
        if (!_infoStickerV2View.equals(_existingStickerV2View)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerV2View(com.quavetia.stuckyi.data.api.model.StickerV2View).\n"
                  + " Expected:\n" + _infoStickerV2View + "\n"
                  + " Found:\n" + _existingStickerV2View);
        }
        // soundIds and sfxIds carry true while order carries false, the reverse of
        // TemplateCategory, where order is required.
        final HashMap<String, TableInfo.Column> _columnsFeatureSoundCategoryInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsFeatureSoundCategoryInfo.put("featuredType", new TableInfo.Column("featuredType", "TEXT", false, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFeatureSoundCategoryInfo.put("property", new TableInfo.Column("property", "TEXT", false, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("titleSub", new TableInfo.Column("titleSub", "TEXT", false, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("soundIds", new TableInfo.Column("soundIds", "TEXT", true, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("sfxIds", new TableInfo.Column("sfxIds", "TEXT", true, 0, null, 1));
        _columnsFeatureSoundCategoryInfo.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeatureSoundCategoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeatureSoundCategoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeatureSoundCategoryInfo = new TableInfo("FeatureSoundCategoryInfo", _columnsFeatureSoundCategoryInfo, _foreignKeysFeatureSoundCategoryInfo, _indicesFeatureSoundCategoryInfo);
        final TableInfo _existingFeatureSoundCategoryInfo = TableInfo.read(_db, "FeatureSoundCategoryInfo");
        if (!_infoFeatureSoundCategoryInfo.equals(_existingFeatureSoundCategoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "FeatureSoundCategoryInfo(com.quavetia.stuckyi.data.api.model.FeatureSoundCategoryInfo).\n"
                  + " Expected:\n" + _infoFeatureSoundCategoryInfo + "\n"
                  + " Found:\n" + _existingFeatureSoundCategoryInfo);
        }
        // Seven columns. The two id lists are required and title, titleSub, thumbnail and order
        // are optional, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSoundCategoryInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsSoundCategoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSoundCategoryInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsSoundCategoryInfo.put("titleSub", new TableInfo.Column("titleSub", "TEXT", false, 0, null, 1));
        _columnsSoundCategoryInfo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSoundCategoryInfo.put("soundIds", new TableInfo.Column("soundIds", "TEXT", true, 0, null, 1));
        _columnsSoundCategoryInfo.put("sfxIds", new TableInfo.Column("sfxIds", "TEXT", true, 0, null, 1));
        _columnsSoundCategoryInfo.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundCategoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundCategoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundCategoryInfo = new TableInfo("SoundCategoryInfo", _columnsSoundCategoryInfo, _foreignKeysSoundCategoryInfo, _indicesSoundCategoryInfo);
        final TableInfo _existingSoundCategoryInfo = TableInfo.read(_db, "SoundCategoryInfo");
        if (!_infoSoundCategoryInfo.equals(_existingSoundCategoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SoundCategoryInfo(com.quavetia.stuckyi.data.api.model.SoundCategoryInfo).\n"
                  + " Expected:\n" + _infoSoundCategoryInfo + "\n"
                  + " Found:\n" + _existingSoundCategoryInfo);
        }
        // 21 entries. Apart from id, true appears only for sourceType, durationText and soundType.
        final HashMap<String, TableInfo.Column> _columnsSoundView = new HashMap<String, TableInfo.Column>(21);
        _columnsSoundView.put("downLoadType", new TableInfo.Column("downLoadType", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSoundView.put("lyric", new TableInfo.Column("lyric", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("newMarkEndDate", new TableInfo.Column("newMarkEndDate", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("stickerCategoryId", new TableInfo.Column("stickerCategoryId", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("subName", new TableInfo.Column("subName", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("totalDuration", new TableInfo.Column("totalDuration", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("eid", new TableInfo.Column("eid", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 0, null, 1));
        _columnsSoundView.put("internalSourceType", new TableInfo.Column("internalSourceType", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("startDisplayDate", new TableInfo.Column("startDisplayDate", "INTEGER", false, 0, null, 1));
        _columnsSoundView.put("epidemicRecordingId", new TableInfo.Column("epidemicRecordingId", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("ttsText", new TableInfo.Column("ttsText", "TEXT", false, 0, null, 1));
        _columnsSoundView.put("durationText", new TableInfo.Column("durationText", "TEXT", true, 0, null, 1));
        _columnsSoundView.put("soundType", new TableInfo.Column("soundType", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundView = new TableInfo("SoundView", _columnsSoundView, _foreignKeysSoundView, _indicesSoundView);
        final TableInfo _existingSoundView = TableInfo.read(_db, "SoundView");
        if (!_infoSoundView.equals(_existingSoundView)) {
          return new RoomOpenHelper.ValidationResult(false, "SoundView(com.quavetia.stuckyi.data.api.model.SoundView).\n"
                  + " Expected:\n" + _infoSoundView + "\n"
                  + " Found:\n" + _existingSoundView);
        }
        // The same seven columns as SfxCategoryInfo. Insertion order in the map differs from
        // SoundCategoryInfo's, with no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsFeatureSfxCategoryInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsFeatureSfxCategoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFeatureSfxCategoryInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFeatureSfxCategoryInfo.put("titleSub", new TableInfo.Column("titleSub", "TEXT", false, 0, null, 1));
        _columnsFeatureSfxCategoryInfo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsFeatureSfxCategoryInfo.put("sfxIds", new TableInfo.Column("sfxIds", "TEXT", true, 0, null, 1));
        _columnsFeatureSfxCategoryInfo.put("soundIds", new TableInfo.Column("soundIds", "TEXT", true, 0, null, 1));
        _columnsFeatureSfxCategoryInfo.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeatureSfxCategoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeatureSfxCategoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeatureSfxCategoryInfo = new TableInfo("FeatureSfxCategoryInfo", _columnsFeatureSfxCategoryInfo, _foreignKeysFeatureSfxCategoryInfo, _indicesFeatureSfxCategoryInfo);
        final TableInfo _existingFeatureSfxCategoryInfo = TableInfo.read(_db, "FeatureSfxCategoryInfo");
        if (!_infoFeatureSfxCategoryInfo.equals(_existingFeatureSfxCategoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "FeatureSfxCategoryInfo(com.quavetia.stuckyi.data.api.model.FeatureSfxCategoryInfo).\n"
                  + " Expected:\n" + _infoFeatureSfxCategoryInfo + "\n"
                  + " Found:\n" + _existingFeatureSfxCategoryInfo);
        }
        // Seven columns with sfxIds and soundIds required, the same entries as
        // FeatureSfxCategoryInfo under another table name.
        final HashMap<String, TableInfo.Column> _columnsSfxCategoryInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsSfxCategoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSfxCategoryInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsSfxCategoryInfo.put("titleSub", new TableInfo.Column("titleSub", "TEXT", false, 0, null, 1));
        _columnsSfxCategoryInfo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSfxCategoryInfo.put("sfxIds", new TableInfo.Column("sfxIds", "TEXT", true, 0, null, 1));
        _columnsSfxCategoryInfo.put("soundIds", new TableInfo.Column("soundIds", "TEXT", true, 0, null, 1));
        _columnsSfxCategoryInfo.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxCategoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxCategoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxCategoryInfo = new TableInfo("SfxCategoryInfo", _columnsSfxCategoryInfo, _foreignKeysSfxCategoryInfo, _indicesSfxCategoryInfo);
        final TableInfo _existingSfxCategoryInfo = TableInfo.read(_db, "SfxCategoryInfo");
        if (!_infoSfxCategoryInfo.equals(_existingSfxCategoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SfxCategoryInfo(com.quavetia.stuckyi.data.api.model.SfxCategoryInfo).\n"
                  + " Expected:\n" + _infoSfxCategoryInfo + "\n"
                  + " Found:\n" + _existingSfxCategoryInfo);
        }
        // 19 entries, two fewer than SoundView: there are no epidemicRecordingId or ttsText
        // columns here.
        final HashMap<String, TableInfo.Column> _columnsSfxView = new HashMap<String, TableInfo.Column>(19);
        _columnsSfxView.put("downLoadType", new TableInfo.Column("downLoadType", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSfxView.put("lyric", new TableInfo.Column("lyric", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("newMarkEndDate", new TableInfo.Column("newMarkEndDate", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("stickerCategoryId", new TableInfo.Column("stickerCategoryId", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("subName", new TableInfo.Column("subName", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("totalDuration", new TableInfo.Column("totalDuration", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("eid", new TableInfo.Column("eid", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 0, null, 1));
        _columnsSfxView.put("internalSourceType", new TableInfo.Column("internalSourceType", "TEXT", false, 0, null, 1));
        _columnsSfxView.put("startDisplayDate", new TableInfo.Column("startDisplayDate", "INTEGER", false, 0, null, 1));
        _columnsSfxView.put("durationText", new TableInfo.Column("durationText", "TEXT", true, 0, null, 1));
        _columnsSfxView.put("soundType", new TableInfo.Column("soundType", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxView = new TableInfo("SfxView", _columnsSfxView, _foreignKeysSfxView, _indicesSfxView);
        final TableInfo _existingSfxView = TableInfo.read(_db, "SfxView");
        if (!_infoSfxView.equals(_existingSfxView)) {
          return new RoomOpenHelper.ValidationResult(false, "SfxView(com.quavetia.stuckyi.data.api.model.SfxView).\n"
                  + " Expected:\n" + _infoSfxView + "\n"
                  + " Found:\n" + _existingSfxView);
        }
        // Three required INTEGER columns with id as the key, matching the lowercase sfxHistory
        // table.
        final HashMap<String, TableInfo.Column> _columnsSfxHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSfxHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSfxHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSfxHistory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxHistory = new TableInfo("sfxHistory", _columnsSfxHistory, _foreignKeysSfxHistory, _indicesSfxHistory);
        final TableInfo _existingSfxHistory = TableInfo.read(_db, "sfxHistory");
        if (!_infoSfxHistory.equals(_existingSfxHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "sfxHistory(com.quavetia.stuckyi.data.local.model.SfxHistory).\n"
                  + " Expected:\n" + _infoSfxHistory + "\n"
                  + " Found:\n" + _existingSfxHistory);
        }
        // The same ten columns as SoundInfo, checked separately against the SfxInfo table.
        final HashMap<String, TableInfo.Column> _columnsSfxInfo = new HashMap<String, TableInfo.Column>(10);
        _columnsSfxInfo.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 1, null, 1));
        _columnsSfxInfo.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsSfxInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsSfxInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsSfxInfo.put("mainBtnNewMark", new TableInfo.Column("mainBtnNewMark", "TEXT", true, 0, null, 1));
        _columnsSfxInfo.put("confirmBtnNewMark", new TableInfo.Column("confirmBtnNewMark", "TEXT", true, 0, null, 1));
        _columnsSfxInfo.put("audioAmpRate", new TableInfo.Column("audioAmpRate", "REAL", true, 0, null, 1));
        _columnsSfxInfo.put("useFadeIn", new TableInfo.Column("useFadeIn", "INTEGER", true, 0, null, 1));
        _columnsSfxInfo.put("useFadeOut", new TableInfo.Column("useFadeOut", "INTEGER", true, 0, null, 1));
        _columnsSfxInfo.put("hasPlayed", new TableInfo.Column("hasPlayed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxInfo = new TableInfo("SfxInfo", _columnsSfxInfo, _foreignKeysSfxInfo, _indicesSfxInfo);
        final TableInfo _existingSfxInfo = TableInfo.read(_db, "SfxInfo");
        if (!_infoSfxInfo.equals(_existingSfxInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SfxInfo(com.quavetia.stuckyi.data.local.model.SfxInfo).\n"
                  + " Expected:\n" + _infoSfxInfo + "\n"
                  + " Found:\n" + _existingSfxInfo);
        }
        // Two columns: projectId as a TEXT key and takenAudioList as nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsAudioTakeHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsAudioTakeHistory.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, 1));
        _columnsAudioTakeHistory.put("takenAudioList", new TableInfo.Column("takenAudioList", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioTakeHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioTakeHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioTakeHistory = new TableInfo("AudioTakeHistory", _columnsAudioTakeHistory, _foreignKeysAudioTakeHistory, _indicesAudioTakeHistory);
        final TableInfo _existingAudioTakeHistory = TableInfo.read(_db, "AudioTakeHistory");
        if (!_infoAudioTakeHistory.equals(_existingAudioTakeHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "AudioTakeHistory(com.quavetia.stuckyi.data.local.model.AudioTakeHistory).\n"
                  + " Expected:\n" + _infoAudioTakeHistory + "\n"
                  + " Found:\n" + _existingAudioTakeHistory);
        }
        // order, isNew and defaultCategory are true, while templateIds, thumbnail and title are
        // false.
        final HashMap<String, TableInfo.Column> _columnsTemplateCategory = new HashMap<String, TableInfo.Column>(7);
        _columnsTemplateCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTemplateCategory.put("templateIds", new TableInfo.Column("templateIds", "TEXT", false, 0, null, 1));
        _columnsTemplateCategory.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsTemplateCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTemplateCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsTemplateCategory.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        _columnsTemplateCategory.put("defaultCategory", new TableInfo.Column("defaultCategory", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateCategory = new TableInfo("TemplateCategory", _columnsTemplateCategory, _foreignKeysTemplateCategory, _indicesTemplateCategory);
        final TableInfo _existingTemplateCategory = TableInfo.read(_db, "TemplateCategory");
        if (!_infoTemplateCategory.equals(_existingTemplateCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateCategory(com.quavetia.stuckyi.data.api.model.template.TemplateCategory).\n"
                  + " Expected:\n" + _infoTemplateCategory + "\n"
                  + " Found:\n" + _existingTemplateCategory);
        }
        // 21 entries. hasSeenDetail and newBadgeExpiryTimeMillis are the only true values besides
        // the id key, and the CoverTemplateView block repeats this set.
        final HashMap<String, TableInfo.Column> _columnsTemplateView = new HashMap<String, TableInfo.Column>(21);
        _columnsTemplateView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTemplateView.put("duration", new TableInfo.Column("duration", "REAL", false, 0, null, 1));
        _columnsTemplateView.put("mediaCount", new TableInfo.Column("mediaCount", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("previewVideo", new TableInfo.Column("previewVideo", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("soundInfoList", new TableInfo.Column("soundInfoList", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("soundList", new TableInfo.Column("soundList", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("internalSoundList", new TableInfo.Column("internalSoundList", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("thumbnailRatio", new TableInfo.Column("thumbnailRatio", "REAL", false, 0, null, 1));
        _columnsTemplateView.put("update", new TableInfo.Column("update", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("useCount", new TableInfo.Column("useCount", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("userSeq", new TableInfo.Column("userSeq", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("userThumbnail", new TableInfo.Column("userThumbnail", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsTemplateView.put("pickerBanner", new TableInfo.Column("pickerBanner", "TEXT", false, 0, null, 1));
        _columnsTemplateView.put("hasSeenDetail", new TableInfo.Column("hasSeenDetail", "INTEGER", true, 0, null, 1));
        _columnsTemplateView.put("newBadgeExpiryTimeMillis", new TableInfo.Column("newBadgeExpiryTimeMillis", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateView = new TableInfo("TemplateView", _columnsTemplateView, _foreignKeysTemplateView, _indicesTemplateView);
        final TableInfo _existingTemplateView = TableInfo.read(_db, "TemplateView");
        if (!_infoTemplateView.equals(_existingTemplateView)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateView(com.quavetia.stuckyi.data.api.model.template.TemplateView).\n"
                  + " Expected:\n" + _infoTemplateView + "\n"
                  + " Found:\n" + _existingTemplateView);
        }
        // resolution and fps are the only entries with false. The other seven, including the
        // templateId key, are required.
        final HashMap<String, TableInfo.Column> _columnsTemplateInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsTemplateInfo.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 1, null, 1));
        _columnsTemplateInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("likedAt", new TableInfo.Column("likedAt", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("hasSeen", new TableInfo.Column("hasSeen", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("downloadedContentsVersion", new TableInfo.Column("downloadedContentsVersion", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("checkContentsVersion", new TableInfo.Column("checkContentsVersion", "INTEGER", true, 0, null, 1));
        _columnsTemplateInfo.put("resolution", new TableInfo.Column("resolution", "INTEGER", false, 0, null, 1));
        _columnsTemplateInfo.put("fps", new TableInfo.Column("fps", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateInfo = new TableInfo("TemplateInfo", _columnsTemplateInfo, _foreignKeysTemplateInfo, _indicesTemplateInfo);
        final TableInfo _existingTemplateInfo = TableInfo.read(_db, "TemplateInfo");
        if (!_infoTemplateInfo.equals(_existingTemplateInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateInfo(com.quavetia.stuckyi.data.local.model.TemplateInfo).\n"
                  + " Expected:\n" + _infoTemplateInfo + "\n"
                  + " Found:\n" + _existingTemplateInfo);
        }
        // rawId is key position 1. id is NOT NULL but at position 0, so it is not part of the key,
        // and duplicate id values pass validation.
        final HashMap<String, TableInfo.Column> _columnsBanner = new HashMap<String, TableInfo.Column>(12);
        _columnsBanner.put("rawId", new TableInfo.Column("rawId", "INTEGER", true, 1, null, 1));
        _columnsBanner.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsBanner.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsBanner.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsBanner.put("linkType", new TableInfo.Column("linkType", "TEXT", false, 0, null, 1));
        _columnsBanner.put("positions", new TableInfo.Column("positions", "TEXT", false, 0, null, 1));
        _columnsBanner.put("templateCategoryIds", new TableInfo.Column("templateCategoryIds", "TEXT", false, 0, null, 1));
        _columnsBanner.put("endDate", new TableInfo.Column("endDate", "INTEGER", false, 0, null, 1));
        _columnsBanner.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsBanner.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0, null, 1));
        _columnsBanner.put("bgColorCode", new TableInfo.Column("bgColorCode", "TEXT", false, 0, null, 1));
        _columnsBanner.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBanner = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBanner = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBanner = new TableInfo("Banner", _columnsBanner, _foreignKeysBanner, _indicesBanner);
        final TableInfo _existingBanner = TableInfo.read(_db, "Banner");
        if (!_infoBanner.equals(_existingBanner)) {
          return new RoomOpenHelper.ValidationResult(false, "Banner(com.quavetia.stuckyi.data.local.model.Banner).\n"
                  + " Expected:\n" + _infoBanner + "\n"
                  + " Found:\n" + _existingBanner);
        }
        // Twelve columns with only id required. order carries false here, unlike in the category
        // tables.
        final HashMap<String, TableInfo.Column> _columnsSplash = new HashMap<String, TableInfo.Column>(12);
        _columnsSplash.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSplash.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsSplash.put("linkType", new TableInfo.Column("linkType", "TEXT", false, 0, null, 1));
        _columnsSplash.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsSplash.put("popupResource", new TableInfo.Column("popupResource", "TEXT", false, 0, null, 1));
        _columnsSplash.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0, null, 1));
        _columnsSplash.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsSplash.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsSplash.put("displayCount", new TableInfo.Column("displayCount", "INTEGER", false, 0, null, 1));
        _columnsSplash.put("displayDuration", new TableInfo.Column("displayDuration", "INTEGER", false, 0, null, 1));
        _columnsSplash.put("displayCountPeriod", new TableInfo.Column("displayCountPeriod", "TEXT", false, 0, null, 1));
        _columnsSplash.put("order", new TableInfo.Column("order", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSplash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSplash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSplash = new TableInfo("Splash", _columnsSplash, _foreignKeysSplash, _indicesSplash);
        final TableInfo _existingSplash = TableInfo.read(_db, "Splash");
        if (!_infoSplash.equals(_existingSplash)) {
          return new RoomOpenHelper.ValidationResult(false, "Splash(com.quavetia.stuckyi.data.local.model.Splash).\n"
                  + " Expected:\n" + _infoSplash + "\n"
                  + " Found:\n" + _existingSplash);
        }
        // noShowUntil is the one required non-key column, and the three seen fields are false.
        final HashMap<String, TableInfo.Column> _columnsSplashInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsSplashInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSplashInfo.put("noShowUntil", new TableInfo.Column("noShowUntil", "INTEGER", true, 0, null, 1));
        _columnsSplashInfo.put("seenCount", new TableInfo.Column("seenCount", "INTEGER", false, 0, null, 1));
        _columnsSplashInfo.put("firstSeenTime", new TableInfo.Column("firstSeenTime", "INTEGER", false, 0, null, 1));
        _columnsSplashInfo.put("lastSeenTime", new TableInfo.Column("lastSeenTime", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSplashInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSplashInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSplashInfo = new TableInfo("SplashInfo", _columnsSplashInfo, _foreignKeysSplashInfo, _indicesSplashInfo);
        final TableInfo _existingSplashInfo = TableInfo.read(_db, "SplashInfo");
        if (!_infoSplashInfo.equals(_existingSplashInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SplashInfo(com.quavetia.stuckyi.data.local.model.SplashInfo).\n"
                  + " Expected:\n" + _infoSplashInfo + "\n"
                  + " Found:\n" + _existingSplashInfo);
        }
        // order is true and fontSize is expected as REAL with false. The other columns are
        // nullable TEXT or INTEGER.
        final HashMap<String, TableInfo.Column> _columnsExpressionView = new HashMap<String, TableInfo.Column>(11);
        _columnsExpressionView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsExpressionView.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
        _columnsExpressionView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsExpressionView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsExpressionView.put("horizontalThumbnail", new TableInfo.Column("horizontalThumbnail", "TEXT", false, 0, null, 1));
        _columnsExpressionView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsExpressionView.put("modified", new TableInfo.Column("modified", "INTEGER", false, 0, null, 1));
        _columnsExpressionView.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsExpressionView.put("fontSize", new TableInfo.Column("fontSize", "REAL", false, 0, null, 1));
        _columnsExpressionView.put("startDisplayDate", new TableInfo.Column("startDisplayDate", "INTEGER", false, 0, null, 1));
        _columnsExpressionView.put("voice", new TableInfo.Column("voice", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpressionView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpressionView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpressionView = new TableInfo("ExpressionView", _columnsExpressionView, _foreignKeysExpressionView, _indicesExpressionView);
        final TableInfo _existingExpressionView = TableInfo.read(_db, "ExpressionView");
        if (!_infoExpressionView.equals(_existingExpressionView)) {
          return new RoomOpenHelper.ValidationResult(false, "ExpressionView(com.quavetia.stuckyi.data.api.model.expression.ExpressionView).\n"
                  + " Expected:\n" + _infoExpressionView + "\n"
                  + " Found:\n" + _existingExpressionView);
        }
        // Six columns with order required and the rest nullable apart from the id key.
        final HashMap<String, TableInfo.Column> _columnsExpressionCategory = new HashMap<String, TableInfo.Column>(6);
        _columnsExpressionCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsExpressionCategory.put("expressionIds", new TableInfo.Column("expressionIds", "TEXT", false, 0, null, 1));
        _columnsExpressionCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsExpressionCategory.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsExpressionCategory.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsExpressionCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpressionCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpressionCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpressionCategory = new TableInfo("ExpressionCategory", _columnsExpressionCategory, _foreignKeysExpressionCategory, _indicesExpressionCategory);
        final TableInfo _existingExpressionCategory = TableInfo.read(_db, "ExpressionCategory");
        if (!_infoExpressionCategory.equals(_existingExpressionCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "ExpressionCategory(com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory).\n"
                  + " Expected:\n" + _infoExpressionCategory + "\n"
                  + " Found:\n" + _existingExpressionCategory);
        }
        // The TEXT id key is put last with position 1, and position and ids are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsTemplateCategoryIndex = new HashMap<String, TableInfo.Column>(3);
        _columnsTemplateCategoryIndex.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
        _columnsTemplateCategoryIndex.put("ids", new TableInfo.Column("ids", "TEXT", false, 0, null, 1));
        _columnsTemplateCategoryIndex.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateCategoryIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateCategoryIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateCategoryIndex = new TableInfo("TemplateCategoryIndex", _columnsTemplateCategoryIndex, _foreignKeysTemplateCategoryIndex, _indicesTemplateCategoryIndex);
        final TableInfo _existingTemplateCategoryIndex = TableInfo.read(_db, "TemplateCategoryIndex");
        if (!_infoTemplateCategoryIndex.equals(_existingTemplateCategoryIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateCategoryIndex(com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex).\n"
                  + " Expected:\n" + _infoTemplateCategoryIndex + "\n"
                  + " Found:\n" + _existingTemplateCategoryIndex);
        }
        // Keyed by the TEXT projectId, with templateId and templateVersion both true.
        final HashMap<String, TableInfo.Column> _columnsSampleTemplateInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsSampleTemplateInfo.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, 1));
        _columnsSampleTemplateInfo.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, 1));
        _columnsSampleTemplateInfo.put("templateVersion", new TableInfo.Column("templateVersion", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSampleTemplateInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSampleTemplateInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSampleTemplateInfo = new TableInfo("SampleTemplateInfo", _columnsSampleTemplateInfo, _foreignKeysSampleTemplateInfo, _indicesSampleTemplateInfo);
        final TableInfo _existingSampleTemplateInfo = TableInfo.read(_db, "SampleTemplateInfo");
        if (!_infoSampleTemplateInfo.equals(_existingSampleTemplateInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "SampleTemplateInfo(com.quavetia.stuckyi.data.local.model.SampleTemplateInfo).\n"
                  + " Expected:\n" + _infoSampleTemplateInfo + "\n"
                  + " Found:\n" + _existingSampleTemplateInfo);
        }
        // update is true here, matching its NOT NULL declaration. In TemplateView and BridgeView
        // the update column is false.
        final HashMap<String, TableInfo.Column> _columnsSampleProjectHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSampleProjectHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSampleProjectHistory.put("update", new TableInfo.Column("update", "INTEGER", true, 0, null, 1));
        _columnsSampleProjectHistory.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSampleProjectHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSampleProjectHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSampleProjectHistory = new TableInfo("SampleProjectHistory", _columnsSampleProjectHistory, _foreignKeysSampleProjectHistory, _indicesSampleProjectHistory);
        final TableInfo _existingSampleProjectHistory = TableInfo.read(_db, "SampleProjectHistory");
        if (!_infoSampleProjectHistory.equals(_existingSampleProjectHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "SampleProjectHistory(com.quavetia.stuckyi.data.api.model.SampleProjectHistory).\n"
                  + " Expected:\n" + _infoSampleProjectHistory + "\n"
                  + " Found:\n" + _existingSampleProjectHistory);
        }
        // The TEXT id is the key, and the six other entries are all false.
        final HashMap<String, TableInfo.Column> _columnsExtractSoundInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsExtractSoundInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsExtractSoundInfo.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, 1));
        _columnsExtractSoundInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsExtractSoundInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsExtractSoundInfo.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        _columnsExtractSoundInfo.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsExtractSoundInfo.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExtractSoundInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExtractSoundInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExtractSoundInfo = new TableInfo("ExtractSoundInfo", _columnsExtractSoundInfo, _foreignKeysExtractSoundInfo, _indicesExtractSoundInfo);
        final TableInfo _existingExtractSoundInfo = TableInfo.read(_db, "ExtractSoundInfo");
        if (!_infoExtractSoundInfo.equals(_existingExtractSoundInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ExtractSoundInfo(com.quavetia.stuckyi.data.local.model.ExtractSoundInfo).\n"
                  + " Expected:\n" + _infoExtractSoundInfo + "\n"
                  + " Found:\n" + _existingExtractSoundInfo);
        }
        // id is put third yet carries key position 1. Every column is true, since all seven are
        // NOT NULL in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsGallerySticker = new HashMap<String, TableInfo.Column>(7);
        _columnsGallerySticker.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 0, null, 1));
        _columnsGallerySticker.put("originalFilePath", new TableInfo.Column("originalFilePath", "TEXT", true, 0, null, 1));
        _columnsGallerySticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGallerySticker.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 0, null, 1));
        _columnsGallerySticker.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsGallerySticker.put("decoType", new TableInfo.Column("decoType", "INTEGER", true, 0, null, 1));
        _columnsGallerySticker.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGallerySticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGallerySticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGallerySticker = new TableInfo("gallerySticker", _columnsGallerySticker, _foreignKeysGallerySticker, _indicesGallerySticker);
        final TableInfo _existingGallerySticker = TableInfo.read(_db, "gallerySticker");
        if (!_infoGallerySticker.equals(_existingGallerySticker)) {
          return new RoomOpenHelper.ValidationResult(false, "gallerySticker(com.quavetia.stuckyi.data.local.model.GallerySticker).\n"
                  + " Expected:\n" + _infoGallerySticker + "\n"
                  + " Found:\n" + _existingGallerySticker);
        }
        // Six columns. bridgeIds and title are false and the three integers are true.
        final HashMap<String, TableInfo.Column> _columnsBridgeCategory = new HashMap<String, TableInfo.Column>(6);
        _columnsBridgeCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBridgeCategory.put("bridgeIds", new TableInfo.Column("bridgeIds", "TEXT", false, 0, null, 1));
        _columnsBridgeCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBridgeCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsBridgeCategory.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        _columnsBridgeCategory.put("defaultCategory", new TableInfo.Column("defaultCategory", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeCategory = new TableInfo("BridgeCategory", _columnsBridgeCategory, _foreignKeysBridgeCategory, _indicesBridgeCategory);
        final TableInfo _existingBridgeCategory = TableInfo.read(_db, "BridgeCategory");
        if (!_infoBridgeCategory.equals(_existingBridgeCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "BridgeCategory(com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory).\n"
                  + " Expected:\n" + _infoBridgeCategory + "\n"
                  + " Found:\n" + _existingBridgeCategory);
        }
        // thumbnailRatio and videoDuration are expected as REAL, and every column but id is
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsBridgeView = new HashMap<String, TableInfo.Column>(8);
        _columnsBridgeView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBridgeView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsBridgeView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsBridgeView.put("thumbnailRatio", new TableInfo.Column("thumbnailRatio", "REAL", false, 0, null, 1));
        _columnsBridgeView.put("update", new TableInfo.Column("update", "INTEGER", false, 0, null, 1));
        _columnsBridgeView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsBridgeView.put("video", new TableInfo.Column("video", "TEXT", false, 0, null, 1));
        _columnsBridgeView.put("videoDuration", new TableInfo.Column("videoDuration", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeView = new TableInfo("BridgeView", _columnsBridgeView, _foreignKeysBridgeView, _indicesBridgeView);
        final TableInfo _existingBridgeView = TableInfo.read(_db, "BridgeView");
        if (!_infoBridgeView.equals(_existingBridgeView)) {
          return new RoomOpenHelper.ValidationResult(false, "BridgeView(com.quavetia.stuckyi.data.api.model.bridge.BridgeView).\n"
                  + " Expected:\n" + _infoBridgeView + "\n"
                  + " Found:\n" + _existingBridgeView);
        }
        // Two required INTEGER columns keyed by id, matching the lowercase bridgeHistory table.
        final HashMap<String, TableInfo.Column> _columnsBridgeHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsBridgeHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBridgeHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeHistory = new TableInfo("bridgeHistory", _columnsBridgeHistory, _foreignKeysBridgeHistory, _indicesBridgeHistory);
        final TableInfo _existingBridgeHistory = TableInfo.read(_db, "bridgeHistory");
        if (!_infoBridgeHistory.equals(_existingBridgeHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "bridgeHistory(com.quavetia.stuckyi.data.local.model.BridgeHistory).\n"
                  + " Expected:\n" + _infoBridgeHistory + "\n"
                  + " Found:\n" + _existingBridgeHistory);
        }
        // bridgeId is the key and downloadedVersion is the only other column, and both are
        // required.
        final HashMap<String, TableInfo.Column> _columnsBridgeInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsBridgeInfo.put("bridgeId", new TableInfo.Column("bridgeId", "INTEGER", true, 1, null, 1));
        _columnsBridgeInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeInfo = new TableInfo("BridgeInfo", _columnsBridgeInfo, _foreignKeysBridgeInfo, _indicesBridgeInfo);
        final TableInfo _existingBridgeInfo = TableInfo.read(_db, "BridgeInfo");
        if (!_infoBridgeInfo.equals(_existingBridgeInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "BridgeInfo(com.quavetia.stuckyi.data.local.model.BridgeInfo).\n"
                  + " Expected:\n" + _infoBridgeInfo + "\n"
                  + " Found:\n" + _existingBridgeInfo);
        }
        // 24 entries. templateId and templateCategoryId are nullable INTEGER, while updatedAt,
        // hasUserSticker, mediaCount and totalDuration are required.
        final HashMap<String, TableInfo.Column> _columnsTemplateMeta = new HashMap<String, TableInfo.Column>(24);
        _columnsTemplateMeta.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTemplateMeta.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsTemplateMeta.put("templateMetaIOS", new TableInfo.Column("templateMetaIOS", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("trackList", new TableInfo.Column("trackList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("pipTrackListTimeSorted", new TableInfo.Column("pipTrackListTimeSorted", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("allTrackList", new TableInfo.Column("allTrackList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("directoryPath", new TableInfo.Column("directoryPath", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("textModelList", new TableInfo.Column("textModelList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("changeTemplateTextList", new TableInfo.Column("changeTemplateTextList", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("stickerModelList", new TableInfo.Column("stickerModelList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("giphyModelList", new TableInfo.Column("giphyModelList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("pipModelList", new TableInfo.Column("pipModelList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("mosaicModelList", new TableInfo.Column("mosaicModelList", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("trackMotionModelList", new TableInfo.Column("trackMotionModelList", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("selectableTrackItemList", new TableInfo.Column("selectableTrackItemList", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("templateMetaInfo", new TableInfo.Column("templateMetaInfo", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("templateMetaTutorial", new TableInfo.Column("templateMetaTutorial", "TEXT", false, 0, null, 1));
        _columnsTemplateMeta.put("hasUserSticker", new TableInfo.Column("hasUserSticker", "INTEGER", true, 0, null, 1));
        _columnsTemplateMeta.put("userStickerPath", new TableInfo.Column("userStickerPath", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("templateTitle", new TableInfo.Column("templateTitle", "TEXT", true, 0, null, 1));
        _columnsTemplateMeta.put("templateId", new TableInfo.Column("templateId", "INTEGER", false, 0, null, 1));
        _columnsTemplateMeta.put("templateCategoryId", new TableInfo.Column("templateCategoryId", "INTEGER", false, 0, null, 1));
        _columnsTemplateMeta.put("mediaCount", new TableInfo.Column("mediaCount", "INTEGER", true, 0, null, 1));
        _columnsTemplateMeta.put("totalDuration", new TableInfo.Column("totalDuration", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateMeta = new TableInfo("TemplateMeta", _columnsTemplateMeta, _foreignKeysTemplateMeta, _indicesTemplateMeta);
        final TableInfo _existingTemplateMeta = TableInfo.read(_db, "TemplateMeta");
        if (!_infoTemplateMeta.equals(_existingTemplateMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateMeta(com.quavetia.stuckyi.data.template.converter.model.TemplateMeta).\n"
                  + " Expected:\n" + _infoTemplateMeta + "\n"
                  + " Found:\n" + _existingTemplateMeta);
        }
        // id is a TEXT key and isPushFinished a nullable INTEGER.
        final HashMap<String, TableInfo.Column> _columnsLocalPushData = new HashMap<String, TableInfo.Column>(2);
        _columnsLocalPushData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsLocalPushData.put("isPushFinished", new TableInfo.Column("isPushFinished", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalPushData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalPushData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalPushData = new TableInfo("LocalPushData", _columnsLocalPushData, _foreignKeysLocalPushData, _indicesLocalPushData);
        final TableInfo _existingLocalPushData = TableInfo.read(_db, "LocalPushData");
        if (!_infoLocalPushData.equals(_existingLocalPushData)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalPushData(com.quavetia.stuckyi.presentation.localpush.LocalPushData).\n"
                  + " Expected:\n" + _infoLocalPushData + "\n"
                  + " Found:\n" + _existingLocalPushData);
        }
        // rawId is the key. tagId and every other column carry false, so only rawId is guaranteed
        // non-null.
        final HashMap<String, TableInfo.Column> _columnsTemplateTag = new HashMap<String, TableInfo.Column>(8);
        _columnsTemplateTag.put("rawId", new TableInfo.Column("rawId", "INTEGER", true, 1, null, 1));
        _columnsTemplateTag.put("tagId", new TableInfo.Column("tagId", "INTEGER", false, 0, null, 1));
        _columnsTemplateTag.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTemplateTag.put("ids", new TableInfo.Column("ids", "TEXT", false, 0, null, 1));
        _columnsTemplateTag.put("totalTemplateCount", new TableInfo.Column("totalTemplateCount", "INTEGER", false, 0, null, 1));
        _columnsTemplateTag.put("totalUseCount", new TableInfo.Column("totalUseCount", "INTEGER", false, 0, null, 1));
        _columnsTemplateTag.put("mainThumbnails", new TableInfo.Column("mainThumbnails", "TEXT", false, 0, null, 1));
        _columnsTemplateTag.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateTag = new TableInfo("TemplateTag", _columnsTemplateTag, _foreignKeysTemplateTag, _indicesTemplateTag);
        final TableInfo _existingTemplateTag = TableInfo.read(_db, "TemplateTag");
        if (!_infoTemplateTag.equals(_existingTemplateTag)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateTag(com.quavetia.stuckyi.data.api.model.TemplateTag).\n"
                  + " Expected:\n" + _infoTemplateTag + "\n"
                  + " Found:\n" + _existingTemplateTag);
        }
        // FontHistory and FontFavorite (next block) expect the same two entries; each is checked
        // against its own table.
        final HashMap<String, TableInfo.Column> _columnsFontHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsFontHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFontHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFontHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFontHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFontHistory = new TableInfo("FontHistory", _columnsFontHistory, _foreignKeysFontHistory, _indicesFontHistory);
        final TableInfo _existingFontHistory = TableInfo.read(_db, "FontHistory");
        if (!_infoFontHistory.equals(_existingFontHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "FontHistory(com.quavetia.stuckyi.data.local.model.FontHistory).\n"
                  + " Expected:\n" + _infoFontHistory + "\n"
                  + " Found:\n" + _existingFontHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsFontFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsFontFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFontFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFontFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFontFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFontFavorite = new TableInfo("FontFavorite", _columnsFontFavorite, _foreignKeysFontFavorite, _indicesFontFavorite);
        final TableInfo _existingFontFavorite = TableInfo.read(_db, "FontFavorite");
        if (!_infoFontFavorite.equals(_existingFontFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "FontFavorite(com.quavetia.stuckyi.data.local.model.FontFavorite).\n"
                  + " Expected:\n" + _infoFontFavorite + "\n"
                  + " Found:\n" + _existingFontFavorite);
        }
        // styleId key plus three required version integers.
        final HashMap<String, TableInfo.Column> _columnsStyleInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsStyleInfo.put("styleId", new TableInfo.Column("styleId", "INTEGER", true, 1, null, 1));
        _columnsStyleInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsStyleInfo.put("downloadedContentsVersion", new TableInfo.Column("downloadedContentsVersion", "INTEGER", true, 0, null, 1));
        _columnsStyleInfo.put("checkContentsVersion", new TableInfo.Column("checkContentsVersion", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStyleInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStyleInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStyleInfo = new TableInfo("StyleInfo", _columnsStyleInfo, _foreignKeysStyleInfo, _indicesStyleInfo);
        final TableInfo _existingStyleInfo = TableInfo.read(_db, "StyleInfo");
        if (!_infoStyleInfo.equals(_existingStyleInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StyleInfo(com.quavetia.stuckyi.data.local.model.StyleInfo).\n"
                  + " Expected:\n" + _infoStyleInfo + "\n"
                  + " Found:\n" + _existingStyleInfo);
        }
        // projectId is TEXT at key position 1, and ratio is REAL and required although it is put
        // first.
        final HashMap<String, TableInfo.Column> _columnsProjectStyleInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsProjectStyleInfo.put("ratio", new TableInfo.Column("ratio", "REAL", true, 0, null, 1));
        _columnsProjectStyleInfo.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, 1));
        _columnsProjectStyleInfo.put("styleId", new TableInfo.Column("styleId", "INTEGER", true, 0, null, 1));
        _columnsProjectStyleInfo.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectStyleInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectStyleInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectStyleInfo = new TableInfo("ProjectStyleInfo", _columnsProjectStyleInfo, _foreignKeysProjectStyleInfo, _indicesProjectStyleInfo);
        final TableInfo _existingProjectStyleInfo = TableInfo.read(_db, "ProjectStyleInfo");
        if (!_infoProjectStyleInfo.equals(_existingProjectStyleInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectStyleInfo(com.quavetia.stuckyi.data.local.model.ProjectStyleInfo).\n"
                  + " Expected:\n" + _infoProjectStyleInfo + "\n"
                  + " Found:\n" + _existingProjectStyleInfo);
        }
        // id is the key, color is a required INTEGER and colorPickerType is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsColorInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsColorInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsColorInfo.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
        _columnsColorInfo.put("colorPickerType", new TableInfo.Column("colorPickerType", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysColorInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesColorInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoColorInfo = new TableInfo("ColorInfo", _columnsColorInfo, _foreignKeysColorInfo, _indicesColorInfo);
        final TableInfo _existingColorInfo = TableInfo.read(_db, "ColorInfo");
        if (!_infoColorInfo.equals(_existingColorInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ColorInfo(com.quavetia.stuckyi.data.local.model.ColorInfo).\n"
                  + " Expected:\n" + _infoColorInfo + "\n"
                  + " Found:\n" + _existingColorInfo);
        }
        // A single required stickerId at key position 1. The five blocks after it expect the same
        // single column in their own tables.
        final HashMap<String, TableInfo.Column> _columnsTextStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsTextStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextStickerInfo = new TableInfo("TextStickerInfo", _columnsTextStickerInfo, _foreignKeysTextStickerInfo, _indicesTextStickerInfo);
        final TableInfo _existingTextStickerInfo = TableInfo.read(_db, "TextStickerInfo");
        if (!_infoTextStickerInfo.equals(_existingTextStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TextStickerInfo(com.quavetia.stuckyi.data.local.model.TextStickerInfo).\n"
                  + " Expected:\n" + _infoTextStickerInfo + "\n"
                  + " Found:\n" + _existingTextStickerInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsEffectStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsEffectStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectStickerInfo = new TableInfo("EffectStickerInfo", _columnsEffectStickerInfo, _foreignKeysEffectStickerInfo, _indicesEffectStickerInfo);
        final TableInfo _existingEffectStickerInfo = TableInfo.read(_db, "EffectStickerInfo");
        if (!_infoEffectStickerInfo.equals(_existingEffectStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectStickerInfo(com.quavetia.stuckyi.data.local.model.EffectStickerInfo).\n"
                  + " Expected:\n" + _infoEffectStickerInfo + "\n"
                  + " Found:\n" + _existingEffectStickerInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStickerStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsStickerStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerStickerInfo = new TableInfo("StickerStickerInfo", _columnsStickerStickerInfo, _foreignKeysStickerStickerInfo, _indicesStickerStickerInfo);
        final TableInfo _existingStickerStickerInfo = TableInfo.read(_db, "StickerStickerInfo");
        if (!_infoStickerStickerInfo.equals(_existingStickerStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerStickerInfo(com.quavetia.stuckyi.data.local.model.StickerStickerInfo).\n"
                  + " Expected:\n" + _infoStickerStickerInfo + "\n"
                  + " Found:\n" + _existingStickerStickerInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsMotionStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsMotionStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMotionStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMotionStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMotionStickerInfo = new TableInfo("MotionStickerInfo", _columnsMotionStickerInfo, _foreignKeysMotionStickerInfo, _indicesMotionStickerInfo);
        final TableInfo _existingMotionStickerInfo = TableInfo.read(_db, "MotionStickerInfo");
        if (!_infoMotionStickerInfo.equals(_existingMotionStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "MotionStickerInfo(com.quavetia.stuckyi.data.local.model.MotionStickerInfo).\n"
                  + " Expected:\n" + _infoMotionStickerInfo + "\n"
                  + " Found:\n" + _existingMotionStickerInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTransitionStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsTransitionStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransitionStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransitionStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransitionStickerInfo = new TableInfo("TransitionStickerInfo", _columnsTransitionStickerInfo, _foreignKeysTransitionStickerInfo, _indicesTransitionStickerInfo);
        final TableInfo _existingTransitionStickerInfo = TableInfo.read(_db, "TransitionStickerInfo");
        if (!_infoTransitionStickerInfo.equals(_existingTransitionStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TransitionStickerInfo(com.quavetia.stuckyi.data.local.model.TransitionStickerInfo).\n"
                  + " Expected:\n" + _infoTransitionStickerInfo + "\n"
                  + " Found:\n" + _existingTransitionStickerInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTextPresetStickerInfo = new HashMap<String, TableInfo.Column>(1);
        _columnsTextPresetStickerInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextPresetStickerInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextPresetStickerInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextPresetStickerInfo = new TableInfo("TextPresetStickerInfo", _columnsTextPresetStickerInfo, _foreignKeysTextPresetStickerInfo, _indicesTextPresetStickerInfo);
        final TableInfo _existingTextPresetStickerInfo = TableInfo.read(_db, "TextPresetStickerInfo");
        if (!_infoTextPresetStickerInfo.equals(_existingTextPresetStickerInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TextPresetStickerInfo(com.quavetia.stuckyi.data.local.model.TextPresetStickerInfo).\n"
                  + " Expected:\n" + _infoTextPresetStickerInfo + "\n"
                  + " Found:\n" + _existingTextPresetStickerInfo);
        }
        // itemList is true TEXT, type and title are false, and isNew, order and isTemplateCategory
        // are true.
        final HashMap<String, TableInfo.Column> _columnsBackgroundImageCategory = new HashMap<String, TableInfo.Column>(7);
        _columnsBackgroundImageCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBackgroundImageCategory.put("itemList", new TableInfo.Column("itemList", "TEXT", true, 0, null, 1));
        _columnsBackgroundImageCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBackgroundImageCategory.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImageCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImageCategory.put("isTemplateCategory", new TableInfo.Column("isTemplateCategory", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImageCategory.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackgroundImageCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackgroundImageCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackgroundImageCategory = new TableInfo("BackgroundImageCategory", _columnsBackgroundImageCategory, _foreignKeysBackgroundImageCategory, _indicesBackgroundImageCategory);
        final TableInfo _existingBackgroundImageCategory = TableInfo.read(_db, "BackgroundImageCategory");
        if (!_infoBackgroundImageCategory.equals(_existingBackgroundImageCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "BackgroundImageCategory(com.quavetia.stuckyi.data.local.model.BackgroundImageCategory).\n"
                  + " Expected:\n" + _infoBackgroundImageCategory + "\n"
                  + " Found:\n" + _existingBackgroundImageCategory);
        }
        // downloadType, name, version and downloadedVersion are required, while
        // localItemMatchingKey, thumbnail, source and startDisplayDate are not.
        final HashMap<String, TableInfo.Column> _columnsBackgroundImage = new HashMap<String, TableInfo.Column>(9);
        _columnsBackgroundImage.put("downloadType", new TableInfo.Column("downloadType", "TEXT", true, 0, null, 1));
        _columnsBackgroundImage.put("localItemMatchingKey", new TableInfo.Column("localItemMatchingKey", "TEXT", false, 0, null, 1));
        _columnsBackgroundImage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBackgroundImage.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsBackgroundImage.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsBackgroundImage.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsBackgroundImage.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImage.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImage.put("startDisplayDate", new TableInfo.Column("startDisplayDate", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackgroundImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackgroundImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackgroundImage = new TableInfo("BackgroundImage", _columnsBackgroundImage, _foreignKeysBackgroundImage, _indicesBackgroundImage);
        final TableInfo _existingBackgroundImage = TableInfo.read(_db, "BackgroundImage");
        if (!_infoBackgroundImage.equals(_existingBackgroundImage)) {
          return new RoomOpenHelper.ValidationResult(false, "BackgroundImage(com.quavetia.stuckyi.data.local.model.BackgroundImage).\n"
                  + " Expected:\n" + _infoBackgroundImage + "\n"
                  + " Found:\n" + _existingBackgroundImage);
        }
        // All four entries are true, matching a table in which every column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsBackgroundImportedImage = new HashMap<String, TableInfo.Column>(4);
        _columnsBackgroundImportedImage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBackgroundImportedImage.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
        _columnsBackgroundImportedImage.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsBackgroundImportedImage.put("addedIndex", new TableInfo.Column("addedIndex", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackgroundImportedImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackgroundImportedImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackgroundImportedImage = new TableInfo("BackgroundImportedImage", _columnsBackgroundImportedImage, _foreignKeysBackgroundImportedImage, _indicesBackgroundImportedImage);
        final TableInfo _existingBackgroundImportedImage = TableInfo.read(_db, "BackgroundImportedImage");
        if (!_infoBackgroundImportedImage.equals(_existingBackgroundImportedImage)) {
          return new RoomOpenHelper.ValidationResult(false, "BackgroundImportedImage(com.quavetia.stuckyi.data.local.model.BackgroundImportedImage).\n"
                  + " Expected:\n" + _infoBackgroundImportedImage + "\n"
                  + " Found:\n" + _existingBackgroundImportedImage);
        }
        // Four entries, with categoryId the only nullable one. The six favorite blocks that follow
        // expect three columns each.
        final HashMap<String, TableInfo.Column> _columnsStickerFavorite = new HashMap<String, TableInfo.Column>(4);
        _columnsStickerFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStickerFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsStickerFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        _columnsStickerFavorite.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerFavorite = new TableInfo("StickerFavorite", _columnsStickerFavorite, _foreignKeysStickerFavorite, _indicesStickerFavorite);
        final TableInfo _existingStickerFavorite = TableInfo.read(_db, "StickerFavorite");
        if (!_infoStickerFavorite.equals(_existingStickerFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerFavorite(com.quavetia.stuckyi.data.local.model.favorite.StickerFavorite).\n"
                  + " Expected:\n" + _infoStickerFavorite + "\n"
                  + " Found:\n" + _existingStickerFavorite);
        }
        // storeId key plus required timeStamp and stickerIdList. FilterFavorite through
        // SfxFavorite repeat this set.
        final HashMap<String, TableInfo.Column> _columnsTextFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsTextFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsTextFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsTextFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextFavorite = new TableInfo("TextFavorite", _columnsTextFavorite, _foreignKeysTextFavorite, _indicesTextFavorite);
        final TableInfo _existingTextFavorite = TableInfo.read(_db, "TextFavorite");
        if (!_infoTextFavorite.equals(_existingTextFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "TextFavorite(com.quavetia.stuckyi.data.local.model.favorite.TextFavorite).\n"
                  + " Expected:\n" + _infoTextFavorite + "\n"
                  + " Found:\n" + _existingTextFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsFilterFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsFilterFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsFilterFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsFilterFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterFavorite = new TableInfo("FilterFavorite", _columnsFilterFavorite, _foreignKeysFilterFavorite, _indicesFilterFavorite);
        final TableInfo _existingFilterFavorite = TableInfo.read(_db, "FilterFavorite");
        if (!_infoFilterFavorite.equals(_existingFilterFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterFavorite(com.quavetia.stuckyi.data.local.model.favorite.FilterFavorite).\n"
                  + " Expected:\n" + _infoFilterFavorite + "\n"
                  + " Found:\n" + _existingFilterFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsSoundFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsSoundFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsSoundFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSoundFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundFavorite = new TableInfo("SoundFavorite", _columnsSoundFavorite, _foreignKeysSoundFavorite, _indicesSoundFavorite);
        final TableInfo _existingSoundFavorite = TableInfo.read(_db, "SoundFavorite");
        if (!_infoSoundFavorite.equals(_existingSoundFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "SoundFavorite(com.quavetia.stuckyi.data.local.model.favorite.SoundFavorite).\n"
                  + " Expected:\n" + _infoSoundFavorite + "\n"
                  + " Found:\n" + _existingSoundFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsBridgeFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsBridgeFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsBridgeFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsBridgeFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeFavorite = new TableInfo("BridgeFavorite", _columnsBridgeFavorite, _foreignKeysBridgeFavorite, _indicesBridgeFavorite);
        final TableInfo _existingBridgeFavorite = TableInfo.read(_db, "BridgeFavorite");
        if (!_infoBridgeFavorite.equals(_existingBridgeFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "BridgeFavorite(com.quavetia.stuckyi.data.local.model.favorite.BridgeFavorite).\n"
                  + " Expected:\n" + _infoBridgeFavorite + "\n"
                  + " Found:\n" + _existingBridgeFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsEffectFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsEffectFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsEffectFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsEffectFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectFavorite = new TableInfo("EffectFavorite", _columnsEffectFavorite, _foreignKeysEffectFavorite, _indicesEffectFavorite);
        final TableInfo _existingEffectFavorite = TableInfo.read(_db, "EffectFavorite");
        if (!_infoEffectFavorite.equals(_existingEffectFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectFavorite(com.quavetia.stuckyi.data.local.model.favorite.EffectFavorite).\n"
                  + " Expected:\n" + _infoEffectFavorite + "\n"
                  + " Found:\n" + _existingEffectFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsSfxFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsSfxFavorite.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsSfxFavorite.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSfxFavorite.put("stickerIdList", new TableInfo.Column("stickerIdList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxFavorite = new TableInfo("SfxFavorite", _columnsSfxFavorite, _foreignKeysSfxFavorite, _indicesSfxFavorite);
        final TableInfo _existingSfxFavorite = TableInfo.read(_db, "SfxFavorite");
        if (!_infoSfxFavorite.equals(_existingSfxFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "SfxFavorite(com.quavetia.stuckyi.data.local.model.favorite.SfxFavorite).\n"
                  + " Expected:\n" + _infoSfxFavorite + "\n"
                  + " Found:\n" + _existingSfxFavorite);
        }
        // 24 entries. costType, preview and previewImgs are the required ones besides id, and
        // three ratio columns are expected as REAL.
        final HashMap<String, TableInfo.Column> _columnsStorePackageView = new HashMap<String, TableInfo.Column>(24);
        _columnsStorePackageView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStorePackageView.put("costType", new TableInfo.Column("costType", "TEXT", true, 0, null, 1));
        _columnsStorePackageView.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("itemIds", new TableInfo.Column("itemIds", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("preview", new TableInfo.Column("preview", "TEXT", true, 0, null, 1));
        _columnsStorePackageView.put("previewImgs", new TableInfo.Column("previewImgs", "TEXT", true, 0, null, 1));
        _columnsStorePackageView.put("previewImgsRatio", new TableInfo.Column("previewImgsRatio", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("thumbnailRatio", new TableInfo.Column("thumbnailRatio", "REAL", false, 0, null, 1));
        _columnsStorePackageView.put("bannerThumbnail", new TableInfo.Column("bannerThumbnail", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("bannerThumbnailRatio", new TableInfo.Column("bannerThumbnailRatio", "REAL", false, 0, null, 1));
        _columnsStorePackageView.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("loadingImg", new TableInfo.Column("loadingImg", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("loadingImgRatio", new TableInfo.Column("loadingImgRatio", "REAL", false, 0, null, 1));
        _columnsStorePackageView.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("scheme", new TableInfo.Column("scheme", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsStorePackageView.put("bannerTitle", new TableInfo.Column("bannerTitle", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("bannerDesc", new TableInfo.Column("bannerDesc", "TEXT", false, 0, null, 1));
        _columnsStorePackageView.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, 1));
        _columnsStorePackageView.put("recommendIds", new TableInfo.Column("recommendIds", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorePackageView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorePackageView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorePackageView = new TableInfo("StorePackageView", _columnsStorePackageView, _foreignKeysStorePackageView, _indicesStorePackageView);
        final TableInfo _existingStorePackageView = TableInfo.read(_db, "StorePackageView");
        if (!_infoStorePackageView.equals(_existingStorePackageView)) {
          return new RoomOpenHelper.ValidationResult(false, "StorePackageView(com.quavetia.stuckyi.data.api.model.store.StorePackageView).\n"
                  + " Expected:\n" + _infoStorePackageView + "\n"
                  + " Found:\n" + _existingStorePackageView);
        }
        // Three required columns keyed by id.
        final HashMap<String, TableInfo.Column> _columnsStorePackageInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsStorePackageInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStorePackageInfo.put("newBadgeExpiryTimeMillis", new TableInfo.Column("newBadgeExpiryTimeMillis", "INTEGER", true, 0, null, 1));
        _columnsStorePackageInfo.put("hasSeen", new TableInfo.Column("hasSeen", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorePackageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorePackageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorePackageInfo = new TableInfo("StorePackageInfo", _columnsStorePackageInfo, _foreignKeysStorePackageInfo, _indicesStorePackageInfo);
        final TableInfo _existingStorePackageInfo = TableInfo.read(_db, "StorePackageInfo");
        if (!_infoStorePackageInfo.equals(_existingStorePackageInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StorePackageInfo(com.quavetia.stuckyi.data.local.model.StorePackageInfo).\n"
                  + " Expected:\n" + _infoStorePackageInfo + "\n"
                  + " Found:\n" + _existingStorePackageInfo);
        }
        // id key plus a required timeStamp, the same pair as FontHistory.
        final HashMap<String, TableInfo.Column> _columnsFilterHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsFilterHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFilterHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterHistory = new TableInfo("FilterHistory", _columnsFilterHistory, _foreignKeysFilterHistory, _indicesFilterHistory);
        final TableInfo _existingFilterHistory = TableInfo.read(_db, "FilterHistory");
        if (!_infoFilterHistory.equals(_existingFilterHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterHistory(com.quavetia.stuckyi.data.local.model.FilterHistory).\n"
                  + " Expected:\n" + _infoFilterHistory + "\n"
                  + " Found:\n" + _existingFilterHistory);
        }
        // stickerId key plus a required itemFavoriteTimeStamp. The six item-favorite blocks that
        // follow expect exactly this pair.
        final HashMap<String, TableInfo.Column> _columnsStickerItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsStickerItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsStickerItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickerItemFavorite = new TableInfo("StickerItemFavorite", _columnsStickerItemFavorite, _foreignKeysStickerItemFavorite, _indicesStickerItemFavorite);
        final TableInfo _existingStickerItemFavorite = TableInfo.read(_db, "StickerItemFavorite");
        if (!_infoStickerItemFavorite.equals(_existingStickerItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "StickerItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite).\n"
                  + " Expected:\n" + _infoStickerItemFavorite + "\n"
                  + " Found:\n" + _existingStickerItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsTextItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsTextItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsTextItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextItemFavorite = new TableInfo("TextItemFavorite", _columnsTextItemFavorite, _foreignKeysTextItemFavorite, _indicesTextItemFavorite);
        final TableInfo _existingTextItemFavorite = TableInfo.read(_db, "TextItemFavorite");
        if (!_infoTextItemFavorite.equals(_existingTextItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "TextItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite).\n"
                  + " Expected:\n" + _infoTextItemFavorite + "\n"
                  + " Found:\n" + _existingTextItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsBridgeItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsBridgeItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsBridgeItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridgeItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeItemFavorite = new TableInfo("BridgeItemFavorite", _columnsBridgeItemFavorite, _foreignKeysBridgeItemFavorite, _indicesBridgeItemFavorite);
        final TableInfo _existingBridgeItemFavorite = TableInfo.read(_db, "BridgeItemFavorite");
        if (!_infoBridgeItemFavorite.equals(_existingBridgeItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "BridgeItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite).\n"
                  + " Expected:\n" + _infoBridgeItemFavorite + "\n"
                  + " Found:\n" + _existingBridgeItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsEffectItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsEffectItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsEffectItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectItemFavorite = new TableInfo("EffectItemFavorite", _columnsEffectItemFavorite, _foreignKeysEffectItemFavorite, _indicesEffectItemFavorite);
        final TableInfo _existingEffectItemFavorite = TableInfo.read(_db, "EffectItemFavorite");
        if (!_infoEffectItemFavorite.equals(_existingEffectItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite).\n"
                  + " Expected:\n" + _infoEffectItemFavorite + "\n"
                  + " Found:\n" + _existingEffectItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsFilterItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsFilterItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsFilterItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterItemFavorite = new TableInfo("FilterItemFavorite", _columnsFilterItemFavorite, _foreignKeysFilterItemFavorite, _indicesFilterItemFavorite);
        final TableInfo _existingFilterItemFavorite = TableInfo.read(_db, "FilterItemFavorite");
        if (!_infoFilterItemFavorite.equals(_existingFilterItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite).\n"
                  + " Expected:\n" + _infoFilterItemFavorite + "\n"
                  + " Found:\n" + _existingFilterItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsSfxItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsSfxItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsSfxItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSfxItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSfxItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSfxItemFavorite = new TableInfo("SfxItemFavorite", _columnsSfxItemFavorite, _foreignKeysSfxItemFavorite, _indicesSfxItemFavorite);
        final TableInfo _existingSfxItemFavorite = TableInfo.read(_db, "SfxItemFavorite");
        if (!_infoSfxItemFavorite.equals(_existingSfxItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "SfxItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite).\n"
                  + " Expected:\n" + _infoSfxItemFavorite + "\n"
                  + " Found:\n" + _existingSfxItemFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsSoundItemFavorite = new HashMap<String, TableInfo.Column>(2);
        _columnsSoundItemFavorite.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsSoundItemFavorite.put("itemFavoriteTimeStamp", new TableInfo.Column("itemFavoriteTimeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundItemFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundItemFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundItemFavorite = new TableInfo("SoundItemFavorite", _columnsSoundItemFavorite, _foreignKeysSoundItemFavorite, _indicesSoundItemFavorite);
        final TableInfo _existingSoundItemFavorite = TableInfo.read(_db, "SoundItemFavorite");
        if (!_infoSoundItemFavorite.equals(_existingSoundItemFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "SoundItemFavorite(com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite).\n"
                  + " Expected:\n" + _infoSoundItemFavorite + "\n"
                  + " Found:\n" + _existingSoundItemFavorite);
        }
        // storeId is key position 1 and stickerId position 2, following PRIMARY KEY(`storeId`,
        // `stickerId`). storeTitle is the only nullable entry and appears in no other link table.
        final HashMap<String, TableInfo.Column> _columnsStoreStickerLinkInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsStoreStickerLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreStickerLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        _columnsStoreStickerLinkInfo.put("storeTitle", new TableInfo.Column("storeTitle", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreStickerLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreStickerLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreStickerLinkInfo = new TableInfo("StoreStickerLinkInfo", _columnsStoreStickerLinkInfo, _foreignKeysStoreStickerLinkInfo, _indicesStoreStickerLinkInfo);
        final TableInfo _existingStoreStickerLinkInfo = TableInfo.read(_db, "StoreStickerLinkInfo");
        if (!_infoStoreStickerLinkInfo.equals(_existingStoreStickerLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreStickerLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreStickerLinkInfo).\n"
                  + " Expected:\n" + _infoStoreStickerLinkInfo + "\n"
                  + " Found:\n" + _existingStoreStickerLinkInfo);
        }
        // The two-column composite key alone, with storeId first and stickerId second. The other
        // link tables, checked here and in validateSchemaContinued(), use the same positions.
        final HashMap<String, TableInfo.Column> _columnsStoreTextLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreTextLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreTextLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreTextLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreTextLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreTextLinkInfo = new TableInfo("StoreTextLinkInfo", _columnsStoreTextLinkInfo, _foreignKeysStoreTextLinkInfo, _indicesStoreTextLinkInfo);
        final TableInfo _existingStoreTextLinkInfo = TableInfo.read(_db, "StoreTextLinkInfo");
        if (!_infoStoreTextLinkInfo.equals(_existingStoreTextLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreTextLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreTextLinkInfo).\n"
                  + " Expected:\n" + _infoStoreTextLinkInfo + "\n"
                  + " Found:\n" + _existingStoreTextLinkInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStoreEffectLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreEffectLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreEffectLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreEffectLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreEffectLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreEffectLinkInfo = new TableInfo("StoreEffectLinkInfo", _columnsStoreEffectLinkInfo, _foreignKeysStoreEffectLinkInfo, _indicesStoreEffectLinkInfo);
        final TableInfo _existingStoreEffectLinkInfo = TableInfo.read(_db, "StoreEffectLinkInfo");
        if (!_infoStoreEffectLinkInfo.equals(_existingStoreEffectLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreEffectLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreEffectLinkInfo).\n"
                  + " Expected:\n" + _infoStoreEffectLinkInfo + "\n"
                  + " Found:\n" + _existingStoreEffectLinkInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStoreFilterLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreFilterLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreFilterLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreFilterLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreFilterLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreFilterLinkInfo = new TableInfo("StoreFilterLinkInfo", _columnsStoreFilterLinkInfo, _foreignKeysStoreFilterLinkInfo, _indicesStoreFilterLinkInfo);
        final TableInfo _existingStoreFilterLinkInfo = TableInfo.read(_db, "StoreFilterLinkInfo");
        if (!_infoStoreFilterLinkInfo.equals(_existingStoreFilterLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreFilterLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreFilterLinkInfo).\n"
                  + " Expected:\n" + _infoStoreFilterLinkInfo + "\n"
                  + " Found:\n" + _existingStoreFilterLinkInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStoreBridgeLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreBridgeLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreBridgeLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreBridgeLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreBridgeLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreBridgeLinkInfo = new TableInfo("StoreBridgeLinkInfo", _columnsStoreBridgeLinkInfo, _foreignKeysStoreBridgeLinkInfo, _indicesStoreBridgeLinkInfo);
        final TableInfo _existingStoreBridgeLinkInfo = TableInfo.read(_db, "StoreBridgeLinkInfo");
        if (!_infoStoreBridgeLinkInfo.equals(_existingStoreBridgeLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreBridgeLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreBridgeLinkInfo).\n"
                  + " Expected:\n" + _infoStoreBridgeLinkInfo + "\n"
                  + " Found:\n" + _existingStoreBridgeLinkInfo);
        }
        // Reached only when all 77 blocks above matched. The last ten tables are checked in a
        // separate method.
        final RoomOpenHelper.ValidationResult _continuedResult = validateSchemaContinued(_db);
        // The result's isValid field carries the pass flag. The early return keeps the continued
        // method's message instead of replacing it with the generic success built below.
        if (!_continuedResult.isValid) {
          return _continuedResult;
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Validates the remaining tables, from StoreSoundLinkInfo through VoiceChangeResponse.
      private RoomOpenHelper.ValidationResult validateSchemaContinued(final SupportSQLiteDatabase _db) {
        // Composite key with storeId at position 1 and stickerId at 2, as in every link table.
        final HashMap<String, TableInfo.Column> _columnsStoreSoundLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreSoundLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreSoundLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreSoundLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreSoundLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreSoundLinkInfo = new TableInfo("StoreSoundLinkInfo", _columnsStoreSoundLinkInfo, _foreignKeysStoreSoundLinkInfo, _indicesStoreSoundLinkInfo);
        final TableInfo _existingStoreSoundLinkInfo = TableInfo.read(_db, "StoreSoundLinkInfo");
        if (!_infoStoreSoundLinkInfo.equals(_existingStoreSoundLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreSoundLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreSoundLinkInfo).\n"
                  + " Expected:\n" + _infoStoreSoundLinkInfo + "\n"
                  + " Found:\n" + _existingStoreSoundLinkInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStoreSfxLinkInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsStoreSfxLinkInfo.put("storeId", new TableInfo.Column("storeId", "INTEGER", true, 1, null, 1));
        _columnsStoreSfxLinkInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreSfxLinkInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreSfxLinkInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreSfxLinkInfo = new TableInfo("StoreSfxLinkInfo", _columnsStoreSfxLinkInfo, _foreignKeysStoreSfxLinkInfo, _indicesStoreSfxLinkInfo);
        final TableInfo _existingStoreSfxLinkInfo = TableInfo.read(_db, "StoreSfxLinkInfo");
        if (!_infoStoreSfxLinkInfo.equals(_existingStoreSfxLinkInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StoreSfxLinkInfo(com.quavetia.stuckyi.data.local.model.storeInfo.StoreSfxLinkInfo).\n"
                  + " Expected:\n" + _infoStoreSfxLinkInfo + "\n"
                  + " Found:\n" + _existingStoreSfxLinkInfo);
        }
        // projectId is the TEXT key. trims, mediaPlayInfoList and timeline are true and
        // selectedMediaType is false.
        final HashMap<String, TableInfo.Column> _columnsProjectCover = new HashMap<String, TableInfo.Column>(5);
        _columnsProjectCover.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, 1));
        _columnsProjectCover.put("trims", new TableInfo.Column("trims", "TEXT", true, 0, null, 1));
        _columnsProjectCover.put("mediaPlayInfoList", new TableInfo.Column("mediaPlayInfoList", "TEXT", true, 0, null, 1));
        _columnsProjectCover.put("timeline", new TableInfo.Column("timeline", "INTEGER", true, 0, null, 1));
        _columnsProjectCover.put("selectedMediaType", new TableInfo.Column("selectedMediaType", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectCover = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectCover = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectCover = new TableInfo("ProjectCover", _columnsProjectCover, _foreignKeysProjectCover, _indicesProjectCover);
        final TableInfo _existingProjectCover = TableInfo.read(_db, "ProjectCover");
        if (!_infoProjectCover.equals(_existingProjectCover)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectCover(com.quavetia.stuckyi.data.local.model.ProjectCover).\n"
                  + " Expected:\n" + _infoProjectCover + "\n"
                  + " Found:\n" + _existingProjectCover);
        }
        // The same 21 entries as the TemplateView block, checked here against the
        // CoverTemplateView table.
        final HashMap<String, TableInfo.Column> _columnsCoverTemplateView = new HashMap<String, TableInfo.Column>(21);
        _columnsCoverTemplateView.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCoverTemplateView.put("duration", new TableInfo.Column("duration", "REAL", false, 0, null, 1));
        _columnsCoverTemplateView.put("mediaCount", new TableInfo.Column("mediaCount", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("previewVideo", new TableInfo.Column("previewVideo", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("soundInfoList", new TableInfo.Column("soundInfoList", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("soundList", new TableInfo.Column("soundList", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("internalSoundList", new TableInfo.Column("internalSoundList", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("thumbnailRatio", new TableInfo.Column("thumbnailRatio", "REAL", false, 0, null, 1));
        _columnsCoverTemplateView.put("update", new TableInfo.Column("update", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("useCount", new TableInfo.Column("useCount", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("userSeq", new TableInfo.Column("userSeq", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("userThumbnail", new TableInfo.Column("userThumbnail", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, 1));
        _columnsCoverTemplateView.put("pickerBanner", new TableInfo.Column("pickerBanner", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateView.put("hasSeenDetail", new TableInfo.Column("hasSeenDetail", "INTEGER", true, 0, null, 1));
        _columnsCoverTemplateView.put("newBadgeExpiryTimeMillis", new TableInfo.Column("newBadgeExpiryTimeMillis", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoverTemplateView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoverTemplateView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoverTemplateView = new TableInfo("CoverTemplateView", _columnsCoverTemplateView, _foreignKeysCoverTemplateView, _indicesCoverTemplateView);
        final TableInfo _existingCoverTemplateView = TableInfo.read(_db, "CoverTemplateView");
        if (!_infoCoverTemplateView.equals(_existingCoverTemplateView)) {
          return new RoomOpenHelper.ValidationResult(false, "CoverTemplateView(com.quavetia.stuckyi.data.api.model.template.CoverTemplateView).\n"
                  + " Expected:\n" + _infoCoverTemplateView + "\n"
                  + " Found:\n" + _existingCoverTemplateView);
        }
        // The three-column index shape: nullable position and ids plus a TEXT id key.
        final HashMap<String, TableInfo.Column> _columnsCoverTemplateCategoryIndex = new HashMap<String, TableInfo.Column>(3);
        _columnsCoverTemplateCategoryIndex.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategoryIndex.put("ids", new TableInfo.Column("ids", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategoryIndex.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoverTemplateCategoryIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoverTemplateCategoryIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoverTemplateCategoryIndex = new TableInfo("CoverTemplateCategoryIndex", _columnsCoverTemplateCategoryIndex, _foreignKeysCoverTemplateCategoryIndex, _indicesCoverTemplateCategoryIndex);
        final TableInfo _existingCoverTemplateCategoryIndex = TableInfo.read(_db, "CoverTemplateCategoryIndex");
        if (!_infoCoverTemplateCategoryIndex.equals(_existingCoverTemplateCategoryIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "CoverTemplateCategoryIndex(com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex).\n"
                  + " Expected:\n" + _infoCoverTemplateCategoryIndex + "\n"
                  + " Found:\n" + _existingCoverTemplateCategoryIndex);
        }
        // Eight entries. coverTemplateIds and templateIds are nullable TEXT, and order, isNew and
        // defaultCategory are true.
        final HashMap<String, TableInfo.Column> _columnsCoverTemplateCategory = new HashMap<String, TableInfo.Column>(8);
        _columnsCoverTemplateCategory.put("coverTemplateIds", new TableInfo.Column("coverTemplateIds", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCoverTemplateCategory.put("templateIds", new TableInfo.Column("templateIds", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategory.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsCoverTemplateCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsCoverTemplateCategory.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, 1));
        _columnsCoverTemplateCategory.put("defaultCategory", new TableInfo.Column("defaultCategory", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoverTemplateCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoverTemplateCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoverTemplateCategory = new TableInfo("CoverTemplateCategory", _columnsCoverTemplateCategory, _foreignKeysCoverTemplateCategory, _indicesCoverTemplateCategory);
        final TableInfo _existingCoverTemplateCategory = TableInfo.read(_db, "CoverTemplateCategory");
        if (!_infoCoverTemplateCategory.equals(_existingCoverTemplateCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "CoverTemplateCategory(com.quavetia.stuckyi.data.api.model.template.CoverTemplateCategory).\n"
                  + " Expected:\n" + _infoCoverTemplateCategory + "\n"
                  + " Found:\n" + _existingCoverTemplateCategory);
        }
        // coverTemplateId key plus three required version integers.
        final HashMap<String, TableInfo.Column> _columnsCoverTemplateInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsCoverTemplateInfo.put("coverTemplateId", new TableInfo.Column("coverTemplateId", "INTEGER", true, 1, null, 1));
        _columnsCoverTemplateInfo.put("downloadedVersion", new TableInfo.Column("downloadedVersion", "INTEGER", true, 0, null, 1));
        _columnsCoverTemplateInfo.put("downloadedContentsVersion", new TableInfo.Column("downloadedContentsVersion", "INTEGER", true, 0, null, 1));
        _columnsCoverTemplateInfo.put("checkContentsVersion", new TableInfo.Column("checkContentsVersion", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoverTemplateInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoverTemplateInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoverTemplateInfo = new TableInfo("CoverTemplateInfo", _columnsCoverTemplateInfo, _foreignKeysCoverTemplateInfo, _indicesCoverTemplateInfo);
        final TableInfo _existingCoverTemplateInfo = TableInfo.read(_db, "CoverTemplateInfo");
        if (!_infoCoverTemplateInfo.equals(_existingCoverTemplateInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "CoverTemplateInfo(com.quavetia.stuckyi.data.local.model.CoverTemplateInfo).\n"
                  + " Expected:\n" + _infoCoverTemplateInfo + "\n"
                  + " Found:\n" + _existingCoverTemplateInfo);
        }
        // The same three-entry shape as the index blocks, checked against TagPosition.
        final HashMap<String, TableInfo.Column> _columnsTagPosition = new HashMap<String, TableInfo.Column>(3);
        _columnsTagPosition.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
        _columnsTagPosition.put("ids", new TableInfo.Column("ids", "TEXT", false, 0, null, 1));
        _columnsTagPosition.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagPosition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagPosition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagPosition = new TableInfo("TagPosition", _columnsTagPosition, _foreignKeysTagPosition, _indicesTagPosition);
        final TableInfo _existingTagPosition = TableInfo.read(_db, "TagPosition");
        if (!_infoTagPosition.equals(_existingTagPosition)) {
          return new RoomOpenHelper.ValidationResult(false, "TagPosition(com.quavetia.stuckyi.data.api.model.template.TagPosition).\n"
                  + " Expected:\n" + _infoTagPosition + "\n"
                  + " Found:\n" + _existingTagPosition);
        }
        // stickerId is the key and effectAdjustList a nullable TEXT column.
        final HashMap<String, TableInfo.Column> _columnsEffectAdjustInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsEffectAdjustInfo.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
        _columnsEffectAdjustInfo.put("effectAdjustList", new TableInfo.Column("effectAdjustList", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEffectAdjustInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEffectAdjustInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEffectAdjustInfo = new TableInfo("EffectAdjustInfo", _columnsEffectAdjustInfo, _foreignKeysEffectAdjustInfo, _indicesEffectAdjustInfo);
        final TableInfo _existingEffectAdjustInfo = TableInfo.read(_db, "EffectAdjustInfo");
        if (!_infoEffectAdjustInfo.equals(_existingEffectAdjustInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "EffectAdjustInfo(com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustInfo).\n"
                  + " Expected:\n" + _infoEffectAdjustInfo + "\n"
                  + " Found:\n" + _existingEffectAdjustInfo);
        }
        // The final block. id is the key, the two data lists are true and cdnPrefix is false.
        final HashMap<String, TableInfo.Column> _columnsVoiceChangeResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsVoiceChangeResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVoiceChangeResponse.put("assetDataList", new TableInfo.Column("assetDataList", "TEXT", true, 0, null, 1));
        _columnsVoiceChangeResponse.put("categoryDataList", new TableInfo.Column("categoryDataList", "TEXT", true, 0, null, 1));
        _columnsVoiceChangeResponse.put("cdnPrefix", new TableInfo.Column("cdnPrefix", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoiceChangeResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoiceChangeResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoiceChangeResponse = new TableInfo("VoiceChangeResponse", _columnsVoiceChangeResponse, _foreignKeysVoiceChangeResponse, _indicesVoiceChangeResponse);
        final TableInfo _existingVoiceChangeResponse = TableInfo.read(_db, "VoiceChangeResponse");
        if (!_infoVoiceChangeResponse.equals(_existingVoiceChangeResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "VoiceChangeResponse(com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse).\n"
                  + " Expected:\n" + _infoVoiceChangeResponse + "\n"
                  + " Found:\n" + _existingVoiceChangeResponse);
        }
        // Success for the second half; onValidateSchema() turns this into its own success only after checking the
        // a flag.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8faba2c81155dad910ea8cc7fbb89e97", "124f58a97e0e886eba91310eb8267190");
    // The open callback built above is attached to the configuration before build(), and the
    // helper is then produced from that finished configuration. config.context, config.name and config.sqliteOpenHelperFactory
    // are used as given.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    // config.name may be null, which the SQLite helper treats as an in-memory database. The name
    // is passed through unchanged.
    _sqliteConfigBuilder.name(config.name);
    // Attaching the RoomOpenHelper routes create, upgrade and open events into the delegate's
    // methods. A helper built without it would open the file without creating or validating any
    // table.
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory supplied in the configuration decides which SQLite implementation backs the
    // helper. This method only hands it the finished configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns a map keyed by each DAO interface, whose values are the converter classes the matching
   * implementation reports through its static getRequiredConverters(). The pairs must match the
   * classes the accessors create, for example ExpressionDao with ExpressionFontDao.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Created with no initial capacity; it ends up holding 22 entries, one for each DAO accessor.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StickerDao.class, StickerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProjectDao.class, ProjectDaoImpl.getRequiredConverters());
    // Uses ProjectTrimDao_Impl, the same class projectTrimDao() instantiates.
    _typeConvertersMap.put(ProjectTrimDao.class, ProjectTrimDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SoundSfxDao.class, SoundSfxDaoImpl.getRequiredConverters());
    // The key is SoundInfoDao.class and the implementation is SoundDaoImpl, the same pairing
    // soundInfoDao() uses.
    _typeConvertersMap.put(SoundInfoDao.class, SoundDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SpecialFilterDao.class, SpecialFilterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AudioTakeHistoryDao.class, AudioTakeHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TemplateDao.class, TemplateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BannerDao.class, BannerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SplashDao.class, SplashDaoImpl.getRequiredConverters());
    // ExpressionDao is paired with ExpressionFontDao, the class expressionDao() instantiates.
    _typeConvertersMap.put(ExpressionDao.class, ExpressionFontDao.getRequiredConverters());
    _typeConvertersMap.put(BridgeDao.class, BridgeDaoImpl.getRequiredConverters());
    // StyleInfoStore is paired with StyleDaoImpl, the class styleInfoStore() instantiates.
    _typeConvertersMap.put(StyleInfoStore.class, StyleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ColorPickerDao.class, ColorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BackgroundImageDao.class, BackgroundImageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDaoImpl.getRequiredConverters());
    // StoreLinkDao is paired with StoreDaoImpl, the class storeLinkDao() instantiates.
    _typeConvertersMap.put(StoreLinkDao.class, StoreDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemFavoriteDao.class, ItemFavoriteDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProjectCoverDao.class, ProjectCoverDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CoverTemplateDao.class, CoverTemplateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EffectAdjustDao.class, EffectAdjustDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VoiceChangeDao.class, VoiceChangeDaoImpl.getRequiredConverters());
    // Returns a new map on each call. Nothing here caches it.
    return _typeConvertersMap;
  }

  /**
   * Empties all 87 tables inside one transaction, then checkpoints and compacts the file. Table
   * structures, room_master_table and the cached DAO objects are left in place.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries. The
    // check runs before the database is touched.
    super.assertNotMainThread();
    // Getting the writable database may open the file first, which runs the open callback and its
    // validation before any DELETE.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction starts through the base class rather than directly on _db, so the base
      // class's transaction handling applies to the deletes.
      super.beginTransaction();
      // Deletes run in creation order. With no foreign keys declared, no order is forced. If any
      // DELETE throws, setTransactionSuccessful is skipped and every delete is rolled back.
      _db.execSQL("DELETE FROM `stickerHistory`");
      _db.execSQL("DELETE FROM `Project`");
      _db.execSQL("DELETE FROM `ProjectTrim`");
      _db.execSQL("DELETE FROM `SoundInfo`");
      _db.execSQL("DELETE FROM `StickerInfo`");
      _db.execSQL("DELETE FROM `soundHistory`");
      _db.execSQL("DELETE FROM `SpecialFilterView`");
      _db.execSQL("DELETE FROM `SpecialFilterGroupView`");
      _db.execSQL("DELETE FROM `BeautySkinView`");
      _db.execSQL("DELETE FROM `StickerCategoryIndex`");
      _db.execSQL("DELETE FROM `StickerCategoryV2View`");
      _db.execSQL("DELETE FROM `StickerV2View`");
      _db.execSQL("DELETE FROM `FeatureSoundCategoryInfo`");
      _db.execSQL("DELETE FROM `SoundCategoryInfo`");
      _db.execSQL("DELETE FROM `SoundView`");
      _db.execSQL("DELETE FROM `FeatureSfxCategoryInfo`");
      _db.execSQL("DELETE FROM `SfxCategoryInfo`");
      _db.execSQL("DELETE FROM `SfxView`");
      _db.execSQL("DELETE FROM `sfxHistory`");
      _db.execSQL("DELETE FROM `SfxInfo`");
      _db.execSQL("DELETE FROM `AudioTakeHistory`");
      _db.execSQL("DELETE FROM `TemplateCategory`");
      _db.execSQL("DELETE FROM `TemplateView`");
      _db.execSQL("DELETE FROM `TemplateInfo`");
      // DELETE removes Banner's rows but not its AUTOINCREMENT counter, so later inserts continue
      // numbering after the highest rawId ever used. The same holds for the other AUTOINCREMENT
      // tables.
      _db.execSQL("DELETE FROM `Banner`");
      _db.execSQL("DELETE FROM `Splash`");
      _db.execSQL("DELETE FROM `SplashInfo`");
      _db.execSQL("DELETE FROM `ExpressionView`");
      _db.execSQL("DELETE FROM `ExpressionCategory`");
      _db.execSQL("DELETE FROM `TemplateCategoryIndex`");
      _db.execSQL("DELETE FROM `SampleTemplateInfo`");
      _db.execSQL("DELETE FROM `SampleProjectHistory`");
      _db.execSQL("DELETE FROM `ExtractSoundInfo`");
      _db.execSQL("DELETE FROM `gallerySticker`");
      _db.execSQL("DELETE FROM `BridgeCategory`");
      _db.execSQL("DELETE FROM `BridgeView`");
      _db.execSQL("DELETE FROM `bridgeHistory`");
      _db.execSQL("DELETE FROM `BridgeInfo`");
      _db.execSQL("DELETE FROM `TemplateMeta`");
      _db.execSQL("DELETE FROM `LocalPushData`");
      _db.execSQL("DELETE FROM `TemplateTag`");
      _db.execSQL("DELETE FROM `FontHistory`");
      _db.execSQL("DELETE FROM `FontFavorite`");
      _db.execSQL("DELETE FROM `StyleInfo`");
      _db.execSQL("DELETE FROM `ProjectStyleInfo`");
      _db.execSQL("DELETE FROM `ColorInfo`");
      _db.execSQL("DELETE FROM `TextStickerInfo`");
      _db.execSQL("DELETE FROM `EffectStickerInfo`");
      _db.execSQL("DELETE FROM `StickerStickerInfo`");
      _db.execSQL("DELETE FROM `MotionStickerInfo`");
      _db.execSQL("DELETE FROM `TransitionStickerInfo`");
      _db.execSQL("DELETE FROM `TextPresetStickerInfo`");
      _db.execSQL("DELETE FROM `BackgroundImageCategory`");
      _db.execSQL("DELETE FROM `BackgroundImage`");
      _db.execSQL("DELETE FROM `BackgroundImportedImage`");
      _db.execSQL("DELETE FROM `StickerFavorite`");
      _db.execSQL("DELETE FROM `TextFavorite`");
      _db.execSQL("DELETE FROM `FilterFavorite`");
      _db.execSQL("DELETE FROM `SoundFavorite`");
      _db.execSQL("DELETE FROM `BridgeFavorite`");
      _db.execSQL("DELETE FROM `EffectFavorite`");
      _db.execSQL("DELETE FROM `SfxFavorite`");
      _db.execSQL("DELETE FROM `StorePackageView`");
      _db.execSQL("DELETE FROM `StorePackageInfo`");
      _db.execSQL("DELETE FROM `FilterHistory`");
      _db.execSQL("DELETE FROM `StickerItemFavorite`");
      _db.execSQL("DELETE FROM `TextItemFavorite`");
      _db.execSQL("DELETE FROM `BridgeItemFavorite`");
      _db.execSQL("DELETE FROM `EffectItemFavorite`");
      _db.execSQL("DELETE FROM `FilterItemFavorite`");
      _db.execSQL("DELETE FROM `SfxItemFavorite`");
      _db.execSQL("DELETE FROM `SoundItemFavorite`");
      _db.execSQL("DELETE FROM `StoreStickerLinkInfo`");
      _db.execSQL("DELETE FROM `StoreTextLinkInfo`");
      _db.execSQL("DELETE FROM `StoreEffectLinkInfo`");
      _db.execSQL("DELETE FROM `StoreFilterLinkInfo`");
      _db.execSQL("DELETE FROM `StoreBridgeLinkInfo`");
      _db.execSQL("DELETE FROM `StoreSoundLinkInfo`");
      _db.execSQL("DELETE FROM `StoreSfxLinkInfo`");
      _db.execSQL("DELETE FROM `ProjectCover`");
      _db.execSQL("DELETE FROM `CoverTemplateView`");
      _db.execSQL("DELETE FROM `CoverTemplateCategoryIndex`");
      _db.execSQL("DELETE FROM `CoverTemplateCategory`");
      _db.execSQL("DELETE FROM `CoverTemplateInfo`");
      _db.execSQL("DELETE FROM `TagPosition`");
      _db.execSQL("DELETE FROM `EffectAdjustInfo`");
      // The last of the 87 deletes, matching the last table in createAllTables().
      _db.execSQL("DELETE FROM `VoiceChangeResponse`");
      // Marks the transaction for commit only after every DELETE has succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is ended even when a DELETE fails. The steps after it
      // also run on failure, and then the exception propagates.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If this method was called within an outer
      // transaction, endTransaction leaves that outer one open, and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the space freed by the deletes is released.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. The first unsynchronized read serves every call after creation. Only
   * callers that see null take the lock on this, and the second null test inside stops two racing
   * threads from each building a StyleDaoImpl.
   */
  @Override
  public StyleInfoStore styleInfoStore() {
    if (_styleDao != null) {
      return _styleDao;
    } else {
      synchronized(this) {
        if(_styleDao == null) {
          _styleDao = new StyleDaoImpl(this);
        }
        return _styleDao;
      }
    }
  }

  /**
   * Same lazy pattern for AudioTakeHistoryDaoImpl. The returned object is shared by every caller,
   * so it must not hold per-caller state.
   */
  @Override
  public AudioTakeHistoryDao audioTakeHistoryDao() {
    if (_audioTakeHistoryDao != null) {
      return _audioTakeHistoryDao;
    } else {
      synchronized(this) {
        if(_audioTakeHistoryDao == null) {
          _audioTakeHistoryDao = new AudioTakeHistoryDaoImpl(this);
        }
        return _audioTakeHistoryDao;
      }
    }
  }

  /**
   * Returns the cached BackgroundImageDaoImpl, creating it under the lock the first time.
   */
  @Override
  public BackgroundImageDao backgroundImageDao() {
    if (_backgroundImageDao != null) {
      return _backgroundImageDao;
    } else {
      synchronized(this) {
        if(_backgroundImageDao == null) {
          _backgroundImageDao = new BackgroundImageDaoImpl(this);
        }
        return _backgroundImageDao;
      }
    }
  }

  /**
   * Lazily creates and caches a BannerDaoImpl. Later calls return the same object without locking.
   */
  @Override
  public BannerDao bannerDao() {
    if (_bannerDao != null) {
      return _bannerDao;
    } else {
      synchronized(this) {
        if(_bannerDao == null) {
          _bannerDao = new BannerDaoImpl(this);
        }
        return _bannerDao;
      }
    }
  }

  /**
   * Lazily creates and caches a BridgeDaoImpl. All 22 accessors synchronise on this, so first-time
   * creation of different DAOs is serialised.
   */
  @Override
  public BridgeDao bridgeDao() {
    if (_bridgeDao != null) {
      return _bridgeDao;
    } else {
      synchronized(this) {
        if(_bridgeDao == null) {
          _bridgeDao = new BridgeDaoImpl(this);
        }
        return _bridgeDao;
      }
    }
  }

  /**
   * Returns a ColorDaoImpl under the ColorPickerDao type, created once and then reused.
   */
  @Override
  public ColorPickerDao colorPickerDao() {
    if (_colorPickerDao != null) {
      return _colorPickerDao;
    } else {
      synchronized(this) {
        if(_colorPickerDao == null) {
          _colorPickerDao = new ColorDaoImpl(this);
        }
        return _colorPickerDao;
      }
    }
  }

  /**
   * Lazily creates and caches a CoverTemplateDaoImpl.
   */
  @Override
  public CoverTemplateDao coverTemplateDao() {
    if (_coverTemplateDao != null) {
      return _coverTemplateDao;
    } else {
      synchronized(this) {
        if(_coverTemplateDao == null) {
          _coverTemplateDao = new CoverTemplateDaoImpl(this);
        }
        return _coverTemplateDao;
      }
    }
  }

  /**
   * Lazily creates and caches an EffectAdjustDaoImpl.
   */
  @Override
  public EffectAdjustDao effectAdjustDao() {
    if (_effectAdjustDao != null) {
      return _effectAdjustDao;
    } else {
      synchronized(this) {
        if(_effectAdjustDao == null) {
          _effectAdjustDao = new EffectAdjustDaoImpl(this);
        }
        return _effectAdjustDao;
      }
    }
  }

  /**
   * Returns an ExpressionFontDao under the ExpressionDao type, created once and then reused.
   */
  @Override
  public ExpressionDao expressionDao() {
    if (_expressionDao != null) {
      return _expressionDao;
    } else {
      synchronized(this) {
        if(_expressionDao == null) {
          _expressionDao = new ExpressionFontDao(this);
        }
        return _expressionDao;
      }
    }
  }

  /**
   * Lazily creates and caches a FavoriteDaoImpl.
   */
  @Override
  public FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDaoImpl(this);
        }
        return _favoriteDao;
      }
    }
  }

  /**
   * Lazily creates and caches an ItemFavoriteDaoImpl.
   */
  @Override
  public ItemFavoriteDao itemFavoriteDao() {
    if (_itemFavoriteDao != null) {
      return _itemFavoriteDao;
    } else {
      synchronized(this) {
        if(_itemFavoriteDao == null) {
          _itemFavoriteDao = new ItemFavoriteDaoImpl(this);
        }
        return _itemFavoriteDao;
      }
    }
  }

  /**
   * Lazily creates and caches a ProjectCoverDaoImpl.
   */
  @Override
  public ProjectCoverDao projectCoverDao() {
    if (_projectCoverDao != null) {
      return _projectCoverDao;
    } else {
      synchronized(this) {
        if(_projectCoverDao == null) {
          _projectCoverDao = new ProjectCoverDaoImpl(this);
        }
        return _projectCoverDao;
      }
    }
  }

  /**
   * Lazily creates and caches a ProjectDaoImpl.
   */
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDaoImpl(this);
        }
        return _projectDao;
      }
    }
  }

  /**
   * Lazily creates and caches a ProjectTrimDao_Impl.
   */
  @Override
  public ProjectTrimDao projectTrimDao() {
    if (_projectTrimDao != null) {
      return _projectTrimDao;
    } else {
      synchronized(this) {
        if(_projectTrimDao == null) {
          _projectTrimDao = new ProjectTrimDao_Impl(this);
        }
        return _projectTrimDao;
      }
    }
  }

  /**
   * Lazily creates and caches a SoundSfxDaoImpl in _soundSfxDao, which is separate from the
   * _soundDao field used by soundInfoDao().
   */
  @Override
  public SoundSfxDao soundSfxDao() {
    if (_soundSfxDao != null) {
      return _soundSfxDao;
    } else {
      synchronized(this) {
        if(_soundSfxDao == null) {
          _soundSfxDao = new SoundSfxDaoImpl(this);
        }
        return _soundSfxDao;
      }
    }
  }

  /**
   * Reads and writes the field named _soundDao, storing a SoundDaoImpl typed as SoundInfoDao.
   */
  @Override
  public SoundInfoDao soundInfoDao() {
    if (_soundDao != null) {
      return _soundDao;
    } else {
      synchronized(this) {
        if(_soundDao == null) {
          _soundDao = new SoundDaoImpl(this);
        }
        return _soundDao;
      }
    }
  }

  /**
   * Lazily creates and caches a SpecialFilterDaoImpl.
   */
  @Override
  public SpecialFilterDao specialFilterDao() {
    if (_specialFilterDao != null) {
      return _specialFilterDao;
    } else {
      synchronized(this) {
        if(_specialFilterDao == null) {
          _specialFilterDao = new SpecialFilterDaoImpl(this);
        }
        return _specialFilterDao;
      }
    }
  }

  /**
   * Lazily creates and caches a SplashDaoImpl.
   */
  @Override
  public SplashDao splashDao() {
    if (_splashDao != null) {
      return _splashDao;
    } else {
      synchronized(this) {
        if(_splashDao == null) {
          _splashDao = new SplashDaoImpl(this);
        }
        return _splashDao;
      }
    }
  }

  /**
   * Lazily creates and caches a StickerDaoImpl.
   */
  @Override
  public StickerDao stickerDao() {
    if (_stickerDao != null) {
      return _stickerDao;
    } else {
      synchronized(this) {
        if(_stickerDao == null) {
          _stickerDao = new StickerDaoImpl(this);
        }
        return _stickerDao;
      }
    }
  }

  /**
   * Returns a StoreDaoImpl under the StoreLinkDao type, created once and then reused.
   */
  @Override
  public StoreLinkDao storeLinkDao() {
    if (_storeLinkDao != null) {
      return _storeLinkDao;
    } else {
      synchronized(this) {
        if(_storeLinkDao == null) {
          _storeLinkDao = new StoreDaoImpl(this);
        }
        return _storeLinkDao;
      }
    }
  }

  /**
   * Lazily creates and caches a VoiceChangeDaoImpl.
   */
  @Override
  public VoiceChangeDao voiceChangeDao() {
    if (_voiceChangeDao != null) {
      return _voiceChangeDao;
    } else {
      synchronized(this) {
        if(_voiceChangeDao == null) {
          _voiceChangeDao = new VoiceChangeDaoImpl(this);
        }
        return _voiceChangeDao;
      }
    }
  }

  /**
   * Lazily creates and caches a TemplateDaoImpl, the last of the 22 accessors.
   */
  @Override
  public TemplateDao templateDao() {
    if (_templateDao != null) {
      return _templateDao;
    } else {
      synchronized(this) {
        if(_templateDao == null) {
          _templateDao = new TemplateDaoImpl(this);
        }
        return _templateDao;
      }
    }
  }

  /**
   * Builds the tracker that reports changes per table name. Only the 87 names passed here can be
   * observed, so a table added to createAllTables() but not to this list would never notify
   * observers.
   */
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Empty: no table here is treated as a shadow of another, since no full-text-search tables are
    // created.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty: no table names are mapped to views, consistent with every "View" name being a plain
    // table.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The 87 names appear in the same order as in createAllTables(). room_master_table is not
    // included, so changes to it are not reported.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "stickerHistory","Project","ProjectTrim","SoundInfo","StickerInfo","soundHistory","SpecialFilterView","SpecialFilterGroupView","BeautySkinView","StickerCategoryIndex","StickerCategoryV2View","StickerV2View","FeatureSoundCategoryInfo","SoundCategoryInfo","SoundView","FeatureSfxCategoryInfo","SfxCategoryInfo","SfxView","sfxHistory","SfxInfo","AudioTakeHistory","TemplateCategory","TemplateView","TemplateInfo","Banner","Splash","SplashInfo","ExpressionView","ExpressionCategory","TemplateCategoryIndex","SampleTemplateInfo","SampleProjectHistory","ExtractSoundInfo","gallerySticker","BridgeCategory","BridgeView","bridgeHistory","BridgeInfo","TemplateMeta","LocalPushData","TemplateTag","FontHistory","FontFavorite","StyleInfo","ProjectStyleInfo","ColorInfo","TextStickerInfo","EffectStickerInfo","StickerStickerInfo","MotionStickerInfo","TransitionStickerInfo","TextPresetStickerInfo","BackgroundImageCategory","BackgroundImage","BackgroundImportedImage","StickerFavorite","TextFavorite","FilterFavorite","SoundFavorite","BridgeFavorite","EffectFavorite","SfxFavorite","StorePackageView","StorePackageInfo","FilterHistory","StickerItemFavorite","TextItemFavorite","BridgeItemFavorite","EffectItemFavorite","FilterItemFavorite","SfxItemFavorite","SoundItemFavorite","StoreStickerLinkInfo","StoreTextLinkInfo","StoreEffectLinkInfo","StoreFilterLinkInfo","StoreBridgeLinkInfo","StoreSoundLinkInfo","StoreSfxLinkInfo","ProjectCover","CoverTemplateView","CoverTemplateCategoryIndex","CoverTemplateCategory","CoverTemplateInfo","TagPosition","EffectAdjustInfo","VoiceChangeResponse");
  }
}
