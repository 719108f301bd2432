/*
 * Downloads stickers, special filters, templates, styles, cover templates, expressions, bridge
 * videos and Giphy stickers into local folders as RxJava streams, and loads the downloaded
 * stickers and template metadata back. Most content reaches disk through downloadZip, which builds
 * a CDN URL from a prefix, an id and a version, fetches the zip into a folder chosen by one of the
 * companion path functions and extracts it there. The phased flows (style, cover template,
 * template contents) read the stored DownloadPhase first, skip steps already done, and record each
 * finished step, so a retry or a later call resumes where it stopped. Auto-download requests keep
 * one Disposable per kind, so a repeated request starts no second job unless overwrite is set.
 * Most public download methods pass an error to onError and then emit a fallback value (-1, false
 * or the input id) instead of failing.
 */
package com.quavetia.stuckyi.common.downloader

import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.FilterType
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.expression.ExpressionView
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.model.DownloadPhase
import com.quavetia.stuckyi.data.sticker.AnimatedImageHelper
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.extension.sizeInBytes

import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.io.FileUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BridgeRepository
import io.reactivex.disposables.Disposable
import unnamed.ExpressionPackManager
import unnamed.FilterRepository
import io.reactivex.Flowable
import unnamed.HevcCapability
import unnamed.IdHashViewModel
import io.reactivex.Maybe
import io.reactivex.Observable
import unnamed.Quadruple
import io.reactivex.schedulers.Schedulers
import unnamed.SenseTimeLibManager
import io.reactivex.Single
import io.reactivex.SingleSource
import unnamed.StickerCategory
import unnamed.StickerNameGenerator
import unnamed.StickerRepository
import unnamed.StoragePaths
import io.reactivex.subjects.Subject
import unnamed.TemplateMetaLoader
import unnamed.TemplateRepository
import unnamed.UserAgentBuilder
import unnamed.VideoTranscoder
import javax.inject.Inject

/**
 * 콘텐츠 다운로드와 관련한 로직들이 위치하는 곳입니다.
 */
class ContentDownloader @Inject constructor() {
    /**
     * Read by getNeedToDownloadStickers, isDownloaded and the version and status updates around
     * each sticker download, and by saveGiphySticker, which stores the built sticker view.
     */
    @Inject
    lateinit var stickerRepository: StickerRepository
    /**
     * Supplies the filters to auto-download and the auto-download state subject, and records the
     * download version of each special filter.
     */
    @Inject
    lateinit var filterRepository: FilterRepository
    /**
     * Gives the stored DownloadPhase of a template and records each phase once its step is done.
     */
    @Inject
    lateinit var templateRepository: TemplateRepository
    @Inject
    lateinit var expressionRepository: ExpressionPackManager
    /**
     * Its blocking checkDownloaded call decides whether downloadBridge fetches anything at all.
     */
    @Inject
    lateinit var bridgeRepository: BridgeRepository
    /**
     * Its userAgent is sent with every zip and bridge download request.
     */
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var preferences: CommonPrefs
    @Inject
    lateinit var apiPrefs: ApiPrefs
    /**
     * Only used for the temporary mp4 path that convertVideo transcodes into.
     */
    @Inject
    lateinit var fileProvider: FileCachePaths
    @Inject
    lateinit var libRepository: SenseTimeLibManager
    /**
     * Fetches every zip and bridge file; each call receives the user agent, the URL and an already
     * created empty target file.
     */
    @Inject
    lateinit var zipDownloader: FileDownloader

    /**
     * Holds the running special-filter auto-download job; it stays set after the job ends, so only
     * an overwrite request starts another one.
     */
    var specialFilterAutoDisposable: Disposable? = null
    /**
     * Same role as specialFilterAutoDisposable, but for the expression auto-download started in
     * requestExpressionAutoDownload.
     */
    private var expressionAutoDisposable: Disposable? = null

    /**
     * Checked by transcodeVideos; when HEVC is supported no mp4 is converted.
     */
    private val hevcCapability = HevcCapability
    val progressPublisher = ContentModelDownloader()
    val progressTracker = ResourceModelDownloader()
    /**
     * One auto-download job per sticker category. Entries are only removed by an overwrite
     * request, so a finished job still blocks a new non-overwrite request for its category.
     */
    val autoDownloadJobs: ConcurrentHashMap<StickerCategory, Disposable> = ConcurrentHashMap()

    /**
     * Each of these URL builders takes the CDN prefix, an id and a version and is handed to
     * downloadZip as urlMatcher; this one serves downloadSticker.
     */
    private val cdnUrlBuilder: (String, Long, Long) -> String = StickerPathFunction::invoke
    /**
     * Used by downloadFilterById for special-filter zips.
     */
    private val specialFilterUrl: (String, Long, Long) -> String = SpecialFilterPathFunction::invoke
    /**
     * Shared by downloadStyle and downloadTemplateContents, so style and template contents use the
     * same URL form on the template CDN prefix.
     */
    private val templateContentsUrl: (String, Long, Long) -> String = TemplatePackPathFunction::invoke
    /**
     * Used only by downloadCoverTemplate.
     */
    private val coverTemplateUrl: (String, Long, Long) -> String = CoverTemplatePathFunction::invoke
    /**
     * Used only by checkInfoPhase for the template info zip.
     */
    private val templateInfoUrl: (String, Long, Long) -> String = TemplateInfoPathFunction::invoke
    /**
     * Joins the expression CDN prefix with the expression's file name; no id or version goes into
     * this URL.
     */
    private val expressionUrl: (String, String) -> String = JoinUrlFunction::invoke
    /**
     * Unlike the others, it also takes the bridge's file name as its fourth argument.
     */
    private val bridgeUrl: (String, Long, Long, String) -> String = BridgePathFunction::invoke

