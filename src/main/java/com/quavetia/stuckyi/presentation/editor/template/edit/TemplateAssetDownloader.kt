/*
 * Fetches and stores every asset that a template or cover refers to, so the editor can open it
 * with local files. downloadTemplate and downloadCover hand the meta's DownloadModel list to
 * downloadModels, which first moves bundled user stickers into sticker storage and then walks the
 * list in order. Each item is looked up through its repository, falls back to a placeholder on
 * lookup errors, and is downloaded with blocking calls on RxJava's single scheduler. A successful
 * item advances onProgress. A failure either errors the whole chain or is passed to the caller's
 * onDownloadError. The meta itself is returned unchanged once every item has finished.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import android.util.Log
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeAssetData
import com.quavetia.stuckyi.data.local.model.BackgroundImage
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import unnamed.AudioRepository
import unnamed.BackgroundRepository
import unnamed.BridgeRepository
import unnamed.ExpressionPackManager
import unnamed.FileUtils2
import unnamed.FilterRepository
import unnamed.StickerRepository
import unnamed.VoiceChangeRepository

/**
 * Injected with field injection, so every lateinit repository below must be set by the injector
 * before either public method is called.
 */
class TemplateAssetDownloader @Inject constructor() {
    /**
     * Used for sticker lookups by category, for registering copied user stickers and for reading
     * the sticker CDN prefix that font downloads use.
     */
    @Inject lateinit var stickerRepository: StickerRepository
    /**
     * Performs the sticker, Giphy, stock (bridge) and special filter downloads.
     */
    @Inject lateinit var stickerDownloader: ContentDownloader
    @Inject lateinit var filterRepository: FilterRepository
    @Inject lateinit var audioRepository: AudioRepository
    /**
     * Holds the font pack subject, which the Font branch updates after a font download succeeds.
     */
    @Inject lateinit var expressionRepository: ExpressionPackManager
    @Inject lateinit var backgroundRepository: BackgroundRepository
    @Inject lateinit var voiceChangeRepository: VoiceChangeRepository
    @Inject lateinit var bridgeRepository: BridgeRepository

    /**
     * Collapses the List<Unit> from toList into Unit, so the pipeline ends as a single Unit no
     * matter how many items finished.
     */
    private fun <T> ignoreList(@Suppress("UNUSED_PARAMETER") list: List<T>) {}

    /**
     * Returns a Maybe that emits the same templateMeta after its assets are handled, or errors if
     * an item fails without going through onDownloadError.
     */
    fun downloadTemplate(
        templateMeta: TemplateMeta,
        onDownloadError: (TemplateLoader.DownloadException) -> MaybeSource<Unit>,
        onProgress: ((Float) -> Unit)?
    ): Maybe<TemplateMeta> {
        // With nothing to download, progress jumps straight to 1 at call time. User stickers are
        // not copied on this path.
        return if (templateMeta.getStickerIdList().isEmpty()) {
            onProgress?.invoke(1f)
            Maybe.just(templateMeta)
        } else {
            // The map runs once toList has emitted, which happens after every item has either
            // emitted or completed empty.
            downloadModels(templateMeta.getStickerIdList(), templateMeta.hasUserSticker, templateMeta.userStickerPath, onDownloadError, onProgress)
                .map { sideEffectTemplateMeta(templateMeta, it) }
        }
    }

    /**
     * Same flow as downloadTemplate, applied to a cover. Progress reporting is optional here and
     * defaults to none.
     */
    fun downloadCover(
        coverMeta: CoverMeta,
        onDownloadError: (TemplateLoader.DownloadException) -> MaybeSource<Unit>,
        onProgress: ((Float) -> Unit)? = null
    ): Maybe<CoverMeta> {
        return if (coverMeta.getStickerIdList().isEmpty()) {
            onProgress?.invoke(1f)
            Maybe.just(coverMeta)
        } else {
            downloadModels(coverMeta.getStickerIdList(), coverMeta.hasUserSticker, coverMeta.userStickerPath, onDownloadError, onProgress)
                .map { sideEffectCoverMeta(coverMeta, it) }
        }
    }

