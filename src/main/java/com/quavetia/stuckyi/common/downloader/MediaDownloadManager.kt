/*
 * Coordinates downloads of stickers, filters, sounds, sound effects and bridges, and reports each
 * item's progress through a BehaviorSubject keyed by media type and id. A request replaces any
 * earlier subject for its key and starts the download in the background. It then returns that
 * subject as a Flowable. Completion callbacks later look up the current subject by key, change its
 * single DownloadResult in place and emit it again. Sticker outcomes arrive through two shared
 * streams subscribed once at injection time, not through the request call. On top of this,
 * startStoreItemDownload drives one store package at a time and folds the first item's finished
 * result into a shared StoreItemStatus stream.
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.FilterType
import com.quavetia.stuckyi.data.api.model.SfxCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.AudioRepository
import unnamed.BridgeRepository
import unnamed.FilterRepository
import unnamed.Quadruple
import unnamed.StickerRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.rxkotlin.addTo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

class MediaDownloadManager @Inject constructor(
    private val stickerRepository: StickerRepository,
    private val filterRepository: FilterRepository,
    private val bridgeRepository: BridgeRepository,
    private val audioRepository: AudioRepository,
    private val stickerDownloader: ContentDownloader,
    private val stickerDownloadTaskLoader: StickerDownloadManager
) {

    /**
     * Holds subscriptions for item downloads and for the two sticker event streams. This class
     * only adds to it, so they last as long as the manager.
     */
    private val disposables = CompositeDisposable()
    /**
     * One subject per media type and id, each created with createDefault so it always holds a
     * result. Callbacks on io threads read entries while requests replace them, hence the
     * concurrent map.
     */
    private val resultSubjects: MutableMap<DownloadKey, BehaviorSubject<DownloadResult<*>>> = ConcurrentHashMap()

    // store status
    private val storeDisposables = CompositeDisposable()
    /**
     * Created without a value, so updateStoreStatus and setStoreStatusItems do nothing until
     * startStoreItemDownload pushes the first status.
     */
    private val storeItemStatus = BehaviorSubject.create<StoreItemStatus>()


    /**
     * Package of the latest store request after a Banner is unwrapped to its subItem. It is left
     * unchanged when a Banner has no subItem.
     */
    private var currentPackage: StoreViewItem.Package? = null

    /**
     * Extra argument of the latest store request. Only the sound branch reads it, and only when it
     * is a SoundSourceData.
     */
    private var requestParam: Any? = null

    fun getCurrentPackage(): StoreViewItem.Package? {
        return currentPackage
    }

    fun getRequestParam(): Any? {
        return requestParam
    }

    enum class MediaType {
        STICKER, FILTER, SOUND, SFX, BRIDGE
    }

    /**
     * Equality covers both type and id, so a filter and a sound with the same id get separate
     * subjects, while a repeated request for the same item replaces the earlier subject.
     */
    data class DownloadKey(
        val type: MediaType,
        val id: Long
    ) {
        override fun toString(): String {
            return "Key(type=$type, id=$id)"
        }
    }

    enum class DownloadState {
        PROGRESS, SUCCESS, FAIL
    }

    /**
     * One instance lives in each subject and is emitted repeatedly. state starts at PROGRESS and
     * is changed in place to SUCCESS or FAIL together with data, then the same object is emitted
     * again; data is null on FAIL.
     */
    class DownloadResult<R>(
        val id: Long,
        val categoryId: Long?,
    ) {
        var state: DownloadState = DownloadState.PROGRESS
        var data: R? = null

        fun isFinished(): Boolean {
            return state == DownloadState.SUCCESS || state == DownloadState.FAIL
        }
    }

    /**
     * id and storeItemType are plain constructor parameters and are not stored, so a status
     * identifies its items only through results.
     */
    class StoreItemStatus(
        id: Long,
        storeItemType: StoreItemType
    ) {
        var state: DownloadState = DownloadState.PROGRESS
        var progress: Float = 0f
        val results: MutableList<DownloadResult<*>> = mutableListOf()
        /**
         * Taken from the isVisible argument of startStoreItemDownload; nothing in this class reads
         * it afterwards.
         */
        var visible: Boolean = false

        fun containsItem(id: Long?): Boolean {
            return if (id == null) false else results.any { it.id == id }
        }

        /**
         * Null gives false, but an empty list gives true, since all over no ids holds; e.g.
         * containsAllItems(emptyList()) is true even with no results.
         */
        fun containsAllItems(ids: List<Long>?): Boolean {
            if (ids == null) return false
            return ids.all { id -> results.any { it.id == id } }
        }

        fun isFinished(): Boolean {
            return state == DownloadState.SUCCESS || state == DownloadState.FAIL
        }
    }

    /**
     * Carried through without being read here: requestSoundDownload pairs it with the downloaded
     * sound in the SUCCESS data, and the store flow takes it from requestParam.
     */
    data class SoundSourceData(
        val durationUs: Long,
        val startPresentationTimeUs: Long,
        val audioAmpRate: Double,
        val useFadeIn: Boolean,
        val useFadeOut: Boolean
    )

    @Inject
    fun subscribeDownloadEvents() {
        /**
         * Every result from the task loader is matched to the current subject for its sticker id.
         * Results whose key has no subject are dropped.
         */
        stickerDownloadTaskLoader
            .results
            .subscribe({ result ->
                val (stickerResult, category, categoryId) = result
                val (categoryName, sticker) = stickerResult
                val key = DownloadKey(MediaType.STICKER, sticker.stickerId)
                Log.d(TAG, "onDownloadCompleted success " + sticker.stickerId)
                // Lookup happens at completion time, so a sticker that finishes after a newer
                // request for the same id updates the newer request's result.
                resultSubjects.entries.firstOrNull { it.key == key }?.let {
                    (it.value.value as? DownloadResult<Any?>)?.apply {
                        state = DownloadState.SUCCESS
                        // The whole loader result goes into data, matching the Triple type that
                        // requestStickerDownload declares for its Flowable.
                        data = Triple(stickerResult, category, categoryId)
                        it.value.onNext(this)
                    }
                }
            }, {
                it.printStackTrace()
            })
            .let { it.addTo(disposables) }

        /**
         * Only ERROR events are taken from this stream. Success reaches subjects solely through
         * the task loader's results above.
         */
        stickerDownloader.stickerRepository
            .eventSubject
            .filter { (status) -> status == DownloadStatus.ERROR }
            .subscribe({ (_, stickerId) ->
                Log.e(TAG, "onStickerDownloadStatusChanged fail $stickerId")
                val key = DownloadKey(MediaType.STICKER, stickerId)
                resultSubjects.entries.firstOrNull { it.key == key }?.let {
                    (it.value.value as? DownloadResult<Any?>)?.apply {
                        state = DownloadState.FAIL
                        data = null
                        it.value.onNext(this)
                    }
                }
            }, {
                it.printStackTrace()
            })
            .let { it.addTo(disposables) }
    }

    fun requestStickerDownload(
        stickerView: StickerV2View,
        isFullDownloaded: Boolean = true,
        isTransitionSticker: Boolean = false,
        categoryId: Long? = null,
        requestFrom: StickerDownloadManager.RequestSource
    ): Flowable<DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>> {
        // A view without a stickerId gets an empty Flowable that completes at once. In
        // startStoreItemDownload that completion marks the store item FAIL.
        val stickerId = stickerView.stickerId ?: return Flowable.empty()

        val key = DownloadKey(MediaType.STICKER, stickerId)
        val existingSubject = resultSubjects[key]
        if (existingSubject != null) {
            Log.d(TAG, "requestDownloadSticker hasObservers:" + existingSubject.hasObservers())
            // An observed earlier subject is completed, ending its subscribers' streams before the
            // entry is replaced. An unobserved one is just dropped from the map.
            if (existingSubject.hasObservers()) {
                existingSubject.onComplete()
            }
        }
        // createDefault makes each new subscriber receive the PROGRESS result immediately.
        val subject: BehaviorSubject<DownloadResult<*>> =
            BehaviorSubject.createDefault(DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>(stickerId, categoryId))
        resultSubjects[key] = subject

        // Started only after the subject is in the map, so a result delivered quickly by the
        // loader still finds it.
        stickerDownloadTaskLoader.request(stickerView, isFullDownloaded, isTransitionSticker, categoryId, true, requestFrom)

        // The generic cast is unchecked, so it yields an empty Flowable only if the entry is
        // missing. LATEST keeps just the newest result for a slow subscriber.
        return resultSubjects.entries
            .firstOrNull { it.key == key }
            ?.value
            ?.toFlowable(BackpressureStrategy.LATEST) as? Flowable<DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>>
            ?: Flowable.empty()
    }


    // filter(special effect)
    fun requestFilterDownload(
        filterView: SpecialFilterView,
        categoryId: Long?
    ): Flowable<DownloadResult<Long>> {
        // Built-in filters are keyed and downloaded by resourceId, others by id; e.g. a BUILT_IN
        // view with id 10 and resourceId 3 uses key (FILTER, 3).
        val id = when (filterView.type) {
            FilterType.BUILT_IN -> filterView.resourceId
            else -> filterView.id
        }
        val key = DownloadKey(MediaType.FILTER, id)

        // clean existing status
        resultSubjects[key]?.let {
            Log.d(TAG, "requestDownloadFilter hasFilter:" + it.hasObservers())
            if (it.hasObservers()) {
                it.onComplete()
            }
        }

        // create new result subject
        val subject: BehaviorSubject<DownloadResult<*>> = BehaviorSubject.createDefault(DownloadResult<Long>(id, categoryId))
        resultSubjects[key] = subject

        // start download
        Maybe.fromCallable { Pair(key, filterView) }
            .flatMap { (key, filterView) ->
                val version = filterView.version ?: 0L
                // A missing version is sent as 0. The downloader reports failure as the value -1
                // rather than as an error, and any other value becomes the result data.
                stickerDownloader.downloadSpecialFilter(id, version, null, null, null)
                    .map { result -> Pair(key, result) }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ (key, result) ->
                if (result == -1L) {
                    // error, update state and data
                    resultSubjects.entries.firstOrNull { it.key == key }?.let {
                        (it.value.value as? DownloadResult<Any?>)?.apply {
                            state = DownloadState.FAIL
                            data = null
                            it.value.onNext(this)
                        }
                    }
                } else {
                    // success, update state and data
                    resultSubjects.entries.firstOrNull { it.key == key }?.let {
                        (it.value.value as? DownloadResult<Any?>)?.apply {
                            state = DownloadState.SUCCESS
                            data = result
                            it.value.onNext(this)
                        }
                    }
                }
            }, Throwable::printStackTrace)
            .let { it.addTo(disposables) }

        return resultSubjects.entries
            .firstOrNull { it.key == key }
            ?.value
            ?.toFlowable(BackpressureStrategy.LATEST) as? Flowable<DownloadResult<Long>>
            ?: Flowable.empty()
    }

    /**
     * Returns false without asking the repository when either argument is null.
     */
    fun isFilterDownloaded(id: Long?, version: Long?): Boolean {
        return id != null && version != null && filterRepository.isDownloaded(id, version)
    }

    // sound
    fun requestSoundDownload(
        soundData: CommonSoundData,
        sourceData: SoundSourceData?,
        categoryId: Long?
    ): Flowable<DownloadResult<Pair<CommonSoundData, SoundSourceData?>>> {
        // Anything that is not a SoundView is treated as a sound effect, so one id can have a
        // SOUND and an SFX subject side by side.
        val type = if (soundData is SoundView) MediaType.SOUND else MediaType.SFX
        val key = DownloadKey(type, soundData.id)

        // clean existing status
        resultSubjects[key]?.let {
            Log.d(TAG, "requestDownloadSound hasObservers:" + it.hasObservers())
            if (it.hasObservers()) {
                it.onComplete()
            }
        }

        // create new result subject
        val subject: BehaviorSubject<DownloadResult<*>> =
            BehaviorSubject.createDefault(DownloadResult<Pair<CommonSoundData, SoundSourceData?>>(soundData.id, categoryId))
        resultSubjects[key] = subject

        // The key is rebuilt from the same type and id, so it equals the outer key. If reading
        // saved sound info fails, a fresh SoundInfo for the id is used so the download still runs.
        Maybe.fromCallable { Triple(DownloadKey(type, soundData.id), soundData, sourceData) }
            .flatMap { (key, soundData, sourceData) ->
                audioRepository.getSoundInfo(soundData.id)
                    .onErrorResumeNext { _: Throwable -> Single.just(SoundInfo(soundData.id)) }
                    .map { soundInfo -> Quadruple(key, soundData, sourceData, soundInfo) }
                    .toMaybe()
            }
            .flatMap { (key, soundData, sourceData, soundInfo) ->
                audioRepository.download(
                    soundData,
                    soundInfo,
                    false,
                    null
                )
                    .subscribeOn(Schedulers.io())
                    .doOnNext { downloaded ->
                        resultSubjects.entries.firstOrNull { it.key == key }?.let {
                            (it.value.value as? DownloadResult<Any?>)?.apply {
                                // Each emission would overwrite data with the latest downloaded
                                // value paired with the caller's sourceData. firstElement below
                                // stops the download stream after the first one.
                                state = DownloadState.SUCCESS
                                data = Pair(downloaded, sourceData)
                                it.value.onNext(this)
                            }
                        }

                        // When the sound carries a version, it is stored as the downloaded
                        // version, narrowed to Int, and saved to history. Without a version no
                        // history is written.
                        soundData.version?.let {
                            soundInfo.downloadedVersion = it.toInt()
                            audioRepository.saveSoundHistory(soundInfo)
                        }
                    }
                    .doOnError {
                        resultSubjects.entries.firstOrNull { it.key == key }?.let {
                            (it.value.value as? DownloadResult<Any?>)?.apply {
                                // A download error marks the result FAIL before it continues down
                                // the chain to the error handler, which only prints it.
                                state = DownloadState.FAIL
                                data = null
                                it.value.onNext(this)
                            }
                        }
                    }
                    .firstElement()
            }
            .subscribe({ result ->

            }, Throwable::printStackTrace)
            .let { it.addTo(disposables) }


        return resultSubjects.entries
            .firstOrNull { it.key == key }
            ?.value
            ?.toFlowable(BackpressureStrategy.LATEST) as? Flowable<DownloadResult<Pair<CommonSoundData, SoundSourceData?>>>
            ?: Flowable.empty()
    }

    fun isSoundDownloaded(soundData: CommonSoundData): Boolean {
        return audioRepository.isSoundDownloaded(soundData)
    }

    // bridge
    fun requestBridgeDownload(
        bridgeView: BridgeView,
        categoryId: Long?
    ): Flowable<DownloadResult<Long>> {
        // Bridges are keyed by their own id, with no resourceId switch as for filters.
        val key = DownloadKey(MediaType.BRIDGE, bridgeView.id)

        // clean existing status
        resultSubjects[key]?.let {
            Log.d(TAG, "requestDownloadBridge hasObservers:" + it.hasObservers())
            if (it.hasObservers()) {
                it.onComplete()
            }
        }

        // create new result subject
        val subject: BehaviorSubject<DownloadResult<*>> = BehaviorSubject.createDefault(DownloadResult<Long>(bridgeView.id, categoryId))
        resultSubjects[key] = subject


        // A bridge with no version, or with a null or empty video, fails without downloading. The
        // subject is marked FAIL, but the caller gets an empty Flowable, which store callers see
        // as completion without an item.
        if (bridgeView.version == null ||
            bridgeView.video.isNullOrEmpty()
        ) {
            // error, update state and data
            resultSubjects.entries.firstOrNull { it.key == key }?.let {
                (it.value.value as DownloadResult<Any?>).apply {
                    state = DownloadState.FAIL
                    data = null
                    // Emits the subject's current value, which is the same instance just changed.
                    it.value.onNext(it.value.value)
                }
            }
            return Flowable.empty()
        } else {
            // start download
            Maybe.fromCallable { Pair(DownloadKey(MediaType.BRIDGE, bridgeView.id), bridgeView) }
                .flatMap { (key, bridgeView) ->
                    val filterId = bridgeView.id
                    // The !! operators cannot throw here because the check above returned early
                    // for a null version or video. The video is handed over as the lookup table
                    // URL.
                    val version = bridgeView.version!!
                    val lookupTableUrl = bridgeView.video!!
                    // The download yields a pair whose first element is an id, with -1 meaning
                    // failure. The pair passes on unchanged, and the empty subscriber ignores it.
                    stickerDownloader.downloadBridge(filterId, version, lookupTableUrl, null, null, null)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess { (id, _) ->
                            if (id != -1L) {
                                // success, update state and data
                                resultSubjects.entries.firstOrNull { it.key == key }?.let {
                                    (it.value.value as? DownloadResult<Any?>)?.apply {
                                        state = DownloadState.SUCCESS
                                        data = id
                                        it.value.onNext(this)
                                    }
                                }
                            } else {
                                // error, update state and data
                                resultSubjects.entries.firstOrNull { it.key == key }?.let {
                                    (it.value.value as? DownloadResult<Any?>)?.apply {
                                        state = DownloadState.FAIL
                                        data = null
                                        it.value.onNext(this)
                                    }
                                }
                            }
                        }
                        .doOnError { error ->
                            // error, update state and data
                            resultSubjects.entries.firstOrNull { it.key == key }?.let {
                                (it.value.value as? DownloadResult<Any?>)?.apply {
                                    state = DownloadState.FAIL
                                    data = null
                                    it.value.onNext(this)
                                }
                            }
                        }
                }
                .subscribe({ (id, data) ->

                }, Throwable::printStackTrace)
                .let { it.addTo(disposables) }

            return resultSubjects.entries
                .firstOrNull { it.key == key }
                ?.value
                ?.toFlowable(BackpressureStrategy.LATEST) as? Flowable<DownloadResult<Long>>
                ?: Flowable.empty()
        }
    }

    /**
     * Unlike isFilterDownloaded, null id or version are passed on to the repository unchanged.
     */
    fun observeBridgeDownloaded(
        id: Long?,
        version: Long?,
    ): Single<Boolean> {
        return bridgeRepository.checkDownloaded(id, version)
    }

    fun isStickerDownloaded(id: Long?, version: Long?): Boolean {
        return stickerRepository.isStickerFilesPresent(id, version)
    }