    /**
     * Reads the template on the computation scheduler, loads its metadata from the template folder
     * and reports READY or ERROR with the id to the optional subject. Any error ends as an empty
     * TemplateMeta, so subscribers never receive an error from this loader.
     */
    val templateMetaLoader: (Long, Subject<Pair<DownloadStatus, Long>>?) -> Single<TemplateMeta> = { id, status ->
        templateRepository.getTemplate(id)
            .subscribeOn(Schedulers.computation())
            .map { template -> loadTemplateView(template) }
            .doOnSuccess { notifyTemplateReady(status, id, it) }
            .doOnError { notifyTemplateError(status, id, it) }
            .onErrorResumeNext { t: Throwable -> emptyTemplateMeta(t) }
    }

    val coverMetaLoader: (Long, Long, Subject<Pair<DownloadStatus, Long>>?) -> Single<CoverMeta> = CoverLoader::loadCoverAsync

    val templateMetaLoaderWithId: (Long, Long, Subject<Pair<DownloadStatus, Long>>?) -> Single<TemplateMeta> =
        DownloadedTemplateLoader::loadTemplateAsync

    /**
     * Built once with this downloader; downloadNeededStickers calls it with a null subject and
     * false after each sticker download.
     */
    val stickerFilterLoader: (Long, Subject<Pair<DownloadStatus, Long>>?, Boolean) -> Maybe<Pair<String, Sticker>> =
        StickerLoader(this)::downloadSticker

    /**
     * Loads a downloaded special filter as a sticker. A null version is replaced by the stored
     * filter version, or 0 when none is stored. On any error the stored download version is reset
     * to 0 and ("", Sticker.EMPTY) is emitted instead of an error.
     */
    val stickerLoader: (Long, Long?) -> Maybe<Pair<String, Sticker>> = { filterId: Long, version: Long? ->
        Maybe.fromCallable { resolveVersion(version, filterId) }
            .subscribeOn(Schedulers.computation())
            .map { resolveStickerPath(it) }
            .doOnSuccess { markAsSpecialFilter(it) }
            .onErrorResumeNext { t: Throwable -> emptyStickerOnFailure(filterId, t) }
            .doOnError { it.printStackTrace() }
    }

    /**
     * With overwrite set, the running job is disposed and a new one always starts; without it, a
     * call while a job is held does nothing.
     */
    fun requestExpressionAutoDownload(overwrite: Boolean = false) {
        if (overwrite) {
            expressionAutoDisposable?.let {
                if (!it.isDisposed) it.dispose()
                expressionAutoDisposable = null
            }
        }
        if (expressionAutoDisposable == null) {
            // The result list is ignored; only errors are printed.
            expressionAutoDisposable = fetchExpressionIds().subscribe({ }, { it.printStackTrace() })
        }
    }

