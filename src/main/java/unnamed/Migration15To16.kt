/*
 * Upgrades from version 15 to 16. It rebuilds gallerySticker with new videoId and stickerId
 * columns, adds a horizontal thumbnail to ExpressionView and creates FontHistory. The rebuild
 * creates a backup table, copies rows into it, drops the old table and renames the backup, because
 * the copy renumbers rows and computes values from the old key.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration15To16 : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE `gallerySticker_backup` (" +
                "`id` INTEGER NOT NULL, " +
                "`videoId` INTEGER NOT NULL, " +
                "`stickerId` INTEGER NOT NULL, " +
                "`originalFilePath` TEXT NOT NULL, " +
                "`timeStamp` INTEGER NOT NULL, " +
                "`decoType` INTEGER NOT NULL, " +
                "`categoryId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )

        // id is left out, so as the single INTEGER primary key it is assigned 1, 2, 3 … in
        // timeStamp order, and the old id moves to stickerId. videoId is derived from the old id.
        // For example, 5000123 gives (2 - 1) * 1000000 + 123 = 1000123.
        database.execSQL("INSERT INTO `gallerySticker_backup` (`videoId`, `stickerId`, `originalFilePath`, " +
            "`timeStamp`, `decoType`, `categoryId`) " +
            "SELECT (id / 2000000 - 1) * 1000000 + (id - (id / 1000000) * 1000000), `id`, `originalFilePath`, " +
            "`timeStamp`, `decoType`, `categoryId` " +
            "FROM `gallerySticker`" +
            "ORDER BY `timeStamp` ASC")

        // The drop must follow the copy, and the rename then gives the new table the old name.
        database.execSQL("DROP TABLE `gallerySticker`")
        database.execSQL("ALTER TABLE `gallerySticker_backup` RENAME TO `gallerySticker`")
        database.execSQL("ALTER TABLE ExpressionView ADD COLUMN horizontalThumbnail Text")

        database.execSQL(
            "CREATE TABLE `FontHistory` (" +
                "`id` INTEGER NOT NULL, " +
                "`timeStamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )

    }
}
