/*
 * Loads the app's basic info from the API and keeps related preferences in sync with it.
 * observeBasicInfo sends the stored etag with the user agent, saves the response's etag, unwraps
 * the body, and then writes the social-network list and TTS usage limit to preferences. syncLocale
 * and registerPushToken refresh the user agent and push registration when the device locale
 * changes. The last RefreshEvent from EventBus is kept in a field once injection has run.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.schedulers.Schedulers
import io.reactivex.MaybeSource
import io.reactivex.Maybe
import android.content.Context
import android.os.Build
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.DeviceRequest
import com.quavetia.stuckyi.data.api.model.StuckyiBasicInfo
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.TooltipPreferences
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.network.EtagExtractor
import java.net.UnknownHostException
import retrofit2.Response

class BasicInfoRepository @Inject constructor() {
    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var ttsPrefs: TooltipPreferences

    @Inject
    lateinit var commonPrefs: CommonPrefs

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var apiPrefs: ApiPrefs
    private var subscription: RefreshEvent? = null

    fun observeBasicInfo(): Maybe<StuckyiBasicInfo> {
        // Only the first stored etag is used, so each call makes one request. The new etag is
        // saved from the raw response before the body is checked, so it is stored even when the
        // body yields nothing.
        return apiPrefs.getEtagObservable(OverviewEtagKey.BasicInfo)
            .first("")
            .flatMap(::requestBasicInfo)
            .subscribeOn(Schedulers.io())
            .doOnSuccess(::cacheBasicInfo)
            .flatMapMaybe(::toBasicInfoMaybe)
            .doOnSuccess(::applyBasicInfo)
            .doOnError(::onBasicInfoError)
    }

    private fun requestBasicInfo(etag: String) =
        stuckyiApi.basicInfo(etag, stuckyiDeviceInfo.userAgent)

    private fun cacheBasicInfo(response: Response<BaseResult<StuckyiBasicInfo>>) {
        apiPrefs.putEtag(OverviewEtagKey.BasicInfo, EtagExtractor.getEtag(response))
    }

    /**
     * A missing body or a null result completes the Maybe empty, so applyBasicInfo is skipped for
     * that response.
     */
    private fun toBasicInfoMaybe(response: Response<BaseResult<StuckyiBasicInfo>>): MaybeSource<StuckyiBasicInfo> {
        return response.body()?.result?.let { result -> Maybe.just(result) }
            ?: Maybe.empty<StuckyiBasicInfo>()
    }

    /**
     * Each field is written only when present. ttsUsedLimit is narrowed with toInt, and the etag
     * is popped only after a result has been applied.
     */
    private fun applyBasicInfo(info: StuckyiBasicInfo) {
        info.sns?.let { commonPrefs.setSnsNameList(it) }
        info.ttsUsedLimit?.let { ttsPrefs.observeTtsUsedLimit().set(it.toInt()) }
        apiPrefs.popEtag(OverviewEtagKey.BasicInfo)
    }

    /**
     * When the host cannot be resolved, the etag is kept for the next attempt. Any other error
     * resets it.
     */
    private fun onBasicInfoError(e: Throwable) {
        if (e !is UnknownHostException) {
            apiPrefs.resetEtag(OverviewEtagKey.BasicInfo)
        }
    }

    private fun storeSubscription(refreshEvent: RefreshEvent) {
        subscription = refreshEvent
    }

    /**
     * The current locale's string form is compared with the last one stored. Only on a change does
     * this save it, rebuild the user agent and re-register the push token.
     */
    private fun syncLocale() {
        val context: Context = StuckyiApplication.getContext()
        val lastLocale = commonPrefs.getLastLocale().get()
        // API 24 and later expose a locale list, and its first entry is taken. Older versions
        // expose only the single locale field.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }

        if (locale != null && lastLocale != locale.toString()) {
            commonPrefs.getLastLocale().set(locale.toString())

            stuckyiDeviceInfo.updateUserAgent()
            registerPushToken()
        }
    }

    private fun onLocaleSynced(unit: Unit) {}

    /**
     * Runs syncLocale on the io scheduler, and failures are only printed.
     */
    fun updateLocale() {
        Maybe.fromCallable(::syncLocale)
            .subscribeOn(Schedulers.io())
            .subscribe(::onLocaleSynced, Throwable::printStackTrace)
    }

    @Inject
    fun subscribeSession() {
        EventBus.observe(RefreshEvent::class.java)
            .subscribe(::storeSubscription, Throwable::printStackTrace)
    }

    /**
     * Nothing is sent without a stored push token. Otherwise the token is posted with the push
     * test group and a true flag.
     */
    fun registerPushToken() {
        if (commonPrefs.getPushToken().get().isEmpty()) {
            return
        }

        stuckyiApi.device(
            stuckyiDeviceInfo.userAgent,
            commonPrefs.getPushTestGroup().get(),
            DeviceRequest(commonPrefs.getPushToken().get(), true)
        )
            .subscribeOn(Schedulers.io())
            .subscribe(::onDeviceRegistered, Throwable::printStackTrace)
    }

    private fun onDeviceRegistered(response: Response<*>) {}
}
