/*
 * Adds a NOT NULL likedAt column to TemplateInfo for version 9; existing rows get the default 0.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8To9 : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN likedAt INTEGER NOT NULL DEFAULT 0")
    }
}
