/*
 * Upgrades from version 13 to 14. It adds one more TemplateMeta list column and an internal source
 * type on SoundView and SfxView, and creates the LocalPushData and TemplateTag tables.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration13To14 : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `TemplateMeta` add column `mosaicModelList` TEXT")

        database.execSQL("ALTER TABLE `SfxView` add column `internalSourceType` TEXT")
        database.execSQL("ALTER TABLE `SoundView` add column `internalSourceType` TEXT")

        database.execSQL("CREATE TABLE `LocalPushData` (" +
            "`id` TEXT NOT NULL, " +
            "`isPushFinished` INTEGER, " +
            "PRIMARY KEY(`id`))")

        // TemplateTag is keyed by rawId, not tagId. Migration18To19 drops and recreates it without
        // copying any rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS `TemplateTag` (" +
            "`tagId` INTEGER, " +
            "`title` TEXT, " +
            "`ids` TEXT, " +
            "`bgThumbnail` TEXT, " +
            "`rawId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`rawId`))")
    }
}
