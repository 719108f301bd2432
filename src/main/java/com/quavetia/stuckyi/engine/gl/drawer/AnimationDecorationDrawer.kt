/*
 * Composites one decoration trim (an image sticker scene, a styled text item or another display
 * object) onto a video frame texture with GLES20. onTrimChanged runs first for a trim and time: it
 * applies the keyframe transform, fills the animation flags in stateA and the scale data in
 * stateB, picks the display objects to draw and sizes every viewport. drawFrame then copies the
 * input texture into the shared frame buffer and takes one of three paths: character animation
 * through animationDrawer, the animated effect path ending in
 * animationDrawerChain.renderWithBlend, or a plain overlay pass. The draw paths read
 * displayObjects.first() and the non-collage plain path uses frameBuffer with !!, so onTrimChanged
 * and setDataBeforeDraw must both run before drawFrame.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.BuildFlavor
import unnamed.CaptionTextMeasurer
import unnamed.FrameLayer
import unnamed.FrameBufferRenderer
import unnamed.GlFilterRenderer
import unnamed.ShaderRenderer
import unnamed.SurfaceAware
import unnamed.TextureRecycler
import unnamed.TrimChangeListener
import unnamed.toDp

/**
 * animationDrawerChain is shared with the AnimationFrameDrawer built below. It receives the blend
 * type, display scale, viewport and surface sizes from this class, and in the animated effect path
 * its renderWithBlend produces the final texture.
 */
