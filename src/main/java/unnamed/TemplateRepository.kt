package unnamed

import android.app.Activity
import android.content.Context
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.common.MediaPaths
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

class TemplateRepository(context: Context) {
    companion object {
        // Single-threaded scheduler so that overview writes are applied in order
        private val ioScheduler: vh5 = ws5.b(Executors.newSingleThreadExecutor())

        private fun onUnitEmitted(value: Unit) {
            // no-op
        }
    }

    /**
     * All lateinit fields must be assigned before any member that reads them is used; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var commonPrefs: CommonPrefs
    lateinit var apiPrefs: ApiPrefs
    lateinit var stuckyiApi: StuckyiApi
    lateinit var templateDao: TemplateDao
    lateinit var debugSettings: DebugSettings
    lateinit var templatePrefs: TemplatePreferences
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    private val refreshFlow: ys5<Unit> = ys5.W0()
    val refreshSignal: ys5<Unit> get() = refreshFlow

    private val _shouldShowError: xs5<Boolean> = xs5.X0(false)
    val showError: sh5<Boolean> get() = _shouldShowError

    fun getShowErrorValue(): Boolean? {
        return _shouldShowError.Y0()
    }

    private val _isOverviewCompleted: xs5<Boolean> = xs5.X0(false)
    val overviewCompletedFlag: sh5<Boolean> get() = _isOverviewCompleted

    private val _inFeedAdsFlow: xs5<List<TemplateListItem.TemplateListAdModel>> = xs5.X0(emptyList())
    val inFeedAds: sh5<List<TemplateListItem.TemplateListAdModel>> = _inFeedAdsFlow

    private var observeTags: lh5<List<TemplateTag>>? = null
    val tagsStream: lh5<List<TemplateTag>>
        get() {
            val existing = observeTags
            if (existing != null) return existing
            // The stream is built on first access and cached, so every later caller shares the
            // same instance.
            val stream = templateDao.observeTemplateTags().u0(1).g1()
            observeTags = stream
            return stream
        }

    private var observeCategoryIndices: lh5<List<TemplateCategoryIndex>>? = null
    val categoryIndexStream: lh5<List<TemplateCategoryIndex>>
        get() {
            val existing = observeCategoryIndices
            if (existing != null) return existing
            val stream = templateDao.observeCategoryIndices().u0(1).g1()
            observeCategoryIndices = stream
            return stream
        }

    private var observeTagPositions: lh5<List<TagPosition>>? = null
    val tagPositionsStream: lh5<List<TagPosition>>
        get() {
            val existing = observeTagPositions
            if (existing != null) return existing
            val stream = templateDao.observeTagPositions().u0(1).g1()
            observeTagPositions = stream
            return stream
        }

    private var observeViews: lh5<List<TemplateView>>? = null
    val templateViewStream: lh5<List<TemplateView>>
        get() {
            val existing = observeViews
            if (existing != null) return existing
            val stream = templateDao.observeTemplateViews().u0(1).g1()
            observeViews = stream
            return stream
        }

    private var observeInfos: lh5<List<TemplateInfo>>? = null
    val templateInfoStream: lh5<List<TemplateInfo>>
        get() {
            val existing = observeInfos
            if (existing != null) return existing
            val stream = templateDao.observeTemplateInfos().u0(1).g1()
            observeInfos = stream
            return stream
        }

    private var observeCategories: lh5<List<TemplateCategory>>? = null
    val categoriesStream: lh5<List<TemplateCategory>>
        get() {
            val existing = observeCategories
            if (existing != null) return existing
            val stream = templateDao.observeTemplateCategories().u0(1).g1()
            observeCategories = stream
            return stream
        }

    private var observeLikedTemplates: lh5<List<Long>>? = null
    val likedTemplateStream: lh5<List<Long>>
        get() {
            val existing = observeLikedTemplates
            if (existing != null) return existing
            val stream = templateDao.observeTemplateIds(true).u0(1).g1()
            observeLikedTemplates = stream
            return stream
        }

    val tagBridgeLimitCount: Int
        get() = templatePrefs.tagBridgeLimitCount().get()

    // Built-in "like" category that lists the liked templates
    private fun createLikedCategory(): TemplateCategory {
        val category = TemplateCategory()
        // 999 is the id that updateLikeCategory reads back.
        category.id = 999
        category.title = TemplateSectionHelper.likeCategoryTitle()
        category.isNew = false
        category.defaultCategory = false
        // With no liked ids, the category gets an empty list.
        category.templateIds = getTemplateIds(true).s { wh5.p(emptyList<Long>()) }.d()
        return category
    }

    fun markTemplateInfoSeen(id: Long, seen: Boolean) {
        ph5.x {
            // A missing record falls back to a new TemplateInfo(id), which is then saved with the
            // change.
            val info = getTemplateInfo(id).s { wh5.p(TemplateInfo(id)) }.d()
            info.hasSeen = seen
            templateDao.saveTemplateInfo(info)
        }.M(ws5.c()).H()
    }

    fun updateVersionByPhase(id: Long, version: Long, downloadPhase: DownloadPhase) {
        ph5.x {
            val info = getTemplateInfo(id).s { wh5.p(TemplateInfo(id)) }.d()
            info.updateVersionByPhase(downloadPhase, version)
            templateDao.saveTemplateInfo(info)
        }.M(ws5.c()).H()
    }

    fun getTemplateIds(liked: Boolean): wh5<List<Long>> {
        return templateDao.getTemplateIds(liked)
    }

    fun setItemFocus(id: Long, focused: Boolean) {
        ph5.x {
            val info = getTemplateInfo(id).s { wh5.p(TemplateInfo(id)) }.d()
            info.isLiked = focused
            // likedAt is updated on both like and unlike.
            info.likedAt = System.currentTimeMillis()
            templateDao.saveTemplateInfo(info)
        }.M(ws5.c()).H()
    }

    fun saveTemplateEntry(templateMeta: TemplateMeta, notify: Boolean = true) {
        ph5.x {
            templateDao.saveTemplateMeta(templateMeta)
            if (notify) {
                // With notify false, refreshSignal does not fire.
                refreshFlow.d(Unit)
            }
        }.M(ws5.c()).H()
    }

    fun setZoom(id: Long, level: Int) {
        ph5.x {
            val info = getTemplateInfo(id).s { wh5.p(TemplateInfo(id)) }.d()
            info.resolution = level
            templateDao.saveTemplateInfo(info)
        }.M(ws5.c()).H()
    }

    fun observeTemplateCategory(categoryId: Int): qy5<TemplateCategory> {
        return templateDao.observeCategory(categoryId)
    }

    fun getLikeSignatureEntry(categoryId: Int): wh5<TemplateCategory> {
        return templateDao.getTemplateCategory(categoryId)
    }

    fun getTemplateFlow(): wh5<List<TemplateCategory>> {
        return templateDao.getTemplateCategories()
    }

    fun saveProgressEntry(templateView: TemplateView) {
        ph5.x { templateDao.saveTemplateView(templateView) }.M(ws5.c()).H()
    }

    fun getTemplateInfo(id: Long): wh5<TemplateInfo> {
        return templateDao.getTemplateInfo(id)
    }

    fun getTemplateMeta(metaId: String): wh5<TemplateMeta> {
        return templateDao.getTemplateMeta(metaId)
    }

    fun getTemplateTag(id: Long): wh5<TemplateTag> {
        return templateDao.getTemplateTag(id)
    }

    fun getTemplateView(id: Long): wh5<TemplateView> {
        return templateDao.getTemplateView(id)
    }

    fun loadInFeedAd(activity: Activity, schemeDispatcher: SchemeRouter2, categoryId: Int, empty: Boolean) {
        // When in-feed ads are disabled, nothing is loaded.
        if (!InFeedAdManager.isEnabled()) {
            return
        }
        val adItem = TemplateListItem.TemplateListAdModel(null, categoryId, true, empty)
        InFeedAdManager.instance.loadAd(activity, categoryId, object : InFeedAdManager.Callback {})
    }

    fun getDownloadPhase(id: Long?, version: Long?): wh5<DownloadPhase> {
        // A null id returns INVALID without a lookup.
        if (id == null) return wh5.p(DownloadPhase.INVALID)
        return getTemplateInfo(id)
            .s { wh5.p(TemplateInfo(id)) }
            .q { template ->
                val phase = template.downloadPhase(version)
                // A templateId of -1 or an INVALID phase counts as not downloaded. Otherwise the
                // phase stands only if both files are on disk.
                if (template.templateId != -1L && template.downloadPhase(version) != DownloadPhase.INVALID) {
                    // The id is appended to the root path as is, e.g. root + 42.
                    val path = StoragePaths.getTemplatePath() + id
                    // listFiles returns null when the path is not a readable directory, and that
                    // case counts as INVALID.
                    val files = File(path).listFiles() ?: return@q DownloadPhase.INVALID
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

    fun getUserSnapshot(userSeq: Int): wh5<User> {
        return stuckyiApi
            .user(userSeq, stuckyiDeviceInfo.build())
            .B(ws5.c())
            .m { response ->
                val payload = response.a()
                // A missing body yields User.EMPTY instead of an error.
                if (payload != null) {
                    wh5.p(payload)
                } else {
                    wh5.p(User.EMPTY)
                }
            }
    }

    /**
     * ETag, cdnPrefix and sharePreviewPrefix are stored from each response before the body is
     * checked. A response without a result becomes NotModifiedException.
     */
    private fun loadTemplateList(): ph5<TemplateOverview> {
        val deviceLevel = DeviceInfo.getDeviceLevel().code.toUpperCase()
        return apiPrefs.getETagObservable(OverviewEtagKey.Template).L("")
            .m { etag -> commonPrefs.abGroup().L("").q { abGroup -> etag to abGroup } }
            .m { (etag, abGroup) ->
                stuckyiApi.templateOverview(etag, stuckyiDeviceInfo.build(), abGroup, deviceLevel)
            }
            .B(ws5.c())
            .i { response -> apiPrefs.saveETag(OverviewEtagKey.Template, EtagExtractor.extract(response)) }
            .i { response ->
                response.a()?.result?.cdnPrefix?.let { cdnPrefix -> apiPrefs.cdnPrefix().set(cdnPrefix) }
            }
            .i { response ->
                response.a()?.result?.sharePreviewPrefix?.let { sharePreviewPrefix ->
                    apiPrefs.sharePreviewPrefix().set(sharePreviewPrefix)
                }
            }
            .n { response ->
                response.a()?.result?.let { overview -> ph5.y(overview) }
                    ?: ph5.t<TemplateOverview>(NotModifiedException())
            }
    }

