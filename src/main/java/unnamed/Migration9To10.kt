package unnamed

class Migration9To10 : DatabaseMigration(9, 10) {
    override fun migrate(database: SupportSqliteDatabase) {
        // The table is keyed by a text id, and every other column may be NULL. The statement fails
        // if the table exists.
        database.execSQL("CREATE TABLE `ExtractSoundInfo` (`id` TEXT NOT NULL, " +
            "`createdTime` INTEGER," +
            "`title` TEXT," +
            "`name` TEXT, " +
                "`duration` INTEGER, " +
                "`filePath` TEXT, " +
                "`thumbnail` TEXT, " +
            "PRIMARY KEY(`id`))")
    }
}
