/*
 * Draws an image decoration's sticker scene over an incoming video texture and returns the
 * composited texture, with optional chroma keying and blend modes. onTrimChanged resolves the
 * decoration's keyframe transform for the current time, decides between prerendered-animation and
 * direct rendering, and configures the sticker scene through applyDecorationImage, which also
 * fills the chromakey capture record. setDataBeforeDraw must hand over the engine and frame buffer
 * before drawFrame, which picks one of three render paths. The frame buffer, the Kuru scene
 * renderer and the chromakey capture state are shared by all paths, so each path binds, clears and
 * unbinds the buffer itself.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.Color
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.ChromakeyUtils.isChromakeyDisabled
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.StickerItem.BlendType
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.text.TextStickerRenderer
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyParam
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import unnamed.BuildFlavor
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.GlFilterRenderer
import unnamed.ShaderRenderer
import unnamed.SurfaceAware
import unnamed.TrimChangeListener
import unnamed.GlUtil

/**
 * Receives trim updates, surface sizes and per-frame GL data, and delegates animated rendering and
 * blending to the supplied sticker drawer chain.
 */
class ImageDecorationDrawer(
    private val animationDrawerChain: StickerDrawer
) : FrameLayer, FrameBufferRenderer, TrimChangeListener, SurfaceAware {

    /**
     * Per-trim chromakey record, rebuilt on every onTrimChanged for an image item and read in
     * drawFrame; the transform fields hold the sticker transform to restore after a chromakey
     * capture has drawn the sticker centered.
     */
    private data class ChromakeyCaptureInfo(
        val trimId: Int,
        var data: ChromakeyData?,
        val displayObject: GLDisplayObject
    ) {
        /**
         * Stays null unless applyDecorationImage reaches its non-tool branch; null makes
         * renderChromakeyBlend use the plain two-layer draw instead of the provider's blender.
         */
        var blendType: BlendType? = null
        var translateX: Float = 0f
        var translateY: Float = 0f
        var scaleX: Float = 1f
        var scaleY: Float = 1f
        var rotation: Float = 0f
        /**
         * Background item scale used only for the centered capture transform; unlike scaleX/scaleY
         * it is not divided by the prerender scale.
         */
        var kuruScale: Float = 1f
        /**
         * Subtracted from both sides of the object size to get the chromakey target size.
         */
        var containerPadding: Float = 0f
    }

    /**
     * Supplied from outside through setDataBeforeDraw and not released by release(); the render
     * paths use it as their only off-screen target.
     */
    private var frameBuffer: GroupFrameBuffer? = null
    private var kuruEngine: KuruEngineWrapper? = null
    private var hasStickers: Boolean = false
    /**
     * Viewport size from setViewport/onSizeChanged; also the reference for Kuru positions and the
     * chromakey capture ratios.
     */
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Selects which surface size extraScale is measured against; toggled by setPreviewActive.
     */
    private var useHighResSize = false

    private var textEngine: TextStickerRenderer? = null
    private var size: SizeCompat = SizeCompat(0, 0)
    override fun setSize(size: SizeCompat) {
        this.size = size
    }
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    override fun getOutputSize(): SizeCompat = outputSize
    private var inputSize: SizeCompat = SizeCompat(0, 0)
    override fun getInputSize(): SizeCompat = inputSize
    override fun setPreviewSize(previewSize: SizeCompat) {
        outputSize = previewSize
    }
    override fun setDisplaySize(displaySize: SizeCompat) {
        inputSize = displaySize
    }
    private var rotation: Rotation = Rotation.NORMAL
    override fun setRotation(rotation: Rotation) {
        this.rotation = rotation
    }

    /**
     * Identity matrix passed as both transform arguments to the filter and frame renderer draws.
     */
    private val matrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }

    private val filter = ShaderRenderer(false)
    private val frameRenderer = GlFilterRenderer(false)
    private val displayObjects = ArrayList<GLDisplayObject>()
    private val copiedObjects = ArrayList<GLDisplayObject>()
    private val stickerRenderer = KuruSceneDrawer(false)

    /**
     * Play and high-res surface sizes; setSurfaceSizes sets both, while setPreviewActive
     * overwrites one of them with the current viewport size.
     */
    private var playSurfaceSize = SizeCompat(0, 0)
    private var highResSurfaceSize = SizeCompat(0, 0)

    /**
     * True when the animation chain prerenders the sticker at a fit scale and blends it; false
     * when the Kuru scene is drawn at full input size.
     */
    private var usePrerender = true
    private var chromakeyInfo: ChromakeyCaptureInfo? = null
    /**
     * Fit scale of the prerender path, or 1f otherwise; the Kuru scale is divided by it so the
     * sticker keeps its on-screen size inside the smaller buffer.
     */
    private var scale = 1f

    private val order: Int = 0
    override fun getOrder(): Int = order

    private fun onObjectUpdate(displayObject: GLDisplayObject) {}

    /**
     * Runs once per trim update before drawing: evaluates the keyframe transform, positions the
     * display object, and for image items rebuilds the chromakey record, updates the animation
     * entry and reconfigures the sticker scene.
     */
    override fun onTrimChanged(trim: Trim<*>, outputPresentationTimeUs: Long) {
        val source = trim.source as DecorationTrim.Source
        val decorationTrim = trim as DecorationTrim
        // A pending temporary keyframe time takes precedence over the output presentation time.
        val targetTime = decorationTrim.tempKeyFrameCalcTime ?: outputPresentationTimeUs
        // Keyframes are evaluated in trim-local time, e.g. output 3_500_000 µs with a trim
        // starting at 1_000_000 µs gives 2_500_000 µs; when no current transform is returned the
        // last keyframe transform is used.
        val transform = source.keyFrameModel?.getCurrentTransform(
            targetTime - trim.anchor.startPresentationTimeUsInWorld
        ) ?: source.keyFrameModel?.lastTransform

        val displayObject = source.displayObject

        // 크로마키 정보 초기화
        chromakeyInfo = null

        if (source.decorationItem is DecorationImageItem) {
            val firstItem =
                (source.decorationItem as DecorationImageItem).stickerItems.firstOrNull()
            // The sequence time is keyed by the first sticker item's id; without items or a time
            // the scene is not moved.
            val sequenceTime = firstItem?.let {
                decorationTrim.getCurrentInputPresentationTimeUs(
                    it.id
                )
            }
            if (sequenceTime != null) {
                stickerRenderer.moveTrim(sequenceTime, trim.anchor, decorationTrim.source)
            }
        }

        if (transform != null) {
            displayObject.applyTransform(transform)
        }

        // Extra scale applied to the animation entry: in high-res mode it is taken between the
        // high-res and play widths, otherwise only objects scaled against the play surface get
        // one, and any other object stays at 1f.
        val extraScaleX = when {
            useHighResSize -> displayObject.extraScale(
                highResSurfaceSize.width.toFloat(),
                playSurfaceSize.width.toFloat()
            )

            displayObject.isScaledBaseSize(playSurfaceSize) -> displayObject.extraScale(playSurfaceSize.width.toFloat())
            else -> 1f
        }

        when (val type = source.decorationItem) {
            is DecorationImageItem -> {
                // Prerendering is chosen only for a non-empty animation model, and a preview
                // content path always disables it.
                usePrerender = source.animationModel != null && source.animationModel?.isEmpty() == false
                if (type.previewContentPath != null) {
                    usePrerender = false
                }

                chromakeyInfo = ChromakeyCaptureInfo(trim.id, source.chromakeyData, displayObject)

                val animationModel = source.animationModel
                if (animationModel != null) {
                    // The flag argument is true exactly when an extra scale other than 1f applies.
                    animationDrawerChain.updateEntry(
                        displayObject.viewTag,
                        displayObject,
                        animationModel,
                        trim.anchor.startPresentationTimeUsInWorld,
                        trim.anchor.endPresentationTimeUs,
                        inputSize,
                        extraScaleX != 1f,
                        extraScaleX,
                        extraScaleX,
                    )
                }

                applyDecorationImage(
                    type,
                    displayObject,
                    trim,
                    usePrerender,
                    outputPresentationTimeUs
                )
            }

            is DecorationTextItem -> {
            }
        }
    }

    /**
     * Records the current viewport size as the high-res surface when activating and as the play
     * surface when deactivating, so it must be called while the viewport holds the matching size.
     */
    override fun setPreviewActive(v: Boolean) {
        useHighResSize = v
        if (useHighResSize) {
            highResSurfaceSize = SizeCompat(width, height)
        } else {
            playSurfaceSize = SizeCompat(width, height)
        }
    }

    /**
     * Must run before drawFrame each frame: stores the engine and frame buffer that every render
     * path reads, and forwards the same data to the Kuru scene renderer.
     */
    override fun setDataBeforeDraw(
        r: KuruEngineWrapper?,
        p: GroupFrameBuffer?,
        bufferSize: Size,
        z: Boolean,
        x: EngineLifecycle?,
        b: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        frameBuffer = p
        kuruEngine = r

        stickerRenderer.setDataBeforeDraw(r, p, bufferSize, z, x)
    }

    /**
     * Runs the chromakey capture only when the engine's provider holds a sticker parameter for
     * this trim, then chooses the render path: with chromakey disabled, prerender goes through
     * renderDirect and otherwise renderWithFilter; with chromakey enabled, renderChromakeyBlend.
     */
    override fun drawFrame(texId: Int, timestamp: Long): Int {
        val capture = chromakeyInfo
        if (capture != null) {
            val chromakeyProvider = kuruEngine?.chromakeyFrameProvider
            if (chromakeyProvider != null && chromakeyProvider.hasMatchingParam { params ->
                    params is ChromakeyParam.Sticker && params.trimId == capture.trimId
                }) {
                applyChromakeyCapture(capture, timestamp)
            }
        }

        if (isChromakeyDisabled(chromakeyInfo?.data)) {
            return if (usePrerender) {
                renderDirect(texId, timestamp)
            } else {
                renderWithFilter(texId, timestamp)
            }
        } else {
            return renderChromakeyBlend(texId, timestamp, chromakeyInfo!!)
        }
    }

    /**
     * Prerender path without chromakey: the buffer is resized to the frame renderer size, the
     * sticker scene is drawn alone on a transparent buffer, and the animation chain blends that
     * texture over the input.
     */
    private fun renderDirect(texId: Int, timestamp: Long): Int {
        frameBuffer?.onOutputSizeChanged(frameRenderer.width, frameRenderer.height)

        stickerRenderer.setFrameBuffer(frameBuffer)
        stickerRenderer.renderFilterScene(
            texId,
            timestamp,
            frameRenderer.width,
            frameRenderer.height
        )

        frameBuffer?.bind()
        GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        stickerRenderer.drawFrame(-1, timestamp)

        // Without a frame buffer the input texture itself is handed to the blend as the sticker
        // texture.
        val stickerTexId = frameBuffer?.textureId ?: texId

        val output = animationDrawerChain.renderWithBlend(stickerTexId, texId, timestamp, frameBuffer)
        frameBuffer?.unbind(stickerTexId)

        return output
    }

    /**
     * Keys out the configured color from texId into the frame buffer and returns the callback's
     * texture; returns texId unchanged when there is no data, both intensity and softness are
     * zero, or no buffer, provider or filter drawer exists, and callers detect whether keying ran
     * by comparing the ids.
     */
    private fun applyChromakey(
        capture: ChromakeyCaptureInfo,
        texId: Int,
        frameWidth: Int,
        frameHeight: Int,
        unbindAndGetTexture: (GroupFrameBuffer) -> Int
    ): Int {
        val chromakeyData = capture.data ?: return texId
        if (chromakeyData.intensity == 0f && chromakeyData.softness == 0f) return texId

        val buffer = frameBuffer ?: return texId
        val chromakeyProvider = kuruEngine?.chromakeyFrameProvider ?: return texId

        val drawer = chromakeyProvider.getFilterDrawer() ?: return texId
        drawer.setViewport(frameWidth, frameHeight)
        // Intensity drives the threshold and softness the smoothing; the color int is split into
        // channels, e.g. 0xFF00FF00 gives red 0, green 255, blue 0.
        drawer.setThresholdSensitivity(chromakeyData.intensity)
        drawer.setSmoothing(chromakeyData.softness)
        drawer.setColorToReplace(
            Color.red(chromakeyData.color),
            Color.green(chromakeyData.color),
            Color.blue(chromakeyData.color)
        )

        buffer.bind()
        GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // The keyed result is drawn on a transparent cleared buffer so removed pixels stay
        // transparent.
        drawer.draw(texId, GlUtil.identityMatrix)

        return unbindAndGetTexture(buffer)
    }

    /**
     * Chromakey path: draws the sticker scene alone, keys it, then either lets the animation chain
     * blend it (prerender) or composites it over the input itself; returns texId untouched when
     * the provider or frame buffer is missing.
     */
    private fun renderChromakeyBlend(
        texId: Int,
        timestamp: Long,
        capture: ChromakeyCaptureInfo
    ): Int {
        if (kuruEngine?.chromakeyFrameProvider == null) {
            return texId
        }

        val buffer = frameBuffer ?: return texId
        // Only the prerender path resizes the buffer here; otherwise it keeps the input size set
        // by applyDecorationImage.
        if (usePrerender) {
            buffer.onOutputSizeChanged(frameRenderer.width, frameRenderer.height)
        }

        stickerRenderer.setFrameBuffer(buffer)
        stickerRenderer.renderFilterScene(
            -1,
            timestamp,
            frameRenderer.width,
            frameRenderer.height
        )

        buffer.bind()
        GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        stickerRenderer.drawFrame(-1, timestamp)

        // The sticker texture is retained so it stays valid while the same buffer is rebound for
        // keying.
        val stickerTexId = buffer.unbindAndRetain()
        val chromakeyApplied = applyChromakey(
            chromakeyInfo!!,
            stickerTexId,
            frameRenderer.width,
            frameRenderer.height
        ) { b ->
            b.unbindAndRetain()
        }
        // A different id means keying drew a new texture, so the retained unkeyed sticker texture
        // is released and the keyed one is used.
        val finalStickerTexId = if (chromakeyApplied != stickerTexId) {
            frameBuffer?.unbind(stickerTexId)
            chromakeyApplied
        } else {
            stickerTexId
        }

        val result = if (usePrerender) {
            val output = animationDrawerChain.renderWithBlend(
                finalStickerTexId,
                texId,
                timestamp,
                frameBuffer
            )
            frameBuffer?.unbind(finalStickerTexId)
            output
        } else {
            buffer.bind()
            GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)
            // A non-normal blend type uses the provider's blender on input and sticker; otherwise
            // the input is drawn first and the sticker drawn over it.
            if (capture.blendType != null && capture.blendType != BlendType.NORMAL) {
                val blender = kuruEngine!!.chromakeyFrameProvider.getRenderer()
                blender.setViewport(frameRenderer.width, frameRenderer.height)
                blender.setBlendMode(capture.blendType!!)
                blender.draw(texId, finalStickerTexId, GlUtil.identityMatrix, GlUtil.identityMatrix)
            } else {
                filter.draw(texId, matrix, matrix)
                filter.draw(finalStickerTexId, matrix, matrix)
            }

            // The composite is taken from the buffer before the sticker texture is released.
            val output = buffer.unbindAndGetTexture()
            buffer.unbind(finalStickerTexId)
            output
        }

        return result
    }

    /**
     * Non-prerender path without chromakey: the input is drawn into the buffer first and the
     * sticker scene on top, with no clear because the input covers the viewport; it requires that
     * setDataBeforeDraw supplied a non-null frame buffer.
     */
    private fun renderWithFilter(texId: Int, timestamp: Long): Int {
        stickerRenderer.setFrameBuffer(frameBuffer)
        stickerRenderer.renderFilterScene(
            texId,
            timestamp,
            frameRenderer.width,
            frameRenderer.height
        )

        frameBuffer!!.bind()
        GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)

        frameRenderer.draw(texId, matrix, matrix)
        stickerRenderer.drawFrame(
            texId,
            timestamp,
        )

        return frameBuffer!!.unbindAndGetTexture()
    }

    /**
     * Draws the sticker centered at its background scale with no rotation, then lets the provider
     * key it at object size; the sticker transform from applyDecorationImage is restored
     * afterwards, so the capture fields must already be filled.
     */
    private fun applyChromakeyCapture(capture: ChromakeyCaptureInfo, timestamp: Long) {
        val chromakeyProvider = kuruEngine?.chromakeyFrameProvider ?: return
        val buffer = frameBuffer ?: return

        stickerRenderer.setTransform(0.5f, 0.5f, capture.kuruScale, capture.kuruScale, 0f)
        stickerRenderer.setFrameBuffer(buffer)
        stickerRenderer.renderFilterScene(
            -1,
            timestamp,
            frameRenderer.width,
            frameRenderer.height
        )

        buffer.bind()
        GLES20.glViewport(0, 0, frameRenderer.width, frameRenderer.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        stickerRenderer.drawFrame(-1, timestamp)

        // Sizes saved here are restored by the last lambda, since the capture resizes both the
        // buffer and the filter viewport.
        val stickerTexId = buffer.unbindAndGetTexture()

        // sizes to restore once the chromakey capture is done
        val frameWidth = buffer.width
        val frameHeight = buffer.height
        val filterWidth = filter.width
        val filterHeight = filter.height

        // The first lambda selects this trim's sticker parameter, the second draws the sticker at
        // target size and returns its viewport, and the third undoes the size changes and
        // reapplies the saved transform.
        chromakeyProvider.applyFilter(
            { params ->
                params is ChromakeyParam.Sticker && params.trimId == capture.trimId
            },
            {
                val objectWidth = capture.displayObject.objectWidth
                val objectHeight = capture.displayObject.objectHeight
                val padding = capture.containerPadding

                // Target size is the object size minus padding on both sides, e.g. 500 wide with
                // padding 20 gives 460.
                val targetWidth = ((objectWidth - padding * 2) * 1f).toInt()
                val targetHeight = ((objectHeight - padding * 2) * 1f).toInt()

                val viewport = Rect(0, 0, targetWidth, targetHeight)

                buffer.onOutputSizeChanged(targetWidth, targetHeight)

                Matrix.setIdentityM(matrixC, 0)
                Matrix.setIdentityM(matrixB, 0)

                // Ratio of target to viewport size, e.g. 460 / 1080 ≈ 0.426; the sticker is drawn
                // with the inverse scale (about 2.35) so its content fills the smaller buffer.
                val widthRatio = targetWidth.toFloat() / this.width.toFloat()
                val heightRatio = targetHeight.toFloat() / this.height.toFloat()

                Matrix.scaleM(matrixB, 0, widthRatio, heightRatio, 1f)

                buffer.bind()
                filter.setViewport(targetWidth, targetHeight)
                GLES20.glViewport(0, 0, targetWidth, targetHeight)
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                Matrix.invertM(matrixC, 0, matrixB, 0)

                filter.draw(stickerTexId, matrixC)

                viewport
            },
            {
                // Unbinds, restores the saved buffer size and viewport, and puts the filter
                // viewport back before resetting the Kuru transform.
                buffer.unbindAndGetTexture()
                buffer.onOutputSizeChanged(frameWidth, frameHeight)
                buffer.bind()
                GLES20.glViewport(0, 0, frameWidth, frameHeight)
                buffer.unbindAndGetTexture()
                filter.setViewport(filterWidth, filterHeight)
                stickerRenderer.setTransform(
                    capture.translateX,
                    capture.translateY,
                    capture.scaleX,
                    capture.scaleY,
                    capture.rotation
                )
            }
        )

    }

    /**
     * Sizes the buffer for the chosen path, loads the sticker items into the Kuru scene with the
     * right blend handling and sequence settings, and computes the scene transform, which is also
     * stored in the chromakey record.
     */
    private fun applyDecorationImage(
        type: DecorationImageItem,
        displayObject: GLDisplayObject,
        trim: Trim<*>,
        usePrerender: Boolean,
        presentationTimeUs: Long
    ) {
        val displayObjectLocal = displayObject
        var stickerItems = type.stickerItems

        hasStickers = stickerItems.isNotEmpty()
        // With no FILL_VERTICAL item the same extra scale as in onTrimChanged is used; any
        // FILL_VERTICAL item forces 1f.
        val isFillVertical =
            stickerItems.find { it.stretchType == StickerItem.StretchType.FILL_VERTICAL }
        val fillVerticalScale = if (isFillVertical == null) {
            if (useHighResSize) {
                displayObjectLocal.extraScale(
                    highResSurfaceSize.width.toFloat(),
                    playSurfaceSize.width.toFloat()
                )
            } else {
                displayObjectLocal.extraScale(playSurfaceSize.width.toFloat())
            }
        } else {
            1f
        }

        val sequenceSticker = stickerItems.find { it.sequenceSticker != null }
        // Prerender sizes the buffer by the fit scale, e.g. input 1080×1920 at 0.5 gives 540×960,
        // and shares that scale with the animation chain.
        if (usePrerender) {
            val scale = animationDrawerChain.calcFitScale(
                displayObjectLocal,
                inputSize,
                fillVerticalScale,
                fillVerticalScale,
            )
            val width = (inputSize.width * scale).toInt()
            val height = (inputSize.height * scale).toInt()

            frameBuffer?.onOutputSizeChanged(width, height)
            filter.setViewport(width, height)

            animationDrawerChain.setDisplayScale(scale)
            this.scale = scale
        } else {
            scale = 1f
            frameBuffer?.onOutputSizeChanged(inputSize.width, inputSize.height)
            filter.setViewport(inputSize.width, inputSize.height)
        }

        if (hasStickers) {
            // Prerender positions against a transform-free copy at the available animation scale,
            // because the animation chain applies the object's transform when blending.
            val copiedObjectLocal = if (usePrerender) {
                displayObjectLocal.copyWithNoTransform(
                    displayObjectLocal.calcAvailableAnimationScale(
                        fillVerticalScale,
                        fillVerticalScale,
                        inputSize
                    )
                )
            } else {
                displayObjectLocal
            }

            // Without a background item the scene is not updated and the capture keeps its default
            // transform.
            val backgroundItem = stickerItems.find { it.isBackgroundItem() }
                ?: return
            val blendItem = stickerItems.find { it.blendType != StickerItem.BlendType.NORMAL }
            val blendType = blendItem?.blendType ?: StickerItem.BlendType.NORMAL

            // One-shot flag: the scene is released once and the flag reset so it is rebuilt from
            // the items loaded below.
            if (type.recreateKuruSceneFromTool) {
                type.recreateKuruSceneFromTool = false
                stickerRenderer.release()
            }

            // With prerender and a non-normal blend, the animation chain does the blending, so the
            // scene is loaded from copies forced to NORMAL blend, each keeping its owner.
            if (usePrerender && blendType != BlendType.NORMAL) {
                // if blend type is not normal, recreate render scene without blend stickers
                animationDrawerChain.blendType = blendType

                type.noBlendStickerItems.clear()
                stickerItems.mapTo(type.noBlendStickerItems) {
                    it.copy().apply {
                        owner = it.owner
                        this.blendType = BlendType.NORMAL
                    }
                }

                stickerItems = type.noBlendStickerItems
            } else {
                // Leaving the no-blend mode clears the copies and releases the scene so it is
                // rebuilt from the original items.
                if (type.noBlendStickerItems.isNotEmpty()) {
                    type.noBlendStickerItems.clear()
                    stickerRenderer.release()
                }
                animationDrawerChain.blendType = BlendType.NORMAL
            }

            stickerRenderer.onTrimChanged(trim, presentationTimeUs)

            // A preview content path takes precedence over the regular sticker content path.
            if (type.previewContentPath != null) {
                stickerRenderer.updateStickerItems(type.previewContentPath!!, stickerItems)
            } else {
                stickerRenderer.updateStickerItems(type.stickerContentPath, stickerItems)
            }
            when {
                // Only the first item with a sequence sticker is configured; its duration falls
                // back to 0 when the trim has none.
                sequenceSticker?.sequenceSticker != null -> {
                    val duration =
                        (trim as? DecorationTrim)?.getSequenceDurationUs(sequenceSticker.id)
                            ?: 0L
                    stickerRenderer.setSequenceConfig(
                        sequenceSticker.sequenceSticker!!,
                        duration,
                        sequenceSticker.fps
                    )
                }
                else -> {
                    stickerRenderer.clearSequenceConfig()
                }
            }

            if (!BuildFlavor.isAppTool) {
                // Dividing by the prerender scale enlarges the sticker to match, e.g. 0.8 / 0.5 =
                // 1.6.
                val kuruScale =
                    copiedObjectLocal.getKuruScale(backgroundItem) / scale
                val radian = copiedObjectLocal.getKuruRotationRadian(backgroundItem)

                val x = copiedObjectLocal.getKuruPosX(
                    width.toFloat(),
                    null,
                    width.toFloat(),
                    height.toFloat(),
                    fillVerticalScale != 1f
                )
                val y = copiedObjectLocal.getKuruPosY(
                    width.toFloat(),
                    height.toFloat(),
                    null,
                    width.toFloat(),
                    height.toFloat(),
                    fillVerticalScale != 1f
                )

                val finalScaleX = kuruScale * fillVerticalScale
                val finalScaleY = kuruScale * fillVerticalScale
                val finalRotation = radian.toFloat()

                stickerRenderer.setTransform(
                    x,
                    y,
                    finalScaleX,
                    finalScaleY,
                    finalRotation
                )

                // Saved for applyChromakeyCapture, which overrides the transform while capturing
                // and restores these values afterwards.
                chromakeyInfo?.let {
                    it.translateX = x
                    it.translateY = y
                    it.scaleX = finalScaleX
                    it.scaleY = finalScaleY
                    it.rotation = finalRotation
                    it.blendType = blendType
                    it.kuruScale = backgroundItem.scale
                    it.containerPadding = backgroundItem.decorationHelper.containerPadding
                }
            }
        } else {
            // Without stickers the object lists are replaced by the object and its transform-free
            // copy.
            onObjectUpdate(displayObjectLocal)

            displayObjects.clear()
            displayObjects.add(displayObjectLocal)

            copiedObjects.clear()
            copiedObjects.add(
                displayObjectLocal.copyWithNoTransform(
                    displayObjectLocal.calcAvailableAnimationScale(
                        fillVerticalScale,
                        fillVerticalScale,
                        inputSize
                    )
                )
            )
        }
    }

    /**
     * Repeated calls with the same size return early; otherwise the size is recorded, replaces
     * inputSize from setDisplaySize, and is forwarded to both renderers and the animation chain.
     */
    override fun setViewport(t: Int, u: Int) {
        if (this.width == t && this.height == u) return
        this.width = t
        this.height = u

        inputSize = SizeCompat(t, u)

        filter.setViewport(t, u)
        frameRenderer.setViewport(t, u)

        animationDrawerChain.setViewport(t, u)
    }

    /**
     * Unlike setViewport this always reallocates the renderers, even for an unchanged size.
     */
    override fun onSizeChanged(t: Int, u: Int) {
        width = t
        height = u

        inputSize = SizeCompat(t, u)

        filter.allocate(t, u)
        frameRenderer.allocate(t, u)

        animationDrawerChain.onSizeChanged(t, u)
    }

    override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
        this.highResSurfaceSize = highResSurfaceSize
        this.playSurfaceSize = playSurfaceSize
        animationDrawerChain.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
    }

    /**
     * Releases the renderers and text textures; the frame buffer and engine come from
     * setDataBeforeDraw and are not released here.
     */
    override fun release() {
        frameRenderer.release()
        filter.release()
        stickerRenderer.release()

        textEngine?.releaseTextures()
    }

    /**
     * Scratch matrices reused by every chromakey capture: matrixB holds the down-scale and matrixC
     * its inverse.
     */
    private val matrixB by lazy { FloatArray(16) }
    private val matrixC by lazy { FloatArray(16) }
}