    fun checkFavoritesLoaded(): Boolean {
        return templatePrefs.favoriteTemplateIds().isNotEmpty()
    }

    fun clearFavoritesIfNeeded() {
        templatePrefs.setFavoriteTemplateIds(emptyList<Long>())
    }

    fun hasSeenTemplate(id: Long?): wh5<Boolean> {
        // A null id, or a record whose templateId is -1, gives false regardless of hasSeen.
        if (id == null) return wh5.p(false)
        return getTemplateInfo(id)
            .B(ws5.c())
            .s { wh5.p(TemplateInfo(id)) }
            .q { info -> if (info.templateId == -1L) false else info.hasSeen }
    }

    private fun saveTemplateTags(tagList: List<TemplateTag>) {
        ph5.x { templateDao.saveTemplateTags(tagList) }.M(ws5.c()).H()
    }

    private fun saveTagPositions(tagPositions: List<TagPosition>) {
        val positions = tagPositions.map { position ->
            position.initPrimaryKey()
            position
        }
        ph5.x { templateDao.saveTagPositions(positions) }.M(ioScheduler).H()
    }

    fun syncCategoryAssignments(templateCategoryList: List<TemplateCategory>) {
        val assignments = templateCategoryList.toMutableList().apply {
            // The liked category is always placed at index 0, ahead of the server categories.
            add(0, createLikedCategory())
        }
        ph5.x { templateDao.resetTemplateIndexMapping(assignments) }
            .M(ioScheduler)
            .H()
    }

