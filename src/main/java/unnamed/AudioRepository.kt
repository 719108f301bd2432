package unnamed

import com.quavetia.stuckyi.common.downloader.AudioDownloader
import com.quavetia.stuckyi.data.api.EpidemicApi
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SfxOverview
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundV1Overview
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseBody
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SoundInfoDao
import com.quavetia.stuckyi.data.local.SoundSfxDao
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.network.ApiProvider
import com.quavetia.stuckyi.network.EtagExtractor
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.quavetia.stuckyi.data.api.model.StickerStatus
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * Music (sound) and sound effect (sfx) data: the two overviews fetched from the API and kept in
 * the sound DAOs, the downloaded files, the download records and histories, and the accounts and
 * licences of the Epidemic music channels.
 */
class AudioRepository @Inject constructor() {

    @Inject
    lateinit var commonPrefs: CommonPrefs

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var audioDownloader: AudioDownloader

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var soundSfxDao: SoundSfxDao

    @Inject
    lateinit var soundInfoDao: SoundInfoDao

    @Inject
    lateinit var analyticsDispatcher: AnalyticsDispatcher

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var apiProvider: ApiProvider

    @Inject
    lateinit var epidemicAccountPrefs: EpidemicAccountPreferences

    private lateinit var epidemicApi: EpidemicApi

    private val _soundLoadingState = BehaviorSubject.create<Boolean>()

    /** Emits true once the sound overview request has ended, whatever its result. */
    val soundLoadingState: Observable<Boolean> get() = _soundLoadingState

    private val _sfxLoadingState = BehaviorSubject.create<Boolean>()

    /** Emits true once the sfx overview request has ended, whatever its result. */
    val sfxLoadingState: Observable<Boolean> get() = _sfxLoadingState

    /**
     * (id, status, type) of a sound or an sfx whose file became ready to play (a list downloaded
     * it); the other lists showing the same sound mark their rows from it.
     */
    val soundReadySubject: Subject<Triple<Long, StickerStatus.ReadyStatus, SoundView.SoundType>> = PublishSubject.create()
    val sfxReadySubject: Subject<Triple<Long, StickerStatus.ReadyStatus, SoundView.SoundType>> = PublishSubject.create()

    /** Runs after the fields are injected. */
    @Inject
    fun init() {
        epidemicApi = apiProvider.createApi(EpidemicApi::class.java)
    }

    /**
     * Fetches the sound and sfx overviews; the newest sound feeds the new-content badge.
     */
    fun observeOverviews(newContentBadgeHelper: NewContentBadgeHelper) {
        fetchSoundOverview()
            .subscribeOn(Schedulers.io())
            .doFinally { _soundLoadingState.onNext(true) }
            .subscribe({ overview ->
                newContentBadgeHelper.updateLatestSoundDate(
                    overview.sounds.orEmpty(),
                    overview.soundCategories.orEmpty(),
                    overview.featuredCategories.orEmpty()
                )
            }, Throwable::printStackTrace)

        fetchSfxOverview()
            .subscribeOn(Schedulers.io())
            .doFinally { _sfxLoadingState.onNext(true) }
            .subscribe({}, Throwable::printStackTrace)
    }

    private fun fetchSoundOverview(): Maybe<SoundV1Overview> =
        apiPrefs.getEtagObservable(OverviewEtagKey.Sound).first("").flatMap { etag ->
            stuckyiApi.soundOverview(etag, stuckyiDeviceInfo.userAgent)
        }.doOnSuccess {
            apiPrefs.putEtag(OverviewEtagKey.Sound, EtagExtractor.getEtag(it))
        }.flatMapMaybe {
            it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.empty()
        }.doOnSuccess { overview ->
            overview.cdnPrefix?.let { apiPrefs.soundCdnPrefix().set(it) }
            overview.bannedSounds?.takeIf { it.isNotEmpty() }?.let { soundSfxDao.deleteSounds(it) }
            soundSfxDao.insertSounds(overview.sounds.orEmpty())
            soundSfxDao.clearSoundCategories()
            soundSfxDao.insertSoundCategories(overview.soundCategories.orEmpty())
            soundSfxDao.insertFeatureSoundCategories(overview.featuredCategories.orEmpty())
            apiPrefs.popEtag(OverviewEtagKey.Sound)
        }.doOnError { onOverviewError(OverviewEtagKey.Sound, it) }

    private fun fetchSfxOverview(): Maybe<SfxOverview> =
        apiPrefs.getEtagObservable(OverviewEtagKey.Sfx).first("").flatMap { etag ->
            stuckyiApi.sfxOverview(etag, stuckyiDeviceInfo.userAgent)
        }.doOnSuccess {
            apiPrefs.putEtag(OverviewEtagKey.Sfx, EtagExtractor.getEtag(it))
        }.flatMapMaybe {
            it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.empty()
        }.doOnSuccess { overview ->
            overview.cdnPrefix?.let { apiPrefs.sfxCdnPrefix().set(it) }
            overview.bannedSfxs?.takeIf { it.isNotEmpty() }?.let { soundSfxDao.deleteSfxs(it) }
            soundSfxDao.insertSfxs(overview.sfxs.orEmpty())
            soundSfxDao.clearSfxCategories()
            soundSfxDao.insertSfxCategories(overview.sfxCategories.orEmpty())
            soundSfxDao.insertFeatureSfxCategories(overview.featuredCategories.orEmpty())
            apiPrefs.popEtag(OverviewEtagKey.Sfx)
        }.doOnError { onOverviewError(OverviewEtagKey.Sfx, it) }

