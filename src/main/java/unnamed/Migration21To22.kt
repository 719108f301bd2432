/*
 * Upgrades from version 21 to 22. It adds a description to TemplateTag and creates three
 * background image tables: categories, catalog images, and imported images with file paths.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration21To22 : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // `desc` is quoted because DESC is an SQL keyword.
        database.execSQL("ALTER TABLE `TemplateTag` add column `desc` TEXT")

        // itemList is NOT NULL with no default, so every insert into BackgroundImageCategory must
        // supply it.
        database.execSQL("CREATE TABLE `BackgroundImageCategory` (" +
            "`id` INTEGER NOT NULL, " +
            "`itemList` TEXT NOT NULL, " +
            "`title` TEXT, " +
            "`isNew` INTEGER NOT NULL, " +
            "`order` INTEGER NOT NULL, " +
            "`isTemplateCategory` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE `BackgroundImage` (" +
            "`downloadType` TEXT NOT NULL, " +
            "`id` INTEGER NOT NULL, " +
            "`name` TEXT NOT NULL, " +
            "`thumbnail` TEXT, " +
            "`localItemMatchingKey` TEXT, " +
            "`source` TEXT, " +
            "`version` INTEGER NOT NULL, " +
            "`downloadedVersion` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE `BackgroundImportedImage` (" +
            "`id` INTEGER NOT NULL, " +
            "`filePath` TEXT NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "`addedIndex` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`))")
    }
}
