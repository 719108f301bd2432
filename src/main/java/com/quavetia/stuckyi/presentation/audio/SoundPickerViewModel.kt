package com.quavetia.stuckyi.presentation.audio

import android.app.Application
import android.content.Context
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.stuckyi.common.downloader.AudioConvertManager
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.ExtractSoundInfo
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundHistory
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.fendezo.vitacn.R
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AudioRepository
import unnamed.BitmapCache2
import unnamed.EventTracker
import unnamed.StoreFavoriteManager2
import unnamed.MusicSoundItem
import unnamed.ProjectNoticeManager
import unnamed.CategoryModel
import unnamed.SoundViewModel
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import unnamed.TabItem
import unnamed.TimedSelectableItem
import javax.inject.Inject

/**
 * The activity-scoped state of the sound menu: the tabs of the sound picker, the category whose
 * sounds are listed, downloads and conversions of the picked sounds, the extracted sounds, and the
 * audio trim that the audio editor's sub menus (detail, fade, mark, speed, voice) edit.
 * The Application goes to the constructor, the repositories are set afterwards
 * (AudioManagerInjector), and [initSoundData] runs last.
 */
class SoundPickerViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var noticeRepository: ProjectNoticeManager

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var fileProvider: FileCachePaths

    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager

    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var audioConvertTaskLoader: AudioConvertManager

    /** Tells whether the picker is on top (no child screen covers it); null while no picker shows. */
    interface PlaybackChecker {
        fun isPlaying(): Boolean
    }

    /** The favourite ids of sounds and sfx, with the version they were read at. */
    class FavoriteData(
        val soundIds: MutableSet<Long> = mutableSetOf(),
        val sfxIds: MutableSet<Long> = mutableSetOf(),
        var version: Long = 0
    )

    /** A category's sounds with the id of the category they were loaded for. */
    class SoundListState(
        val categoryId: Long,
        val items: List<TimedSelectableItem>,
        var version: Long = 0
    )

    private val disposables = CompositeDisposable()

    private var statusChecker: PlaybackChecker? = null

    // ===== Picker tabs =====
    val tabItems = mutableListOf<TabItem>()
    val sectionSubject: Subject<List<TabItem>> = BehaviorSubject.create()
    private val listsByTab = HashMap<Int, BehaviorSubject<List<TimedSelectableItem>>>()

    val selectedIndexSubject: Subject<Int> = BehaviorSubject.createDefault(-1)
    val importExceptionSubject: Subject<Unit> = PublishSubject.create()
    val epidemicGuideSubject: Subject<Unit> = PublishSubject.create()
    val onCategoryClickSubject: Subject<Unit> = PublishSubject.create()
    val moveToIndexSubject: Subject<Int> = PublishSubject.create()
    val moreButtonClickSubject: Subject<Pair<Rect, TimedSelectableItem>> = PublishSubject.create()
    val retrySubject: Subject<Unit> = BehaviorSubject.create()
    val showNetworkState: Subject<Boolean> = PublishSubject.create()
    val dismissSubject: Subject<Unit> = PublishSubject.create()

    // ===== Category list =====
    var currentCategory: CategoryModel? = null
        private set
    var selectedCategoryId: Long = -1
    /** Thumbnails of the listed sounds, kept for the picker's lifetime (keyed by file path). */
    val localImageCache = BitmapCache2<String>()
    val categorySoundList = MutableLiveData<List<SoundViewModel>>()

    // ===== Audio editor =====
    /** (creator, updater, tag) of a child screen the audio editor is asked to show. */
    val showFragment: Subject<Triple<*, *, *>> = PublishSubject.create()
    var timeline: Long = 0L
    var trim: Trim<*>? = null
        private set
    var trimLayout: Float? = null
        private set
    /** The amplification rate of the edited audio trim. */
    val audioAmpRate: Float?
        get() = (trim as? AudioTrim)?.source?.audioAmpRate?.toFloat()
    private val resourceErrorKeys = mutableSetOf<String>()

    /**
     * Runs after every repository is set: builds the tabs. A tab's place is its type (the picker
     * is opened at a type: 2 music, 3 sound effects): 0 the store button, 1 the sounds on the
     * device and those extracted from videos, 2 the music store's categories, 3 the sound effects'.
     */
    @Inject
    fun initSoundData() {
        val context = getApplication<Application>()
        tabItems.clear()
        tabItems.add(TabItem(context.getString(R.string.music_btn), false, 0, 0, "store"))
        tabItems.add(TabItem(context.getString(R.string.sound_my_music_btn), false, 1, 0, "device"))
        tabItems.add(TabItem(context.getString(R.string.sound_btn), true, 2, 0, "music"))
        tabItems.add(TabItem(context.getString(R.string.sound_effect_submenu_btn), false, 3, 0, "sfx"))
        sectionSubject.onNext(tabItems)
    }

    fun setStatusChecker(checker: PlaybackChecker?) {
        statusChecker = checker
    }

    fun isPickerOnTop(): Boolean = statusChecker?.isPlaying() ?: false

    /** Unmarks every listed sound. */
    fun clearAllSelections() {
        listsByTab.values.forEach { subject ->
            subject.value?.forEach { it.isSelected = false }
        }
        categorySoundList.value?.forEach { it.isSelected = false }
        selectedIndexSubject.onNext(-1)
    }

    /** Marks the tab at [index] selected (a negative index keeps the current one) and re-emits the tabs. */
    fun selectTab(index: Int) {
        if (index in tabItems.indices) {
            tabItems.forEachIndexed { i, tab -> tab.isSelected = i == index }
            moveToIndexSubject.onNext(index)
        }
        sectionSubject.onNext(tabItems)
    }

    fun getListByTab(type: Int): BehaviorSubject<List<TimedSelectableItem>> =
        listsByTab.getOrPut(type) { BehaviorSubject.create() }

    fun setCurrentCategory(category: CategoryModel) {
        currentCategory = category
        selectedCategoryId = category.id
    }

    /** Asks the lists to load again. */
    fun emitRefresh() {
        retrySubject.onNext(Unit)
    }

    fun logStoreButtonClick() {
        analyticsExecutor.logEvent(EventTracker.EventType.SOUNDMENU_STORE_BTN, AnalyticsParam())
    }

    // ===== Category list =====

    /** Lists the sounds of [category] with their download records (the downloaded ones are ready to use) and their favourite marks. */
    fun loadCategoryItems(category: CategoryModel, disposables: CompositeDisposable) {
        Observable.fromCallable {
            category.musicList.map { sound ->
                val info: CommonSoundInfo = if (sound.soundType == SoundView.SoundType.SFX) {
                    audioRepository.getSfxInfo(sound.id).onErrorReturn { SfxInfo(sound.id) }.blockingGet()
                } else {
                    audioRepository.getSoundInfo(sound.id).onErrorReturn { SoundInfo(sound.id) }.blockingGet()
                }
                SoundViewModel(
                    soundData = sound,
                    musicInfo = info,
                    isDownloaded = audioRepository.isSoundDownloaded(sound),
                    srcDownloadedPath = audioRepository.getSourceFilePath(sound),
                    categoryId = category.id,
                    categoryTitle = category.musicCategoryInfo.title,
                    localThumbnailPath = audioRepository.localThumbnailPathFor(sound),
                    isFavorite = sound.soundType == SoundView.SoundType.SOUND &&
                        itemFavoriteRepository.observeFavoriteState(sound.id, StoreItemType.SOUND).blockingFirst().first
                )
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ categorySoundList.postValue(it) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /** Whether the file of [item] is not ready yet (its row's status, set as the list loads and as it downloads). */
    fun needsDownload(item: TimedSelectableItem): Boolean =
        item is SoundViewModel && !item.isReady()

    /**
     * Downloads the file of [item] unless it is there already; its status follows the download.
     * Emits once: true when the file is ready, false when the download failed. The stored
     * records are read on the io scheduler (the lists ask from the main thread).
     */
    fun downloadMusic(item: SoundViewModel): Observable<Boolean> = Observable.defer {
        if (audioRepository.isSoundDownloaded(item.soundData)) {
            item.setReady()
            return@defer Observable.just(true)
        }
        item.setDownloading()
        audioRepository.download(item.soundData, item.soundInfo, categoryId = item.categoryId)
            .map {
                item.soundInfo.downloadedVersion = item.soundData.version ?: 0
                audioRepository.saveSoundHistory(item.soundInfo)
                item.setReady()
                true
            }
            .onErrorReturn {
                it.printStackTrace()
                item.setFailed()
                false
            }
    }.subscribeOn(Schedulers.io())

    /** Converts [item] to the form the player reads; emits it once done, [onProgress] meanwhile. */
    fun requestConvertResult(item: TimedSelectableItem, onProgress: (Float) -> Unit): Maybe<TimedSelectableItem> =
        Maybe.create { emitter ->
            audioConvertTaskLoader.convertImmediately(item, onProgress) {
                emitter.onSuccess(item)
            }
        }

    fun cancelConversions() {
        audioConvertTaskLoader.clearQueue()
    }

    fun updateSoundInfo(info: CommonSoundInfo) {
        Observable.fromCallable { audioRepository.saveSoundHistory(info) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
    }

    /** Clears the "new" mark of the sound [id] in every list that holds it. */
    fun markAsPlayed(id: Long) {
        listsByTab.values.forEach { subject ->
            subject.value?.filterIsInstance<SoundViewModel>()?.filter { it.id == id }?.forEach {
                it.soundInfo.hasPlayed = true
            }
        }
        categorySoundList.value?.filterIsInstance<SoundViewModel>()?.filter { it.id == id }?.forEach {
            it.soundInfo.hasPlayed = true
        }
    }

    fun saveSoundHistory(musicId: Long, soundType: SoundView.SoundType?, categoryId: Long?) {
        if (soundType == SoundView.SoundType.SFX) return
        Observable.fromCallable {
            audioRepository.saveSoundHistory(SoundHistory(musicId, System.currentTimeMillis(), categoryId ?: -1))
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
    }

    /** Whether the favourite-on notice is still to be shown. */
    fun isSfxNoticeShown(): Boolean = !noticeRepository.getIsOpenedProjectFavoriteOnTooltip()

    fun clearNoticeFlags() {
        noticeRepository.setIsOpenedProjectFavoriteOnTooltip()
    }

    /** Whether the favourite-off notice is still to be shown. */
    fun isSoundNoticeShown(): Boolean = !noticeRepository.getIsOpenedProjectFavoriteOffTooltip()

    fun resetNotice() {
        noticeRepository.setIsOpenedProjectFavoriteOffTooltip()
    }

    // ===== Extracted sounds =====

    fun saveExtractedSound(data: ExtractSoundInfo) {
        Observable.fromCallable { audioRepository.soundInfoDao.insertExtractSoundInfo(data) }
            .subscribeOn(Schedulers.io())
            .subscribe({ emitRefresh() }, { it.printStackTrace() })
            .addTo(disposables)
    }

    fun deleteExtractedSound(item: MusicSoundItem) {
        val recordId = item.fileKey ?: return
        Observable.fromCallable { audioRepository.soundInfoDao.deleteExtractSoundInfo(recordId) }
            .subscribeOn(Schedulers.io())
            .subscribe({ emitRefresh() }, { it.printStackTrace() })
            .addTo(disposables)
    }

    // ===== Audio editor =====

    /** Asks the audio editor to show the child screen [tag], made by [creator] or updated by [updater]. */
    fun showFragment(tag: String, updater: ((androidx.fragment.app.Fragment) -> Unit)?, creator: () -> androidx.fragment.app.Fragment) {
        showFragment.onNext(Triple(creator, updater, tag))
    }

    fun setEditingTrim(trim: Trim<*>?) {
        this.trim = trim
    }

    fun setTrimLayout(position: Float?) {
        trimLayout = position
    }

    fun hasResourceError(projectKey: String): Boolean = projectKey in resourceErrorKeys

    fun clearResourceError(projectKey: String) {
        resourceErrorKeys.remove(projectKey)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        /** Reads the sound effect records of [list] into it. */
        @JvmStatic
        fun loadSoundEffectList(viewModel: SoundPickerViewModel, context: Context, list: MutableList<TimedSelectableItem>) {
            list.filterIsInstance<SoundViewModel>().forEach { item ->
                if (viewModel.audioRepository.isSoundDownloaded(item.soundData)) item.setReady()
            }
        }

        /** A newer favourite read keeps the newer version. */
        @JvmStatic
        fun mergeFavoriteVersion(previous: FavoriteData, current: FavoriteData) {
            current.version = maxOf(previous.version, current.version) + 1
        }

        /** The current favourites take the ids the previous read held and the current lacks none of. */
        @JvmStatic
        fun reduceFavoriteState(previous: FavoriteData, current: FavoriteData) {
            if (current.version < previous.version) {
                current.soundIds.addAll(previous.soundIds)
                current.sfxIds.addAll(previous.sfxIds)
                current.version = previous.version
            }
        }

        /** A list of the same category counts on from the previous one. */
        @JvmStatic
        fun reduceSoundListState(previous: SoundListState, current: SoundListState) {
            if (previous.categoryId == current.categoryId) {
                current.version = previous.version + 1
            }
        }
    }
}
