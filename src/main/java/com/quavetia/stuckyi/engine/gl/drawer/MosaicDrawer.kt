/*
 * Applies shaped blur and pixelation patches to a video frame, one per entry in trims, and returns
 * the texture id of the composited result. drawFrame passes each frame to applyMosaics.
 * applyMosaics flips the input once, builds a blurred copy through GaussianBlurDrawer or a
 * pixelated copy through PixelateDrawer, and hands it to renderMosaic. renderMosaic cuts that copy
 * to a shape texture and lays it over the current result in the shared GroupFrameBuffer.
 * setDataBeforeDraw must supply that buffer before any patch with non-zero intensity is drawn, and
 * onSizeChanged or setViewport sizes the helper renderers first. Shape bitmaps are loaded lazily
 * and cached until release.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.fendezo.vitacn.R
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.GlFilterRenderer
import unnamed.GlUtil
import unnamed.ShaderRenderer
import unnamed.SurfaceAware
import unnamed.MaskedTextureRenderer

class MosaicDrawer : FrameLayer, FrameBufferRenderer, SurfaceAware {

    private var order: Int = 0
    override fun getOrder(): Int = order

    private var frameBuffer: GroupFrameBuffer? = null
    private var width: Int = 0
    private var height: Int = 0
    /**
     * True while the high-resolution surface is active, and it picks the scale path in
     * renderMosaic. Only setPreviewActive sets it.
     */
    private var highResMode: Boolean = false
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
     * Surface sizes that renderMosaic measures display objects against. setSurfaceSizes sets both,
     * or setPreviewActive sets one at a time from the current viewport.
     */
    private var playSurfaceSize = SizeCompat(0, 0)
    private var highResSurfaceSize = SizeCompat(0, 0)
    /**
     * Mosaic decorations applied in list order each frame, so a later entry is composited over the
     * output of the earlier ones.
     */
    var trims: List<MosaicTrim> = emptyList()

    /**
     * Cache from shape to its GL texture, filled lazily. getShapeTexture creates an entry on first
     * use and release deletes it.
     */
    private var shapeTextures = mutableMapOf<DecorationMosaicItem.ShapeType, ShapeTexture?>()

    private var mosaicFilter = MaskedTextureRenderer(true)
    private var maskFilter = ShaderRenderer(false)
    private var sourceFilter = GlFilterRenderer(false)
    private val renderFilter = GlFilterRenderer(true)
    private var textureDrawer = PixelateDrawer(true)
    private var passthroughDrawer = SolidColorDrawer(true)
    private var frameRenderer = GaussianBlurDrawer(useFrameBuffer = true)

    /**
     * The flipped input is built once per frame from the untouched input, so every blur or
     * pixelate pass samples the original frame. resultTextureId carries the growing composite from
     * one trim to the next. The input id is returned unchanged when trims is empty or every entry
     * is skipped.
     */
    private fun applyMosaics(textureId: Int, timestamp: Long): Int {
        val flipTexture = renderFilter.draw(textureId, flipMatrix, GlUtil.identityMatrix)
        var resultTextureId = textureId
        for (mosaic in trims) {
            val keyFrame = mosaic.source.keyFrameModel
            // Key-frame time is relative to the trim's start in world time. For example, timestamp
            // 5_000_000 with start 2_000_000 asks for the transform 3_000_000 µs in.
            val transform = keyFrame?.getCurrentTransform(timestamp - mosaic.anchor.startPresentationTimeUsInWorld)
            val displayObject = mosaic.source.displayObject

            (transform ?: keyFrame?.lastTransform)?.let { displayObject.applyTransform(it) }

            // Items that are not DecorationMosaicItem are skipped and leave the composite as it
            // is.
            val mosaicItem = mosaic.source.decorationItem as? DecorationMosaicItem ?: continue
            val type = mosaicItem.shapeType
            val intensity = mosaicItem.intensity
            resultTextureId = when (mosaicItem.mosaicType) {
                DecorationMosaicItem.MosaicType.BLUR -> {
                    // Zero intensity draws nothing and keeps the previous result.
                    if (intensity == 0f) {
                        resultTextureId
                    } else {
                        frameRenderer.applyBlurIntensity(intensity)
                        // frameBuffer comes from setDataBeforeDraw, and if it is still null here
                        // the !! throws NullPointerException.
                        frameBuffer!!.bind()
                        frameRenderer.drawFrame(flipTexture, 0)
                        // The blurred texture is retained, not released, so it stays available
                        // while renderMosaic binds frameBuffer again. It is handed back through
                        // unbind(pixelTextureId) only after the composite is made.
                        val pixelTextureId = frameBuffer!!.unbindAndRetain()
                        val outputId = renderMosaic(type, displayObject, resultTextureId, pixelTextureId)
                        frameBuffer!!.unbind(pixelTextureId)
                        outputId
                    }
                }

                DecorationMosaicItem.MosaicType.MOSAIC -> {
                    if (intensity == 0f) {
                        resultTextureId
                    } else {
                        val a = 7
                        val b = 29
                        // The radius grows linearly with intensity. 0.5 gives 7 + 14.5 = 21.5, and
                        // 1 gives 36, the PixelateDrawer default.
                        textureDrawer.blurRadius = a + b * intensity
                        // The pixelated copy is drawn at half the viewport size (see setViewport)
                        // into the drawer's own target, so no frameBuffer texture is retained
                        // here.
                        val textureId = textureDrawer.draw(flipTexture, identityMatrix, identityMatrix)
                        renderMosaic(type, displayObject, resultTextureId, textureId)
                    }
                }
            }
        }
        return resultTextureId
    }

    /**
     * Cuts pixelTextureId to the shape of type, placed by displayObject, and draws it over
     * sourceTextureId in frameBuffer, returning the new texture.
     */
    private fun renderMosaic(
        type: DecorationMosaicItem.ShapeType,
        displayObject: GLDisplayObject,
        sourceTextureId: Int,
        pixelTextureId: Int
    ): Int {
        // In high-res mode the scale comes from the high-res and play surface widths. Otherwise it
        // is taken from the play width, but only when the object is scaled to the play surface's
        // base size; in any other case it is 1.
        val customExtraScale: Float = if (highResMode) {
            displayObject.extraScale(highResSurfaceSize.width.toFloat(), playSurfaceSize.width.toFloat())
        } else {
            if (displayObject.isScaledBaseSize(playSurfaceSize)) {
                displayObject.extraScale(playSurfaceSize.width.toFloat())
            } else {
                1f
            }
        }
        val extraScaleOfPlaySurface: Float = customExtraScale
        val extraTranslateOfPlaySurface = 1f
        val shapeTextureId = getShapeTexture(type)

        // Maps the shape's placement onto the effect texture at sourceFilter's size. The same
        // translate and scale arguments feed getMosaicMatrix below, so the mask and its placement
        // line up.
        val mosaicMatrix = displayObject.getMosaicTextureMatrix(
            sourceFilter.width.toFloat(),
            sourceFilter.height.toFloat(),
            false,
            extraTranslateOfPlaySurface,
            extraScaleOfPlaySurface,
            extraScaleOfPlaySurface
        )

        // Combines the shape texture with the effect texture into one masked texture, which the
        // drawing in frameBuffer reads below.
        val maskTextureId = mosaicFilter.drawWithTextures(
            shapeTextureId,
            pixelTextureId,
            identityMatrix,
            identityMatrix,
            mosaicMatrix
        )

        frameBuffer!!.bind()

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f)

        // The unmodified source is drawn first, full frame with identity matrices, and then the
        // masked patch is drawn on top at the object's position.
        sourceFilter.draw(sourceTextureId, identityMatrix, identityMatrix)
        val matrix = displayObject.getMosaicMatrix(
            sourceFilter.width.toFloat(),
            sourceFilter.height.toFloat(),
            false,
            extraTranslateOfPlaySurface,
            extraScaleOfPlaySurface,
            extraScaleOfPlaySurface
        )
        maskFilter.draw(maskTextureId, matrix, identityMatrix)
        // Unbinding yields the composite, which becomes sourceTextureId for the next trim.
        return frameBuffer!!.unbindAndGetTexture()
    }

    /**
     * Each shape with a drawable decodes it once and stores the GL id, and later calls return the
     * cached id. Decoding uses inScaled off, so the bitmap keeps its resource pixel size instead
     * of being scaled for screen density.
     */
    private fun getShapeTexture(type: DecorationMosaicItem.ShapeType): Int {
        return when (type) {
            DecorationMosaicItem.ShapeType.RECTANGLE -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_rectagle, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            DecorationMosaicItem.ShapeType.TRIANGLE -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_triangle, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            DecorationMosaicItem.ShapeType.CIRCLE -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_circle, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            DecorationMosaicItem.ShapeType.HEXAGON -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_hexagon, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            DecorationMosaicItem.ShapeType.HEART -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_heart, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            DecorationMosaicItem.ShapeType.STAR -> {
                if (shapeTextures[type] == null) {
                    val option = BitmapFactory.Options().apply { inScaled = false }
                    val shapeTextureId = OpenGlUtils.loadTexture(
                        BitmapFactory.decodeResource(StuckyiApplication.application.resources, R.drawable.mosaic_star, option), -1, true
                    )
                    shapeTextures[type] = ShapeTexture.LoadedTexture(shapeTextureId)
                }
                (shapeTextures[type] as? ShapeTexture.LoadedTexture)?.textureId ?: -1
            }
            else -> {
                // Shapes without a drawable get the output of passthroughDrawer instead, which is
                // drawn fresh on every call and not cached.
                passthroughDrawer.draw(-1, identityMatrix, identityMatrix)
            }
        }
    }

    /**
     * Captures the current viewport size as either the high-res or the play surface size,
     * overwriting what setSurfaceSizes gave. It reads width and height as last set by setViewport
     * or onSizeChanged, so those must run first.
     */
    override fun setPreviewActive(highRes: Boolean) {
        highResMode = highRes
        if (highRes) {
            highResSurfaceSize = SizeCompat(width, height)
        } else {
            playSurfaceSize = SizeCompat(width, height)
        }
    }

    override fun setDataBeforeDraw(
        kuruEngine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        disableStopCheck: Boolean,
        lifecycle: EngineLifecycle?,
        customData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        // Kept for renderMosaic and the BLUR branch. The same buffer is forwarded to the blur
        // renderer, so both draw through it.
        this.frameBuffer = frameBuffer
        frameRenderer.setDataBeforeDraw(
            kuruEngine,
            frameBuffer,
            bufferSize,
            disableStopCheck,
            lifecycle
        )
    }

    override fun drawFrame(textureId: Int, timestampUs: Long): Int = applyMosaics(textureId, timestampUs)

    override fun setSurfaceSizes(
        playSurfaceSize: SizeCompat,
        highResSurfaceSize: SizeCompat
    ) {
        this.highResSurfaceSize = highResSurfaceSize
        this.playSurfaceSize = playSurfaceSize
    }

    override fun setViewport(viewWidth: Int, viewHeight: Int) {
        // Returns early on an unchanged size, so no renderer is touched.
        if (width == viewWidth && height == viewHeight) return
        width = viewWidth
        height = viewHeight
        inputSize = SizeCompat(viewWidth, viewHeight)
        maskFilter.setViewport(viewWidth, viewHeight)
        mosaicFilter.setViewport(viewWidth, viewHeight)
        sourceFilter.setViewport(viewWidth, viewHeight)
        renderFilter.setViewport(viewWidth, viewHeight)
        // The pixelate and solid-colour drawers run at half size using integer division. For
        // example, 1080x1920 gives 540x960, and an odd 1081 gives 540.
        textureDrawer.setViewport(viewWidth / 2, viewHeight / 2)
        passthroughDrawer.setViewport(viewWidth / 2, viewHeight / 2)
        frameRenderer.setViewport(viewWidth, viewHeight)
    }

    /**
     * Unlike setViewport, this always runs and allocates every helper at the new size, including
     * the half-size pair.
     */
    override fun onSizeChanged(viewWidth: Int, viewHeight: Int) {
        width = viewWidth
        height = viewHeight
        inputSize = SizeCompat(viewWidth, viewHeight)

        maskFilter.allocate(viewWidth, viewHeight)
        mosaicFilter.allocate(viewWidth, viewHeight)
        sourceFilter.allocate(viewWidth, viewHeight)
        renderFilter.allocate(viewWidth, viewHeight)
        textureDrawer.allocate(viewWidth / 2, viewHeight / 2)
        passthroughDrawer.allocate(viewWidth / 2, viewHeight / 2)

        frameRenderer.onSizeChanged(viewWidth, viewHeight)
    }

    override fun release() {
        renderFilter.release()
        sourceFilter.release()
        maskFilter.release()
        textureDrawer.release()
        mosaicFilter.release()
        passthroughDrawer.release()
        frameRenderer.release()
        // Deletes each cached shape texture and passes over null entries.
        shapeTextures.values.forEach { it?.release() ?: Unit }
    }

    /**
     * Holds one cached shape texture; LoadedTexture deletes its GL texture on release.
     */
    private sealed class ShapeTexture {
        abstract fun release()

        class LoadedTexture(val textureId: Int) : ShapeTexture() {
            override fun release() {
                OpenGlUtils.deleteTexture(textureId)
            }
        }
    }

    companion object {
        /**
         * Rotating 180° about z negates x and y, and the x scale of -1 that follows restores x.
         * The net effect is a vertical flip, so (0.5, 0.5) maps to (0.5, -0.5).
         */
        private val flipMatrix = FloatArray(16).apply {
            Matrix.setIdentityM(this, 0)
            Matrix.rotateM(this, 0, 180f, 0f, 0f, 1f)
            Matrix.scaleM(this, 0, -1f, 1f, 1f)
        }
        private val identityMatrix = FloatArray(16).apply {
            Matrix.setIdentityM(this, 0)
        }
    }
}
