/*
 * Creates ExtractSoundInfo for version 10, keyed by a TEXT id, so each insert must supply the id;
 * the other six columns are nullable.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration9To10 : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `ExtractSoundInfo` (`id` TEXT NOT NULL, " +
            "`createdTime` INTEGER," +
            "`title` TEXT," +
            "`name` TEXT, " +
                "`duration` INTEGER, " +
                "`filePath` TEXT, " +
                "`thumbnail` TEXT, " +
            "PRIMARY KEY(`id`))")
    }
}
