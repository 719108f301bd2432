/*
 * Adds recommendIds to StorePackageView and creates FilterHistory, keyed by id with a timestamp,
 * for version 25.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration24To25 : Migration(24, 25) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `StorePackageView` add column `recommendIds` TEXT")
        database.execSQL("CREATE TABLE `FilterHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}
