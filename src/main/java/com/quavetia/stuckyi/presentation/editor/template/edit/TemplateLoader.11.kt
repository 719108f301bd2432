package com.quavetia.stuckyi.presentation.editor.template.edit

import android.util.Range
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.TransitionLocalSource
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import java.util.concurrent.Executors
import unnamed.AndroidSchedulers
import unnamed.BackgroundRepository
import unnamed.CompositeDisposable
import unnamed.DensityUtils
import unnamed.EffectCategory
import unnamed.Maybe
import unnamed.MaybeSource
import unnamed.Observable
import unnamed.Schedulers
import unnamed.Single
import unnamed.SingleSource
import unnamed.VoiceChangeRepository
import unnamed.addTo

class TemplateLoader {
    companion object {
        private val executor = Executors.newSingleThreadExecutor()

        private fun toFilterTriple(
            filterMetaModel: FilterMetaModel,
            pair: Pair<String, Sticker>,
        ) = Triple(filterMetaModel, pair.first, pair.second)

        private fun soundFallback(error: Throwable): SingleSource<SoundView> = Single.just(SoundView())

        private fun sfxFallback(error: Throwable): SingleSource<SfxView> = Single.just(SfxView())

        private fun toInfoPair(
            infos: List<MediaPlayInfo>,
            templateMeta: TemplateMeta,
            unit: Unit,
        ) = infos to templateMeta

        // True when any of the given media carries the filter's media hash.
        private fun containsMediaHash(
            mediaPlayInfoList: List<MediaPlayInfo>,
            triple: Triple<FilterMetaModel, String, Sticker>,
        ) = mediaPlayInfoList.any { it.hash == triple.first.mediaHashId }
    }

    interface DecorationListener {
        fun onDecorationTrimAdded(trim: DecorationTrim)
        fun findItemView(item: DecorationItem): DecorationItemView
        fun createItemView(item: DecorationItem, param: DecorationParam, select: Boolean): DecorationItemView
        fun onDecorationCountChanged(count: Int)
    }

    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    interface PreviewSizeProvider {
        fun getRatio(): Double
        fun getSize(): SizeCompat
        fun invalidate()
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel,
    )

    private var listener: TemplateLoadListener? = null
    private var adapter: MediaInfoProvider? = null
    private var cachedId: Long? = null
    private var onStyleLoad: ((Long, Boolean) -> Unit)? = null
    lateinit var backgroundRepository: BackgroundRepository
    lateinit var voiceChangeRepository: VoiceChangeRepository
    private val disposable = CompositeDisposable()

    data class CoverResult(
        private val coverMeta: CoverMeta
    )

