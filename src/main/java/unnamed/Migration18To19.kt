/*
 * Upgrades from version 18 to 19 by creating FontFavorite and replacing TemplateTag with a new set
 * of columns.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration18To19 : Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `FontFavorite` (" +
            "`id` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`))")

        // The drop discards every stored tag, including the link and linkType columns from
        // Migration14To15. The new table starts empty and has count and thumbnail columns instead.
        database.execSQL("DROP TABLE `TemplateTag`")
        database.execSQL("CREATE TABLE `TemplateTag` (" +
            "`tagId` INTEGER, " +
            "`title` TEXT, " +
            "`ids` TEXT, " +
            "`totalTemplateCount` INTEGER, " +
            "`totalUseCount` INTEGER, " +
            "`mainThumbnails` TEXT, " +
            "`rawId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`rawId`))")
    }
}
