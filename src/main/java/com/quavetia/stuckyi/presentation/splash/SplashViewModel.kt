/*
 * Runs the app's startup work behind the splash screen. Right after member injection, it looks for
 * a non-software HEVC decoder on an io thread and writes the result into HevcCapability.
 * loadSplashData then starts many repository loads at once. The store overview waits until the
 * sticker overview state turns true and five other loading states have each emitted once. Once the
 * store data reports it is initialized, a 2000 ms delay follows, and then expressions and
 * background categories load. The background result is published on the repository's result
 * subject, and the stored background etag is updated to match.
 */
package com.quavetia.stuckyi.presentation.splash

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.codec.common.CodecSupport
import com.quavetia.plugin.media.codec.common.MediaCodecQuery
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.monitor.ErrorLogger
import com.quavetia.stuckyi.common.report.log.NLog
import com.quavetia.stuckyi.data.api.model.BackgroundOverview
import com.quavetia.stuckyi.data.api.model.BannerOverview
import com.quavetia.stuckyi.data.api.model.CategoryData
import com.quavetia.stuckyi.data.api.model.DownloadableLibGroup
import com.quavetia.stuckyi.data.api.model.NoticeOverview
import com.quavetia.stuckyi.data.api.model.StuckyiBasicInfo
import com.quavetia.stuckyi.data.api.model.store.StoreOverview
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SampleProjectPrefs
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.push.DefaultPushHandler
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingRepository
import java.util.concurrent.TimeUnit
import io.reactivex.BackpressureStrategy
import unnamed.BannerRepository
import unnamed.BasicInfoRepository
import unnamed.BridgeRepository
import io.reactivex.disposables.CompositeDisposable
import unnamed.CoverTemplateRepository
import unnamed.FeatureFlagSource
import unnamed.FilterRepository
import unnamed.HevcCapability
import unnamed.MigrationRunner
import unnamed.NewContentBadgeHelper
import unnamed.NoticeSplashManager
import unnamed.ProjectNoticeManager
import unnamed.ProjectRepository
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import unnamed.AudioRepository
import io.reactivex.subjects.PublishSubject
import unnamed.BackgroundRepository
import unnamed.ExpressionPackManager
import unnamed.NotModifiedException
import unnamed.SenseTimeLibManager
import unnamed.StickerOverviewLoader
import unnamed.StickerRepository
import unnamed.StoreRepository
import unnamed.TemplateRepository
import unnamed.VoiceChangeRepository
import javax.inject.Inject

class SplashViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    val tickSubject: PublishSubject<Long> = PublishSubject.create()

    @Inject

    lateinit var stuckyiPreference: com.quavetia.stuckyi.common.component.AppPreferences
    @Inject
    lateinit var commonPrefs: CommonPrefs
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var sampleProjectPrefs: SampleProjectPrefs

    @Inject

    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var migrationHelper: MigrationRunner
    @Inject
    lateinit var libRepository: SenseTimeLibManager
    @Inject
    lateinit var errorLogger: ErrorLogger

    @Inject

    lateinit var projectRepository: ProjectRepository

    @Inject

    lateinit var noticeRepository: ProjectNoticeManager

    @Inject

    lateinit var bridgeRepository: BridgeRepository
    @Inject
    lateinit var audioRepository: AudioRepository
    @Inject
    lateinit var backgroundRepository: BackgroundRepository
    @Inject
    lateinit var filterRepository: FilterRepository
    @Inject
    lateinit var templateRepository: TemplateRepository
    @Inject
    lateinit var coverTemplateRepository: CoverTemplateRepository
    @Inject
    lateinit var bannerRepository: BannerRepository
    @Inject
    lateinit var noticeSplashRepository: NoticeSplashManager
    @Inject
    lateinit var stickerRepository: StickerRepository
    @Inject
    lateinit var expressionRepository: ExpressionPackManager
    @Inject
    lateinit var storeRepository: StoreRepository
    @Inject
    lateinit var commonRepository: BasicInfoRepository
    @Inject
    lateinit var tokenChecker: DefaultPushHandler
    @Inject
    lateinit var abTestGroupSetter: FeatureFlagSource
    @Inject
    lateinit var voiceChangeRepository: VoiceChangeRepository
    @Inject
    lateinit var menuSettingRepository: MenuSettingRepository
    @Inject
    lateinit var newContentNoticeRepository: NewContentBadgeHelper

    private val disposables = CompositeDisposable()
    /**
     * Points at the HevcCapability object; the decoder check reads its availability from it and
     * writes its supported flag back to it.
     */
    private val hevcCapability = HevcCapability

    /**
     * Under javax.inject, injected methods run after field injection, so the HEVC check starts
     * without any explicit call from the screen.
     */
    @Inject
    fun checkHevcSupport() {
        detectHevcSupport()
    }

    private fun detectHevcSupport() {
        // When the capability reports unavailable, no check runs and setHevcSupported is never
        // called.
        if (!hevcCapability.isAvailable()) return
        // Codec enumeration runs on the io scheduler, and the result callbacks also run there
        // because there is no observeOn.
        Single.fromCallable { isHevcDecodable() }
            .subscribeOn(Schedulers.io())
            .subscribe(::onHevcSupportChecked, ::onHevcCheckFailed)
    }

    /**
     * True when at least one HEVC codec passes HevcCodecFilter. A device that lists only software
     * HEVC decoders gets an empty list and therefore false.
     */
    private fun isHevcDecodable(): Boolean =
        MediaCodecQuery.findCodecs(
            MediaFormat.MIMETYPE_VIDEO_HEVC,
            HevcCodecFilter
        ).isNotEmpty()

    private fun onHevcSupportChecked(support: Boolean) {
        hevcCapability.setHevcSupported(support)
        Log.d("SplashViewModel", "H265:$support")
        // Only the unsupported case is reported, with the manufacturer, model and SDK level so
        // devices can be told apart.
        if (!support) {
            NLog.logError(
                "H265 Not Support",
                "manufacturer:${Build.MANUFACTURER}, model:${Build.MODEL}, version:${Build.VERSION.SDK_INT}"
            )
        }
    }

    /**
     * Any failure in the codec query is stored as "not supported", so the flag is still set on
     * error.
     */
    private fun onHevcCheckFailed(e: Throwable) {
        e.printStackTrace()
        hevcCapability.setHevcSupported(false)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun flushErrorLog() {
        errorLogger.startCrashLogging()
    }

    /**
     * Hands the preferences and repositories to the migration runner and returns its Maybe to the
     * caller.
     */
    fun runMigration(): Maybe<Unit> =
        migrationHelper.runMigrations(
            commonPrefs,
            apiPrefs,
            sampleProjectPrefs,
            noticeSplashRepository,
            projectRepository,
            stickerRepository,
            noticeRepository,
            tokenChecker,
            abTestGroupSetter,
            menuSettingRepository,
            backgroundRepository,
            filterRepository,
            stuckyiPreference
        )

    /**
     * Returns false when the "termsAgree" key has never been written.
     */
    fun hasAgreedTerms(): Boolean = stuckyiPreference.getBoolean("termsAgree", false)

    /**
     * Needs every lateinit field injected before it is called. tokenNeedToUpdate only decides
     * whether templates and cover templates load in onTokenCheckDone.
     */
    fun loadSplashData(tokenNeedToUpdate: Boolean) {
        commonRepository.updateLocale()
        commonRepository.observeBasicInfo().subscribe(::onBasicInfoLoaded, ::logInfoError)

        // doOnEvent fires on both success and error, so the token check and the loads that follow
        // it run even if fetching the feature flags fails.
        abTestGroupSetter.observeEnabled()
            .doOnEvent { _, _ -> onTokenCheckDone(tokenNeedToUpdate) }
            .subscribe({}, { it.printStackTrace() })

        // The store overview is fetched only after every local overview has reported its state
        Single.zip(
            stickerRepository.overviewState.toFlowable(BackpressureStrategy.LATEST).filter { isTrue(it) }.firstOrError(),
            audioRepository.soundLoadingState.toFlowable(BackpressureStrategy.LATEST).firstOrError(),
            audioRepository.sfxLoadingState.toFlowable(BackpressureStrategy.LATEST).firstOrError(),
            filterRepository.loadingState.toFlowable(BackpressureStrategy.LATEST).firstOrError(),
            bridgeRepository.loadingState.toFlowable(BackpressureStrategy.LATEST).firstOrError(),
            voiceChangeRepository.getVoiceChangeComplete().toFlowable(BackpressureStrategy.LATEST).firstOrError(),
            { b1, b2, b3, b4, b5, b6 -> combineReadyFlags(b1, b2, b3, b4, b5, b6) }
        ).subscribeOn(Schedulers.io())
            .flatMap(::fetchStoreOverview)
            .subscribe({ logStoreOverview(it) }, { it.printStackTrace() })

        // The calls from here on start in parallel and are not awaited; their results do not gate
        // the store overview.
        libRepository.fetchLibGroup().subscribe(::onLibGroupLoaded, ::logDownloadError)
        audioRepository.observeOverviews(newContentNoticeRepository)
        bridgeRepository.loadBridgeList().subscribe()
        filterRepository.loadFilters(stickerDownloader)
        voiceChangeRepository.refresh()

        noticeSplashRepository.fetchNoticeOverview()
            .subscribe(::onNoticeLoaded, ::logExpressionError)

        // Waits for the first true initialization flag and then delays 2000 ms. delay uses the
        // computation scheduler, so onStoreDataInitialized runs on a computation thread.
        storeRepository.getStoreDataInitialized()
            .filter { isStoreReady(it) }
            .firstOrError()
            .delay(2000, TimeUnit.MILLISECONDS)
            .subscribe({ onStoreDataInitialized(it) }, { it.printStackTrace() })
    }

    /**
     * Identity predicate: the sticker filter passes only true, so a false overview state keeps the
     * zip waiting.
     */
    private fun isTrue(value: Boolean): Boolean = value

    /**
     * The flags are ignored and Unit is returned, so the zip acts only as a barrier that waits for
     * all six sources. If any source ends without emitting, firstOrError fails the zip and the
     * store overview is never requested.
     */
    private fun combineReadyFlags(
        loadSticker: Boolean,
        preLoadSound: Boolean,
        loadSfx: Boolean,
        loadFilter: Boolean,
        preLoadBridge: Boolean,
        loadVoiceChange: Boolean
    ) {}

    /**
     * The Unit from the zip is ignored; it only signals that the barrier has passed.
     */
    private fun fetchStoreOverview(tuple: Unit) = run {
        Log.d("SplashViewModel", "observe overviewState flatMap")
        storeRepository.loadStoreOverview()
    }

    private fun logStoreOverview(overview: StoreOverview) {
        Log.d("SplashViewModel", "observe overviewState subscribe")
    }

    private fun onBasicInfoLoaded(info: StuckyiBasicInfo) {}

    private fun onLibGroupLoaded(group: DownloadableLibGroup) {}

    private fun logInfoError(e: Throwable) { e.printStackTrace() }

    private fun logDownloadError(e: Throwable) { e.printStackTrace() }

    /**
     * Both branches load the sticker overview. Templates and cover templates load only when the
     * token does not need updating, and banners load in every case.
     */
    private fun onTokenCheckDone(tokenNeedToUpdate: Boolean) {
        tokenChecker.checkToken()

        if (!tokenNeedToUpdate) {
            StickerOverviewLoader.load(stickerRepository, stickerDownloader, newContentNoticeRepository)

            templateRepository.loadOverview(noticeRepository).subscribe({}, { it.printStackTrace() })
            coverTemplateRepository.loadCoverTemplateList().subscribe({}, { it.printStackTrace() })
        } else {
            StickerOverviewLoader.load(stickerRepository, stickerDownloader, newContentNoticeRepository)
        }

        bannerRepository.fetchBannerOverview().subscribe({ onBannerLoaded(it) }, ::logBannerError)
    }

    private fun onNoticeLoaded(notice: NoticeOverview) {}

    private fun onBannerLoaded(overview: BannerOverview) {}

    private fun logBannerError(e: Throwable) { e.printStackTrace() }

    private fun logExpressionError(e: Throwable) { e.printStackTrace() }

    private fun isStoreReady(initialized: Boolean): Boolean = initialized

    /**
     * The sticker category prepare is requested before expressions load. The expression load and
     * the background load then run independently of each other.
     */
    private fun onStoreDataInitialized(initialized: Boolean) {
        Log.d("SplashViewModel", "storeDataInitialized")

        stickerRepository.requestCategoryPrepare()
        // Automatic expression downloads are requested only after all expressions have loaded
        // successfully.
        expressionRepository.loadAllExpressions(stickerDownloader)
            .doOnSuccess { refreshStickerDownloads(it) }
            .subscribe({}, ::logExpressionError)

        // mergeBackgroundCategories runs inside doOnSuccess, so categories are saved before true
        // is published. If the merge throws, the error goes to onBackgroundLoadFailed instead.
        backgroundRepository.getOverview()
            .doOnSuccess { mergeBackgroundCategories(it) }
            .subscribe({ onBackgroundsLoaded(it) }, { onBackgroundLoadFailed(it) })
    }

    private fun onBackgroundsLoaded(overview: BackgroundOverview) {
        // A successful load publishes true and pops the background etag entry in apiPrefs.
        backgroundRepository.resultSubject.onNext(true)
        backgroundRepository.apiPrefs.popEtag(OverviewEtagKey.Background)
    }

    private fun onBackgroundLoadFailed(e: Throwable) {
        // NotModifiedException counts as success because the stored backgrounds are still current;
        // any other error publishes false. The etag is reset in both failure cases.
        backgroundRepository.resultSubject.onNext(e is NotModifiedException)
        backgroundRepository.apiPrefs.resetEtag(OverviewEtagKey.Background)
        e.printStackTrace()
    }

    private fun refreshStickerDownloads(code: Unit) {
        stickerDownloader.requestExpressionAutoDownload()
    }

    /**
     * Categories without background ids are dropped, and order comes from position in the filtered
     * list. For example, given A, an empty B and C, A gets order 0 and C gets order 1. Every kept
     * category is marked new.
     */
    private fun mergeBackgroundCategories(overview: BackgroundOverview) {
        val rawCats = overview.categories.filter(::isBackgroundCategory)

        val categories = ArrayList<BackgroundImageCategory>(rawCats.size)
        var index = 0
        for (category in rawCats) {
            categories += BackgroundImageCategory().apply {
                this.id = category.id
                this.itemList.addAll(category.backgroundIds)
                this.title = category.title
                this.isNew = true
                this.order = index++
                this.isTemplateCategory = category.isTemplateCategory
                this.type = category.type
            }
        }

        // Saving happens before downloading missing files, and downloads resolve against the
        // overview's cdnPrefix.
        backgroundRepository.saveBackgrounds(categories, overview.backgrounds)
        backgroundRepository.downloadMissing(overview.cdnPrefix, overview.backgrounds)
    }

    private fun isBackgroundCategory(cat: CategoryData): Boolean =
        cat.backgroundIds.isNotEmpty()

    /**
     * Accepts a codec only when CodecSupport does not classify its name as a software codec.
     */
    private object HevcCodecFilter : (MediaCodecInfo, CodecCapabilities) -> Boolean {
        override fun invoke(info: MediaCodecInfo, capabilities: CodecCapabilities): Boolean =
            !CodecSupport.isSoftwareCodecName(info.name)
    }
}
