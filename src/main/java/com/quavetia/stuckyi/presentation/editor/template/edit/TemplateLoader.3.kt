package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.template.converter.model.ChangeTextModel
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.GiphyMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.DisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationContainerView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.AssetVersionSource
import unnamed.BackgroundHelper
import unnamed.BridgeRepository
import unnamed.ContentStore
import unnamed.GiphyIdConverter
import unnamed.SegmentationController
import unnamed.ch5
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5
import unnamed.xs5

class TemplateLoader {

    companion object {

        /**
         * Shared by every TemplateLoader instance. A single thread runs submitted tasks one at a
         * time in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        private fun applyMaskPath(
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo,
            segmentation: SegmentationController,
            info: SegmentationResultInfo?
        ) {
            info?.let {
                // Only the first mask entry is used. A null result or an empty list leaves the
                // template and controller untouched.
                it.infoList?.getOrNull(0)?.let { maskInfo ->
                    templateMeta.allTrackList.firstOrNull { m ->
                        m.mediaHashId == mediaPlayInfo.hash
                    }?.localImageSegFilePath = mediaPlayInfo.videoResolution.imageSegMaskFilePath

                    // Prefers a mask file already on the video resolution. Otherwise it uses the
                    // first segmentation result.
                    val segFile = mediaPlayInfo.videoResolution.imageSegMaskFilePath ?: maskInfo.path
                    val size = ImageUtils.getImageSize(FileUri.from(segFile).uri)

                    // The mask is registered under the source file path, and its size is read from
                    // the mask image itself.
                    segmentation.putMask(
                        mediaPlayInfo.videoResolution.srcFilePath,
                        SegmentationController.MaskData(segFile, size.width, size.height, mediaPlayInfo, maskInfo)
                    )
                }
            }
        }

        private fun cutOffMedia(
            templateLoader: TemplateLoader,
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo
        ): rh5<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            // Without a mediator, this yields no segmentation result and the original play info.
            return templateLoader.cutOffProvider?.getCutOffMediator()?.let { mediator ->
                mediator.prepareTrim(mediaPlayInfo, templateLoader.requireAdapter().getTemplateSize())
                    .v { requestCutOff(mediator, templateMeta, it) }
                    .q { releaseMediatorAfterCutOff(mediator, it) }
                    .n { dismissMediatorOnError(mediator, it) }
                    .l { hideMediatorOnCancel(mediator) }
                    .v { wrapSegmentationPlayInfoAgain(mediaPlayInfo, it) }
            } ?: ph5.y(Pair(null, mediaPlayInfo))
        }

        private fun resolveCutOff(
            templateLoader: TemplateLoader,
            templateMeta: TemplateMeta,
            mediaPlayInfo: MediaPlayInfo
        ): rh5<Pair<SegmentationResultInfo?, MediaPlayInfo>> {
            // resolveCutOff also needs a segmentation controller from the host. Without a mediator
            // or controller, it yields no segmentation result and the original play info.
            return templateLoader.cutOffProvider?.getCutOffMediator()?.let { mediator ->
                mediator.getHost()?.getSegmentationController()?.let { segmentation ->
                    mediator.prepareTrim(mediaPlayInfo, templateLoader.requireAdapter().getTemplateSize())
                        .v { segmentCutOff(mediator, templateMeta, templateLoader, mediaPlayInfo, segmentation, it) }
                        .q { releaseMediator(mediator, it) }
                        .n { logMediatorError(mediator, it) }
                        .l { hideMediatorOnComplete(mediator) }
                        .v { wrapSegmentationPlayInfo(mediaPlayInfo, it) }
                }
            } ?: ph5.y(Pair(null, mediaPlayInfo))
        }

        private fun needsCutOffRetry(
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo
        ): Boolean {
            // True only for cutoff media that has a mediator but no cutoff file yet.
            return mediaPlayInfo.isCutoff &&
                    templateLoader.cutOffProvider?.getCutOffMediator() != null &&
                    mediaPlayInfo.videoResolution.cutoffFilePath == null
        }

        private fun isNotFailedGiphy(
            downloadErrorIds: List<Long>,
            entry: IndexedValue<GiphyMetaModel>
        ): Boolean {
            // A giphy is skipped when its sticker id is among the failed downloads.
            return !downloadErrorIds.contains(GiphyIdConverter.toStickerId(entry.value.meta.giphyID))
        }

        private fun fetchGiphySticker(
            templateLoader: TemplateLoader,
            entry: IndexedValue<GiphyMetaModel>
        ): rh5<GiphyData> {
            val giphyIndex = entry.index
            val giphyMetaInfo = entry.value
            return templateLoader.requireAdapter().loadSticker(
                StickerPrepareParam(
                    GiphyIdConverter.toStickerId(giphyMetaInfo.meta.giphyID),
                    null,
                    false
                )
            ).z { GiphyData(giphyIndex, giphyMetaInfo, it.first, it.second) }
        }

        private fun createGiphyDecoration(
            templateLoader: TemplateLoader,
            syncGiphy: Boolean,
            giphyData: GiphyData
        ): rh5<Unit> {
            val giphySubject: xs5<Boolean> = xs5.W0()
            val afterAddSubscribe: (Boolean) -> Unit = {
                if (syncGiphy) {
                    giphySubject.d(it)
                }
            }
            giphyData.sticker.fixStretchTypeOnSequenceSticker(true)

            // The template rotation is converted from radians to degrees and its sign is flipped.
            val rotate = (-1) * Math.toDegrees(giphyData.giphyModel.meta.transform.rotate).toFloat()
            val scale = templateLoader.computeImageScale(giphyData, giphyData.giphyModel.meta.transform.scale.toFloat())

            // Map the anchor from template space into canvas space when a canvas size is known.
            val pos1 = if (templateLoader.canvasHost?.getSize() != null) {
                // Maps the anchor into canvas space with the template centred in the canvas. For
                // example, with canvas width 1080, template width 720 and anchor 0.5, the result
                // is ((1080 - 720) / 2 + 0.5 * 720) / 1080 = 540 / 1080 = 0.5. With anchor 0 it is
                // 180 / 1080, about 0.167.
                val canvasSize = templateLoader.canvasHost!!.getSize()!!
                ((canvasSize.width - templateLoader.requireAdapter().getTemplateSize().width) / 2.0F +
                        giphyData.giphyModel.meta.transform.anchor[0].toFloat() *
                        templateLoader.requireAdapter().getTemplateSize().width) / canvasSize.width
            } else {
                // Without a canvas size the template-relative anchor is used unchanged.
                giphyData.giphyModel.meta.transform.anchor[0].toFloat()
            }

            val pos2 = if (templateLoader.canvasHost?.getSize() != null) {
                val canvasSize = templateLoader.canvasHost!!.getSize()!!
                ((canvasSize.height - templateLoader.requireAdapter().getTemplateSize().height) / 2.0F +
                        giphyData.giphyModel.meta.transform.anchor[1].toFloat() *
                        templateLoader.requireAdapter().getTemplateSize().height) / canvasSize.height
            } else {
                giphyData.giphyModel.meta.transform.anchor[1].toFloat()
            }

            val animationModel = giphyData.giphyModel.animationModel
            val chromakeyData = giphyData.giphyModel.chromakeyData
            // Falls back to the meta order when no target layer hierarchy is set.
            val trackHierarchy = giphyData.giphyModel.targetLayerHierarchy ?: giphyData.giphyModel.meta.order

            // The id is unique per giphy index within one template load.
            val decoration = DecorationImageItem("DecorationImageItem_giphy_" + giphyData.index, -1)
            decoration.setStickerData(giphyData.path, giphyData.sticker, null)
            decoration.updateTemplateInfo(true, pos1, pos2, 1F, templateLoader.shouldUseTrackCover())

            decoration.scaleX = scale
            decoration.scaleY = scale
            decoration.rotation = rotate
            // When no display object can be built, false is still emitted so a synchronous caller
            // always gets a result.
            val onLoadComplete: (DecorationContainerView) -> Unit = { decorationView: DecorationContainerView ->
                val baseWidth = templateLoader.requireAdapter().getTemplateSize().width
                val baseHeight = templateLoader.requireAdapter().getTemplateSize().height
                val surfaceWidth = templateLoader.getPlaybackSource()?.getSize()?.width ?:
                templateLoader.requireAdapter().getTemplateSize().width
                val surfaceHeight = templateLoader.getPlaybackSource()?.getSize()?.height ?:
                templateLoader.requireAdapter().getTemplateSize().height
                val displayObject = DisplayObjectFactory.fromContainer(
                    decorationView,
                    baseWidth,
                    baseHeight,
                    surfaceWidth,
                    surfaceHeight
                )
                displayObject?.apply {
                    // Undo the surface scale already carried by the decoration item.
                    scaleX = scaleX / decoration.surfaceScaleFromDecorationBase
                    scaleY = scaleY / decoration.surfaceScaleFromDecorationBase

                    val keyFrameModel = giphyData.giphyModel.keyFrameModel
                    if (keyFrameModel?.hasKeyFrame() == true) {
                        val giphyKeyScale = templateLoader.computeImageScale(giphyData, 1.0F)
                        // The keyframe scale is the image scale for a base of 1.0, divided by the
                        // same surface factor that is removed from the display object above.
                        val adjustedScale = giphyKeyScale / decoration.surfaceScaleFromDecorationBase
                        // This changes the keyframes in place. Each run of onLoadComplete
                        // multiplies the stored scales again, so it must run once per loaded
                        // sticker.
                        giphyData.giphyModel.keyFrameModel?.keyFrameList?.forEach { keyFrame ->
                            keyFrame.transform.scaleX = keyFrame.transform.scaleX * adjustedScale
                            keyFrame.transform.scaleY = keyFrame.transform.scaleY * adjustedScale
                        }
                    }

                    templateLoader.requireAdapter().notifyEditorListener(
                        DecorationLoadParams(
                            displayObject,
                            decoration,
                            animationModel,
                            chromakeyData,
                            giphyData.giphyModel.keyFrameModel,
                            trackHierarchy,
                            giphyData.giphyModel.startPresentationTimeUs,
                            giphyData.giphyModel.duration,
                            TrimExpressionType.DRAWER,
                            false,
                            false,
                            false,
                            templateLoader.isSuspended(),
                            trimCompletionCallback = { afterAddSubscribe(it) }
                        )
                    )
                } ?: afterAddSubscribe(false)
            }
            val decorationAddRequest = DecorationAddRequest(
                decoration,
                false,
                false,
                { requestDecorationView(templateLoader, decoration, onLoadComplete, afterAddSubscribe) },
                false,
                false
            )

            templateLoader.requireAdapter().addDecorationRequest(decorationAddRequest)

            // When syncGiphy is true, the result comes from giphySubject, which only
            // afterAddSubscribe feeds. When it is false, Unit is returned at once and the add
            // result is dropped.
            return if (syncGiphy) giphySubject.M().z { ignoreBooleanResult(it) } else ph5.y(Unit)
        }

        private fun loadDecorationView(
            templateLoader: TemplateLoader,
            decoration: DecorationImageItem,
            onViewCreated: (DecorationContainerView) -> Unit,
            emitAdd: (Boolean) -> Unit
        ) {
            // With no listener, or when no view is created, false is emitted so the add does not
            // wait for a view.
            templateLoader.decorationListener?.createDecorationView(decoration)?.let {
                onViewCreated(it)
            } ?: run { emitAdd(false) }
        }

        private fun hasValidSticker(
            downloadErrorIds: List<Long>,
            entry: IndexedValue<TextMetaModel>
        ): Boolean {
            val textMetaInfo = entry.value
            // Text without a sticker always passes. Text with a sticker passes only if that
            // sticker did not fail to download.
            return (textMetaInfo.meta.styleData.stickerId != null &&
                    textMetaInfo.meta.styleData.stickerId!! !in downloadErrorIds) ||
                    textMetaInfo.meta.styleData.stickerId == null
        }

        // 执行边缘轮廓分割分割
        private fun segmentCutOff(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo,
            segmentation: SegmentationController,
            videoSize: SizeCompat?
        ): rh5<SegmentationResultInfo?> {
            // A template without an id is keyed as "-1".
            return mediator.requestSegmentation(false, true, "${templateMeta.templateId ?: -1L}")
                .v { applySegmentation(templateLoader, mediaPlayInfo, it) }
                .q { applyMaskPath(templateMeta, mediaPlayInfo, segmentation, it) }
        }

        private fun requestCutOff(
            mediator: TemplateCutOffMediator,
            templateMeta: TemplateMeta,
            videoSize: SizeCompat?
        ): rh5<SegmentationResultInfo?> {
            return mediator.requestSegmentation(false, true, "${templateMeta.templateId ?: -1L}")
        }

        private fun applySegmentation(
            templateLoader: TemplateLoader,
            mediaPlayInfo: MediaPlayInfo,
            info: SegmentationResultInfo?
        ): rh5<SegmentationResultInfo?> {
            // Applies the first mask through the current mediator, then passes the original result
            // on. With no entry or no mediator, the result is passed on unchanged.
            return info?.infoList?.getOrNull(0)?.let { maskInfo ->
                templateLoader.cutOffProvider?.getCutOffMediator()
                    ?.applyCutOffMask(maskInfo.path, mediaPlayInfo, false)
                    ?.z { info }
            } ?: ph5.y(info)
        }

        private fun releaseMediator(
            mediator: TemplateCutOffMediator,
            info: SegmentationResultInfo?
        ) {
            mediator.release()
        }

        private fun releaseMediatorAfterCutOff(
            mediator: TemplateCutOffMediator,
            info: SegmentationResultInfo?
        ) {
            mediator.release()
        }

        private fun clearCutoffOnError(
            mediaPlayInfo: MediaPlayInfo,
            throwable: Throwable
        ): rh5<Boolean> {
            // Clearing the path lets needsCutOffRetry report true again. The failure is turned
            // into false rather than passed on.
            mediaPlayInfo.videoResolution.cutoffFilePath = null
            return ph5.y(false)
        }

        private fun ignoreResult(result: Boolean): Unit {}

        private fun ignoreResultList(results: List<*>): Unit {}
    }
    private val disposables: ci5 = ci5()

    lateinit var contentStore: ContentStore
    lateinit var bridgeRepository: BridgeRepository
    lateinit var backgroundHelper: BackgroundHelper
    lateinit var assetVersionSource: AssetVersionSource

    private var listener: TemplateLoadListener? = null
    private var cutOffProvider: CutOffMediatorProvider? = null
    private var mediaInfoProvider: MediaInfoProvider? = null
    private var decorationListener: DecorationListener? = null
    private var canvasHost: PlaybackSource? = null

    private var completionCallback: (() -> Unit)? = null
    private var cachedId: Long? = null

    data class CoverResult(
        private val coverMeta: CoverMeta
    )

    /**
     * Carries the download model that failed so the caller can tell which asset caused the error.
     */
    class DownloadException(
        val downloadModel: DownloadModel,
        message: String
    ) : Throwable(message)

    interface DecorationListener {
        fun createDecorationView(decoration: DecorationItem): DecorationContainerView?
        fun createDecorationViewWithOptions(
            decoration: DecorationItem,
            options: DecorationViewOptions,
            appendMode: Boolean
        ): DecorationContainerView?
        fun applyTrim(decorationTrim: DecorationTrim)
        fun onLayerChanged(index: Int)
    }

    interface PlaybackSource {
        fun getSize(): SizeCompat?
        fun getScale2(): Double
        fun refresh()
    }

    data class TrackMotionCreateParam(
        val mediaHash: Int,
        val animationModel: AnimationModel
    )

    private fun loadGiphyStickers(
        templateMeta: TemplateMeta,
        downloadErrorIds: List<Long>,
        syncGiphy: Boolean = false
    ): ph5<Unit> {
        val giphyMetaInfo = templateMeta.giphyList(requireAdapter().getMediaInfos())
        /**
         * With no giphy entries this completes at once without touching the adapter further.
         */
        if (giphyMetaInfo.isEmpty()) {
            return ph5.y(Unit)
        }
        /**
         * The companion helpers take the loader as an explicit argument, so this is captured for
         * the lambdas below.
         */
        val templateLoader = this
        /**
         * withIndex runs before the failed-download filter, so each decoration id keeps the
         * sticker's position in the full giphy list even when earlier entries are skipped.
         */
        return sh5.Y(giphyMetaInfo.withIndex())
            .K { isNotFailedGiphy(downloadErrorIds, it) }
            .S { fetchGiphySticker(templateLoader, it) }
            .i0(ch5.d())
            .S { createGiphyDecoration(templateLoader, syncGiphy, it) }
            .O0()
            .q { ignoreListResult(it) }
            .F()
    }

    private fun loadTextStickers(
        textList: List<TextMetaModel>,
        firstColor: DoubleArray,
        secondColor: Double,
        downloadErrorIds: List<Long>,
        syncText: Boolean = false,
        changeTextList: List<ChangeTextModel>? = null
    ): ph5<Unit> {
        val templateLoader = this
        return sh5.Y(textList.withIndex())
            .K { hasValidSticker(downloadErrorIds, it) }
            .S { buildTextMetaSingle(changeTextList, templateLoader, it) }
            .i0(ch5.d())
            .S { applyTextItemTemplate(templateLoader, firstColor, secondColor, syncText, it) }
            .O0()
            .i { countFixedTracks(templateLoader, it) }
            .q { ignoreInfoList(it) }
            .F()
    }
}
