/*
 * Upgrades from version 29 to 30. It gives TemplateView and CoverTemplateView seen-detail and
 * badge-expiry columns, creates TagPosition and drops TemplateCategoryHistory.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration29To30 : Migration(29, 30) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL with DEFAULT 0, so every existing template starts with 0 in both new columns.
        database.execSQL("ALTER TABLE `TemplateView` add column `hasSeenDetail` INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `TemplateView` add column `newBadgeExpiryTimeMillis` INTEGER NOT NULL DEFAULT 0")

        database.execSQL("ALTER TABLE `CoverTemplateView` add column `hasSeenDetail` INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `CoverTemplateView` add column `newBadgeExpiryTimeMillis` INTEGER NOT NULL DEFAULT 0")

        database.execSQL("CREATE TABLE IF NOT EXISTS `TagPosition` (`id` TEXT NOT NULL, `position` TEXT, `ids` TEXT, PRIMARY KEY(`id`))")

        // There is no IF EXISTS, so the drop throws unless the table created by Migration7To8 is
        // still present. All its rows are discarded.
        database.execSQL("DROP TABLE `TemplateCategoryHistory`")

    }
}
