/*
 * Moves the schema from version 10 to 11. It adds nullable columns to four existing tables and
 * creates five new tables for gallery stickers and bridge content. The added columns have no
 * default, so existing rows hold NULL in them.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration10To11 : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Banner ADD COLUMN type Text")
        // Plain CREATE TABLE throws if gallerySticker already exists. Migration15To16 later
        // rebuilds this table with new videoId and stickerId columns.
        database.execSQL(
            "CREATE TABLE `gallerySticker` (" +
                "`id` INTEGER NOT NULL, " +
                "`originalFilePath` TEXT NOT NULL, " +
                "`timeStamp` INTEGER NOT NULL, " +
                "`decoType` INTEGER NOT NULL, " +
                "`categoryId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )
        database.execSQL("ALTER TABLE StickerV2View ADD COLUMN giphyData Text")
        database.execSQL("ALTER TABLE stickerHistory ADD COLUMN localStickerType Text")
        database.execSQL("ALTER TABLE ExpressionView ADD COLUMN fontSize REAL")

        // The IF NOT EXISTS tables are skipped when they are already present. `order` here and
        // `update` below are quoted because both are SQL keywords.
        database.execSQL("CREATE TABLE IF NOT EXISTS `BridgeCategory` (" +
            "`id` INTEGER NOT NULL, " +
            "`bridgeIds` TEXT," +
            "`title` TEXT," +
            "`order` INTEGER NOT NULL," +
            "`isNew` INTEGER NOT NULL," +
            "`defaultCategory` INTEGER NOT NULL," +
            "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE IF NOT EXISTS `BridgeView` (" +
            "`id` INTEGER NOT NULL, " +
            "`name` TEXT," +
            "`thumbnail` TEXT," +
            "`thumbnailRatio` REAL," +
            "`update` INTEGER," +
            "`version` INTEGER," +
            "`video` TEXT," +
            "`videoDuration` REAL," +
            "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE IF NOT EXISTS `bridgeHistory` (" +
            "`id` INTEGER NOT NULL, " +
            "`timeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`id`))")

        database.execSQL("CREATE TABLE IF NOT EXISTS `BridgeInfo` (" +
            "`bridgeId` INTEGER NOT NULL, " +
            "`downloadedVersion` INTEGER NOT NULL, " +
            "PRIMARY KEY(`bridgeId`))")
    }
}