    fun loadCover(
        coverMeta: CoverMeta,
        downloadErrorModels: List<DownloadModel>,
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)?,
    ): Maybe<CoverResult> {
        // Cover loading is split into three equal thirds of progress, one range per stage, for
        // example 0.33 to 0.66 for stage two.
        val stages = listOf(Range(0.0f, 0.33f), Range(0.33f, 0.66f), Range(0.66f, 1.0f))
        // onCoverLoadStart runs on the subscribing thread. The three load stages then run on io,
        // and the meta is applied on the main thread.
        return Maybe.just(coverMeta)
            .doOnSuccess { onCoverLoadStart(it) }
            .observeOn(Schedulers.io())
            .flatMap { loadCoverStageOne(downloadErrorModels, it) }
            .doOnSuccess { onCoverStageOneDone(trackMotionProgress, stages, it) }
            .flatMap { loadCoverStageTwo(downloadErrorModels, it) }
            .doOnSuccess { onCoverStageTwoDone(trackMotionProgress, stages, it) }
            .flatMap { loadCoverStageThree(downloadErrorModels, it) }
            .doOnSuccess { onCoverStageThreeDone(trackMotionProgress, stages, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .map { applyCoverMeta(it) }
            .map { toCoverResult(it) }
            .doOnError { logCoverError(it) }
    }

    fun applyTextStyle(
        trim: Trim<*>,
        item: DecorationTextItem,
        displayObject: GLDisplayObject,
    ) {
        // This returns silently when the audio controller or engine is unavailable, and no style
        // is applied.
        val adapter = requireAdapter()
        val provider = adapter.getAudioController() ?: return
        val engine = adapter.getEngine() ?: return
        val textStyle = item.textStyle
        when (textStyle) {
            is SnowTextStyle -> {
                // The style is built on the provider's scheduler. The subscription is tracked in
                // disposable so it can be cleared together with the others.
                Maybe.fromCallable { buildSnowTextStyle(textStyle, item) }
                    .subscribeOn(provider)
                    .subscribe { applySnowTextStyle(engine, trim, it) }
                    .addTo(disposable)
            }
            is CaptionTextStyle -> {
                Maybe.fromCallable { displayObject.createTexture() }
                    .subscribeOn(provider)
                    .subscribe { applyCaptionTexture(adapter, it) }
                    .addTo(disposable)
            }
        }
    }

    fun applyTransitions(
        templateMeta: TemplateMeta,
        mediaPlayInfoList: List<MediaPlayInfo>,
        isPreview: Boolean,
        downloadErrorIds: List<Long>
    ): Boolean {
        val adapter = requireAdapter()

        var isApplied = false

        // The list must not be empty, because reading the element at lastIndex of an empty list
        // throws IndexOutOfBoundsException.
        val lastMediaPlayInfoHash = mediaPlayInfoList[mediaPlayInfoList.lastIndex].hash

        // Pending loading is cancelled before the transition trims are created.
        adapter.cancelLoading()

        // Transitions whose download failed are dropped before any sticker lookup.
        templateMeta.transitions(mediaPlayInfoList)
            .filterNot { downloadErrorIds.contains(it.meta.transitionId) }
            .forEach { transition ->
                if (transition.mediaHashId == lastMediaPlayInfoHash) {
                    // A transition anchored to the last media is never turned into a trim.
                    return@forEach
                }

                val transitionModel = if (transition.meta.transitionId != null && transition.meta.type == "server") {
                    val (path, sticker) = adapter.loadSticker(
                        StickerPrepareParam(transition.meta.transitionId!!, null, false)
                    )
                        .onErrorResumeNext { error: Throwable ->
                            emptyStickerOnError(error)
                        }
                        .blockingGet(Pair("", Sticker.EMPTY))

                    // An empty path means no sticker was obtained, so the transition degrades to
                    // NONE instead of failing the whole template.
                    if (path.isEmpty()) {
                        TransitionModel.create(TransitionTrim.TransitionType.NONE, null, null)
                    } else {
                        TransitionModel.fromSticker(sticker, null)
                    }
                } else {
                    transition.meta.transitionModel
                }.let {
                    if (it.resourceType.isLocal()) {

                        // This cast relies on every local resource type carrying a
                        // TransitionLocalSource. Any other source type throws ClassCastException
                        // here.
                        val trans = it.source as TransitionLocalSource

                        val stickerList = getStickerRepository()
                            .getCategoryMap()[EffectCategory.TRANSITION]
                            ?.getStickerSubject()
                            ?.value

                        // Migration runs only when the source asks for it and the transition
                        // category has a loaded, non-empty sticker list. Otherwise the model is
                        // used unchanged.
                        if (trans.needMigration() && !stickerList.isNullOrEmpty()) {
                            TransitionModel.migrate(stickerList, it, trans.type)
                        } else {
                            it
                        }
                    } else {
                        it
                    }
                }

                adapter.createTransitionTrim(
                    TransitionTrimCreateParam(
                        transition.mediaHashId,
                        transitionModel,
                        transition.duration,
                        !hasPrepareListener(),
                        isSelected = false
                    )
                )
                // This is true if at least one transition trim was created, and false when every
                // transition was filtered out or skipped.
                isApplied = true

                if (isPreview) {
                    passTransitionModel(transitionModel)
                }
            }

        return isApplied
    }

    fun loadStyle(
        cachedId: Long,
        styleAdapter: MediaInfoProvider,
        onStyleLoad: (Long, Boolean) -> Unit,
        templateMeta: TemplateMeta,
        downloadErrorModels: List<DownloadModel>,
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)?,
    ): Maybe<LoadResult> {
        // These fields must be set before loadTemplate runs, because later steps reach the
        // provider through requireAdapter.
        this.adapter = styleAdapter
        this.cachedId = cachedId
        this.onStyleLoad = onStyleLoad
        val info = styleAdapter.getMediaPlayInfos()
            .filterNot { it.videoResolution.isStyle() }
        templateMeta.initStyleConverter(
            cachedId,
            info
        )
        return loadTemplate(
            templateMeta,
            downloadErrorModels,
            trackMotionProgress
        )
    }

    fun loadTemplate(
        templateMeta: TemplateMeta,
        downloadErrorModels: List<DownloadModel>,
        trackMotionProgress: ((Range<Float>) -> (Float) -> Float)?,
    ): Maybe<LoadResult> {

        // Track motion progress starts at 0.5. With PIP tracks, main tracks report into 0.5 to
        // 0.85 and PIP track motions into 0.85 to 1. Without them, main tracks take 0.5 to 1 and
        // the second stage is null.
        val trackMotionStage0: Range<Float>
        val trackMotionStage1: Range<Float>?
        if (templateMeta.pipTrackSize() > 0) {
            trackMotionStage0 = Range(0.5f, 0.85f)
            trackMotionStage1 = Range(0.85f, 1f)
        } else {
            trackMotionStage0 = Range(0.5f, 1f)
            trackMotionStage1 = null
        }

        return Maybe.just(templateMeta)
            .doOnSuccess {
                onTemplateLoadStart(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .flatMap { meta ->
                loadTemplateSources(meta)
            }.observeOn(Schedulers.io())
            .map {
                attachTemplateMeta(it)
            }.map {
                loadTemplateResources(it)
            }
            .map { meta ->
                buildMediaPlayInfos(downloadErrorModels, meta)
            }
            .map {
                forwardAnimationDataPair(it)
            }
            .flatMap {
                reportStartProgress(it)
            }.flatMap { initPair ->
                loadTrackTrims(trackMotionProgress, trackMotionStage0, initPair)
            }.flatMap { transCoverPair ->
                applyDownloadedTransitions(downloadErrorModels, transCoverPair)
            }
            .doOnSuccess {
                applyStyleOutro(it)
            }
            .flatMap { textPair ->
                prepareEffects(downloadErrorModels, textPair)
            }
            .flatMap { pairWithEffects ->
                prepareFilterResources(downloadErrorModels, pairWithEffects)
            }.flatMap { pairWithStickers ->
                prepareTextTrims(downloadErrorModels, pairWithStickers)
            }.flatMap { pairWithSounds ->
                prepareStickerTrims(downloadErrorModels, pairWithSounds)
            }.observeOn(Schedulers.io())
            .flatMap { mediaPlayInfoWithSegments ->
                prepareTrackMotions(
                    downloadErrorModels,
                    trackMotionStage1,
                    trackMotionProgress,
                    mediaPlayInfoWithSegments
                )
            }
            .flatMap {
                retryGiphyDownloads(downloadErrorModels, it)
            }.flatMap {
                retryTrackMotionDownloads(downloadErrorModels, it)
            }.flatMap {
                prepareAndCollect(it)
            }.flatMap {
                processMediaPlayInfos(it)
            }
            .flatMap {
                processImageSegments(it)
            }.observeOn(AndroidSchedulers.mainThread()).map {
                clearTrimTypesForPair(it)
            }.map {
                toTrimMetaPair(it)
            }.doOnError { e ->
                resetCutOffFlagOnError(e)
            }
    }

    private fun loadFilter(
        filterMetaModel: FilterMetaModel,
    ) = requireAdapter()
        .getFilter(filterMetaModel.id)
        .map {
            toFilterTriple(filterMetaModel, it)
        }

    private fun createStyleParam(
        mediaPlayInfoList: List<MediaPlayInfo>,
        triple: Triple<FilterMetaModel, String, Sticker>,
    ): MaybeSource<Unit> {
        val (filterMetaModel, filter, sticker) = triple
        // When no media matches the filter's hash, info is null and the filter trim is created
        // without a media target.
        val info = mediaPlayInfoList.firstOrNull { it.hash == filterMetaModel.mediaHashId }
        return requireAdapter()
            .addFilterTrim(
                FilterTrimCreateParam(
                    filter,
                    sticker.items,
                    filterMetaModel.intensity,
                    info,
                    false,
                    -1L
                )
            )
    }

    private fun buildStickerSequence(
        stickerMetaModels: List<StickerMetaModel>,
        mediaSources: DoubleArray?,
        downloadErrorIds: List<Long>,
        showIntrinsicSize: Boolean,
    ): Maybe<Unit> {
        // 1 dp converted to pixels for the current display density.
        val maxCompatSize = DensityUtils.dpToPx(1.0f)

        // With no sticker models or no media sources, this completes at once with Unit so the
        // template chain keeps going.
        return if (stickerMetaModels.isNotEmpty() && mediaSources != null) {
            // withIndex keeps each model's original position even after failed downloads are
            // filtered out.
            Observable.fromIterable(stickerMetaModels.withIndex())
                .filter {
                    isStickerAvailable(downloadErrorIds, it)
                }
                .flatMapMaybe {
                    loadStickerForTrim(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapMaybe {
                    addDecorationImage(
                        mediaSources,
                        maxCompatSize,
                        showIntrinsicSize,
                        it,
                    )
                }
                .toList()
                .map { ignoreErrors(it) }
                .toMaybe()
        } else {
            Maybe.just(Unit)
        }
    }

    private fun addSoundTrims(templateMeta: TemplateMeta, downloadErrorIds: List<Long>) {
        val utils = requireAdapter()
        val soundMetaModels =
            templateMeta.sounds(
                utils.getMediaInfos(),
                voiceChangeRepository::findVoiceChangeAsset
            )
        // Sounds whose download failed are skipped entirely.
        val validModels =
            soundMetaModels.filterNot { downloadErrorIds.contains(it.id) }
        validModels.forEach { model ->
            val audioType: AudioTrim.AudioType =
                when {
                    // A non-empty movie file path takes precedence over the sound type, so a SOUND
                    // model extracted from video still becomes VIDEO_TO_AUDIO.
                    !model.movieResFilePath.isNullOrEmpty() -> AudioTrim.AudioType.VIDEO_TO_AUDIO
                    model.type == SoundView.SoundType.SOUND -> AudioTrim.AudioType.NONE
                    else -> AudioTrim.AudioType.EFFECT
                }
            val common: CommonSoundData =
                if (model.type == SoundView.SoundType.SOUND) {
                    // These blocking lookups fall back to an empty SoundView or SfxView on error,
                    // so a failed lookup still produces an audio trim.
                    utils.getSoundView(model.id)
                        .onErrorResumeNext { e: Throwable -> soundFallback(e) }
                        .blockingGet()
                } else {
                    utils.getSfxView(model.id)
                        .onErrorResumeNext { e: Throwable -> sfxFallback(e) }
                        .blockingGet()
                }
            // Without a movie file, the path is taken from the sound data, which may be the empty
            // fallback.
            val path: String? =
                if (model.movieResFilePath.isNullOrEmpty()) {
                    utils.getMusicPath(common)
                } else {
                    model.movieResFilePath
                }
            utils.registerDownloadParam(
                AudioTrimCreateParam(
                    model.startPresentationTimeUs,
                    path,
                    model.name.orEmpty(),
                    model.startPresentationTimeUs,
                    model.trimDuration,
                    model.audioStartPresentationTimeUs,
                    model.duration,
                    model.totalDuration,
                    model.audioAmpRate,
                    model.fadeIn,
                    model.fadeOut,
                    audioType,
                    0,
                    model.order?.toInt() ?: -1,
                    null,
                    hasPrepareListener(),
                    model.speed,
                    model.pitch,
                    model.internalSourceType ?: AudioTrim.InternalSourceType.NONE,
                    model.epidemicRecordingId,
                    model.fadeInDuration,
                    model.fadeOutDuration,
                    model.voiceChangeAssetId,
                    model.voiceChangeAssetPath,
                    null
                )
            )
        }
    }

    private fun retryGiphyDownloads(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        // Only Giphy download failures are retried here. Track motion failures are retried in the
        // next step.
        return downloadErrorModels
            .filterIsInstance<DownloadModel.Giphy>()
            .map { it.id }
            .let { ids ->
                loadTemplateDownloads(templateMeta, ids)
            }.map {
                toInfoPair(infos, templateMeta, it)
            }
    }

    private fun retryTrackMotionDownloads(
        downloadErrorModels: List<DownloadModel>,
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>,
    ): MaybeSource<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (infos, templateMeta) = pair
        // Only TrackMotion failures are retried, and their animations are rebuilt against the
        // current media list.
        return downloadErrorModels
            .filterIsInstance<DownloadModel.TrackMotion>()
            .map { it.id }
            .let { ids -> buildTrackMotionAnimations(templateMeta, infos, ids) }
            .map {
                pairInfosWithTemplate(infos, templateMeta, it)
            }
    }
}
