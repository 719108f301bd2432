package unnamed

import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.template.TemplateOverview
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.StyleInfoStore
import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo
import com.quavetia.stuckyi.data.local.model.StyleInfo
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.DownloadStatus
import com.quavetia.stuckyi.data.local.model.DownloadPhase
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import io.reactivex.Maybe
import io.reactivex.subjects.Subject
import java.io.File
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import javax.inject.Inject

/**
 * The styles of the style screen: the styles a project has used (local database) and the style
 * list the server picks for a set of clips (their durations and the project ratio).
 */
class StyleRepository @Inject constructor() {

    @Inject
    lateinit var stuckyiApi: StuckyiApi
    @Inject
    lateinit var styleDao: StyleInfoStore
    @Inject
    lateinit var commonPrefs: CommonPrefs
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var contentDownloader: ContentDownloader

    /**
     * The list fetched ahead by updateContentDurations, with the ratio and durations it was asked
     * for; loadStyleOverview hands it out once for the same request.
     */
    private var prepared: Triple<Double, List<Long>, Single<TemplateOverview>>? = null

    fun observeStyleInfos(): Flowable<List<StyleInfo>> = styleDao.allStyleInfos

    fun deleteProject(projectId: String) {
        Completable.fromAction { styleDao.deleteProjectStyle(projectId) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }

    fun saveProjectStyle(info: ProjectStyleInfo) {
        Completable.fromAction { styleDao.insertProjectStyle(info) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }

    /**
     * The style stored for the project; ProjectStyleInfo.EMPTY when it has none.
     */
    fun getProjectStyleInfo(projectId: String): Single<ProjectStyleInfo> =
        styleDao.findProjectStyle(projectId)
            .map { it ?: ProjectStyleInfo.EMPTY }
            .onErrorReturnItem(ProjectStyleInfo.EMPTY)
            .subscribeOn(Schedulers.io())

    /**
     * The style list for clips of these durations (milliseconds) in a project of this ratio.
     */
    fun loadStyleOverview(ratio: Double, mediaInfos: List<MediaPlayInfo>): Single<TemplateOverview> {
        val durations = mediaInfos.map { it.duration }
        prepared?.let { (preparedRatio, preparedDurations, request) ->
            prepared = null
            if (preparedRatio == ratio && preparedDurations == durations) return request
        }
        return requestStyles(ratio, durations)
    }

    /**
     * A style landing (a link naming style contents) opens the style screen on a new project:
     * the list for its clips is requested now, so the screen has it when it opens.
     */
    fun updateContentDurations(ratio: Double, durationsInMillis: List<Long>, contentIds: List<Long>) {
        prepared = Triple(ratio, durationsInMillis, requestStyles(ratio, durationsInMillis).cache().also { it.subscribe({}, Throwable::printStackTrace) })
    }

    private fun requestStyles(ratio: Double, durations: List<Long>): Single<TemplateOverview> {
        val deviceLevel = DeviceInfo.getDeviceLevel().code.uppercase(Locale.getDefault())
        return commonPrefs.observeContentAbTestGroup().first("")
            .flatMap { abGroup ->
                stuckyiApi.templateStyleWithCategory(stuckyiDeviceInfo.getUserAgent(), abGroup, deviceLevel, durations, ratio)
            }
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.body()?.result ?: throw NotModifiedException()
            }
    }
    /**
     * How far the files of the style's [version] are on this device. The stored phase stands only
     * while the style's template_data.json is on disk; anything else is INVALID (download again).
     */
    fun checkDownloadPhase(styleId: Long, version: Long): Single<DownloadPhase> =
        styleDao.findStyleInfo(styleId)
            .map { info ->
                val phase = info?.downloadPhase(version) ?: DownloadPhase.INVALID
                val path = ContentDownloader.stylePath(styleId, version)
                if (phase == DownloadPhase.INVALID || !File(path, "template_data.json").exists()) {
                    DownloadPhase.INVALID
                } else {
                    phase
                }
            }
            .onErrorReturnItem(DownloadPhase.INVALID)

    /** Records that the style's [version] has reached [downloadPhase] (and the phases below it). */
    fun upsertStyleInfo(styleId: Long, version: Long, downloadPhase: DownloadPhase) {
        styleDao.findStyleInfo(styleId)
            .map { it ?: StyleInfo(styleId) }
            .onErrorReturnItem(StyleInfo(styleId))
            .map { it.apply { updateVersionByPhase(downloadPhase, version) } }
            .subscribeOn(Schedulers.io())
            .subscribe({ styleDao.saveStyleInfo(it) }, Throwable::printStackTrace)
    }

    /**
     * Downloads the style's files (the zip, then the video transcoding), resuming from the phase
     * already reached. Emits (styleId, version, success); a failure goes to [onError] and emits
     * false.
     */
    fun downloadStyle(
        styleId: Long,
        version: Long,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
        onPhaseChanged: ((Long, DownloadPhase) -> Unit)?
    ): Maybe<Triple<Long, Long, Boolean>> =
        contentDownloader.downloadStyle(
            styleId,
            version,
            ::checkDownloadPhase,
            ::upsertStyleInfo,
            onStart,
            onEnd,
            onError,
            onPhaseChanged
        )

    /**
     * Reads the downloaded style's template meta from its folder; READY or ERROR goes to
     * [statusDispatch] when one is given.
     */
    fun prepareStyleMeta(
        styleId: Long,
        version: Long,
        statusDispatch: Subject<Pair<DownloadStatus, Long>>?
    ): Maybe<TemplateMeta> =
        Single.fromCallable { TemplateMetaLoader.loadTemplateMeta(ContentDownloader.stylePath(styleId, version)) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { statusDispatch?.onNext(DownloadStatus.READY to styleId) }
            .doOnError { statusDispatch?.onNext(DownloadStatus.ERROR to styleId) }
            .toMaybe()
}
