/*
 * Upgrades from version 27 to 28. It adds display-limit fields to Splash, seen-tracking fields to
 * SplashInfo, a start display date to five item tables and a type to BackgroundImageCategory. It
 * then creates the cover project and cover template tables and adds ttsText and voice columns.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration27To28 : Migration(27, 28) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // These columns have DEFAULT 0 but no NOT NULL, so existing rows get 0 while a later
        // insert may still store NULL explicitly.
        database.execSQL("ALTER TABLE `Splash` ADD COLUMN `displayCount` Integer DEFAULT 0")
        database.execSQL("ALTER TABLE `Splash` ADD COLUMN `displayDuration` Integer DEFAULT 0")
        database.execSQL("ALTER TABLE `Splash` ADD COLUMN `displayCountPeriod` TEXT")
        database.execSQL("ALTER TABLE `Splash` ADD COLUMN `order` Integer DEFAULT 0")

        database.execSQL("ALTER TABLE `SplashInfo` ADD COLUMN `seenCount` Integer DEFAULT 0")
        database.execSQL("ALTER TABLE `SplashInfo` ADD COLUMN `firstSeenTime` Integer DEFAULT 0")
        database.execSQL("ALTER TABLE `SplashInfo` ADD COLUMN `lastSeenTime` Integer DEFAULT 0")

        // 아이템 노출 시작일 데이터
        database.execSQL("ALTER TABLE `SfxView` ADD COLUMN `startDisplayDate` Integer")
        // startDisplayDate has no default, so existing items hold NULL there.
        database.execSQL("ALTER TABLE `SoundView` ADD COLUMN `startDisplayDate` Integer")
        database.execSQL("ALTER TABLE `StickerV2View` ADD COLUMN `startDisplayDate` Integer")
        database.execSQL("ALTER TABLE `ExpressionView` ADD COLUMN `startDisplayDate` Integer")
        database.execSQL("ALTER TABLE `BackgroundImage` ADD COLUMN `startDisplayDate` Integer")

        database.execSQL("ALTER TABLE `BackgroundImageCategory` ADD COLUMN `type` TEXT")

        // Cover Project
        database.execSQL("CREATE TABLE `ProjectCover` (" +
            "`projectId` TEXT NOT NULL, " +
            "`trims` TEXT NOT NULL, " +
            "`mediaPlayInfoList` TEXT NOT NULL, " +
            "`timeline` INTEGER NOT NULL, " +
            "`selectedMediaType` TEXT, " +
            "PRIMARY KEY(`projectId`))")

        // CoverTemplateView repeats TemplateView's columns as they stand after Migration25To26.
        // Migration29To30 then adds the same two columns to both tables.
        database.execSQL("CREATE TABLE `CoverTemplateView` (" +
            "`id` INTEGER NOT NULL, " +
            "`duration` REAL," +
            "`mediaCount` INTEGER," +
            "`name` TEXT," +
            "`previewVideo` TEXT," +
            "`soundInfoList` TEXT," +
            "`soundList` TEXT," +
            "`internalSoundList` TEXT," +
            "`thumbnail` TEXT," +
            "`thumbnailRatio` REAL," +
            "`update` INTEGER," +
            "`version` INTEGER," +
            "`nickname` TEXT," +
            "`likeCount` INTEGER," +
            "`useCount` INTEGER," +
            "`userSeq` INTEGER," +
            "`userThumbnail` TEXT," +
            "`isNew` INTEGER," +
            "`pickerBanner` TEXT, " +
            "PRIMARY KEY(`id`))")

        // Same shape as TemplateCategoryIndex from Migration7To8: a TEXT key with position and ids
        // strings.
        database.execSQL("CREATE TABLE `CoverTemplateCategoryIndex` (" +
            "`id` TEXT NOT NULL, " +
            "`position` TEXT, " +
            "`ids` TEXT, " +
            "PRIMARY KEY(`id`))")

        // order, isNew and defaultCategory are NOT NULL with no defaults, so every insert must
        // give them.
        database.execSQL("CREATE TABLE `CoverTemplateCategory` (" +
            "`id` INTEGER NOT NULL, " +
            "`templateIds` TEXT," +
            "`thumbnail` TEXT," +
            "`title` TEXT," +
            "`order` INTEGER NOT NULL," +
            "`isNew` INTEGER NOT NULL," +
            "`defaultCategory` INTEGER NOT NULL," +
            "`coverTemplateIds` TEXT, " +
            "PRIMARY KEY(`id`))")

        // Mirrors StyleInfo's version-tracking columns, keyed by coverTemplateId.
        database.execSQL("CREATE TABLE `CoverTemplateInfo` (" +
            "`coverTemplateId` INTEGER NOT NULL, " +
            "`downloadedVersion` INTEGER NOT NULL," +
            "`downloadedContentsVersion` INTEGER NOT NULL," +
            "`checkContentsVersion` INTEGER NOT NULL," +
            "PRIMARY KEY(`coverTemplateId`))")

        // Existing SoundView and ExpressionView rows get NULL in these new columns.
        database.execSQL("ALTER TABLE `SoundView` add column `ttsText` TEXT")
        database.execSQL("ALTER TABLE `ExpressionView` add column `voice` TEXT")
    }
}
