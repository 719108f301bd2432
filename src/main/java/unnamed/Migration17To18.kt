package unnamed

class Migration17To18 : DatabaseMigration(17, 18) {
    override fun migrate(database: SupportSqliteDatabase) {
        // Existing rows get categoryId 0.
        database.execSQL("ALTER TABLE ProjectStyleInfo ADD COLUMN categoryId INTEGER NOT NULL DEFAULT 0")

        database.execSQL("ALTER TABLE TemplateView ADD COLUMN isNew INTEGER")
        database.execSQL("CREATE TABLE `ColorInfo` (" +
            "`id` INTEGER NOT NULL, " +
            "`color` INTEGER NOT NULL," +
            "`colorPickerType` TEXT," +
            "PRIMARY KEY(`id`))")
        // Existing projects keep copiedTimestamp NULL, since the column is nullable.
        database.execSQL("ALTER TABLE Project ADD COLUMN copiedTimestamp INTEGER")
    }
}
