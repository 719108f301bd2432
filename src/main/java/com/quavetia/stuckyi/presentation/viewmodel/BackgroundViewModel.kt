/*
 * Builds the background choices for the editor's canvas background menu and gets trim backgrounds
 * ready for playback. It merges imported images, server images and categories into display lists
 * pushed through LiveData and Rx subjects. Blur, colour and pattern option lists for one clip go
 * out as a list paired with the index of the current choice. For trims it swaps gradient or
 * pattern backgrounds for a server image, downloading it first if needed. It editing both the
 * trim's transform and the matching play info in place, or falling back to a plain colour and
 * remembering the trim when the download fails.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundColorDivider
import com.quavetia.plugin.media.model.BackgroundColorPicker
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.model.BackgroundImage
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.data.local.model.BackgroundImportedImage
import com.quavetia.stuckyi.data.local.model.ColorInfo
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R

import java.util.concurrent.TimeUnit

import unnamed.AnalyticsDispatcher
import unnamed.BackgroundRepository
import unnamed.BackgroundViewData
import unnamed.EventTracker
import unnamed.ProjectNoticeManager
import unnamed.SingleLiveEvent
import javax.inject.Inject

/**
 * Takes only the application through its constructor; the repositories and helpers below are
 * field-injected, so none of them may be touched until injection has finished.
 */
