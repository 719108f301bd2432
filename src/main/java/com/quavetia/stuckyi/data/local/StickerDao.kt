/*
 * Room DAO for the sticker catalog. Shared StickerCategoryV2View rows hold sticker views, while
 * one membership table per StickerCategory kind (TextStickerInfo, StickerStickerInfo,
 * EffectStickerInfo and so on) holds the sticker ids belonging to that kind. Per-kind reads filter
 * the shared rows through the matching membership table, and the getXByType methods pick the query
 * for a given kind. replaceStickerData refreshes one kind in a single transaction, and the history
 * methods keep the histories of one store package under a common timestamp. Reads return Flowables
 * that re-emit on table change, or Maybes read once, which this DAO itself consumes with
 * blockingGet.
 */
package com.quavetia.stuckyi.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import unnamed.StickerCategory
import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.model.EffectStickerInfo
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.local.model.MotionStickerInfo
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.data.local.model.StickerStickerInfo
import com.quavetia.stuckyi.data.local.model.TempStickerIdInfo
import com.quavetia.stuckyi.data.local.model.TextPresetStickerInfo
import com.quavetia.stuckyi.data.local.model.TextStickerInfo
import com.quavetia.stuckyi.data.local.model.TransitionStickerInfo
import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
@Suppress("TooManyFunctions")
interface StickerDao {
    /**
     * The Flowable re-emits the whole list whenever the table changes; loadAllStickerViews below
     * runs the same query once as a Maybe.
     */
    @Query("SELECT * FROM StickerCategoryV2View")
    fun loadStickerViews(): Flowable<List<StickerV2View>>

