/*
 * Creates TemplateView for template details, TemplateCategory for ordered category lists and
 * TemplateInfo for per-template download and like state at version 4. Plain CREATE TABLE throws if
 * any of them exists. The columns `update` and `order` are quoted because they are SQL keywords.
 * Later migrations add columns to all three tables.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3To4 : Migration(3, 4) {
    /**
     * A category's templateIds is a single TEXT column, so its member list is held in one value
     * rather than in rows.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        //TemplateView
        database.execSQL("CREATE TABLE `TemplateView` (`id` INTEGER NOT NULL, " +
                "`duration` REAL," +
                "`mediaCount` INTEGER," +
                "`name` TEXT," +
                "`previewVideo` TEXT," +
                "`thumbnail` TEXT," +
                "`thumbnailRatio` REAL," +
                "`update` INTEGER," +
                "`version` INTEGER," +
                "`nickname` TEXT," +
                "`likeCount` INTEGER," +
                "PRIMARY KEY(`id`))")

        //TemplateCategory
        database.execSQL("CREATE TABLE `TemplateCategory` (`id` INTEGER NOT NULL, " +
                "`templateIds` TEXT," +
                "`thumbnail` TEXT," +
                "`title` TEXT," +
                "`order` INTEGER NOT NULL," +
                "`isNew` INTEGER NOT NULL," +
                "PRIMARY KEY(`id`))")

        //TemplateInfo
        database.execSQL("CREATE TABLE `TemplateInfo` (`templateId` INTEGER NOT NULL, " +
                "`downloadedVersion` INTEGER NOT NULL," +
                "`liked` INTEGER NOT NULL," +
                "PRIMARY KEY(`templateId`))")
    }
}
