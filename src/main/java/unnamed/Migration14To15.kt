/*
 * Adds three nullable TEXT columns for version 15: a sound info list on TemplateView, and link and
 * linkType on TemplateTag, which Migration18To19 later discards along with that table.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration14To15 : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `TemplateView` add column `soundInfoList` TEXT")
        database.execSQL("ALTER TABLE `TemplateTag` add column `link` TEXT")
        database.execSQL("ALTER TABLE `TemplateTag` add column `linkType` TEXT")

    }
}
