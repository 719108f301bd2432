package unnamed

class Migration19To20 : DatabaseMigration(19, 20) {
    override fun migrate(database: SupportSqliteDatabase) {
        database.execSQL("ALTER TABLE `SpecialFilterGroupView` add column `isNew` Integer")
        // `order` is quoted as a keyword, and existing groups get 0.
        database.execSQL("ALTER TABLE `SpecialFilterGroupView` add column `order` Integer NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `Splash` add column `message` TEXT")
        database.execSQL("ALTER TABLE `Splash` add column `title` TEXT")
    }
}
