package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView

/**
 * A sticker the template loader asks for: its id, the version wanted (null for the one stored) and
 * whether the load waits until the sticker is on disk.
 */
data class StickerPrepareParam(
    val stickerId: Long,
    val version: Long?,
    val waitForDownload: Boolean
)

typealias StickerLoadParam = StickerPrepareParam

/**
 * One decoration of a template made ready for the engine: its display object and item, its
 * animation and key frames, the layer it draws on and the time it shows. The callbacks report
 * when the trim made from it was applied.
 */
data class DecorationLoadParams(
    val decorationObject: GLDisplayObject,
    val decorationItem: DecorationItem,
    val animationModel: AnimationModel?,
    val chromakeyData: ChromakeyData? = null,
    val keyFrameModel: KeyFrameModel?,
    val layerIndex: Int,
    val presentationTimeUs: Long,
    val targetDuration: Long,
    val trimType: TrimExpressionType,
    val mediaArrangeAnimation: Boolean,
    val mediaFadeAnimation: Boolean,
    val backgroundLinked: Boolean,
    val pipMode: Boolean,
    val trimCompletionCallback: ((Boolean) -> Unit)? = null,
    val trimCallback: ((Trim<*>) -> Unit)? = null,
    val onRelease: (() -> Unit)? = null
) {
    val renderOrder: Int get() = layerIndex
}

// Layer params whose callback reports whether the layer was prepared.
fun DecorationLayerParam(
    decorationObject: GLDisplayObject,
    decorationItem: DecorationItem,
    animationModel: AnimationModel?,
    chromakeyData: ChromakeyData?,
    keyFrameModel: KeyFrameModel?,
    layerIndex: Int,
    presentationTimeUs: Long,
    targetDuration: Long,
    trimType: TrimExpressionType,
    mediaArrangeAnimation: Boolean,
    mediaFadeAnimation: Boolean,
    backgroundLinked: Boolean,
    pipMode: Boolean,
    onPrepared: (Boolean) -> Unit
) = DecorationLoadParams(
    decorationObject, decorationItem, animationModel, chromakeyData, keyFrameModel, layerIndex,
    presentationTimeUs, targetDuration, trimType, mediaArrangeAnimation, mediaFadeAnimation,
    backgroundLinked, pipMode, trimCompletionCallback = onPrepared
)

// Layer params of a decoration without animation (mosaics), with a callback for its release.
fun DecorationLayer(
    decorationObject: GLDisplayObject,
    decorationItem: DecorationItem,
    keyFrameModel: KeyFrameModel?,
    layerIndex: Int,
    presentationTimeUs: Long,
    targetDuration: Long,
    trimType: TrimExpressionType,
    mediaArrangeAnimation: Boolean,
    mediaFadeAnimation: Boolean,
    backgroundLinked: Boolean,
    pipMode: Boolean,
    onRelease: () -> Unit
) = DecorationLoadParams(
    decorationObject, decorationItem, null, null, keyFrameModel, layerIndex, presentationTimeUs,
    targetDuration, trimType, mediaArrangeAnimation, mediaFadeAnimation, backgroundLinked, pipMode,
    onRelease = onRelease
)

class LayerHolder(val layer: DecorationLoadParams)

/**
 * Asks the editor to add a decoration view; prepareCallback creates the view once the editor is
 * ready for it.
 */
data class DecorationAddRequest(
    val decorationItem: DecorationItem,
    val isTextMode: Boolean,
    val isThumbnailMode: Boolean,
    val prepareCallback: () -> Unit,
    val needPrepare: Boolean,
    val callbackAfterPrepare: Boolean
)

typealias DecorationRequest = DecorationAddRequest

typealias DecorationAddParam = DecorationAddRequest

// The text track a decoration view is created for.
typealias DecorationCreateParam = TemplateLoader.TextData

typealias DecorationViewParam = TemplateLoader.TextData

typealias DecorationViewOptions = TemplateLoader.TextData

interface TemplateStateListener

// A mosaic decoration with the display object it is drawn from.
class MosaicRenderTask(val item: DecorationMosaicItem, val displayObject: GLDisplayObject)

/**
 * An effect of a template turned into trims: where and how long it plays, the layer it draws on and
 * how it is anchored.
 */
data class EffectTrimCreateParam(
    val trims: List<Trim<*>>,
    val startPresentationTimeUs: Long,
    val stickerName: String,
    val durationUs: Long,
    val isTranslation: Boolean,
    val reverse: Boolean,
    val speedFactor: Float,
    val effectDrawAnchor: EffectDrawAnchor,
    val stickerDecorationHandler: Any?,
    val videoLayerIndex: Int,
    val shouldConvertColorSpace: Boolean,
    val motion: Boolean
)

/**
 * The display object of a placed decoration view, sized for the preview and the export surface.
 */
fun DecorationDisplayObjectFactory.Companion.createDisplayObject(
    decorationItemView: DecorationItemView,
    previewViewWidth: Int,
    previewViewHeight: Int,
    exportWidth: Int,
    exportHeight: Int
): GLDisplayObject? = fromContainer(decorationItemView, previewViewWidth, previewViewHeight, exportWidth, exportHeight)
