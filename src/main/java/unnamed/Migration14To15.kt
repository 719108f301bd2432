package unnamed

class Migration14To15 : DatabaseMigration(14, 15) {
    override fun migrate(database: SupportSqliteDatabase) {
        database.execSQL("ALTER TABLE `TemplateView` add column `soundInfoList` TEXT")
        // Migration18To19 recreates TemplateTag without link and linkType.
        database.execSQL("ALTER TABLE `TemplateTag` add column `link` TEXT")
        database.execSQL("ALTER TABLE `TemplateTag` add column `linkType` TEXT")

    }
}
