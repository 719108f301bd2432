/*
 * Keeps the template catalogue and per-template state in a local DAO and exposes them as shared
 * reactive streams. loadOverview resets the error and completion flags and sends a conditional
 * overview request with the stored etag. On success it writes categories, tags and tag positions,
 * then marks completion; on failure it rebuilds categories from local data and still marks
 * completion. Per-template updates such as seen, liked, zoom, frame rate and download phase each
 * read the stored TemplateInfo, or start a fresh one, change one field and insert it on an io
 * thread.
 */
package unnamed

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import android.app.Activity
import android.content.Context
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.common.StoragePaths as MediaPaths
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.User
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.quavetia.stuckyi.data.api.model.template.TemplateOverview
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.TemplateDao
import com.quavetia.stuckyi.data.local.TemplatePreferences
import com.quavetia.stuckyi.data.local.model.DownloadPhase
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.editor.template.TemplateSectionHelper
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

/**
 * Dependencies arrive by field injection, so no member that uses them may run before the injector
 * has filled them in.
 */
class TemplateRepository @javax.inject.Inject constructor(context: Context) {
    companion object {
        // Single-threaded scheduler so that overview writes are applied in order
        private val ioScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

        /**
         * Success callback for deleteMetaList's subscription; the emitted value is ignored.
         */
        private fun onUnitEmitted(value: Unit) {
            // no-op
        }
    }

    @Inject
    lateinit var commonPrefs: CommonPrefs
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var stuckyiApi: StuckyiApi
    @Inject
    lateinit var templateDao: TemplateDao
    @Inject
    lateinit var debugSettings: DebugSettings
    @Inject
    lateinit var templatePrefs: TemplatePreferences
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    /**
     * Emits after saveTemplateMeta inserts a meta with notify set, on the io thread that did the
     * insert.
     */
    private val refreshFlow: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Each emission asks the home screen to show its template tab.
     */
    val templateTabEvent: PublishSubject<Unit> = PublishSubject.create()
    val refreshSignal: PublishSubject<Unit> get() = refreshFlow

    /**
     * Starts false; loadOverview sets it true when a fetch fails for any reason other than
     * NotModifiedException, or when no network is seen.
     */
    private val _shouldShowError: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val shouldShowError: Observable<Boolean> get() = _shouldShowError

    /**
     * Because the subject is created with a default, a value is present before any load has run.
     */
    fun getShowErrorValue(): Boolean? {
        return _shouldShowError.getValue()
    }

    /**
     * loadOverview sets this false at the start of every load and true once either the success or
     * the fallback path has finished.
     */
    private val _isOverviewCompleted: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val overviewCompletedFlag: Observable<Boolean> get() = _isOverviewCompleted

    /**
     * Starts as an empty list, so new subscribers get a value at once.
     */
    private val _inFeedAdsFlow: BehaviorSubject<List<TemplateListItem.TemplateListAdModel>> = BehaviorSubject.createDefault(emptyList())
    val inFeedAdsFlow: Observable<List<TemplateListItem.TemplateListAdModel>> = _inFeedAdsFlow

    /**
     * Built on first access and cached, so all callers share one stream. replay(1).refCount()
     * keeps a single DAO subscription while anyone listens, hands the last list to late
     * subscribers and reconnects after all subscribers have left.
     */
    private var observeTags: Flowable<List<TemplateTag>>? = null
    val tagsObservable: Flowable<List<TemplateTag>>
        get() {
            val existing = observeTags
            if (existing != null) return existing
            val stream = templateDao.observeTemplateTags().replay(1).refCount()
            observeTags = stream
            return stream
        }

    private var observeCategoryIndices: Flowable<List<TemplateCategoryIndex>>? = null
    /**
     * Same lazy shared pattern as tagsObservable, over the stored category indices.
     */
    val categoryIndexStream: Flowable<List<TemplateCategoryIndex>>
        get() {
            val existing = observeCategoryIndices
            if (existing != null) return existing
            val stream = templateDao.observeCategoryIndices().replay(1).refCount()
            observeCategoryIndices = stream
            return stream
        }

