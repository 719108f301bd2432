/*
 * Upgrades from version 6 to 7. It extends TemplateCategory and TemplateView, creates Banner,
 * Splash, SplashInfo and the expression tables, and adds a categoryId to three history tables.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6To7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // defaultCategory is NOT NULL, so SQLite requires the default, and existing categories get
        // 0.
        database.execSQL("ALTER TABLE `TemplateCategory` add column `defaultCategory` INTEGER NOT NULL default 0")
        database.execSQL("ALTER TABLE `TemplateView` add column `useCount` INTEGER")

        // Banner is keyed by rawId, not id, so two rows may share an id. Migration7To8 rebuilds
        // this table with relaxed constraints.
        database.execSQL(
                "CREATE TABLE `Banner` (" +
                "`rawId` INTEGER NOT NULL, " +
                "`id` INTEGER NOT NULL, " +
                "`image` TEXT NOT NULL, " +
                "`linkType` TEXT NOT NULL, " +
                "`positions` TEXT NOT NULL, " +
                "`templateCategoryIds` TEXT NOT NULL, " +
                "`endDate` INTEGER NOT NULL, " +
                "`link` TEXT NOT NULL, " +
                "`scheme` TEXT NOT NULL, " +
                "PRIMARY KEY(`rawId`))"
        )

        database.execSQL(
                "CREATE TABLE `Splash` (" +
                "`id` INTEGER NOT NULL, " +
                "`link` TEXT NOT NULL, " +
                "`linkType` TEXT NOT NULL, " +
                "`popupResource` TEXT NOT NULL, " +
                "`scheme` TEXT NOT NULL, " +
                "`type` TEXT NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )

        // Stores one noShowUntil value per splash id. It has no default, so each insert must
        // supply it.
        database.execSQL(
                "CREATE TABLE `SplashInfo` (" +
                "`id` INTEGER NOT NULL, " +
                "`noShowUntil` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )

        //ExpressionView
        database.execSQL("CREATE TABLE `ExpressionView` (`id` INTEGER NOT NULL, " +
                "`file` TEXT," +
                "`name` TEXT," +
                "`thumbnail` TEXT," +
                "`type` TEXT," +
                "`modified` INTEGER," +
                "`order` INTEGER NOT NULL," +
                "PRIMARY KEY(`id`))")

        //ExpressionCategory
        database.execSQL("CREATE TABLE `ExpressionCategory` (`id` INTEGER NOT NULL, " +
                "`expressionIds` TEXT," +
                "`name` TEXT," +
                "`type` TEXT," +
                "`updated` INTEGER," +
                "`order` INTEGER NOT NULL," +
                "PRIMARY KEY(`id`))")

        // Existing history rows get categoryId -1. Each of these three tables must already exist
        // at version 6, or the statement throws.
        database.execSQL("ALTER TABLE `stickerHistory` add column `categoryId` INTEGER NOT NULL default -1")
        database.execSQL("ALTER TABLE `soundHistory` add column `categoryId` INTEGER NOT NULL default -1")
        database.execSQL("ALTER TABLE `sfxHistory` add column `categoryId` INTEGER NOT NULL default -1")
    }
}
