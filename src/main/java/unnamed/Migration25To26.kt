package unnamed

class Migration25To26 : DatabaseMigration(25, 26) {
    override fun migrate(database: SupportSqliteDatabase) {
        database.execSQL("ALTER TABLE `TemplateView` ADD COLUMN `pickerBanner` TEXT")
        // Existing rows get hasPlayed 0 in both SoundInfo and SfxInfo.
        database.execSQL("ALTER TABLE `SoundInfo` ADD COLUMN `hasPlayed` Integer NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `SfxInfo` ADD COLUMN `hasPlayed` Integer NOT NULL DEFAULT 0")
    }
}
