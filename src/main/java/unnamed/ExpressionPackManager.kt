/*
 * Turns expression categories and views into groups published on BehaviorSubjects: text animation
 * packs, sticker packs, font items, additional-info items and voice packs. The data is read from
 * ExpressionDao in init or fetched from the overview API in loadAllExpressions. A fetched overview
 * is first written to the DAO by publishExpressions, and buildAndPublishPacks runs only after that
 * write succeeds. When a ContentDownloader is passed, items are downloaded first, and their
 * expression.json is then reread through getExpressionDetail to set animation type, font status or
 * tags; init passes none, so it reads only files already on disk. makeTts depends on init() having
 * set ttsApi, and font favorites and history are fire-and-forget DAO writes on the io scheduler.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import com.google.gson.Gson
import okhttp3.internal.closeQuietly
import com.google.gson.GsonBuilder
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.component.util.FontPackUtils
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetail
import com.quavetia.stuckyi.data.api.model.expression.ExpressionDetailParsingValid
import com.quavetia.stuckyi.data.api.model.expression.ExpressionOverview
import com.quavetia.stuckyi.data.api.model.expression.ExpressionView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.ExpressionDao
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.model.FontFavorite
import com.quavetia.stuckyi.data.local.model.FontHistory
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.network.ApiProvider
import com.quavetia.stuckyi.network.BaseResult
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.editor.tts.TtsApi
import com.quavetia.stuckyi.presentation.editor.tts.TtsParams
import com.quavetia.stuckyi.presentation.editor.tts.VoiceCategoryViewData
import com.quavetia.stuckyi.presentation.editor.tts.VoiceItemViewData
import com.quavetia.stuckyi.presentation.editor.tts.VoicePack
import unnamed.ExpressionItem.TagsExpressionItem as ExpressionAdditionalInfo
import unnamed.ExpressionItem.TextExpressionItem as ExpressionFontItem
import unnamed.ExpressionItem.AnimationExpressionItem as ExpressionViewItem
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.UnknownHostException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject

/**
 * ExpressionPackManager - 익스프레션 팩 관리자
 *
 * 데이터 로딩과 Subject를 통한 데이터 발행을 담당
 */
class ExpressionPackManager @Inject constructor() {
    /**
     * Holds the last published text animation groups, sorted by category.order in
     * publishTextAnimationPacks; findAnimationItem reads its current value directly.
     */
    private var textAnimationPackSubject: BehaviorSubject<List<ExpressionGroup>> = BehaviorSubject.create()
    /**
     * Holds sticker groups, published straight from buildAndPublishPacks with no download or
     * animation-type step; findAnimationItem also searches it.
     */
    private var stickerPackSubject: BehaviorSubject<List<ExpressionGroup>> = BehaviorSubject.create()
    /**
     * Holds the items of the first FONT category only, as published after their font status
     * checks.
     */
    private var fontPackSubject: BehaviorSubject<List<ExpressionFontItem>> = BehaviorSubject.create()
    /**
     * Each ADDITIONAL_INFO category emits its own list here, so with several such categories the
     * subject ends up holding whichever list was emitted last.
     */
    private val additionalInfoSubject: BehaviorSubject<List<ExpressionAdditionalInfo>> = BehaviorSubject.create()
    /**
     * Typed as Observable, so code outside this class gets no onNext through it.
     */
    val additionalInfoObservable: Observable<List<ExpressionAdditionalInfo>> = additionalInfoSubject
    private val voicePackSubject: BehaviorSubject<List<VoicePack>> = BehaviorSubject.create()
    val voicePackObservable: Observable<List<VoicePack>> = voicePackSubject

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var apiProvider: ApiProvider

    @Inject
    lateinit var expressionDao: ExpressionDao

    /**
     * Stays null until init() runs, so makeTts fails for every call made before then.
     */
    private var ttsApi: TtsApi? = null

    /*
    getter
     */
    fun getStickerPackSubject(): BehaviorSubject<List<ExpressionGroup>> = stickerPackSubject
    /**
     * These getters hand out the subjects themselves, so a caller can also push values into them,
     * unlike the Observable-typed properties above.
     */
    fun getTextAnimationPackSubject(): BehaviorSubject<List<ExpressionGroup>> = textAnimationPackSubject
    fun getFontPackSubject(): BehaviorSubject<List<ExpressionFontItem>> = fontPackSubject
    
    /*
        폰트프리셋 관련
     */
    val favoriteFonts: Flowable<List<FontFavorite>>
        get() = expressionDao.observeFontFavorites()

