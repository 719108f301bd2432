/*
 * Fetches the cover-template overview from the API, stores its etag and prefixes, and replaces the
 * stored categories, category indices and templates through the DAO. It also records each
 * template's download phase in CoverTemplateInfo rows and checks the template files on disk. Data
 * flows from fetchCoverTemplateOverview to loadCoverTemplateList, then saveOverview, then
 * replaceAllTemplates. The stored Cover etag in apiPrefs is shared state: it is read before each
 * request, written on each response, and popped or reset depending on the outcome. Database writes
 * and the load's side effects are queued on one shared single-thread scheduler, so they run one at
 * a time in submission order.
 */
package unnamed

import io.reactivex.subjects.Subject
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.DownloadStatus
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateCategory
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateOverview
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.CoverTemplateDao
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.model.CoverTemplateInfo
import com.quavetia.stuckyi.data.local.model.DownloadPhase
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

import java.io.File
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.Executors
import javax.inject.Inject

class CoverTemplateRepository @Inject constructor() {

    @Inject
    lateinit var coverTemplateDao: CoverTemplateDao
    @Inject
    lateinit var stuckyiApi: StuckyiApi
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var templateEditor: TemplateAssetDownloader

    @Inject
    lateinit var commonPrefs: CommonPrefs

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var localTemplateStore: DebugSettings

    companion object {
        /**
         * It lives in the companion object, so every instance shares this one thread. The overview
         * save, the info upsert and the success and error side effects of loadCoverTemplateList
         * are therefore never run concurrently.
         */
        private val singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }

