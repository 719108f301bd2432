/*
 * Keeps voice change data current with ETag-conditioned requests and serves asset lookups and
 * downloads. refresh fetches on Schedulers.io() and stores the ETag and CDN prefix from every
 * response. A body with a result is then saved, its AUTO assets are queued and popEtag is called,
 * while a body without one fails as NotModifiedException. The outcome is pushed to a
 * BehaviorSubject that starts at false. The asset methods read the version from the stored asset
 * list through a blocking query and look for a .dat file under the store path.
 */
package unnamed

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Response
import com.quavetia.stuckyi.common.downloader.VoiceChangeDownloader
import com.quavetia.stuckyi.data.api.VoiceChangeApi
import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeAssetData
import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.VoiceChangeDao
import com.quavetia.stuckyi.data.local.typeConverter.VoiceChangeTypeConverter
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.network.EtagExtractor
import java.io.File
import java.net.UnknownHostException
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

// One for the app: the voice changer screens read the completion of the refresh the home screen starts.
@Singleton
class VoiceChangeRepository @Inject constructor() {

    @Inject
    lateinit var voiceChangeApi: VoiceChangeApi

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var voiceChangeDownloader: VoiceChangeDownloader

    @Inject
    lateinit var voiceChangeDao: VoiceChangeDao

    /**
     * Replays its latest value, so a screen subscribing after refresh finished still sees the
     * outcome.
     */
    private val voiceChangeComplete: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * The steps run in order: auto downloads, then markUpdated, then notifyComplete. An exception
     * thrown in either doOnSuccess step skips the rest and reaches handleError instead.
     */
    fun refresh() {
        fetchWithEtag()
            .doOnSuccess(::downloadAutoAssets)
            .doOnSuccess(::markUpdated)
            .subscribe(
                ::notifyComplete,
                ::handleError
            )
    }

    private fun downloadAutoAssets(response: VoiceChangeResponse) {
        // The save runs on Schedulers.io() without being waited for, so downloads can start before the
        // response is stored.
        saveResponseAsync(response)
        // Example: an asset with id 1, version 2 and type AUTO and one with id 2, version 1 and
        // type MANUAL pass only the pair 1 to 2.
        response.assetDataList
            .filter { it.downloadType == "AUTO" }
            .map { it.id to it.version }
            .let {
                voiceChangeDownloader.startAutoDownload(
                    apiPrefs.voiceChangeCdnPrefix().get(),
                    stuckyiDeviceInfo.getUserAgent(),
                    it
                )
            }
    }

    /**
     * Runs only after a result body arrived, so popEtag is not reached when a reply has no result.
     */
    private fun markUpdated(response: VoiceChangeResponse) {
        apiPrefs.popEtag(OverviewEtagKey.VoiceChange)
    }

    private fun notifyComplete(response: VoiceChangeResponse) {
        voiceChangeComplete.onNext(true)
    }

    /**
     * NotModifiedException, raised when the body has no result, is reported as true; any other
     * error reports false. resetEtag runs for every error except UnknownHostException, including
     * NotModifiedException.
     */
    private fun handleError(e: Throwable) {
        voiceChangeComplete.onNext(e is NotModifiedException)
        if (e !is UnknownHostException) {
            apiPrefs.resetEtag(OverviewEtagKey.VoiceChange)
        }
    }

