package unnamed

class Migration8To9 : DatabaseMigration(8, 9) {
    override fun migrate(database: SupportSqliteDatabase) {
        // Existing rows get likedAt 0, because the NOT NULL column requires a default.
        database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN likedAt INTEGER NOT NULL DEFAULT 0")
    }
}
