/*
 * Keeps banner data in the local store and refreshes it from the server. The three category
 * getters read the DAO and wrap a non-empty list with the CDN prefix last saved in preferences.
 * fetchBannerOverview requests the overview with the stored etag, saves the new etag and prefix,
 * writes the banners to the DAO and marks the overview as loaded. The loaded state is held both as
 * a plain flag and as a subject that replays its latest value.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Maybe
import io.reactivex.Observable
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.BannerOverview
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.BannerDao
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.model.BannerPosition
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.banner.BannerCategoryViewData
import java.net.UnknownHostException
import java.util.Locale

class BannerRepository @Inject constructor() {

    /**
     * All dependencies are field-injected after construction; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var bannerDao: BannerDao

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var localStorage: CommonPrefs

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var localDataStore: DebugSettings

    /**
     * Set to true only by a successful fetch and never reset to false here.
     */
    private var _isOverviewLoaded = false

    /** 개요 데이터가 로드가 완료됐는지 아닌지를 가지고 있다 */
    val isOverviewLoaded get() = _isOverviewLoaded

    /**
     * Starts at false so a new subscriber gets a value at once; it becomes true on the first
     * successful response.
     */
    private val _isOverviewCompleted = BehaviorSubject.createDefault(false)
    val isOverviewCompleted: Observable<Boolean> get() = _isOverviewCompleted

    fun observeBanners() = bannerDao.observeBanners()

    /**
     * An empty DAO list yields BannerCategoryViewData.getEmpty() rather than a category with no
     * items. The prefix is read on each call, so it follows the latest fetch.
     */
    suspend fun getMusicCategory() =
        bannerDao.getMusicBannerCategory().takeIf {
            it.isNotEmpty()
        }?.let {
            BannerCategoryViewData(
                BannerCategoryViewData.hashKey(BannerPosition.MUSIC),
                BannerPosition.MUSIC,
                0,
                it,
                apiPrefs.bannerCdnPrefix().get()
            )
        } ?: BannerCategoryViewData.getEmpty()

    suspend fun getProjectCategory() =
        bannerDao.getProjectBannerCategory().takeIf {
            it.isNotEmpty()
        }?.let {
            BannerCategoryViewData(
                BannerCategoryViewData.hashKey(BannerPosition.PROJECT),
                BannerPosition.PROJECT,
                0,
                it,
                apiPrefs.bannerCdnPrefix().get()
            )
        } ?: BannerCategoryViewData.getEmpty()

    suspend fun getTemplateCategory() =
        bannerDao.getTemplateBannerCategory().takeIf {
            it.isNotEmpty()
        }?.let {
            BannerCategoryViewData(
                BannerCategoryViewData.hashKey(BannerPosition.TEMPLATE),
                BannerPosition.TEMPLATE,
                0,
                it,
                apiPrefs.bannerCdnPrefix().get()
            )
        } ?: BannerCategoryViewData.getEmpty()

    fun observeOverviewCompleted(): Observable<Boolean> = _isOverviewCompleted

    /**
     * 배너 정보 조회
     */
    fun fetchBannerOverview(): Maybe<BannerOverview> {
        val deviceLevel = DeviceInfo.getDeviceLevel().code.uppercase(Locale.getDefault())
        // first("") turns the etag stream into a single value, falling back to the empty string if
        // the stream completes without emitting. Nothing runs until the returned Maybe is
        // subscribed.
        return apiPrefs.getEtagObservable(OverviewEtagKey.Banner).first("").flatMap { etag ->
            stuckyiApi.bannerOverview(
                etag,
                stuckyiDeviceInfo.userAgent,
                deviceLevel,
            )
        }.doOnSuccess {
            // These flags are set on any successful response, even one whose body or result is
            // null and so stores nothing.
            _isOverviewLoaded = true
        }.doOnSuccess {
            _isOverviewCompleted.onNext(true)
        }.doOnSuccess {
            apiPrefs.putEtag(OverviewEtagKey.Banner, EtagExtractor.getEtag(it))
        }.doOnSuccess {
            // A missing prefix leaves the previously stored one in place.
            it.body()?.result?.cdnPrefix?.let {
                apiPrefs.bannerCdnPrefix().set(it)
            }
        }.flatMapMaybe {
            // A null body or result completes empty, so the banner replace and popEtag below are
            // skipped.
            it.body()?.result?.let { result ->
                Maybe.just(result)
            } ?: Maybe.empty()
        }.doOnSuccess {
            bannerDao.replaceBanners(it.banners)
        }.doOnSuccess {
            // Runs only after the banners have been written.
            apiPrefs.popEtag(OverviewEtagKey.Banner)
        }.doOnError {
            // An UnknownHostException keeps the stored etag, and any other error resets it.
            // doOnError does not swallow the error, so it still reaches the subscriber.
            when (it) {
                is UnknownHostException -> {
                    // network disabled
                }
                else -> apiPrefs.resetEtag(OverviewEtagKey.Banner)
            }
        }
    }
}
