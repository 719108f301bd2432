package unnamed

import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Completable
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.plugin.media.compat.SizeCompat
import android.graphics.BitmapFactory
import com.quavetia.stuckyi.common.downloader.DownloadStatus
import com.quavetia.stuckyi.common.downloader.FileDownloader
import com.quavetia.stuckyi.common.downloader.StickerPathFunction
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View
import com.quavetia.stuckyi.data.api.model.StickerV2Overview
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.getThumbnailUrl
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.FavoriteDao
import com.quavetia.stuckyi.data.local.ItemFavoriteDao
import com.quavetia.stuckyi.data.local.StickerDao
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.network.EtagExtractor
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerData
import com.quavetia.stuckyi.data.sticker.StickerHelper
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import com.quavetia.stuckyi.media.model.TransitionView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4

/**
 * Stickers of every kind (sticker, text, text preset, effect, motion, transition): the overview
 * of each kind fetched from the API and kept in the sticker DAO, the downloaded sticker files,
 * their download records and the CDN addresses of their images.
 */
class StickerRepository @Inject constructor() {

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder

    @Inject
    lateinit var commonPreferences: CommonPrefs

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var stickerDao: StickerDao

    @Inject
    lateinit var favoriteDao: FavoriteDao

    @Inject
    lateinit var itemFavoriteDao: ItemFavoriteDao

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var fileDownloader: FileDownloader

    /** False while the sticker overviews load; true once they have ended, whatever the result. */
    val overviewState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** Per kind: true after an automatic download failed, false after a full run. */
    val autoDownloadStates: Map<StickerCategory, BehaviorSubject<Boolean>> =
        StickerCategory.values().associateWith { BehaviorSubject.createDefault(false) }

    val autoDownloadTextFailed: Observable<Boolean> get() = autoDownloadStates.getValue(StickerCategory.TEXT)

    val autoDownloadStickerFailed: Observable<Boolean> get() = autoDownloadStates.getValue(StickerCategory.STICKER)

    val autoDownloadEffectFailed: Observable<Boolean> get() = autoDownloadStates.getValue(StickerCategory.EFFECT)

    val autoDownloadTransitionFailed: Observable<Boolean> get() = autoDownloadStates.getValue(StickerCategory.TRANSITION)

    val autoDownloadMotionFailed: Observable<Boolean> get() = autoDownloadStates.getValue(StickerCategory.MOTION)

    private val downloadStatuses = ConcurrentHashMap<Long, DownloadStatus>()

    /** Download status events of single stickers: (status, sticker id), pushed by StickerDownloadTask. */
    val eventSubject: Subject<Pair<DownloadStatus, Long>> = PublishSubject.create()

    private val stickerCdnPrefix: String get() = apiPrefs.stickerCdnPrefix().get()

    /** Runs after the fields are injected; the DAOs and the API need no further set-up. */
    @Inject
    fun init() {
    }

    /**
     * Fetches the overview of one kind of sticker with the etag of that kind; a body with no
     * result (not modified) completes empty.
     */
    fun fetchStickerOverview(type: StickerCategory): Maybe<StickerV2Overview> =
        Single.zip(
            apiPrefs.getEtagObservable(type.eTagType).first(""),
            commonPreferences.observeContentAbTestGroup().first(""),
            BiFunction { etag: String, testGroup: String -> etag to testGroup }
        ).flatMap { (etag, testGroup) ->
            stuckyiApi.stickerOverviewByType(etag, userAgentBuilder.userAgent, testGroup, type.name)
        }.doOnSuccess {
            apiPrefs.putEtag(type.eTagType, EtagExtractor.getEtag(it))
        }.flatMapMaybe {
            it.body()?.result?.let { result -> Maybe.just(result) } ?: Maybe.empty()
        }.doOnSuccess { overview ->
            overview.cdnPrefix?.let { apiPrefs.stickerCdnPrefix().set(it) }
        }

    /**
     * Replaces the stored categories and stickers of one kind with those of its overview and drops
     * the banned stickers; the etag of the kind is kept once they are stored.
     */
    fun saveCategoryPack(
        categoryIndices: List<StickerCategoryIndex>,
        categories: List<StickerCategoryV2View>,
        stickers: List<StickerV2View>,
        bannedStickers: List<Long>?,
        stickerCategory: StickerCategory
    ): Maybe<Unit> = Maybe.fromCallable {
        stickerDao.replaceStickerData(categoryIndices, categories, stickers, bannedStickers, stickerCategory)
        apiPrefs.popEtag(stickerCategory.eTagType)
        Unit
    }.subscribeOn(Schedulers.io())