    /**
     * Starts the special-filter auto-download unless one is held. Any filter error, or a failure
     * of the whole list, pushes true to autoDownloadState; false is pushed after completion only
     * for an overwrite request.
     */
    fun requestSpecialFilterAutoDownload(overwrite: Boolean = false) {
        if (overwrite) {
            specialFilterAutoDisposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
                specialFilterAutoDisposable = null
            }
        }
        if (specialFilterAutoDisposable == null) {
            // onEnd is null here; the second lambda is the per-filter onError.
            specialFilterAutoDisposable = downloadNeededSpecialFilters(null, {
                filterRepository.autoDownloadState.onNext(true)
            })
                .onErrorResumeNext { _: Throwable ->
                    filterRepository.autoDownloadState.onNext(true)
                    // After signalling the failure, the job completes with an empty list, so the
                    // subscriber's success branch still runs.
                    Single.just(emptyList())
                }
                .subscribe({
                    // A non-overwrite request sends nothing on success.
                    if (overwrite) {
                        filterRepository.autoDownloadState.onNext(false)
                    }
                }, { e1 ->
                    e1.printStackTrace()
                })
        }
    }

    /**
     * For example, version null and filterId 5 with no stored version gives (5, 0); version 3
     * gives (5, 3) without a lookup.
     */
    private fun resolveVersion(version: Long?, filterId: Long): Pair<Long, Long> {
        return if (version == null) {
            filterId to (StoragePaths.findFilterV2Id(filterId) ?: 0L)
        } else {
            filterId to version
        }
    }

    /**
     * The sticker is loaded from the special-filter folder of that id and version, and the path is
     * paired with it for the caller.
     */
    private fun resolveStickerPath(pair: Pair<Long, Long>): Pair<String, Sticker> {
        val (filterId, version) = pair
        val path = specialFilterPath(filterId, version)
        return Pair(path, StickerRepository.loadSticker(path, filterId))
    }

    /**
     * The sticker is changed in place; a downloadType already set is kept, and only a missing one
     * becomes MANUAL.
     */
    private fun markAsSpecialFilter(pair: Pair<String, Sticker>) {
        pair.second.specialFilter = true
        if (pair.second.downloadType == null) {
            pair.second.downloadType = StickerV2View.DownloadType.MANUAL
        }
    }

    /**
     * Resetting the version to 0 makes the filter count as not downloaded at its real version, so
     * a later isDownloaded check fails and it is fetched again.
     */
    private fun emptyStickerOnFailure(filterId: Long, it: Throwable): Maybe<Pair<String, Sticker>> {
        filterRepository.updateDownloadVersion(filterId, 0L)
        return Maybe.just(Pair("", Sticker.EMPTY))
    }

    /**
     * A template without a version is read from its version-0 folder.
     */
    private fun loadTemplateView(template: TemplateView): TemplateMeta {
        val templateKey = templatePath(template.id, template.version ?: 0L)
        return TemplateMetaLoader.loadTemplateMeta(templateKey)
    }

    private fun notifyTemplateReady(
        status: Subject<Pair<DownloadStatus, Long>>?,
        id: Long,
        it: TemplateMeta
    ) {
        status?.onNext(DownloadStatus.READY to id)
    }

    private fun notifyTemplateError(
        status: Subject<Pair<DownloadStatus, Long>>?,
        id: Long,
        it: Throwable
    ) {
        it.printStackTrace()
        status?.onNext(DownloadStatus.ERROR to id)
    }

    /**
     * The error is dropped; an empty TemplateMeta stands in for the failed load.
     */
    private fun emptyTemplateMeta(it: Throwable): SingleSource<TemplateMeta> {
        return Single.just(TemplateMeta())
    }

    /**
     * Runs the library check and download on the io scheduler and exposes it as a Maybe of its
     * result.
     */
    fun downloadLibrary(): Maybe<Boolean> {
        return libRepository.ensureLibDownloaded().toMaybe().subscribeOn(Schedulers.io())
    }

    /**
     * If the transcoder reports no output path, nothing is copied and the temp file is left.
     * Otherwise the output replaces dstPath, which may be the source itself.
     */
    private fun copyDownloadedFile(dstPath: String, tempFile: File, result: VideoTranscoder.ConvertResult) {
        val copiedPath = result.outPath ?: return
        val dstFile = File(dstPath)

        FileUtils.copyFile(File(copiedPath), dstFile)
        tempFile.delete()
    }

    /**
     * Downloads and extracts a sticker zip at a version. The stored status is cleared and the
     * downloaded check made at call time, not on subscribe; an already downloaded sticker emits
     * its id at once, with no onStart or onEnd.
     */
    fun downloadSticker(
        stickerId: Long,
        version: Long,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Long> {
        stickerRepository.updateDownloadStatus(stickerId, null)
        if (stickerRepository.isDownloaded(stickerId, version)) return Maybe.just(stickerId)

        return Maybe.fromCallable {
            // The version is stored before the zip is fetched, on subscribe.
            stickerRepository.updateDownloadVersion(stickerId, version)
            stickerId
        }.doOnSubscribe {
            onStart?.invoke(Unit)
        }.observeOn(Schedulers.io())
            .flatMap { id ->
                downloadZip(
                    cdnUrlBuilder,
                    stickerPath,
                    apiPrefs.stickerCdnPrefix().get(),
                    stuckyiDeviceInfo.userAgent,
                    id,
                    version,
                    true
                ).map { id }
            }.onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // A failed download emits -1, so onEnd below also runs, with -1 instead of the
                // sticker id.
                Maybe.just(-1L)
            }.doOnSuccess { id ->
                onEnd?.invoke(id)
            }
    }

    /**
     * Steps through the style download by phase. A phase below CONTENTS fetches and extracts the
     * zip, then transcodes; a phase at CONTENTS but below CHECK_CONTENTS only transcodes; a later
     * phase does neither. Each finished step is stored with upsertStyleInfo and reported with
     * onPhaseChanged.
     */
    fun downloadStyle(
        styleId: Long,
        version: Long,
        checkDownloadPhase: (Long, Long) -> Single<DownloadPhase>,
        upsertStyleInfo: (Long, Long, DownloadPhase) -> Unit,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
        onPhaseChanged: ((Long, DownloadPhase) -> Unit)?
    ): Maybe<Triple<Long, Long, Boolean>> {
        return checkDownloadPhase.invoke(styleId, version)
            .map { styleId to it }
            .toMaybe()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // This sits above retry(1), so onStart runs again when the chain is retried.
                onStart?.invoke(Unit)
            }.flatMap { (id, currentPhase) ->
                onPhaseChanged?.invoke(id, currentPhase)
                // The phase passed on is the one read at the start, not CONTENTS, so after a fresh
                // download the transcode check below still sees an early phase and runs.
                if (currentPhase.order < DownloadPhase.CONTENTS.order) {
                    downloadZip(
                        templateContentsUrl,
                        stylePath,
                        apiPrefs.templateCdnPrefix().get(),
                        stuckyiDeviceInfo.userAgent,
                        id,
                        version,
                        true
                    ).map { id to currentPhase }
                        .doOnSuccess {
                            upsertStyleInfo.invoke(id, version, DownloadPhase.CONTENTS)
                            onPhaseChanged?.invoke(id, DownloadPhase.CONTENTS)
                        }
                } else {
                    Maybe.just(id to currentPhase)
                }
            }.flatMap { (id, currentPhase) ->
                if (currentPhase.order < DownloadPhase.CHECK_CONTENTS.order) {
                    // transcodeVideos works on the same stylePath folder that downloadZip
                    // extracted into.
                    transcodeVideos(stylePath(id, version))
                        .doOnSuccess {
                            upsertStyleInfo.invoke(id, version, DownloadPhase.CHECK_CONTENTS)
                            onPhaseChanged?.invoke(id, DownloadPhase.CHECK_CONTENTS)
                        }.map { Triple(id, version, true) }
                } else {
                    Maybe.just(Triple(id, version, true))
                }
            }.retry(1)
            .onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // After the single retry also fails, onError runs and the result carries false;
                // the retry re-reads the phase, so a step already stored is skipped.
                Maybe.just(Triple(styleId, version, false))
            }.doOnSuccess { triple ->
                onEnd?.invoke(triple.first)
            }
    }

    /**
     * Same phased flow as downloadStyle, but with the cover-template URL and folder, and with
     * upsertCoverTemplateInfo recording each phase.
     */
    fun downloadCoverTemplate(
        coverId: Long,
        version: Long,
        checkDownloadPhase: (Long, Long) -> Single<DownloadPhase>,
        upsertCoverTemplateInfo: (Long, Long, DownloadPhase) -> Unit,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
        onPhaseChanged: ((Long, DownloadPhase) -> Unit)?
    ): Maybe<Triple<Long, Long, Boolean>> {
        return checkDownloadPhase.invoke(coverId, version)
            .map { coverId to it }
            .toMaybe()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                onStart?.invoke(Unit)
            }.flatMap { (id, currentPhase) ->
                onPhaseChanged?.invoke(id, currentPhase)
                // Below CONTENTS the zip is fetched; as in downloadStyle, the phase read at the
                // start is passed on unchanged.
                if (currentPhase.order < DownloadPhase.CONTENTS.order) {
                    downloadZip(
                        coverTemplateUrl,
                        coverTemplatePath,
                        apiPrefs.templateCdnPrefix().get(),
                        stuckyiDeviceInfo.userAgent,
                        id,
                        version,
                        true
                    ).map { id to currentPhase }
                        .doOnSuccess {
                            upsertCoverTemplateInfo.invoke(id, version, DownloadPhase.CONTENTS)
                            onPhaseChanged?.invoke(id, DownloadPhase.CONTENTS)
                        }
                } else {
                    Maybe.just(id to currentPhase)
                }
            }.flatMap { (id, currentPhase) ->
                if (currentPhase.order < DownloadPhase.CHECK_CONTENTS.order) {
                    transcodeVideos(coverTemplatePath(id, version))
                        .doOnSuccess {
                            upsertCoverTemplateInfo.invoke(id, version, DownloadPhase.CHECK_CONTENTS)
                            onPhaseChanged?.invoke(id, DownloadPhase.CHECK_CONTENTS)
                        }.map { Triple(id, version, true) }
                } else {
                    Maybe.just(Triple(id, version, true))
                }
            }.retry(1)
            .onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // The fallback triple keeps the requested coverId, with false as the success flag.
                Maybe.just(Triple(coverId, version, false))
            }.doOnSuccess { triple ->
                onEnd?.invoke(triple.first)
            }
    }

    /**
     * Downloads every SERVER-type filter that the repository lists as needed, then loads each one
     * through stickerLoader with its version (null taken as 0). Filters are handled with flatMap,
     * so downloads overlap and the id list follows completion order, not input order.
     */
    fun downloadNeededSpecialFilters(
        onEnd: ((Long) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ): Single<List<Long>> {
        return filterRepository.getNeedToDownloadFilters()
            .subscribeOn(Schedulers.io())
            .flatMap { list ->
                Observable.fromIterable(list)
                    .filter { it.type == FilterType.SERVER }
                    .flatMap { filter ->
                        downloadSpecialFilter(
                            filter.id,
                            filter.version ?: 0L,
                            null,
                            null,
                            { error -> onError?.invoke(error) }
                        )
                            .observeOn(Schedulers.io())
                            .flatMap { id ->
                                stickerLoader(id, filter.version ?: 0L).map { id }
                            }
                            .doOnSuccess { onEnd?.invoke(it) }
                            .toObservable()
                    }.toList()
            }
    }

    /**
     * Downloads the needed stickers and loads each one. With needToFilter.first true, only views
     * whose _id is in needToFilter.second are kept; for example (true, [4, 9]) keeps just _id 4
     * and 9. A view with a null stickerId fails the whole Single.
     */
    fun downloadNeededStickers(
        onEnd: ((Long) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        needToFilter: Pair<Boolean, List<Long>> = Pair(false, emptyList())
    ): Single<List<Long>> {
        return stickerRepository.getNeedToDownloadStickers()
            .subscribeOn(Schedulers.io())
            .flatMap { stickerViews ->
                val filteredList = if (needToFilter.first) {
                    stickerViews.filter { sticker -> needToFilter.second.contains(sticker._id) }
                } else {
                    stickerViews
                }
                Observable.fromIterable(filteredList)
                    .flatMap { sticker ->
                        downloadSticker(
                            sticker.stickerId!!,
                            sticker.version ?: 0L,
                            null,
                            null,
                            { error -> onError?.invoke(error) }
                        )
                            .observeOn(Schedulers.io())
                            .flatMap { id ->
                                stickerFilterLoader(id, null, false).map { id }
                            }
                            .doOnSuccess { onEnd?.invoke(it) }
                            .toObservable()
                    }.toList()
            }
    }

    /**
     * Fetches the template info zip only when the stored phase is below INFO. An error is passed
     * to onError but still emits templateId, so onEnd runs with the real id.
     */
    fun downloadTemplateInfo(
        templateId: Long,
        version: Long,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Long> {
        return templateRepository.checkDownloadPhase(templateId, version)
            .subscribeOn(Schedulers.io())
            .map { phase -> templateId to phase }.toMaybe()
            .doOnSubscribe {
                onStart?.invoke(Unit)
            }.flatMap { pair: Pair<Long, DownloadPhase> ->
                checkInfoPhase(version, pair)
            }.onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                Maybe.just(templateId)
            }.doOnSuccess { id: Long ->
                onEnd?.invoke(id)
            }
    }

    private fun checkInfoPhase(
        version: Long,
        pair: Pair<Long, DownloadPhase>
    ): Maybe<Long> {
        val (templateId, currentPhase) = pair
        // INFO is recorded only after a successful download and extraction.
        if (currentPhase.order < DownloadPhase.INFO.order) {
            return downloadZip(
                templateInfoUrl,
                templatePath,
                apiPrefs.templateCdnPrefix().get(),
                stuckyiDeviceInfo.userAgent,
                templateId,
                version,
                true
            ).doOnSuccess {
                templateRepository.updateDownloadPhase(templateId, version, DownloadPhase.INFO)
            }.map { templateId }
        }
        return Maybe.just(templateId)
    }

    /**
     * Same shape as downloadSticker, but for special filters. The CDN prefix and user agent are
     * read once at call time, and onEnd is delivered on the main thread.
     */
    fun downloadSpecialFilter(
        filterId: Long,
        version: Long,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Long> {
        // Clearing the status and checking isDownloaded happen on the calling thread before any
        // subscription.
        filterRepository.updateDownloadStatus(filterId, null)
        if (filterRepository.isDownloaded(filterId, version)) {
            return Maybe.just(filterId)
        }

        val cdnPrefix = apiPrefs.filterCdnPrefix().get()
        val userAgent = stuckyiDeviceInfo.userAgent
        return Maybe.fromCallable {
            filterRepository.updateDownloadVersion(filterId, version)
            filterId
        }.doOnSubscribe {
            onStart?.invoke(Unit)
        }.observeOn(Schedulers.io())
            .flatMap { id ->
                downloadFilterById(cdnPrefix, userAgent, version, id)
            }.onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // A failed download emits -1, and onEnd receives -1.
                Maybe.just(-1L)
            }.doOnError {
                it.printStackTrace()
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { id ->
                onEnd?.invoke(id)
            }
    }

    /**
     * Special-filter zips are extracted as encrypted, and the filter id replaces the zip path in
     * the result.
     */
    private fun downloadFilterById(
        cdnPrefix: String,
        userAgent: String,
        version: Long,
        filterId: Long
    ): Maybe<Long> {
        return downloadZip(
            specialFilterUrl,
            specialFilterPath,
            cdnPrefix,
            userAgent,
            filterId,
            version,
            true
        ).map {
            filterId
        }
    }

    /**
     * Builds a Giphy sticker from an animated WebP URL: decodes its frames, stores a sticker view
     * with Giphy frame data, then writes the frames to the sticker folder. With alreadyDownloaded
     * set, it emits stickerId without doing any of this.
     */
    private fun saveGiphySticker(
        stickerId: Long,
        giphyId: String,
        url: String,
        title: String,
        version: Long,
        alreadyDownloaded: Boolean
    ): Maybe<Long> {
        if (alreadyDownloaded) {
            return Maybe.just(stickerId)
        }
        return Maybe.fromCallable {
            // Glide's submit().get() blocks, so this runs on the io scheduler set below; a result
            // that is not a WebpDrawable fails the cast and the Maybe.
            val drawable = Glide.with(StuckyiApplication.getInstance())
                .load(FileUri.getOrCreate(url).uri)
                .submit()
                .get() as WebpDrawable
            // Gives a pair of the frame bitmaps and the frame info whose frameCount and fps go
            // into the Giphy data.
            AnimatedImageHelper.webpToBitmaps(drawable)
        }.subscribeOn(Schedulers.io())
            .map { pair ->
                val view = StickerV2View.createEmpty(stickerId)
                view.name = title
                view.version = version
                view.giphyData = StickerV2View.GiphyData(
                    giphyId,
                    url,
                    giphyFrameCount = pair.second.frameCount,
                    giphyFps = pair.second.fps
                )
                view to pair.first
            }.doOnSuccess {
                // The view is saved before any frame is written, so a frame-writing failure leaves
                // the view stored.
                stickerRepository.saveSticker(it.first)
            }.flatMap {
                saveGiphyFrames(it.first, it.second)
            }
    }

    /**
     * Emits -1 for null or empty frames, for a view without a stickerId, and for any error while
     * writing frames.
     */
    private fun saveGiphyFrames(sticker: StickerV2View, frames: List<Bitmap>?): Maybe<Long> {
        if (frames.isNullOrEmpty()) {
            return Maybe.just(-1L)
        }
        val stickerId = sticker.stickerId ?: return Maybe.just(-1L)
        return Maybe.just(stickerId)
            .subscribeOn(Schedulers.io())
            .flatMap { id -> writeGiphyFrames(sticker, frames, id) }
            .onErrorResumeNext { t: Throwable ->
                t.printStackTrace()
                Maybe.just(-1L)
            }
    }

    private fun writeGiphyFrames(sticker: StickerV2View, frames: List<Bitmap>, id: Long): Maybe<Long> {
        // The folder comes from the stickerPath function with the view's version, 0 when missing.
        val stickerDirPath = stickerPath(id, sticker.version ?: 0L)
        val stickerDir = File(stickerDirPath)
        if (stickerDir.exists()) {
            File(stickerDirPath).delete()
        }
        stickerDir.mkdirs()
        // The local sticker JSON is written before the frames; frame count defaults to 1 and fps
        // to 30 when the Giphy data is missing.
        StickerHelper.updateLocalStickerJson(
            stickerDir,
            id,
            sticker.name ?: StickerNameGenerator.generate(),
            Sticker.LocalStickerType.GIPHY,
            sticker.giphyData?.giphyFrameCount ?: 1,
            sticker.name ?: StickerNameGenerator.generate(),
            sticker.giphyData?.giphyFps ?: 30
        )
        // ImageUtils.saveFrames produces the Maybe<Long> that becomes this method's result.
        return ImageUtils.saveFrames(
            sticker.stickerId!!,
            stickerPath(id, sticker.version ?: 0L),
            sticker.name ?: StickerNameGenerator.generate(),
            frames
        )
    }

    /**
     * An empty giphyUrl emits -1 at once. Errors are passed to onError and printed, and then still
     * reach the subscriber.
     */
    fun downloadGiphySticker(
        stickerId: Long,
        giphyId: String,
        giphyUrl: String,
        title: String,
        version: Long = 0L,
        onError: ((Throwable) -> Unit)? = null
    ): Maybe<Long> {
        if (giphyUrl.isEmpty()) return Maybe.just(-1L)
        return Single.fromCallable {
            // A non-empty temp path with a file larger than 0 bytes counts as an earlier partial
            // download.
            StoragePaths.giphyTempPath(stickerId)
        }.flatMapMaybe { tempPath ->
            if (tempPath.isNotEmpty() && File(tempPath).sizeInBytes() > 0.0) {
                // The temp file is moved to the sticker's Giphy path, and the sticker is saved
                // under the given stickerId unless the repository already has it at this version.
                val rightPath = StoragePaths.giphyStickerPath(stickerId, version)
                File(tempPath).renameTo(File(rightPath))
                saveGiphySticker(
                    stickerId,
                    giphyId,
                    giphyUrl,
                    title,
                    version,
                    stickerRepository.isDownloaded(stickerId, version)
                )
            } else {
                // Without a temp file, the id is derived from giphyId, so the given stickerId is
                // not used, and the sticker is always built.
                saveGiphySticker(
                    IdHashViewModel.computeId(giphyId),
                    giphyId,
                    giphyUrl,
                    title,
                    version,
                    false
                )
            }
        }.doOnError {
            onError?.invoke(it)
            it.printStackTrace()
        }
    }

    /**
     * Downloads every expression view in the repository at once with flatMap; views that are
     * skipped add -1 to the list.
     */
    private fun fetchExpressionIds(
        onEnd: ((Long) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ): Single<List<Long>> {
        return expressionRepository.getAllViews()
            .subscribeOn(Schedulers.io())
            .flatMap { list ->
                Observable.fromIterable(list)
                    .flatMap { downloadExpressionView(it, onError) }
                    .toList()
            }
    }

    private fun downloadExpressionView(it: ExpressionView, onError: ((Throwable) -> Unit)?): Observable<Long> {
        // Only ANIMATION views that have both a file and a folder name are downloaded.
        return if (it.file != null && it.folderName != null && it.type == ExpressionView.ExpressionType.ANIMATION) {
            downloadExpression(
                it.id,
                it.file ?: "",
                it.folderName ?: "",
                null,
                null,
                { error -> onError?.invoke(error) }
            ).observeOn(Schedulers.io())
                .toObservable()
        } else {
            Observable.just(-1L)
        }
    }

    /**
     * Downloads and extracts one expression zip into its folder. A folder that already has files
     * emits the id at once. Otherwise preview folders matching the id are removed at call time,
     * before any subscription.
     */
    fun downloadExpression(
        expressionId: Long,
        file: String,
        folderName: String,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Long> {
        if (expressionRepository.hasFiles(folderName)) return Maybe.just(expressionId)
        // 같은 아이디를 이름에 포함하는 미리보기 폴더를 삭제합니다.
        val directory = File(StoragePaths.templatePreviewPath)
        val previewList = directory.listFiles()
        directory.mkdirs()
        if (!previewList.isNullOrEmpty()) {
            previewList.forEach {
                // Matching is by substring, so id 12 also removes a folder named "123_a".
                if (it.isDirectory && it.name.contains(expressionId.toString())) {
                    it.deleteRecursively()
                }
            }
        }

        // The URL is fixed at call time from the current expression CDN prefix.
        val url = expressionUrl(apiPrefs.expressionCdnPrefix().get(), file)
        return Maybe.fromCallable {
            expressionId
        }.doOnSubscribe {
            onStart?.invoke(Unit)
        }.observeOn(Schedulers.io())
            .flatMap { id ->
                downloadExpressionById(url, folderName, id)
            }.onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // A failure still emits expressionId, so onEnd cannot tell a failed download from
                // a successful one.
                Maybe.just(expressionId)
            }.doOnSuccess { id: Long ->
                onEnd?.invoke(id)
            }
    }

    private fun downloadExpressionById(
        url: String,
        folderName: String,
        id: Long
    ): Maybe<Long> {
        // Expression zips are extracted as not encrypted, into the folder named by folderName.
        return downloadExpressionZip(
            url,
            expressionPath,
            stuckyiDeviceInfo.userAgent,
            id,
            folderName,
            false
        ).map { id }
    }

    /**
     * Emits false without work when the transcoder reports the file as supported. Otherwise it
     * converts into a new temp mp4, copies the result to dstPath and emits true.
     */
    fun convertVideo(filePath: String, dstPath: String): Maybe<Boolean> {
        return if (!VideoTranscoder.checkSupportVideoFile(filePath)) {
            val tempFile = File(fileProvider.createTempFilePath(".mp4"))
            // A stale file at the temp path is removed so the transcoder writes a fresh one.
            if (tempFile.exists()) tempFile.delete()
            VideoTranscoder(filePath, tempFile.absolutePath)
                .convert({ })
                .doOnSuccess { copyDownloadedFile(dstPath, tempFile, it) }
                .map { true }
        } else {
            Maybe.just(false)
        }
    }

    // 기기에서 지원하지 않는 경우 폴더 안의 mp4 파일들을 변환합니다.
    private fun transcodeVideos(dirPath: String): Maybe<Unit> {
        // A device that supports HEVC never converts, and the stored phase still moves to
        // CHECK_CONTENTS.
        if (hevcCapability.isHevcSupported()) {
            return Maybe.just(Unit)
        }
        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory) {
            val files = dir.list()
            val videoPaths = ArrayList<String>()
            for (file in files) {
                // The suffix check is case-sensitive: "a.mp4" is converted, "a.MP4" is not.
                if (file.endsWith(".mp4")) {
                    videoPaths.add(dirPath + File.separator + file)
                }
            }
            return if (videoPaths.isNotEmpty()) {
                // Each file is converted in place, since source and destination are the same path;
                // conversions run through flatMapMaybe and are only collected to signal
                // completion.
                Flowable.fromIterable(videoPaths)
                    .map { File(it) }
                    .filter { it.exists() }
                    .flatMapMaybe { convertVideo(it.absolutePath, it.absolutePath) }
                    .toList()
                    .toMaybe()
                    .map { Unit }
            } else {
                Maybe.just(Unit)
            }
        }
        return Maybe.just(Unit)
    }

    // CDN 에서 zip 을 내려받고 임시 폴더에 압축을 해제합니다.
    private fun downloadZip(
        urlMatcher: (String, Long, Long) -> String,
        tempFileProvider: (Long, Long) -> String,
        cdnPrefix: String,
        userAgent: String,
        targetId: Long,
        version: Long,
        encrypted: Boolean
    ): Maybe<String> {
        // Runs on the io scheduler. It creates the target folder and an empty zip file named
        // StoragePaths.tempZipName inside it, then passes the user agent, URL, folder and file on.
        return Maybe.fromCallable {
            val url = urlMatcher(cdnPrefix, targetId, version)
            val tempDirPath = tempFileProvider(targetId, version)
            val zipFileName = StoragePaths.tempZipName
            val tempDir = File(tempDirPath)
            if (tempDir.exists()) tempDir.delete()
            tempDir.mkdirs()
            val tempZipFile = File(tempDir, zipFileName)
            if (tempZipFile.exists()) tempZipFile.delete()
            if (!tempZipFile.parentFile.exists()) tempZipFile.parentFile.mkdirs()
            tempZipFile.createNewFile()
            Quadruple(userAgent, url, tempDir, tempZipFile)
        }.flatMap { (agent, downloadUrl, tempDir, tempZipFile) ->
            val startTime = System.currentTimeMillis()
            // A failed download is tried once more before the error reaches the caller.
            zipDownloader.download(agent, downloadUrl, tempZipFile)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    Log.d(
                        "StickerDownloader",
                        "sticker downloaded and to extract $targetId, $version ${tempZipFile.absolutePath}, encrypted $encrypted"
                    )
                    // Size in MiB with three decimals, e.g. 1572864 bytes gives "1.500";
                    // String.format uses the default locale here.
                    val fileSize = String.format("%.3f", tempZipFile.length().toFloat() / 1024f / 1024f)
                    Log.d("DownloadTime", "downloadTarget : $targetId, File Size : ${fileSize}mb")
                    // Elapsed seconds since the download started, e.g. 2500 ms gives 2.5.
                    Log.d("DownloadTime", "zip download time : ${(System.currentTimeMillis() - startTime) / 1000.0f}")
                    // Extraction runs inside doOnSuccess, so an extraction failure also fails the
                    // returned Maybe; on success the zip's path is emitted.
                    ZipExtractor.extract(encrypted, version, targetId, tempDir, tempZipFile) {}
                }
                .map { tempZipFile.absolutePath }
        }.subscribeOn(Schedulers.io())
            .doOnError {
                it.printStackTrace()
            }
    }

    /**
     * Like downloadZip, but the folder is keyed by folderName, the zip name is unique per request,
     * the version passed to extraction is 0 and there is no download retry.
     */
    private fun downloadExpressionZip(
        url: String,
        tempFileProvider: (String) -> String,
        userAgent: String,
        expressionId: Long,
        folderName: String,
        encrypted: Boolean
    ): Maybe<String> {
        return Maybe.fromCallable {
            val tempDirPath = tempFileProvider(folderName)
            // A name per request: two requests of one expression at once (two pages) shared one zip
            // that each truncated, unpacked and deleted under the other (ZipException).
            val zipFileName = "${UUID.randomUUID()}_${StoragePaths.tempZipName}"
            val tempDir = File(tempDirPath)
            // Only a file in the folder's place is removed (a folder is deleted only when empty and
            // made again below); removing the other request's empty folder failed its zip's creation.
            if (tempDir.isFile) tempDir.delete()
            tempDir.mkdirs()
            val tempZipFile = File(tempDir, zipFileName)
            if (tempZipFile.exists()) tempZipFile.delete()
            tempZipFile.createNewFile()
            Quadruple(userAgent, url, tempDir, tempZipFile)
        }.flatMap { (agent, downloadUrl, tempDir, tempZipFile) ->
            zipDownloader.download(agent, downloadUrl, tempZipFile)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    Log.d(
                        "StickerDownloader",
                        "sticker downloaded and to extract $expressionId, $folderName ${tempZipFile.absolutePath}, encrypted $encrypted"
                    )
                    ZipExtractor.extract(encrypted, 0L, expressionId, tempDir, tempZipFile) {}
                }
                .map { tempZipFile.absolutePath }
        }.subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
    }

    /**
     * Downloads a bridge file as is, without extraction, into a folder keyed by the bridge id
     * alone; encrypted is only logged.
     */
    private fun downloadBridgeZip(
        url: String,
        tempFileProvider: (Long) -> String,
        userAgent: String,
        bridgeId: Long,
        bridgeVersion: Long,
        encrypted: Boolean
    ): Maybe<String> {
        // The file is named from id, version and extension, so a newer version gets a new name in
        // the same folder.
        return Maybe.fromCallable {
            val tempDirPath = tempFileProvider(bridgeId)
            // The extension runs from the last '.' in the URL's file name and is lower-cased. For
            // example, a URL ending in "clip.MP4" with id 7 and version 2 gives "7_2.mp4". A file
            // name with no '.' gives no extension, as BridgeView.getVideoPath does.
            val extension = url.substringAfterLast('/').run {
                if (lastIndexOf(".") < 0) "" else substring(lastIndexOf("."), length).lowercase(Locale.getDefault())
            }
            val fileName = "${bridgeId}_$bridgeVersion$extension"
            val tempDir = File(tempDirPath)
            if (tempDir.exists()) tempDir.delete()
            tempDir.mkdirs()
            val tempFile = File(tempDir, fileName)
            if (tempFile.exists()) tempFile.delete()
            tempFile.createNewFile()
            Quadruple(userAgent, url, tempDir, tempFile)
        }.flatMap { (agent, downloadUrl, _, tempFile) ->
            zipDownloader.download(agent, downloadUrl, tempFile)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    Log.d(
                        "BridgeDownloader",
                        "bridge downloaded and to extract $bridgeId, ${tempFile.absolutePath}, encrypted $encrypted"
                    )
                }
                .map { tempFile.absolutePath }
        }.subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
    }

    /**
     * Same phased flow as downloadStyle for template contents, with phases stored through
     * templateRepository and a (templateId, success) pair as the result.
     */
    fun downloadTemplateContents(
        templateId: Long,
        version: Long,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Pair<Long, Boolean>> {
        return templateRepository.checkDownloadPhase(templateId, version)
            .map { phase ->
                templateId to phase
            }.toMaybe()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                onStart?.invoke(Unit)
            }.flatMap { (id, currentPhase) ->
                if (currentPhase.order < DownloadPhase.CONTENTS.order) {
                    downloadZip(
                        templateContentsUrl,
                        templatePath,
                        apiPrefs.templateCdnPrefix().get(),
                        stuckyiDeviceInfo.userAgent,
                        id,
                        version,
                        true
                    ).map { id to currentPhase }
                        .doOnSuccess {
                            templateRepository.updateDownloadPhase(id, version, DownloadPhase.CONTENTS)
                        }
                } else {
                    Maybe.just(id to currentPhase)
                }
            }.flatMap { (id, currentPhase) ->
                if (currentPhase.order < DownloadPhase.CHECK_CONTENTS.order) {
                    // Transcoding runs on the templatePath folder that downloadZip just extracted
                    // into.
                    transcodeVideos(templatePath(id, version))
                        .doOnSuccess {
                            templateRepository.updateDownloadPhase(id, version, DownloadPhase.CHECK_CONTENTS)
                        }.map { id to true }
                } else {
                    Maybe.just(id to true)
                }
            }.retry(1)
            .onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // The fallback pair keeps the requested templateId with false.
                Maybe.just(templateId to false)
            }.doOnSuccess { pair ->
                onEnd?.invoke(pair.first)
            }
    }

    /**
     * Unlike downloadExpression, only the first directory whose name contains the id is removed;
     * matching is by substring, as there.
     */
    fun deletePreview(id: Long) {
        val previewList = File(StoragePaths.templatePreviewPath).listFiles()
        if (!previewList.isNullOrEmpty()) {
            for (it in previewList) {
                if (it.isDirectory && it.name.contains(id.toString())) {
                    it.deleteRecursively()
                    // Returns after the first match, so a second matching folder stays.
                    return
                }
            }
        }
    }

    /**
     * Starts the sticker auto-download for one category unless a job for it is already held; with
     * overwrite, the held job is disposed and replaced. Any sticker error or a failure of the
     * whole list pushes true to that category's state subject, if one exists.
     */
    fun requestStickerAutoDownload(
        type: StickerCategory,
        overwrite: Boolean = false,
        needToFilter: Pair<Boolean, List<Long>> = Pair(false, emptyList())
    ) {
        if (overwrite && autoDownloadJobs.containsKey(type)) {
            autoDownloadJobs[type]?.let {
                if (!it.isDisposed) it.dispose()
            }
            autoDownloadJobs.remove(type)
        }
        if (!autoDownloadJobs.containsKey(type)) {
            val uniqueEmitter = downloadNeededStickers(
                onEnd = null,
                onError = {
                    stickerRepository.autoDownloadStates[type]?.onNext(true)
                },
                needToFilter = needToFilter
            ).onErrorResumeNext { _: Throwable ->
                stickerRepository.autoDownloadStates[type]?.onNext(true)
                // After a list failure the job completes with an empty list, so the success branch
                // below still runs.
                Single.just(emptyList())
            }.subscribe({
                // Only an overwrite request pushes false on success.
                if (overwrite) {
                    stickerRepository.autoDownloadStates[type]?.onNext(false)
                }
            }, {
                it.printStackTrace()
            })
            // The job is stored after subscribe returns, keyed by category, and remains after
            // completion.
            autoDownloadJobs[type] = uniqueEmitter
        }
    }

    /**
     * Downloads a bridge video and transcodes its folder when needed. The result's second value is
     * true only when the bridge was already on disk; a fresh download emits (bridgeId, false), and
     * a failure emits (-1, false).
     */
    fun downloadBridge(
        bridgeId: Long,
        bridgeVersion: Long,
        file: String,
        onStart: ((Unit) -> Unit)?,
        onEnd: ((Long) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): Maybe<Pair<Long, Boolean>> {
        // blockingGet waits on the calling thread for the downloaded check before any Maybe is
        // returned.
        if (bridgeRepository.checkDownloaded(bridgeId, bridgeVersion).blockingGet()) {
            return Maybe.just(bridgeId to true)
        }

        // The URL is fixed at call time from the bridge CDN prefix, id, version and file name.
        val url = bridgeUrl(apiPrefs.bridgeCdnPrefix().get(), bridgeId, bridgeVersion, file)
        return Maybe.fromCallable { bridgeId to false }
            .doOnSubscribe { onStart?.invoke(Unit) }
            .observeOn(Schedulers.io())
            .flatMap { pair ->
                downloadBridgeZip(url, bridgePath, stuckyiDeviceInfo.userAgent, pair.first, bridgeVersion, false)
                    .retry(2)
                    .map { pair }
            }.flatMap { pair ->
                transcodeVideos(bridgePath(pair.first)).map { pair }
            }.doOnSuccess {
                // The version is recorded only after both the download and the transcode succeed.
                bridgeRepository.updateBridgeVersion(bridgeId, bridgeVersion)
            }.onErrorResumeNext { t: Throwable ->
                onError?.invoke(t)
                // onEnd also runs after a failure, with -1.
                Maybe.just(-1L to false)
            }.doOnSuccess { pair ->
                onEnd?.invoke(pair.first)
            }
    }

    /**
     * Shared path functions; instance code hands most of them to downloadZip as its folder
     * provider, so a sticker, template, style, filter or cover download at an id and version
     * always extracts into the same folder.
     */
    companion object {
        val defaultVersion: Long = 0L
        val downloadPath: (Long, Long) -> String = EntryKeyFunction::invoke
        val stickerPath: (Long, Long) -> String = LocalPathFunction::invoke
        val templatePath: (Long, Long) -> String = ThumbKeyFunction::invoke
        val expressionPath: (String) -> String = FolderPathFunction::invoke
        /**
         * Keyed by id alone, so every version of a bridge shares one folder.
         */
        private val bridgePath: (Long) -> String = PrefixedIdFunction::invoke
        val stylePath: (Long, Long) -> String = FontKeyFunction::invoke
        val specialFilterPath: (Long, Long) -> String = StickerKeyFunction::invoke
        val coverTemplatePath: (Long, Long) -> String = TemplateKeyFunction::invoke
    }
}
