/*
 * Upgrades from version 23 to 24. It creates seven per-category favorite tables, adds a Banner
 * color column and creates two store package tables. It then rebuilds stickerHistory so that its
 * key includes a store package id. The rebuild creates, copies, drops and renames because SQLite's
 * ALTER TABLE cannot change a table's primary key.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration23To24 : Migration(23, 24) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each favorite table is keyed by storeId and keeps its item ids in one TEXT column. Only
        // StickerFavorite also records a categoryId.
        database.execSQL("CREATE TABLE `StickerFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "`categoryId` INTEGER, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `TextFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `FilterFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `SoundFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `SfxFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `BridgeFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("CREATE TABLE `EffectFavorite` (" +
            "`storeId` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`stickerIdList` TEXT NOT NULL, " +
            "PRIMARY KEY(`storeId`))")

        database.execSQL("ALTER TABLE Banner ADD COLUMN bgColorCode Text")

        // Only id, costType, preview and previewImgs are NOT NULL, and none has a default, so
        // every insert must supply those four.
        database.execSQL("CREATE TABLE `StorePackageView` (" +
            "`id` INTEGER NOT NULL, " +
            "`costType` TEXT NOT NULL, " +
            "`desc` TEXT, " +
            "`itemIds` TEXT, " +
            "`preview` TEXT NOT NULL, " +
            "`previewImgs` TEXT NOT NULL, " +
            "`tag` TEXT, " +
            "`thumbnail` TEXT, " +
            "`bannerThumbnail` TEXT, " +
            "`title` TEXT, " +
            "`type` TEXT, " +
            "`loadingImg` TEXT, " +
            "`category` TEXT, " +
            "`scheme` TEXT, " +
            "`link` TEXT, " +
            "`isNew` INTEGER, " +
            "`bannerTitle` TEXT, " +
            "`bannerDesc` TEXT, " +
            "`categoryId` INTEGER, " +
            "`bannerThumbnailRatio` REAL, " +
            "`loadingImgRatio` REAL, " +
            "`previewImgsRatio` TEXT, " +
            "`thumbnailRatio` REAL, " +
            "PRIMARY KEY(`id`))")

        // With these defaults, an insert that gives only id still stores 0 in both other fields.
        database.execSQL("CREATE TABLE `StorePackageInfo` (" +
            "`id` INTEGER NOT NULL, " +
            "`newBadgeExpiryTimeMillis` INTEGER NOT NULL DEFAULT 0, " +
            "`hasSeen` INTEGER NOT NULL DEFAULT 0, " +
            "PRIMARY KEY(`id`))")

        // With the composite key, the same sticker id may appear once per storePackageId. -1 is
        // the value that copied rows receive.
        database.execSQL("CREATE TABLE `stickerHistory_backup` (" +
            "`id` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`decoType` INTEGER NOT NULL, " +
            "`categoryId` INTEGER NOT NULL, " +
            "`localStickerType` TEXT, " +
            "`storePackageId` INTEGER NOT NULL DEFAULT -1, " +
            "PRIMARY KEY(`id`, `storePackageId`))")

        // storePackageId is left out of the copy, so each existing row takes the default -1. Old
        // ids were unique, so no key conflict arises.
        database.execSQL("INSERT INTO `stickerHistory_backup` (" +
            "`id`, " +
            "`timeStamp`, " +
            "`decoType`, " +
            "`categoryId`, " +
            "`localStickerType`) " +
            "SELECT `id`, `timeStamp`, `decoType`, `categoryId`, `localStickerType` FROM `stickerHistory`")

        // Dropping only after the copy keeps the history rows, and the rename then puts the new
        // table under the old name.
        database.execSQL("DROP TABLE `stickerHistory`")

        database.execSQL("ALTER TABLE `stickerHistory_backup` RENAME TO `stickerHistory`")
    }
}
