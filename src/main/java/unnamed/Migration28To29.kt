package unnamed

class Migration28To29 : DatabaseMigration(28, 29) {
    override fun migrate(database: SupportSqliteDatabase) {
        // The columns are nullable, so existing templates keep resolution and fps NULL.
        database.execSQL("ALTER TABLE `TemplateInfo` add column `resolution` INTEGER")
        database.execSQL("ALTER TABLE `TemplateInfo` add column `fps` INTEGER")
        database.execSQL("ALTER TABLE `TemplateMeta` add column `changeTemplateTextList` TEXT")
    }
}
