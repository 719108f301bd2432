/*
 * Adds a picker banner to TemplateView and a hasPlayed flag to SoundInfo and SfxInfo for version
 * 26. Existing sound and sfx rows start with hasPlayed 0.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration25To26 : Migration(25, 26) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `TemplateView` ADD COLUMN `pickerBanner` TEXT")
        database.execSQL("ALTER TABLE `SoundInfo` ADD COLUMN `hasPlayed` Integer NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `SfxInfo` ADD COLUMN `hasPlayed` Integer NOT NULL DEFAULT 0")
    }
}