    private var observeTagPositions: Flowable<List<TagPosition>>? = null
    val tagPositionsObservable: Flowable<List<TagPosition>>
        get() {
            val existing = observeTagPositions
            if (existing != null) return existing
            val stream = templateDao.observeTagPositions().replay(1).refCount()
            observeTagPositions = stream
            return stream
        }

    private var observeViews: Flowable<List<TemplateView>>? = null
    val templateViewsObservable: Flowable<List<TemplateView>>
        get() {
            val existing = observeViews
            if (existing != null) return existing
            val stream = templateDao.observeTemplateViews().replay(1).refCount()
            observeViews = stream
            return stream
        }

    private var observeInfos: Flowable<List<TemplateInfo>>? = null
    val templateInfosObservable: Flowable<List<TemplateInfo>>
        get() {
            val existing = observeInfos
            if (existing != null) return existing
            val stream = templateDao.observeTemplateInfos().replay(1).refCount()
            observeInfos = stream
            return stream
        }

    private var observeCategories: Flowable<List<TemplateCategory>>? = null
    val categoriesObservable: Flowable<List<TemplateCategory>>
        get() {
            val existing = observeCategories
            if (existing != null) return existing
            val stream = templateDao.observeTemplateCategories().replay(1).refCount()
            observeCategories = stream
            return stream
        }

    private var observeLikedTemplates: Flowable<List<Long>>? = null
    val likedIdsObservable: Flowable<List<Long>>
        get() {
            val existing = observeLikedTemplates
            if (existing != null) return existing
            // Passing true selects the ids of liked templates.
            val stream = templateDao.observeTemplateIds(true).replay(1).refCount()
            observeLikedTemplates = stream
            return stream
        }

    /**
     * Written by loadOverview, which stores 20 when the overview gives no value.
     */
    val tagBridgeLimitCount: Int
        get() = templatePrefs.observeTagBridgeLimitCount().get()

    // Built-in "like" category that lists the liked templates
    private fun createLikedCategory(): TemplateCategory {
        val category = TemplateCategory()
        // 999 is the id that setLikedCategory reads back.
        category.id = 999
        category.title = TemplateSectionHelper.favoritesAndRecentsTitle
        category.isNew = false
        category.defaultCategory = false
        // blockingGet holds the calling thread until the DAO answers, so callers run this off the
        // main thread. A failed query yields an empty id list rather than an error.
        category.templateIds = getTemplateIds(true).onErrorResumeNext { Single.just(emptyList<Long>()) }.blockingGet()
        return category
    }