    fun loadOverview(noticeRepository: NoticeRepository): ph5<Unit> {
        _isOverviewCompleted.d(false)
        _shouldShowError.d(false)
        // The error flag is raised at once when offline, but the request is still made, and a
        // successful result clears the flag again.
        if (!DeviceUtils.isNetworkConnected()) _shouldShowError.d(true)

        return loadTemplateList()
            .A(ioScheduler)
            .q { overview ->
                val categoryList = overview.categories ?: emptyList()
                val categoryIndices = overview.categoryIndices ?: emptyList()
                val templateViewList = overview.templates ?: emptyList()
                val tagPositions = overview.tagPositions ?: emptyList()
                templatePrefs.tagTitle().set(overview.tagTitle ?: "")
                // If the overview omits the limit, it defaults to 20.
                templatePrefs.tagBridgeLimitCount().set(overview.tagBridgeLimitCount ?: 20)
                val tags = overview.tags ?: emptyList()
                // Category data and tag positions both go through the single-threaded ioScheduler,
                // so they are written in this call order.
                saveCategoryData(categoryList, categoryIndices, templateViewList)
                saveTemplateTags(tags)
                saveTagPositions(tagPositions)
                _shouldShowError.d(false)
                _isOverviewCompleted.d(true)
            }
            .q { apiPrefs.confirmETag(OverviewEtagKey.Template) }
            .n { error ->
                if (error is NotModifiedException) {
                    // A not-modified response means the stored overview is current, so no error is
                    // shown.
                    _shouldShowError.d(false)
                } else {
                    // An UnknownHostException keeps the ETag. Any other failure clears it so the
                    // next request sends the empty ETag.
                    if (error !is UnknownHostException) {
                        apiPrefs.clearETag(OverviewEtagKey.Template)
                    }
                    _shouldShowError.d(true)
                }
                // Fall back to the categories already stored locally
                val categoryList = categoriesStream.R(emptyList())
                    .s { wh5.p(emptyList<TemplateCategory>()) }
                    .d()
                // On any failure the like category is rebuilt from the locally stored categories,
                // and completion is still signalled so waiters are released.
                syncCategoryAssignments(categoryList)
                _isOverviewCompleted.d(true)
            }
            .z { Unit }
    }

