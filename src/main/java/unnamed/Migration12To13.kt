/*
 * Upgrades from version 12 to 13. It creates TemplateSoundInfo and TemplateMeta, adds sound-list
 * and user columns to TemplateView, and adds a group flag to StickerCategoryV2View. All added
 * columns are nullable, so old rows get NULL and no default is needed.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration12To13 : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {

        // Migration20To21 rebuilds TemplateSoundInfo and Migration30To31 drops it, so a change to
        // its columns here affects both later steps.
        database.execSQL("CREATE TABLE `TemplateSoundInfo` (" +
            "`id` INTEGER NOT NULL, " +
            "`createdTime` INTEGER," +
            "`title` TEXT," +
            "`name` TEXT, " +
            "`thumbnail` TEXT, " +
            "`musicId` INTEGER," +
            "`fileName` TEXT, " +
            "`downloadPath` TEXT, " +
            "`duration` REAL, " +
            "PRIMARY KEY(`id`))")

        database.execSQL("ALTER TABLE `TemplateView` add column `soundList` TEXT")
        database.execSQL("ALTER TABLE `TemplateView` add column `internalSoundList` TEXT")
        // TemplateMeta is keyed by a TEXT id, so it is not a rowid alias and every insert must
        // supply the id. Its many NOT NULL columns have no defaults, so each insert must give them
        // values too.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `TemplateMeta` (" +
                    "`id` TEXT NOT NULL, " +
                    "`updatedAt` INTEGER NOT NULL, " +
                    "`templateMetaIOS` TEXT, " +
                    "`trackList` TEXT NOT NULL, " +
                    "`pipTrackListTimeSorted` TEXT NOT NULL, " +
                    "`allTrackList` TEXT NOT NULL, " +
                    "`directoryPath` TEXT NOT NULL, " +
                    "`textModelList` TEXT NOT NULL, " +
                    "`stickerModelList` TEXT NOT NULL, " +
                    "`giphyModelList` TEXT NOT NULL, " +
                    "`pipModelList` TEXT NOT NULL, " +
                    "`trackMotionModelList` TEXT NOT NULL, " +
                    "`selectableTrackItemList` TEXT, " +
                    "`templateMetaInfo` TEXT, " +
                    "`templateMetaTutorial` TEXT, " +
                    "`hasUserSticker` INTEGER NOT NULL, " +
                    "`userStickerPath` TEXT NOT NULL, " +
                    "`templateTitle` TEXT NOT NULL, " +
                    "`mediaCount` INTEGER NOT NULL, " +
                    "`totalDuration` INTEGER NOT NULL, " +
                    "`templateId` INTEGER, " +
                    "`templateCategoryId` INTEGER, " +
                    "PRIMARY KEY(`id`)" +
                    ")"
        )

        // Integer in mixed case still has INTEGER affinity, because SQLite type names ignore case.
        database.execSQL("ALTER TABLE `StickerCategoryV2View` add column `isContainsTemplateGroup` Integer")

        database.execSQL("ALTER TABLE `TemplateView` add column `userSeq` INTEGER")
        database.execSQL("ALTER TABLE `TemplateView` add column `userThumbnail` TEXT")
    }
}
