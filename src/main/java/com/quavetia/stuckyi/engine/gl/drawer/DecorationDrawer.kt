/*
 * Draws one decoration layer, a text sticker with an optional animated chain and an optional kuru
 * background scene, over an incoming GL texture. setDataBeforeDraw supplies the engine and shared
 * frame buffer, and onTrimChanged reads them to size the buffer and reach the text resource
 * provider, so it must run first. onTrimChanged works out the display transform, extra scale and
 * animation state, and prepares the text sticker and kuru scene for the current trim. drawFrame
 * then reads what it left in animated, currentDisplay, textStyle and frameTimeMs. Surface and
 * viewport sizes arrive separately through setSurfaceSizes, setPreviewActive and setViewport, and
 * feed the scale choices.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextSticker
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.GlFilterRenderer
import unnamed.SurfaceAware
import unnamed.TrimChangeListener
import unnamed.GlUtil

/**
 * Wraps the sticker chain it is given and owns its own text, background-copy and kuru scene
 * renderers, which release frees.
 */
internal class DecorationDrawer(
    animationDrawerChain: StickerDrawer
) : FrameLayer, FrameBufferRenderer, TrimChangeListener, SurfaceAware {

    private val drawerChain: StickerDrawer = animationDrawerChain

    private var mirrored: Boolean = false

    private var inputSize = SizeCompat(0, 0)
    private var outputSize = SizeCompat(0, 0)

    private var stickerRenderer: TextStickerDrawer = TextStickerDrawer()

    private var backgroundRenderer: GlFilterRenderer = GlFilterRenderer(false)

    /**
     * Starts at -1, so the first SnowTextStyle seen normally takes the full prepare branch in
     * onTrimChanged.
     */
    private var cachedTextHash: Int = -1
    private var kuruRenderer: KuruSceneDrawer = KuruSceneDrawer(false)
    private var textStyle: SnowTextStyle = SnowTextStyle(0L, TextSticker.NULL)

    /**
     * Play and high-res widths are the inputs to the extra-scale choice in onTrimChanged;
     * setSurfaceSizes sets both, and setPreviewActive overwrites one with the current display
     * size.
     */
    private var playSurfaceSize = SizeCompat(0, 0)
    private var highResSurfaceSize = SizeCompat(0, 0)

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun getInputSize(): SizeCompat = inputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    fun getDisplaySize(): SizeCompat = outputSize
    override fun getOutputSize(): SizeCompat = outputSize

    override fun setRotation(rotation: Rotation) {}

    /**
     * Sticker input time in ms from the latest trim change; while null, drawing falls back to the
     * frame time t divided by 1000.
     */
    private var frameTimeMs: Long? = null
    private var trimId: Int? = null

    override fun onTrimChanged(trim: Trim<*>, presentationTimeUs: Long) {
        trimId = trim.id
        if (trim is DecorationTrim) {
            val sourceClip = trim.source
            val keyFrameModel = sourceClip.keyFrameModel
            // The keyframe is sampled at the offset from the trim's world start. For example,
            // 5_000_000 us against a start of 2_000_000 us samples at 3_000_000 us; with no
            // transform there, the model's last transform is used.
            val transform =
                keyFrameModel?.getCurrentTransform(presentationTimeUs - trim.anchor.startPresentationTimeUsInWorld)
                    ?: sourceClip.keyFrameModel?.lastTransform

            val displayObject = sourceClip.displayObject

            if (transform != null) {
                sourceClip.displayObject.applyTransform(transform)
            }

            // Mirrored uses the high-res to play width pair; otherwise a display object scaled to
            // the play size uses the play width alone; else 1. A value of 1 means no extra scale,
            // which is why updateEntry gets the flag displayExtraScale != 1f.
            val displayExtraScale = if (mirrored) {
                displayObject.extraScale(
                    highResSurfaceSize.width.toFloat(),
                    playSurfaceSize.width.toFloat()
                )
            } else if (displayObject.isScaledBaseSize(playSurfaceSize)) {
                displayObject.extraScale(playSurfaceSize.width.toFloat())
            } else {
                1f
            }

            // A null or empty animation model leaves the layer on the static path in drawFrame.
            animated = sourceClip.animationModel?.isEmpty() == false // Animation 적용 상태
            sourceClip.animationModel?.let { animationModel ->
                drawerChain.updateEntry(
                    displayObject.viewTag,
                    displayObject,
                    animationModel,
                    trim.anchor.startPresentationTimeUsInWorld,
                    trim.anchor.endPresentationTimeUs,
                    getDisplaySize(),
                    displayExtraScale != 1f,
                    displayExtraScale,
                    displayExtraScale
                )
            }
            if (animated) {
                // The frame buffer and text viewport are resized by the fit scale. For example, a
                // 1080x1920 display with fit 1.5 gives a 1620x2880 buffer (fractions truncated by
                // toInt).
                val renderFitScale = drawerChain.calcFitScale(
                    displayObject,
                    getDisplaySize(),
                    displayExtraScale,
                    displayExtraScale
                )
                val renderingWidth = (getDisplaySize().width * renderFitScale).toInt()
                val renderingHeight = (getDisplaySize().height * renderFitScale).toInt()
                stickerRenderer.setScale(1.0f)
                frameBuffer?.onOutputSizeChanged(renderingWidth, renderingHeight)
                stickerRenderer.setViewport(renderingWidth, renderingHeight)
                drawerChain.setDisplayScale(renderFitScale)

                // The animated path draws a transform-free copy sized by
                // calcAvailableAnimationScale, while the static path draws the transformed object
                // as is.
                currentDisplay = displayObject.copyWithNoTransform(
                    displayObject.calcAvailableAnimationScale(
                        displayExtraScale,
                        displayExtraScale,
                        getDisplaySize()
                    )
                )
            } else {
                stickerRenderer.setScale(1.0f)
                frameBuffer?.onOutputSizeChanged(getDisplaySize().width, getDisplaySize().height)
                stickerRenderer.setViewport(getDisplaySize().width, getDisplaySize().height)
                currentDisplay = displayObject
            }
            stickerRenderer.setDisplayObject(currentDisplay)
            val decoration = sourceClip.decorationItem
            // Only text items with a SnowTextStyle get text and kuru setup; any other decoration
            // stops after setDisplayObject.
            if (decoration is DecorationTextItem && decoration.textStyle is SnowTextStyle) {
                kuruRenderer.onTrimChanged(trim, presentationTimeUs)

                // Offset is the sticker owner's input start time converted from us to ms, else the
                // trim's world start; for example 2_500_000 us gives 2500.
                stickerRenderer.setTimeOffset(
                    trim.getStartInputPresentationTimeUs((decoration.textStyle as SnowTextStyle).textSticker.owner.id)
                        ?.let { it / 1000 } ?: trim.anchor.startPresentationTimeUsInWorld / 1000
                )
                frameTimeMs = trim.getCurrentInputPresentationTimeUs((decoration.textStyle as SnowTextStyle).textSticker.owner.id)
                    ?.let { it / 1000 }
                // A changed style hash triggers a full re-prepare. If the provider already has
                // text for this trim and sprite 0 exists, the item is only prepared. Otherwise
                // render params are rebuilt from the text and font size before prepare and
                // reinitialize.
                if (cachedTextHash != decoration.textStyle.hashCode()) {
                    textStyle = decoration.textStyle as SnowTextStyle
                    val hasText = engine?.textResourceProvider?.hasText(trim.id, decoration.text) == true
                    if (hasText && textStyle.textStickerItem.hasSprites(0)) {
                        textStyle.textStickerItem.setFps(24)
                        textStyle.textStickerItem.prepare()
                    } else {
                        textStyle.textStickerItem.setRenderParams(
                            TextRenderParams.fromTextSticker(
                                textStyle.textSticker,
                                decoration.text,
                                textStyle.pixelFontSize
                            )
                        )
                        textStyle.textStickerItem.setFps(24)
                        textStyle.textStickerItem.prepare()
                        textStyle.textStickerItem.reinitialize()
                    }
                    stickerRenderer.setSticker(textStyle.textStickerItem)
                    cachedTextHash = decoration.textStyle.hashCode()
                    kuruRenderer.updateStickerItems(textStyle.contentPath, textStyle.stickerItems)
                } else {
                    val currentStyle = decoration.textStyle as SnowTextStyle
                    // The flag is cleared before release so the scene is torn down once per
                    // request.
                    if (decoration.recreateKuruSceneFromTool) {
                        decoration.recreateKuruSceneFromTool = false
                        kuruRenderer.release()
                    }
                    // The invalidate flag is read and cleared in one call, so the re-prepare below
                    // runs once per request.
                    if (currentStyle.textSticker.getAndSetNeedInvalidateAnimation(false)) {
                        val hasText =
                            engine?.textResourceProvider?.hasText(trim.id, decoration.text) == true
                        if (hasText) {
                            currentStyle.textStickerItem.setFps(24)
                            currentStyle.textStickerItem.prepare()
                        } else {
                            currentStyle.textStickerItem.setFps(24)
                            currentStyle.textStickerItem.prepare()
                            currentStyle.textStickerItem.reinitialize()
                        }
                    }
                    kuruRenderer.updateStickerItems(currentStyle.contentPath, currentStyle.stickerItems)
                }

                // Same three-way rule as displayExtraScale, applied to the kuru background
                // transform.
                val scaleMultiplier = if (mirrored) {
                    displayObject.extraScale(
                        highResSurfaceSize.width.toFloat(),
                        playSurfaceSize.width.toFloat()
                    )
                } else if (displayObject.isScaledBaseSize(playSurfaceSize)) {
                    displayObject.extraScale(playSurfaceSize.width.toFloat())
                } else {
                    1f
                }
                // Only the first BACKGROUND item drives the kuru trim position and transform.
                val bg = (decoration.textStyle as SnowTextStyle).stickerItems
                    .firstOrNull { it.drawType == DrawType.BACKGROUND }
                if (bg != null) {
                    val time = trim.getCurrentInputPresentationTimeUs(bg.id)
                    if (time != null) {
                        kuruRenderer.moveTrim(time, trim.anchor, trim.source)
                    }
                    // currentDisplay was assigned on both branches earlier in this call, so the
                    // non-null assertions hold here.
                    kuruRenderer.setTransform(
                        currentDisplay!!.getKuruPosX(
                            stickerRenderer.width.toFloat(),
                            bg,
                            getDisplaySize().width.toFloat(),
                            getDisplaySize().height.toFloat(),
                            scaleMultiplier != 1f
                        ),
                        currentDisplay!!.getKuruPosY(
                            stickerRenderer.width.toFloat(),
                            stickerRenderer.height.toFloat(),
                            bg,
                            getDisplaySize().width.toFloat(),
                            getDisplaySize().height.toFloat(),
                            scaleMultiplier != 1f
                        ),
                        currentDisplay!!.getKuruScale(bg) * scaleMultiplier,
                        currentDisplay!!.getKuruScale(bg) * scaleMultiplier,
                        currentDisplay!!.getKuruRotationRadian(bg).toFloat()
                    )
                }
            }
        }

    }

    /**
     * Records the current display size as the high-res size when mirrored, else as the play size,
     * and tells the text renderer whether to draw at display size.
     */
    override fun setPreviewActive(mirrored: Boolean) {
        this.mirrored = mirrored
        stickerRenderer.setUseDisplaySize(mirrored)

        if (mirrored) highResSurfaceSize = SizeCompat(getDisplaySize().width, getDisplaySize().height)
        else playSurfaceSize = SizeCompat(getDisplaySize().width, getDisplaySize().height)
    }

    private var frameBuffer: GroupFrameBuffer? = null
    private var engine: KuruEngineWrapper? = null

    /**
     * Stores the engine and buffer for onTrimChanged and drawFrame, and passes everything but
     * flexibleFrameBufferData to the kuru renderer.
     */
    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        useFrameBuffer: Boolean,
        engineLifecycle: EngineLifecycle?,
        flexibleFrameBufferData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        this.frameBuffer = frameBuffer
        this.engine = engine
        kuruRenderer.setDataBeforeDraw(
            engine,
            frameBuffer,
            bufferSize,
            useFrameBuffer,
            engineLifecycle,
        )
    }

    private var animated = false
    private var currentDisplay: GLDisplayObject? = null

    override fun drawFrame(texId: Int, t: Long): Int {
        // Animated path: the buffer is cleared to transparent and items draw in list order.
        // BACKGROUND draws the kuru scene with no input (-1), BG_TEXT draws text over the previous
        // result, and other types keep the previous texture.
        if (animated) {
            kuruRenderer.setFrameBuffer(frameBuffer)
            frameBuffer?.apply {
                bind()
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glViewport(0, 0, stickerRenderer.width, stickerRenderer.height)
            }
            var renderedItemsTexId = -1
            textStyle.stickerItems.forEach {
                renderedItemsTexId = when (it.drawType) {
                    DrawType.BACKGROUND -> kuruRenderer.drawFrame(-1, t)
                    DrawType.BG_TEXT -> renderTextFrame(renderedItemsTexId, t)
                    else -> renderedItemsTexId
                }
            }
            // With a buffer, its texture is blended with the original input by the chain. Without
            // one, the last item texture is returned, or -1 if no item drew.
            return frameBuffer?.let {
                val animatedTexId = it.textureId
                val blendTexId =
                    drawerChain.renderWithBlend(
                        animatedTexId,
                        texId,
                        t,
                        frameBuffer
                    )
                it.unbind(animatedTexId)
                blendTexId
            } ?: renderedItemsTexId
        } else {
            kuruRenderer.setFrameBuffer(frameBuffer)
            // With no sticker items, the input is copied into the buffer and the text drawn over
            // it; without a buffer the input id is returned.
            if (textStyle.stickerItems.isEmpty()) {
                frameBuffer?.bind()
                GLES20.glViewport(0, 0, stickerRenderer.width, stickerRenderer.height)
                backgroundRenderer.draw(
                    texId,
                    GlUtil.identityMatrix,
                    GlUtil.identityMatrix
                )
                stickerRenderer.setTime(frameTimeMs ?: (t / 1000))
                stickerRenderer.draw(texId)
                return frameBuffer?.unbindAndGetTexture() ?: texId
            } else {
                // indexOfFirst gives -1 when there is no background, so no text takes the buffered
                // branch below.
                val backgroundItemPosition = textStyle.stickerItems.indexOfFirst {
                    it.drawType == DrawType.BACKGROUND
                }
                // The kuru filter scene renders from the raw input before the buffer is bound for
                // compositing.
                kuruRenderer.renderFilterScene(
                    texId,
                    t,
                    stickerRenderer.width,
                    stickerRenderer.height
                )
                frameBuffer?.bind()
                GLES20.glViewport(0, 0, backgroundRenderer.width, backgroundRenderer.height)
                backgroundRenderer.draw(
                    texId,
                    GlUtil.identityMatrix,
                    GlUtil.identityMatrix
                )
                // Each item draws onto the previous item's result, starting from the input
                // texture.
                var renderedItemsTexId = texId
                textStyle.stickerItems.forEachIndexed { idx, it ->
                    renderedItemsTexId = when (it.drawType) {
                        DrawType.BACKGROUND -> kuruRenderer.drawFrame(renderedItemsTexId, t)
                        // Text placed before the background is drawn through the frame buffer first
                        DrawType.BG_TEXT -> if (idx < backgroundItemPosition) {
                            // Text ahead of the background goes through renderIntoBuffer, which
                            // recopies the current texture first.
                            renderIntoBuffer(renderedItemsTexId) { renderTextFrame(it, t) }
                        } else {
                            renderTextFrame(renderedItemsTexId, t)
                        }
                        else -> renderedItemsTexId
                    }
                }
                return frameBuffer?.unbindAndGetTexture() ?: renderedItemsTexId
            }
        }
    }

    override fun setSurfaceSizes(
        playSurfaceSize: SizeCompat,
        highResSurfaceSize: SizeCompat
    ) {
        this.playSurfaceSize = playSurfaceSize
        this.highResSurfaceSize = highResSurfaceSize
        stickerRenderer.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
        drawerChain.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
    }

    override fun getOrder() = 0

    /**
     * Binds the buffer, copies texId into it, runs render on texId, and returns the buffer's
     * texture rather than the lambda's value; without a buffer it returns texId unchanged.
     */
    private fun renderIntoBuffer(texId: Int, render: (Int) -> (Int)): Int {
        frameBuffer?.bind()
        backgroundRenderer.draw(
            texId,
            GlUtil.identityMatrix,
            GlUtil.identityMatrix
        )
        render(texId)
        return frameBuffer?.unbindAndGetTexture() ?: texId
    }

    /**
     * Uses the trim-derived sticker time when known, else t converted from us to ms.
     */
    private fun renderTextFrame(texId: Int, t: Long): Int =
        stickerRenderer.apply { setTime(frameTimeMs ?: (t / 1000)) }.draw(texId)

    private val sizeChanged = AtomicBoolean(false)

    override fun setViewport(width: Int, height: Int) {
        // An unchanged size returns early so the renderers are not re-viewported on each call.
        if (getDisplaySize().width == width && getDisplaySize().height == height) return
        setDisplaySize(SizeCompat(width, height))
        sizeChanged.set(true)
        stickerRenderer.setViewport(width, height)
        backgroundRenderer.setViewport(width, height)
        drawerChain.setViewport(width, height)
    }

    override fun setSize(newSize: SizeCompat) {}

    /**
     * Allocates the background copy target and re-prepares the text renderer at the new size
     * before the chain is notified.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        stickerRenderer.setViewport(width, height)
        stickerRenderer.prepare()
        backgroundRenderer.allocate(width, height)

        drawerChain.onSizeChanged(width, height)
    }

    override fun release() {
        // Clears text resources kept for the last trim seen, then forgets its id.
        trimId?.let { engine?.textResourceProvider?.clear(it) }
        trimId = null
        backgroundRenderer.release()
        stickerRenderer.release()
        kuruRenderer.release()
    }

    companion object {
        /**
         * Builds the drawer around the given chain only; trim-specific state comes later through
         * onTrimChanged.
         */
        fun create(
            decorationTrim: DecorationTrim,
            animationDrawerChain: StickerDrawer
        ) = DecorationDrawer(animationDrawerChain)
    }
}
