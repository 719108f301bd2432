/*
 * Creates EffectAdjustInfo, keyed by sticker id with a TEXT adjustment list, and
 * VoiceChangeResponse for version 32. IF NOT EXISTS leaves either table untouched if it already
 * exists.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration31To32 : Migration(31, 32) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `EffectAdjustInfo` (`stickerId` INTEGER NOT NULL, `effectAdjustList` TEXT,PRIMARY KEY(`stickerId`))")
        database.execSQL("CREATE TABLE IF NOT EXISTS `VoiceChangeResponse` (`id` INTEGER NOT NULL, `assetDataList` TEXT NOT NULL,`categoryDataList` TEXT NOT NULL,`cdnPrefix` TEXT,PRIMARY KEY(`id`))")
    }
}
