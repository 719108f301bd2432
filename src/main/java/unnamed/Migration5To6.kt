/*
 * Rebuilds StickerV2View with a fixed column set for version 6. It creates a backup table, copies
 * the shared columns, drops the old table and renames the backup. SQLite's ALTER TABLE cannot drop
 * or redefine columns, so this copy is how the new layout replaces the old one.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // downloadType, extension and stickerType are declared here but not copied, so every
        // migrated row holds NULL in them.
        database.execSQL(
                "CREATE TABLE `StickerV2View_backup` (" +
                "`_id` INTEGER NOT NULL, " +
                "`stickerId` INTEGER, " +
                "`downloadType` TEXT, " +
                "`exceptMyTab` INTEGER, " +
                "`extension` TEXT, " +
                "`mission` TEXT, " +
                "`version` INTEGER, " +
                "`name` TEXT, " +
                "`newMarkEndDate` INTEGER, " +
                "`relatedSoundIds` TEXT, " +
                "`relatedStickerIds` TEXT, " +
                "`sound` INTEGER, " +
                "`stickerType` TEXT, " +
                "`thumbnail` TEXT, " +
                "`thumbnailResize` TEXT, " +
                "`thumbnailSub` TEXT, " +
                "`thumbnailPreview` TEXT, " +
                "PRIMARY KEY(`_id`)" +
                ")"
        )

        // The SELECT names each column explicitly, so it throws if the old table lacks one. Any
        // old column not listed is lost when the old table is dropped.
        database.execSQL("INSERT INTO `StickerV2View_backup` (" +
                "`_id`, " +
                "`stickerId`, " +
                "`exceptMyTab`, " +
                "`mission`, " +
                "`version`, " +
                "`name`, " +
                "`newMarkEndDate`, " +
                "`relatedSoundIds`, " +
                "`relatedStickerIds`, " +
                "`sound`, " +
                "`thumbnail`, " +
                "`thumbnailResize`, " +
                "`thumbnailSub`, " +
                "`thumbnailPreview`" +
                ") " +
                "SELECT " +
                "`_id`, " +
                "`stickerId`, " +
                "`exceptMyTab`, " +
                "`mission`, " +
                "`version`, " +
                "`name`, " +
                "`newMarkEndDate`, " +
                "`relatedSoundIds`, " +
                "`relatedStickerIds`, " +
                "`sound`, " +
                "`thumbnail`, " +
                "`thumbnailResize`, " +
                "`thumbnailSub`, " +
                "`thumbnailPreview` " +
                "FROM `StickerV2View`")

        // Must run after the copy. The rename then restores the original name, which later steps
        // such as Migration7To8 and Migration20To21 address.
        database.execSQL("DROP TABLE `StickerV2View`")

        database.execSQL("ALTER TABLE `StickerV2View_backup` RENAME TO `StickerV2View`")
    }
}
