/*
 * Upgrades from version 7 to 8. It adds sticker and category columns and creates template history,
 * index and sample tables. It then rebuilds Banner and Splash so that their data columns allow
 * NULL. Each rebuild creates a backup table with the looser constraints, copies every row, drops
 * the original and renames the backup, because SQLite's ALTER TABLE cannot remove a NOT NULL
 * constraint.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7To8 : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `StickerCategoryV2View` add column `thumbnail` TEXT")
        database.execSQL("ALTER TABLE `StickerCategoryV2View` add column `isNew` Integer")

        database.execSQL("ALTER TABLE `StickerV2View` add column `thumbnailLarge` TEXT")
        database.execSQL("ALTER TABLE `StickerV2View` add column `thumbnailPreviewLarge` TEXT")

        database.execSQL("ALTER TABLE `StickerV2View` add column `minDeviceLevel` TEXT")

        database.execSQL("ALTER TABLE projecttrim ADD COLUMN basicTextStyle TEXT")

        // Plain CREATE TABLE. Migration29To30 later drops this table without IF EXISTS, so that
        // step relies on it being created here.
        database.execSQL("CREATE TABLE `TemplateCategoryHistory` (`id` INTEGER NOT NULL, " +
                "`templateIds` TEXT," +
                "PRIMARY KEY(`id`))")

        // The IF NOT EXISTS tables below are left alone when already present, so an existing copy
        // does not fail this step.
        database.execSQL("CREATE TABLE IF NOT EXISTS `TemplateCategoryIndex` (`id` TEXT NOT NULL, " +
                "`position` TEXT, " +
                "`ids` TEXT, " +
                "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE IF NOT EXISTS `SampleTemplateInfo` (" +
                "`projectId` TEXT NOT NULL, " +
                "`templateId` INTEGER NOT NULL, " +
                "`templateVersion` INTEGER NOT NULL, " +
                "PRIMARY KEY(`projectId`))")

        // `update` is quoted because UPDATE is an SQL keyword.
        database.execSQL("CREATE TABLE IF NOT EXISTS `SampleProjectHistory` (" +
                "`id` INTEGER NOT NULL, " +
                "`update` INTEGER NOT NULL, " +
                "`version` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))")

        // Banner - rawId, id 제외 전부 NOT NULL 제거
        database.execSQL(
                "CREATE TABLE `Banner_backup` (" +
                "`rawId` INTEGER NOT NULL, " +
                "`id` INTEGER NOT NULL, " +
                "`image` TEXT, " +
                "`linkType` TEXT, " +
                "`positions` TEXT, " +
                "`templateCategoryIds` TEXT, " +
                "`endDate` INTEGER, " +
                "`link` TEXT, " +
                "`scheme` TEXT, " +
                "PRIMARY KEY(`rawId`)" +
                ")"
        )

        // Every column is copied by name, so all existing banners keep their values and rawId
        // keys.
        database.execSQL("INSERT INTO `Banner_backup` (" +
                "`rawId`, " +
                "`id`, " +
                "`image`, " +
                "`linkType`, " +
                "`positions`, " +
                "`templateCategoryIds`, " +
                "`endDate`, " +
                "`link`, " +
                "`scheme`" +
                ") " +
                "SELECT " +
                "`rawId`, " +
                "`id`, " +
                "`image`, " +
                "`linkType`, " +
                "`positions`, " +
                "`templateCategoryIds`, " +
                "`endDate`, " +
                "`link`, " +
                "`scheme` " +
                "FROM `Banner`")

        // The drop must come after the copy, and the rename after the drop; otherwise the name
        // would still be taken.
        database.execSQL("DROP TABLE `Banner`")

        database.execSQL("ALTER TABLE `Banner_backup` RENAME TO `Banner`")

        // Splash (Popup) - id 제외 전부 NOT NULL 제외
        database.execSQL(
                "CREATE TABLE `Splash_backup` (" +
                "`id` INTEGER NOT NULL, " +
                "`link` TEXT, " +
                "`linkType` TEXT, " +
                "`popupResource` TEXT, " +
                "`scheme` TEXT, " +
                "`type` TEXT, " +
                "PRIMARY KEY(`id`)" +
                ")"
        )

        // Copies all Splash rows the same way. NULL is now allowed, but the copy produces none,
        // since the old columns were NOT NULL.
        database.execSQL("INSERT INTO `Splash_backup` (" +
                "`id`, " +
                "`link`, " +
                "`linkType`, " +
                "`popupResource`, " +
                "`scheme`, " +
                "`type`" +
                ") " +
                "SELECT " +
                "`id`, " +
                "`link`, " +
                "`linkType`, " +
                "`popupResource`, " +
                "`scheme`, " +
                "`type` " +
                "FROM `Splash`")

        database.execSQL("DROP TABLE `Splash`")

        database.execSQL("ALTER TABLE `Splash_backup` RENAME TO `Splash`")
    }
}
