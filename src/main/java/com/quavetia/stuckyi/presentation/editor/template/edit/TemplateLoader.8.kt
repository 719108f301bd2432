package com.quavetia.stuckyi.presentation.editor.template.edit

import android.util.Size
import com.quavetia.plugin.media.codec.common.MediaSizeReader
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.CoverIOS
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.EffectMetaModel
import com.quavetia.stuckyi.data.template.converter.model.FilterMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.StickerRepository
import unnamed.TemplateRepository
import unnamed.VoiceChangeRepository
import unnamed.ai5
import unnamed.ch5
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5
import unnamed.wh5
import unnamed.ws5
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TemplateLoader {
    interface MediaInfoProvider {
        fun getMediaPlayInfos(): List<MediaPlayInfo>
    }

    interface TemplateLoadListener {
        fun onTemplateLoaded(templateMeta: TemplateMeta, it: Int)
    }

    interface DecorationListener {
        fun onLayerChanged(layer: Int)
        fun createDecorationView(decorationItem: DecorationItem): DecorationItemView
        fun createDecorationViewWithOptions(decorationItem: DecorationItem, layer: DecorationParam, isGif: Boolean): DecorationItemView
        fun applyTrim(providedTrim: DecorationTrim)
    }

    interface PlaybackSource {
        fun getSize(): SizeCompat
        fun getScale2(): Double
        fun refresh()
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    data class CoverResult(
        private val coverMeta: CoverMeta
    )

    class DownloadError(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    companion object {
        /**
         * A single thread shared by every loader, so tasks given this executor run one at a time.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    private var templateLoadListener: TemplateLoadListener? = null
    private var mediaInfoProvider: MediaInfoProvider? = null
    private var playbackSource: PlaybackSource? = null
    private var templateId: Long? = null

    lateinit var stickerRepository: StickerRepository
    lateinit var templateRepository: TemplateRepository
    lateinit var voiceChangeRepository: VoiceChangeRepository

    private val disposables: ci5 = ci5()

    /**
     * Scales a GIF sticker to the canvas from the size of the first file in its giphy folder. A
     * missing or empty folder, or any failure while reading, returns scale2 unchanged.
     */
    private fun getAnimationScale2(param: GiphyParam, scale2: Float): Float {
        try {
            val giphyFiles = File(param.directoryPath + "/" + param.item.meta.giphyID).listFiles() ?: return scale2

            if (giphyFiles.isEmpty()) {
                return scale2
            }

            // Only one file is measured. File.listFiles gives no fixed order, so the folder is
            // expected to hold files of the same size.
            val size: Size = MediaSizeReader.getSize(FileUri.from(giphyFiles.first().path).uri)

            val videoWidth = size.width.toFloat()
            val videoHeight = size.height.toFloat()

            // Example: a 1080x1920 canvas with a 480x270 video gives ws 2.25 and hs about 7.11.
            val ws = this.requireAdapter().getCanvasSize().width.toFloat() / videoWidth
            val hs = this.requireAdapter().getCanvasSize().height.toFloat() / videoHeight

            // Version 0 picks a rule from the canvas and video shapes. Other versions fit the
            // whole video inside by taking the smaller ratio, which is ws (2.25) in the example
            // above.
            return if (param.item.meta.version == 0) {
                // 가로가 더 긴 카드 처리
                if (this.requireAdapter().getCanvasSize().width >= this.requireAdapter().getCanvasSize().height) {
                    // 동영상의 짧은 변 기준으로 fit out 처리
                    if (videoWidth < videoHeight) {
                        // ws times width over height equals canvas width over video height. A
                        // 270x480 video on a 1920x1080 canvas gives 7.11 times 0.5625, which is
                        // about 4.0.
                        val adjustScale = scale2 * ws * (videoWidth / videoHeight)
                        adjustScale
                    } else {
                        val adjustScale = scale2 * ws
                        adjustScale
                    }
                } else {
                    // 동영상의 긴 변 기준으로 fit in 처리
                    if (videoWidth < videoHeight) {
                        // A portrait video on a portrait canvas takes the mean ratio, stretched by
                        // height over width and then halved.
                        val adjustScale = scale2 * (ws + hs) / 2f * (videoHeight / videoWidth) / 2f
                        adjustScale
                    } else {
                        // 가로가 긴 동영상의 경우 중간 값으로 처리
                        val adjustScale = scale2 * (ws + hs) / 2f
                        // For the 480x270 video on a 1080x1920 canvas this gives scale2 times
                        // (2.25 + 7.11) / 2, about 4.68.
                        adjustScale
                    }
                }
            } else {
                // fit in 처리
                if (ws < hs) {
                    // 가로 맞춤
                    val adjustScale = scale2 * ws
                    adjustScale
                } else {
                    // 세로 맞춤
                    val adjustScale = scale2 * hs
                    adjustScale
                }
            }
        } catch (e: Throwable) {
            // The failure is only printed. The caller still gets a usable scale.
            e.printStackTrace()
        }

        return scale2
    }

    /**
     * Cover effects whose download failed are left out by id. This passes no media infos and false
     * for addToTrack.
     */
    private fun loadCoverEffects(downloadErrorModels: List<DownloadModel>, meta: CoverMeta): rh5<CoverMeta> {
        val effects: List<EffectMetaModel> = meta.effects()
        val mediaPlayInfoList: List<MediaPlayInfo> = emptyList()
        val downloadErrorIds: List<Long> = downloadErrorModels.filterIsInstance<DownloadModel.Effect>().map { it.id }
        return loadEffects(effects, mediaPlayInfoList, executor, downloadErrorIds, false).z { meta }
    }

    /**
     * The mediator is released on success, error and completion alike.
     */
    private fun onCutOffDone(mediator: TemplateCutOffMediator, result: Boolean?) {
        mediator.release()
    }

    /**
     * An existing trim is kept, so calling this again for the same data changes nothing.
     */
    private fun applyAnimationTrim(data: AnimationData, mediaInfo: MediaPlayInfo, pair: Pair<String, Sticker>) {
        val (path, sticker) = pair
        if (data.trim != null) {
            return
        }
        // FrameOut animations end together with the media
        val startTimeUs = when (data.actionType) {
            // With worldEndTimeUs 10_000_000 and a duration of 500_000, the trim starts at
            // 9_500_000. Other actions start at the media offset.
            AnimationActionType.FrameOut -> mediaInfo.worldEndTimeUs - data.duration
            else -> mediaInfo.offsetTimeUs
        }
        data.trim = GroupTrim.create(
            mediaInfo,
            startTimeUs,
            data.duration,
            GroupTrim.Source(GroupTrim.createTrimList(path, sticker.items, isEffect = true)),
            0,
            TrimExpressionType.DRAWER,
            TrimType.Effect,
            ColorConstant.EFFECT_COLOR
        )
    }

    private fun fallbackBridgeOnError(e: Throwable): ai5<BridgeView> {
        return wh5.p(BridgeView())
    }

    private fun onCutOffError(mediator: TemplateCutOffMediator, e: Throwable) {
        mediator.release()
    }

    /**
     * Every pip track with a stock id takes its video path and mime type from the bridge view. A
     * failed lookup falls back to an empty BridgeView, so the model is still updated with that
     * view's values.
     */
    private fun sanitizeTracks(templateMeta: TemplateMeta): TemplateMeta {
        for (model: TemplateTrackModel in templateMeta.includedStockIdPipTrackList) {
            val stockID = model.stockID
            if (stockID != null) {
                val bridgeView = this.bridgeRepository.getBridgeView(stockID).s { e -> fallbackBridgeOnFailure(e) }.d()
                model.update(bridgeView.videoPath, bridgeView.mimeType)
            }
        }
        return templateMeta
    }

    /**
     * progressRangeList needs at least one entry. A null callback skips the report.
     */
    private fun reportFirstProgress(coverCallback: ((Float) -> Unit)?, progressRangeList: List<Float>, meta: CoverMeta) {
        coverCallback?.invoke(progressRangeList[0])
    }

    private fun onCutOffComplete(mediator: TemplateCutOffMediator) {
        mediator.release()
    }

    private fun addTrackMotions(trackMotionMetaModels: List<TrackMotionMetaModel>, list: List<*>) {
        for (model in trackMotionMetaModels) {
            this.requireAdapter().addTrackMotion(TrackMotionCreateParam(model.mediaHashId, model.animationModel))
        }
    }

    private fun fallbackBridgeOnFailure(e: Throwable): ai5<BridgeView> {
        return wh5.p(BridgeView())
    }

    /**
     * Text sizes use a scale of 1.0 when no playback source is set. renderBaseSize is null without
     * iOS cover meta. Texts whose download failed are skipped.
     */
    private fun loadCoverTexts(downloadErrorModels: List<DownloadModel>, meta: CoverMeta): rh5<CoverMeta> {
        val texts: List<TextMetaModel> = meta.texts()
        val coverMetaIOS: CoverIOS? = meta.coverMetaIOS
        val renderBaseSize = coverMetaIOS?.renderBaseSize
        val scale = playbackSource?.getScale2() ?: 1.0
        val downloadErrorIds: List<Long> = downloadErrorModels.filterIsInstance<DownloadModel.Text>().map { it.id }
        return loadTextModels(texts, renderBaseSize, scale, downloadErrorIds, true).z { meta }
    }

    private fun loadAnimationTrims(data: List<AnimationData>): rh5<*> {
        // Animation data without a trim adds nothing to the list.
        val trimList = data.mapNotNull { it.trim }.flatMap { it.source.trimList }
        return this.prepareSceneTrims(0L, trimList, false, false) { }.F()
    }

    private fun buildMediaPlayInfos(
        downloadErrorModels: List<DownloadModel>,
        templateMeta: TemplateMeta
    ): Pair<List<MediaPlayInfo>, TemplateMeta> {
        val canvasSize: SizeCompat = this.requireAdapter().getCanvasSize()
        val mediaOption = this.requireAdapter().getMediaOption()
        val provider = mediaInfoProvider
        return templateMeta.tracksToMediaPlayInfos(
            canvasSize,
            mediaOption,
            provider?.getMediaPlayInfos(),
            { trackInfo: TrackContentsIOS ->
                val directoryPath = templateMeta.directoryPath
                // Only background downloads count here. The ids are gathered again for each track.
                val downloadErrorIds: List<Long> =
                    downloadErrorModels.filterIsInstance<DownloadModel.Background>().map { it.id }
                createBackground(trackInfo, directoryPath, downloadErrorIds)
            },
            voiceChangeRepository::getAssetVersion
        ) to templateMeta
    }

    /**
     * Without a filter, or when its download failed, the trim is returned as is. A failed load or
     * apply also goes back to the trim through keepPipTrim.
     */
    private fun applyPipFilter(pipModel: PipMetaModel, downloadErrorIds: List<Long>, trim: PipTrim): rh5<PipTrim> {
        val filter: FilterMetaModel = pipModel.filter ?: return ph5.y(trim)
        if (downloadErrorIds.contains(filter.id)) {
            return ph5.y(trim)
        }
        return this.requireAdapter().loadSticker(filter.id)
            .v { pair -> applyFilterToPip(filter, trim, pair) }
            .B { e -> keepPipTrim(trim, e) }
            .z { trim }
    }

    private fun toUnit(list: List<*>) = Unit

    /**
     * Only videos whose track is marked as reversed are touched. Suspension is checked on each
     * item, so it stops the rest of the pass.
     */
    private fun applyReversePlay(pair: Pair<List<MediaPlayInfo>, TemplateMeta>): Pair<List<MediaPlayInfo>, TemplateMeta> {
        val (list, meta) = pair
        for (index in 0..list.lastIndex) {
            val info = list[index]
            if (!isSuspended() && info.videoResolution.isVideo && meta.isTrackReverseFrom(info.hash)) {
                val path = getReversePlayPath(info)
                if (path != null) {
                    try {
                        info.templateReversePlay(path)
                    } catch (e: RuntimeException) {
                        // drop the broken reverse file
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                        e.printStackTrace()
                    }
                }
            }
        }
        return list to meta
    }

    /**
     * progressRangeList needs at least two entries.
     */
    private fun reportSecondProgress(coverCallback: ((Float) -> Unit)?, progressRangeList: List<Float>, meta: CoverMeta) {
        coverCallback?.invoke(progressRangeList[1])
    }

    private fun applyFilterToPip(filterModel: FilterMetaModel, trim: PipTrim, pair: Pair<String, Sticker>): rh5<PipTrim> {
        val (path, sticker) = pair
        return this.requireAdapter().applyFilter(
            FilterApplyParam(path, sticker.items, filterModel.intensity, trim.source.mediaPlayInfo, false, -1L)
        )
    }

    private fun prepareCaptureMedia(
        pair: Pair<List<MediaPlayInfo>, TemplateMeta>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        val (list, meta) = pair
        // When nothing carries capture data, the pair is passed on without preparing captures.
        if (!list.any { it.videoResolution.captureData != null }) {
            return ph5.y(list to meta)
        }
        return this.requireAdapter().prepareCaptures(list)
            .z { infos -> applyCaptureFrames(infos) }
            .z { infos -> pairWithMeta(meta, infos) }
    }

    private fun keepPipTrim(trim: PipTrim, e: Throwable): rh5<PipTrim> {
        return ph5.y(trim)
    }

    // Replaces captured media with a frame taken from the media it was captured from
    private fun applyCaptureFrames(infos: List<MediaPlayInfo>): List<MediaPlayInfo> {
        // The result starts as a copy, so the source lookups below always read the original
        // entries and never an already replaced one. Size and order stay the same.
        val result = ArrayList<MediaPlayInfo>()
        result.addAll(infos)
        infos.forEachIndexed { index, info ->
            val captureData: CaptureData? = info.videoResolution.captureData
            if (captureData != null) {
                // The source must be in the same list, matched by hash. Without it, the item is
                // kept unchanged.
                val source = infos.firstOrNull { it.hash == captureData.sourceMediaHash }
                if (source != null) {
                    result[index] = info.copy(
                        true,
                        CartoonProcessor.createCaptureInfo(
                            source,
                            captureData.captureTimeUs,
                            info.videoResolution.srcFilePath,
                            false,
                            captureData.typeFlag
                        ).videoResolution
                    )
                }
            }
        }
        return result.toList()
    }

    private fun loadEffects(
        effectModel: List<EffectMetaModel>,
        mediaPlayInfoList: List<MediaPlayInfo>,
        service: ExecutorService,
        downloadErrorIds: List<Long>,
        addToTrack: Boolean
    ): ph5<Unit> {
        // Effects whose download failed are filtered out before any sticker loads.
        return sh5.Y(effectModel)
            .K { model -> isEffectAvailable(downloadErrorIds, model) }
            .o { model -> loadEffectSticker(model) }
            .i0(ws5.b(service))
            .g0 { triple -> toEffectPair(mediaPlayInfoList, triple) }
            .U { pair -> createEffectTrims(addToTrack, pair) }
            .i0(ch5.d())
            .E { list -> applyEffectTrims(list) }
            .E { list -> notifyEffectsApplied(list) }
            .i0(ws5.b(service))
            .O0()
            .q { list -> effectsToUnit(list) }
            .F()
    }

    /**
     * A failed sticker load becomes Sticker.EMPTY and the error is dropped.
     */
    private fun emptySticker(t: Throwable): rh5<Pair<String, Sticker>> {
        return ph5.y("" to Sticker.EMPTY)
    }
}