    private fun onOverviewError(key: OverviewEtagKey, throwable: Throwable) {
        when (throwable) {
            is UnknownHostException -> {
                // network disabled
            }
            else -> apiPrefs.resetEtag(key)
        }
    }

    fun getSound(id: Long): Single<SoundView> = soundSfxDao.getSoundById(id)

    fun getSfx(id: Long): Single<SfxView> = soundSfxDao.getSfxById(id)

    fun getSoundView(id: Long): Observable<SoundView> = soundSfxDao.getSoundById(id).toObservable()

    fun getSfxView(id: Long): Observable<SfxView> = soundSfxDao.getSfxById(id).toObservable()

    fun getSoundInfo(id: Long): Single<SoundInfo> = soundInfoDao.getSoundInfoById(id)

    fun getSfxInfo(id: Long): Single<SfxInfo> = soundInfoDao.getSfxInfoById(id)

    /** Stores the download record (version, play and fade state) of a sound or an sfx. */
    fun saveSoundHistory(info: CommonSoundInfo) {
        when (info) {
            is SoundInfo -> soundInfoDao.insertSoundInfo(info)
            is SfxInfo -> soundInfoDao.insertSfxInfo(info)
        }
    }

    /** Adds [history] to the recently used sounds, off the caller's thread (the favorites panel stores it as it closes). */
    fun saveSoundHistory(history: SoundHistory) {
        Maybe.fromCallable { soundInfoDao.insertSoundHistory(history) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }

    /** The path of the downloaded file of [sound]. */
    fun getSourceFilePath(sound: CommonSoundData): String =
        File(audioDownloader.getSoundDir(sound.id, sound.soundType), sound.getSourceFileName()).absolutePath

    /** Where the thumbnail of [sound] is kept once downloaded: its file name in the sound's thumbnail folder. */
    fun localThumbnailPathFor(sound: CommonSoundData): String =
        "${StoragePaths.audioThumbPath}${sound.id}/${sound.thumbnail.orEmpty()}"

    /** The downloaded file is kept in the form the player reads, under the source file name. */
    fun getConvertedFilePath(sound: CommonSoundData): String = getSourceFilePath(sound)

    /**
     * A sound is downloaded when its file exists and the stored record holds its current
     * version.
     */
    fun isSoundDownloaded(sound: CommonSoundData): Boolean {
        if (!File(getSourceFilePath(sound)).exists()) return false
        val version = sound.version ?: return true
        val info: CommonSoundInfo? = if (sound.soundType == SoundView.SoundType.SFX) {
            soundInfoDao.getSfxInfoById(sound.id).toMaybe().onErrorComplete().blockingGet()
        } else {
            soundInfoDao.getSoundInfoById(sound.id).toMaybe().onErrorComplete().blockingGet()
        }
        return info != null && info.downloadedVersion >= version
    }

    /**
     * Downloads the file of [item] from the CDN of its type and emits the item once the file is
     * stored; fails when the download fails.
     */
    fun download(
        item: CommonSoundData,
        soundInfo: CommonSoundInfo,
        isSimpleSync: Boolean = false,
        categoryId: Long? = null
    ): Observable<CommonSoundData> = Observable.fromCallable {
        val cdnPrefix = if (item.soundType == SoundView.SoundType.SFX) {
            apiPrefs.sfxCdnPrefix().get()
        } else {
            apiPrefs.soundCdnPrefix().get()
        }
        if (!audioDownloader.downloadMusicItem(item.getSourceUrl(cdnPrefix), item)) {
            throw IOException("sound download failed: ${item.id}")
        }
        item
    }.subscribeOn(Schedulers.io())

    fun getEpidemicAccountState(): Int = epidemicAccountPrefs.countEpidemicAccounts()

    fun getEpidemicAccounts(platform: EpidemicChannel.Platform): Set<String> =
        epidemicAccountPrefs.getEpidemicAccounts(platform)

    fun setEpidemicAccounts(accounts: Set<String>, platform: EpidemicChannel.Platform) {
        epidemicAccountPrefs.saveEpidemicAccounts(accounts, platform)
    }

    /** Asks the licence service to clear the recordings for the channels. */
    fun fetchEpidemicLicense(channels: List<EpidemicChannel>, recordingIds: List<String>): Flowable<EpidemicLicenseResult> =
        epidemicApi.epidemicLicense(EpidemicLicenseBody(channels, recordingIds))
            .flatMapMaybe {
                it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.empty()
            }
            .toFlowable()
}
