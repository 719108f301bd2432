/*
 * Upgrades from version 17 to 18. It adds a category to ProjectStyleInfo, a new flag to
 * TemplateView and a copied timestamp to Project, and creates a ColorInfo table.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration17To18 : Migration(17, 18) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ProjectStyleInfo ADD COLUMN categoryId INTEGER NOT NULL DEFAULT 0")

        database.execSQL("ALTER TABLE TemplateView ADD COLUMN isNew INTEGER")
        database.execSQL("CREATE TABLE `ColorInfo` (" +
            "`id` INTEGER NOT NULL, " +
            "`color` INTEGER NOT NULL," +
            "`colorPickerType` TEXT," +
            "PRIMARY KEY(`id`))")
        // SQLite matches table names regardless of case, so Project here is the same table that
        // Migration20To21 rebuilds as project.
        database.execSQL("ALTER TABLE Project ADD COLUMN copiedTimestamp INTEGER")
    }
}
