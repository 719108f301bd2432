package unnamed

class Migration24To25 : DatabaseMigration(24, 25) {
    override fun migrate(database: SupportSqliteDatabase) {
        database.execSQL("ALTER TABLE `StorePackageView` add column `recommendIds` TEXT")
        // The table is keyed by id, so each filter has at most one row.
        database.execSQL("CREATE TABLE `FilterHistory` (`id` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}
