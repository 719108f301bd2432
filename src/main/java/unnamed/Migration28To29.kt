/*
 * Adds nullable resolution and fps columns to TemplateInfo and a changeTemplateTextList column to
 * TemplateMeta for version 29. Existing rows hold NULL in all three.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration28To29 : Migration(28, 29) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `TemplateInfo` add column `resolution` INTEGER")
        database.execSQL("ALTER TABLE `TemplateInfo` add column `fps` INTEGER")
        database.execSQL("ALTER TABLE `TemplateMeta` add column `changeTemplateTextList` TEXT")
    }
}
