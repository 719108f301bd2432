/*
 * Backs the media picker screen: after storage permission is granted it loads media folders,
 * tracks the current folder and filter, builds the grid's item lists and keeps an ordered
 * selection with per-type counts. Dagger fills the injected fields and then calls
 * observePermission; changeMode subscribes to the folder stream, whose result passes through
 * onFoldersLoaded to selectFolder and the loader's bucket filter. Taps go through selectItem,
 * which checks mode and duration before calling addItem or removeItem; both renumber the selection
 * and publish a copy on selectedItemsSubject. onCleared disposes the subscriptions and unregisters
 * the repository observer.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.SpecialVideoItem
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.presentation.loader.FolderItem
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.VideoFolderViewItem
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.EnumMap
import javax.inject.Inject
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.FFprobeKitHelper
import unnamed.MediaFolderRepository
import unnamed.ProjectNoticeManager
import unnamed.ProjectRepository

class MediaPickerViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject lateinit var permissionMediator: StoragePermissionManager
    @Inject lateinit var mediaLoaderRepository: MediaFolderRepository
    @Inject lateinit var noticeRepository: ProjectNoticeManager
    @Inject lateinit var projectRepository: ProjectRepository

    /**
     * The loader that holds the filter type, bucket and selection state; selectFolder,
     * applyFilter, loadVideoItems and resetSelection all act on this one instance, built from the
     * application's base context.
     */
    private val mediaLoader = MediaFolderRepository.FilterLoaders(application.baseContext)

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var loaderDisposable: Disposable? = null
    /**
     * Starts as a placeholder from FolderItem.createAllFolder(); onFoldersLoaded replaces it with
     * the loaded folder flagged isAllMediaFolder, and it is the fallback selection when the
     * current folder is not in a new list.
     */
    private var allMediaFolder = VideoFolderViewItem(FolderItem.createAllFolder())
    /**
     * Replaced by changeMode; selectItem reads its isReplaceModeActive, isTemplate and isPip flags
     * to choose how a tap is handled.
     */
    private var mode: MediaLoaderMode = MediaLoaderMode.createDefault()
    /**
     * A PublishSubject, so only subscribers present at emission see a mode; it fires from
     * emitCurrentMode, which a PIP pick in selectItem and confirmSelection both call.
     */
    val modeFlow: Subject<MediaLoaderMode> = PublishSubject.create()

    /**
     * Carries string resource ids of import errors raised by selectItem, exposed read-only through
     * importErrorEvent.
     */
    private val importErrorSubject: PublishSubject<Int> = PublishSubject.create()
    val importErrorEvent: Observable<Int>
        get() = importErrorSubject

    /**
     * Reset by changeMode and resetSelection, and placed first in the grid by loadVideoItems when
     * the BLANK special item is requested.
     */
    private val blankItem = VideoViewItem.firstItem

    private val selectedIndexEvent: PublishSubject<Int> = PublishSubject.create()

    /**
     * With all defaults the banner is hidden, has no text and color 0, and its close action does
     * nothing.
     */
    data class TopBannerInfo(val show: Boolean = false, val desc: String = "", val bgColor: Int = 0, val onClickClose: () -> Unit = {})

    /**
     * A BehaviorSubject, so a late subscriber gets the last banner, starting with the hidden
     * default.
     */
    private val bannerWithCloseBtn: BehaviorSubject<TopBannerInfo> = BehaviorSubject.createDefault(TopBannerInfo())
    val banner: Observable<TopBannerInfo> = bannerWithCloseBtn

    private val textPickerBanner: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    val textPickerBannerFlow: Observable<String> = textPickerBanner

    private val videoBridgeSelectedSubject: PublishSubject<Int> = PublishSubject.create()
    val videoBridgeSelected: Observable<Int> = videoBridgeSelectedSubject

    private val topBannerType: Subject<VideoViewItem.ViewState> =
        BehaviorSubject.createDefault(VideoViewItem.ViewState.IdleState)
    val topBannerTypeFlow: Observable<VideoViewItem.ViewState> = topBannerType

    enum class FilterType2 {
        ALL, VIDEO, IMAGE;
        companion object {
            fun of(value: Int): FilterType2 {
                // With three entries, of(1) returns VIDEO, while of(3) fails the size check and
                // throws IllegalArgumentException.
                if (values().size - 1 < value) throw IllegalArgumentException()
                return values()[value]
            }
        }
        val index: Int get() = ordinal
    }
    /**
     * Holds a filter type paired with a flag: init emits VIDEO with true, resetSelection emits
     * VIDEO with false, and changeMode emits VIDEO with true again only when the current flag is
     * false.
     */
    val filterSubject: BehaviorSubject<Pair<FilterType2, Boolean>> = BehaviorSubject.create()
    /**
     * Written by rememberFolder and read by getStoredFolder; a filter that was never remembered
     * maps to null.
     */
    private val folderByFilter: EnumMap<FilterType2, FolderItem> = EnumMap(FilterType2::class.java)

    val permissionGranted: Subject<Boolean> = PublishSubject.create()
    val toastEvent: Subject<ToastDisplay> = PublishSubject.create()

    // Selected media items, mutated only within this ViewModel.
    private val selectedItems: ArrayList<LoaderItem> = arrayListOf()

    private val folderList = MutableLiveData<List<VideoFolderViewItem>>()

    val currentFolder = MutableLiveData<VideoFolderViewItem>()
    val lastAddedItem = MutableLiveData<LoaderItem>()

    private val loadingState = MutableLiveData<Boolean>()

    /**
     * Created with an empty list, so selectedItemsValue has a value from the start; addItem,
     * removeItem and clearSelection publish copies of selectedItems.
     */
    private val selectedItemsSubject: BehaviorSubject<List<LoaderItem>> =
        BehaviorSubject.createDefault(emptyList())

    // Counts of selected media by type.
    var videoCount = 0
        private set
    var imageCount = 0
        private set
    var timestamp: Long? = null

    private val disposables = CompositeDisposable()

    /**
     * Seeds state so observers get values before any folder load: an empty folder list, loading
     * off and the placeholder all-media folder as current.
     */
    init {
        folderList.setValue(arrayListOf())
        // Default filter is VIDEO.
        filterSubject.onNext(FilterType2.VIDEO to true)
        loadingState.setValue(false)
        currentFolder.setValue(allMediaFolder)
    }
    val folderListFlow: MutableLiveData<List<VideoFolderViewItem>>
        get() = folderList
    val loadingStateFlow: MutableLiveData<Boolean>
        get() = loadingState

    val selectedItemsValue: List<LoaderItem>
        get() = selectedItemsSubject.value!!
    val selectedItemsFlow: Flowable<List<LoaderItem>>
        get() = selectedItemsSubject.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Sets the mode, resets the blank item, picks the folder source, restores the VIDEO filter if
     * its flag was cleared, and shows the all-media folder. The folder stream is subscribed only
     * while loaderDisposable is null, so only the first call subscribes; later calls change mode
     * and state but keep the first stream.
     */
    fun changeMode(mode: MediaLoaderMode) {
        this.mode = mode
        blankItem.reset()

        val loadFolders = if (mode is MediaLoaderMode.MediaBackground) {
            loadVideoFolders()
        } else {
            loadImageFolders()
        }

        if (filterSubject.value?.second == false) {
            filterSubject.onNext(FilterType2.VIDEO to true)
        }

        currentFolder.setValue(allMediaFolder)
        if (loaderDisposable == null) {
            // Folders load on the io scheduler and are handled on the main thread in doOnNext; an
            // error is only printed.
            loaderDisposable = loadFolders
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { folders -> this.onFoldersLoaded(folders) }
                .subscribe({ folders: List<FolderItem> -> this.ignoreList(folders) }) { e: Throwable -> this.onFolderError(e) }
                .addTo(disposables)
        }
    }

    // Folders are already handled in doOnNext.
    private fun ignoreList(list: List<FolderItem>) {
    }

    /**
     * Wraps each folder in a view item, capturing the one flagged isAllMediaFolder, publishes the
     * list, and reselects the folder matching the current one by pathHash, so a reload keeps the
     * user's folder; with no match the all-media folder is selected.
     */
    private fun onFoldersLoaded(list: List<FolderItem>) {
        val viewList = arrayListOf<VideoFolderViewItem>()
        for (folder in list) {
            val viewItem = VideoFolderViewItem(folder)
            if (folder.isAllMediaFolder) {
                allMediaFolder = viewItem
            }

            viewList.add(viewItem)
        }
        folderList.postValue(viewList)

        // currentFolder is set in init, so its value is present. Example: a current pathHash h and
        // a reloaded list holding a folder with hash h selects that new view item, not the old
        // one.
        val folderToSelect = viewList.firstOrNull { currentFolder.value!!.pathHash == it.pathHash }
        selectFolder(folderToSelect ?: allMediaFolder)
    }

    private fun onFolderError(e: Throwable) {
        e.printStackTrace()
    }

    fun setLoading(isLoading: Boolean) {
        loadingState.postValue(isLoading)
    }

    fun shouldShowNotice() = noticeRepository.getNeedToShowVoiceChangerGuideBanner()
    fun setNoticeShown(noticeRead: Boolean) {
        noticeRepository.setNeedToShowVoiceChangerGuideBanner(noticeRead)
    }

    /**
     * Every folder in the current list is unmarked before the new one is marked, so only one stays
     * selected; the bucket filter set from its bucketId limits the grid to that folder.
     */
    fun selectFolder(selectedNewFolder: VideoFolderViewItem) {
        val currentList = folderList.value

        currentList?.forEach {
            it.setSelected(false)
        }

        selectedNewFolder.setSelected(true)

        currentFolder.postValue(selectedNewFolder)

        mediaLoader.setBucketFilter(selectedNewFolder.data.bucketId)
    }

    fun logMediaPickerEnter() {
        analyticsExecutor.logEvent(EventTracker.EventType.MEDIA_PICKER_ENTER)
    }

    fun openProject(project: Project) {
        projectRepository.saveProject(project)
    }

    /**
     * Stores the data of the folder shown now under folderType, overwriting any earlier entry.
     */
    fun rememberFolder(folderType: FilterType2) {
        folderByFilter[folderType] = currentFolder.value!!.data
    }

    /**
     * Clears the loader's selection state, the counts, the list and the blank item, publishes an
     * empty list, then emits VIDEO with false, which makes the next changeMode emit VIDEO with
     * true.
     */
    fun resetSelection() {
        mediaLoader.clearSelectionState()

        imageCount = 0
        videoCount = 0
        selectedItems.clear()
        selectedItemsSubject.onNext(selectedItems.toList())

        blankItem.reset()

        filterSubject.onNext(FilterType2.VIDEO to false)
    }

    /**
     * Maps the loader's items for type into entries and may put one special cell first. Example:
     * items [a, b] with BLANK give [blank, a, b], with CUTOUT give [middleItem, a, b], and with
     * any other value stay [a, b].
     */
    fun loadVideoItems(
        type: FilterType2,
        specialVideoItem: SpecialVideoItem
    ): Flowable<List<LoaderItem.VideoItemEntry>> = mediaLoader.getFilterItems(type)
        .toFlowable(BackpressureStrategy.LATEST)
        .map { videoList -> videoList.map { LoaderItem.VideoItemEntry(it) } }
        .map {
            if (specialVideoItem == SpecialVideoItem.BLANK) {
                val itemList = mutableListOf<LoaderItem.VideoItemEntry>()
                itemList.add(LoaderItem.VideoItemEntry(blankItem))
                itemList.addAll(it)
                itemList
            } else if (specialVideoItem == SpecialVideoItem.CUTOUT) {
                // The cut-out cell leads the gallery sticker picker's grid.
                listOf(LoaderItem.VideoItemEntry(VideoViewItem.middleItem)) + it
            } else {
                it
            }
        }

    /**
     * An injected method: Dagger calls it after injecting the fields, so permissionMediator is set
     * here.
     */
    @Inject
    fun observePermission() {
        // Decided once, at injection: if permission is missing now, the first pages load when the
        // repository observer calls back after a later grant; if it is already granted, no such
        // load is scheduled.
        val onGranted: (() -> Unit)? = if (!permissionMediator.isPermissionGranted) {
            { mediaLoader.loadFirstPages() }
        } else {
            null
        }
        // Takes only the first true value and then completes, so onPermissionResult runs at most
        // once, on the io scheduler.
        permissionMediator.permissionGrantedFlow
            .filter { it }
            .firstElement()
            .observeOn(Schedulers.io())
            .subscribe({ onPermissionResult(onGranted) }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Announces the grant, registers a repository observer whose callback invokes onGranted, and
     * resets all loaders on each change signal from the repository.
     */
    private fun onPermissionResult(onGranted: (() -> Unit)?) {
        permissionGranted.onNext(true)
        mediaLoaderRepository.registerObserver {
            onGranted?.invoke()
        }

        mediaLoaderRepository.getChangeSignal()
            .doOnNext {
                mediaLoader.resetAllLoaders()
            }
            .subscribe()
            .addTo(disposables)
    }

    /**
     * Handles a tap by mode. Replace mode publishes only this item and leaves selectedItems alone;
     * template mode adds or removes by the caller's isSelected. Otherwise a tap on an already
     * selected itemId removes it, and a new video or GIF shorter than
     * MediaItemType.mediaMinDurationMs raises an import error and is not added.
     */
    fun selectItem(
        item: LoaderItem,
        requestManager: RequestManager? = null,
        isSelected: Boolean = false,
        removeCallback: (() -> Unit)? = null,
        addCallback: (() -> Unit)? = null
    ) {
        if (mode.isReplaceModeActive) {
            selectedItemsSubject.onNext(listOf(item))
        } else if (mode.isTemplate) {
            if (isSelected) {
                selectedItems.remove(item)
            } else {
                selectedItems.add(item)
            }
            selectedItemsSubject.onNext(selectedItems)
        } else {
            if (item is LoaderItem.VideoItemEntry) {
                if (!item.videoItem.isGif()) {
                    // Membership is by itemId, so another LoaderItem instance for the same media
                    // still counts as selected.
                    val isExisting = selectedItems.any { it.itemId == item.itemId }
                    if (isExisting) {
                        removeItem(item, removeCallback)
                    } else {
                        if (item.videoItem.type == MediaItemType.VIDEO) {
                            // Only videos are checked here; images go straight to addItem.
                            if (item.videoItem.duration < MediaItemType.mediaMinDurationMs) {
                                showImportError(R.string.import_error2_desc)
                                return
                            }
                        }
                        addItem(item, addCallback)

                        if (mode.isPip) {
                            emitCurrentMode()
                        }
                    }
                } else {
                    val isExisting = selectedItems.any { it.itemId == item.itemId }
                    if (isExisting) {
                        removeItem(item, removeCallback)
                    } else {
                        // GIF duration is read through FFprobe in microseconds; if it cannot be
                        // read, import_error3_desc is raised and the item is not added.
                        val videoDuration =
                            FFprobeKitHelper.getDurationUs(item.videoItem.validUri) ?: run {
                                showImportError(R.string.import_error3_desc)
                                return
                            }
                        // Divides by 1000 to get milliseconds before the check. Example: 1,500,000
                        // µs becomes 1,500 ms, which is then compared with the minimum.
                        if (videoDuration / 1000L < MediaItemType.mediaMinDurationMs) {
                            showImportError(R.string.import_error2_desc)
                            return
                        }

                        addItem(item, addCallback)
                        if (mode.isPip) {
                            emitCurrentMode()
                        }
                    }
                }
            } else if (item is LoaderItem.BridgeEntry) {
                // In PIP mode a bridge item is added without the duplicate check and the mode is
                // re-emitted; otherwise a tap toggles it by itemId.
                if (mode.isPip) {
                    addItem(item, addCallback)
                    emitCurrentMode()
                } else {
                    val isExisting =
                        selectedItems.any { it.itemId == item.itemId }
                    if (isExisting) {
                        removeItem(item, removeCallback)
                    } else {
                        addItem(item, addCallback)
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the selected video item with [id], or -1.
     */
    fun indexOfVideoItem(id: Long): Int =
        selectedItemsValue.indexOfFirst { (it as? LoaderItem.VideoItemEntry)?.itemId == id }

    /**
     * Returns the position of the selected bridge item with [id], or -1.
     */
    fun indexOfBridgeItem(id: Long): Int =
        selectedItemsValue.indexOfFirst { (it as? LoaderItem.BridgeEntry)?.itemId == id }

    /**
     * Returns the folder remembered for [type], or `null` if none was remembered.
     */
    fun getStoredFolder(type: FilterType2): FolderItem? = folderByFilter[type]

    /**
     * Removes all selected items, invoking [onRemoved] with a snapshot of what was removed.
     * Passing null simply clears state without notifying the caller.
     */
    fun clearSelection(onRemoved: ((List<LoaderItem>) -> Unit)?) {
        // Taken before the list is cleared, so onRemoved gets the removed items in selection
        // order.
        val removedSnapshot = selectedItems.toList()
        selectedItems.forEach {
            it.setSelected(false)
            it.setOrder(-1)
        }
        selectedItems.clear()
        // Recounting the now empty list zeroes imageCount and videoCount.
        recountMediaTypes(selectedItems)
        // The callback runs before the empty selection is published.
        onRemoved?.invoke(removedSnapshot)
        selectedItemsSubject.onNext(selectedItems.toList())
    }

    /**
     * Publishes [newValue] as the current selection.
     */
    fun updateSelectedItems(newValue: List<LoaderItem>) {
        selectedItemsSubject.onNext(newValue)
    }

    /**
     * Re-emits the current [mode] on [modeFlow].
     */
    fun emitCurrentMode() {
        modeFlow.onNext(mode)
    }

    /** The mode the picker runs in (set by changeMode). */
    val currentMode: MediaLoaderMode
        get() = mode

    /** The timeline position the picked media go to (a template's slot time); null for none. */
    fun setTimeline(timeline: Long?) {
        timestamp = timeline
    }

    /**
     * Applies [type] as the active filter on the media loader.
     */
    fun applyFilter(type: FilterType2) {
        mediaLoader.selectFilter(type)
    }

    fun showBanner(bannerInfo: TopBannerInfo) {
        bannerWithCloseBtn.onNext(bannerInfo)
    }

    fun selectIndex(index: Int) {
        selectedIndexEvent.onNext(index)
    }

    fun setTextPickerBanner(msg: String) {
        textPickerBanner.onNext(msg)
    }

    fun selectVideoBridgePage(index: Int) {
        videoBridgeSelectedSubject.onNext(index)
    }

    fun setTopBannerType(bannerType: VideoViewItem.ViewState) {
        topBannerType.onNext(bannerType)
    }

    override fun onCleared() {
        super.onCleared()

        loaderDisposable?.dispose()
        // loaderDisposable is also held in disposables; disposing an already disposed subscription
        // again has no effect.
        disposables.clear()

        mediaLoaderRepository.unregisterObserver()

        mediaLoader.clearSubscriptions()
    }

    /**
     * Recomputes counts from scratch and numbers items from 1 in list order, so after an add or
     * remove the order has no gaps. Example: [video a, image b, video c] gives orders 1, 2, 3,
     * videoCount 2 and imageCount 1; removing b leaves a at 1 and c at 2. Types other than IMAGE
     * and VIDEO are numbered but not counted.
     */
    private fun recountMediaTypes(list: List<LoaderItem>) {
        imageCount = 0
        videoCount = 0
        list.forEachIndexed { index, item ->
            if (item is LoaderItem.VideoItemEntry) {
                when (item.videoItem.type) {
                    MediaItemType.IMAGE -> ++imageCount
                    MediaItemType.VIDEO -> ++videoCount
                    else -> Unit
                }
            } else if (item is LoaderItem.BridgeEntry) {
                when (item.item.bridge.getMimeType()) {
                    MediaItemType.IMAGE -> ++imageCount
                    MediaItemType.VIDEO -> ++videoCount
                    else -> Unit
                }
            }
            item.setOrder(index + 1)
        }
    }

    /**
     * Marks and appends the item and renumbers before the callback runs, so the callback sees the
     * new counts and order; the copy is published and lastAddedItem posted after it.
     */
    private fun addItem(item: LoaderItem, callback: (() -> Unit)?) {
        item.setSelected(true)
        selectedItems.add(item)

        // 몇번 째로 선택된 건지 리스트 순서에 맞게 변경
        recountMediaTypes(selectedItems)

        callback?.invoke()

        selectedItemsSubject.onNext(selectedItems.toList())
        lastAddedItem.postValue(item)
    }

    /**
     * Unmarks the item, sets its order to -1, removes entries with its itemId, renumbers the rest
     * and runs the callback before publishing a copy.
     */
    private fun removeItem(item: LoaderItem, callback: (() -> Unit)?) {
        item.setSelected(false)
        item.setOrder(-1)

        // 선택된 아이템 목록에서 제거
        val iterator = selectedItems.iterator()
        // Removing through the iterator avoids a ConcurrentModificationException during the scan,
        // and every entry with the same itemId is removed, not only the first.
        while (iterator.hasNext()) {
            val removeItem = iterator.next()
            if (removeItem.itemId == item.itemId) {
                iterator.remove()
            }
        }

        // 몇번 째로 선택된 건지 리스트 순서에 맞게 변경
        recountMediaTypes(selectedItems)

        callback?.invoke()

        selectedItemsSubject.onNext(selectedItems.toList())
    }

    private fun loadImageFolders(): Flowable<List<FolderItem>> {
        return mediaLoaderRepository.getAllFolders()
    }

    private fun loadVideoFolders(): Flowable<List<FolderItem>> {
        return mediaLoaderRepository.getImageFolders()
    }

    /**
     * selectItem returns right after each call, so the item that raised the error is not added.
     */
    private fun showImportError(@StringRes id: Int) {
        importErrorSubject.onNext(id)
    }

    /** Whether the picker's bottom menu (the selection tray) shows; the bridge tab hides it under its store page. */
    val bottomMenuVisible: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /**
     * Confirms the current selection at once: the picker's confirm re-emits the mode on [modeFlow],
     * whose subscriber builds the project from [selectedItemsValue]. A PIP pick was confirmed by
     * [selectItem] itself (it re-emits the mode), so it is not confirmed again.
     */
    fun confirmSelection() {
        if (!mode.isPip) emitCurrentMode()
    }

}
