package unnamed

class Migration22To23 : DatabaseMigration(22, 23) {
    override fun migrate(database: SupportSqliteDatabase) {
        // The column is nullable, so existing sounds keep it NULL.
        database.execSQL("ALTER TABLE `SoundView` add column `epidemicRecordingId` TEXT")
    }
}