    /**
     * Like favoriteFonts, each read of this property calls the DAO again.
     */
    val fontHistory: Flowable<List<FontHistory>>
        get() = expressionDao.observeFontHistory()

    /**
     * Writes the favorite with the current time in milliseconds on the io scheduler and returns at
     * once; callers can't wait for it, and errors are only printed.
     */
    fun addFavoriteFont(id: Long) {
        Maybe.fromCallable {
            expressionDao.insertFontFavorite(FontFavorite(id, System.currentTimeMillis()))
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { /* No-op */ },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * onComplete runs on the io thread after the delete succeeds and is skipped on failure; with
     * no error consumer in subscribe(), a failure goes to RxJava's global error handler.
     */
    fun removeFavoriteFontAsync(id: Long, onComplete: (() -> Unit)?) {
        Maybe.fromCallable {
            expressionDao.deleteFontFavorite(id)
        }
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                onComplete?.invoke()
            }
            .subscribe()
    }

    /**
     * Same fire-and-forget pattern as addFavoriteFont, recording the current time as the history
     * entry's timestamp.
     */
    fun addFontHistory(id: Long) {
        Maybe.fromCallable {
            expressionDao.insertFontHistory(FontHistory(id, System.currentTimeMillis()))
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { /* No-op */ },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Only subscribeOn is set, so results arrive on an io thread and the caller must switch
     * threads before touching UI.
     */
    fun getAllCategories(): Single<List<ExpressionCategory>> {
        return expressionDao.getExpressionCategories().subscribeOn(Schedulers.io())
    }

    fun getAllViews(): Single<List<ExpressionView>> {
        return expressionDao.getExpressionViews().subscribeOn(Schedulers.io())
    }

    fun observeCount(): Flowable<Int> {
        return expressionDao.observeFontCount()
    }

    /**
     * Called by the injector after field injection. Categories are read, then views, and both go
     * to buildAndPublishPacks with no downloader, so packs reflect only what is cached in the DAO
     * and on disk. The chain runs on io threads while this method returns right after subscribe();
     * errors have no consumer.
     */
    @Inject
    fun init() {
        getAllCategories()
            .flatMap { categories ->
                getAllViews().map { views ->
                    Pair(categories, views)
                }
            }
            .doOnSuccess { (categories, views) ->
                buildAndPublishPacks(categories, views, null)
            }
            .subscribe()

        // Assigned after the pack build has started, so makeTts relies on init() having been
        // called.
        ttsApi = apiProvider.get(TtsApi::class.java)
    }

    /**
     * Only expression views are cleared; categories stay. onComplete runs on an io thread and only
     * when the clear succeeds.
     */
    fun clearCache(onComplete: (() -> Unit)?) {
        Maybe.fromCallable {
            expressionDao.clearExpressionViews()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSuccess {
                onComplete?.invoke()
            }
            .subscribe()
    }

    /**
     * Params go out as a multipart part named "params" holding their Gson JSON, with no filename.
     * The Single succeeds only for a successful HTTP response with a body; a null ttsApi, a failed
     * status and an empty body all fail with the same "[makeTts] error" message.
     */
    fun makeTts(userAgent: String, xduid: String, params: TtsParams): Single<ResponseBody> {
        return ttsApi?.let {
            val paramsJson = Gson().toJson(params)
            val body = MultipartBody.Part.createFormData(
                "params",
                null,
                paramsJson.toRequestBody("application/json".toMediaType()),
            )
            it.makeTts(userAgent, xduid, body)
                .subscribeOn(Schedulers.io())
                .flatMap { nc ->
                    if (nc.isSuccessful) {
                        val data: ResponseBody? = nc.body()
                        data?.let { d -> Single.just(d) } ?: Single.error<ResponseBody>(Throwable("[makeTts] error"))
                    } else {
                        Single.error<ResponseBody>(Throwable("[makeTts] error"))
                    }
                }
        } ?: Single.error(Throwable("[makeTts] error"))
    }

    /**
     * 전체 익스프레션 로딩
     */
    fun loadAllExpressions(stickerDownloader: ContentDownloader): Maybe<Unit> {
        // On success, handleOverviewLoaded runs and then markExpressionFetched. publishExpressions
        // subscribes on its own, so this Maybe completes before the DAO write and the pack rebuild
        // finish. A response without an overview reaches doOnError as NotModifiedException and is
        // handled there like any other error.
        return loadExpressionOverview()
            .doOnSuccess { overview ->
                handleOverviewLoaded(stickerDownloader, overview)
            }
            .doOnSuccess {
                markExpressionFetched(it)
            }
            .doOnError { error ->
                onOverviewError(error)
            }
            .map { }
    }

    /**
     * A missing category or expression list becomes an empty list, so the DAO replace and the pack
     * rebuild still run.
     */
    private fun handleOverviewLoaded(stickerDownloader: ContentDownloader, overview: ExpressionOverview) {
        val categories = overview.categories ?: emptyList()
        val views = overview.expressions ?: emptyList()
        publishExpressions(categories, views, stickerDownloader)
    }

    /**
     * Runs for each response that carried an overview, after putEtag in loadExpressionOverview has
     * stored that response's etag; the overview argument is not used.
     */
    private fun markExpressionFetched(overview: ExpressionOverview) {
        apiPrefs.resetEtag(OverviewEtagKey.Expression)
    }

    /**
     * An UnknownHostException, as when the host can't be resolved, leaves the stored etag
     * untouched; every other error, NotModifiedException included, calls popEtag.
     */
    private fun onOverviewError(error: Throwable) {
        if (error !is UnknownHostException) {
            apiPrefs.popEtag(OverviewEtagKey.Expression)
        }
    }

    /**
     * first("") sends the current stored etag, or "" if the observable completes without a value.
     * Both doOnSuccess steps run for every response, so the etag is stored even when the body
     * holds no overview, and the CDN prefix is saved before any URL is built from the result.
     */
    private fun loadExpressionOverview(): Maybe<ExpressionOverview> {
        return apiPrefs.getEtagObservable(OverviewEtagKey.Expression)
            .first("")
            .flatMap { etag ->
                stuckyiApi.expressionOverview(etag, stuckyiDeviceInfo.userAgent)
            }
            .doOnSuccess { nc ->
                apiPrefs.putEtag(OverviewEtagKey.Expression, EtagExtractor.getEtag(nc))
            }
            .doOnSuccess { nc ->
                val overview = (nc.body() as? BaseResult<*>)?.result as? ExpressionOverview
                // Without a cdnPrefix, the previously stored prefix stays and the URL builders
                // keep using it.
                overview?.cdnPrefix?.let { prefix ->
                    apiPrefs.expressionCdnPrefix().set(prefix)
                }
            }
            .flatMapMaybe { response ->
                val baseResult = response.body() as? BaseResult<*>
                // Null when the body is missing, is not a BaseResult or holds another result type;
                // all such cases become NotModifiedException.
                val overview = baseResult?.result as? ExpressionOverview
                if (overview != null) {
                    Maybe.just(overview)
                } else {
                    Maybe.error<ExpressionOverview>(NotModifiedException())
                }
            }
    }

    /**
     * Joins the stored CDN prefix and the file name with "/": prefix P and "a.png" give "P/a.png",
     * and a null file name leaves the URL ending in "/".
     */
    private fun buildCdnHorizontalUrl(view: ExpressionView): String {
        return "${apiPrefs.expressionCdnPrefix().get()}/${view.horizontalThumbnail ?: ""}"
    }

    private fun buildCdnThumbnailUrl(view: ExpressionView): String {
        return "${apiPrefs.expressionCdnPrefix().get()}/${view.thumbnail ?: ""}"
    }

    /**
     * No separator is added between expressionPath and the type, which is inserted through its
     * string form ("null" when absent); the thumbnail name follows after "/".
     */
    private fun buildLocalHorizontalUrl(view: ExpressionView): String {
        return "${StoragePaths.expressionPath}${view.type}/${view.horizontalThumbnail ?: ""}"
    }

    private fun buildLocalThumbnailUrl(view: ExpressionView): String {
        return "${StoragePaths.expressionPath}${view.type}/${view.thumbnail ?: ""}"
    }

    /**
     * The DAO write runs on io, and packs are rebuilt on io only after it succeeds. If it fails,
     * the error is printed and every subject keeps its previous value.
     */
    private fun publishExpressions(
        categories: List<ExpressionCategory>,
        views: List<ExpressionView>,
        stickerDownloader: ContentDownloader?
    ) {
        Maybe.fromCallable {
            expressionDao.replaceExpressions(categories, views)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                buildAndPublishPacks(categories, views, stickerDownloader)
            }, { it.printStackTrace() })
    }

    /**
     * Sorts categories by type into five outputs. Sticker and voice packs are published
     * synchronously on the calling thread, and so are font and additional-info lists when no
     * downloader is given. With a downloader those two lists, and text animation packs in every
     * case, are published later from io threads. Views are looked up by linear search, so the cost
     * grows with ids times views.
     */
    private fun buildAndPublishPacks(
        categories: List<ExpressionCategory>,
        views: List<ExpressionView>,
        stickerDownloader: ContentDownloader?
    ) {
        val textAnimationPacks = mutableListOf<ExpressionGroup>()
        val stickerPacks = mutableListOf<ExpressionGroup>()

        val allAnimationTextCategories = categories.filter {
            it.type == ExpressionCategory.ExpressionCategoryType.TEXT_FRAMEIN
                    || it.type == ExpressionCategory.ExpressionCategoryType.TEXT_FRAMEOUT
                    || it.type == ExpressionCategory.ExpressionCategoryType.TEXT_LOOP
        }

        for (category in allAnimationTextCategories) {
            // A category whose expressionIds is null is skipped; ids with no matching view are
            // dropped by mapNotNull, so a pack can hold fewer items than ids.
            val viewIds = category.expressionIds ?: continue
            // After the filter, only TEXT_LOOP reaches the else branch, giving Loop.
            val actionType = when (category.type) {
                ExpressionCategory.ExpressionCategoryType.TEXT_FRAMEIN -> AnimationActionType.FrameIn
                ExpressionCategory.ExpressionCategoryType.TEXT_FRAMEOUT -> AnimationActionType.FrameOut
                else -> AnimationActionType.Loop
            }
            val items = viewIds.mapNotNull { id ->
                views.find { it.id == id.toLong() }
            }.map { view ->
                ExpressionViewItem(
                    view,
                    buildCdnThumbnailUrl(view),
                    buildLocalThumbnailUrl(view),
                    hasFiles(view.folderName ?: ""),
                    actionType,
                    category.id
                )
            }.toMutableList()
            // The item from createAnimationItem goes to index 0, ahead of every view item.
            items.add(0, ExpressionItem.createAnimationItem(actionType))
            // order is overwritten with the pack's position, 0 for the first text category and 1
            // for the next. The sort in publishTextAnimationPacks uses it to restore this filter
            // order after the async load finishes packs in any order.
            category.order = textAnimationPacks.size
            textAnimationPacks.add(ExpressionGroup(category, items, actionType))
        }

        val allAnimationStickerCategories = categories.filter {
            it.type == ExpressionCategory.ExpressionCategoryType.STICKER_FRAMEIN
                    || it.type == ExpressionCategory.ExpressionCategoryType.STICKER_FRAMEOUT
                    || it.type == ExpressionCategory.ExpressionCategoryType.STICKER_LOOP
        }

        // Built like the text packs, but category.order is left as received and no download or
        // animationType step follows; the list is published directly.
        for (category in allAnimationStickerCategories) {
            val viewIds = category.expressionIds ?: continue
            val actionType = when (category.type) {
                ExpressionCategory.ExpressionCategoryType.STICKER_FRAMEIN -> AnimationActionType.FrameIn
                ExpressionCategory.ExpressionCategoryType.STICKER_FRAMEOUT -> AnimationActionType.FrameOut
                else -> AnimationActionType.Loop
            }
            val items = viewIds.mapNotNull { id ->
                views.find { it.id == id.toLong() }
            }.map { view ->
                ExpressionViewItem(
                    view,
                    buildCdnThumbnailUrl(view),
                    buildLocalThumbnailUrl(view),
                    hasFiles(view.folderName ?: ""),
                    actionType,
                    category.id
                )
            }.toMutableList()
            items.add(0, ExpressionItem.createAnimationItem(actionType))
            stickerPacks.add(ExpressionGroup(category, items, actionType))
        }

        val additionalInfoCategories = mutableListOf<ExpressionCategory>()
        for (category in categories) {
            if (category.type == ExpressionCategory.ExpressionCategoryType.ADDITIONAL_INFO) {
                additionalInfoCategories.add(category)
            }
        }

        for (category in additionalInfoCategories) {
            val viewIds = category.expressionIds ?: continue
            val items = viewIds.mapNotNull { id ->
                views.find { it.id == id.toLong() }
            }.map { view ->
                val item = ExpressionAdditionalInfo(view, false, category.id)
                val info = loadAdditionalInfo(item)
                item.tags = info.commerciallyRestrictedFonts
                item
            }.toMutableList()

            // Each item is downloaded on io, and a failed download maps to -1 so the other items
            // go on. Once all finish, tags are reread from disk, and the list is published on
            // success and on error alike.
            if (stickerDownloader != null) {
                Observable.fromIterable(items)
                    .observeOn(Schedulers.io())
                    .flatMapMaybe { it ->
                        stickerDownloader.downloadExpression(
                            it.expressionId,
                            it.expressionView.file ?: "",
                            it.expressionView.folderName ?: "",
                            null,
                            null,
                            null
                        ).onErrorResumeNext { _: Throwable ->
                            Maybe.just(-1L)
                        }
                    }
                    .toList()
                    .map {
                        // 다운로드 후 부가 정보 다시 읽기
                        for (item in items) {
                            item.tags = loadAdditionalInfo(item).commerciallyRestrictedFonts
                        }
                        items
                    }
                    .subscribe(
                        { _ -> persistAdditionalInfo(items) },
                        { _ -> persistAdditionalInfo(items) }
                    )
            } else {
                // Without a downloader, the list is published at once with the tags read above.
                persistAdditionalInfo(items)
            }
        }

        val fontCategories = mutableListOf<ExpressionCategory>()
        for (category in categories) {
            if (category.type == ExpressionCategory.ExpressionCategoryType.FONT) {
                fontCategories.add(category)
            }
        }

        // Only the first FONT category is used; any later ones are ignored.
        for (category in fontCategories.take(1)) {
            val viewIds = category.expressionIds ?: continue
            val items = viewIds.mapNotNull { id ->
                views.find { it.id == id.toLong() }
            }.map { view ->
                val item = ExpressionFontItem(
                    view,
                    buildCdnHorizontalUrl(view),
                    buildLocalHorizontalUrl(view),
                    false,
                    category.id
                )
                // Status reflects files on disk before any download; fontFamily becomes "" when no
                // font name was found.
                val status = checkFontDownloaded(item)
                item.isDownloaded = status.first
                item.fontFamily = status.second ?: ""
                item
            }.toMutableList()

            // Same download-then-recheck pattern as the additional-info items; the font list goes
            // through publishFontPacks whether or not the chain errors.
            if (stickerDownloader != null) {
                Observable.fromIterable(items)
                    .observeOn(Schedulers.io())
                    .flatMapMaybe { item ->
                        // 폰트 item 다운로드 - 성공 시 ID 반환
                        stickerDownloader.downloadExpression(
                            item.expressionId,
                            item.expressionView.file ?: "",
                            item.expressionView.folderName ?: "",
                            null,
                            null,
                            null
                        ).onErrorResumeNext { _: Throwable ->
                            // 에러 발생 시 -1 반환
                            Maybe.just(-1L)
                        }
                    }
                    .toList()
                    .map {
                        // 다운로드 후 폰트 상태 다시 확인
                        for (item in items) {
                            val status = checkFontDownloaded(item)
                            item.isDownloaded = status.first
                            item.fontFamily = status.second ?: ""
                        }
                        items
                    }
                    .subscribe(
                        { _ -> publishFontPacks(items) },
                        { _ -> publishFontPacks(items) }
                    )
            } else {
                // Mirrors publishFontPacks without the download step.
                FontPackUtils.prepareFontPack(items)
                for (item in items) {
                    item.isSelected = false
                }
                fontPackSubject.onNext(items)
            }
        }

        // If loading fails, the packs are published as built, with animation types unresolved.
        loadTextAnimationPacks(textAnimationPacks, stickerDownloader)
            .subscribe(
                { list -> publishTextAnimationPacks(list) },
                { error -> publishTextAnimationPacks(textAnimationPacks) }
            )

        // Published before the text packs, whose load completes later on io, so subscribers can
        // see stickers first.
        stickerPackSubject.onNext(stickerPacks)

        // Voice packs are built from the same lists on this thread.
        buildTtsVoicePacks(categories, views)
    }

    /**
     * Returns the same pack objects, with animationType set in place on their items. With a
     * downloader, every item is downloaded first, and an item whose expression.json doesn't parse
     * as Animation has its preview deleted before its download. Packs finish in any order. On any
     * error the original list is returned, and items already updated keep their new animationType.
     */
    private fun loadTextAnimationPacks(
        packList: List<ExpressionGroup>,
        stickerDownloader: ContentDownloader?
    ): Single<List<ExpressionGroup>> {
        return if (stickerDownloader != null) {
            Observable.fromIterable(packList)
                .observeOn(Schedulers.io())
                .flatMapMaybe { pack ->
                    // stickerDownloader가 있는 경우: 모든 아이템 다운로드
                    Observable.fromIterable(pack.items)
                        .observeOn(Schedulers.io())
                        .flatMapMaybe { item ->
                            // 애니메이션이 아닌 아이템은 기존 데이터를 제거한 뒤 다운로드
                            if (getExpressionDetail(item) !is ExpressionDetail.Animation) {
                                stickerDownloader.deletePreview(item.expressionId)
                            }

                            stickerDownloader.downloadExpression(
                                item.expressionId,
                                item.expressionView.file ?: "",
                                item.expressionView.folderName ?: "",
                                null,
                                null,
                                null
                            ).onErrorResumeNext { _: Throwable ->
                                // 에러 발생 시 -1 반환
                                Maybe.just(-1L)
                            }
                        }
                        .toList()
                        .toMaybe()
                        .map { pack }
                }
                .flatMapMaybe { pack ->
                    // 모든 아이템 다운로드 완료 후 애니메이션 타입 해결
                    Maybe.fromCallable {
                        // Runs after all downloads of this pack; items that don't parse as
                        // Animation, including those whose file is missing, keep their current
                        // animationType.
                        for (item in pack.items) {
                            when (val detail = getExpressionDetail(item)) {
                                is ExpressionDetail.Animation -> {
                                    item.animationType = AnimationType.fromName(detail.type)
                                }
                                else -> { /* no-op */ }
                            }
                        }
                        pack
                    }
                }
                .toList()
                .onErrorResumeNext { error ->
                    // 오류 발생 시 원본 리스트 반환
                    Single.just(packList)
                }
        } else {
            // stickerDownloader가 없는 경우: 바로 애니메이션 타입 해결
            Observable.fromIterable(packList)
                .observeOn(Schedulers.io())
                .flatMapMaybe { pack ->
                    Maybe.fromCallable {
                        // Without a downloader, types are resolved only from files already on
                        // disk.
                        for (item in pack.items) {
                            val detail = getExpressionDetail(item)
                            if (detail is ExpressionDetail.Animation) {
                                item.animationType = AnimationType.fromName(detail.type)
                            }
                        }
                        pack
                    }
                }
                .toList()
                .onErrorResumeNext { error ->
                    // 오류 발생 시 원본 리스트 반환
                    Single.just(packList)
                }
        }
    }

    /**
     * 액션 타입이 같은 팩에서 아이템을 차례로 다운로드하며 애니메이션 타입이 일치하는 첫 아이템을 찾는다.
     * 찾지 못하면 (-1, -1)을 반환
     */
    fun findAnimationItem(
        stickerDownloader: ContentDownloader,
        animationActionType: AnimationActionType,
        animationType: AnimationType,
        isSticker: Boolean
    ): Maybe<Pair<Long, Int?>> {
        return Maybe.fromCallable<Pair<Long, Int?>> {
            // getValue() is null until the first publish; in that case the search is skipped and
            // (-1, -1) is returned.
            val packs = (if (isSticker) stickerPackSubject else textAnimationPackSubject).getValue()
            // Only the first pack with the requested action type is searched; for text packs that
            // is the one with the lowest category.order among them.
            val pack = packs?.find { it.actionType == animationActionType }
            if (pack != null) {
                for (item in pack.items) {
                    if (item.isNone) {
                        continue
                    }
                    // blockingGet makes the downloads run one after another on this io thread, and
                    // the loop stops at the first match, so later items are not downloaded. A
                    // failed download becomes -1, and the item's file is still checked.
                    stickerDownloader.downloadExpression(
                        item.expressionId,
                        item.expressionView.file ?: "",
                        item.expressionView.folderName ?: "",
                        UnitNoOpCallback,
                        LongNoOpCallback,
                        ErrorNoOpCallback
                    ).onErrorResumeNext { _: Throwable ->
                        Maybe.just(-1L)
                    }.blockingGet()
                    val animation = getExpressionDetail(item) as? ExpressionDetail.Animation
                    if (animation != null && AnimationType.fromName(animation.type) == animationType) {
                        return@fromCallable Pair(item.expressionId, item.categoryId)
                    }
                }
            }
            // A miss returns -1L for the id and -1 for the category.
            Pair(-1L, -1)
        }.subscribeOn(Schedulers.io())
    }

    fun hasFiles(folderName: String): Boolean {
        // listFiles() returns null when the path is not a directory or can't be read, and that
        // counts as no files; an empty folderName checks expressionPath itself.
        val files = File(StoragePaths.expressionPath + folderName).listFiles()
        return files != null && files.isNotEmpty()
    }

    /**
     * Only emits the list to additionalInfoSubject; nothing is written to storage here.
     */
    private fun persistAdditionalInfo(infoList: MutableList<ExpressionAdditionalInfo>) {
        additionalInfoSubject.onNext(infoList)
    }

    /**
     * isSelected is cleared after prepareFontPack, so every published item starts unselected
     * whatever that call set.
     */
    private fun publishFontPacks(fontList: MutableList<ExpressionFontItem>) {
        FontPackUtils.prepareFontPack(fontList)
        for (item in fontList) {
            item.isSelected = false
        }
        fontPackSubject.onNext(fontList)
    }

    private fun publishTextAnimationPacks(packs: List<ExpressionGroup>) {
        // sortedBy is stable and uses the order set in buildAndPublishPacks, so packs come out in
        // the category order they were built in, whatever order their loads finished.
        val sortedPacks = packs.sortedBy { it.category.order }
        textAnimationPackSubject.onNext(sortedPacks)
    }

    /**
     * Returns (ready, name): (false, null) when the item folder is missing or its expression.json
     * doesn't parse as Font; otherwise the font name with whether B612FontManager reports its file
     * ready.
     */
    private fun checkFontDownloaded(fontItem: ExpressionFontItem): Pair<Boolean, String?> {
        val fontFolderPath = ContentDownloader.expressionPath(fontItem.expressionView.folderName ?: "")
        val folder = File(fontFolderPath)
        if (!folder.exists()) {
            return Pair(false, null)
        }

        return when (val detail = getExpressionDetail(fontItem)) {
            is ExpressionDetail.Font -> {
                val fontReady = B612FontManager.isFontFileReady(detail.fontName)
                Pair(fontReady, detail.fontName)
            }
            else -> Pair(false, null)
        }
    }

    fun getExpressionDetail(expressionItem: ExpressionItem): ExpressionDetail {
        // A null folderName resolves to expressionPath(""), and a null type becomes NONE, which
        // yields Empty without reading. This reads the disk synchronously, and callers in this
        // class run it on io threads.
        val folderPath = ContentDownloader.expressionPath(expressionItem.expressionView.folderName ?: "")
        val jsonPath = "$folderPath/expression.json"
        val file = File(jsonPath)
        val path = file.absolutePath
        val type = expressionItem.expressionView.type ?: ExpressionView.ExpressionType.NONE
        return parseExpressionDetail(path, type)
    }

    /**
     * For each parsed type, the first attempt uses a Gson with that type's Int adapter. If it
     * throws, the file is read again and parsed with a plain Gson, whose exceptions are not
     * caught. The result must then pass the type's valid check, or Empty is returned.
     */
    private fun parseExpressionDetail(fileName: String, type: ExpressionView.ExpressionType): ExpressionDetail {
        if (!File(fileName).exists()) {
            return ExpressionDetail.Empty()
        }

        val jsonFile = File(fileName)
        // Lazy, so the file is opened only by a branch that parses it; the fallback opens a fresh
        // stream because readStream closes the one it reads.
        val ips by lazy { FileInputStream(jsonFile) }
        var parsingData: ExpressionDetailParsingValid? = null

        when (type) {
            ExpressionView.ExpressionType.ANIMATION -> {
                try {
                    parsingData = GsonBuilder()
                        .registerTypeAdapter(Int::class.java, AnimationIntAdapter())
                        .create()
                        .fromJson(readStream(ips), ExpressionDetailParsingValid::class.java)
                } catch (e: Exception) {
                    val raw = readStream(FileInputStream(jsonFile))
                    if (!raw.isNullOrEmpty()) {
                        parsingData = Gson().fromJson(raw, ExpressionDetailParsingValid::class.java)
                    }
                }
                return if (parsingData?.validAnimationData() == true) {
                    ExpressionDetail.Animation(parsingData.type!!, parsingData.duration!!)
                } else {
                    ExpressionDetail.Empty()
                }
            }

            ExpressionView.ExpressionType.FONT -> {
                try {
                    parsingData = GsonBuilder()
                        .registerTypeAdapter(Int::class.java, FontIntAdapter())
                        .create()
                        .fromJson(readStream(ips), ExpressionDetailParsingValid::class.java)
                } catch (e: Exception) {
                    val raw = readStream(FileInputStream(jsonFile))
                    if (!raw.isNullOrEmpty()) {
                        parsingData = Gson().fromJson(raw, ExpressionDetailParsingValid::class.java)
                    }
                }
                return if (parsingData?.validFont() == true) {
                    ExpressionDetail.Font(parsingData.fontName!!)
                } else {
                    ExpressionDetail.Empty()
                }
            }

            // NONE returns Empty without opening the file.
            ExpressionView.ExpressionType.NONE -> return ExpressionDetail.Empty()
            ExpressionView.ExpressionType.ADDITIONAL_INFO -> {
                try {
                    parsingData = GsonBuilder()
                        .registerTypeAdapter(Int::class.java, InfoIntAdapter())
                        .create()
                        .fromJson(readStream(ips), ExpressionDetailParsingValid::class.java)
                } catch (e: Exception) {
                    val raw = readStream(FileInputStream(jsonFile))
                    if (!raw.isNullOrEmpty()) {
                        parsingData = Gson().fromJson(raw, ExpressionDetailParsingValid::class.java)
                    }
                }
                return if (parsingData?.validInfo() == true) {
                    ExpressionDetail.AdditionalInfo(parsingData.commerciallyRestrictedFonts!!)
                } else {
                    ExpressionDetail.Empty()
                }
            }
            else -> return ExpressionDetail.Empty()
        }
    }

    /**
     * Each line is appended with "\n", so line endings come back as "\n" and a non-empty result
     * ends with one; the platform default charset is used. Any read error yields "". The reader
     * and the stream are both closed in finally.
     */
    fun readStream(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val builder = StringBuilder()
        try {
            while (true) {
                val line = reader.readLine() ?: break
                builder.append(line).append("\n")
            }
            return builder.toString()
        } catch (e: Exception) {
            return ""
        } finally {
            reader.close()
            inputStream.closeQuietly()
        }
    }

    private fun buildTtsVoicePacks(
        categories: List<ExpressionCategory>,
        views: List<ExpressionView>
    ) {
        val packs = mutableListOf<VoicePack>()
        var accumulatedOrder = 0

        // Only VOICE categories with at least one id are kept; views without voice data are
        // dropped below.
        val voiceCategories = categories
            .filter { it.type == ExpressionCategory.ExpressionCategoryType.VOICE }
            .filter { !it.expressionIds.isNullOrEmpty() }

        for (category in voiceCategories) {
            val viewIds = category.expressionIds ?: continue
            // The index counts only views that survive the voice filter, so the first of those is
            // the one marked first in its category and selected.
            val voiceItems = viewIds.mapNotNull { id -> views.find { it.id == id.toLong() } }
                .filter { it.voice != null }
                .mapIndexed { index, view ->
                    VoiceItemViewData(
                        id = view.id,
                        name = view.name ?: "",
                        thumbnail = buildCdnThumbnailUrl(view),
                        pitch = view.voice!!.pitch,
                        speaker = view.voice!!.speaker,
                        speed = view.voice!!.speed,
                        categoryId = category.id,
                        isFirstItemInCategory = index == 0,
                        isSelected = index == 0 // 첫 번째 아이템을 기본 선택으로 설정
                    )
                }

            // Categories left with no voice items are skipped and don't advance accumulatedOrder.
            if (voiceItems.isNotEmpty()) {
                val categoryViewData = VoiceCategoryViewData(
                    category = category,
                    firstItemIndex = accumulatedOrder
                )
                // firstItemIndex is the running item count: categories with 3 and 2 items get 0
                // and 3, and the total becomes 5.
                packs.add(VoicePack(categoryViewData, voiceItems))
                accumulatedOrder += voiceItems.size
            }
        }

        // An empty list is still published when there are no voice items.
        publishVoicePacks(packs)
    }

    private fun publishVoicePacks(packs: List<VoicePack>) {
        voicePackSubject.onNext(packs)
    }

    /**
     * Falls back to a default AdditionalInfo when the folder is missing or expression.json doesn't
     * parse as AdditionalInfo; callers take its commerciallyRestrictedFonts as the item's tags.
     */
    private fun loadAdditionalInfo(infoItem: ExpressionAdditionalInfo): ExpressionDetail.AdditionalInfo {
        val folderPath = ContentDownloader.expressionPath(infoItem.expressionView.folderName ?: "")
        val folder = File(folderPath)
        if (!folder.exists()) {
            return ExpressionDetail.AdditionalInfo()
        }

        return when (val detail = getExpressionDetail(infoItem)) {
            is ExpressionDetail.AdditionalInfo -> detail
            else -> ExpressionDetail.AdditionalInfo()
        }
    }
}
