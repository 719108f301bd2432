package unnamed

import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.DownloadStatus
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.FilterOverview
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SpecialFilterDao
import com.quavetia.stuckyi.data.local.StickerDao
import com.quavetia.stuckyi.data.local.model.FilterHistory
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.network.EtagExtractor
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Special filters: the filter overview fetched from the API and kept in the filter DAO, the
 * downloaded filter files, the filters' download records (kept as sticker infos, by filter id)
 * and the recently used filters.
 */
class FilterRepository @javax.inject.Inject constructor() {

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var commonPrefs: CommonPrefs

    @Inject
    lateinit var specialFilterDao: SpecialFilterDao

    @Inject
    lateinit var stickerDao: StickerDao

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder

    /** One filter shown in one category of the filter list. */
    data class FilterCategoryRef(val filter: SpecialFilterView, val categoryId: Long)

    /** True after an automatic filter download failed; false after a full run. */
    val autoDownloadState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val _loadingState = BehaviorSubject.create<Boolean>()

    /** Emits true once the filter overview request has ended, whatever its result. */
    val loadingState: Observable<Boolean> get() = _loadingState

    private val downloadStatuses = ConcurrentHashMap<Long, DownloadStatus>()

    /** Runs after the fields are injected; the DAOs and the API need no further set-up. */
    @Inject
    fun init() {
    }

    fun localSource(): SpecialFilterDao = specialFilterDao

    /**
     * Fetches the filter overview, stores its filters and groups, then has [contentDownloader]
     * download the filters marked for automatic download.
     */
    fun loadFilters(contentDownloader: ContentDownloader) {
        fetchFilterOverview()
            .subscribeOn(Schedulers.io())
            .doFinally { _loadingState.onNext(true) }
            .subscribe({
                contentDownloader.requestSpecialFilterAutoDownload(true)
            }, Throwable::printStackTrace)
    }

    private fun fetchFilterOverview(): Maybe<FilterOverview> =
        apiPrefs.getEtagObservable(OverviewEtagKey.Filter).first("").flatMap { etag ->
            stuckyiApi.filterOverview(etag, userAgentBuilder.userAgent)
        }.doOnSuccess {
            apiPrefs.putEtag(OverviewEtagKey.Filter, EtagExtractor.getEtag(it))
        }.flatMapMaybe {
            it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.empty()
        }.doOnSuccess { overview ->
            overview.cdnPrefix?.let { apiPrefs.filterCdnPrefix().set(it) }
            specialFilterDao.replaceAllFilters(overview.groups.orEmpty(), overview.filters.orEmpty())
            overview.skins?.let { specialFilterDao.insertBeautySkins(it) }
            apiPrefs.popEtag(OverviewEtagKey.Filter)
        }.doOnError {
            when (it) {
                is UnknownHostException -> {
                    // network disabled
                }
                else -> apiPrefs.resetEtag(OverviewEtagKey.Filter)
            }
        }

    fun observeLoaded(): Observable<Boolean> = loadingState

    fun getSpecialFilterView(id: Long): Single<SpecialFilterView> = specialFilterDao.getFilterById(id)

    fun getSpec(id: Long): Single<SpecialFilterView> = specialFilterDao.getFilterById(id)

    /** The filters marked for automatic download. */
    fun getNeedToDownloadFilters(): Single<List<SpecialFilterView>> = specialFilterDao.getNeedAutoDownloadFilters()

    /** True when the files of [filterId] are stored for [version] or a newer one. */
    fun isDownloaded(filterId: Long, version: Long): Boolean =
        StoragePaths.findFilterV2Id(filterId)?.let { it >= version } ?: false

    /** Whether the filter is downloaded, looked up in the given download records. */
    fun isHidden(filterId: Long, version: Long, downloadedInfos: List<StickerInfo>): Boolean =
        downloadedInfos.any { it.stickerId == filterId && it.downloadedVersion >= version }

    /** True when some version of the files of [filterId] is stored. */
    fun hasFilterFiles(filterId: Long): Boolean = StoragePaths.findFilterV2Id(filterId) != null

    /** Sets the download state of [filterId]; null clears it before a new download. */
    fun updateDownloadStatus(filterId: Long, status: DownloadStatus?) {
        if (status == null) downloadStatuses.remove(filterId) else downloadStatuses[filterId] = status
    }

    /**
     * Marks the stored filter [filterId], which a loaded project uses, for automatic download, so
     * that the next automatic download run fetches it. [categoryId] is the category it was
     * picked in, if any.
     */
    fun requestFilter(filterId: Long, categoryId: Long?) {
        specialFilterDao.getFilterById(filterId)
            .subscribeOn(Schedulers.io())
            .subscribe({ filter ->
                filter.downloadType = StickerV2View.DownloadType.AUTO
                specialFilterDao.insertFilters(listOf(filter))
            }, Throwable::printStackTrace)
    }

    /** Records [version] as the downloaded version of [filterId]; 0 marks a failed download. */
    fun updateDownloadVersion(filterId: Long, version: Long) {
        stickerDao.insertStickerInfo(StickerInfo(filterId, version, version))
    }

    /** The filters carry no paid mark, so no filter is a pro filter. */
    fun isPro(filter: SpecialFilterView): Boolean = false

    /** Where the thumbnail of [filter] is kept once downloaded: its file name in the filter's thumbnail folder. */
    fun localThumbnailPathFor(filter: SpecialFilterView): String =
        "${StoragePaths.filterThumbPath}${filter.id}/${filter.thumbnail.orEmpty()}"

    fun observeHistory(): Flowable<List<FilterHistory>> = specialFilterDao.observeFilterHistory()

    /** Adds [histories] to the recently used filters, off the caller's thread (the favorites panel stores them as it closes). */
    fun saveHistory(histories: List<FilterHistory>) {
        Completable.fromAction { specialFilterDao.insertFilterHistory(histories) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }

    /** Adds [filterId] to the recently used filters. */
    fun selectFilter(filterId: Long) {
        Completable.fromAction {
            specialFilterDao.insertFilterHistoryItem(FilterHistory(filterId, System.currentTimeMillis()))
        }.subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }

    /** Drops the recently used filters used before [timeMillis]. */
    fun deleteHistoryBefore(timeMillis: Long): Completable =
        specialFilterDao.observeFilterHistory()
            .firstOrError()
            .flatMapCompletable { histories ->
                Completable.fromAction {
                    histories.filter { it.timeStamp < timeMillis }.forEach { specialFilterDao.deleteFilterHistory(it.id) }
                }
            }
            .subscribeOn(Schedulers.io())

    companion object {
        /**
         * Filter groups the filter list leaves out (unless local fonts are in use). The served
         * overview names none to drop, so the set is empty.
         */
        val EXCLUDED_FILTER_GROUP_IDS: Set<Long> = emptySet()
    }
}
