/*
 * Upgrades from version 20 to 21. It hands fourteen tables to TableRebuilder.rebuildTable, each
 * with its full column list and primary key, then creates six new sticker info tables. Each
 * definition string holds a column name, a type and an optional NOT NULL, and fromDefinition turns
 * it into a map entry. mapOf keeps insertion order, so the entries reach rebuildTable in the order
 * listed. These lists give each table's columns and nullability for version 21, so a column added
 * by an earlier step but missing here is not part of the layout described.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration20To21 : Migration(20, 21) {
    /**
     * Every call receives the same database handle inside Room's upgrade, so a throw from any call
     * fails the whole step.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // project is also the Project table of Migration17To18, because SQLite ignores case in
        // table names. copiedTimestamp, added there, stays nullable, while the other thirteen
        // columns are NOT NULL.
        TableRebuilder.rebuildTable(
            database, "project", mapOf(
                "id TEXT NOT NULL".fromDefinition(),
                "createdAt INTEGER NOT NULL".fromDefinition(),
                "updatedAt INTEGER NOT NULL".fromDefinition(),
                "totalDuration INTEGER NOT NULL".fromDefinition(),
                "items TEXT NOT NULL".fromDefinition(),
                "configuration TEXT NOT NULL".fromDefinition(),
                "recordingCount INTEGER NOT NULL".fromDefinition(),
                "audioExtractCount INTEGER NOT NULL".fromDefinition(),
                "name TEXT NOT NULL".fromDefinition(),
                "copiedTimestamp INTEGER".fromDefinition(),
                "isMediaAllMute INTEGER NOT NULL".fromDefinition(),
                "thumbnailPath TEXT NOT NULL".fromDefinition(),
                "isSampleProject INTEGER NOT NULL".fromDefinition(),
                "sampleStandardWidth INTEGER NOT NULL".fromDefinition(),
            ), listOf("id")
        )

        // Lists the id key plus thumbnail and isNew from Migration7To8 and isContainsTemplateGroup
        // from Migration12To13, all of them nullable.
        TableRebuilder.rebuildTable(
            database, "StickerCategoryV2View", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "defaultCategory INTEGER".fromDefinition(),
                "defaultCategoryCount INTEGER".fromDefinition(),
                "iconImage TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "iconsPerRow INTEGER".fromDefinition(),
                "imageEditLimit INTEGER".fromDefinition(),
                "myCategory INTEGER".fromDefinition(),
                "recommend INTEGER".fromDefinition(),
                "stickerIds TEXT".fromDefinition(),
                "text TEXT".fromDefinition(),
                "title TEXT".fromDefinition(),
                "videoCategory INTEGER".fromDefinition(),
                "isNew INTEGER".fromDefinition(),
                "isContainsTemplateGroup INTEGER".fromDefinition()
            ), listOf("id")
        )

        // Keyed by _id, as in Migration5To6. The list adds thumbnailLarge, thumbnailPreviewLarge
        // and minDeviceLevel from Migration7To8 and the last column from Migration10To11. It has
        // no stickerId, which Migration5To6 declared.
        TableRebuilder.rebuildTable(
            database, "StickerV2View", mapOf(
                "_id INTEGER NOT NULL".fromDefinition(),
                "minDeviceLevel TEXT".fromDefinition(),
                "downloadType TEXT".fromDefinition(),
                "exceptMyTab INTEGER".fromDefinition(),
                "extension TEXT".fromDefinition(),
                "mission TEXT".fromDefinition(),
                "version INTEGER".fromDefinition(),
                "name TEXT".fromDefinition(),
                "newMarkEndDate INTEGER".fromDefinition(),
                "relatedSoundIds TEXT".fromDefinition(),
                "relatedStickerIds TEXT".fromDefinition(),
                "sound INTEGER".fromDefinition(),
                "stickerType TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "thumbnailLarge TEXT".fromDefinition(),
                "thumbnailPreview TEXT".fromDefinition(),
                "thumbnailPreviewLarge TEXT".fromDefinition(),
                "thumbnailResize TEXT".fromDefinition(),
                "thumbnailSub TEXT".fromDefinition(),
                "giphyData TEXT".fromDefinition()
            ), listOf("_id")
        )

        // `order` keeps its backticks inside the definition string because ORDER is an SQL
        // keyword. order, featuredType and property are the three columns Migration11To12 added to
        // this table.
        TableRebuilder.rebuildTable(
            database, "FeatureSoundCategoryInfo", mapOf(
                "`order` INTEGER".fromDefinition(),
                "featuredType TEXT".fromDefinition(),
                "id INTEGER NOT NULL".fromDefinition(),
                "property TEXT".fromDefinition(),
                "title TEXT".fromDefinition(),
                "titleSub TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "soundIds TEXT NOT NULL".fromDefinition(),
                "sfxIds TEXT NOT NULL".fromDefinition()
            ), listOf("id")
        )

        // Same seven columns as SfxCategoryInfo and SoundCategoryInfo below, with the `order`
        // column from Migration11To12 listed last rather than first.
        TableRebuilder.rebuildTable(
            database, "FeatureSfxCategoryInfo", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "title TEXT".fromDefinition(),
                "titleSub TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "soundIds TEXT NOT NULL".fromDefinition(),
                "sfxIds TEXT NOT NULL".fromDefinition(),
                "`order` INTEGER".fromDefinition()
            ), listOf("id")
        )

        // soundIds and sfxIds are NOT NULL in all four category tables, so any row stored after
        // this step needs both.
        TableRebuilder.rebuildTable(
            database, "SfxCategoryInfo", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "title TEXT".fromDefinition(),
                "titleSub TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "soundIds TEXT NOT NULL".fromDefinition(),
                "sfxIds TEXT NOT NULL".fromDefinition(),
                "`order` INTEGER".fromDefinition()
            ), listOf("id")
        )

        TableRebuilder.rebuildTable(
            database, "SoundCategoryInfo", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "title TEXT".fromDefinition(),
                "titleSub TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "soundIds TEXT NOT NULL".fromDefinition(),
                "sfxIds TEXT NOT NULL".fromDefinition(),
                "`order` INTEGER".fromDefinition()
            ), listOf("id")
        )

        // internalSourceType, from Migration13To14, stays nullable, while sourceType, soundType
        // and durationText are NOT NULL.
        TableRebuilder.rebuildTable(
            database, "SoundView", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "lyric TEXT".fromDefinition(),
                "name TEXT".fromDefinition(),
                "newMarkEndDate INTEGER".fromDefinition(),
                "source TEXT".fromDefinition(),
                "stickerCategoryId INTEGER".fromDefinition(),
                "stickerId INTEGER".fromDefinition(),
                "subName TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "totalDuration INTEGER".fromDefinition(),
                "type TEXT".fromDefinition(),
                "version INTEGER".fromDefinition(),
                "eid TEXT".fromDefinition(),
                "sourceType TEXT NOT NULL".fromDefinition(),
                "internalSourceType TEXT".fromDefinition(),
                "soundType TEXT NOT NULL".fromDefinition(),
                "durationText TEXT NOT NULL".fromDefinition(),
                "downLoadType TEXT".fromDefinition()
            ), listOf("id")
        )

        // SfxView gets the same eighteen columns as SoundView, in the same order and keyed by id.
        TableRebuilder.rebuildTable(
            database, "SfxView", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "lyric TEXT".fromDefinition(),
                "name TEXT".fromDefinition(),
                "newMarkEndDate INTEGER".fromDefinition(),
                "source TEXT".fromDefinition(),
                "stickerCategoryId INTEGER".fromDefinition(),
                "stickerId INTEGER".fromDefinition(),
                "subName TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "totalDuration INTEGER".fromDefinition(),
                "type TEXT".fromDefinition(),
                "version INTEGER".fromDefinition(),
                "eid TEXT".fromDefinition(),
                "sourceType TEXT NOT NULL".fromDefinition(),
                "internalSourceType TEXT".fromDefinition(),
                "soundType TEXT NOT NULL".fromDefinition(),
                "durationText TEXT NOT NULL".fromDefinition(),
                "downLoadType TEXT".fromDefinition()
            ), listOf("id")
        )

        // Combines TemplateView's columns from Migration3To4 with useCount from Migration6To7;
        // soundList, internalSoundList, userSeq and userThumbnail from Migration12To13;
        // soundInfoList from Migration14To15; and isNew from Migration17To18. `update` stays
        // quoted because it is a keyword.
        TableRebuilder.rebuildTable(
            database, "TemplateView", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "duration REAL".fromDefinition(),
                "mediaCount INTEGER".fromDefinition(),
                "name TEXT".fromDefinition(),
                "previewVideo TEXT".fromDefinition(),
                "soundInfoList TEXT".fromDefinition(),
                "soundList TEXT".fromDefinition(),
                "internalSoundList TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "thumbnailRatio REAL".fromDefinition(),
                "`update` INTEGER".fromDefinition(),
                "version INTEGER".fromDefinition(),
                "nickname TEXT".fromDefinition(),
                "likeCount INTEGER".fromDefinition(),
                "useCount INTEGER".fromDefinition(),
                "userSeq INTEGER".fromDefinition(),
                "userThumbnail TEXT".fromDefinition(),
                "isNew INTEGER".fromDefinition()
            ), listOf("id")
        )

        // ExpressionView's layout from Migration6To7, plus fontSize from Migration10To11 and
        // horizontalThumbnail from Migration15To16. `order` stays NOT NULL, as first declared.
        TableRebuilder.rebuildTable(
            database, "ExpressionView", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "file TEXT".fromDefinition(),
                "name TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "horizontalThumbnail TEXT".fromDefinition(),
                "type TEXT".fromDefinition(),
                "modified INTEGER".fromDefinition(),
                "`order` INTEGER NOT NULL".fromDefinition(),
                "fontSize REAL".fromDefinition()
            ), listOf("id")
        )

        // The same eight columns that Migration10To11 declared for BridgeView.
        TableRebuilder.rebuildTable(
            database, "BridgeView", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "name TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "thumbnailRatio REAL".fromDefinition(),
                "`update` INTEGER".fromDefinition(),
                "version INTEGER".fromDefinition(),
                "video TEXT".fromDefinition(),
                "videoDuration REAL".fromDefinition()
            ), listOf("id")
        )

        // The same nine columns that Migration12To13 created. Migration30To31 later drops this
        // table outright.
        TableRebuilder.rebuildTable(
            database, "TemplateSoundInfo", mapOf(
                "id INTEGER NOT NULL".fromDefinition(),
                "createdTime INTEGER".fromDefinition(),
                "title TEXT".fromDefinition(),
                "name TEXT".fromDefinition(),
                "thumbnail TEXT".fromDefinition(),
                "musicId INTEGER".fromDefinition(),
                "fileName TEXT".fromDefinition(),
                "downloadPath TEXT".fromDefinition(),
                "duration REAL".fromDefinition()
            ), listOf("id")
        )

        // Lists projectId, styleId, ratio and categoryId (from Migration17To18), but not trims,
        // which Migration16To17 declared NOT NULL.
        TableRebuilder.rebuildTable(
            database, "ProjectStyleInfo", mapOf(
                "projectId TEXT NOT NULL".fromDefinition(),
                "styleId INTEGER NOT NULL".fromDefinition(),
                "ratio REAL NOT NULL".fromDefinition(),
                "categoryId INTEGER NOT NULL".fromDefinition()
            ), listOf("projectId")
        )

        // Six single-column tables follow, each keyed by stickerId. As a lone INTEGER primary key,
        // stickerId is a rowid alias. Plain CREATE TABLE throws if any of these tables already
        // exists.
        database.execSQL(
            "CREATE TABLE `TextStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )

        database.execSQL(
            "CREATE TABLE `StickerStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )

        database.execSQL(
            "CREATE TABLE `EffectStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )

        database.execSQL(
            "CREATE TABLE `MotionStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )

        database.execSQL(
            "CREATE TABLE `TransitionStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )

        database.execSQL(
            "CREATE TABLE `TextPresetStickerInfo` (" +
                "`stickerId` INTEGER NOT NULL, " +
                "PRIMARY KEY(`stickerId`))"
        )
    }
}
