package unnamed

class Migration30To31 : DatabaseMigration(30, 31) {
    override fun migrate(database: SupportSqliteDatabase) {
        // This removes the table Migration12To13 created, together with all its rows.
        database.execSQL("DROP TABLE `TemplateSoundInfo`")

        database.execSQL("ALTER TABLE `Banner` add column `desc` Text")
    }
}