    /**
     * Fire-and-forget read-modify-write: a missing row becomes a fresh TemplateInfo(id) before
     * hasSeen is set and the row is inserted.
     */
    fun setHasSeen(id: Long, seen: Boolean) {
        Maybe.fromCallable {
            val info = getTemplateInfo(id).onErrorResumeNext { Single.just(TemplateInfo(id)) }.blockingGet()
            info.hasSeen = seen
            templateDao.insertTemplateInfo(info)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Same read-modify-write; the info object decides how the phase and version change its stored
     * versions.
     */
    fun updateDownloadPhase(id: Long, version: Long, downloadPhase: DownloadPhase) {
        Maybe.fromCallable {
            val info = getTemplateInfo(id).onErrorResumeNext { Single.just(TemplateInfo(id)) }.blockingGet()
            info.updateVersionByPhase(downloadPhase, version)
            templateDao.insertTemplateInfo(info)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun getTemplateIds(liked: Boolean): Single<List<Long>> {
        return templateDao.getTemplateIds(liked)
    }

    /**
     * Stores the flag together with the current wall-clock time in milliseconds as likedAt.
     */
    fun setLiked(id: Long, focused: Boolean) {
        Maybe.fromCallable {
            val info = getTemplateInfo(id).onErrorResumeNext { Single.just(TemplateInfo(id)) }.blockingGet()
            info.liked = focused
            info.likedAt = System.currentTimeMillis()
            templateDao.insertTemplateInfo(info)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The refresh signal is emitted only after the insert has returned, and only when notify is
     * true.
     */
    fun saveTemplateMeta(templateMeta: TemplateMeta, notify: Boolean = true) {
        Maybe.fromCallable {
            templateDao.insertTemplateMeta(templateMeta)
            if (notify) {
                refreshFlow.onNext(Unit)
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The level is stored in the info's resolution field.
     */
    fun setZoom(id: Long, level: Int) {
        Maybe.fromCallable {
            val info = getTemplateInfo(id).onErrorResumeNext { Single.just(TemplateInfo(id)) }.blockingGet()
            info.resolution = level
            templateDao.insertTemplateInfo(info)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun observeCategory(categoryId: Int): Flow<TemplateCategory?> {
        return templateDao.findTemplateCategory(categoryId)
    }

    fun getTemplateCategory(categoryId: Int): Single<TemplateCategory> {
        return templateDao.getTemplateCategory(categoryId)
    }

    fun getCategories(): Single<List<TemplateCategory>> {
        return templateDao.getTemplateCategories()
    }

    fun saveTemplateView(templateView: TemplateView) {
        Maybe.fromCallable { templateDao.insertTemplateView(templateView) }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun getTemplateInfo(id: Long): Single<TemplateInfo> {
        return templateDao.getTemplateInfo(id)
    }

    fun getTemplateMeta(metaId: String): Single<TemplateMeta> {
        return templateDao.getTemplateMeta(metaId)
    }

    fun getTemplateTag(id: Long): Single<TemplateTag> {
        return templateDao.getTemplateTag(id)
    }

    fun getTemplate(id: Long): Single<TemplateView> {
        return templateDao.getTemplateView(id)
    }

    fun loadInFeedAd(activity: Activity, schemeDispatcher: SchemeRouter2, categoryId: Int, empty: Boolean) {
        // Does nothing when in-feed ads are disabled.
        if (!InFeedAdManager.isEnabled()) {
            return
        }
        val adItem = TemplateListItem.TemplateListAdModel(null, categoryId, true, empty)
        InFeedAdManager.instance.loadAd(activity, categoryId, object : InFeedAdManager.Callback {})
    }

    /**
     * A null id gives INVALID without touching storage. Otherwise the stored phase counts only
     * when the template's folder holds both JSON files. For example, id 7 with template_info.json
     * and template_data.json under templatePath + "7" keeps its phase; with only one of them, or
     * no folder, the result is INVALID.
     */
    fun checkDownloadPhase(id: Long?, version: Long?): Single<DownloadPhase> {
        if (id == null) return Single.just(DownloadPhase.INVALID)
        return getTemplateInfo(id)
            .onErrorResumeNext { Single.just(TemplateInfo(id)) }
            .map { template ->
                val phase = template.downloadPhase(version)
                // A templateId of -1 or a stored INVALID phase short-circuits to INVALID before
                // the disk is checked.
                if (template.templateId != -1L && template.downloadPhase(version) != DownloadPhase.INVALID) {
                    val path = StoragePaths.templatePath + id
                    // listFiles returns null when the path is not a readable directory, which is
                    // treated as not downloaded.
                    val files = File(path).listFiles() ?: return@map DownloadPhase.INVALID
                    // A download only counts when both template files are on disk
                    if (files.isEmpty() ||
                        !files.contains(File("$path/template_info.json")) ||
                        !files.contains(File("$path/template_data.json"))
                    ) {
                        DownloadPhase.INVALID
                    } else {
                        phase
                    }
                } else {
                    DownloadPhase.INVALID
                }
            }
    }

    /**
     * A response without a body maps to User.EMPTY instead of an error; transport failures still
     * reach the subscriber as errors.
     */
    fun getUser(userSeq: Int): Single<User> {
        return stuckyiApi
            .user(userSeq, stuckyiDeviceInfo.build())
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                val payload = response.body()
                if (payload != null) {
                    Single.just(payload)
                } else {
                    Single.just(User.EMPTY)
                }
            }
    }

    /**
     * Conditional overview fetch. The stored etag and A/B group default to empty strings when
     * absent and are sent with the upper-cased device level. On success the new etag and any CDN
     * and share-preview prefixes are saved. A response with no result becomes
     * NotModifiedException, so the Maybe never completes empty.
     */
    private fun loadTemplateList(): Maybe<TemplateOverview> {
        val deviceLevel = DeviceInfo.getDeviceLevel().code.uppercase()
        return apiPrefs.getEtagObservable(OverviewEtagKey.Template).first("")
            .flatMap { etag -> commonPrefs.observeContentAbTestGroup().first("").map { abGroup -> etag to abGroup } }
            .flatMap { (etag, abGroup) ->
                stuckyiApi.templateOverview(etag, stuckyiDeviceInfo.build(), abGroup, deviceLevel)
            }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { response -> apiPrefs.putEtag(OverviewEtagKey.Template, EtagExtractor.getEtag(response)) }
            .doOnSuccess { response ->
                response.body()?.result?.cdnPrefix?.let { cdnPrefix -> apiPrefs.templateCdnPrefix().set(cdnPrefix) }
            }
            .doOnSuccess { response ->
                response.body()?.result?.sharePreviewPrefix?.let { sharePreviewPrefix ->
                    apiPrefs.getSharePreviewPrefix().set(sharePreviewPrefix)
                }
            }
            .flatMapMaybe { response ->
                response.body()?.result?.let { overview -> Maybe.just(overview) }
                    ?: Maybe.error<TemplateOverview>(NotModifiedException())
            }
    }

    /**
     * Reads the preference list of newly liked ids, not the DAO's liked flags.
     */
    fun hasLikedTemplates(): Boolean {
        return templatePrefs.getNewLikeTemplateIds().isNotEmpty()
    }

    fun clearLikedTemplates() {
        templatePrefs.setNewLikeTemplateIds(emptyList<Long>())
    }

    /**
     * A null id or a row whose templateId is -1 reads as not seen; a failed lookup falls back to a
     * fresh TemplateInfo(id).
     */
    fun hasSeen(id: Long?): Single<Boolean> {
        if (id == null) return Single.just(false)
        return getTemplateInfo(id)
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { Single.just(TemplateInfo(id)) }
            .map { info -> if (info.templateId == -1L) false else info.hasSeen }
    }

    private fun saveTemplateTags(tagList: List<TemplateTag>) {
        // Runs on the shared io pool, not the single ioScheduler, so its order against the other
        // overview writes is not fixed by that scheduler.
        Maybe.fromCallable { templateDao.replaceTemplateTags(tagList) }.subscribeOn(Schedulers.io()).subscribe()
    }

    private fun saveTagPositions(tagPositions: List<TagPosition>) {
        // Each position gets its primary key set in place before the whole table is reset and
        // refilled on the ordered scheduler.
        val positions = tagPositions.map { position ->
            position.initPrimaryKey()
            position
        }
        Maybe.fromCallable { templateDao.resetAndInsertTagPositions(positions) }.subscribeOn(ioScheduler).subscribe()
    }

    fun syncCategoryAssignments(templateCategoryList: List<TemplateCategory>) {
        // The liked category is always inserted at index 0 before all stored categories are
        // replaced.
        val assignments = templateCategoryList.toMutableList().apply {
            add(0, createLikedCategory())
        }
        Maybe.fromCallable { templateDao.resetAndInsertCategories(assignments) }
            .subscribeOn(ioScheduler)
            .subscribe()
    }

    fun loadOverview(noticeRepository: ProjectNoticeManager): Maybe<Unit> {
        // Both flags are reset before any work, so observers see a fresh load start. When no
        // network is detected the error flag turns true at once, but the request is still
        // attempted.
        _isOverviewCompleted.onNext(false)
        _shouldShowError.onNext(false)
        if (!DeviceUtils.isNetworkConnected()) _shouldShowError.onNext(true)

        // Moving to the single-threaded scheduler runs both callbacks, and the blocking DAO reads
        // they trigger, in order on one thread.
        return loadTemplateList()
            .observeOn(ioScheduler)
            .doOnSuccess { overview ->
                val categoryList = overview.categories ?: emptyList()
                val categoryIndices = overview.categoryIndices ?: emptyList()
                val templateViewList = overview.templates ?: emptyList()
                val tagPositions = overview.tagPositions ?: emptyList()
                templatePrefs.observeTagTitle().set(overview.tagTitle ?: "")
                templatePrefs.observeTagBridgeLimitCount().set(overview.tagBridgeLimitCount ?: 20)
                val tags = overview.tags ?: emptyList()
                saveCategoryData(categoryList, categoryIndices, templateViewList)
                saveTemplateTags(tags)
                saveTagPositions(tagPositions)
                _shouldShowError.onNext(false)
                _isOverviewCompleted.onNext(true)
            }
            .doOnSuccess { apiPrefs.popEtag(OverviewEtagKey.Template) }
            .doOnError { error ->
                if (error is NotModifiedException) {
                    _shouldShowError.onNext(false)
                } else {
                    // An unknown host means the device could not reach the server, so the etag is
                    // kept. Other failures reset it so the next request is unconditional.
                    if (error !is UnknownHostException) {
                        apiPrefs.resetEtag(OverviewEtagKey.Template)
                    }
                    _shouldShowError.onNext(true)
                }
                // Fall back to the categories already stored locally
                val categoryList = categoriesObservable.first(emptyList())
                    .onErrorResumeNext { Single.just(emptyList<TemplateCategory>()) }
                    .blockingGet()
                syncCategoryAssignments(categoryList)
                _isOverviewCompleted.onNext(true)
            }
            .map { Unit }
    }

    /**
     * Called from the overview success path on ioScheduler, where its blocking DAO reads are
     * allowed.
     */
    fun saveCategoryData(
        templateCategoryList: List<TemplateCategory>,
        categoryIndices: List<TemplateCategoryIndex>,
        templateViewList: List<TemplateView>
    ) {
        // Indices without a position are dropped and the rest get keys set. For example, positions
        // [3, null, 1] leave two indices.
        val indices = categoryIndices
            .filter { index -> index.position != null }
            .map { index ->
                index.initPrimaryKey()
                index
            }
        val copy = templateCategoryList.toMutableList()
        copy.add(0, createLikedCategory())
        // Runs before the write below, so the views are stored with their badge expiry already
        // set.
        updateNewBadgeExpiry(templateViewList)
        Maybe.fromCallable { templateDao.replaceAllTemplateData(copy, indices, templateViewList) }.subscribeOn(ioScheduler).subscribe()
    }

    fun deletePath(path: String) {
        // Deletes the file or directory tree only if it exists; the outcome is not reported.
        Maybe.fromCallable {
            val file = File(path)
            if (file.exists()) {
                file.deleteRecursively()
            } else null
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun deleteTemplate(id: Long) {
        Maybe.fromCallable {
            // Only a directory at the template's path is removed; a plain file there is left
            // alone.
            val file = File(MediaPaths.templateDir(id.toString()))
            if (file.exists() && file.isDirectory) {
                file.deleteRecursively()
            } else null
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Each name is resolved inside the template's folder and missing files are skipped; errors are
     * printed rather than rethrown.
     */
    fun deleteMetaList(id: Long, names: List<String>) {
        Maybe.fromCallable {
            for (name in names) {
                val file = File(MediaPaths.templateFile(id.toString(), name))
                if (file.exists()) {
                    file.delete()
                }
            }
        }.subscribeOn(Schedulers.io()).subscribe({ value -> onUnitEmitted(value) }, Throwable::printStackTrace)
    }

    // Keeps an unexpired "new" badge expiry from the stored views, else starts a new one
    private fun updateNewBadgeExpiry(templateViewList: List<TemplateView>) {
        // 3 days
        val expiry = System.currentTimeMillis() + 259200000L
        // blockingFirst waits for the DAO's first emission; a failed read counts as no stored
        // views.
        val oldTemplateViewList = templateDao.observeTemplateViews()
            .onErrorReturnItem(emptyList<TemplateView>())
            .blockingFirst()
        // The binary search needs the stored list in ascending id order; a miss returns a negative
        // index, which getOrNull turns into null. A new view with a positive stored expiry keeps
        // it; otherwise it gets now plus three days, and views not marked new get 0.
        for (view in templateViewList) {
            val old = oldTemplateViewList.getOrNull(
                oldTemplateViewList.binarySearch { (it.id - view.id).toInt() }
            )
            view.newBadgeExpiryTimeMillis = if (view.isNew == true) {
                old?.newBadgeExpiryTimeMillis?.takeIf { it > 0L } ?: expiry
            } else {
                0L
            }
        }
    }

    /**
     * Only the server call; local like state is changed separately by setLiked, setLikedCategory
     * and updateLikedIds.
     */
    fun likeTemplate(id: Long, liked: Boolean): Single<Unit> {
        return stuckyiApi
            .templateLike(id, stuckyiDeviceInfo.build(), liked)
            .subscribeOn(Schedulers.io())
            .map { Unit }
    }

    fun updateLikedIds(id: Long, add: Boolean) {
        val ids = templatePrefs.getNewLikeTemplateIds().toMutableList()
        if (add) {
            ids.add(id)
        } else {
            // Removes the first matching entry, if any, before the list is written back.
            ids.remove(id)
        }
        templatePrefs.setNewLikeTemplateIds(ids)
    }

    fun deleteTemplateInfo(id: Long) {
        Maybe.fromCallable { templateDao.deleteTemplateInfo(id) }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun setLikedCategory(id: Long, liked: Boolean) {
        Maybe.fromCallable {
            // Reads the liked category by its fixed id; a missing row becomes an empty category,
            // which fails the check below and ends the call.
            val likeCategory = getTemplateCategory(999).onErrorResumeNext { Single.just(TemplateCategory()) }.blockingGet()
            if (!TemplateSectionHelper.isFavoritesRecentsId(likeCategory.id)) {
                return@fromCallable
            }
            val templateIds = ArrayList<Long>()
            likeCategory.templateIds?.let { templateIds.addAll(it) }
            // Liking puts the id at the front unless it is already present, and unliking removes
            // it. For example, [5, 9] becomes [7, 5, 9] after liking 7, stays the same after
            // liking 5, and becomes [7, 5] after unliking 9.
            if (liked) {
                if (!templateIds.contains(id)) {
                    templateIds.add(0, id)
                }
            } else {
                templateIds.remove(id)
            }
            likeCategory.templateIds = templateIds
            saveTemplateCategory(likeCategory)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun deleteMeta(metaId: String) {
        Maybe.fromCallable { templateDao.deleteTemplateMeta(metaId) }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun saveTemplateCategory(category: TemplateCategory) {
        // Runs on the caller's thread; setLikedCategory calls it from an io thread.
        templateDao.insertTemplateCategory(category)
    }

    fun getTemplateMetas(): Flowable<List<TemplateMeta>> {
        return templateDao.observeTemplateMetas()
    }

    fun updateMetaFrameRate(id: Long, rate: Int) {
        Maybe.fromCallable {
            val info = getTemplateInfo(id).onErrorResumeNext { Single.just(TemplateInfo(id)) }.blockingGet()
            // The rate is stored in the info's fps field with the same read-modify-write as the
            // other setters.
            info.fps = rate
            templateDao.insertTemplateInfo(info)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The template joins the stored tags whose title is one of names and leaves the other tags.
     */
    fun saveTagNames(templateId: Long, names: List<String>) {
        Maybe.fromCallable {
            val tags = templateDao.observeTemplateTags().blockingFirst()
            tags.forEach { tag ->
                val ids = tag.ids.orEmpty().filter { it != templateId }
                tag.ids = if (tag.title in names) ids + templateId else ids
            }
            templateDao.insertTemplateTags(tags)
        }.subscribeOn(ioScheduler).subscribe()
    }
}
