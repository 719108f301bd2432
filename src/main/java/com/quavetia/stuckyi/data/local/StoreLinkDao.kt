/*
 * Defines the store's local data access as an interface: the implementation supplies the per-type
 * reads and writes, and two default methods combine them. markPackageSeen reads one package
 * record, falls back to a blank record on any error, and writes only when the seen flag actually
 * changes. upsertPackageViews replaces the stored package views and splits the derived link
 * records by item type into the matching save method. It then rebuilds one package record per
 * view, carrying over the seen flag and any running new-badge expiry. Both default methods block
 * on the Single-returning reads, so they run synchronously on the caller's thread.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.plugin.media.codec.decoder.Latency
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.local.model.StorePackageInfo
import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreBridgeLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreEffectLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreFilterLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSfxLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSoundLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreStickerLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreTextLinkInfo
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleSource

interface StoreLinkDao {
    fun getAllPackageInfos(): Single<List<StorePackageInfo>>

    fun getPackageInfo(id: Long): Single<StorePackageInfo>

    fun savePackageInfos(infos: List<StorePackageInfo>)

    fun savePackageInfo(info: StorePackageInfo)

    fun getPackageViews(): Flowable<List<StorePackageViewInfo>>

    fun replacePackageViews(views: List<StorePackageView>)

    fun getStickerLinks(id: Long): Single<List<StoreStickerLinkInfo>>

    fun getStickerLink(id: Long): Single<StoreStickerLinkInfo>

    fun saveStickerLinks(links: List<StoreStickerLinkInfo>)

    fun getTextLinks(id: Long): Single<List<StoreTextLinkInfo>>

    fun getTextLink(id: Long): Single<StoreTextLinkInfo>

    fun saveTextLinks(links: List<StoreTextLinkInfo>)

    fun getFilterLinks(id: Long): Single<List<StoreFilterLinkInfo>>

    fun getFilterLink(id: Long): Single<StoreFilterLinkInfo>

    fun saveFilterLinks(links: List<StoreFilterLinkInfo>)

    fun getEffectLinks(id: Long): Single<List<StoreEffectLinkInfo>>

    fun getEffectLink(id: Long): Single<StoreEffectLinkInfo>

    fun saveEffectLinks(links: List<StoreEffectLinkInfo>)

    fun getBridgeLinks(id: Long): Single<List<StoreBridgeLinkInfo>>

    fun getBridgeLink(id: Long): Single<StoreBridgeLinkInfo>

    fun saveBridgeLinks(links: List<StoreBridgeLinkInfo>)

    fun getSoundLinks(id: Long): Single<List<StoreSoundLinkInfo>>

    fun getSoundLink(id: Long): Single<StoreSoundLinkInfo>

    fun saveSoundLinks(links: List<StoreSoundLinkInfo>)

    fun getSfxLinks(id: Long): Single<List<StoreSfxLinkInfo>>

    fun getSfxLink(id: Long): Single<StoreSfxLinkInfo>

    fun saveSfxLinks(links: List<StoreSfxLinkInfo>)

    /**
     * Blocks the calling thread until getPackageInfo resolves. Worked cases: with no stored
     * record, a new record with expiry 0 is saved. A stored record with hasSeen false and seen
     * true is copied with hasSeen true and saved. A stored record whose hasSeen already equals
     * seen yields null, so nothing is written.
     */
    fun markPackageSeen(id: Long, seen: Boolean) {
        val info = getPackageInfo(id)
            .onErrorResumeNext { defaultPackageInfoOnError(it) }
            .blockingGet()

        val updateInfo = when {
            // This is an identity check, so it matches the instance that defaultPackageInfoOnError
            // gets from StorePackageInfo.EMPTY. The new record starts with no badge expiry.
            info === StorePackageInfo.EMPTY -> {
                StorePackageInfo(
                    id = id,
                    newBadgeExpiryTimeMillis = 0L,
                    hasSeen = seen
                )
            }
            else -> {
                if (info.hasSeen == seen) null
                else info.copy(hasSeen = seen)
            }
        }
        if (updateInfo != null) {
            savePackageInfo(updateInfo)
        }
    }

    /**
     * The throwable is ignored, so any failure, not only a missing record, is treated as an absent
     * record, and markPackageSeen then saves a fresh one with expiry 0.
     */
    private fun defaultPackageInfoOnError(throwable: Throwable): SingleSource<StorePackageInfo> {
        return Single.just(StorePackageInfo.EMPTY)
    }

    /**
     * Timing is recorded only when Latency is enabled. The end marker is placed after
     * savePackageInfos, so the measured span covers the view, link and package writes.
     */
    fun upsertPackageViews(viewList: List<StorePackageView>) {
        if (Latency.isEnabled()) {
            val start = Latency.Start("upsertPackageView", true)
            Latency.start(start.key, start.increment)
        }
        // The views are replaced before any links or package records are written.
        replacePackageViews(viewList)

        // Each view is paired with its type and its derived link. fromPackageView may yield null,
        // which filterNotNull drops, and filterIsInstance then drops any link whose class does not
        // match its type bucket. Types outside the seven listed fall to else and save nothing, and
        // a type with no views gets no save call at all.
        viewList
            .map { view -> view.type to StoreLinkInfo.fromPackageView(view) }
            .groupBy { (type, _) -> type }
            .forEach { (type, pairs) ->
                when (type) {
                    StoreItemType.STICKER -> saveStickerLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreStickerLinkInfo>())
                    StoreItemType.TEXT -> saveTextLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreTextLinkInfo>())
                    StoreItemType.FILTER -> saveFilterLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreFilterLinkInfo>())
                    StoreItemType.EFFECT -> saveEffectLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreEffectLinkInfo>())
                    StoreItemType.BRIDGE -> saveBridgeLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreBridgeLinkInfo>())
                    StoreItemType.SOUND -> saveSoundLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreSoundLinkInfo>())
                    StoreItemType.SFX -> saveSfxLinks(pairs.map { it.second }.filterNotNull().filterIsInstance<StoreSfxLinkInfo>())
                    else -> Unit
                }
            }

        // Any error while reading the existing records becomes an empty list. Every view is then
        // treated as having no record: hasSeen becomes false, and new views get a fresh 72-hour
        // expiry.
        val packageInfoMap = getAllPackageInfos()
            .onErrorResumeNext { emptyPackageListOnError(it) }
            .blockingGet()
        // New badges last 72 hours
        val newExpiryTime: Long = System.currentTimeMillis() + 72L * 60 * 60 * 1000

        // binarySearch needs packageInfoMap sorted in ascending order of id. A miss returns a
        // negative index, for which getOrNull returns null, so an unsorted list can make an
        // existing record look absent.
        val packageInfoList = viewList.map { view ->
            val oldInfo = packageInfoMap.getOrNull(packageInfoMap.binarySearch {
                it.id.compareTo(view.id)
            })

            StorePackageInfo(
                id = view.id,
                newBadgeExpiryTimeMillis = when {
                    // An isNew of null or false gives 0L, which also clears any previous expiry. A
                    // new view whose old record has expiry 5000 keeps 5000, even if that time has
                    // passed. A new view with no old record, or with an old expiry of 0, gets the
                    // current time plus 259,200,000 ms.
                    view.isNew?.equals(true) != true -> 0L
                    oldInfo != null && oldInfo.newBadgeExpiryTimeMillis > 0L -> oldInfo.newBadgeExpiryTimeMillis
                    else -> newExpiryTime
                },
                hasSeen = oldInfo?.hasSeen ?: false
            )
        }

        savePackageInfos(packageInfoList)

        if (Latency.isEnabled()) {
            val end = Latency.End("upsertPackageView")
            Latency.end(end.key, end.group, end.prefix, end.error)
        }
    }

    /**
     * The throwable is dropped and an empty list stands in for the stored records.
     */
    private fun emptyPackageListOnError(throwable: Throwable): SingleSource<List<StorePackageInfo>> {
        return Single.just(emptyList())
    }
}