    /** The ids of the stickers in the stored categories of one kind, on every change. */
    fun observeCategoryStickerIds(indexType: StickerCategoryIndex.Type): Flowable<List<Long>> =
        Flowable.combineLatest(
            stickerDao.loadStickerCategoryIndices(),
            stickerDao.loadStickerCategoryViewsLive(),
            BiFunction { indices: List<StickerCategoryIndex>, categories: List<StickerCategoryV2View> ->
                val categoryIds = indices.filter { it.type == indexType }.flatMap { it.ids.orEmpty() }.toSet()
                categories.filter { it.id in categoryIds }.flatMap { it.stickerIds.orEmpty() }.distinct()
            }
        )

    /** The stickers marked for automatic download. */
    fun getNeedToDownloadStickers(): Single<List<StickerV2View>> =
        stickerDao.getNeedAutoDownloadStickers().toSingle(emptyList())

    fun getAllStickerInfos(): Maybe<List<StickerInfo>> = stickerDao.loadStickerInfosOnce()

    fun getStickers(stickerId: Long): Maybe<List<StickerV2View>> = stickerDao.loadStickerViewsByIds(listOf(stickerId))

    /** The stored sticker [stickerId], as a list of at most one. */
    fun getStickersByCategory(stickerId: Long): Single<List<StickerV2View>> =
        stickerDao.loadStickerViewsByIds(listOf(stickerId)).toSingle(emptyList())

    /** The stored stickers of the category [categoryId]. */
    fun getStickersByCategoryId(categoryId: Int): Single<List<StickerV2View>> =
        stickerDao.loadStickerViewByPackageId(categoryId.toLong()).toSingle(emptyList())

    fun saveSticker(sticker: StickerV2View) {
        stickerDao.insertStickerViews(listOf(sticker))
    }

    fun upsertStickerViews(stickers: List<StickerV2View>) {
        stickerDao.insertStickerViews(stickers)
    }

    /**
     * Marks the stored sticker [stickerId], which a loaded project uses, for automatic download,
     * so that the next automatic download run fetches it. [categoryId] is the category it was
     * picked in, if any.
     */
    fun requestSticker(stickerId: Long, categoryId: Long?) {
        stickerDao.loadStickerViewsByIds(listOf(stickerId))
            .subscribeOn(Schedulers.io())
            .subscribe({ stickers ->
                stickers.forEach { it.downloadType = StickerV2View.DownloadType.AUTO }
                stickerDao.insertStickerViews(stickers)
            }, Throwable::printStackTrace)
    }

    /** True when the files of [stickerId] are stored for [version] or a newer one. */
    fun isDownloaded(stickerId: Long, version: Long): Boolean =
        StoragePaths.findStickerId(stickerId)?.let { it >= version } ?: false

    /** Whether the sticker is downloaded, looked up in the given download records. */
    fun isDownloaded(stickerId: Long?, version: Long?, stickerInfos: List<StickerInfo>): Boolean =
        stickerInfos.any { it.stickerId == stickerId && it.downloadedVersion >= (version ?: 0L) }

    /** Records [version] as the downloaded version of [stickerId]; 0 marks a failed download. */
    fun updateDownloadVersion(stickerId: Long, version: Long) {
        stickerDao.insertStickerInfo(StickerInfo(stickerId, version, version))
    }

    /** Sets the download state of [stickerId]; null clears it before a new download. */
    fun updateDownloadStatus(stickerId: Long, status: DownloadStatus?) {
        if (status == null) downloadStatuses.remove(stickerId) else downloadStatuses[stickerId] = status
    }

    /** True when some version of the files of [stickerId] is stored. */
    fun hasStickerFiles(stickerId: Long): Boolean = StoragePaths.findStickerId(stickerId) != null

    fun isStickerFilesPresent(stickerId: Long?, version: Long?): Boolean =
        stickerId != null && version != null && File(StoragePaths.stickerFilePath(stickerId, version)).exists()

    /** The folder of the files of [sticker]. */
    fun getLocalPath(sticker: StickerV2View): String =
        StoragePaths.stickerFilePath(sticker.stickerId ?: -1L, sticker.version ?: 0L)

    /** The address of the archive of [sticker] on the CDN. */
    fun getRemoteUrl(sticker: StickerV2View): String =
        StickerPathFunction(stickerCdnPrefix, sticker.stickerId ?: -1L, sticker.version ?: 0L)

