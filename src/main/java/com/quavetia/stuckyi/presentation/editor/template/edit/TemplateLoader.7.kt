package com.quavetia.stuckyi.presentation.editor.template.edit

import android.util.Range
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.BridgeRepository
import unnamed.StickerRepository
import unnamed.VoiceChangeRepository
import unnamed.ci5
import unnamed.lh5
import unnamed.ph5
import unnamed.rh5
import unnamed.ws5
import java.io.File
import java.util.concurrent.Executors

class TemplateLoader {
    /** Cover metadata result */
    data class CoverResult(private val coverMeta: CoverMeta)

    private val disposables = ci5()
    private var templateLoadListener: TemplateLoadListener? = null
    private var cutOffProvider: CutOffMediatorProvider? = null
    private var cachedId: Long? = null

    lateinit var stickerRepository: StickerRepository
    lateinit var bridgeRepository: BridgeRepository
    lateinit var voiceChangeRepository: VoiceChangeRepository

    /**
     * Completion callback — invoked after the template meta has been loaded.
     */
    private var completionCallback: (() -> Unit)? = null

    private fun loadBaseTrackAnimations(
        meta: TemplateMeta,
        infoList: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>
    ): ph5<Unit> {
        val trackMotionMetaModels = meta.baseTrackAnimations(infoList)
        // No base track animations means there is nothing to load, so the chain below is never
        // built.
        if (trackMotionMetaModels.isEmpty()) {
            val single = ph5.y(Unit)
            return single
        }
        val animationDataList = ArrayList<Pair<MediaPlayInfo, AnimationData>>()
        for (model in trackMotionMetaModels) {
            // Models with no clip of the same hash are skipped entirely.
            val info = infoList.firstOrNull { it.hash == model.mediaHashId }
            if (info != null) {
                val iterator = model.animationModel.animationList.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    // Entries whose sticker failed to download are removed from the model's own
                    // list in place. trackMotionMetaModels, passed on later, no longer holds them.
                    if (downloadErrorIds.contains(data.id)) {
                        iterator.remove()
                    }
                    // The matching iOS animation is found by action type. Without a match, the
                    // duration is left as it is.
                    val ios = model.animationModelIOS.animations.firstOrNull {
                        it.animationActionType == data.actionType
                    }
                    // Full-time animations span the whole clip
                    if (ios?.isFullTime == true) {
                        // A full-time animation lasts the whole clip, not counting its transition.
                        data.duration = info.durationWithoutTransition
                    }
                    animationDataList.add(info to data)
                }
            }
        }
        // Each collected pair goes through buildAnimationTrim. The results then reach
        // addTrackMotions and loadTrimSources, and the outcome is reduced to Unit.
        val single = lh5.c0(animationDataList)
            .X { pair -> buildAnimationTrim(this, pair) }
            .X0()
            .F()
            .q { list -> addTrackMotions(trackMotionMetaModels, this, list) }
            .v { list -> loadTrimSources(this, list) }
            .z { list -> ignoreResult(list) }
            .A(ws5.c())
        return single
    }

    companion object {
        /**
         * Shared by every TemplateLoader, so all tasks on it run one at a time.
         */
        private val executor = Executors.newSingleThreadExecutor()

        private fun loadPipTrack(
            loader: TemplateLoader,
            range: Range<Float>?,
            templateMeta: TemplateMeta,
            styleTempMediaHashSet: MutableSet<Int>,
            progressFactory: ((Range<Float>) -> Any?)?,
            downloadErrorIds: List<Long>,
            value: IndexedValue<PipMetaModel>
        ): rh5<PipTrim> {
            val (index, pipModel) = value
            val adapter = loader.requireAdapter()
            val setUpInfo: (MediaPlayInfo) -> Unit = { info ->
                val trackModel = templateMeta.getTrackModel(pipModel.iosMetaIndex, TrackPosition.PIP)
                var mediaHashId: Int
                if (loader.isStyleTemplate()) {
                    // Keep media hashes unique across the tracks of a style template
                    mediaHashId = trackModel.mediaHashId
                    // Style templates can reuse a track's hash, so it is bumped until unused. With
                    // the set holding {5, 6} and a track hash of 5, this track gets 7. The set is
                    // shared by all pip tracks of one load, so the order the tracks are set up
                    // decides which one keeps the original hash.
                    while (styleTempMediaHashSet.contains(mediaHashId)) {
                        mediaHashId++
                    }
                    styleTempMediaHashSet.add(mediaHashId)
                } else {
                    mediaHashId = trackModel.mediaHashId
                }
                info.videoResolution.hash = mediaHashId
                info.trimInfo.trimStartTimeUs = pipModel.trackContents.trim.startOffset.timeUs
                info.trimInfo.trimEndTimeUs = info.trimInfo.trimStartTimeUs + pipModel.duration
                if (pipModel.fillMode == null) {
                    info.transform.scale = pipModel.trackContents.scale
                    info.transform.translateX = pipModel.trackContents.translation[0].toFloat()
                    info.transform.translateY = pipModel.trackContents.translation[1].toFloat()
                }
                val volume = pipModel.trackContents.volume
                if (volume != null) {
                    // A missing volume keeps the clip's current amp rate.
                    info.audioAmpRate = volume.toDouble()
                }
                val speed = pipModel.trackContents.speed
                if (speed != null) {
                    // A missing speed keeps the clip's current speed.
                    info.speed = speed.toFloat()
                }
                info.chromakeyData = pipModel.chromakeyData
                info.imageDetailParam = pipModel.customFilter
                info.contentTargetType = pipModel.validContentTargetType
                if (info.videoResolution.isVideo && pipModel.trackContents.reverse) {
                    val reversePath = loader.getReversePlayPath(info)
                    if (reversePath != null) {
                        try {
                            info.templateReversePlay(reversePath)
                        } catch (e: RuntimeException) {
                            // If switching to reverse fails, the reverse file is deleted and the
                            // error is only printed, so loading goes on.
                            val file = File(reversePath)
                            if (file.exists()) {
                                file.delete()
                            }
                            e.printStackTrace()
                        }
                    }
                }
            }
            var progressCallback: Function1<*, *>? = null
            if (range != null && templateMeta.pipTrackSize() > 0) {
                // Split the progress range evenly between the pip tracks
                val step = (range.upper - range.lower) / templateMeta.pipTrackSize()
                val pipRange = Range(range.lower + index * step, range.lower + step * (index + 1))
                if (progressFactory != null) {
                    progressCallback = progressFactory.invoke(pipRange) as Function1<*, *>?
                }
            }
            // Cut-off runs first, then the filter, then the motion chain. Each step receives the
            // trim from the step before it.
            return adapter.createPipTrim(PipTrimCreateParam(pipModel, true, setUpInfo, progressCallback))
                .v { trim -> loadPipCutOff(loader, templateMeta, trim) }
                .v { trim -> applyPipFilter(pipModel, downloadErrorIds, loader, trim) }
                .v { trim -> buildPipMotionChain(pipModel, downloadErrorIds, loader, trim) }
        }

        /**
         * A mask is needed only when a cut-off mediator exists and the clip has no mask file yet.
         */
        private fun needsSegmentationMask(loader: TemplateLoader, info: MediaPlayInfo): Boolean =
            loader.cutOffProvider?.cutOffMediator() != null && info.videoResolution.imageSegMaskFilePath == null

        private fun prepareStickerSource(
            loader: TemplateLoader,
            downloadErrorModels: List<DownloadModel>,
            meta: CoverMeta
        ): rh5<CoverMeta> {
            val stickers = meta.stickers()
            val baseSize = meta.coverMetaIOS?.renderBaseSize
            val downloadErrorIds = downloadErrorModels
                .filterIsInstance<DownloadModel.Sticker>()
                .map { it.id }

            // The sticker ids that failed to download are passed along, and the chain yields the
            // same cover meta.
            return loader.buildStickerSequence(stickers, baseSize, downloadErrorIds, true)
                .z { meta }
        }

        private fun loadPipCutOff(loader: TemplateLoader, templateMeta: TemplateMeta, trim: PipTrim): rh5<PipTrim> {
            val mediaPlayInfo = trim.source.mediaPlayInfo
            // Only still images marked as cut-off are processed, and only while a cut-off mediator
            // exists.
            if (mediaPlayInfo.videoResolution.isImage && mediaPlayInfo.isCutoff &&
                loader.cutOffProvider?.cutOffMediator() != null
            ) {
                val model = templateMeta.allTrackList.firstOrNull {
                    it.mediaHashId == mediaPlayInfo.hash && mediaPlayInfo.isCutoff
                }
                if (model != null && model.localCutOffFilePath != null) {
                    mediaPlayInfo.videoResolution.cutoffFilePath = model.localCutOffFilePath
                }
                // Reuse an existing cut-off image when its file is still there
                if (mediaPlayInfo.videoResolution.cutoffFilePath != null &&
                    File(mediaPlayInfo.videoResolution.cutoffFilePath!!).exists()
                ) {
                    return loader.cutOffProvider?.cutOffMediator()
                        ?.applyCutOff(mediaPlayInfo.videoResolution.cutoffFilePath!!, mediaPlayInfo)
                        ?.q { applied -> clearCutOffOnFailure(mediaPlayInfo, applied) }
                        ?.B { error -> clearCutOffOnError(mediaPlayInfo, error) }
                        ?.z { trim }
                        ?: ph5.y(trim)
                }
                // A stale or missing cut-off path is cleared before a new segmentation is
                // requested.
                mediaPlayInfo.videoResolution.cutoffFilePath = null
                val mediator = loader.cutOffProvider?.cutOffMediator()
                if (mediator != null) {
                    // The mediator is released on result, on error and on completion, so each path
                    // frees it.
                    return mediator.prepareSegmentation(mediaPlayInfo, loader.requireAdapter().getTemplateSize())
                        .v { compat -> segmentForTemplate(mediator, templateMeta, compat) }
                        .v { result -> applySegmentationResult(mediaPlayInfo, loader, result) }
                        .q { applied -> releaseMediatorOnResult(mediator, applied) }
                        .n { error -> releaseMediatorOnError(mediator, error) }
                        .l { releaseMediatorOnComplete(mediator) }
                        .z { trim }
                }
                return ph5.y(trim)
            }
            return ph5.y(trim)
        }

        private fun pairTextStyle(
            style: DecorationTextStyle,
            item: DecorationTextItem
        ): Pair<DecorationTextStyle, DecorationTextItem> = style to item

        private fun clearDecorationTrims(
            loader: TemplateLoader,
            pair: Pair<List<*>, TemplateMeta>
        ): Pair<List<*>, TemplateMeta> {
            val (list, meta) = pair
            // Both decoration and mosaic trims are cleared, and the pair is passed on unchanged.
            loader.requireAdapter().clearTrims(TrimType.Decoration)
            loader.requireAdapter().clearTrims(TrimType.Mosaic)
            return list to meta
        }

        private fun clearCutOffOnFailure(info: MediaPlayInfo, applied: Boolean) {
            if (!applied) {
                info.videoResolution.cutoffFilePath = null
            }
        }

        private fun registerTextStyle(engine: KuruEngineWrapper, trim: Trim, pair: Pair<*, *>) {
            // The first item must be a SnowTextStyle and the second a DecorationTextItem; anything
            // else throws ClassCastException.
            val style = pair.first as SnowTextStyle
            val item = pair.second as DecorationTextItem
            engine.textResourceProvider.e(trim.id, style, item)
        }

        private fun toLoadResult(pair: Pair<List<*>, TemplateMeta>): TemplateLoadResult {
            val (list, meta) = pair
            return TemplateLoadResult(list, meta)
        }

        private fun notifyCoverProgress(
            progressFactory: ((Range<Float>) -> Any?)?,
            progressRangeList: List<Range<Float>>,
            meta: CoverMeta
        ) {
            // Only the third range is used for the cover, so the list must hold at least three
            // ranges.
            progressFactory?.invoke(progressRangeList[2])
        }

        private fun clearCutOffOnError(info: MediaPlayInfo, error: Throwable): rh5<Boolean> {
            info.videoResolution.cutoffFilePath = null
            return ph5.y(false)
        }

        private fun onTemplateLoadError(loader: TemplateLoader, error: Throwable) {
            error.printStackTrace()
            // On a load error, the mediator's running flag is reset to false.
            loader.cutOffProvider?.cutOffMediator()?.runningFlag()?.set(false)
        }

        private fun clearCoverDecorationTrims(loader: TemplateLoader, meta: CoverMeta): CoverMeta {
            loader.requireAdapter().clearTrims(TrimType.Decoration)
            loader.requireAdapter().clearTrims(TrimType.Mosaic)
            return meta
        }

        private fun registerLoadedTexture(adapter: CutOffMediatorProvider, displayObject: GLDisplayObject) {
            adapter.registerTextureIds(listOf(displayObject.loadTextureId()))
        }

        private fun invokeCompletion(loader: TemplateLoader, meta: TemplateMeta) {
            loader.completionCallback?.invoke()
        }

        private fun toCoverResult(meta: CoverMeta): CoverResult = CoverResult(meta)

        private fun segmentForTemplate(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            compat: SizeCompat
        ): rh5<SegmentationResultInfo> {
            val templateId = templateMeta.templateId
            // A template with no id is sent as "-1".
            return mediator.requestSegmentation(false, true, (templateId ?: -1L).toString())
        }

        private fun loadTemplateTracks(loader: TemplateLoader, meta: TemplateMeta): rh5<*> =
            loader.requireAdapter().loadTemplate(meta)

        private fun logError(error: Throwable) {
            error.printStackTrace()
        }

        private fun applySegmentationResult(
            info: MediaPlayInfo,
            loader: TemplateLoader,
            result: SegmentationResultInfo?
        ): rh5<Boolean>? {
            // Fall back to the original file when segmentation gave no path
            val path = if (result != null && result.infoList.isNotEmpty() && result.infoList[0].path.isNotEmpty()) {
                result.infoList[0].path
            } else {
                info.originalfilepath
            }
            return loader.cutOffProvider?.cutOffMediator()?.applyCutOff(path, info)
        }

        private fun buildAnimationTrim(
            loader: TemplateLoader,
            pair: Pair<MediaPlayInfo, AnimationData>
        ): rh5<AnimationData> {
            val (info, data) = pair
            return loader.requireAdapter().loadSticker(StickerPrepareParam(data.id, null, true))
                .q { result -> applyAnimationTrim(data, info, result) }
                .z { data }
        }

        private fun resolveStockTracks(loader: TemplateLoader, meta: TemplateMeta): TemplateMeta {
            for (model in meta.includedStockIdTrackList) {
                // Tracks without a stock id keep their current media.
                if (model.stockID == null) {
                    continue
                }
                val repository = loader.bridgeRepository
                // The result is cast to BridgeView, and the track takes that view's video path and
                // mime type.
                val view = repository.getBridge(model.stockID!!).s { error -> fallbackBridgeOnError(error) }.d() as BridgeView
                model.update(view.videoPath, view.mimeType)
            }
            return meta
        }
    }

    interface PlaybackSource {
        val size: SizeCompat?
        val scale2: Double
        fun refresh()
    }

    interface TemplateLoadListener {
        fun onTemplateLoaded(template: TemplateMeta, imageCount: Int)
    }

    data class TrackMotionCreateParam(val mediaHash: Int, val animationModel: AnimationModel)

    interface DecorationAdapter {
        fun createDecorationView(item: DecorationItem): DecorationItemView?

        fun createDecorationViewWithOptions(
            item: DecorationItem,
            options: DecorationViewOptions,
            needTouch: Boolean
        ): DecorationItemView

        fun applyTrim(trim: DecorationTrim)

        fun onLayerChanged(layerIndex: Int)
    }
}