    fun saveCategoryData(
        templateCategoryList: List<TemplateCategory>,
        categoryIndices: List<TemplateCategoryIndex>,
        templateViewList: List<TemplateView>
    ) {
        val indices = categoryIndices
            .filter { index -> index.position != null }
            .map { index ->
                index.initPrimaryKey()
                index
            }
        val copy = templateCategoryList.toMutableList()
        copy.add(0, createLikedCategory())
        // This must run before the overview save is queued, because it reads the previously stored
        // views to carry their badge expiries over.
        updateNewBadgeExpiry(templateViewList)
        ph5.x { templateDao.saveTemplateOverview(copy, indices, templateViewList) }.M(ioScheduler).H()
    }

    fun deletePath(path: String) {
        ph5.x {
            val file = File(path)
            if (file.exists()) {
                file.deleteRecursively()
            } else null
        }.M(ws5.c()).H()
    }

    fun deleteTemplateFolder(id: Long) {
        ph5.x {
            val file = File(MediaPaths.templateDir(id.toString()))
            // Only a directory is removed here, while deletePath also removes a plain file.
            if (file.exists() && file.isDirectory) {
                file.deleteRecursively()
            } else null
        }.M(ws5.c()).H()
    }

    fun deleteMetaList(id: Long, names: List<String>) {
        ph5.x {
            for (name in names) {
                val file = File(MediaPaths.templateFile(id.toString(), name))
                if (file.exists()) {
                    // Files that do not exist are skipped, and the result of delete is ignored.
                    file.delete()
                }
            }
        }.M(ws5.c()).J({ value -> onUnitEmitted(value) }, Throwable::printStackTrace)
    }

