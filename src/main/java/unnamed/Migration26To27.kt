/*
 * Upgrades from version 26 to 27 by creating two families of tables. Seven per-item favorite
 * tables each hold one row per sticker id with the time it was favorited. Seven store link tables
 * map item ids to store ids. None of these statements uses IF NOT EXISTS, so the step throws if
 * any of the tables is already there.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration26To27 : Migration(26, 27) {
    /**
     * Room calls this for a database stored at version 26 when it opens the database at a higher
     * version.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // 데코레이션 아이템 즐겨찾기 정보
        database.execSQL("CREATE TABLE `StickerItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        // Keyed only by stickerId, so favoriting the same item again must update or replace its
        // row rather than insert a second one.
        database.execSQL("CREATE TABLE `TextItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        database.execSQL("CREATE TABLE `BridgeItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        database.execSQL("CREATE TABLE `EffectItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        database.execSQL("CREATE TABLE `FilterItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        database.execSQL("CREATE TABLE `SfxItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        database.execSQL("CREATE TABLE `SoundItemFavorite` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`itemFavoriteTimeStamp` INTEGER NOT NULL, " +
            "PRIMARY KEY(`stickerId`))")

        // 스토어 아이템 링크 정보
        database.execSQL("CREATE TABLE `StoreStickerLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "`storeTitle` TEXT, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")

        // Link tables use the composite key (storeId, stickerId), so one item can link to many
        // stores and each pair is stored at most once. Only StoreStickerLinkInfo, above, also
        // keeps a store title.
        database.execSQL("CREATE TABLE `StoreTextLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")

        database.execSQL("CREATE TABLE `StoreEffectLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")

        database.execSQL("CREATE TABLE `StoreFilterLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")

        database.execSQL("CREATE TABLE `StoreBridgeLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")

        database.execSQL("CREATE TABLE `StoreSoundLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")


        database.execSQL("CREATE TABLE `StoreSfxLinkInfo` (" +
            "`stickerId` INTEGER NOT NULL, " +
            "`storeId` INTEGER NOT NULL, " +
            "PRIMARY KEY(`storeId`, `stickerId`))")
    }
}