class AnimationDecorationDrawer(
    private val animationDrawerChain: StickerDrawer
) : FrameLayer, FrameBufferRenderer, TrimChangeListener, SurfaceAware {

    /**
     * Never assigned after initialization, so getOrder always returns 0.
     */
    private var order: Int = 0
    /**
     * width and height hold the last size given to setViewport or onSizeChanged. They feed
     * character display object creation, sticker position math, animation setup and the surface
     * sizes that setPreviewActive records.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var size: SizeCompat = SizeCompat(0, 0)
    override fun setSize(size: SizeCompat) {
        this.size = size
    }
    private var rotation: Rotation = Rotation.NORMAL
    override fun setRotation(rotation: Rotation) {
        this.rotation = rotation
    }

    /**
     * Supplied again by every setDataBeforeDraw call and shared with chainRenderer and
     * objectDrawer. Each pass resizes it with onOutputSizeChanged before binding, so no pass can
     * rely on the size another pass left. release does not free it.
     */
    private var frameBuffer: GroupFrameBuffer? = null
    /**
     * Receives the texture id of every display object that a draw pass actually rendered. When it
     * is null, nothing is reported.
     */
    private var drawCallback: TextureRecycler? = null
    /**
     * Set by setDisplaySize and reported through getInputSize.
     */
    private var viewSize: SizeCompat = SizeCompat(0, 0)
    override fun getInputSize(): SizeCompat = viewSize
    /**
     * Replaced by setPreviewSize, setViewport and onSizeChanged, so whichever of them ran last
     * decides the size every output pass uses.
     */
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    override fun getOutputSize(): SizeCompat = outputSize
    override fun setPreviewSize(previewSize: SizeCompat) {
        outputSize = previewSize
    }
    override fun setDisplaySize(displaySize: SizeCompat) {
        viewSize = displaySize
    }
    /**
     * Identity matrix, used as both the vertex and texture matrix for full-frame copies. Nothing
     * here writes to it after initialization.
     */
    private val matrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
    /**
     * Holds the texture that renderToBuffer retained for the current frame. drawFrame reads it and
     * then clears it through unbindLastTexture, so it is only valid inside one drawFrame call.
     */
    private var lastTextureId: Int? = null

    private var kuruRenderer: ShaderRenderer = ShaderRenderer(false)
    private var sceneRenderer: GlFilterRenderer = GlFilterRenderer(false)
    private var textRenderer: TextStickerDrawer = TextStickerDrawer()
    private var objectDrawer: TextStickerRenderer = TextStickerRenderer()
    /**
     * displayObjects holds the objects drawn with their own transform. copiedDisplayObjects holds
     * transform-free copies made at the available animation scale. onTrimChanged and the item
     * helpers clear and refill both lists, and the draw paths read the first entry of each.
     */
    private var displayObjects: MutableList<GLDisplayObject> = mutableListOf()
    private var copiedDisplayObjects: MutableList<GLDisplayObject> = mutableListOf()
    /**
     * Returned by isEnabled. When it is false, drawFrame hands the input texture back untouched.
     */
    private var enabled: Boolean = true

    /**
     * Renders an image item's sticker scene. Releasing it, which happens on the tool recreate flag
     * or a blend change, makes it rebuild the scene from the next updateStickerItems call.
     */
    private var chainRenderer: KuruSceneDrawer = KuruSceneDrawer(false)

    /**
     * stateA holds per-trim animation flags and is reset at the start of every onTrimChanged.
     * stateB holds surface sizes, the frame-buffer scale offset and the width and height scales
     * used by the matrix code.
     */
    private var stateA = AnimationFrameDrawer.AnimationData2()
    private var stateB = AnimationFrameDrawer.SurfaceSizeData()
    /**
     * One instance is shared across trims. onTrimChanged clears its flags each time, and the item
     * helpers set them again.
     */
    private val textState = TextState()

    private val animationDrawer = AnimationFrameDrawer(animationDrawerChain)

    /**
     * Caches the last style hash, text, scaled value and pixel font size, so the text sticker
     * renderer is rebuilt only when one of them changes. isActive marks an image item with sticker
     * items, isNeedsRefresh marks a collage text style, and isTextEffectEnabled marks a caption
     * sticker that uses a text effect.
     */
    class TextState(
        var isActive: Boolean = false,
        var textRenderer: com.quavetia.stuckyi.engine.text.TextStickerRenderer? = null,
        private var styleHash: Int = -1,
        private var scaledValue: Float = 1f,
        private var text: String? = null,
        var isTextEffectEnabled: Boolean = false,
        var timeMs: Long? = null,
        private var pixelFontSize: Float = -1f,
        var isNeedsRefresh: Boolean = false
    ) {
        // Rebuilds the renderer when the style hash, text, scaled value or (fill box only) pixel
        // font size differs from the cache. For example, if only the text goes from "A" to "B",
        // the textures are released, the params rebuilt, fps set to DEFAULT_FPS, and the layers
        // reset and reinitialized. The initial null text and -1 hash make the first call rebuild
        // unless they happen to match.
        fun updateText(
            decorationItem: DecorationTextItem,
            captionSticker: CaptionSticker,
            displayObject: GLDisplayObject
        ) {
            val isStyleSame = styleHash == decorationItem.textStyle.hashCode()
            val isTextSame = text == decorationItem.text
            val isScaledValueSame = scaledValue == decorationItem.scaledValue
            // Without a fill box the pixel font size counts as unchanged, so a size change alone
            // does not trigger a rebuild.
            val isPixelFontSizeSame =
                captionSticker.hasFillBox.not() || pixelFontSize == decorationItem.textStyle.pixelFontSize
            val isTextChanged = !isStyleSame || !isTextSame || !isScaledValueSame || !isPixelFontSizeSame

            if (isTextChanged) {
                // Old textures are released before the new params are built. On the first call
                // textRenderer is null, so this is skipped, and buildTextParams creates the
                // renderer before setFps and the reset calls reach it.
                textRenderer?.releaseTextures()
                buildTextParams(decorationItem, captionSticker, captionSticker.owner.decorationHelper, displayObject)
                textRenderer?.setFps(DEFAULT_FPS)
                textRenderer?.resetLayers()
                textRenderer?.reinitialize()
            }
            // The cache is updated on every call, including calls where buildTextParams returned
            // early without building anything.
            styleHash = decorationItem.textStyle.hashCode()
            text = decorationItem.text
            scaledValue = decorationItem.scaledValue
            pixelFontSize = decorationItem.textStyle.pixelFontSize
        }

        // Does nothing unless the text effect is enabled. It derives the text insets, scale and
        // offset from the style and display object, then builds TextRenderParams according to the
        // style type: caption with a fill box, caption without one, or custom. Finally it creates
        // the renderer or swaps in the new params.
        fun buildTextParams(
            decorationItem: DecorationTextItem,
            captionSticker: CaptionSticker,
            itemDecorationHelper: StickerItemDecorationHelper,
            displayObject: GLDisplayObject
        ) {
            if (!isTextEffectEnabled) {
                return
            }
            val textStyle = decorationItem.textStyle
            val spacing = DecorationItemView.paddingDelta
            // Negative maxPadding sides are clamped to 0. A style with no bgSource or no
            // maxPadding gets an all-zero inset.
            val textInsetRect = textStyle.bgSource?.maxPadding?.let {
                RectF(
                    0f.coerceAtLeast(it.left.toFloat()),
                    0f.coerceAtLeast(it.top.toFloat()),
                    0f.coerceAtLeast(it.right.toFloat()),
                    0f.coerceAtLeast(it.bottom.toFloat())
                )
            } ?: RectF(0f, 0f, 0f, 0f)
            // The effective scale is the style's pre-scale times the display object scale, for
            // example 0.5 × 3 = 1.5.
            val preScaledValue = textStyle.preScaledValue
            val scaleX = preScaledValue * displayObject.scaleX
            val scaleY = preScaledValue * displayObject.scaleY

            // The offset centres the text between unequal margins and insets. With marginStart 20,
            // marginEnd 10, insets left 8 and right 4, and scaleX 1.5, x = (20 − 10 + 12 − 6) / 2
            // = 8. With insets top 6 and bottom 2 and scaleY 2, y = (6 − 2) × 2 / 2 = 4.
            val textBoxOffset = PointF(
                (captionSticker.minBoxMarginStart
                    - captionSticker.minBoxMarginEnd
                    + textInsetRect.left * scaleX
                    - textInsetRect.right * scaleX) / 2f,
                (textInsetRect.top - textInsetRect.bottom) * scaleY / 2f
            )
            // Each offset is truncated to Int before the dp conversion, so 8.7 px becomes 8.
            val textPosition = PointF(textBoxOffset.x.toInt().toDp(), textBoxOffset.y.toInt().toDp())

            val textRenderParams = run {
                if (textStyle is CaptionTextStyle) {
                    if (captionSticker.hasFillBox) {
                        val baseBoxWidth = itemDecorationHelper.containerSize.width
                        val baseBoxHeight = itemDecorationHelper.containerSize.height
                        val minBoxMarginStart = captionSticker.minBoxMarginStart
                        val minBoxMarginEnd = captionSticker.minBoxMarginEnd
                        // Worked example: container 400×200, outPadding 20, margins 20 and 10,
                        // scale 1.5×1. textFieldWidth = (400 − 20 − 20 − 10) × 1.5 = 525 and
                        // textFieldHeight = (200 − 20) × 1 = 180. spaceWidth = 525 + 20 + 20 + 10
                        // = 575 and spaceHeight = 200. The margins are added back unscaled.
                        val outPadding = (spacing * 2).toInt()
                        val textFieldWidth =
                            ((baseBoxWidth - outPadding - minBoxMarginStart - minBoxMarginEnd) * scaleX).toInt()
                        val textFieldHeight = ((baseBoxHeight - outPadding) * scaleY).toInt()
                        val spaceWidth = textFieldWidth + outPadding + minBoxMarginStart.toInt() + minBoxMarginEnd.toInt()
                        val spaceHeight = textFieldHeight + outPadding
                        // The padding is expressed as a fraction of the whole space. With left 8
                        // and right 4 at scaleX 1.5, x = (525 − 18) / 575 ≈ 0.88. The arithmetic
                        // is Float, so a zero space gives Infinity or NaN rather than an
                        // exception.
                        val textFieldPadding = PointF(
                            (textFieldWidth - (textStyle.bgSource?.maxPadding?.left ?: 0) * scaleX - (textStyle.bgSource?.maxPadding?.right ?: 0) * scaleX) / spaceWidth,
                            (textFieldHeight - (textStyle.bgSource?.maxPadding?.top ?: 0) * scaleY - (textStyle.bgSource?.maxPadding?.bottom ?: 0) * scaleY) / spaceHeight
                        )
                        // Both scales are passed as 1 because the field size already includes
                        // scaleX and scaleY. The raw display object scales travel inside
                        // FillTypeBox together with the font width bonus.
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            spaceWidth.toDp(),
                            spaceHeight.toDp(),
                            decorationItem.text,
                            decorationItem.textStyle.pixelFontSize,
                            spacing,
                            textFieldPadding,
                            textPosition,
                            false,
                            1f,
                            1f,
                            TextRenderParams.CaptionExtension.FillTypeBox(
                                textFieldWidth,
                                textFieldHeight,
                                displayObject.scaleX,
                                displayObject.scaleY,
                                CaptionTextMeasurer.getFontWidthBonus(textStyle.font).toInt()
                            )
                        )
                    } else {
                        // Without a fill box, the full container size of the sticker owner's
                        // helper is used, with padding (1, 1) and the display object scale passed
                        // directly.
                        val width = (textStyle as CaptionTextStyle).captionSticker.owner
                            .decorationHelper
                            .containerSize
                            .width
                            .toInt()
                        val height = textStyle.captionSticker.owner
                            .decorationHelper
                            .containerSize
                            .height
                            .toInt()
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            width.toDp(),
                            height.toDp(),
                            decorationItem.text,
                            decorationItem.textStyle.pixelFontSize,
                            spacing,
                            PointF(1f, 1f),
                            textPosition,
                            false,
                            displayObject.scaleX,
                            displayObject.scaleY,
                            null
                        )
                    }
                } else if (textStyle is CustomTextStyle) {
                    // A custom style with no caption sticker returns here, leaving any existing
                    // renderer and its params unchanged.
                    val sticker = textStyle.captionSticker ?: return
                    val width = sticker.owner
                        .decorationHelper
                        .containerSize
                        .width
                        .toInt()
                    val height = sticker.owner
                        .decorationHelper
                        .containerSize
                        .height
                        .toInt()
                    TextRenderParams.fromCaptionSticker(
                        sticker,
                        textStyle,
                        width.toDp(),
                        height.toDp(),
                        decorationItem.text,
                        decorationItem.textStyle.pixelFontSize,
                        spacing,
                        PointF(1f, 1f),
                        textPosition,
                        false,
                        displayObject.scaleX,
                        displayObject.scaleY,
                        null
                    )
                } else return
            }
            // The renderer is created lazily on first use. Later calls keep the same instance and
            // only replace its params.
            if (textRenderer == null) {
                textRenderer = com.quavetia.stuckyi.engine.text.TextStickerRenderer(textRenderParams)
            } else {
                textRenderer?.setRenderParams(textRenderParams)
            }
        }
    }

    private fun ignoreObject(obj: GLDisplayObject) {
    }

    /**
     * Prepares drawing for one trim at timeUs: it resets the text flags, applies the keyframe
     * transform, sets up the animation, dispatches on item type to fill the display object lists,
     * then sizes the frame buffer and viewports for the animated or static case.
     */
    override fun onTrimChanged(trim: Trim<*>, timeUs: Long) {
        val decorationItem = ((trim as? DecorationTrim)?.decorationItem as? DecorationTextItem)
        // True only for a text item with a collage style. Every draw path uses this flag to choose
        // the objectDrawer route.
        textState.isNeedsRefresh = decorationItem?.textStyle is CollageTextStyle
        textState.isTextEffectEnabled = false
        textState.isActive = false
        // tempKeyFrameCalcTime overrides timeUs only for keyframe evaluation; animation setup
        // still receives timeUs. The keyframe time is measured from the trim's world start, and
        // the last transform is used when no current transform is returned.
        val currentTimeUs = (trim as DecorationTrim).tempKeyFrameCalcTime ?: timeUs
        val transform = trim.source.keyFrameModel
            ?.getCurrentTransform((currentTimeUs - trim.anchor.startPresentationTimeUsInWorld))
            ?: trim.source.keyFrameModel?.lastTransform
        val displayObject: GLDisplayObject = trim.source.displayObject
        // The transform is applied to the source display object itself, and displayObject refers
        // to that same object, so the change is visible to everything that follows.
        transform?.let { trim.source.displayObject.applyTransform(it) }
        stateA.reset()
        displayObject.textureId = trim.source.displayObject.textureId
        displayObject.bitmap = trim.source.displayObject.bitmap
        // Animation counts as present only for a non-empty model. A skip-animation text item
        // without a character animation turns it off again below, and setupAnimation is then not
        // called.
        stateA.hasAnimation = trim.source.animationModel?.let { it.isEmpty().not() } ?: false
        stateA.skipAnimationValue = (trim.source.decorationItem as? DecorationTextItem)?.skipAnimationValue == true
        trim.source.animationModel?.let {
            if (!it.hasCharacterAnimation && stateA.skipAnimationValue) {
                stateA.hasAnimation = false
            } else {
                animationDrawer.setupAnimation(
                    it,
                    stateA,
                    displayObject,
                    stateB,
                    trim,
                    timeUs,
                    width,
                    height,
                    outputSize
                )
            }
        }
        // Each branch fills displayObjects and copiedDisplayObjects for the draw paths. The else
        // branch draws the source object as it stands.
        when (val item = trim.source.decorationItem) {
            is DecorationImageItem -> {
                drawImageItem(
                    item,
                    displayObject,
                    trim,
                    stateA.hasAnimation,
                    timeUs,
                    stateB.getWidthScale(displayObject),
                    stateB.getHeightScale(displayObject)
                )
            }
            is DecorationTextItem -> {
                drawTextItem(
                    item,
                    displayObject,
                    trim,
                    timeUs,
                    stateB.getWidthScale(displayObject),
                    stateB.getHeightScale(displayObject)
                )
            }
            else -> {
                ignoreObject(displayObject)
                displayObjects.clear()
                displayObjects.add(displayObject)
                copiedDisplayObjects.clear()
                copiedDisplayObjects.add(
                    displayObject.copyWithNoTransform(
                        displayObject.calcAvailableAnimationScale(
                            stateB.getWidthScale(displayObject),
                            stateB.getHeightScale(displayObject),
                            outputSize
                        )
                    )
                )
            }
        }
        if (stateA.hasAnimation) {
            // The fit scale is computed on a character display object when one can be created
            // during a character animation; otherwise the plain display object is used.
            val inGameScale = if (stateA.isInCharacterAnimation) {
                val inGameObject = animationDrawerChain.characterAnimator.createCharDisplayObject(displayObject, width, height)
                animationDrawerChain.calcFitScale(
                    inGameObject ?: displayObject,
                    outputSize,
                    stateB.getWidthScale(displayObject),
                    stateB.getHeightScale(displayObject)
                )
            } else {
                animationDrawerChain.calcFitScale(
                    displayObject,
                    outputSize,
                    stateB.getWidthScale(displayObject),
                    stateB.getHeightScale(displayObject)
                )
            }
            // In the collage case the renderers keep the full output size and the frame buffer is
            // not resized. Otherwise everything is scaled: output 1080×1920 at scale 0.5 gives
            // 540×960, and the text scale becomes 1 / 0.5 = 2 when the object has a base surface
            // size.
            val isBuffer = textState.isNeedsRefresh
            if (isBuffer) {
                kuruRenderer.setViewport(outputSize.width, outputSize.height)
                objectDrawer.setViewport(
                    outputSize.width,
                    outputSize.height
                )
                animationDrawerChain.setDisplayScale(inGameScale)
                // computeMatrix later divides by this offset, so it has to match the scale applied
                // to the viewports.
                stateB.frameBufferScaleOffset = inGameScale
            } else {
                val scaledWidth = (outputSize.width * inGameScale).toInt()
                val scaledHeight = (outputSize.height * inGameScale).toInt()
                if (displayObject.baseSurfaceSize != null) {
                    textRenderer.setScale(1f / inGameScale)
                } else {
                    textRenderer.setScale(1f)
                }
                frameBuffer?.onOutputSizeChanged(scaledWidth, scaledHeight)
                textRenderer.setViewport(scaledWidth, scaledHeight)
                kuruRenderer.setViewport(scaledWidth, scaledHeight)
                objectDrawer.setViewport(
                    scaledWidth,
                    scaledHeight
                )
                animationDrawerChain.setDisplayScale(inGameScale)
                stateB.frameBufferScaleOffset = inGameScale
            }
        } else {
            // Without animation the offset returns to 1, so matrices from computeMatrix are not
            // rescaled. A dirty text renderer picks up the current high-resolution flag once.
            stateB.frameBufferScaleOffset = 1f
            textRenderer.setScale(1f)
            frameBuffer?.onOutputSizeChanged(outputSize.width, outputSize.height)
            textRenderer.setViewport(outputSize.width, outputSize.height)
            if (textRenderer.isDirty) {
                textRenderer.setUseDisplaySize(stateB.isHighResolutionInternal)
                textRenderer.isDirty = false
            }
            kuruRenderer.setViewport(outputSize.width, outputSize.height)
            objectDrawer.setViewport(
                outputSize.width,
                outputSize.height
            )
        }
        // Called last so that objectDrawer sees the viewports set above.
        objectDrawer.onTrimChanged(trim, timeUs)
    }

    /**
     * Marks textState active when the item has sticker items, then feeds them to chainRenderer
     * with a blend setup and transform. When animated, a transform-free copy at the available
     * animation scale is used for positioning. An item without sticker items falls back to drawing
     * its original display object.
     */
    private fun drawImageItem(
        item: DecorationImageItem,
        originObject: GLDisplayObject,
        trim: Trim<*>,
        hasAnimation: Boolean,
        timeUs: Long,
        beforeScaleX: Float,
        beforeScaleY: Float,
    ) {
        val stickerItems = item.stickerItems
        textState.isActive = stickerItems.isEmpty().not()
        if (textState.isActive) {
            val displayObject = if (hasAnimation) {
                originObject.copyWithNoTransform(
                    originObject.calcAvailableAnimationScale(
                        beforeScaleX,
                        beforeScaleY,
                        outputSize
                    )
                )
            } else {
                originObject
            }
            // Without a background item the method returns with isActive still true and the
            // display object lists left as they were.
            val backgroundItem = stickerItems.firstOrNull {
                it.isBackgroundItem()
            } ?: return
            var items: List<StickerItem> = stickerItems
            // The first item with a non-NORMAL blend decides the blend type for the whole item.
            val hasBlendItem = items.firstOrNull {
                it.blendType != StickerItem.BlendType.NORMAL
            }
            val blendType = hasBlendItem?.blendType ?: StickerItem.BlendType.NORMAL
            // One-shot flag: it is cleared here, and releasing chainRenderer forces the scene to
            // be rebuilt.
            if (item.recreateKuruSceneFromTool) {
                item.recreateKuruSceneFromTool = false
                chainRenderer.release()
            }
            // A static item or a NORMAL blend drops any NORMAL-blend copies. The chain is released
            // once when such copies existed, so the scene is rebuilt from the real items.
            if (hasAnimation.not() || blendType == StickerItem.BlendType.NORMAL) {
                if (item.noBlendStickerItems.isNotEmpty()) {
                    item.noBlendStickerItems.clear()
                    chainRenderer.release()
                }
                animationDrawerChain.blendType = StickerItem.BlendType.NORMAL
            } else {
                // The copies are rebuilt only when the blend type changes. They keep NORMAL blend
                // while animationDrawerChain.blendType holds the real one, and they persist across
                // frames until the next change.
                if (animationDrawerChain.blendType != blendType) {
                    chainRenderer.release()
                    animationDrawerChain.blendType = blendType
                    item.noBlendStickerItems.clear()
                    items.forEach {
                        // owner is set explicitly on each copy.
                        it.copy().apply { owner = it.owner }.apply {
                            this.blendType = StickerItem.BlendType.NORMAL
                        }.let(item.noBlendStickerItems::add)
                    }
                }
                items = item.noBlendStickerItems
            }
            chainRenderer.onTrimChanged(trim, timeUs)
            chainRenderer.updateStickerItems(item.stickerContentPath, items)

            // The transform is skipped in the app tool flavor.
            if (!BuildFlavor.isAppTool) {
                var widthScale = 1f
                var heightScale = 1f
                // A FILL_VERTICAL item turns off the extra frame-buffer scale, which then stays at
                // 1.
                val isStretchFillVertical = items.firstOrNull {
                    it.stretchType == StickerItem.StretchType.FILL_VERTICAL
                } != null
                // The scales come from the untransformed originObject, while the position, scale
                // and rotation come from displayObject, which may be the transform-free copy.
                if (stateB.needsFrameBuffer(originObject) && !isStretchFillVertical) {
                    widthScale = stateB.getWidthScale(originObject)
                    heightScale = stateB.getHeightScale(originObject)
                }
                val kuruScale = displayObject.getKuruScale(backgroundItem)
                val kuruRotationRadian = displayObject.getKuruRotationRadian(backgroundItem)
                val posX = displayObject.getKuruPosX(
                    width.toFloat(),
                    null,
                    width.toFloat(),
                    height.toFloat(),
                    stateB.needsFrameBuffer(originObject)
                )
                val posY = displayObject.getKuruPosY(
                    width.toFloat(),
                    height.toFloat(),
                    null,
                    width.toFloat(),
                    height.toFloat(),
                    stateB.needsFrameBuffer(originObject)
                )
                chainRenderer.setTransform(
                    posX,
                    posY,
                    kuruScale * widthScale,
                    kuruScale * heightScale,
                    kuruRotationRadian.toFloat()
                )
            }
        } else {
            // 케이루 아닌경우 원본 DisplayObject로 렌더링
            ignoreObject(originObject)
            displayObjects.clear()
            displayObjects.add(originObject)
            copiedDisplayObjects.clear()
            copiedDisplayObjects.add(
                originObject.copyWithNoTransform(
                    originObject.calcAvailableAnimationScale(
                        beforeScaleX,
                        beforeScaleY,
                        outputSize
                    )
                )
            )
        }
    }

    /**
     * Resets the lists and the blend type to NORMAL and hands the object to objectDrawer. The
     * lists are filled from animationDrawer when animated, or from the object and its
     * transform-free copy otherwise. The text style then decides the time and text setup: caption
     * and custom styles with a text effect update textState, and a collage style sets the chain
     * blend only when animated.
     */
    private fun drawTextItem(
        item: DecorationTextItem,
        displayObject: GLDisplayObject,
        trim: Trim<*>,
        timeUs: Long,
        beforeScaleX: Float,
        beforeScaleY: Float,
    ) {
        ignoreObject(displayObject)
        displayObjects.clear()
        copiedDisplayObjects.clear()
        objectDrawer.setDisplayObject(displayObject)
        animationDrawerChain.blendType = StickerItem.BlendType.NORMAL

        if (stateA.hasAnimation) {
            animationDrawer.prepareDisplayObjects(
                stateA,
                stateB,
                outputSize,
                width,
                height,
                displayObject,
                displayObjects,
                copiedDisplayObjects
            )
        } else {
            displayObjects.clear()
            displayObjects.add(displayObject)
            copiedDisplayObjects.clear()
            copiedDisplayObjects.add(
                displayObject.copyWithNoTransform(
                    displayObject.calcAvailableAnimationScale(
                        beforeScaleX,
                        beforeScaleY,
                        outputSize
                    )
                )
            )
        }

        // Times are converted from microseconds to milliseconds by integer division, so 2 500 000
        // µs becomes 2500 ms. The offset uses the sticker owner's input start time and falls back
        // to the trim's world start.
        when (item.textStyle) {
            is CaptionTextStyle -> {
                val captionSticker = (item.textStyle as CaptionTextStyle).captionSticker
                if (captionSticker.useTextEffect()) {
                    textState.isTextEffectEnabled = true
                    val trimTimeUs = (trim as? DecorationTrim)?.getCurrentInputPresentationTimeUs(
                        captionSticker.owner.id
                    )
                    // Null when the trim is not a DecorationTrim or has no current time. The draw
                    // code then uses timeUs / 1000 instead.
                    textState.timeMs = trimTimeUs?.toLong()?.div(1000)
                    textRenderer.setTimeOffset(
                        (trim as? DecorationTrim)?.getStartInputPresentationTimeUs(captionSticker.owner.id)
                            ?.toLong()
                            ?.div(1000)
                            ?: (trim.anchor.startPresentationTimeUsInWorld.div(1000))
                    )
                    textState.updateText(item, captionSticker, displayObject)
                }
            }

            is CustomTextStyle -> {
                val captionSticker = (item.textStyle as CustomTextStyle).captionSticker
                if (captionSticker?.useTextEffect() == true) {
                    textState.isTextEffectEnabled = true
                    val trimTimeUs = (trim as? DecorationTrim)?.getCurrentInputPresentationTimeUs(
                        captionSticker.owner.id
                    )
                    textState.timeMs = trimTimeUs?.toLong()?.div(1000)
                    textRenderer.setTimeOffset(
                        (trim as? DecorationTrim)?.getStartInputPresentationTimeUs(captionSticker.owner.id)
                            ?.toLong()
                            ?.div(1000)
                            ?: (trim.anchor.startPresentationTimeUsInWorld.div(1000))
                    )
                    textState.updateText(item, captionSticker, displayObject)
                }
            }

            is CollageTextStyle -> {
                // Without animation the collage blend is not applied, and the NORMAL type set at
                // the top of drawTextItem stays.
                if (stateA.hasAnimation) {
                    val targetBlendType = (item.textStyle as CollageTextStyle).blendType
                    animationDrawerChain.blendType = targetBlendType
                }
            }
        }
    }

    /**
     * Copies texId into the frame buffer at output size and keeps the texture in lastTextureId. It
     * then restores the buffer's and sceneRenderer's previous sizes so later passes start from
     * them. With no frame buffer nothing happens, and drawFrame falls back to texId.
     */
    private fun renderToBuffer(texId: Int) {
        frameBuffer?.let { buffer ->
            val originalWidth = buffer.width
            val originalHeight = buffer.height

            val originalRendererWidth = sceneRenderer.width
            val originalRendererHeight = sceneRenderer.height

            buffer.onOutputSizeChanged(outputSize.width, outputSize.height)
            sceneRenderer.setViewport(outputSize.width, outputSize.height)

            buffer.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, sceneRenderer.width, sceneRenderer.height)

            sceneRenderer.draw(texId)
            // The retained texture stays valid until unbindLastTexture releases it at the end of
            // drawFrame.
            lastTextureId = buffer.unbindAndRetain()

            sceneRenderer.setViewport(originalRendererWidth, originalRendererHeight)
            buffer.onOutputSizeChanged(originalWidth, originalHeight)
        }
    }

    /**
     * Releases the retained copy through the frame buffer and always clears the id, even when no
     * frame buffer is set.
     */
    private fun unbindLastTexture() {
        lastTextureId?.let { id ->
            frameBuffer?.unbind(id)
        }
        lastTextureId = null
    }

    /**
     * The animated path without character animation. It builds an overlay texture in the frame
     * buffer from one of four sources (collage objectDrawer or sticker scene when active; collage
     * objectDrawer, text effect or transformed object otherwise). It then blends that overlay with
     * texId through renderWithBlend, and only afterwards unbinds the frame buffer texture, because
     * the blend reads it.
     */
    private fun drawFrameWithEffects(
        texId: Int,
        timeUs: Long
    ): Int {
        if (textState.isActive) {
            var frameBufferTextureId: Int? = null
            // The collage overlay is drawn by objectDrawer on an empty input (-1) from the
            // transformed object, then copied into the frame buffer at kuruRenderer's size.
            // Without a frame buffer, objectDrawer's own texture is used.
            val textureId = if (textState.isNeedsRefresh) {
                objectDrawer.setDisplayObject(displayObjects.first())
                val textureId = objectDrawer.drawFrame(-1, timeUs)
                frameBuffer?.let { frameBuffer ->
                    frameBuffer.onOutputSizeChanged(kuruRenderer.width, kuruRenderer.height)
                    frameBuffer.bind()
                    GLES20.glClearColor(0f, 0f, 0f, 0f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    GLES20.glViewport(0, 0, kuruRenderer.width, kuruRenderer.height)
                    kuruRenderer.draw(
                        textureId,
                        matrix,
                        matrix
                    )
                    val result = frameBuffer.textureId
                    frameBufferTextureId = result
                    result
                } ?: textureId
            } else {
                // The frame buffer takes textRenderer's size, which onTrimChanged scaled. The
                // scene is rendered from texId first, and then its frame is drawn into the
                // cleared, bound buffer.
                frameBuffer?.onOutputSizeChanged(textRenderer.width, textRenderer.height)
                chainRenderer.setFrameBuffer(frameBuffer)
                chainRenderer.renderFilterScene(texId, timeUs, textRenderer.width, textRenderer.height)
                frameBuffer?.bind()
                GLES20.glViewport(0, 0, textRenderer.width, textRenderer.height)
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                chainRenderer.drawFrame(
                    -1,
                    timeUs
                )
                // Without a frame buffer, texId itself is passed on as the overlay.
                val result = frameBuffer?.textureId ?: texId
                frameBufferTextureId = result
                result
            }

            val outTextureId = animationDrawerChain.renderWithBlend(
                textureId,
                texId,
                timeUs,
                frameBuffer
            )
            frameBufferTextureId?.let {
                frameBuffer?.unbind(it)
            }
            return outTextureId
        }

        var frameBufferTextureId: Int? = null
        val textureId = if (textState.isNeedsRefresh) {
            // Unlike the active branch, the collage overlay here is drawn from the transform-free
            // copy.
            objectDrawer.setDisplayObject(copiedDisplayObjects.first())
            val outTextureId = objectDrawer.drawFrame(-1, timeUs)

            frameBuffer?.let { frameBuffer ->
                frameBuffer.onOutputSizeChanged(kuruRenderer.width, kuruRenderer.height)
                frameBuffer.bind()
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glViewport(0, 0, kuruRenderer.width, kuruRenderer.height)
                kuruRenderer.draw(
                    outTextureId,
                    matrix,
                    matrix
                )
                val result = frameBuffer.textureId
                frameBufferTextureId = result
                result
            } ?: outTextureId
        } else {
            // originalObject is the transform-free copy and scaledObject is the transformed
            // object. The matrix geometry comes from the first, and the texture and scales come
            // from the second.
            val originalObject = copiedDisplayObjects.first()
            val scaledObject = displayObjects.first()

            frameBuffer?.onOutputSizeChanged(kuruRenderer.width, kuruRenderer.height)
            frameBuffer?.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, kuruRenderer.width, kuruRenderer.height)
            if (
                textState.isTextEffectEnabled &&
                textState.textRenderer != null &&
                displayObjects.isNotEmpty()
            ) {
                // The text effect draws with the untransformed copy, and only that copy's texture
                // is reported to drawCallback.
                textRenderer.setDisplayObject(originalObject)
                textRenderer.setSticker(textState.textRenderer!!)
                textRenderer.setTime(textState.timeMs ?: (timeUs / 1000))
                textRenderer.draw(texId)
                drawCallback?.addTexture(
                    originalObject.loadTextureId()
                )
            } else {
                // Passing frameBufferScaleOffset undoes the viewport scaling from onTrimChanged.
                // For example, offset 0.5 gives a display factor of 2.
                val matrix2 = computeMatrix(
                    stateB.needsFrameBuffer(originalObject),
                    originalObject,
                    kuruRenderer.width.toFloat(),
                    kuruRenderer.height.toFloat(),
                    stateB.getWidthScale(scaledObject),
                    stateB.getHeightScale(scaledObject),
                    stateB.frameBufferScaleOffset
                )
                kuruRenderer.draw(
                    scaledObject.loadTextureId(),
                    matrix2,
                    matrix
                )
                drawCallback?.addTexture(originalObject.loadTextureId())
            }

            val chainTextureId = frameBuffer?.textureId
            frameBufferTextureId = chainTextureId
            chainTextureId ?: texId
        }

        val outTextureId = animationDrawerChain.renderWithBlend(
            textureId,
            texId,
            timeUs,
            frameBuffer
        )
        frameBufferTextureId?.let {
            frameBuffer?.unbind(it)
        }
        return outTextureId
    }

    /**
     * The static path. A collage draws through objectDrawer straight from texId with no frame
     * buffer pass. Otherwise texId is first copied into the frame buffer as the background, and
     * the sticker scene, text effect or display objects are drawn over it. Both of those branches
     * need a non-null frameBuffer.
     */
    private fun drawTextureFrame(texId: Int, timeUs: Long): Int {
        if (textState.isNeedsRefresh) {
            objectDrawer.setDisplayObject(displayObjects.first())
            return objectDrawer.drawFrame(texId, timeUs)
        }
        if (textState.isActive) {
            chainRenderer.setFrameBuffer(frameBuffer)
            chainRenderer.renderFilterScene(texId, timeUs, sceneRenderer.width, sceneRenderer.height)
            frameBuffer!!.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, sceneRenderer.width, sceneRenderer.height)
            // The background copy must come before the overlay so the overlay composites on top of
            // the video frame.
            sceneRenderer.draw(texId, matrix, matrix)
            chainRenderer.drawFrame(texId, timeUs)
            return frameBuffer!!.unbindAndGetTexture()
        }
        frameBuffer!!.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glViewport(0, 0, sceneRenderer.width, sceneRenderer.height)
        sceneRenderer.draw(texId, matrix, matrix)
        if (
            textState.isTextEffectEnabled &&
            textState.textRenderer != null &&
            displayObjects.isNotEmpty()
        ) {
            drawTextObject(texId, timeUs)
        } else {
            drawDisplayObjects()
        }
        return frameBuffer!!.unbindAndGetTexture()
    }

    /**
     * Draws only the first display object with the text sticker renderer. An invalid texture
     * returns before anything is drawn, leaving just the background already in the buffer.
     */
    private fun drawTextObject(
        texId: Int,
        timeUs: Long
    ) {
        val displayObj = displayObjects.first()
        val textureId = displayObj.loadTextureId()
        if (displayObj.checkInvalidTexture()) return
        textRenderer.setDisplayObject(displayObj)
        textRenderer.setSticker(textState.textRenderer!!)
        textRenderer.setTime(textState.timeMs ?: (timeUs / 1000))
        textRenderer.draw(texId)
        drawCallback?.addTexture(textureId)
    }

    /**
     * Draws every display object with its own matrix. The offset is 1 because this path is only
     * reached without animation, and objects with invalid textures are skipped without being
     * reported.
     */
    private fun drawDisplayObjects() {
        displayObjects.forEach { object2 ->
            val textureId = object2.loadTextureId()
            if (object2.checkInvalidTexture()) return@forEach
            val matrix2 = computeMatrix(
                stateB.needsFrameBuffer(object2),
                object2,
                kuruRenderer.width.toFloat(),
                kuruRenderer.height.toFloat(),
                stateB.getWidthScale(object2),
                stateB.getHeightScale(object2),
                1f
            )
            kuruRenderer.draw(
                textureId,
                matrix2,
                matrix
            )
            drawCallback?.addTexture(textureId)
        }
    }

    /**
     * Pre-scaled textures use their own matrix and ignore the offset. Otherwise the matrix gets a
     * display factor of 1 / frameBufferScaleOffset.
     */
    private fun computeMatrix(
        needsFrameBuffer: Boolean,
        object2: GLDisplayObject,
        width: Float,
        height: Float,
        scaleX: Float,
        scaleY: Float,
        frameBufferScaleOffset: Float
    ): FloatArray {
        return if (object2.texturePreScaled) {
            object2.getPreScaledMatrix(width, height, scaleX, scaleY, needsFrameBuffer)
        } else {
            val displayFactor2 = 1f / frameBufferScaleOffset
            object2.getMatrix(width, height, scaleX, scaleY, needsFrameBuffer, displayFactor2)
        }
    }

    /**
     * Stores the flag and records the current width and height as either the high-resolution or
     * the play-mode surface size, leaving the other one unchanged. Then it pushes stateB to
     * objectDrawer. width and height must already be set by setViewport or onSizeChanged.
     */
    override fun setPreviewActive(highResolution: Boolean) {
        stateB.isHighResolutionInternal = highResolution
        textRenderer.setUseDisplaySize(highResolution)
        if (highResolution) {
            stateB.highResSurfaceSize = SizeCompat(width, height)
            objectDrawer.setLayoutParams(stateB)
        } else {
            stateB.playModeSurfaceSize = SizeCompat(width, height)
            objectDrawer.setLayoutParams(stateB)
        }
    }

    /**
     * Stores the frame buffer for this frame and forwards the engine data to chainRenderer and
     * objectDrawer. flexibleBufferData is not used here.
     */
    override fun setDataBeforeDraw(
        engineWrapper: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        isPortraitMode: Boolean,
        lifecycle: EngineLifecycle?,
        flexibleBufferData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        this.frameBuffer = frameBuffer
        chainRenderer.setDataBeforeDraw(
            engineWrapper,
            frameBuffer,
            bufferSize,
            isPortraitMode,
            lifecycle
        )
        objectDrawer.setDataBeforeDraw(
            engineWrapper,
            frameBuffer,
            bufferSize,
            isPortraitMode,
            lifecycle
        )
    }

    /**
     * Order matters: copy the input into the buffer, run one draw path on that copy (or on texId
     * when there is no buffer), then release the retained copy. Character animation goes to
     * animationDrawer, any other animation to drawFrameWithEffects, and a static trim to
     * drawTextureFrame.
     */
    override fun drawFrame(texId: Int, timestamp: Long): Int {
        if (isEnabled().not()) return texId
        renderToBuffer(texId)
        val bufferTextureId = lastTextureId ?: texId
        val result = if (stateA.hasAnimation) {
            if (stateA.hasCharacterAnimation) {
                animationDrawer.drawAnimationFrame(
                    bufferTextureId,
                    timestamp,
                    stateA,
                    stateB,
                    frameBuffer,
                    kuruRenderer,
                    sceneRenderer,
                    drawCallback,
                    displayObjects,
                    copiedDisplayObjects
                )
            } else {
                drawFrameWithEffects(bufferTextureId, timestamp)
            }
        } else {
            drawTextureFrame(bufferTextureId, timestamp)
        }
        unbindLastTexture()
        return result
    }

    /**
     * Keeps stateB and the chain in agreement on both surface sizes.
     */
    override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
        stateB.highResSurfaceSize = highResSurfaceSize
        stateB.playModeSurfaceSize = playSurfaceSize
        animationDrawerChain.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
    }

    override fun getOrder(): Int {
        return order
    }

    /**
     * Returns early when the size is unchanged. It does not resize the frame buffer or
     * chainRenderer; those are sized by the draw passes.
     */
    override fun setViewport(viewWidth: Int, viewHeight: Int) {
        if (this.width == viewWidth && this.height == viewHeight) return
        this.width = viewWidth
        this.height = viewHeight
        outputSize = SizeCompat(viewWidth, viewHeight)
        kuruRenderer.setViewport(viewWidth, viewHeight)
        sceneRenderer.setViewport(viewWidth, viewHeight)
        textRenderer.setViewport(viewWidth, viewHeight)
        animationDrawerChain.setViewport(viewWidth, viewHeight)
        objectDrawer.setViewport(viewWidth, viewHeight)
    }

    /**
     * Unlike setViewport, this always runs and reallocates each renderer at the new size.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
        outputSize = SizeCompat(width, height)
        kuruRenderer.allocate(width, height)
        sceneRenderer.allocate(width, height)
        textRenderer.allocate(width, height)
        animationDrawerChain.onSizeChanged(width, height)
        objectDrawer.onSizeChanged(width, height)
    }

    /**
     * Frees the renderers owned here and the cached text textures. The frame buffer and
     * animationDrawerChain are not released here.
     */
    override fun release() {
        sceneRenderer.release()
        kuruRenderer.release()
        textRenderer.release()
        chainRenderer.release()
        objectDrawer.release()
        textState.textRenderer?.releaseTextures()
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setDrawCallback(callback: TextureRecycler?) {
        this.drawCallback = callback
    }

    companion object {
        /**
         * Applied to the text renderer each time updateText rebuilds it.
         */
        const val DEFAULT_FPS = 24
    }
}