    // Keeps an unexpired "new" badge expiry from the stored views, else starts a new one
    private fun updateNewBadgeExpiry(templateViewList: List<TemplateView>) {
        // 3 days
        val expiry = System.currentTimeMillis() + 259200000L
        // If reading the stored views fails, an empty list is used, so every new view gets a fresh
        // expiry.
        val oldTemplateViewList = templateDao.observeTemplateViews()
            .r0 { lh5.i0(emptyList<TemplateView>()) }
            .f()
        for (view in templateViewList) {
            val old = oldTemplateViewList.getOrNull(
                oldTemplateViewList.binarySearch { (it.id - view.id).toInt() }
            )
            // A new view keeps a stored positive expiry, else gets now + 259,200,000 ms (3 ×
            // 86,400,000). A view that is not new gets 0.
            view.newBadgeExpiryTimeMillis = if (view.isNew == true) {
                old?.newBadgeExpiryTimeMillis?.takeIf { it > 0L } ?: expiry
            } else {
                0L
            }
        }
    }

    fun requestTemplateLike(id: Long, liked: Boolean): wh5<Unit> {
        return stuckyiApi
            .templateLike(id, stuckyiDeviceInfo.build(), liked)
            .B(ws5.c())
            .q { Unit }
    }

    fun updateFavorite(id: Long, add: Boolean) {
        val ids = templatePrefs.favoriteTemplateIds().toMutableList()
        if (add) {
            // Adding an id that is already present stores a second copy, and remove drops only the
            // first one.
            ids.add(id)
        } else {
            ids.remove(id)
        }
        templatePrefs.setFavoriteTemplateIds(ids)
    }

    fun deleteTemplateInfo(id: Long) {
        ph5.x { templateDao.deleteTemplateInfo(id) }.M(ws5.c()).H()
    }

    fun updateLikeCategory(id: Long, liked: Boolean) {
        ph5.x {
            // When nothing is stored under 999, an empty category is used, and the isLikeCategory
            // check decides whether to continue.
            val likeCategory = getLikeSignatureEntry(999).s { wh5.p(TemplateCategory()) }.d()
            if (!TemplateSectionHelper.isLikeCategory(likeCategory.id)) {
                return@x
            }
            val templateIds = ArrayList<Long>()
            likeCategory.templateIds?.let { templateIds.addAll(it) }
            if (liked) {
                if (!templateIds.contains(id)) {
                    // A newly liked id goes to the front, and an id already present is not added
                    // twice.
                    templateIds.add(0, id)
                }
            } else {
                // Because id is a Long, this removes by value, not by index.
                templateIds.remove(id)
            }
            likeCategory.templateIds = templateIds
            saveTemplateCategory(likeCategory)
        }.M(ws5.c()).H()
    }

    fun deleteTemplateMeta(metaId: String) {
        ph5.x { templateDao.deleteTemplateMeta(metaId) }.M(ws5.c()).H()
    }

    fun saveTemplateCategory(category: TemplateCategory) {
        templateDao.saveTemplateCategory(category)
    }

    fun getTemplateMetaData(): lh5<List<TemplateMeta>> {
        return templateDao.getTemplateMetaData()
    }

    fun updateMetaFrameRate(id: Long, rate: Int) {
        ph5.x {
            val info = getTemplateInfo(id).s { wh5.p(TemplateInfo(id)) }.d()
            info.fps = rate
            templateDao.saveTemplateInfo(info)
        }.M(ws5.c()).H()
    }
}
