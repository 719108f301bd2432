/*
 * Adds a NOT NULL hasSeen flag to TemplateInfo for version 5; existing rows get the default 0.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN hasSeen INTEGER NOT NULL DEFAULT 0")
    }
}