    fun getThumbnailUrl(view: StickerV2View): String = view.getThumbnailUrl(stickerCdnPrefix) ?: ""

    fun getThumbnailPreviewUrl(view: StickerV2View): String? = imageUrl(view, view.thumbnailPreview)

    /** The large image of [view], or its thumbnail when it has none. */
    fun getImageUrl(view: StickerV2View): String = imageUrl(view, view.thumbnailLarge) ?: getThumbnailUrl(view)

    fun getImagePreviewUrl(view: StickerV2View): String? = imageUrl(view, view.thumbnailPreviewLarge)

    /**
     * Stores [gallerySticker] (an image the user cut out or picked) as a local sticker with the
     * photo's own size, on the io thread. [screenSize] is the work area it is placed in; as in
     * StickerViewModel2.importGallerySticker, the stored record does not depend on it.
     */
    fun importGallerySticker(gallerySticker: GallerySticker, screenSize: SizeCompat) {
        Completable.fromAction {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(gallerySticker.originalFilePath, options)
            gallerySticker.originalPhotoWidth = options.outWidth
            gallerySticker.originalPhotoHeight = options.outHeight
            gallerySticker.mId = stickerDao.insertGallerySticker(gallerySticker)
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    /**
     * Writes the files of [gallerySticker] (its sticker id set): a local one-frame photo sticker
     * (its meta and its "photo" frame) in the sticker folder of version 0, and its thumbnail.
     */
    fun saveGalleryStickerFiles(gallerySticker: GallerySticker) {
        val dir = File(StoragePaths.stickerFilePath(gallerySticker.stickerId, 0L)).apply { mkdirs() }
        StickerHelper.updateLocalStickerJson(dir, gallerySticker.stickerId, "photo", Sticker.LocalStickerType.PHOTO_STICKER, 1, "photo")
        File(gallerySticker.originalFilePath).copyTo(File(dir, "photo/photo_0000.png"), true)
        File(gallerySticker.originalFilePath).copyTo(File(gallerySticker.getThumbnailPath()), true)
    }

    /** The CDN address of the still thumbnail of [view] (StickerViewItem's remote thumbnail). */
    fun thumbnailUrlFor(view: StickerV2View): String = getThumbnailUrl(view)

    /** The CDN address of the animated thumbnail of [view], null when it has none. */
    fun gifThumbnailUrlFor(view: StickerV2View): String? = getThumbnailPreviewUrl(view)

    /** Where the still thumbnail of [view] is kept once downloaded: its file name in the sticker's thumbnail folder. */
    fun localThumbnailPathFor(view: StickerV2View): String =
        "${StoragePaths.stickerThumbPath}${view.stickerId}/${view.thumbnail.orEmpty()}"

    /** Where the animated thumbnail of [view] is kept once downloaded, null when it has none. */
    fun localGifThumbnailUrlFor(view: StickerV2View): String? =
        view.thumbnailPreview?.takeIf { it.isNotEmpty() }?.let { "${StoragePaths.stickerThumbPath}${view.stickerId}/$it" }

    /** The colour behind the thumbnail of [view]; transparent when its extension names none. */
    fun getBackgroundColor(view: StickerV2View): String = view.extension?.thumbnailBgColor ?: ColorConstants.defaultColor

    /** The CDN address of one image file of [view], the way its thumbnail address is made. */
    private fun imageUrl(view: StickerV2View, fileName: String?): String? =
        if (view.stickerId != null && !fileName.isNullOrEmpty()) {
            "${stickerCdnPrefix}sticker/${view.stickerId}/$fileName"
        } else {
            null
        }

    /** The download events of single stickers, as the choosers read them. */
    val downloadStatus: Observable<Pair<DownloadStatus, Long>> get() = eventSubject

    /** The subject a sticker filter load reports its download status to. */
    fun getStickerContext(): Subject<Pair<DownloadStatus, Long>>? = eventSubject

    /** Whether the sticker is listed in a stored text category. */
    fun isCustomTextSticker(stickerId: Long): Boolean =
        observeCategoryStickerIds(StickerCategoryIndex.Type.TEXT).blockingFirst(emptyList()).contains(stickerId)

    /** The packs of one kind as the choosers list them: one StickerPack per stored category, in index order. */
    class PackList {
        val packSubject: BehaviorSubject<List<StickerPack>> = BehaviorSubject.create()

        /** The same packs, under the name the trim view models read them by. */
        val stickers: BehaviorSubject<List<StickerPack>> get() = packSubject
    }

    /** Whether a kind has categories marked new that the user has not opened yet. */
    class CategoryStatus(private val hasNew: Boolean) {
        private var checked = false

        fun isChecked(): Boolean = !hasNew || checked

        fun markChecked() {
            checked = true
        }

        /** Keeps the checked mark of [previous] when it marked the same new-content state. */
        fun keepCheckedFrom(previous: CategoryStatus?): CategoryStatus = apply {
            if (previous != null && previous.hasNew == hasNew && previous.checked) checked = true
        }
    }

    /** The packs of every kind, filled by [requestCategoryPrepare]; shared by every instance of the repository. */
    val packMap: Map<EffectCategory, PackList> get() = sharedPackMap

    val packsByType: Map<EffectCategory, PackList> get() = packMap

    fun getCategories(): Map<EffectCategory, PackList> = packMap

    /** The new-content mark of each kind, set from its stored categories. */
    val categoryStatusMap: MutableMap<EffectCategory, CategoryStatus> get() = sharedCategoryStatusMap

    /** The items of the recommended text categories, in pack order; empty until the text packs load. */
    val textPacks: Single<List<StickerViewItem2>>
        get() = Single.fromCallable {
            val recommendIds = recommendedTextCategoryIds
            packMap.getValue(EffectCategory.TEXT).packSubject.value.orEmpty()
                .filter { it.id in recommendIds }
                .flatMap { it.items }
        }

    /**
     * The repository is made anew for each injection, so the packs, built once from the stored
     * categories, are kept here for the whole process.
     */
    companion object {
        /**
         * Reads a downloaded sticker's meta, the file <id>.json in its folder, and populates it
         * without a view (items sorted and filtered, durations counted).
         */
        fun loadSticker(path: String, stickerId: Long): Sticker = StickerMetaLoader.readMeta(path, stickerId).apply {
            populate()
        }

        private val sharedPackMap: Map<EffectCategory, PackList> = EffectCategory.values().associateWith { PackList() }
        private val sharedCategoryStatusMap: MutableMap<EffectCategory, CategoryStatus> = ConcurrentHashMap()

        @Volatile
        private var recommendedTextCategoryIds: Set<Long> = emptySet()

        private var categoryPrepare: Disposable? = null
    }

    /** Reads a downloaded sticker's meta file from its folder. */
    object StickerMetaLoader {
        /** The meta file of sticker [stickerId] in [path]: <path>/<id>.json. */
        fun readMeta(path: String, stickerId: Long): Sticker {
            val file = File(path, "$stickerId.json")
            if (!file.exists()) throw FileNotFoundException(file.absolutePath)
            val text = file.readText()
            // A local sticker's meta (StickerHelper.updateLocalStickerJson: gallery and Giphy
            // stickers) stands under "result", as StickerData reads it.
            return (if (JsonParser.parseString(text).asJsonObject.has("result")) Gson().fromJson(text, StickerData::class.java)?.sticker else Gson().fromJson(text, Sticker::class.java))
                ?: throw IOException("empty sticker meta: ${file.absolutePath}")
        }

        /**
         * The meta of the view's sticker in [path], populated with the view (its download type
         * and detection type carry over).
         */
        fun loadStickerFromView(path: String, view: StickerV2View): Sticker =
            readMeta(path, view.stickerId ?: throw IllegalArgumentException("sticker view without id")).apply {
                populate(view)
            }
    }

    /**
     * Starts building the packs of every kind from the stored categories, stickers and download
     * records, and rebuilds them whenever those change. Only the first call starts it.
     */
    fun requestCategoryPrepare() {
        synchronized(sharedPackMap) {
            if (categoryPrepare != null) return
            categoryPrepare = Flowable.merge(EffectCategory.values().map { category -> observePacks(category) })
                .subscribeOn(Schedulers.io())
                .subscribe({ (category, packs) ->
                    packMap.getValue(category).packSubject.onNext(packs)
                }, Throwable::printStackTrace)
        }
    }

    private fun indexTypeOf(category: EffectCategory): StickerCategoryIndex.Type = when (category) {
        EffectCategory.STICKER -> StickerCategoryIndex.Type.STICKER
        EffectCategory.TEXT -> StickerCategoryIndex.Type.TEXT
        EffectCategory.EFFECT -> StickerCategoryIndex.Type.EFFECT
        EffectCategory.TRANSITION -> StickerCategoryIndex.Type.TRANSITION
        EffectCategory.MOTION_IN -> StickerCategoryIndex.Type.FRAME_IN
        EffectCategory.MOTION_OUT -> StickerCategoryIndex.Type.FRAME_OUT
        EffectCategory.MOTION_DYNAMIC -> StickerCategoryIndex.Type.DYNAMIC
        EffectCategory.TEXT_PRESET -> StickerCategoryIndex.Type.TEXT_PRESET
        EffectCategory.COVER_EFFECT -> StickerCategoryIndex.Type.COVER_EFFECT
    }

    private fun itemTypeOf(category: EffectCategory): ElementContract.ItemType = when (category) {
        EffectCategory.TEXT_PRESET -> ElementContract.ItemType.TEXT_PRESET
        EffectCategory.STICKER -> ElementContract.ItemType.STICKER
        EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> ElementContract.ItemType.EFFECT
        EffectCategory.TEXT -> ElementContract.ItemType.TEXT
        EffectCategory.TRANSITION -> ElementContract.ItemType.TRANSITION
        EffectCategory.MOTION_IN, EffectCategory.MOTION_OUT, EffectCategory.MOTION_DYNAMIC -> ElementContract.ItemType.TRACK_MOTION
    }

    /** The packs of one kind on every change of its categories, stickers or download records. */
    private fun observePacks(category: EffectCategory): Flowable<Pair<EffectCategory, List<StickerPack>>> {
        val stickerCategory = EffectCategory.toMenuType(category.value)
        val indexType = indexTypeOf(category)
        return Flowable.combineLatest(
            stickerDao.loadStickerCategoryIndices(),
            stickerDao.loadStickerCategoryViewsLive(),
            stickerDao.getStickerViewsByType(stickerCategory),
            stickerDao.getStickerInfosByType(stickerCategory),
            Function4 { indices: List<StickerCategoryIndex>, categories: List<StickerCategoryV2View>,
                        stickers: List<StickerV2View>, infos: List<StickerInfo> ->
                val categoryIds = indices.filter { it.type == indexType }.flatMap { it.ids.orEmpty() }
                val byId = categories.associateBy { it.id }
                val stickerById = stickers.filter { it.stickerId != null }.associateBy { it.stickerId!! }
                val kindCategories = categoryIds.mapNotNull { byId[it] }
                categoryStatusMap[category] = CategoryStatus(kindCategories.any { it.isNew == true }).keepCheckedFrom(categoryStatusMap[category])
                if (category == EffectCategory.TEXT) {
                    recommendedTextCategoryIds = kindCategories.filter { it.recommend == true }.map { it.id.toLong() }.toSet()
                }
                category to kindCategories.map { packCategory ->
                    val items = packCategory.stickerIds.orEmpty().mapNotNull { stickerById[it] }.map { sticker ->
                        StickerViewItem2(
                            data = itemFor(category, sticker, isDownloaded(sticker.stickerId, sticker.version, infos)),
                            type = itemTypeOf(category),
                            categoryId = packCategory.id.toLong()
                        )
                    }
                    StickerPack.fromCategory(packCategory, items)
                }
            }
        )
    }

    /** The cell data of one stored sticker: a transition item for transitions, a sticker item for the rest. */
    fun itemFor(category: EffectCategory, sticker: StickerV2View, downloaded: Boolean): VersionedItem<Any> =
        if (category == EffectCategory.TRANSITION) {
            TransitionStickerViewItem(
                TransitionView.createRemote(sticker), getLocalPath(sticker), downloaded, gifThumbnailUrlFor(sticker),
                localThumbnailPath = localThumbnailPathFor(sticker), localGifThumbnailUrl = localGifThumbnailUrlFor(sticker)
            )
        } else {
            StickerViewItem(
                sticker,
                thumbnailUrlFor(sticker),
                downloaded,
                gifThumbnailUrlFor(sticker),
                localThumbnailPathFor(sticker),
                localGifThumbnailUrlFor(sticker),
                getBackgroundColor(sticker)
            )
        }

    /**
     * Whether the stickers are offered only in some regions (MediaPlayerViewModelKt.isUnsupportedRegion
     * then allows only the CA and US locales). No overview, category or preference in the project
     * carries such a restriction, so none is known: false.
     */
    fun hasRegionRestriction(): Boolean = false
}
