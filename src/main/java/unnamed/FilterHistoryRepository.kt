/*
 * Keeps local filter data in step with the server's filter overview and answers whether a filter's
 * files are on disk. loadFilterOverview sends the stored ETag, saves the returned ETag and CDN
 * prefix, and emits the overview or a NotModifiedException. refreshFilters then saves skins,
 * replaces filters and groups, and reports the outcome on resultSubject. Most other methods run
 * DAO calls on the io scheduler or check either the unversioned folder (filterPath plus id) or the
 * versioned folder of a filter.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.BeautySkinView
import com.quavetia.stuckyi.data.api.model.FilterOverview
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SpecialFilterDao
import com.quavetia.stuckyi.data.local.StickerDao
import com.quavetia.stuckyi.data.local.model.FilterHistory
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.network.EtagExtractor
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.net.UnknownHostException

@Suppress("LongMethod")
class FilterHistoryRepository {
    /**
     * Every lateinit dependency must be assigned before any method uses it; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var filterDao: SpecialFilterDao
    lateinit var stickerDao: StickerDao
    lateinit var stuckyiApi: StuckyiApi
    lateinit var commonPrefs: CommonPrefs
    lateinit var apiPrefs: ApiPrefs
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    val stateSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Has no initial value. It gets true after a refresh that succeeds or is not modified, and
     * false after any other error.
     */
    val resultSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    fun loadFilterOverview(): Observable<FilterOverview> {
        // A failed ETag read becomes an empty string, so the request is still sent.
        return apiPrefs.getEtagObservable(OverviewEtagKey.Filter)
            .onErrorReturnItem("")
            .flatMapSingle {
                stuckyiApi.filterOverview(it, stuckyiDeviceInfo.userAgent)
            }
            .doOnNext {
                // The ETag is saved from every response, before the body is checked.
                apiPrefs.putEtag(OverviewEtagKey.Filter, EtagExtractor.getEtag(it))
            }
            .doOnNext { response ->
                response.body()?.run {
                    result?.cdnPrefix?.let { cdnPrefix ->
                        apiPrefs.filterCdnPrefix().set(cdnPrefix)
                    }
                }
            }
            .flatMap {
                // A missing body or null result becomes NotModifiedException, which refreshFilters
                // treats as success.
                it.body()?.run {
                    result?.let { filterOverview -> Observable.just(filterOverview) }
                } ?: Observable.error(NotModifiedException())
            }
    }

    fun refreshFilters(stickerDownloader: ContentDownloader) {
        loadFilterOverview()
            .doOnNext { overview ->
                overview.skins?.let { skins ->
                    saveBeautySkins(skins)
                }
            }
            .doOnNext { overview ->
                if (overview.groups == null && overview.filters == null) {
                    apiPrefs.popEtag(OverviewEtagKey.Filter)
                } else {
                    // Replacement runs asynchronously on io, and its callback requests
                    // auto-download afterward. doFinally also requests it when this stream ends,
                    // so the request can be made twice.
                    replaceFilterData(
                        overview.filters.orEmpty(),
                        overview.groups.orEmpty(),
                        { stickerDownloader.requestSpecialFilterAutoDownload(true) },
                    )
                    apiPrefs.popEtag(OverviewEtagKey.Filter)
                }
            }
            .doFinally { stickerDownloader.requestSpecialFilterAutoDownload(true) }
            .doOnError(Throwable::printStackTrace)
            .subscribe(
                { resultSubject.onNext(true) },
                {
                    // For example, an empty body emits true here. An UnknownHostException keeps
                    // the stored ETag, while any other error resets it.
                    resultSubject.onNext(it is NotModifiedException)
                    it.printStackTrace()
                    if (it !is UnknownHostException) apiPrefs.resetEtag(OverviewEtagKey.Filter)
                },
            )
    }

    /**
     * Reads the current groups with a blocking call inside the io callable; a failed read counts
     * as no groups, so every incoming group becomes new. The order of steps is: mark the groups,
     * replace all filters, then run the callback.
     */
    fun replaceFilterData(
        specialFilterList: List<SpecialFilterView>,
        specialFilterGroupList: List<SpecialFilterGroupView>,
        function: (() -> Unit)?,
    ) {
        Observable
            .fromCallable {
                filterDao
                    .getFilterGroups()
                    .onErrorResumeNext { Single.just(emptyList<SpecialFilterGroupView>()) }
                    .blockingGet()
                    .let {
                        specialFilterGroupList.markGroupOrder(it)
                    }

                filterDao.replaceAllFilters(specialFilterGroupList, specialFilterList)
                function?.invoke()
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    // A group is new when it did not exist before, when it holds a filter the previous
    // group did not have, or when the previous group was still marked as new.
    private fun List<SpecialFilterGroupView>.markGroupOrder(previousGroups: List<SpecialFilterGroupView>): List<SpecialFilterGroupView> {
        // order is the group's index in the server list. The list is changed in place and the same
        // list is returned. Example: previous group 7 had filters [1,2] and was not new; incoming
        // [1,2,3] is new because 3 is unseen, while [1] is not. A null filterIds on either side
        // never marks a group new by itself.
        forEachIndexed { index, group ->
            val prevGroup = previousGroups.firstOrNull { it.id == group.id }

            group.order = index

            if (prevGroup == null) {
                group.isNew = true
            } else {
                group.isNew = group.filterIds
                    ?.any { prevGroup.filterIds?.contains(it) == false } == true ||
                    prevGroup.isNew == true
            }
        }

        return this
    }

    fun saveBeautySkins(beautySkinViews: List<BeautySkinView>) {
        Observable
            .fromCallable { filterDao.insertBeautySkins(beautySkinViews) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun observeFilterHistory(): Flowable<List<FilterHistory>> =
        filterDao
            .observeFilterHistory()
            .subscribeOn(Schedulers.io())

    fun downloadFilters(): Single<List<SpecialFilterView>> = filterDao.getDownloadFilters()

    fun markFilterGroupRead(groupId: Long) {
        filterDao
                .getFilterGroupById(groupId)
                .subscribeOn(Schedulers.io())
                .map {
                    // Changes the loaded group and stores it again; the mapped result is not used.
                    it.isNew = false
                    filterDao.insertFilterGroup(it)
                }
                .subscribe({ }, Throwable::printStackTrace)
    }

    fun autoDownloadFilters(): Single<List<SpecialFilterView>> = filterDao.getNeedAutoDownloadFilters()

    fun getFilterById(id: Long): Single<SpecialFilterView> = filterDao.getFilterById(id)

    /**
     * When the unversioned folder has files, the stored download version must equal
     * downloadedVersion. A missing or failed lookup substitutes StickerInfo(-1L). Otherwise only
     * the versioned folder is checked. A null or -1 id, or a null version, is never downloaded.
     */
    fun isFilterDownloaded(filterId: Long?, downloadedVersion: Long?): Boolean {
        if (filterId == null || downloadedVersion == null || filterId == -1L) {
            return false
        }

        if (hasFilterFiles(filterId)) {
            val sticker = stickerDao
                .loadStickerInfoById(filterId)
                .onErrorResumeNext { _: Throwable -> Maybe.just(StickerInfo(-1L)) }
                .defaultIfEmpty(StickerInfo(-1L))
                .blockingGet()
            if (sticker.downloadedVersion != downloadedVersion) {
                return false
            }

            val legacyDir = File(StoragePaths.filterPath + filterId)
            return legacyDir.listFiles()?.isNotEmpty() == true && legacyDir.length() != 0L
        }

        val filterDir = File(StoragePaths.filterV2FilePath(filterId, downloadedVersion))
        return filterDir.listFiles()?.isNotEmpty() == true && filterDir.length() != 0L
    }

    /**
     * Same check as isFilterDownloaded, but it uses the supplied list instead of the DAO. Whether
     * the unversioned or versioned folder is checked depends only on whether the list has an entry
     * for the id. For example, an entry with version 3 and downloadedVersion 3 means the
     * unversioned folder is checked.
     */
    fun isFilterDownloadedFrom(
        filterId: Long?,
        downloadedVersion: Long?,
        filterInfos: List<StickerInfo>?
    ): Boolean {
        if (filterId == null || downloadedVersion == null || filterId == -1L) {
            return false
        }

        val hasDownloadedVersion = filterInfos?.run {
            firstOrNull { it.stickerId == filterId }
        }?.downloadedVersion

        return if (hasDownloadedVersion != null) {
            val legacyDir = File(StoragePaths.filterPath + filterId)
            downloadedVersion == hasDownloadedVersion &&
                legacyDir.listFiles()?.isNotEmpty() == true && legacyDir.length() != 0L
        } else {
            val filterDir = File(StoragePaths.filterV2FilePath(filterId, downloadedVersion))
            filterDir.listFiles()?.isNotEmpty() == true && filterDir.length() != 0L
        }
    }

    fun saveFilterHistories(histories: List<FilterHistory>) {
        Observable
            .fromCallable { filterDao.insertFilterHistory(histories) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun saveFilterHistory(history: FilterHistory) {
        Observable
            .fromCallable { filterDao.insertFilterHistoryItem(history) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Returns a cold Observable, so nothing is deleted until it is subscribed.
     */
    fun removeFilterHistory(id: Long): Observable<Unit> =
        Observable
            .fromCallable { filterDao.deleteFilterHistory(id) }
            .subscribeOn(Schedulers.io())

    // Moves the files of an unversioned filter folder into its versioned folder.
    fun moveFilterToVersionFolder(filterId: Long, version: Long?, removeSticker: Boolean = true) {
        val file = File(StoragePaths.filterPath + filterId)
        if (file.exists() && (file.listFiles()?.size ?: 0) > 0) {
            try {
                // A null version falls back to the stored sticker info; a lookup error substitutes
                // StickerInfo(filterId).
                val pointedVersion = version ?: stickerDao
                    .loadStickerInfoById(filterId)
                    .onErrorResumeNext { _: Throwable -> Maybe.just(StickerInfo(filterId)) }
                    .blockingGet()
                    .downloadedVersion

                val targetDir = File(StoragePaths.filterV2FilePath(filterId, pointedVersion))
                targetDir.mkdirs()
                file.renameTo(targetDir)

                // Sticker history for the id is deleted asynchronously when removeSticker is true.
                // Any exception while moving is printed and ignored.
                if (removeSticker) {
                    Observable
                        .fromCallable { stickerDao.deleteStickerHistory(filterId) }
                        .subscribeOn(Schedulers.io())
                        .subscribe({ }, Throwable::printStackTrace)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Deletes every sibling of the given version's path inside its parent folder, keeping only
     * that entry. A failure on one entry is printed, and the loop continues with the rest.
     */
    fun deleteOtherVersions(filterId: Long, version: Long) {
        val downloadedFile = File(ContentDownloader.specialFilterPath(filterId, version))
        downloadedFile.parentFile?.listFiles()?.filter { it.name != downloadedFile.name }?.forEach {
            try {
                it.deleteRecursively()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True only when the unversioned folder exists and lists at least one entry.
     */
    fun hasFilterFiles(filterId: Long): Boolean {
        val filterDir = File(StoragePaths.filterPath + filterId)
        return filterDir.exists() && (filterDir.listFiles()?.size ?: 0) > 0
    }

    /**
     * Built as thumbnail root, then id, then "/", then the thumbnail name.
     */
    fun filterThumbnailPath(specialFilterView: SpecialFilterView): String {
        return StoragePaths.filterThumbPath + specialFilterView.id + "/" + specialFilterView.thumbnail
    }

    fun clear() {
    }

    class FilterEntry(
        val specialFilterView: SpecialFilterView,
        val categoryId: Long
    )

    companion object {
        /**
         * Chosen once when the class loads: the release flavor is checked before dev, and any
         * other combination gives an empty set.
         */
        private val SPECIAL_FILTER_IDS: Set<Long> = when {
            BuildFlavor.isRelease -> when {
                BuildFlavor.isChina -> setOf(300010L)
                BuildFlavor.isGlobal -> setOf(300009L, 300010L)
                else -> emptySet()
            }
            BuildFlavor.isDev() -> when {
                BuildFlavor.isChina -> setOf(10003L)
                BuildFlavor.isGlobal -> setOf(10002L)
                else -> emptySet()
            }
            else -> emptySet()
        }

        fun getSpecialFilterIds(): Set<Long> {
            return SPECIAL_FILTER_IDS
        }
    }
}
