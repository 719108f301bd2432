package unnamed

class Migration4To5 : DatabaseMigration(4, 5) {
    override fun migrate(database: SupportSqliteDatabase) {
        // SQLite needs a default to add a NOT NULL column, so existing rows get 0.
        database.execSQL("ALTER TABLE TemplateInfo ADD COLUMN hasSeen INTEGER NOT NULL DEFAULT 0")
    }
}
