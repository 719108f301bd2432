/*
 * Adds one nullable TEXT column to SoundView for version 23, so existing rows hold NULL there.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration22To23 : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `SoundView` add column `epidemicRecordingId` TEXT")
    }
}