    /** Requests the voice change data with the stored ETag, storing the new ETag and CDN prefix. */
    private fun fetchWithEtag(): Maybe<VoiceChangeResponse> =
        apiPrefs.getEtagObservable(OverviewEtagKey.VoiceChange)
            .first("")
            .flatMap { fetchResponse(it) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess(::storeResponseState)
            .doOnSuccess(::storeCdnPrefix)
            .flatMapMaybe { response ->
                response.body()?.result?.let { Maybe.just(it) }
                    ?: Maybe.error(NotModifiedException())
            }

    private fun fetchResponse(etag: String): SingleSource<Response<BaseResult<VoiceChangeResponse>>> =
        voiceChangeApi.getVoiceChangeData(
            userAgent = stuckyiDeviceInfo.getUserAgent(),
            eTag = etag
        )

    /**
     * Runs for every response, including one with no result, because it sits before flatMapMaybe
     * in fetchWithEtag.
     */
    private fun storeResponseState(response: Response<BaseResult<VoiceChangeResponse>>) {
        apiPrefs.putEtag(OverviewEtagKey.VoiceChange, EtagExtractor.getEtag(response))
    }

    /**
     * When the body, result or prefix is null, the previously stored prefix is kept.
     */
    private fun storeCdnPrefix(response: Response<BaseResult<VoiceChangeResponse>>) {
        response.body()?.result?.cdnPrefix?.let {
            apiPrefs.voiceChangeCdnPrefix().set(it)
        }
    }

    /**
     * No error handler is given, so a failed save goes to RxJavaPlugins' global handler and not to
     * handleError.
     */
    private fun saveResponseAsync(response : VoiceChangeResponse) {
        Maybe.fromCallable { saveResponse(response) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun saveResponse(response: VoiceChangeResponse) {
        return voiceChangeDao.replaceVoiceChangeResponse(response)
    }

    private fun parseAssetList(assets: String): List<VoiceChangeAssetData> {
        return VoiceChangeTypeConverter.decodeVoiceChangeAssetList(assets)
    }

    fun downloadAssetAsync(assetId: Long, version: Int): Maybe<Long> {
        return voiceChangeDownloader.downloadAssetPackage(
            apiPrefs.voiceChangeCdnPrefix().get(),
            assetId,
            version,
            stuckyiDeviceInfo.getUserAgent()
        )
    }

    /**
     * first throws NoSuchElementException when no asset has the id, which fails the Single from
     * queryAsset.
     */
    private fun findAsset(assetId: Long, assetList: List<VoiceChangeAssetData>): VoiceChangeAssetData {
        return assetList.first { it.id == assetId }
    }

    /**
     * Although this is a suspend function, it gets the version through getAssetVersion, which
     * blocks the calling thread.
     */
    suspend fun downloadAsset(assetId: Long): Flow<Long> {
        return voiceChangeDownloader.downloadAssetPackageFlow(
            apiPrefs.voiceChangeCdnPrefix().get(),
            assetId,
            getAssetVersion(assetId),
            stuckyiDeviceInfo.getUserAgent()
        )
    }

    /**
     * subscribeOn moves the query to an io thread, but blockingGet still blocks the caller until
     * it finishes and rethrows a failed lookup.
     */
    fun getAssetVersion(assetId: Long) : Int {
        return this.queryAsset(assetId).subscribeOn(Schedulers.io()).blockingGet().version
    }

    /**
     * Example: a store directory holding a.dat returns path/a.dat; a missing directory, or one
     * with no name containing .dat, returns an empty string.
     */
    fun getAssetPath(assetId: Long) : String {
        val version = getAssetVersion(assetId)
        val path = VoiceChangerStore.buildPath(assetId, version)
        var fileName = File(path).listFiles()?.firstOrNull { it.name.contains(".dat") }?.name
        fileName = fileName ?: ""
        return if(fileName.isNotEmpty()) "$path/$fileName" else ""
    }

    fun getVoiceChangeComplete(): Observable<Boolean> = voiceChangeComplete

    fun observeResponse(): Flowable<VoiceChangeResponse> = voiceChangeDao.observeVoiceChangeResponse()

    fun queryAsset(assetId: Long): Single<VoiceChangeAssetData> {
        return voiceChangeDao.getVoiceChangeRequestId()
            .map { parseAssetList(it) }
            .map { findAsset(assetId, it) }
    }

    /**
     * Follows the same rule as getAssetPath: true only when the store directory lists a file whose
     * name contains .dat.
     */
    fun isAssetDownloaded(assetId: Long): Boolean {
        val version = getAssetVersion(assetId)
        val store = VoiceChangerStore
        val store2 = store.buildPath(assetId, version)
        val files = File(store2).listFiles()
        val isFileExists = if (files != null && files.isNotEmpty()) {
            files.any { it.name.contains(".dat") }
        } else {
            false
        }
        return isFileExists
    }

}