class BackgroundViewModel @Inject constructor(
    application: Application
) : AndroidViewModel(application) {

    @Inject
    lateinit var backgroundRepository: BackgroundRepository
    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Holds the option list for the open background type paired with the index of the selected
     * option, or -1 when nothing matches.
     */
    private val _backgroundItems = MutableLiveData<Pair<List<BackgroundViewData>, Int>>()
    val backgroundItems: MutableLiveData<Pair<List<BackgroundViewData>, Int>> get() = _backgroundItems

    private val _budgetWarning = SingleLiveEvent<Unit>()
    val budgetWarning: SingleLiveEvent<Unit> get() = _budgetWarning

    private val _refreshRequests: Subject<Unit> = PublishSubject.create()
    val refreshRequestsStream: Subject<Unit> get() = _refreshRequests

    private val _imageDownloadSuccess: Subject<Pair<Int, Boolean>> = PublishSubject.create()
    val imageDownloadSuccess: Subject<Pair<Int, Boolean>> get() = _imageDownloadSuccess

    private val _bottomSheetDismiss: Subject<Unit> = PublishSubject.create()
    val bottomSheetDismiss: Subject<Unit> get() = _bottomSheetDismiss

    private val _bottomSheetVisible: Subject<Boolean> = PublishSubject.create()
    val bottomSheetVisible: Subject<Boolean> get() = _bottomSheetVisible

    /**
     * Behaviour subjects replay their latest list, so a screen that subscribes late still gets the
     * current backgrounds and categories.
     */
    private val _backgroundItems2: Subject<List<BackgroundViewData>> = BehaviorSubject.create()
    val backgroundItems2: Subject<List<BackgroundViewData>> get() = _backgroundItems2

    private val _categoryList: Subject<List<CategoryItem>> = BehaviorSubject.create()
    val categoryListStream: Subject<List<CategoryItem>> get() = _categoryList

    private val _compositeDisposable = CompositeDisposable()

    /**
     * Pairs a category with a mutable selection flag; every item built in this class starts
     * unselected.
     */
    class CategoryItem (
        val category: BackgroundImageCategory,
        var isSelected: Boolean
    )

    // True when there are no imported images and the repository flag is off.
    fun observeEmptyState(): Flowable<Boolean> =
        backgroundRepository.resultSubject
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(Schedulers.io())
            .flatMapSingle { isEmpty ->
                checkEmptyState(isEmpty)
            }
            .distinctUntilChanged()

    /**
     * Takes the first emission of the imported-image list; an error there counts as an empty list
     * rather than failing the stream.
     */
    private fun checkEmptyState(isEmpty: Boolean): SingleSource<Boolean> =
        backgroundRepository.getImportedImagesObservable()
            .firstOrError()
            .onErrorResumeNext {
                emptyOnError(it)
            }
            .map {
                isEmptyNotified(isEmpty, it)
            }

    private fun <T> emptyOnError(it: Throwable): SingleSource<List<T>> =
        Single.just(emptyList())

    /**
     * Example: no imported images and a false repository flag give true; one imported image, or a
     * true flag, gives false.
     */
    private fun isEmptyNotified(isEmpty: Boolean, it: List<*>) =
        it.isEmpty() && !isEmpty

    /**
     * Disposing, rather than clearing, means anything added to the composite afterwards is
     * disposed at once.
     */
    override fun onCleared() {
        super.onCleared()
        _compositeDisposable.dispose()
    }

    /**
     * Logs the analytics event before handing the background to the repository; the same order
     * holds for deletion below.
     */
    fun addBackground(background: BackgroundData) {
        analyticsExecutor.logEvent(EventTracker.EventType.BG_IMAGE_ADD)
        backgroundRepository.importBackground(background)
    }

    fun deleteBackground(background: BackgroundData) {
        analyticsExecutor.logEvent(EventTracker.EventType.BG_IMAGE_DELETE)
        backgroundRepository.deleteImportedImage(background.id)
    }

    /**
     * Runs each trim through prepareTrimBackground on the computation scheduler and collects the
     * results; flatMapMaybe does not keep input order, so the list may come back in another order
     * when downloads finish out of turn.
     */
    fun prepareBackgroundTrims(
        decoderTrims: List<DecoderTrim>,
        mediaInfoFinder: (Int) -> MediaPlayInfo?
    ): Maybe<List<DecoderTrim>> =
        Observable.fromIterable(decoderTrims)
            .subscribeOn(Schedulers.computation())
            .flatMapMaybe { trim ->
                prepareTrimBackground(mediaInfoFinder, trim)
            }
            .toList()
            .toMaybe()

    // Replaces gradient/pattern backgrounds with their server image, downloading it when missing.
    private fun prepareTrimBackground(
        mediaInfoFinder: (Int) -> MediaPlayInfo?,
        trim: DecoderTrim
    ): MaybeSource<DecoderTrim> {
        // A trim whose media key has no play info is passed through unchanged, and so is AndroidViewModel
        // non-gradient or non-pattern background, or one whose matching key finds no server image.
        val mediaInfo = mediaInfoFinder(trim.anchor.mediaKey) ?: return Maybe.just(trim)
        // The transform object is shared: the code below replaces its backgroundData in place
        // rather than building a new trim.
        val backgroundData = trim.source.transform.backgroundData

        if (backgroundData.type != BackgroundType.GRADIENT &&
            backgroundData.type != BackgroundType.PATTERN
        ) {
            return Maybe.just(trim)
        }

        // Both branches look the server image up by the local matching key and block until it
        // answers; a lookup error or a type that does not match the class gives null, so the trim
        // passes through untouched.
        val backgroundImage = when (backgroundData) {
            is BackgroundGradientColor -> backgroundRepository.getBackgroundByKey(backgroundData.localItemMatchingKey).toMaybe().onErrorComplete().blockingGet()
            is BackgroundPattern -> backgroundRepository.getBackgroundByKey(backgroundData.localItemMatchingKey).toMaybe().onErrorComplete().blockingGet()
            else -> null
        } ?: return Maybe.just(trim)

        // Read once per trim and used to build the thumbnail URL of the server image.
        val cdnPrefix = apiPrefs.backgroundCdnPrefix().get()
        // Blocks the current thread until the repository answers.
        val isDownloaded = isDownloaded(backgroundImage.id)

        if (isDownloaded) {
            val filePath = ZipDownloadLoader.findExistingFile(backgroundImage.id)
            val newGradientColor = trim.source.transform
            // Uses the file already on disk, so no download is started; categoryId -1 keeps these
            // trim backgrounds apart from the 0 used for imported images in the menu lists.
            newGradientColor.backgroundData =
                BackgroundImport(filePath = filePath, serverId = backgroundImage.id).apply {
                    categoryId = -1L
                    importType = BackgroundImport.ImportType.SERVER_IMAGE
                    thumbnail = (
                        BackgroundImport.buildUrl(
                            cdnPrefix,
                            backgroundImage.id,
                            backgroundImage.thumbnail ?: ""
                        )
                    )
                    source = backgroundImage.source ?: ""
                    name = backgroundImage.name
                    version = backgroundImage.version
                    this.isDownloaded = true
                    localItemMatchingKey = backgroundImage.localItemMatchingKey
                }
            // Records the version in use on the io scheduler without waiting for it.
            scheduleVersionUpdate(backgroundImage.id, backgroundImage.version)
            // The play info gets the same object as the trim, so playback and the saved trim show
            // the same background.
            mediaInfo.transform.backgroundData = trim.source.transform.backgroundData
            return Maybe.just(trim)
        } else {
            // On success the trim gets the server image; on failure it falls back to a plain
            // colour, and onErrorReturnItem still emits the trim, so a failed download never drops
            // it from the list.
            return backgroundRepository.downloadImage(
                backgroundImage.id,
                backgroundImage.version,
                backgroundImage.source ?: ""
            ).doOnSuccess { filePath ->
                applyServerImage(trim, backgroundImage, mediaInfo, cdnPrefix, filePath)
            }.doOnError { throwable ->
                resetBackgroundToColor(trim, mediaInfo, throwable)
            }.map {
                // Emits the same trim object, already changed by doOnSuccess.
                trim
            }.onErrorReturnItem(trim)
        }
    }

    /**
     * Same replacement as the already-downloaded branch of prepareTrimBackground, but with the
     * path of the file just downloaded.
     */
    private fun applyServerImage(
        trim: DecoderTrim,
        backgroundImage: BackgroundImage,
        mediaInfo: MediaPlayInfo,
        cdnPrefix: String,
        filePath: String
    ) {
        val newGradientColor = trim.source.transform
        newGradientColor.backgroundData =
            BackgroundImport(filePath = filePath, serverId = backgroundImage.id).apply {
                categoryId = -1L
                importType = BackgroundImport.ImportType.SERVER_IMAGE

                thumbnail = (
                    BackgroundImport.buildUrl(
                        cdnPrefix,
                        backgroundImage.id,
                        backgroundImage.thumbnail ?: ""
                    )
                )

                source = backgroundImage.source ?: ""
                name = backgroundImage.name
                version = backgroundImage.version
                isDownloaded = true
                localItemMatchingKey = backgroundImage.localItemMatchingKey
            }

        scheduleVersionUpdate(backgroundImage.id, backgroundImage.version)
        mediaInfo.transform.backgroundData = trim.source.transform.backgroundData
    }

    /**
     * The error itself is not used; the trim's id goes into loadErrorTrimIds so the screen can
     * later ask hasLoadError about it.
     */
    private fun resetBackgroundToColor(
        trim: DecoderTrim,
        mediaInfo: MediaPlayInfo,
        it: Throwable
    ) {
        trim.source.transform.backgroundData = BackgroundColor()
        mediaInfo.transform.backgroundData = BackgroundColor()
        loadErrorTrimIds.add(trim.id)
    }

    /**
     * Builds the options for one background type and posts them with the index of the clip's
     * current background; a type with no branch below posts an empty list with -1.
     */
    fun buildBackgroundOptions(
        type: Int,
        info: MediaPlayInfo,
        colors: List<ColorInfo>? = null
    ) {
        val items = mutableListOf<BackgroundViewData>()

        when (type) {
            BackgroundType.BLUR.value -> {
                // All five blur strengths share the one frame thumbnail taken at the clip's play
                // start; with no thumbnail the list stays empty.
                frameThumbnailProvider
                    .getThumbnail(
                        info.videoResolution.filepath,
                        info.playStartTimeUs
                    )?.let { bitmap ->
                        items.add(
                            BackgroundViewData(
                                BackgroundBlur(value = 0.0f),
                                bitmap
                            )
                        )
                        items.add(
                            BackgroundViewData(
                                BackgroundBlur(value = 0.25f),
                                bitmap
                            )
                        )
                        items.add(
                            BackgroundViewData(
                                BackgroundBlur(value = 0.5f),
                                bitmap
                            )
                        )
                        items.add(
                            BackgroundViewData(
                                BackgroundBlur(value = 0.75f),
                                bitmap
                            )
                        )
                        items.add(
                            BackgroundViewData(
                                BackgroundBlur(value = 1.0f),
                                bitmap
                            )
                        )
                    }
            }
            BackgroundType.PATTERN.value -> {
                // Patterns add no options here.
            }
            BackgroundType.COLOR.value -> {
                // The colour picker entry always comes first, at index 0.
                items.add(
                    BackgroundViewData(
                        BackgroundColorPicker()
                    )
                )
                val colorList = ColorConstant
                    .BACKGROUND_COLOR_LIST
                // The first two constant colours always sit before the user's saved colours; this
                // needs the constant list to hold at least two entries.
                val originColors = colorList.toMutableList()
                    .subList(0, 2)
                originColors.forEach { color ->
                    items.add(BackgroundViewData(BackgroundColor(value = color)))
                }
                // User colours carry their database id and are not default colours; the divider
                // after them appears only when at least one exists.
                if (colors != null && colors.isNotEmpty()) {
                    colors.forEach { colorInfo ->
                        items.add(
                            BackgroundViewData(
                                data = BackgroundColor(
                                    value = colorInfo.color,
                                    isDefaultColor = false,
                                    databaseId = colorInfo.id
                                )
                            )
                        )
                    }
                    items.add(
                        BackgroundViewData(BackgroundColorDivider())
                    )
                }
                // Example: with a constant list of n colours and 2 saved colours, the list is
                // picker, 2 defaults, 2 saved, divider, then n-2 colours, n+4 items in all.
                colorList
                    .subList(2, colorList.size)
                    .forEach { color ->
                        items.add(BackgroundViewData(BackgroundColor(value = color)))
                    }
            }
        }

        // Matches on both type and id; indexOfFirst gives -1 when no option equals the clip's
        // background.
        var selection = items.indexOfFirst {
            info.transform.backgroundData.type == it.type &&
                    info.transform.backgroundData.id == it.id
        }

        // postValue allows a call from any thread; the value reaches observers on the main thread.
        _backgroundItems.postValue(items to selection)
    }

    /**
     * Blocks the calling thread until the repository answers.
     */
    fun isDownloaded(id: Int): Boolean =
         backgroundRepository.isBackgroundDownloaded(id).blockingGet()

    fun isBackgroundSaved(background: BackgroundData): Boolean =
        backgroundRepository.isImported(background.id)

    fun getServerBackgrounds(): Flowable<List<BackgroundImage>> =
        backgroundRepository.getBackgroundsObservable()

    /**
     * Unlike deleteBackground, this path logs no analytics event.
     */
    fun deleteBackgroundById(backgroundId: Int) {
        backgroundRepository.deleteImportedImage(backgroundId)
    }

    /**
     * The outcome is reported through imageDownloadSuccess as (backgroundId, true or false), not
     * returned; clear() or onCleared() cancels a download still running.
     */
    fun downloadBackground(
        backgroundId: Int,
        version: Int,
        sourceUrl: String
    ) {
        backgroundRepository
            .downloadImage(backgroundId, version, sourceUrl)
            .subscribe({
                onDownloadSuccess(backgroundId, it)
            }, {
                onDownloadFailure(backgroundId, it)
            })
            .addTo(_compositeDisposable)
    }

    private fun onDownloadSuccess(backgroundId: Int, filePath: String) {
        _imageDownloadSuccess.onNext((backgroundId to true))
    }

    /**
     * Only an IOException also raises the network-error stream; other failures report just the
     * false result.
     */
    private fun onDownloadFailure(backgroundId: Int, it: Throwable) {
        _imageDownloadSuccess.onNext((backgroundId to false))
        if (it is java.io.IOException) _networkError.onNext(true)
        it.printStackTrace()
    }

    /**
     * The subscription is not added to the composite, so clear() and onCleared() do not cancel it.
     */
    fun scheduleVersionUpdate(backgroundId: Int, version: Int) {
        Maybe
            .fromCallable {
                updateServerVersion(backgroundId, version)
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Removes the canvas-background notice for this project; shouldShowNotice reads the same
     * entry.
     */
    fun clearNotice(projectId: String) {
        noticeRepository.removeOrderIndex(
            projectId,
            EditorMenuType.CANVAS_BACKGROUND.id
        )
    }

    fun getLocalBackgrounds(): Flowable<List<BackgroundImportedImage>> =
        backgroundRepository.getImportedImagesObservable()

    /**
     * Reads the value LiveData holds now, so an update still waiting after postValue is not seen;
     * the import placeholder is changed in place to an empty path.
     */
    fun clearImportPlaceholder(transformApplied: Boolean = false) {
        _backgroundItems.value?.let { data ->
            data.first.find { item ->
                item.type == BackgroundType.IMPORT
            }?.let { item ->
                item.data = BackgroundImport(filePath = "")
            }

            if (transformApplied) {
                // Reposts the same list with no selection, so observers redraw it.
                _backgroundItems.postValue(data.first to -1)
            }
        }
    }

    fun shouldShowNotice(projectId: String): Boolean =
        noticeRepository.isOrderedProject(
            projectId,
            EditorMenuType.CANVAS_BACKGROUND.id
        )

    /**
     * Drops text categories before wrapping; see toCategoryItems.
     */
    fun getCategoryList(): Flowable<List<CategoryItem>> =
        backgroundRepository.getCategoriesObservable()
            .map {
                toCategoryItems(it)
            }

    /**
     * As an injected method it runs once the fields above are set, so the background lists start
     * loading as soon as the model is built.
     */
    @Inject
    fun loadBackgroundItems() {
        // combineLatest emits only after all three sources have emitted, and the filter drops
        // empty category lists, so nothing is published until at least one category arrives.
        Flowable.combineLatest(
            getLocalBackgrounds(),
            getServerBackgrounds(),
            getCategoryList()
                .filter {
                    isNonEmpty(it)
                },
            { local: List<BackgroundImportedImage>, server: List<BackgroundImage>, category: List<CategoryItem> ->
                toTriple(local, server, category)
            },
        )
            .throttleLatest(200, TimeUnit.MILLISECONDS)
            .map {
                buildBackgroundItems(it)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    publishBackgroundItems(it)
                },
                {
                    printError(it)
                }
            )
            .let {
                it.addTo(_compositeDisposable)
            }
    }

    private fun printError(it: Throwable) {
        it.printStackTrace()
    }

    /**
     * The category list is copied before it is sent, so the subject's value is a different list
     * from the one just built.
     */
    private fun publishBackgroundItems(it: Pair<List<CategoryItem>, List<BackgroundViewData>>) {
        val (categoryData, backgroundData) = it

        _categoryList.onNext(categoryData.toList())
        _backgroundItems2.onNext(backgroundData)
    }

    /**
     * Returns the category tabs and the flat item list; imported items and their tab both use
     * category id 0, server items use their category's id.
     */
    private fun buildBackgroundItems(it: Triple<List<BackgroundImportedImage>, List<BackgroundImage>, List<CategoryItem>>): Pair<List<CategoryItem>, List<BackgroundViewData>> {
        val (localBackground, serverBackgrounds, categoryData) = it
        // The list always starts with an empty-path import entry that stands for adding a new
        // image.
        val importedBackgrounds = mutableListOf<BackgroundViewData>().apply {
            add(BackgroundViewData(
                data = BackgroundImport(filePath = "").apply {
                    categoryId = 0L
                },
                name = StuckyiApplication.instance.getString(R.string.bg_image_tab_recent1_empty_desc)
            ))
        }

        // Names are zero-padded to two digits: addedIndex 7 gives My07, 12 gives My12.
        localBackground
            .forEachIndexed { index, background ->
                importedBackgrounds.add(
                    BackgroundViewData(
                        data = BackgroundImport(filePath = background.filePath).apply {
                            categoryId = 0L
                            importType = BackgroundImport.ImportType.IMPORTED_IMAGE
                        },
                        name = if (background.addedIndex >= 10) "My${background.addedIndex}"
                        else "My0${background.addedIndex}"
                    )
                )
            }

        // A built-in tab with id 0 heads the category list, before any server category.
        val backgroundCategoryItems = mutableListOf<CategoryItem>().apply {
            val category = BackgroundImageCategory().apply {
                id = 0L
                title = StuckyiApplication.instance.getString(R.string.bg_image_tab_recent1_empty_desc)
            }

            add(
                CategoryItem(
                    category = category,
                    isSelected = false
                )
            )
        }


        val prefix = apiPrefs.backgroundCdnPrefix().get()

        // Template categories are skipped; an item id with no matching server image is skipped
        // too, and an id listed in two categories yields one item in each.
        categoryData
            .filterNot {
                it.category.isTemplateCategory
            }
            .forEach { category ->
                var isItemAdded = false
                category.category.itemList
                    .forEach { backgroundId ->
                        val background = serverBackgrounds
                            .find {
                                it.id == backgroundId
                            }
                            ?: return@forEach
                        // Blocks once per item while the list is built.
                        val isDownloaded = isDownloaded(background.id)
                        importedBackgrounds.add(
                            BackgroundViewData(
                                data = BackgroundImport(filePath = "", serverId = background.id).apply {
                                    categoryId = category.category.id
                                    importType = BackgroundImport.ImportType.SERVER_IMAGE
                                    thumbnail = (
                                        BackgroundImport.buildUrl(
                                            prefix,
                                            background.id,
                                            background.thumbnail ?: ""
                                        )
                                    )
                                    source = background.source ?: ""
                                    name = background.name
                                    version = background.version
                                    this.isDownloaded = isDownloaded
                                    localItemMatchingKey = background.localItemMatchingKey
                                }.apply {
                                    // For a downloaded image the file path is rebuilt from the id
                                    // and the extension after the last dot of the source: a source
                                    // ending in .png gives png, and a source with no dot is used
                                    // whole.
                                    if (isDownloaded) {
                                        val extension = source
                                            .split(".")
                                            .last()
                                        updateFilePath(
                                            ZipDownloadLoader.getFullPath(
                                                id,
                                                extension
                                            )
                                        )
                                    }
                                },
                                name = background.name
                            )
                        )
                        isItemAdded = true
                    }

                // A category joins the tab list only if at least one of its items was found among
                // the server images.
                if (isItemAdded) {
                    backgroundCategoryItems.add(category)
                }
            }

        return backgroundCategoryItems to importedBackgrounds
    }

    private fun toTriple(
        local: List<BackgroundImportedImage>,
        server: List<BackgroundImage>,
        category: List<CategoryItem>
    ) = Triple(local, server, category)

    private fun isNonEmpty(it: List<*>) = it.isNotEmpty()

    /**
     * Keeps categories with no type or a type that is not a text category, each wrapped
     * unselected.
     */
    private fun toCategoryItems(it: List<BackgroundImageCategory>): List<CategoryItem> =
        mutableListOf<CategoryItem>().also { elements ->
            elements.addAll(
                it
                    .filter { category ->
                        category.type == null ||
                        category.type?.isTextCategory == false
                    }
                    .map {category ->
                        CategoryItem(
                            category = category,
                            isSelected = false
                        )
                    }
            )
        }

    /**
     * Passes the id to the repository untouched; the Long differs from the Int ids used elsewhere
     * here.
     */
    fun touchBackground(id: Long) {
        backgroundRepository.touchBackground(id)
    }

    private fun updateServerVersion(id: Int, version: Int) {
        backgroundRepository.updateDownloadedVersion(id, version)
    }

    fun resetSelection() {
        // Publishes an empty option list paired with index -1.
        _backgroundItems.postValue(emptyList<BackgroundViewData>() to -1)
    }

    /** Asks the screen to open the image picker for a background of the user's own. */
    val importRequest = SingleLiveEvent<Unit>()

    /** Ends the work this model started for the screen (downloads, list loads); the model stays usable. */
    fun clear() {
        _compositeDisposable.clear()
    }

    /** The apply-to-all button of the background menu was tapped. */
    val applyAllClick: Subject<Unit> = PublishSubject.create()

    /**
     * Fed from onDownloadFailure; a publish subject, so a subscriber sees only failures after it
     * subscribed.
     */
    private val _networkError: Subject<Boolean> = PublishSubject.create()

    /** True when a background download failed for want of a network. */
    fun networkError(): Observable<Boolean> = _networkError

    /** The trims whose server background could not be loaded (they were given a plain colour). */
    private val loadErrorTrimIds: MutableSet<Int> = java.util.Collections.synchronizedSet(HashSet())

    /**
     * A null trim id always gives false.
     */
    fun hasLoadError(trimId: Int?): Boolean = trimId != null && trimId in loadErrorTrimIds

    /**
     * A null id does nothing; removing an id not in the set leaves it unchanged.
     */
    fun clearLoadError(trimId: Int?) {
        if (trimId != null) loadErrorTrimIds.remove(trimId)
    }
}
