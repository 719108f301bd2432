/*
 * Drives the home screen: it keeps the selected tab and the store's new-item flag in LiveData, and
 * it turns stored notices into ordered popup lists. It also starts and chains the loading of the
 * app's content overviews. A screen calls observeRepositories to forward repository streams into
 * tabState, storeHasNewItem and the banner flag, and calls loadData to begin loading. loadData
 * runs its loads in stages: sticker, template and banner loads wait for the feature-flag call, the
 * store overview waits for six first loading states, and the expression and background refresh
 * waits for the store to finish loading and then two more seconds. Subscriptions added to
 * compositeDisposable end in onCleared.
 */
package com.quavetia.stuckyi.presentation.home

import android.app.Application
import io.reactivex.rxkotlin.addTo
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.b612.android.utils.DeviceLevel
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.SplashExposureType
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SampleProjectPrefs
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.SplashResult
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AudioRepository
import unnamed.BackgroundRepository
import unnamed.BannerRepository
import unnamed.BasicInfoRepository
import unnamed.BridgeRepository
import unnamed.CoverTemplateRepository
import unnamed.EventTracker
import unnamed.ExpressionPackManager
import unnamed.FeatureFlagSource
import unnamed.FilterRepository
import unnamed.NewContentBadgeHelper
import unnamed.NoticeSplashManager
import unnamed.NotModifiedException
import unnamed.ProjectNoticeManager
import unnamed.ProjectRepository
import unnamed.SenseTimeLibManager
import unnamed.StickerOverviewLoader
import unnamed.StickerRepository
import unnamed.StoreRepository
import unnamed.TemplateRepository
import unnamed.VoiceChangeRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Repositories arrive by field injection, so observeRepositories, loadData and any getter that
 * reads them throw UninitializedPropertyAccessException if called before injection has run.
 */
class HomeViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    enum class HomeTab {
        PROJECT,
        TEMPLATE,
        STORE
    }

    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var projectRepository: ProjectRepository
    @Inject
    lateinit var stickerRepository: StickerRepository

    /** 필터 정보를 조회할 필요가 있는 객체 */
    @Inject
    lateinit var filterRepository: FilterRepository

    /** 배경 정보를 조회할 필요가 있는 객체 */
    @Inject
    lateinit var backgroundRepository: BackgroundRepository

    /** 오디오 정보를 조회할 필요가 있는 객체 */
    @Inject
    lateinit var audioRepository: AudioRepository

    /** 템플릿 정보를 조회할 필요가 있는 객체 */
    @Inject
    lateinit var templateRepository: TemplateRepository

    /** Bridging (배경 합성) 정보를 조회할 필요가 있는 객체 */
    @Inject
    lateinit var bridgeRepository: BridgeRepository

    /** Expression 정보를 가질 필요가 있는 객체 */
    @Inject
    lateinit var expressionRepository: ExpressionPackManager

    /** 스티커 다운로더를 가질 필요가 있는 객체 */
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /** 유저 디바이스에 저장된 정보를 관리할 필요가 있는 객체 */
    @Inject
    lateinit var sampleProjectPrefs: SampleProjectPrefs
    @Inject
    lateinit var bannerRepository: BannerRepository
    @Inject
    lateinit var noticeSplashRepository: NoticeSplashManager
    @Inject
    lateinit var libRepository: SenseTimeLibManager
    @Inject
    lateinit var storeRepository: StoreRepository
    @Inject
    lateinit var abTestGroupSetter: FeatureFlagSource
    @Inject
    lateinit var commonPrefs: CommonPrefs
    @Inject
    lateinit var commonRepository: BasicInfoRepository
    @Inject
    lateinit var newContentNoticeRepository: NewContentBadgeHelper
    @Inject
    lateinit var coverTemplateRepository: CoverTemplateRepository
    @Inject
    lateinit var voiceChangeRepository: VoiceChangeRepository

    /**
     * Holds only the subscriptions attached with addTo; onCleared disposes them, and any other
     * subscription in this class is not tracked here.
     */
    private val compositeDisposable = CompositeDisposable()

    val tabState = MutableLiveData<HomeTab>()

    val hasNewItem = MutableLiveData<Boolean>()

    /**
     * Splits the stored POPUP and FULL_SPLASH results into two lists, each kept only when
     * updateAndCheckAvailable returns true, and always puts full splashes ahead of popups.
     */
    fun getPopupSplashes(): Flowable<List<SplashResult>> =
        noticeSplashRepository.getSplashResultsByTypes(listOf(PopupType.POPUP, PopupType.FULL_SPLASH)).map { saved ->
            val fullSplashes = saved.filter { result ->
                result.type == PopupType.FULL_SPLASH && result.updateAndCheckAvailable()
            }
            val popupSplashes = saved.filter { result ->
                result.type == PopupType.POPUP && result.updateAndCheckAvailable()
            }
            val type: SplashExposureType = noticeSplashRepository.noticePrefs.fullSplashExposureType.get()

            when (type) {
                SplashExposureType.IN_ORDER -> fullSplashes + popupSplashes
                // Rolling order puts the least recently seen full splash first, and a splash with
                // no lastSeenTime counts as 0: for A at 500, B never seen and C at 200, the order
                // is B, C, A, followed by the popups.
                SplashExposureType.ROLLING -> fullSplashes.sortedBy { splash ->
                    splash.lastSeenTime ?: 0L
                } + popupSplashes
            }
        }

    /**
     * Unlike getTemplatePopups, this drops store popups whose updateAndCheckAvailable check fails.
     */
    fun getStorePopups(): Flowable<List<SplashResult>> =
        noticeSplashRepository.getSplashResults(PopupType.STORE_POPUP).map { saved ->
            saved.filter { result ->
                result.updateAndCheckAvailable()
            }
        }

    fun getTemplatePopups(): Flowable<List<SplashResult>> =
        noticeSplashRepository.getSplashResults(PopupType.TEMPLATE_POPUP)

    /**
     * Reads the same manager flag that setPopupShown writes.
     */
    val hasFullSplash: Boolean
        get() = noticeSplashRepository.needToShowOnboardingFAQTooltip

    /**
     * Reads the same manager flag that setStorePopupShown writes.
     */
    val hasPopup: Boolean
        get() = noticeSplashRepository.needToShowStoreTooltip

    /**
     * Reads the same manager flag that setTemplatePopupShown writes.
     */
    val hasStorePopup: Boolean
        get() = noticeSplashRepository.needToShowTemplateTooltip

    val splashCount: Int
        get() = noticeSplashRepository.splashShownCount

    val noticeOverviewLoaded: Observable<Boolean> by lazy { noticeSplashRepository.completionRelay }
    val popupBannerQuickResult: Observable<Pair<Boolean, Int>> by lazy { noticeSplashRepository.splashCountRelay }

    /**
     * The comparison with true makes a relay that has no value yet count as not loaded.
     */
    val isNoticeOverviewLoaded: Boolean
        get() = noticeSplashRepository.completionRelay.value == true

    fun refreshSplashes() {
        // A failed fetch is only printed, and the error does not reach the caller.
        noticeSplashRepository.fetchNoticeOverview()
            .subscribe({}, Throwable::printStackTrace)
    }

    fun observeRepositories() {
        // The project tab stream is converted from RxJava 3 to RxJava 2, and only PROJECT passes
        // the filter, so other tabs never reach tabState by this path.
        RxJavaBridge.toV2Observable(projectRepository.tabSubject)
            .filter { it == HomeTab.PROJECT }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { position ->
                tabState.postValue(position)
            }
            .let { it.addTo(compositeDisposable) }

        templateRepository.templateTabEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                tabState.postValue(HomeTab.TEMPLATE)
            }
            .let { it.addTo(compositeDisposable) }

        // distinctUntilChanged keeps repeated equal values from posting to storeHasNewItem again.
        storeRepository.storeHasNewItem
            .distinctUntilChanged()
            .subscribe(storeHasNewItem::postValue)
            .let { it.addTo(compositeDisposable) }

        val privacyAgreeEvent: Observable<Boolean> = StuckyiApplication.instance.privacyAgreeEvent
        val backpressure = BackpressureStrategy.LATEST
        // combineLatest emits only after both privacy consent and device level have produced a
        // value, and it emits again whenever either one changes; LATEST keeps only the newest
        // value if the subscriber falls behind.
        Flowable.combineLatest(
            privacyAgreeEvent.toFlowable(backpressure),
            DeviceInfo.deviceLevelSubject.toFlowable(backpressure)
        ) { agreed: Boolean, level: DeviceLevel ->
            agreed to level
        }
            .subscribe({ (agreed, level) ->
                if (!agreed) {
                    // Until the user agrees, no device-level event is logged and the timestamp
                    // stays as it is.
                    return@subscribe
                }
                val timestamp: Long = commonPrefs.getDeviceLevelTimestamp().get()
                // If the stored time is t, a new log happens only once now is more than t +
                // 86,400,000 ms; an event arriving at exactly t + 86,400,000 is skipped.
                val now = System.currentTimeMillis()
                // 디바이스 레벨은 하루에 한 번만 기록
                if (now - timestamp > 86400000L) {
                    analyticsExecutor.logEvent(EventTracker.EventType.DEVICE_LEVEL, AnalyticsParam(deviceLevel = level.code))
                    analyticsExecutor.logEvent(EventTracker.EventType.DEVICE_LEVEL_STATUS, AnalyticsParam(deviceLevel = level.code))
                    // The timestamp is written only after both events are logged, so it records
                    // the last time logging happened.
                    commonPrefs.getDeviceLevelTimestamp().set(now)
                }
            }, Throwable::printStackTrace)
            .let { it.addTo(compositeDisposable) }

        // take(1) ends this stream at the first true, so the banner flag is raised here at most
        // once.
        bannerRepository.isOverviewCompleted
            .filter { it }
            .take(1L)
            .subscribe {
                _bannerOverviewLoaded.onNext(true)
            }
            .let { it.addTo(compositeDisposable) }
    }

    val tabSubject: BehaviorSubject<HomeTab> = BehaviorSubject.create()
    /**
     * It starts as false, so a new subscriber to bannerOverviewLoaded gets false at once until a
     * banner overview completes.
     */
    private val _bannerOverviewLoaded: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val bannerOverviewLoaded: Observable<Boolean> = _bannerOverviewLoaded

    /**
     * A PublishSubject keeps no value, so a subscriber sees only the tabs emitted after it
     * subscribes.
     */
    private val _refreshAdBanner: PublishSubject<HomeTab> = PublishSubject.create()
    val refreshAdBanner: Observable<HomeTab> = _refreshAdBanner

    val refreshRequest: Subject<Unit> = PublishSubject.create()

    val storeHasNewItem = MutableLiveData<Boolean>()

    /**
     * With no replay and no buffer, a tab emitted while nothing collects is dropped, and an emit
     * waits until every current collector has received it.
     */
    private val tabChannel = MutableSharedFlow<HomeTab>()
    val tabFlow: SharedFlow<HomeTab>
        get() = tabChannel

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun setPopupShown(show: Boolean) {
        noticeSplashRepository.needToShowOnboardingFAQTooltip = show
    }

    fun setStorePopupShown(show: Boolean) {
        noticeSplashRepository.needToShowStoreTooltip = show
    }

    fun setTemplatePopupShown(show: Boolean) {
        noticeSplashRepository.needToShowTemplateTooltip = show
    }

    fun requestRefresh() {
        refreshRequest.onNext(Unit)
    }

    fun emitHomeType(homeType: HomeTab) {
        _refreshAdBanner.onNext(homeType)
    }

    /**
     * Starts every home content load at once; when needToTakeOverAudioResource is true, the
     * template and cover-template loads are skipped and stickers and banners still load.
     */
    fun loadData(needToTakeOverAudioResource: Boolean) {
        commonRepository.observeBasicInfo()
            .subscribe({ info ->
            }, { error ->
                error.printStackTrace()
            })

        noticeSplashRepository.fetchNoticeOverview()
            .subscribe({ overview ->
            }, { error ->
                error.printStackTrace()
            })

        // doOnEvent runs its block whether the flag call succeeds or fails, so content loading
        // goes ahead even when the feature flag cannot be read.
        abTestGroupSetter.observeEnabled()
            .doOnEvent { used, error ->
                if (needToTakeOverAudioResource.not()) {
                    StickerOverviewLoader.load(
                        stickerRepository,
                        stickerDownloader,
                        newContentNoticeRepository
                    )
                    templateRepository.loadOverview(noticeRepository)
                        .subscribe()
                    coverTemplateRepository.loadCoverTemplateList()
                        .subscribe()
                } else {
                    StickerOverviewLoader.load(
                        stickerRepository,
                        stickerDownloader,
                        newContentNoticeRepository
                    )
                }

                // 배너 overviewState 를 가져오기
                bannerRepository.fetchBannerOverview()
                    .subscribe({ overview ->
                        _bannerOverviewLoaded.onNext(true)
                    }) { e ->
                        e.printStackTrace()
                    }
            }
            .subscribe()

        val overviewState: Observable<Boolean> = stickerRepository.overviewState
        val backpressure = BackpressureStrategy.LATEST

        // Each source gives just its first value, and the sticker overview waits for its first
        // true. The other five take whatever they emit first, so if any source completes without a
        // value the zip ends empty and the store overview is never fetched.
        Maybe.zip(
            overviewState.toFlowable(backpressure).filter { it }.firstElement(),
            audioRepository.soundLoadingState.toFlowable(backpressure).firstElement(),
            audioRepository.sfxLoadingState.toFlowable(backpressure).firstElement(),
            filterRepository.loadingState.toFlowable(backpressure).firstElement(),
            bridgeRepository.loadingState.toFlowable(backpressure).firstElement(),
            voiceChangeRepository.getVoiceChangeComplete().toFlowable(backpressure).firstElement()
        ) { reStickerOverview: Boolean, reBgmAudio: Boolean, reSfxAudio: Boolean, reFilterOverview: Boolean, reBridging: Boolean, reVoiceChange: Boolean ->
            Unit
        }
            .subscribeOn(Schedulers.io())
            .flatMapSingle {
                Log.d("HomeViewModel", "observe overviewState flatMap")
                storeRepository.fetchStoreOverview()
            }
            .subscribe({ overview ->
                Log.d("HomeViewModel", "observe overviewState subscribe")
            }, Throwable::printStackTrace)

        libRepository
            .fetchLibGroup()
            .subscribe({ downloadableLibGroup ->
            }) { e ->
                e.printStackTrace()
            }

        audioRepository.observeOverviews(newContentNoticeRepository)

        bridgeRepository.loadBridgeList()
            .subscribe()

        filterRepository.loadFilters(stickerDownloader)

        voiceChangeRepository.refresh()

        // Waits for the first true from loadComplete and then a further 2000 ms before the
        // category, expression and background work starts; because this subscription is in
        // compositeDisposable, clearing the view model during the wait stops it.
        storeRepository.loadComplete
            .filter { it }
            .firstElement()
            .delay(2000L, TimeUnit.MILLISECONDS)
            .subscribe({
                Log.d("HomeViewModel", "storeDataInitialized")
                stickerRepository.requestCategoryPrepare()
                // The expression auto-download request runs only after every expression has loaded
                // without error.
                expressionRepository
                    .loadAllExpressions(stickerDownloader)
                    .doOnSuccess {
                        // 표정 아이템들 최신화하기
                        stickerDownloader.requestExpressionAutoDownload()
                    }
                    .subscribe()

                // doOnSuccess saves the categories and requests missing downloads before the
                // subscriber's success branch sends true to resultSubject.
                backgroundRepository.getOverview()
                    .doOnSuccess { overview ->
                        // 배경 화면 최신화하기
                        overview.categories.filter { categoryData ->
                            categoryData.backgroundIds.isNotEmpty()
                        }.mapIndexed { index: Int, categoryData ->
                            BackgroundImageCategory().apply {
                                id = categoryData.id
                                itemList.addAll(categoryData.backgroundIds)
                                title = categoryData.title
                                // Every category saved here is marked new, whatever was stored for
                                // it before.
                                isNew = true
                                order = index
                                isTemplateCategory = categoryData.isTemplateCategory
                                type = categoryData.type
                            }
                        }.also { backgroundCategoryMap ->
                            backgroundRepository.saveBackgrounds(backgroundCategoryMap, overview.backgrounds)
                        }
                        // 리소스 다운로드
                        backgroundRepository.downloadMissing(overview.cdnPrefix, overview.backgrounds)
                    }
                    .subscribe({
                        // After a successful load, resultSubject gets true and the background etag
                        // is popped.
                        backgroundRepository.resultSubject.onNext(true)
                        backgroundRepository.apiPrefs.popEtag(OverviewEtagKey.Background)
                    }, {
                        // A NotModifiedException still reports true, while any other error reports
                        // false; in both cases the background etag is reset.
                        backgroundRepository.resultSubject.onNext(it is NotModifiedException)
                        backgroundRepository.apiPrefs.resetEtag(OverviewEtagKey.Background)
                        it.printStackTrace()
                    })

            }, Throwable::printStackTrace)
            .let { it.addTo(compositeDisposable) }
    }

    /**
     * Launching in viewModelScope keeps the caller from waiting on the suspending emit, and the
     * launch is cancelled once the view model is cleared.
     */
    fun emitTab(position: HomeTab) {
        viewModelScope.launch {
            tabChannel.emit(position)
        }
    }

    fun markSplashSeen(splash: SplashResult) {
        // The seen count goes up by one, with a missing count taken as 0, so a first view stores 1
        // and a splash seen twice stores 3. The first-seen time keeps its earlier value if there
        // is one, while the last-seen time is always the current time.
        noticeSplashRepository.recordSplashInfo(
            id = splash.id,
            count = (splash.seenCount?.toInt() ?: 0) + 1,
            fsaTime = splash.firstSeenTime ?: System.currentTimeMillis(),
            lsaTime = System.currentTimeMillis()
        )
    }

    fun setSplashTime(splash: SplashResult, startTime: Long) {
        noticeSplashRepository.recordSplashShown(splash.id, startTime)
    }

}