    /**
     * The subquery keeps only rows whose stickerId is listed in StickerStickerInfo, so that
     * membership table, not a column on the view, decides what counts as a STICKER-kind view. The
     * other load*StickerViews queries follow the same pattern with their own table.
     */
    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM StickerStickerInfo)")
    fun loadStickerStickerViews(): Flowable<List<StickerV2View>>

    @Query("SELECT * FROM StickerCategoryV2View")
    fun loadAllStickerViews(): Maybe<List<StickerV2View>>

    /**
     * The when is used as an expression with no else branch, so every StickerCategory value must
     * have a case. A new value has to be added here and in getStickerInfosByType, getTempIdsByType
     * and getCountByType.
     */
    fun getStickerViewsByType(overviewType: StickerCategory): Flowable<List<StickerV2View>> {
        return when (overviewType) {
            StickerCategory.TEXT -> {
                loadTextStickerViews()
            }

            StickerCategory.STICKER -> {
                loadStickerStickerViews()
            }

            StickerCategory.EFFECT -> {
                loadEffectStickerViews()
            }

            StickerCategory.MOTION -> {
                loadMotionStickerViews()
            }

            StickerCategory.TRANSITION -> {
                loadTransitionStickerViews()
            }

            StickerCategory.TEXT_PRESET -> {
                loadTextPresetStickerViews()
            }
        }
    }

    /**
     * Matches the categoryId column against the given packageId, so a package's stickers are found
     * through their category column.
     */
    @Query("SELECT * FROM StickerCategoryV2View WHERE categoryId = :packageId")
    fun loadStickerViewByPackageId(packageId: Long): Maybe<List<StickerV2View>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerViews(stickers: List<StickerV2View>)

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (:ids)")
    fun loadStickerViewsByIds(ids: List<Long>): Maybe<List<StickerV2View>>

    /**
     * Returns the kind's membership rows themselves as StickerInfo, through a Flowable that
     * re-emits when that kind's table changes.
     */
    fun getStickerInfosByType(overviewType: StickerCategory): Flowable<List<StickerInfo>> {
        return when (overviewType) {
            StickerCategory.TEXT -> {
                loadTextStickerInfos()
            }

            StickerCategory.STICKER -> {
                loadStickerStickerInfos()
            }

            StickerCategory.EFFECT -> {
                loadEffectStickerInfos()
            }

            StickerCategory.MOTION -> {
                loadMotionStickerInfos()
            }

            StickerCategory.TRANSITION -> {
                loadTransitionStickerInfos()
            }

            StickerCategory.TEXT_PRESET -> {
                loadTextPresetStickerInfos()
            }
        }
    }

    @Query("SELECT * FROM StickerInfo")
    fun loadAllStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerInfo")
    fun loadStickerInfosOnce(): Maybe<List<StickerInfo>>

    @Query("SELECT * FROM StickerStickerInfo")
    fun loadStickerStickerInfos(): Flowable<List<StickerInfo>>

    /**
     * The Maybe completes without a value when no StickerInfo row has this stickerId.
     */
    @Query("SELECT * FROM StickerInfo WHERE stickerId = :id")
    fun loadStickerInfoById(id: Long): Maybe<StickerInfo>

    @Query("DELETE FROM StickerStickerInfo")
    fun deleteStickers()

    /**
     * Changes only TempStickerIdInfo rows; the sticker views and membership tables are left as
     * they are.
     */
    @Query("UPDATE TempStickerIdInfo SET packageId = :packageId WHERE tmpStickerId = :id")
    fun updateStickerPackage(id: Long, packageId: Long)

    @Query("DELETE FROM StickerStickerInfo WHERE stickerId = :id")
    fun deleteStickerById(id: Long)

    @Query("DELETE FROM StickerStickerInfo WHERE stickerId IN (:ids)")
    fun deleteStickersByIds(ids: List<Long>)

    fun deleteStickersInChunks(idList: List<Long>) {
        val chunkList = ListChunker().chunked(idList, 100)
        chunkList.forEach {
            deleteStickersByIds(it)
        }
    }
    @Query("SELECT * FROM TempStickerIdInfo")
    fun loadStickerTempIds(): Flowable<List<TempStickerIdInfo>>

    /**
     * IGNORE skips ids already present and keeps the stored row, where the REPLACE inserts
     * elsewhere in this DAO would overwrite it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertStickers(stickers: List<StickerStickerInfo>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerInfo(stickerInfo: StickerInfo)

    /**
     * REPLACE overwrites histories with the same primary key; mergeStickerHistories relies on this
     * to re-stamp stored rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerHistories(stickerHistories: List<StickerHistory>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerHistoryOnly(stickerHistory: StickerHistory)
    /**
     * Returns histories newest first by timeStamp; both history merge methods read it once with
     * blockingGet.
     */
    @Query("SELECT * FROM StickerHistory WHERE decoType = :type  ORDER BY timeStamp DESC")
    fun loadStickerHistoriesByType(type: Int): Maybe<List<StickerHistory>>

    @Query("SELECT * FROM StickerHistory WHERE storePkgId= :packageId AND decoType = :type  ORDER BY timeStamp DESC")
    fun loadStickerHistoriesByPackage(packageId: Long, type: Int): Maybe<List<StickerHistory>>

    @Transaction
    @Query("SELECT * FROM StickerHistory WHERE decoType = :type ORDER BY timeStamp DESC")
    fun loadStickerHistories(type: Int): Flowable<List<StickerHistory>>

    @Query("DELETE FROM StickerHistory WHERE id = :id")
    fun deleteStickerHistory(id: Long)

    @Query("SELECT * FROM StickerHistory WHERE decoType = :type ORDER BY timeStamp DESC")
    fun getNeedAutoDownloadStickers(type: String = StickerV2View.DownloadType.AUTO.name): Maybe<List<StickerV2View>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerCategory(stickerCategory: StickerCategoryV2View)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerCategories(stickerCategories: List<StickerCategoryV2View>)

    /**
     * The Maybe completes empty when no row has this typeInt.
     */
    @Query("SELECT * FROM StickerCategoryV2View WHERE typeInt = :type")
    fun loadStickerCategoryView(type: Int): Maybe<StickerCategoryV2View?>

    @Query("UPDATE StickerCategoryV2View SET mIds = :ids WHERE id=:id")
    fun updateStickerCategory(id: Long, ids: List<Int>)

    @Query("DELETE FROM StickerCategoryV2View WHERE id IN (:ids)")
    fun deleteStickerCategoriesByIds(ids: List<Int>)

    /**
     * Stores the given histories and moves the stored histories of the same packages
     * to the latest time stamp of each package.
     */
    fun mergeStickerHistories(
        type: Int,
        stickerHistories: List<StickerHistory>
    ) {
        // Maps each store package id to the latest timeStamp among the input histories of that
        // package.
        val maxTimestampHistory = mutableMapOf<Long, Long>()

        // A storePackageId of -1 marks a history with no store package; such inputs are stored but
        // never pull other rows along.
        stickerHistories.forEach { history ->
            if (history.storePackageId != -1L) {
                val timestamp = history.timeStamp
                // A missing key reads as -1, so the first history of a package always sets its
                // entry and later ones replace it only when newer. Example: inputs for package 7
                // at 500 and then 800 leave 7 mapped to 800.
                val max = maxTimestampHistory[history.storePackageId] ?: -1L
                if (timestamp > max) {
                    maxTimestampHistory[history.storePackageId] = timestamp
                }
            }
        }

        val allHistories = mutableListOf<StickerHistory>().apply { addAll(stickerHistories) }
        // When no input has a package, the stored histories are never read and only the inputs are
        // written.
        if (maxTimestampHistory.isNotEmpty()) {
            // A failed read is treated as no stored histories, so the inputs are still written.
            val oldHistories = loadStickerHistoriesByType(type)
                .onErrorResumeNext { _: Throwable -> Maybe.just(listOf()) }
                .blockingGet()

            // Keeps stored rows of the affected packages, minus any stored row that matches an
            // input on both mId and storePackageId.
            val filtered = oldHistories.filter { history ->
                maxTimestampHistory.keys.contains(history.storePackageId) &&
                    stickerHistories.none { it.mId == history.mId && it.storePackageId == history.storePackageId }
            }

            // Each kept row gets its package's latest input time. Example: a stored row of package
            // 7 at 100 becomes 800, while the input at 500 keeps 500.
            val updatedHistories = filtered.map { history ->
                val updatedTimestamp = maxTimestampHistory[history.storePackageId]!!
                history.copy(updatedTimestamp)
            }

            allHistories.addAll(updatedHistories)
        }

        // The re-stamped stored rows come after the inputs. Stored rows that share a primary key
        // with an input were left out above, so the input's data is kept.
        insertStickerHistories(allHistories)
    }

    /**
     * One transaction covers the read and both writes, so the new history and its re-stamped
     * siblings are stored together. Unlike mergeStickerHistories, siblings take this row's
     * timeStamp even when a stored sibling is newer.
     */
    @Transaction
    fun insertStickerHistoryWithSiblings(stickerHistory: StickerHistory) {
        // A storePackageId of -1 means no store package, so the row is written alone and no stored
        // history is touched.
        if (stickerHistory.storePackageId != -1L) {
            val allHistories = mutableListOf<StickerHistory>()
            allHistories.add(stickerHistory)
            // Example: inserting mId 3 of package 7 at 900, with stored rows mId 1 and mId 3 of
            // package 7 and mId 2 of package 5, re-stamps mId 1 to 900. The stored mId 3 is left
            // out, and package 5 is not touched.
            val oldHistoriesList = loadStickerHistoriesByType(stickerHistory.decoType)
                .onErrorResumeNext { _: Throwable -> Maybe.just(listOf()) }
                .blockingGet()
                .filter { oldHistory ->
                    oldHistory.storePackageId == stickerHistory.storePackageId && oldHistory.mId != stickerHistory.mId
                }.map {
                    it.copy(stickerHistory.timeStamp)
                }
            allHistories.addAll(oldHistoriesList)
            insertStickerHistories(allHistories)
        } else {
            insertStickerHistoryOnly(stickerHistory)
        }
    }

    /**
     * One transaction covers the reads, deletes and inserts, so Flowable readers never see a kind
     * whose membership table is cleared but not yet refilled.
     */
    @Transaction
    fun replaceStickerData(
        categoryIndices: List<StickerCategoryIndex>,
        categories: List<StickerCategoryV2View>,
        stickers: List<StickerV2View>,
        removePackages: List<Long>?,
        type: StickerCategory?
    ) {
        // Reads the current indices synchronously inside the transaction, so the indices being
        // replaced are known before anything is deleted.
        val oldIndices = loadStickerCategoryIndicesOnce().blockingGet()
        val deleteIds = mutableListOf<Int>()
        val newCategoryIds = mutableListOf<String>()
        // Only stored indices whose type matches an incoming one are touched. Their listed
        // category ids are queued for deletion and the index row itself is removed by id, while
        // stored indices of other types and their categories stay.
        categoryIndices.forEach { newIndex ->
            val oldIndex = oldIndices.find { it.type == newIndex.type }
            // A stored index whose ids are null removes only the index row and no categories.
            oldIndex?.let { old ->
                old.ids?.let { ids -> deleteIds.addAll(ids) }
                newCategoryIds.add(old.id)
            }
        }
        // Deletes run before the REPLACE inserts at the end, so categories dropped from the new
        // data do not linger.
        deleteStickerCategoryIndices(newCategoryIds)
        deleteStickerCategoriesByIds(deleteIds)
        // A null removePackages skips package deletion entirely.
        removePackages?.let {
            deleteStickerPackages(removePackages)
        }

        // The type picks which membership table is rebuilt; null rebuilds none, and only the
        // views, indices and categories below are written.
        when (type) {
            StickerCategory.TEXT -> {
                // The table is cleared first, so the IGNORE insert only drops duplicate ids within
                // the new list, keeping the first occurrence.
                deleteTextStickers()
                insertTextStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> TextStickerInfo(id) }
                    }
                )
            }

            StickerCategory.STICKER -> {
                deleteStickers()
                insertStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> StickerStickerInfo(id) }
                    }
                )
            }

            StickerCategory.EFFECT -> {
                deleteEffectStickers()
                insertEffectStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> EffectStickerInfo(id) }
                    }
                )

            }

            StickerCategory.MOTION -> {
                deleteMotionStickers()
                insertMotionStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> MotionStickerInfo(id) }
                    }
                )
            }

            StickerCategory.TRANSITION -> {
                deleteTransitionStickers()
                insertTransitionStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> TransitionStickerInfo(id) }
                    }
                )
            }

            StickerCategory.TEXT_PRESET -> {
                deleteTextPresetStickers()
                insertTextPresetStickers(
                    stickers.mapNotNull {
                        it.stickerId?.let { id -> TextPresetStickerInfo(id) }
                    }
                )
            }

            null -> {}
        }
        // Views are inserted with REPLACE and never deleted here, so views from earlier syncs stay
        // stored; the membership tables decide which views each kind's queries return.
        insertStickerViews(stickers)
        insertStickerCategoryIndices(categoryIndices)
        insertStickerCategories(categories)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTransitionStickers(stickers: List<TransitionStickerInfo>)

    /**
     * Each branch reads TempStickerIdInfo filtered by a fixed type code for that kind, except
     * STICKER, whose query reads every row.
     */
    fun getTempIdsByType(overviewType: StickerCategory): Flowable<List<TempStickerIdInfo>> {
        return when (overviewType) {
            StickerCategory.TEXT -> {
                loadTextTempIds()
            }

            StickerCategory.STICKER -> {
                loadStickerTempIds()
            }

            StickerCategory.EFFECT -> {
                loadEffectTempIds()
            }

            StickerCategory.MOTION -> {
                loadMotionTempIds()
            }

            StickerCategory.TRANSITION -> {
                loadTransitionTempIds()
            }

            StickerCategory.TEXT_PRESET -> {
                loadTextPresetTempIds()
            }
        }
    }

    @Query("SELECT * FROM TransitionStickerInfo")
    fun loadTransitionStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM TransitionStickerInfo)")
    fun loadTransitionStickerViews(): Flowable<List<StickerV2View>>

    /**
     * Clears the whole membership table; replaceStickerData calls it before inserting the new
     * TRANSITION ids.
     */
    @Query("DELETE FROM TransitionStickerInfo")
    fun deleteTransitionStickers()
    @Query("SELECT * FROM TempStickerIdInfo WHERE type = 4")
    fun loadTransitionTempIds(): Flowable<List<TempStickerIdInfo>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTextStickers(stickers: List<TextStickerInfo>)

    @Query("SELECT * FROM TextStickerInfo")
    fun loadTextStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM TextStickerInfo)")
    fun loadTextStickerViews(): Flowable<List<StickerV2View>>

    @Query("DELETE FROM TextStickerInfo")
    fun deleteTextStickers()

    @Query("SELECT * FROM TempStickerIdInfo WHERE type = 5")
    fun loadTextTempIds(): Flowable<List<TempStickerIdInfo>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertEffectStickers(stickers: List<EffectStickerInfo>)

    @Query("SELECT * FROM EffectStickerInfo")
    fun loadEffectStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM EffectStickerInfo)")
    fun loadEffectStickerViews(): Flowable<List<StickerV2View>>

    @Query("DELETE FROM EffectStickerInfo")
    fun deleteEffectStickers()

    @Query("SELECT * FROM TempStickerIdInfo WHERE type = 3")
    fun loadEffectTempIds(): Flowable<List<TempStickerIdInfo>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertMotionStickers(stickers: List<MotionStickerInfo>)

    @Query("SELECT * FROM MotionStickerInfo")
    fun loadMotionStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM MotionStickerInfo)")
    fun loadMotionStickerViews(): Flowable<List<StickerV2View>>

    @Query("DELETE FROM MotionStickerInfo")
    fun deleteMotionStickers()

    @Query("SELECT * FROM TempStickerIdInfo WHERE type = 2")
    fun loadMotionTempIds(): Flowable<List<TempStickerIdInfo>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertTextPresetStickers(stickers: List<TextPresetStickerInfo>)

    @Query("SELECT * FROM TextPresetStickerInfo")
    fun loadTextPresetStickerInfos(): Flowable<List<StickerInfo>>

    @Query("SELECT * FROM StickerCategoryV2View WHERE stickerId IN (SELECT stickerId FROM TextPresetStickerInfo)")
    fun loadTextPresetStickerViews(): Flowable<List<StickerV2View>>

    @Query("DELETE FROM TextPresetStickerInfo")
    fun deleteTextPresetStickers()

    @Query("SELECT * FROM TempStickerIdInfo WHERE type IN (6)")
    fun loadTextPresetTempIds(): Flowable<List<TempStickerIdInfo>>

    /**
     * This is the Flowable variant for observers; replaceStickerData uses
     * loadStickerCategoryIndicesOnce, which reads only once.
     */
    @Query("SELECT * FROM StickerCategoryIndex")
    fun loadStickerCategoryIndices(): Flowable<List<StickerCategoryIndex>>

    @Query("SELECT * FROM StickerCategoryIndex")
    fun loadStickerCategoryIndicesOnce(): Maybe<List<StickerCategoryIndex>>

    @Query("DELETE FROM StickerCategoryIndex WHERE id IN (:ids)")
    fun deleteStickerCategoryIndices(ids: List<String>)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStickerCategoryIndices(categoryIndices: List<StickerCategoryIndex>)

    @Query("DELETE FROM StickerPackage WHERE packageId IN (:ids)")
    fun deleteStickerPackages(ids: List<Long>)

    @Query("DELETE FROM StickerStickerInfo WHERE categoryId IN (:ids)")
    fun deleteStickersByPackage(ids: Long)

    /**
     * Returns the row id that Room reports for the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGallerySticker(gallerySticker: GallerySticker): Long

    @Query("SELECT * FROM GallerySticker")
    fun loadGalleryStickers(): Maybe<List<GallerySticker>>

    @Query("SELECT * FROM GallerySticker WHERE id = :id")
    fun loadGallerySticker(id: Long): Maybe<GallerySticker>

    @Query("DELETE FROM gallerySticker WHERE id LIKE :id")
    fun deleteGallerySticker(id: Long)

    @Query("SELECT * FROM StickerCategoryV2View")
    fun loadStickerCategoryViewsLive(): Flowable<List<StickerCategoryV2View>>

    @Query("SELECT * FROM StickerCategoryV2View")
    fun loadStickerCategoryViews(): Maybe<List<StickerCategoryV2View>>

    /**
     * A count query always yields one row, so this Maybe emits a number, which is 0 for an empty
     * table.
     */
    @Query("SELECT count(*) FROM StickerStickerInfo")
    fun countStickers(): Maybe<Int>

    @Query("SELECT count(*) FROM TextStickerInfo")
    fun countTextStickers(): Maybe<Int>

    @Query("SELECT count(*) FROM TransitionStickerInfo")
    fun countTransitionStickers(): Maybe<Int>

    @Query("SELECT count(*) FROM MotionStickerInfo")
    fun countMotionStickers(): Maybe<Int>

    @Query("SELECT count(*) FROM EffectStickerInfo")
    fun countEffectStickers(): Maybe<Int>

    @Query("SELECT count(*) FROM TextPresetStickerInfo")
    fun countTextPresetStickers(): Maybe<Int>
    /**
     * Dispatches to the count query of the kind's membership table, so the result counts ids
     * stored for that kind, not views.
     */
    fun getCountByType(overviewType: StickerCategory): Maybe<Int> {
        return when (overviewType) {
            StickerCategory.TEXT -> {
                countTextStickers()
            }

            StickerCategory.STICKER -> {
                countStickers()
            }

            StickerCategory.EFFECT -> {
                countEffectStickers()
            }

            StickerCategory.MOTION -> {
                countMotionStickers()
            }

            StickerCategory.TRANSITION -> {
                countTransitionStickers()
            }

            StickerCategory.TEXT_PRESET -> {
                countTextPresetStickers()
            }
        }
    }
}