    private fun fetchCoverTemplateOverview(): Maybe<CoverTemplateOverview> {
        // The device level code is upper-cased with the default locale and sent with the overview
        // request.
        val deviceLevelString = DeviceInfo.getDeviceLevel().code.uppercase(Locale.getDefault())

        // The etag and the AB test group are each read once from their first emission. If a stream
        // completes without emitting, an empty string is used instead.
        return apiPrefs.getEtagObservable(OverviewEtagKey.Cover).first("")
            .flatMap { etag ->
                commonPrefs.observeContentAbTestGroup().first("").map { abGroup -> Pair(etag, abGroup) }
            }
            .flatMap { (etag, abGroup) ->
                stuckyiApi.coverTemplateOverview(etag, stuckyiDeviceInfo.getUserAgent(), abGroup, deviceLevelString)
            }
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // These three side effects run in order on every response, before the body is
                // checked. A bodiless response still saves whatever etag EtagExtractor returns.
                saveEtag(it)
            }
            .doOnSuccess {
                // The prefix is written only when the response carries one, so an absent value
                // keeps the previous stored prefix.
                saveCdnPrefix(it)
            }
            .doOnSuccess {
                saveSharePreviewPrefix(it)
            }
            .flatMapMaybe {
                // A missing body or result becomes NotModifiedException, which
                // loadCoverTemplateList treats as "keep the stored etag".
                it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.error(NotModifiedException())
            }
    }

    private fun saveCdnPrefix(nc: Response<BaseResult<CoverTemplateOverview>>) {
        nc.body()?.result?.cdnPrefix?.let {
            apiPrefs.templateCdnPrefix().set(it)
        }
    }

    private fun saveSharePreviewPrefix(nc: Response<BaseResult<CoverTemplateOverview>>) {
        nc.body()?.result?.sharePreviewPrefix?.let {
            apiPrefs.getSharePreviewPrefix().set(it)
        }
    }

    private fun saveEtag(nc: Response<BaseResult<CoverTemplateOverview>>) {
        apiPrefs.putEtag(OverviewEtagKey.Cover, EtagExtractor.getEtag(nc))
    }

    private fun saveOverviewResult(overview: CoverTemplateOverview) {
        // Null sections are passed on as empty lists rather than being skipped.
        saveOverview(
            overview.categories ?: listOf(),
            overview.categoryIndices ?: listOf(),
            overview.coverTemplates ?: listOf()
        )
    }

    private fun markOverviewLoaded(overview: CoverTemplateOverview) {
        // This runs after saveOverviewResult on the single thread. The queued database replacement
        // only runs once the current callback returns, so this pop happens before the DAO write.
        apiPrefs.popEtag(OverviewEtagKey.Cover)
    }

    fun saveOverview(
        templateCategoryList: List<CoverTemplateCategory>,
        categoryIndices: List<CoverTemplateCategoryIndex>,
        templateViewList: List<CoverTemplateView>
    ) {
        // Indices without a position are dropped, and initPrimaryKey is called in place on each
        // kept one. For example, three indices with one null position leave two to save.
        categoryIndices
            .filter { it.position != null }
            .map {
                it.apply { initPrimaryKey() }
            }.also { list ->
                Maybe.fromCallable {
                    saveCoverTemplates(
                        templateCategoryList,
                        list,
                        templateViewList
                    )
                }
                    .subscribeOn(singleThreadScheduler)
                    .subscribe()
            }
    }

    private fun saveCoverTemplates(
        templateCategoryList: List<CoverTemplateCategory>,
        indices: List<CoverTemplateCategoryIndex>,
        templateViewList: List<CoverTemplateView>
    ) {
        // All three lists go to the DAO in a single call.
        coverTemplateDao.replaceAllTemplates(templateCategoryList, indices, templateViewList)
    }

    /**
     * Emits Unit on success. Errors still reach the subscriber after the etag handling below.
     */
    fun loadCoverTemplateList(): Maybe<Unit> =
        fetchCoverTemplateOverview()
            .observeOn(singleThreadScheduler)
            .doOnSuccess {
                saveOverviewResult(it)
            }
            .doOnSuccess {
                markOverviewLoaded(it)
            }
            .doOnError {
                // Any other error resets the Cover etag.
                if (it is NotModifiedException || it is UnknownHostException) {
                    // not modified or offline: keep the stored etag
                } else {
                    apiPrefs.resetEtag(OverviewEtagKey.Cover)
                }
            }
            .map {

            }

    fun prepareCoverMeta(templateId: Long, groupId: Long, statusDispatch: Subject<Pair<DownloadStatus, Long>>?): Maybe<CoverMeta> {
        // Delegates to the downloader's coverMetaLoader and exposes the result as a Maybe.
        return stickerDownloader.coverMetaLoader.invoke(templateId, groupId, statusDispatch).toMaybe()
    }

    fun upsertCoverTemplateInfo(templateId: Long, versionId: Long, downloadPhase: DownloadPhase) {
        Maybe.fromCallable {
            // If loading the stored info fails, a fresh CoverTemplateInfo for the id is used.
            // blockingGet is called on the single-thread scheduler, not the caller's thread. The
            // version for the given phase is updated and the row is inserted.
            getCoverTemplateInfo(templateId).onErrorResumeNext { Single.just(CoverTemplateInfo(templateId)) }.blockingGet().apply {
                updateVersionByPhase(downloadPhase, versionId)
            }.also {
                coverTemplateDao.insertCoverTemplateInfo(it)
            }
            Unit
        }.subscribeOn(singleThreadScheduler).subscribe()
    }

    /**
     * A null id is INVALID. Otherwise the stored phase is kept only when coverTemplateId is not
     * -1, that phase is not INVALID, and the folder coverPath plus id lists both
     * template_info.json and template_data.json.
     */
    fun checkDownloadPhase(id: Long?, receivedTemplateId: Long?): Single<DownloadPhase> {
        if (id == null) {
            return Single.just(DownloadPhase.INVALID)
        }
        return getCoverTemplateInfo(id).onErrorResumeNext { Single.just(CoverTemplateInfo(id)) }.map {
            val result = it.downloadPhase(receivedTemplateId)
            if (it.coverTemplateId != -1L && it.downloadPhase(receivedTemplateId) != DownloadPhase.INVALID) {
                // 기본 템플릿 데이터 파일이 존재하는지 확인한다.
                val templatePath = StoragePaths.coverPath + id
                // listFiles returns null when the path is not a readable directory, which counts
                // as INVALID.
                val fileDataArray = File(templatePath).listFiles() ?: return@map DownloadPhase.INVALID

                if (fileDataArray.isEmpty()) {
                    DownloadPhase.INVALID
                } else if (!fileDataArray.contains(File("$templatePath/template_info.json")) ||
                    !fileDataArray.contains(File("$templatePath/template_data.json"))
                ) {
                    DownloadPhase.INVALID
                } else {
                    result
                }
            } else {
                DownloadPhase.INVALID
            }
        }
    }

    /**
     * Null or -1 ids are false. Otherwise this is true only when the folder exists, is not empty
     * and holds template_data.json. Unlike checkDownloadPhase, template_info.json is not required.
     */
    fun hasTemplateData(templateId: Long?): Boolean {
        return when {
            templateId == null -> false
            templateId == -1L -> false
            else -> {
                val templatePath = StoragePaths.coverPath + templateId
                val file = File(templatePath)
                val fileDataArray = file.listFiles()
                when {
                    fileDataArray == null -> false
                    fileDataArray.isEmpty() -> false
                    !fileDataArray.contains(File("$templatePath/template_data.json")) -> {
                        file.length() > 0
                        false
                    }
                    else -> true
                }
            }
        }
    }

    fun observeDownloadProgress(
        requestVideoId: Long,
        requestMusicId: Long,
        onComplete: ((Unit) -> Unit)?,
        onProgress: (Long) -> Unit,
        onError: (Throwable) -> Unit,
        onProgress2: (Long, DownloadPhase) -> Unit
    ): Maybe<Triple<Long, Long, Boolean>> {
        // checkDownloadPhase and upsertCoverTemplateInfo are passed as callbacks, so the
        // downloader reads and records phases through this repository.
        return stickerDownloader.downloadCoverTemplate(
            requestVideoId,
            requestMusicId,
            ::checkDownloadPhase,
            ::upsertCoverTemplateInfo,
            onComplete,
            onProgress,
            onError,
            onProgress2
        )
    }

    fun observeCategoryIndices(): Flowable<List<CoverTemplateCategoryIndex>> {
        // These three streams come straight from the DAO with no scheduler applied here.
        return coverTemplateDao.loadCategoryIndices()
    }

    fun observeCategories(): Flowable<List<CoverTemplateCategory>> {
        return coverTemplateDao.loadTemplateCategories()
    }

    fun observeCoverTemplates(): Flowable<List<CoverTemplateView>> {
        return coverTemplateDao.loadTemplateViews()
    }
    
    /**
     * DB에서 Template 정보 가져오기
     */
    fun getCoverTemplateInfo(templateId: Long): Single<CoverTemplateInfo> {
        // Callers in this class treat an error from this Single as missing info and substitute a
        // fresh CoverTemplateInfo.
        return coverTemplateDao.loadCoverTemplateInfo(templateId)
    }
}
