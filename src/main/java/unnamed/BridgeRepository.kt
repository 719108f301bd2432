/*
 * Fetches the bridge overview from the API and mirrors it into the local database, with the stored
 * ETag making the request conditional. On a successful response the ETag and CDN prefix are saved,
 * and a body-less response becomes NotModifiedException. On success the category ids go to the
 * selection store and the categories and bridges are replaced in the DAO on a background thread.
 * Loading and error flags are published through two BehaviorSubjects, so late subscribers get the
 * latest value. History writes and deletes share one single-thread scheduler, and the download
 * check compares the stored BridgeInfo version with a directory on disk.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.Observable
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.api.model.bridge.BridgeOverview
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.BridgeDao
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.model.BridgeHistory
import com.quavetia.stuckyi.data.local.model.BridgeInfo
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.bridge.BridgeSelectionStore
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.Executors
import retrofit2.Response

class BridgeRepository @Inject constructor() {
    @Inject
    lateinit var stuckyiApi: StuckyiApi
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var bridgeDao: BridgeDao
    @Inject
    lateinit var bridgeCategoryIndiceContainer: BridgeSelectionStore

    /**
     * Starts at false, so a new subscriber sees "no error" until a load fails or the device is
     * offline.
     */
    private val errorSubject = BehaviorSubject.createDefault(false)
    /**
     * Has no initial value, so subscribers get nothing until the first outcome. It is true after a
     * successful load and false after a failure or an offline start.
     */
    private val loadingSubject = BehaviorSubject.create<Boolean>()

    /**
     * Exposed as the subject itself, while shouldShowError is typed as a plain Observable.
     */
    val loadingState = loadingSubject
    val shouldShowError: Observable<Boolean> get() = errorSubject

    /**
     * These getters call the DAO again on every access, so each read yields a new stream or query
     * rather than a shared one.
     */
    val bridgeHistory get() = bridgeDao.observeBridgeHistory()
    val bridgeInfos get() = bridgeDao.observeBridgeInfos()
    val categories get() = bridgeDao.observeBridgeCategories()
    val categoriesSingle get() = bridgeDao.getBridgeCategories()
    val bridgeViews get() = bridgeDao.observeBridgeViews()

    /**
     * The ETag is read, the request is sent on the io scheduler, then the ETag and CDN prefix are
     * stored for every response before the body is checked. A Retrofit response whose body() is
     * null, as for a 304, therefore still runs both saves and then fails with
     * NotModifiedException.
     */
    private fun fetchBridgeOverview(): Maybe<BridgeOverview> =
        with(apiPrefs) {
            // first takes only the current stored value, so the chain makes exactly one request
            // and does not follow later ETag changes.
            getEtagObservable(OverviewEtagKey.Bridge)
                .first("") // no stored ETag yet
                .flatMap(::requestOverview)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(::saveEtag)
                .doOnSuccess(::saveCdnPrefix)
                .flatMapMaybe(::toOverviewSingle)
        }

    private fun requestOverview(
        eTag: String
    ) = stuckyiApi.bridgeOverview(eTag, stuckyiDeviceInfo.userAgent)

    /**
     * Runs before toOverviewSingle, so the header value is stored even when the response has no
     * body.
     */
    private fun saveEtag(nc: Response<BaseResult<BridgeOverview>>) {
        apiPrefs.putEtag(OverviewEtagKey.Bridge, EtagExtractor.getEtag(nc))
    }

    /**
     * The prefix is written only when body, result and cdnPrefix are all non-null; otherwise the
     * previous prefix stays.
     */
    private fun saveCdnPrefix(nc: Response<BaseResult<BridgeOverview>>) {
        nc.body()
            ?.result
            ?.cdnPrefix
            ?.let(apiPrefs.bridgeCdnPrefix()::set)
    }

    private fun toOverviewSingle(nc: Response<BaseResult<BridgeOverview>>): Maybe<BridgeOverview> {
        // Uses an error rather than Maybe.empty so that doOnError in loadBridgeList fires and
        // handleLoadError can report "not modified" as no error.
        return nc.body()?.result?.let { Maybe.just(it) } ?: Maybe.error(NotModifiedException())
    }

    /**
     * Three outcomes: NotModifiedException clears the error flag. UnknownHostException raises it
     * but keeps the ETag. Any other error raises it and resets the ETag, so the next request is
     * sent without the old ETag. Every case ends with loading false.
     */
    private fun handleLoadError(e: Throwable) {
        if (e is NotModifiedException) {
            errorSubject.onNext(false)
        } else {
            if (e is UnknownHostException) {
                // nothing to do
            } else {
                apiPrefs.resetEtag(OverviewEtagKey.Bridge)
            }
            errorSubject.onNext(true)
        }
        loadingSubject.onNext(false)
    }

    /**
     * Null lists become empty lists, and every category id is saved as selected. For example,
     * categories with ids 3 and 7 give saveSelectedIds([3, 7]).
     */
    private fun updateCategoryIndices(overview: BridgeOverview) {
        val categories = overview.categories ?: emptyList()
        val bridges = overview.bridges ?: emptyList()

        bridgeCategoryIndiceContainer.saveSelectedIds(
            categories.map { it.id }.toMutableList()
        )

        // Runs in the background and returns at once, so loadBridgeList can succeed before the
        // database write has finished.
        loadCategoriesAndBridges(categories, bridges)
    }

    /**
     * doOnSuccess callbacks run in registration order, so this comes after the category save and
     * database replace have been scheduled.
     */
    private fun markBridgeLoaded(overview: BridgeOverview) {
        apiPrefs.popEtag(OverviewEtagKey.Bridge)
        loadingSubject.onNext(true)
    }

    /**
     * The returned Maybe is cold: nothing is fetched until it is subscribed. The overview is
     * mapped to Unit, so callers only learn that a load finished.
     */
    fun loadBridgeList(): Maybe<Unit> {
        errorSubject.onNext(false)

        // When offline, error and loading-false are pushed at once. There is no early return, and
        // the same fetch chain is still returned.
        if (!DeviceUtils.isNetworkConnected()) {
            loadingSubject.onNext(false)
            errorSubject.onNext(true)
        }

        return fetchBridgeOverview()
            .doOnSuccess(::updateCategoryIndices)
            .doOnSuccess(::markBridgeLoaded)
            .doOnError(::handleLoadError)
            .map { }
    }

    fun updateBridgeVersion(bridgeId: Long, version: Long) {
        // Runs on the io scheduler and returns immediately; the caller gets no completion signal.
        Maybe.fromCallable { updateDownloadedVersion(bridgeId, version) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Blocks on the DAO lookup, so it must run off the main thread, as the io subscription above
     * ensures. If the lookup fails, a new BridgeInfo(bridgeId) is used instead, so the insert also
     * creates a missing row.
     */
    private fun updateDownloadedVersion(
        bridgeId: Long,
        version: Long
    ) {
        getBridgeInfo(bridgeId)
            .onErrorResumeNext {
                Single.just(BridgeInfo(bridgeId))
            }
            .blockingGet()
            .apply {
                downloadedVersion = version
                bridgeDao.insertBridgeInfo(this)
            }
    }

    private fun loadCategoriesAndBridges(
        categoryList: List<BridgeCategory>,
        bridgeViewList: List<BridgeView>
    ) {
        // Schedules the replace on the io scheduler and returns without waiting.
        Maybe.fromCallable {
            saveCategoriesAndBridges(categoryList, bridgeViewList)
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun saveCategoriesAndBridges(categoryList: List<BridgeCategory>, bridgeViewList: List<BridgeView>) {
        // Both lists go through one DAO call, so categories and bridges are replaced together.
        bridgeDao.replaceBridgeContents(
            categoryList,
            bridgeViewList
        )
    }

    /**
     * Returns true only when bridgeId is not -1, the user version is non-null and equal to the
     * stored downloadedVersion, and the directory has entries and a non-zero length. For example,
     * downloadedVersion 12, user version 12 and latestVersion 12 lead to a listing of bridgePath +
     * "12". listFiles returns null for a missing path, which counts as empty.
     */
    fun isDownloaded(bridgeInfo: BridgeInfo, latestVersion: Long?, userDownloadedBridgeVersion: Long?): Boolean {
        val isDownLoadedSuccess = bridgeInfo.bridgeId != -1L

        return if (isDownLoadedSuccess && userDownloadedBridgeVersion != null && userDownloadedBridgeVersion == bridgeInfo.downloadedVersion) {
            val bridgePath = StoragePaths.bridgePath + latestVersion.toString()
            val bridgeFile = File(bridgePath)
            val bridgeList = bridgeFile.listFiles()

            val isDirEmpty = bridgeList.isNullOrEmpty() || bridgeFile.length() == 0L

            !isDirEmpty
        } else {
            false
        }
    }

    /**
     * upsertThread is shared with saveHistory and both history deletes, so these writes run one at
     * a time in submission order. The Maybe is cold until it is subscribed.
     */
    fun removeBridge(bridgeId: Long): Maybe<Unit> =
        Maybe.fromCallable { deleteBridgeById(bridgeId) }.subscribeOn(upsertThread)

    private fun deleteBridgeById(bridgeId: Long) {
        bridgeDao.deleteBridgeHistoryById(bridgeId)
    }

    fun saveHistory(bridgeHistory: BridgeHistory) {
        // Subscribed here as fire-and-forget; callers get no completion signal.
        Maybe.fromCallable {
            saveBridgeHistory(bridgeHistory)
        }
            .subscribeOn(upsertThread)
            .subscribe()
    }

    private fun saveBridgeHistory(bridgeHistory: BridgeHistory) {
        bridgeDao.insertBridgeHistory(bridgeHistory)
    }

    fun checkDownloaded(selectedBridge: Long?, userDownloadedBridgeVersion: Long?): Single<Boolean> {
        // A null id answers false without touching the database.
        if (selectedBridge == null) {
            return Single.just(false)
        }

        // A failed lookup falls back to a fresh BridgeInfo for the id. The id is also passed as
        // latestVersion, so the directory checked is bridgePath followed by that id.
        return getBridgeInfo(selectedBridge)
            .onErrorResumeNext {
                Single.just(BridgeInfo(selectedBridge))
            }
            .map {
                isDownloaded(
                    bridgeInfo = it,
                    latestVersion = selectedBridge,
                    userDownloadedBridgeVersion = userDownloadedBridgeVersion
                )
            }

    }

    /** Removes the histories stamped at or before time (the DAO's delete takes the cutoff). */
    fun deleteHistoriesBefore(time: Long): Observable<Unit> =
        Observable.fromCallable { bridgeDao.deleteBridgeHistory(time) }.subscribeOn(upsertThread)

    /**
     * Cold Completable that runs on the shared single-thread scheduler once subscribed.
     */
    fun deleteAllHistories(): Completable =
        Completable.fromAction { bridgeDao.clearBridgeHistory() }.subscribeOn(upsertThread)

    /**
     * Plain DAO lookup; both callers in this class replace any error with a new BridgeInfo.
     */
    fun getBridgeInfo(bridgeId: Long): Single<BridgeInfo> =
        bridgeDao.getBridgeInfo(bridgeId)

    fun getBridgeView(bridgeId: Long): Single<BridgeView> {
        return bridgeDao.getBridgeView(bridgeId)
    }

    companion object {
        /**
         * Lives in the companion object, so every repository instance queues its writes on this
         * one thread.
         */
        private val upsertThread =
            Schedulers.from(Executors.newSingleThreadExecutor())
    }
}
