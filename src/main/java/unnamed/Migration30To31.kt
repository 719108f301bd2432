/*
 * Drops TemplateSoundInfo with all its rows and adds a nullable desc column to Banner for version
 * 31.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration30To31 : Migration(30, 31) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE `TemplateSoundInfo`")

        database.execSQL("ALTER TABLE `Banner` add column `desc` Text")
    }
}
