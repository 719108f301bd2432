/*
 * Adds four columns for version 20: a nullable isNew and a NOT NULL `order` on
 * SpecialFilterGroupView, and message and title on Splash. The NOT NULL column needs its default,
 * so existing rows get 0.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration19To20 : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `SpecialFilterGroupView` add column `isNew` Integer")
        database.execSQL("ALTER TABLE `SpecialFilterGroupView` add column `order` Integer NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `Splash` add column `message` TEXT")
        database.execSQL("ALTER TABLE `Splash` add column `title` TEXT")
    }
}
