package com.quavetia.stuckyi.presentation.editor.template.edit

import android.util.Range
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.data.template.converter.model.MosaicMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.BackgroundRepository
import unnamed.ExpressionPackManager
import unnamed.SegmentationCache
import unnamed.VoiceChangeRepository
import unnamed.ci5
import unnamed.ph5
import unnamed.rh5
import unnamed.sh5
import unnamed.th5
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TemplateLoader {
    private var completionCallback: (() -> Unit)? = null

    private var decorationListener: DecorationListener? = null

    private var listener: TemplateLoadListener? = null

    private var cutOffProvider: CutOffMediatorProvider? = null

    private var mediaInfoProvider: MediaInfoProvider? = null

    /**
     * Set only inside this class.
     */
    var playbackSource: PlaybackSource? = null
        private set

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var contentStore: ExpressionPackManager

    lateinit var backgroundHelper: BackgroundRepository

    lateinit var voiceChangeRepository: VoiceChangeRepository

    private val disposables: ci5 = ci5()

    data class CoverResult(val coverMeta: CoverMeta)

    class DownloadFailedException(val downloadModel: DownloadModel, msg: String) : Throwable(msg)

    interface TemplateLoadListener {
        fun onTemplateLoaded(templateMeta: TemplateMeta, templateId: Int)
    }

    interface PlaybackSource {
        val size: SizeCompat?
        val scale2: Double

        fun refresh()
    }

    interface DecorationListener {
        fun applyTrim(trim: DecorationTrim)
        fun onLayerChanged(layer: Int)
        fun createDecorationViewWithOptions(
            item: DecorationItem,
            trackData: TemplateTrackData,
            isOpacityLowestIndex: Boolean
        ): DecorationItemView?
        fun createDecorationView(item: DecorationItem): DecorationItemView?
    }

    interface MediaInfoProvider {
        val mediaPlayInfos: List<MediaPlayInfo>
    }

    private fun pairInfosWithMeta(
        infos: List<MediaPlayInfo>,
        templateMeta: TemplateMeta,
        list: List<*>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        return ph5.y(infos to templateMeta)
    }

    private fun cutOffWithSegmentation(pair: Pair<SegmentationResultInfo?, MediaPlayInfo>): rh5<*>? {
        val (segmentation, info) = pair
        // Prefer the first segmentation result's path when there is one
        val path = if (segmentation != null && segmentation.infoList.isNotEmpty() &&
            segmentation.infoList[0].path.isNotEmpty()
        ) {
            segmentation.infoList[0].path
        } else {
            info.originalfilepath
        }
        // Null when no cut-off mediator is available.
        return cutOffProvider?.cutOffMediator?.cutOff(path, info)
    }

    private fun addMosaicDecoration(value: IndexedValue<MosaicMetaModel>) {
        val (index, model) = value
        // Radians are turned into degrees and the sign is flipped.
        val rotation = Math.toDegrees(model.meta.transform.rotate).toFloat() * -1.0f
        var scaleX = model.meta.transform.scale.toFloat()
        var scaleY = model.meta.transform.scale.toFloat()
        // Anchors are relative to the canvas; map them into the playback view when it is known
        val anchorX = if (playbackSource?.size != null) {
            val viewSize = playbackSource!!.size!!
            ((viewSize.width - requireAdapter().canvasSize.width) / 2.0f +
                model.meta.transform.anchor[0].toFloat() * requireAdapter().canvasSize.width) / viewSize.width
        } else {
            model.meta.transform.anchor[0].toFloat()
        }
        val anchorY = if (playbackSource?.size != null) {
            val viewSize = playbackSource!!.size!!
            ((viewSize.height - requireAdapter().canvasSize.height) / 2.0f +
                model.meta.transform.anchor[1].toFloat() * requireAdapter().canvasSize.height) / viewSize.height
        } else {
            model.meta.transform.anchor[1].toFloat()
        }
        // targetLayerHierarchy, when present, overrides the meta order.
        val order = model.targetLayerHierarchy ?: model.meta.order
        // The index keeps the item name unique within one template.
        val item = DecorationMosaicItem("DecorationMosaic_$index")
        item.updateTemplateInfo(true, anchorX, anchorY, shouldUseTrackCover())
        item.mosaicType = model.meta.androidMosaicType
        item.shapeType = model.meta.androidShapeType
        item.intensity = model.meta.strength
        item.mosaicViewSize = DecorationMosaicItem.calculateMosaicViewSize(
            requireAdapter().canvasSize.width,
            requireAdapter().canvasSize.height
        )
        val scale = model.meta.scale
        // Per-axis scale replaces the uniform transform scale and is divided by the canvas base
        // scale.
        if (scale != null) {
            val (baseScaleX, baseScaleY) = DecorationMosaicItem.calculateBaseScale(
                requireAdapter().canvasSize.width,
                requireAdapter().canvasSize.height
            )
            scaleX = scale[0].toFloat() / baseScaleX
            scaleY = scale[1].toFloat() / baseScaleY
        }
        item.scaleX = scaleX
        item.scaleY = scaleY
        item.rotation = rotation
        val addDisplayObject: (DecorationItemView) -> Unit = { container ->
            val displayObject = DecorationDisplayObjectFactory.createDisplayObject(
                container,
                requireAdapter().canvasSize.width,
                requireAdapter().canvasSize.height,
                (playbackSource?.size ?: requireAdapter().canvasSize).width,
                (playbackSource?.size ?: requireAdapter().canvasSize).height
            )
            if (displayObject != null) {
                requireAdapter().addLayer(
                    DecorationLayer(
                        displayObject,
                        item,
                        model.keyFrameModel,
                        order,
                        model.startPresentationTimeUs,
                        model.duration,
                        TrimExpressionType.DRAWER,
                        false,
                        false,
                        false,
                        isSuspended(),
                        onRelease = { }
                    )
                )
            }
        }
        val request = DecorationRequest(item, false, false, { createMosaicView(item, addDisplayObject) }, false, false)
        requireAdapter().addDecoration(request)
    }

    private fun createDecorationView(
        item: DecorationItem,
        trackData: TemplateTrackData,
        isOpacityLowestIndex: Boolean,
        callback: (DecorationItemView) -> Unit,
        emit: (Boolean) -> Unit
    ) {
        val view = decorationListener?.createDecorationViewWithOptions(item, trackData, isOpacityLowestIndex)
        // emit(false) is reached when there is no listener or it returns no view.
        if (view != null) {
            callback(view)
            return
        }
        emit(false)
    }

    private fun loadImageSegMask(templateMeta: TemplateMeta, info: MediaPlayInfo): th5<MediaPlayInfo> {
        // A track is matched only when the info is an image segmentation, and its stored mask path
        // then overrides the current one.
        val track = templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash && info.isImageSeg }
        if (track != null && track.localImageSegFilePath != null) {
            info.videoResolution.imageSegMaskFilePath = track.localImageSegFilePath
        }
        // A mask path whose file does not exist is cleared, and the info is emitted without a
        // mask.
        if (info.videoResolution.imageSegMaskFilePath != null &&
            File(info.videoResolution.imageSegMaskFilePath!!).exists()
        ) {
            return cutOffProvider?.cutOffMediator
                ?.applySegmentationMask(info.videoResolution.imageSegMaskFilePath!!, info, true)
                ?.q { success -> onSegmentationMaskApplied(info, templateMeta, success) }
                ?.B { e -> resetImageSegMask(info, e) }
                ?.R()
                ?.g0 { info }
                ?: sh5.f0(info)
        }
        info.videoResolution.imageSegMaskFilePath = null
        return sh5.f0(info)
    }

    private fun pairSegmentedInfosWithMeta(
        infos: List<MediaPlayInfo>,
        templateMeta: TemplateMeta,
        list: List<*>
    ): rh5<Pair<List<MediaPlayInfo>, TemplateMeta>> {
        return ph5.y(infos to templateMeta)
    }

    private fun createMosaicView(item: DecorationMosaicItem, callback: (DecorationItemView) -> Unit) {
        decorationListener?.createDecorationView(item)?.let { callback(it) }
    }

    private fun onSegmentationMaskApplied(info: MediaPlayInfo, templateMeta: TemplateMeta, success: Boolean) {
        // A successful mask is kept only when a segmentation cache exists; in every other case the
        // mask path is cleared.
        if (success) {
            val segmentationCache = cutOffProvider?.cutOffMediator?.session?.segmentationCache
            if (segmentationCache != null) {
                // The cache entry records the mask's real pixel size read from the file.
                val maskSize = ImageUtils.getImageSize(
                    FileUri.fromPath(info.videoResolution.imageSegMaskFilePath!!).uri
                )
                segmentationCache.put(
                    info.videoResolution.srcFilePath,
                    SegmentationCache.MaskEntry(
                        info.videoResolution.imageSegMaskFilePath!!,
                        maskSize.width,
                        maskSize.height,
                        info,
                        SegmentationResultInfo.Info(info.videoResolution.imageSegMaskFilePath!!, 1.0f, 1.0f)
                    )
                )
                // Writes the path back to the track so a later load finds the mask. Unlike the
                // lookup before applying, this match does not check isImageSeg.
                templateMeta.allTrackList.firstOrNull { it.mediaHashId == info.hash }
                    ?.localImageSegFilePath = info.videoResolution.imageSegMaskFilePath
                return
            }
            info.videoResolution.imageSegMaskFilePath = null
        } else {
            info.videoResolution.imageSegMaskFilePath = null
        }
    }

    private fun mosaicsToUnit(list: List<*>) = Unit

    private fun notifyFixedLayerCount(list: List<TemplateTrackData>) {
        // Only tracks with fixedType 0 are counted.
        val count = list.count { it.trackModel.meta.fixedType == 0 }
        decorationListener?.onLayerChanged(count)
    }

    private fun resetImageSegMask(info: MediaPlayInfo, e: Throwable): rh5<Boolean> {
        // A failure clears the mask path and is reported as false rather than as an error.
        info.videoResolution.imageSegMaskFilePath = null
        return ph5.y(false)
    }

    private fun loadPipMetas(
        templateMeta: TemplateMeta,
        mediaPlayInfos: List<MediaPlayInfo>,
        downloadErrorIds: List<Long>,
        range: Range<Float>,
        rangeMapper: ((Range<Float>) -> (Float) -> Float)?
    ): ph5<Unit> {
        val metaModels: List<PipMetaModel> = templateMeta.pips(
            mediaPlayInfos,
            requireAdapter().canvasSize,
            voiceChangeRepository::find
        )
        // Orders are recomputed only when at least one pip has a negative optimizedRenderOrder;
        // otherwise the given orders are used as they are.
        if (metaModels.any { it.optimizedRenderOrder < 0 }) {
            val entries = ArrayList<PipRenderEntry>()
            metaModels.forEachIndexed { index, model ->
                val contents = templateMeta.templateMetaIOS?.pipContents?.get(index)
                if (contents != null) {
                    entries.add(PipRenderEntry(model.iosMetaIndex, model, contents))
                }
            }
            // Keeps only pips that have iOS contents at the same index, then orders them by
            // iosMetaIndex so each pip is compared only with those placed before it.
            entries.sortWith(compareBy { it.iosMetaIndex })
            // A pip placed over earlier overlapping pips renders above the last of them
            entries.forEachIndexed { index, entry ->
                var intersected = false
                var renderOrder = 0
                for (i in 0 until index) {
                    val previous = entries[i]
                    // Both directions are tested, so an overlap counts whichever side reports it.
                    // Example: A gets 0; B overlapping A gets 1; C overlapping A and B gets B's
                    // order plus one, 2.
                    if (previous.pipMeta.intersect(entry.pipMeta) || entry.pipMeta.intersect(previous.pipMeta)) {
                        renderOrder = previous.pipMeta.optimizedRenderOrder + 1
                        intersected = true
                    }
                }
                // An effect source that overlaps nothing keeps the iOS render order; any other pip
                // that overlaps nothing gets 0.
                if (entry.pipMeta.isEffectSource == true && !intersected) {
                    entry.pipMeta.optimizedRenderOrder = entry.pipContents.renderOrder
                } else {
                    entry.pipMeta.optimizedRenderOrder = renderOrder
                }
            }
        }
        // Insertion order is kept and duplicate values are stored once.
        val decorationScales = LinkedHashSet<Long>()
        return sh5.Y(metaModels.withIndex())
            .o { value -> createPipStage(range, templateMeta, decorationScales, rangeMapper, downloadErrorIds, value) }
            .l0 { e -> fallbackOnError(e) }
            .E { trim -> releaseAfterTrim(trim) }
            .O0()
            .i { list -> notifyTrimCount(templateMeta, list) }
            .q { list -> emitUnitFromList(list) }
            .F()
    }

    private fun decorationsToUnit(list: List<*>) = Unit

    private fun onCoverLoaded(meta: CoverMeta) {
        completionCallback?.invoke()
    }

    companion object {
        /**
         * Tasks run one at a time in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