    /**
     * Builds the per-item download pipeline. Callers only reach it with a non-empty list, so the
     * progress division by stickerIdList.size never divides by zero.
     */
    private fun downloadModels(
        stickerIdList: List<DownloadModel>,
        hasUserSticker: Boolean,
        userStickerPath: String,
        onDownloadError: (TemplateLoader.DownloadException) -> MaybeSource<Unit>,
        onProgress: ((Float) -> Unit)?
    ): Maybe<Unit> {
        // Runs right away on the caller's thread, when the Maybe is built rather than when it is
        // subscribed. The copied stickers are therefore registered before any download starts.
        copyUserStickers(hasUserSticker, userStickerPath)

        // Schedulers.single() is RxJava's shared single-thread scheduler. Each item's blocking
        // lookups and downloads therefore run one after another on that thread.
        val scheduler = Schedulers.single()
        // Counts the items that emitted a value, and drives the progress fraction.
        val counter = AtomicInteger(0)
        // A one-element array, so the lambdas can add to a running total of elapsed seconds. It is
        // local to this call.
        val totalDownloadTime = floatArrayOf(0f)

        // fromIterable emits the models in list order. The first observeOn moves that delivery
        // onto the single thread, where the flatMapMaybe mapper and its blocking calls execute.
        return Observable.fromIterable(stickerIdList.withIndex())
            .observeOn(scheduler)
            .flatMapMaybe { (index, downloadModel) ->
                val startTime = System.currentTimeMillis()
                // Every branch returns a MaybeSource<Unit>. A value counts as one finished item,
                // and an error ends the whole download with that error. An empty completion, which
                // only an onDownloadError source can produce, finishes the item without advancing
                // progress.
                when (downloadModel) {
                    is DownloadModel.Giphy -> {
                        // Giphy, Sticker and Stock failures are returned as Maybe.t with a Throwable
                        // and never reach onDownloadError. Text, Transition, Effect, Filter,
                        // VoiceChange, Sound and Sfx route failures through onDownloadError and
                        // return whatever MaybeSource it gives. Here -1L from the download means failure,
                        // and any other value counts as done.
                        downloadGiphyItem(TemplateLoader.DownloadGiphyParam(downloadModel.id, downloadModel.giphyId, downloadModel.giphyUrl))
                            .blockingGet()
                            .takeIf { it == -1L }
                            ?.let { Maybe.error<Unit>(Throwable("can't download giphy ${downloadModel.giphyId}")) }
                            ?: Maybe.just(Unit)
                    }
                    is DownloadModel.Sticker -> {
                        // Looks the id up as a sticker category and uses only the first view. An
                        // empty list, including the fallback after a lookup error, becomes the
                        // "can't find sticker" error.
                        fetchStickerViews(downloadModel.id)
                            .onErrorResumeNext { fallbackStickerList(it) }
                            .blockingGet()
                            .firstOrNull()
                            ?.takeIf { it.stickerId != null && it.version != null }
                            ?.run {
                                // The !! operators cannot fail, because the takeIf above already
                                // required a non-null stickerId and version. A download result of
                                // -1L is treated as failure.
                                downloadStickerItem(TemplateLoader.DownloadStickerParam(stickerId!!, version!!, null, null, null))
                                    .blockingGet()
                                    .takeIf { it == -1L }
                                    ?.let {
                                        Maybe.error<Unit>(Throwable("can't download sticker ${downloadModel.id}"))
                                    }
                                    ?: Maybe.just(Unit).also {
                                        // Converts the elapsed milliseconds to seconds. For
                                        // example, a start at 10000 and an end at 12350 give
                                        // 2.35f, which is added to the running total before
                                        // logging.
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.sticker 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                            }
                            ?: Maybe.error<Unit>(Throwable("can't find sticker ${downloadModel.id}"))
                    }
                    is DownloadModel.Text -> {
                        // Uses the same first-view lookup and download as Sticker. Here both a
                        // missing view and a failed download go to onDownloadError instead of
                        // erroring directly.
                        fetchStickerViews(downloadModel.id)
                            .onErrorResumeNext { fallbackTextViews(it) }
                            .blockingGet()
                            .firstOrNull()
                            ?.takeIf { it.stickerId != null && it.version != null }
                            ?.run {
                                downloadStickerItem(TemplateLoader.DownloadStickerParam(stickerId!!, version!!, null, null, null))
                                    .blockingGet()
                                    .takeIf { it == -1L }
                                    ?.let { onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download text ${downloadModel.id}")) }
                                    ?: Maybe.just(Unit).also {
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.text 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find text ${downloadModel.id}"))
                    }
                    is DownloadModel.Background -> {
                        // A lookup error is replaced by a BackgroundImage with id -1. The takeIf
                        // then rejects it, just as it rejects any image without a source.
                        fetchBackgroundImage(downloadModel.id)
                            .onErrorResumeNext { fallbackBackgroundImage(it) }
                            .blockingGet()
                            .takeIf { it.id != -1 && it.source != null }
                            ?.run {
                                // The download yields a String. An empty string counts as failure,
                                // and only a non-empty result records the downloaded version.
                                backgroundRepository.downloadImage(id, version, source!!)
                                    .blockingGet()
                                    .takeIf { it != "" }
                                    ?.run {
                                        // The downloaded version is recorded only after the image
                                        // has been saved, so a failed download leaves the stored
                                        // version as it was.
                                        backgroundRepository.updateDownloadedVersion(id, version)
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.background 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                                    ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find background ${downloadModel.id}"))
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find background ${downloadModel.id}"))
                        // Background always returns Maybe.just(Unit), whatever the outcome. The MaybeSource
                        // returned by onDownloadError is not used, so the callback runs only for
                        // its side effects and a missing or failed background never ends the item
                        // with an error.
                        Maybe.just(Unit)
                    }
                    is DownloadModel.Stock -> {
                        // Stock items come from the bridge repository. A lookup error is replaced
                        // by a default BridgeView, which then has to pass the version and video
                        // check like any other view.
                        bridgeRepository.getBridgeView(downloadModel.id)
                            .onErrorResumeNext { fallbackBridgeView(it) }
                            .blockingGet().run {
                                // Both version and video must be present before a download is
                                // attempted. Otherwise the item errors with "can't find stock".
                                takeIf { stock -> stock.version != null && stock.video != null }
                                    ?.run {
                                        // The stock download yields a pair, and -1L in its first
                                        // value marks failure.
                                        downloadStockItem(TemplateLoader.DownloadStockParam(id, version!!, video!!, null, null, null))
                                            .blockingGet()
                                            .takeIf { it.first == -1L }
                                            ?.run {
                                                Maybe.error<Unit>(Throwable("can't download sticker ${downloadModel.id}"))
                                            }
                                            ?: Maybe.just(Unit).also {
                                                val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                                totalDownloadTime[0] += downloadTime
                                                Log.d("DownloadTime", "DownloadModel.sticker 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                            }
                                    }
                                    ?: Maybe.error<Unit>(Throwable("can't find stock ${downloadModel.id}"))
                            }
                    }
                    is DownloadModel.Transition -> {
                        // Transition assets are stored as sticker categories and take the sticker
                        // download path. Failures are handed to onDownloadError.
                        fetchStickerViews(downloadModel.id)
                            .onErrorResumeNext { fallbackTransitionViews(it) }
                            .blockingGet()
                            .firstOrNull()
                            ?.takeIf { it.stickerId != null && it.version != null }
                            ?.run {
                                downloadStickerItem(TemplateLoader.DownloadStickerParam(stickerId!!, version!!, null, null, null))
                                    .blockingGet()
                                    .takeIf { it == -1L }
                                    ?.let {
                                        onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download transition ${downloadModel.id}"))
                                    }
                                    ?: Maybe.just(Unit).also {
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.transition 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find transition ${downloadModel.id}"))
                    }
                    is DownloadModel.Effect, is DownloadModel.TrackMotion -> {
                        // Effect and TrackMotion share a single branch and the same lookup and
                        // download. Both log under the effect label.
                        fetchStickerViews(downloadModel.id)
                            .onErrorResumeNext { fallbackStickerViews(it) }
                            .blockingGet()
                            .firstOrNull()
                            ?.takeIf { it.stickerId != null && it.version != null }
                            ?.run {
                                downloadStickerItem(TemplateLoader.DownloadStickerParam(stickerId!!, version!!, null, null, null))
                                    .blockingGet()
                                    .takeIf { it == -1L }
                                    ?.let {
                                        onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download effect ${downloadModel.id}"))
                                    }
                                    ?: Maybe.just(Unit).also {
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.effect 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find effect ${downloadModel.id}"))
                    }
                    is DownloadModel.VoiceChange -> {
                        // The asset must have an id other than -1L and a version other than -1.
                        // Otherwise, including after a fallback, the item is reported through
                        // onDownloadError.
                        voiceChangeRepository.queryAsset(downloadModel.id)
                            .onErrorResumeNext { fallbackVoiceChangeAsset(it) }
                            .blockingGet().takeIf { it.id != -1L && it.version != -1 }
                            ?.run {
                                // Asks the repository whether the asset is already present, so the
                                // download step can be skipped.
                                if (!voiceChangeRepository.isAssetDownloaded(downloadModel.id)) {
                                    // The asynchronous download is blocked on here, which keeps
                                    // the item on the single thread until the download finishes. A
                                    // result of -1L marks failure.
                                    voiceChangeRepository.downloadAssetAsync(downloadModel.id, version)
                                        .blockingGet()
                                        .takeIf { it == -1L }
                                        ?.run {
                                            onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download voiceChangeAsset ${downloadModel.id}"))
                                        }
                                        ?: run {
                                            val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                            totalDownloadTime[0] += downloadTime
                                            Log.d("DownloadTime", "DownloadModel.transition 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                            Maybe.just(Unit)
                                        }
                                } else {
                                    // An asset that was already downloaded completes as Maybe.just(Unit).
                                    Maybe.just(Unit)
                                }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find voiceChangeAsset ${downloadModel.id}"))
                    }
                    is DownloadModel.Filter -> {
                        // The lookup result may be null. Null, SpecialFilterView.EMPTY (which the
                        // fallback produces), an id of -1L and a missing version all lead to
                        // "can't find filter".
                        fetchFilterView(downloadModel.id)
                            .onErrorResumeNext { fallbackFilterView(it) }
                            .blockingGet()
                            ?.takeIf { it != SpecialFilterView.EMPTY && it.id != -1L && it.version != null }
                            ?.run {
                                // Filters reuse DownloadStickerParam, with the filter id in the id
                                // slot, and download through downloadSpecialFilter.
                                downloadFilterItem(TemplateLoader.DownloadStickerParam(id, version!!, null, null, null))
                                    .blockingGet()
                                    .takeIf { it == -1L }
                                    ?.let { onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download filter ${downloadModel.id}")) }
                                    ?: Maybe.just(Unit).also {
                                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                        totalDownloadTime[0] += downloadTime
                                        Log.d("DownloadTime", "DownloadModel.filter 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find filter ${downloadModel.id}"))
                    }
                    is DownloadModel.Sound -> {
                        // Needs a SoundView whose id is not -1L. A lookup error or an empty stream
                        // is replaced by a default SoundView before this check runs.
                        fetchSoundView(downloadModel.id)
                            .onErrorResumeNext { fallbackSoundView(it) }
                            .blockingGet().takeIf { it.id != -1L }
                            ?.run soundView@{
                                // When no stored SoundInfo can be read, a fresh SoundInfo built
                                // from the model id is used, so the download always has an info
                                // record to update.
                                fetchSoundInfo(downloadModel.id)
                                    .onErrorResumeNext { fallbackSoundInfo(downloadModel, it) }
                                    .blockingGet()
                                    .run soundInfo@{
                                        // The true flag becomes isSimpleSync in the repository
                                        // call, and no category id is given.
                                        downloadSoundData(TemplateLoader.DownloadAudioParam(this@soundView, this@soundInfo, true, null))
                                            .onErrorResumeNext { t: Throwable -> recoverSoundView(t) }
                                            .map { extractSoundId(it) }
                                            .blockingFirst()
                                            .run {
                                                // A -1L id, whether from the download or from
                                                // recoverSoundView's default view, is reported
                                                // through onDownloadError. blockingFirst throws if
                                                // the download stream completes without any item.
                                                if (this == -1L) {
                                                    onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download sound ${downloadModel.id}"))
                                                } else {
                                                    // The downloaded version is overwritten only when
                                                    // the SoundView carries a version. The history entry
                                                    // is saved only after a successful download.
                                                    this@soundView.version?.let { this@soundInfo.downloadedVersion = it }
                                                    saveSoundInfo(this@soundInfo)
                                                    val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                                    totalDownloadTime[0] += downloadTime
                                                    Log.d("DownloadTime", "DownloadModel.sound 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                                    Maybe.just(Unit)
                                                }
                                            }
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find sound ${downloadModel.id}"))
                    }
                    is DownloadModel.Sfx -> {
                        // Uses the same lookup, info fallback, download and history save as Sound,
                        // with the sfx repository calls and types.
                        fetchSfxView(downloadModel.id)
                            .onErrorResumeNext { fallbackSfxView(it) }
                            .blockingGet().takeIf { it.id != -1L }
                            ?.run sfxView@{
                                // When no stored SfxInfo can be read, a fresh SfxInfo built from
                                // the model id takes its place.
                                fetchSfxInfo(downloadModel.id)
                                    .onErrorResumeNext { fallbackSfxInfo(downloadModel, it) }
                                    .blockingGet()
                                    .run sfxInfo@{
                                        downloadSoundData(TemplateLoader.DownloadAudioParam(this@sfxView, this@sfxInfo, true, null))
                                            .onErrorResumeNext { t: Throwable -> recoverSfxView(this@sfxView, t) }
                                            .map { extractSfxId(it) }
                                            .blockingFirst()
                                            .run {
                                                // A -1L id, including the one recoverSfxView
                                                // supplies after a download error, is sent to
                                                // onDownloadError.
                                                if (this == -1L) {
                                                    onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't download sfx ${downloadModel.id}"))
                                                } else {
                                                    this@sfxView.version?.let { this@sfxInfo.downloadedVersion = it }
                                                    saveSoundInfo(this@sfxInfo)
                                                    val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                                                    totalDownloadTime[0] += downloadTime
                                                    Log.d("DownloadTime", "DownloadModel.Sfx 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                                                    Maybe.just(Unit)
                                                }
                                            }
                                    }
                            }
                            ?: onDownloadError(TemplateLoader.DownloadException(downloadModel, "can't find sfx ${downloadModel.id}"))
                    }
                    is DownloadModel.Font -> {
                        // A font that cannot be ensured does not fail the item: timing is logged
                        // and Maybe.just(Unit) is returned either way.
                        var isSuccess = B612FontManager.ensureFontWithPrefix(downloadModel.fontName, stickerRepository.apiPrefs.stickerCdnPrefix().get())
                        // Only a successful font download marks the matching font pack entry as
                        // downloaded.
                        if (isSuccess) {
                            // If the subject holds no value yet, nothing is marked and nothing is
                            // emitted.
                            expressionRepository.getFontPackSubject().getValue()?.run fonts@{
                                // The first entry whose text equals the font name is changed in
                                // place, and the same list is pushed again so that subscribers see
                                // the flag. With no match, nothing is emitted.
                                firstOrNull { it.text == downloadModel.fontName }?.apply { isDownloaded = true }
                                    ?.run { expressionRepository.getFontPackSubject().onNext(this@fonts) }
                            }
                        }
                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                        totalDownloadTime[0] += downloadTime
                        Log.d("DownloadTime", "DownloadModel.font 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                        Maybe.just(Unit)
                    }
                    else -> {
                        // Model types without their own branch are counted as finished without any
                        // download.
                        val downloadTime = (System.currentTimeMillis() - startTime) / 1000f
                        totalDownloadTime[0] += downloadTime
                        Log.d("DownloadTime", "DownloadModel.else 총 시간 : ${totalDownloadTime[0]}, 소요 시간 : $downloadTime")
                        Maybe.just(Unit)
                    }
                }
            }
            .observeOn(scheduler)
            .map {
                // Progress reserves the first 10% and spreads the rest over the items. With 4
                // items, the third success reports 0.1 + (3 / 4) × 0.9 = 0.775. It reaches 1.0
                // only if every item emits.
                onProgress?.invoke(0.1f + ((counter.incrementAndGet().toFloat() / stickerIdList.size) * 0.9f))
                // Maps each finished item to Unit so that toList collects one entry per success.
                Unit
            }
            .toList()
            .map { ignoreList(it) }
            .toMaybe()
    }

    /**
     * The downloads happen as side effects, so the meta passes through unchanged once the Unit
     * arrives.
     */
    private fun sideEffectTemplateMeta(templateMeta: TemplateMeta, @Suppress("UNUSED_PARAMETER") unit: Unit): TemplateMeta = templateMeta

    /**
     * Passes the cover meta through unchanged after the downloads finish.
     */
    private fun sideEffectCoverMeta(coverMeta: CoverMeta, @Suppress("UNUSED_PARAMETER") unit: Unit): CoverMeta = coverMeta

    // Moves numbered user sticker folders into the sticker storage and registers them; skips non-numeric names.
    private fun copyUserStickers(
        templateMetaHasUserSticker: Boolean,
        templateMetaUserStickerPath: String
    ) {
        // Runs only when the meta says it has user stickers and gives a non-empty folder path.
        if (templateMetaHasUserSticker && templateMetaUserStickerPath.isNotEmpty()) {
            val stickerDir = File(templateMetaUserStickerPath)
            // listFiles returns null when the path is not a readable directory. That case and an
            // empty folder both return without doing anything.
            val files = stickerDir.listFiles()
            if (files.isNullOrEmpty()) return
            for (file in files) {
                // A non-numeric name is skipped, and the remaining entries are still processed.
                val userStickerId = file.name.toLongOrNull() ?: continue
                // The destination is the sticker storage path for this id at the default version,
                // which matches the version registered below.
                val userStickerUri = ContentDownloader.stickerPath(userStickerId, ContentDownloader.defaultVersion)
                val userStickerFile = File(stickerDir, userStickerId.toString())
                // overwrite = true replaces any sticker files already stored under that id.
                FileUtils2.copyRecursive(userStickerFile, File(userStickerUri), overwrite = true)
                // An empty view carrying the default version is upserted, so repository lookups
                // find the copied sticker.
                val userStickerItem = StickerV2View.createEmpty(userStickerId).apply { version = ContentDownloader.defaultVersion }
                stickerRepository.upsertStickerViews(listOf(userStickerItem))

                // The source folder is deleted only after the copy and the upsert, so a second
                // call finds nothing left to move.
                FileUtils2.deleteRecursive(File(stickerDir, userStickerId.toString()))
            }
        }
    }

    // Download functions
    private fun downloadStockItem(param: TemplateLoader.DownloadStockParam) = stickerDownloader.downloadBridge(
        bridgeId = param.id,
        bridgeVersion = param.version,
        file = param.video,
        onStart = param.onStart,
        onEnd = param.onEnd,
        onError = param.onError,
    )

    /**
     * The Giphy id is also passed as the sticker title.
     */
    private fun downloadGiphyItem(param: TemplateLoader.DownloadGiphyParam) = stickerDownloader.downloadGiphySticker(
        stickerId = param.stickerId,
        giphyId = param.giphyId,
        giphyUrl = param.url,
        title = param.giphyId
    )

    /**
     * Passes the id and version through, together with the optional start, end and error
     * callbacks. This file always passes null for those callbacks.
     */
    private fun downloadStickerItem(param: TemplateLoader.DownloadStickerParam) = stickerDownloader.downloadSticker(
        stickerId = param.id,
        version = param.version,
        onStart = param.onStart,
        onEnd = param.onEnd,
        onError = param.onError,
    )

    /**
     * Uses the same parameter type as sticker downloads but calls the special filter download.
     */
    private fun downloadFilterItem(param: TemplateLoader.DownloadStickerParam) = stickerDownloader.downloadSpecialFilter(
        filterId = param.id,
        version = param.version,
        onStart = param.onStart,
        onEnd = param.onEnd,
        onError = param.onError,
    )

    /**
     * The param's isAutoDownload value is passed as isSimpleSync.
     */
    private fun downloadSoundData(param: TemplateLoader.DownloadAudioParam) = audioRepository.download(
        item = param.musicItem,
        soundInfo = param.soundInfo,
        isSimpleSync = param.isAutoDownload,
        categoryId = param.categoryId,
    )

    // Fetch functions
    private fun fetchStickerViews(id: Long) = stickerRepository.getStickersByCategory(id)
    /**
     * Result may be null or SpecialFilterView.EMPTY. The Filter branch treats both as "can't
     * find".
     */
    private fun fetchFilterView(id: Long) = filterRepository.getSpecialFilterView(id)
    /**
     * firstOrError turns the view stream into a Single. An empty stream becomes a
     * NoSuchElementException, which the caller's fallback then replaces.
     */
    private fun fetchSoundView(id: Long) = audioRepository.getSoundView(id).firstOrError()
    private fun fetchSoundInfo(id: Long) = audioRepository.getSoundInfo(id)
    /**
     * Takes the first sfx view, or errors on an empty stream, in the same way as fetchSoundView.
     */
    private fun fetchSfxView(id: Long) = audioRepository.getSfxView(id).firstOrError()
    private fun fetchSfxInfo(id: Long) = audioRepository.getSfxInfo(id)
    /**
     * The Long id is narrowed with toInt, which keeps only its low 32 bits.
     */
    private fun fetchBackgroundImage(id: Long) = backgroundRepository.getBackgroundById(id.toInt())

    // Extract functions
    private fun extractSoundId(data: CommonSoundData) = data.id
    /**
     * Sound and sfx downloads both yield CommonSoundData, and only its id is read to decide
     * success.
     */
    private fun extractSfxId(data: CommonSoundData) = data.id

    // Recovery functions
    private fun recoverSfxView(defaultView: SfxView, throwable: Throwable): ObservableSource<SfxView> {
        // The error is printed and then replaced by an empty SfxView, whose id is checked against
        // -1L by the caller.
        throwable.printStackTrace()
        // Emits exactly one SfxView, so blockingFirst in the Sfx branch gets a value instead of
        // throwing.
        return Observable.just(SfxView())
    }

    /**
     * Prints the error and emits a default SoundView, whose id the Sound branch then compares with
     * -1L.
     */
    private fun recoverSoundView(throwable: Throwable): ObservableSource<SoundView> {
        throwable.printStackTrace()
        return Observable.just(SoundView())
    }

    // Repository save/cache functions
    private fun saveSoundInfo(info: CommonSoundInfo) = audioRepository.saveSoundHistory(info)

    // Fallback functions
    private fun fallbackSoundInfo(model: DownloadModel, t: Throwable) = Single.just(SoundInfo(model.id))
    /**
     * Keeps the model id, so a later saveSoundInfo records history under the right sfx.
     */
    private fun fallbackSfxInfo(model: DownloadModel, t: Throwable) = Single.just(SfxInfo(model.id))
    private fun fallbackSoundView(t: Throwable) = Single.just(SoundView())
    private fun fallbackSfxView(t: Throwable) = Single.just(SfxView())
    private fun fallbackBridgeView(t: Throwable) = Single.just(BridgeView())
    /**
     * The id of -1 and the null source make the Background branch's takeIf reject this
     * placeholder.
     */
    private fun fallbackBackgroundImage(t: Throwable) = Single.just(BackgroundImage(StickerV2View.DownloadType.NONE, null, -1, "", null, null, -1))
    /**
     * The default asset then has to pass the id and version check in the VoiceChange branch.
     */
    private fun fallbackVoiceChangeAsset(t: Throwable) = Single.just(VoiceChangeAssetData())
    /**
     * EMPTY is excluded by the filter check, so a lookup error ends as "can't find filter".
     */
    private fun fallbackFilterView(t: Throwable) = Single.just(SpecialFilterView.EMPTY)
    /**
     * An empty list makes firstOrNull return null, which leads to the branch's "can't find"
     * handling.
     */
    private fun fallbackTransitionViews(t: Throwable) = Single.just<List<StickerV2View>>(listOf())
    private fun fallbackStickerViews(t: Throwable) = Single.just<List<StickerV2View>>(listOf())
    private fun fallbackStickerList(t: Throwable) = Single.just<List<StickerV2View>>(listOf())
    /**
     * The Text branch uses this empty list in the same way, and reports "can't find text" through
     * onDownloadError.
     */
    private fun fallbackTextViews(t: Throwable) = Single.just<List<StickerV2View>>(listOf())

}