// ====== store status ======

    private fun updateStoreStatus(
        status: DownloadState,
        progress: Float,
        result: DownloadResult<*>?
    ) {
        // Changes and re-emits the current status, and does nothing if the subject has no value
        // yet. A non-null result is appended, so repeated calls on one status add up.
        storeItemStatus.value?.apply {
            this.state = status
            this.progress = progress
            result?.let { results.add(it) }
            storeItemStatus.onNext(this)
        }
    }

    private fun setStoreStatusItems(
        status: DownloadState,
        progress: Float,
        items: List<DownloadResult<*>>
    ) {
        // Replaces all results at once; used when a package counts as done without a download.
        storeItemStatus.value?.apply {
            this.state = status
            this.progress = progress
            this.results.clear()
            this.results.addAll(items)
            storeItemStatus.onNext(this)
        }
    }


    fun startStoreItemDownload(
        itemViewData: StoreViewItem.Package,
        requestParam: Any?,
        isVisible: Boolean = false
    ): Flowable<StoreItemStatus> {
        // A Banner is replaced by its subItem. A Banner without one gets a standalone PROGRESS
        // status that is not pushed to storeItemStatus, and no other state changes.
        val downloadHeaderItem = if (itemViewData is StoreViewItem.Package.Banner) {
            itemViewData.subItem ?: return run {

                // ID_NONE is passed when getItemId returns null; the constructor does not keep the
                // id.
                val item = StoreItemStatus(itemViewData.getItemId() ?: ID_NONE, itemViewData.type)
                Flowable.just(item)
            }
        } else {
            itemViewData
        }
        // Recorded before the type is checked, so they reflect the latest request even for a type
        // with no branch below.
        this.currentPackage = downloadHeaderItem
        this.requestParam = requestParam
        // A fresh status replaces the previous one, so subscribers see PROGRESS again and results
        // from earlier packages do not carry over.
        storeItemStatus.onNext(
            StoreItemStatus(
                id = downloadHeaderItem.id,
                storeItemType = downloadHeaderItem.type
            ).apply {
                visible = isVisible
            }
        )
        // Disposes the previous package's download subscriptions so their late results cannot
        // update the new status. Entries in resultSubjects are left in place.
        storeDisposables.clear()
        when (downloadHeaderItem.type) {
            // All three types are handled as sticker packages.
            StoreItemType.STICKER,
            StoreItemType.EFFECT,
            StoreItemType.TEXT -> {
                // sticker, sticker pack
                val stickerItems = (downloadHeaderItem as StoreViewItem.Package.Sticker).items

                // An empty package fails at once, and the returned flow replays that FAIL status.
                val requestData = if (stickerItems.isEmpty()) {
                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                    return storeItemStatus.toFlowable(BackpressureStrategy.LATEST)
                } else if (downloadHeaderItem.type == StoreItemType.STICKER) {
                    // A STICKER package counts as SUCCESS with no download. Each item gets a
                    // result with its sticker id (ID_NONE if null), an empty name, Sticker.EMPTY,
                    // false and no category.
                    setStoreStatusItems(
                        DownloadState.SUCCESS,
                        1f,
                        stickerItems.map {
                            DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>(
                                it.stickerId ?: ID_NONE,
                                null
                            ).apply {
                                data = Triple(Pair("", Sticker.EMPTY), false, null)
                            }
                        }
                    )
                    return storeItemStatus.toFlowable(BackpressureStrategy.LATEST)
                } else {
                    // EFFECT and TEXT packages download only their first item.
                    stickerItems.first()
                }
                // Without a stickerId the category lookup is skipped and ID_NONE is used.
                val categoryIdSingle = requestData.stickerId?.let { getStickerCategoryId(it) }
                    ?: Maybe.just(ID_NONE)

                // request download
                categoryIdSingle
                    .flatMap { categoryId ->
                        requestStickerDownload(
                            requestData,
                            true,
                            false,
                            categoryId,
                            StickerDownloadManager.RequestSource.STORE
                        )
                            .filter { result -> result.isFinished() }
                            .firstElement()
                    }
                    .doOnComplete {
                        // doOnComplete
                        Log.e(TAG, "sticker doOnComplete")
                        // Maybe.doOnComplete runs only when nothing is emitted. Examples are an
                        // empty category lookup, an empty Flowable from requestStickerDownload, or
                        // its subject being completed by a newer request for the same sticker.
                        // Each of these is reported as FAIL.
                        updateStoreStatus(DownloadState.FAIL, 0f, null)
                    }
                    .subscribe(
                        { result ->
                            when (result.state) {
                                // PROGRESS cannot arrive because of the isFinished filter. On
                                // SUCCESS the result is added to results, so containsItem can then
                                // match its id.
                                DownloadState.SUCCESS -> {
                                    updateStoreStatus(DownloadState.SUCCESS, 1f, result)
                                }

                                DownloadState.FAIL -> {
                                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                                }

                                else -> {
                                    // do nothing
                                }
                            }

                        },
                        { error ->
                            updateStoreStatus(DownloadState.FAIL, 0f, null)
                            error.printStackTrace()
                        }
                    )
                    .let { it.addTo(storeDisposables) }
            }

            // Only the first filter in the package is downloaded.
            StoreItemType.FILTER -> {
                // filter, filter pack
                val filterItems = (downloadHeaderItem as StoreViewItem.Package.Filter).items

                val requestData = if (filterItems.isEmpty()) {
                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                    return storeItemStatus.toFlowable(BackpressureStrategy.LATEST)
                } else {
                    filterItems.first()
                }
                // The category comes from the local filter groups, or ID_NONE if none contains the
                // id.
                val categoryIdSingle = getFilterCategoryId2(requestData.id)

                // request download
                categoryIdSingle
                    .flatMap { categoryId -> requestFilterDownload(requestData, categoryId).filter { result -> result.isFinished() }.firstElement() }
                    .doOnComplete {
                        // doOnComplete
                        Log.e(TAG, "filter doOnComplete")
                        updateStoreStatus(DownloadState.FAIL, 0f, null)
                    }
                    .subscribe(
                        { result ->
                            when (result.state) {
                                DownloadState.SUCCESS -> {
                                    updateStoreStatus(DownloadState.SUCCESS, 1f, result)
                                }

                                DownloadState.FAIL -> {
                                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                                }

                                else -> {
                                    // do nothing
                                }
                            }
                        },
                        { error ->
                            updateStoreStatus(DownloadState.FAIL, 0f, null)
                            error.printStackTrace()
                        }
                    )
                    .let { it.addTo(storeDisposables) }
            }

            // SOUND and SFX packages share this branch. Only the category lookup differs;
            // requestSoundDownload picks the SOUND or SFX key from the item's runtime class.
            StoreItemType.SOUND, StoreItemType.SFX -> {
                // sound, sound pack
                val soundItems = (downloadHeaderItem as StoreViewItem.Package.Sound).items

                val requestData = if (soundItems.isEmpty()) {
                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                    return storeItemStatus.toFlowable(BackpressureStrategy.LATEST)
                } else {
                    // requestParam is passed below only if it is a SoundSourceData; otherwise the
                    // sound downloads with null source data.
                    soundItems.first()
                }
                val categoryIdSingle =
                    if (downloadHeaderItem.type == StoreItemType.SOUND) {
                        getSoundCategoryId(requestData.id)
                    } else {
                        getSfxCategoryId(requestData.id)
                    }

                // request download
                categoryIdSingle
                    .flatMap { categoryId ->
                        requestSoundDownload(
                            requestData,
                            requestParam as? SoundSourceData,
                            categoryId
                        )
                            .filter { result -> result.isFinished() }
                            .firstElement()
                    }
                    .doOnComplete {
                        // doOnComplete
                        Log.e(TAG, "sound doOnComplete")
                        updateStoreStatus(DownloadState.FAIL, 0f, null)
                    }
                    .subscribe(
                        { result ->
                            when (result.state) {
                                DownloadState.SUCCESS -> {
                                    updateStoreStatus(DownloadState.SUCCESS, 1f, result)
                                }

                                DownloadState.FAIL -> {
                                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                                }

                                else -> {
                                    // do nothing
                                }
                            }
                        },
                        Throwable::printStackTrace
                    )
                    .let { it.addTo(storeDisposables) }
            }

            // An invalid bridge makes requestBridgeDownload return an empty Flowable, which
            // reaches doOnComplete below and reports FAIL.
            StoreItemType.BRIDGE -> {
                // bridge, bridge pack
                val bridgeItems = (downloadHeaderItem as StoreViewItem.Package.Bridge).items

                val requestData = if (bridgeItems.isEmpty()) {
                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                    return storeItemStatus.toFlowable(BackpressureStrategy.LATEST)
                } else {
                    bridgeItems.first()
                }
                val categoryIdSingle = getBridgeCategoryId2(requestData.id)


                // request download
                categoryIdSingle
                    .flatMap { categoryId ->
                        requestBridgeDownload(
                            requestData,
                            categoryId
                        )
                            .filter { result -> result.isFinished() }
                            .firstElement()
                    }
                    .doOnComplete {
                        // doOnComplete
                        Log.e(TAG, "bridge doOnComplete")
                        updateStoreStatus(DownloadState.FAIL, 0f, null)
                    }
                    .subscribe(
                        { result ->
                            when (result.state) {
                                DownloadState.SUCCESS -> {
                                    updateStoreStatus(DownloadState.SUCCESS, 1f, result)
                                }

                                DownloadState.FAIL -> {
                                    updateStoreStatus(DownloadState.FAIL, 0f, null)
                                }

                                else -> {
                                    // do nothing
                                }
                            }
                        },
                        Throwable::printStackTrace
                    )
                    .let { it.addTo(storeDisposables) }
            }

            else -> {

            }
        }

        // Types with no branch return the flow holding the initial PROGRESS status, which this
        // call never updates.
        return getStoreItemStatusFlow()
    }


    /**
     * Sound effect ids sit in groups inside each category, so all groups are flattened before the
     * check; e.g. sfxIds [[1, 2], [5]] and soundId 5 match that category. A failed query or no
     * match gives ID_NONE rather than an error.
     */
    fun getSfxCategoryId(soundId: Long): Maybe<Long> {
        return audioRepository.soundSfxDao.getSfxCategories()
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { _: Throwable ->
                Single.just(emptyList<SfxCategoryInfo>())
            }
            .map { list ->
                list.firstOrNull { category ->
                    val soundIds: MutableList<Long> = mutableListOf()
                    category.sfxIds.forEach {
                        soundIds.addAll(it.ids)
                    }
                    soundIds.contains(soundId)
                }?.id ?: ID_NONE
            }
            .toMaybe()
    }

    /**
     * Works like getSfxCategoryId over sound categories: ids from all groups are flattened, and
     * the first category containing soundId wins.
     */
    fun getSoundCategoryId(soundId: Long): Maybe<Long> {
        return audioRepository.soundSfxDao.getSoundCategories()
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { _: Throwable ->
                Single.just(emptyList<SoundCategoryInfo>())
            }
            .map { list ->
                list.firstOrNull { category ->
                    val soundIds: MutableList<Long> = mutableListOf()
                    category.soundIds.forEach { group ->
                        soundIds.addAll(group.ids)
                    }
                    soundIds.contains(soundId)
                }?.id ?: ID_NONE
            }
            .toMaybe()
    }

    /**
     * Groups with null filterIds never match. If a filter appears in several groups, the first one
     * in the list wins.
     */
    fun getFilterCategoryId2(filterId: Long): Maybe<Long> {
        return filterRepository.localSource().getFilterGroups()
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { _: Throwable ->
                Single.just(emptyList<SpecialFilterGroupView>())
            }
            .map { list ->
                list.firstOrNull { category ->
                    category.filterIds?.contains(filterId) == true
                }?.id ?: ID_NONE
            }
            .toMaybe()
    }

    /**
     * The matching category's id is converted with toLong; a failed query or no match gives
     * ID_NONE.
     */
    fun getBridgeCategoryId2(bridgeId: Long): Maybe<Long> {
        return bridgeRepository.categoriesSingle
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { _: Throwable ->
                Single.just(emptyList<BridgeCategory>())
            }
            .map { list ->
                list.firstOrNull { category ->
                    category.bridgeIds?.contains(bridgeId) == true
                }?.id?.toLong() ?: ID_NONE
            }
            .toMaybe()
    }


    /**
     * Takes only the first list from the live query. There is no error fallback, and if the query
     * ends without a list the Maybe is empty, which the store flow reports as FAIL.
     */
    fun getStickerCategoryId(stickerId: Long): Maybe<Long> {
        return stickerRepository.stickerDao.loadStickerCategoryViewsLive()
            .subscribeOn(Schedulers.io())
            .firstElement()
            .map { list ->
                list.firstOrNull { category ->
                    category.stickerIds?.contains(stickerId) == true
                }?.id?.toLong() ?: ID_NONE
            }
    }


    /**
     * Each call wraps the same subject, and a new subscriber first receives the current status, if
     * one exists.
     */
    fun getStoreItemStatusFlow(): Flowable<StoreItemStatus> = storeItemStatus.toFlowable(BackpressureStrategy.LATEST)

    companion object {
        private const val TAG = "q8"
        // Returned or passed when no item or category id is available.
        private const val ID_NONE = -1L
    }
}
