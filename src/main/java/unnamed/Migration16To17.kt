/*
 * Creates two tables for version 17. StyleInfo tracks downloaded and checked versions per style
 * id. ProjectStyleInfo holds one style, ratio and trims entry per project id, since projectId is
 * its key.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration16To17 : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `StyleInfo` (" +
            "`styleId` INTEGER NOT NULL, " +
            "`downloadedVersion` INTEGER NOT NULL," +
            "`downloadedContentsVersion` INTEGER NOT NULL," +
            "`checkContentsVersion` INTEGER NOT NULL," +
            "PRIMARY KEY(`styleId`))")

        database.execSQL("CREATE TABLE `ProjectStyleInfo` (" +
            "`projectId` TEXT NOT NULL," +
            "`styleId` INTEGER NOT NULL," +
            "`ratio` REAL NOT NULL," +
            "`trims` TEXT NOT NULL," +
            "PRIMARY KEY(`projectId`))")
    }
}
