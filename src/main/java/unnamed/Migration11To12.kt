/*
 * Upgrades from version 11 to 12. It adds category metadata and `order` columns, and gives
 * TemplateInfo two content-version columns seeded from its existing downloadedVersion.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration11To12 : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `FeatureSoundCategoryInfo` add column `featuredType` TEXT")
        database.execSQL("ALTER TABLE `FeatureSoundCategoryInfo` add column `property` TEXT")

        // SQLite accepts an added NOT NULL column only with a non-null default, and existing
        // gallerySticker rows receive that default.
        database.execSQL("ALTER TABLE gallerySticker ADD COLUMN thumbnailPath TEXT NOT NULL DEFAULT ''")

        database.execSQL("ALTER TABLE TemplateInfo add column `downloadedContentsVersion` INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE TemplateInfo add column `checkContentsVersion` INTEGER NOT NULL DEFAULT 0")
        // Must run after the two ADD COLUMN statements so that both columns exist. Since
        // templateId is the key, each subquery returns the row's own downloadedVersion. For
        // example, templateId 7 with downloadedVersion 3 gets 3 in both new columns.
        database.execSQL("UPDATE TemplateInfo " +
            "SET downloadedContentsVersion = (SELECT T.downloadedVersion FROM TemplateInfo T WHERE T.templateId = TemplateInfo.templateId), " +
            "checkContentsVersion = (SELECT T.downloadedVersion FROM TemplateInfo T WHERE T.templateId = TemplateInfo.templateId)")

        database.execSQL("ALTER TABLE FeatureSoundCategoryInfo add column `order` INTEGER")
        database.execSQL("ALTER TABLE SoundCategoryInfo add column `order` INTEGER")
        database.execSQL("ALTER TABLE SfxCategoryInfo add column `order` INTEGER")
        database.execSQL("ALTER TABLE FeatureSfxCategoryInfo add column `order` INTEGER")
    }
}
