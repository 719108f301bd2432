/*
 * Adapts a MediaFrameDrawer into a frame layer that redraws a media texture, taken from the
 * engine's image texture provider, through the drawer for the current trim. Most setters forward
 * straight to the drawer and also cache values that drawFrame reads. setDataBeforeDraw must run
 * first so the engine, frame buffer and buffer size are present, and setMediaPlayInfo and setTrim
 * must have supplied data; otherwise drawFrame returns its input texture untouched. Inside
 * drawFrame the shared frame buffer is resized several times and put back, and textures retained
 * by renderToTexture are released at the end of each frame except the one returned.
 */
package unnamed

import android.graphics.Color
import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.engine.gl.drawer.PlainTextureDrawer
import kotlin.math.abs

class TrimFrameRenderer(
    private val decoderDrawer: MediaFrameDrawer
) : FrameLayer, FrameBufferRenderer {

    companion object {
        /**
         * Compile-time off switch for the blocks in drawFrame that blend the segmentation mask
         * over the returned texture.
         */
        private const val maskDebugEnabled = false
    }

    private val order: Int = 0
    override fun getOrder(): Int = order

    /**
     * Chooses the drawFrame branch: true renders at the buffer size and skips the trim crop and
     * layer pass, while false renders at the display size through cropForTrim, cropTexture and
     * drawLayer.
     */
    private var useFixedSize: Boolean = false

    /**
     * When set, drawFrame renders each frame's drawer result into its "seg_mask" entry and hands
     * that texture to the engine; null skips the mask.
     */
    private var segmentationProcessor: NamedFrameCache? = null
    fun setSegmentationProcessor(processor: NamedFrameCache?) {
        segmentationProcessor = processor
    }

    fun setResourceCache(cache: ResourceTextureCache?) {
        decoderDrawer.setResourceCache(cache)
    }


    override fun setSize(size: SizeCompat) {
        decoderDrawer.setSize(size)
    }

    /**
     * Private copy created on the first non-null setTrim; later calls replace only its source.
     */
    private var trim: DecoderTrim? = null

    fun currentTrim(): DecoderTrim? = trim

    private var mediaPlayInfo: MediaPlayInfo? = null

    override fun setPreviewSize(size: SizeCompat) {
        decoderDrawer.setPreviewSize(size)
        // inputSize is what getInputSize reports; the display size is tracked separately in
        // outputSize.
        inputSize = size
    }

    private var frameCallback: (() -> Unit)? = null
    fun setFrameCallback(frameCallback: (() -> Unit)?) {
        decoderDrawer.setFrameCallback(frameCallback)
        this.frameCallback = frameCallback
    }

    override fun getInputSize(): SizeCompat = inputSize

    private var engine: KuruEngineWrapper? = null
    private var frameBuffer: GroupFrameBuffer? = null

    /**
     * Display size, updated by setDisplaySize, setViewport and onSizeChanged, and used as the
     * render size when useFixedSize is false.
     */
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    private var inputSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Engine buffer size from setDataBeforeDraw; drawFrame uses it for the input copy, as the
     * fallback content size, and as the render size when useFixedSize is true.
     */
    private var bufferSize: Size = Size(0, 0)

    fun setVideoTransform(transform: VideoTransform) {
        // With a trim present, the transform is copied onto the trim's source with a transparent
        // background and that copy is applied; without one, the caller's transform is applied as
        // given, background included.
        if (trim != null) {
            val newTransform = transform.copy()
            trim?.source?.transform = newTransform
            trim?.source?.transform?.backgroundData = BackgroundColor(value = Color.TRANSPARENT)
        }
        val newTransform = trim?.source?.transform ?: transform
        decoderDrawer.applyTransform(newTransform)
    }

    private val overlayDrawer = PlainTextureDrawer(false)
    private val scaleDrawer = ShaderRenderer(false)
    /**
     * Reused 4x4 matrix, reset to identity on every drawFrame call.
     */
    private val transformMatrix = FloatArray(16)

    fun setEffectFilter(effectFilter: TextureCache?) {
        decoderDrawer.setImageRenderer(effectFilter)
    }

    /**
     *  ImageProvider GL 바인딩 해제
     */
    private val boundTextureIds = mutableSetOf<Int>()

    /**
     * Unbinds every texture recorded by renderToTexture except keep and drops those ids from the
     * set, so keep stays recorded for the next pass; the default -1 releases all of them.
     */
    private fun unbindTextures(buffer: GroupFrameBuffer, keep: Int = -1) {
        boundTextureIds.forEach { if (it != keep) buffer.unbind(it) }
        boundTextureIds.retainAll { it == keep }
    }

    /**
     *  FrameBuffer에 렌더링 후 반환
     */
    private inline fun renderToTexture(
        groupBuffer: GroupFrameBuffer,
        width: Int,
        height: Int,
        drawBlock: () -> Unit,
    ): Int {
        val originalWidth = groupBuffer.width
        val originalHeight = groupBuffer.height
        // Example: a 720x1280 buffer asked for 1080x1920 is resized for the draw and restored to
        // 720x1280 afterwards; a matching size skips both resizes.
        val changed = (originalWidth != width || originalHeight != height)

        if (changed) {
            groupBuffer.onOutputSizeChanged(width, height)
        }
        groupBuffer.bind()

        drawBlock()

        // The retained id is recorded so unbindTextures can free it later.
        val textureId = groupBuffer.unbindAndRetain()
        boundTextureIds.add(textureId)

        if (changed) {
            groupBuffer.onOutputSizeChanged(originalWidth, originalHeight)
        }
        return textureId
    }

    fun getDisplaySize(): SizeCompat = outputSize
    override fun getOutputSize(): SizeCompat = outputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun setRotation(rotation: Rotation) {
        decoderDrawer.setRotation(rotation)
    }

    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        decoderDrawer.setViewport(width, height)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        decoderDrawer.onSizeChanged(width, height)
    }

    override fun release() {
        decoderDrawer.release()
        overlayDrawer.release()
        scaleDrawer.release()
    }

    /**
     * Stores the engine, frame buffer and buffer size that drawFrame depends on, then forwards
     * every argument unchanged to the drawer.
     */
    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        useSegMask: Boolean,
        lifecycle: EngineLifecycle?,
        bufferData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        this.engine = engine
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize

        decoderDrawer.setDataBeforeDraw(
            engine,
            frameBuffer,
            bufferSize,
            useSegMask,
            lifecycle,
            bufferData,
        )
    }

    fun setImageCache(cache: ImageTextureCache?) {
        decoderDrawer.setImageCache(cache)
    }

    /**
     * Null clears the trim. Otherwise anchor, order, expression type and style info are copied
     * only on the first call; every call then replaces the source with a copy, forces a
     * transparent background and applies its transform to the drawer.
     */
    fun setTrim(decoderTrim: DecoderTrim?) {
        if (decoderTrim == null) {
            trim = null
        } else {
            if (trim == null) {
                trim = DecoderTrim(
                    decoderTrim.anchor,
                    decoderTrim.source,
                    decoderTrim.order,
                    decoderTrim.expressionType,
                    decoderTrim.styleTrimInfo
                )
            }
            trim!!.let {
                it.source = decoderTrim.source.copy()
                it.source.transform.backgroundData = BackgroundColor(value = Color.TRANSPARENT)
                decoderDrawer.applyTransform(it.source.transform)
            }
        }
    }

    fun setOverlay(overlay: FrameBufferPool2?) {
        // A null overlay leaves the drawer's current pool in place.
        if (overlay != null) {
            decoderDrawer.framebufferPool = overlay
        }
    }

    fun setPreviewEnabled(enabled: Boolean) {
        decoderDrawer.setSkipFlush(enabled)
    }

    fun setUseFixedSize(status: Boolean) {
        useFixedSize = status
    }

    fun setMediaPlayInfo(info: MediaPlayInfo?) {
        decoderDrawer.setMediaPlayInfo(info)
        mediaPlayInfo = info
    }

    /**
     * Returns texId unchanged until play info, an image texture provider with params and an entry
     * for the source file path, and a trim are all available.
     */
    override fun drawFrame(texId: Int, timestamp: Long): Int {
        var outputTexId = texId
        val playInfo = mediaPlayInfo ?: return texId

        val provider = engine?.imageTextureProvider
            ?: return texId

        val key = playInfo.videoResolution.srcFilePath
        val params = engine?.imageTextureProvider?.getParams(key)
            ?: return texId
        // Binds the source file's entry before it is looked up; the callback does nothing.
        provider.bind(key, params) {}
        val entry = provider.getEntry(key)
            ?: return texId

        val trim = currentTrim() ?: return texId
        // Copies the incoming texture at buffer size into a retained texture, which becomes the
        // return value unless the mask debug path replaces it.
        frameBuffer?.run {
            outputTexId = renderToTexture(
                this,
                bufferSize.width,
                bufferSize.height
            ) {
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                scaleDrawer.setViewport(bufferSize.width, bufferSize.height)
                scaleDrawer.draw(texId)
            }
        }
        return try {

            // The buffer's size on entry, restored once the mask is rendered.
            val originalWidth = frameBuffer?.width
            val originalHeight = frameBuffer?.height

            // System.nanoTime divided by 1000, used both as the drawer timestamp and as the mask
            // cache key for this frame.
            val nanoSec = System.nanoTime() / 1000L

            val wContent = entry.getParams()?.getWidth() ?: bufferSize.width
            val hContent = entry.getParams()?.getHeight() ?: bufferSize.height

            // The content texture is redrawn at its own size, falling back to the buffer size when
            // the entry has no params.
            frameBuffer?.onOutputSizeChanged(wContent, hContent)

            // Without a frame buffer the entry texture is passed through unscaled.
            val realTexId = frameBuffer?.let {

                Matrix.setIdentityM(transformMatrix, 0)
                val contentRatio = wContent / hContent.toFloat()

                val targetRatio = playInfo.videoResolution.resolution.aspectRatio()
                // Example: 1920x1080 content gives 1.78; against a 1.6 target the gap of 0.18
                // exceeds 0.02, so each axis is scaled by the inverse of the normalized
                // segmentation width or height, or by 1 when absent.
                val isRatioMismatch = abs(contentRatio - targetRatio) > 0.02f

                val scaleX = if (isRatioMismatch) {
                    entry.getParams()?.getSegResultInfo()?.normalizedW?.let { 1f / it } ?: 1f
                } else 1f

                val scaleY = if (isRatioMismatch) {
                    entry.getParams()?.getSegResultInfo()?.normalizedH?.let { 1f / it } ?: 1f
                } else 1f

                // Y is negated, flipping the content vertically while it is scaled.
                Matrix.scaleM(transformMatrix, 0, scaleX, scaleY * -1f, 1f)

                it.bind()
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                GLES20.glViewport(0, 0, wContent, hContent)
                scaleDrawer.setViewport(wContent, hContent)
                scaleDrawer.draw(entry.getTexId(), transformMatrix)
                it.unbindAndGetTexture()
            } ?: entry.getTexId()

            // Put back to the buffer size before the drawer uses the buffer.
            frameBuffer?.onOutputSizeChanged(bufferSize.width, bufferSize.height)

            decoderDrawer.setMediaPlayInfoKey(playInfo.hash)

            // Wraps the prepared texture as a texture-backed frame so the drawer receives it
            // through updateYUVData instead of decoded YUV data; its size comes from the entry
            // params, or 0x0 when absent.
            val mockFrame = DecodedFrame(
                0,
                0,
                0
            ).apply {
                isTexture = true
                textureId = realTexId
                size = SizeCompat(entry.getParams()?.getWidth() ?: 0, entry.getParams()?.getHeight() ?: 0)
                mediaPlayInfoKey = playInfo.hash
            }

            decoderDrawer.updateYUVData(mockFrame)

            // Fixed size renders at the engine buffer size, otherwise at the current display size.
            val renderSize = if (useFixedSize) bufferSize
            else Size(getDisplaySize().width, getDisplaySize().height)


            decoderDrawer.setViewport(renderSize.width, renderSize.height)

            // texId is passed here, while the prepared content texture reaches the drawer through
            // the frame given to updateYUVData.
            val sourceTexture = decoderDrawer.drawFrame(texId, nanoSec)

            if (useFixedSize) {
                // The mask matches the drawer's background frame buffer when it has one, else the
                // buffer size.
                val targetSize = decoderDrawer.bgFrameBuffer
                    ?.let { SizeCompat(it.width, it.height) }
                    ?: SizeCompat(bufferSize.width, bufferSize.height)

                // Draws the drawer's output into the cached "seg_mask" texture keyed by this
                // frame's timestamp and registers it with the engine under the same name.
                val maskTexId = segmentationProcessor?.let { processor ->
                    processor
                        .renderAndCache(
                            key = nanoSec,
                            name = "seg_mask",
                            outputWidth = targetSize.width,
                            outputHeight = targetSize.height
                        ) {
                            GLES20.glClearColor(0f, 0f, 0f, 0f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                            GLES20.glViewport(0, 0, targetSize.width, targetSize.height)
                            overlayDrawer.setViewport(targetSize.width, targetSize.height)
                            overlayDrawer.draw(sourceTexture)
                        }
                        .also {
                            engine?.setMultiInputFrameByName("seg_mask", it)
                        }
                }


                // Restores the size captured before the content draw.
                if (originalWidth != null && originalHeight != null) {
                    frameBuffer?.onOutputSizeChanged(originalWidth, originalHeight)
                }


                if (maskDebugEnabled && maskTexId != null) {
                    frameBuffer?.run {
                        val savedWidth = this.width
                        val savedHeight = this.height
                        this.onOutputSizeChanged(bufferSize.width, bufferSize.height)
                        bind()
                        GLES20.glClearColor(0f, 0f, 0f, 0f)
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                        GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                        scaleDrawer.draw(outputTexId)  // 원본
                        scaleDrawer.draw(maskTexId)  // 마스크 오버레이
                        outputTexId = unbindAndGetTexture()
                        onOutputSizeChanged(savedWidth, savedHeight)
                    }
                }
            } else {

                // Crops the drawer output for the trim, then crops that result again, both through
                // the shared frame buffer.
                val trimmed = decoderDrawer.cropForTrim(sourceTexture, trim, frameBuffer)

                val renderedTexId = decoderDrawer.cropTexture(trimmed, frameBuffer)

                // Resizes the buffer to the render size and re-sends draw data with useSegMask
                // true and no lifecycle or buffer data before the layer pass.
                frameBuffer?.onOutputSizeChanged(renderSize.width, renderSize.height)

                decoderDrawer.setDataBeforeDraw(
                    engine,
                    frameBuffer,
                    renderSize,
                    true,
                    null,
                    null,
                )

                decoderDrawer.onTrimChanged(trim, nanoSec)

                // Draws the cropped texture as a layer alongside the uncropped source texture; its
                // result feeds the mask below.
                val output = decoderDrawer.drawLayer(renderedTexId, sourceTexture, nanoSec)

                val maskTexId = segmentationProcessor?.let { processor ->
                    processor
                        .renderAndCache(
                            key = nanoSec,
                            name = "seg_mask",
                            outputWidth = renderSize.width,
                            outputHeight = renderSize.height
                        ) {
                            GLES20.glClearColor(0f, 0f, 0f, 0f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                            GLES20.glViewport(0, 0, renderSize.width, renderSize.height)
                            overlayDrawer.setViewport(renderSize.width, renderSize.height)
                            overlayDrawer.draw(output)
                        }
                        .also {
                            engine?.setMultiInputFrameByName("seg_mask", it)
                        }
                }


                if (originalWidth != null && originalHeight != null) {
                    frameBuffer?.onOutputSizeChanged(originalWidth, originalHeight)
                }


                if (maskDebugEnabled && maskTexId != null) {
                    frameBuffer?.run {
                        bind()
                        GLES20.glClearColor(0f, 0f, 0f, 0f)
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                        GLES20.glViewport(0, 0, renderSize.width, renderSize.height)
                        scaleDrawer.draw(outputTexId)  // 원본
                        scaleDrawer.draw(maskTexId)  // 마스크 오버레이
                        outputTexId = unbindAndGetTexture()
                    }
                }
            }

            // The returned texture is outputTexId; the drawer and layer results above feed only
            // the seg_mask input here.
            outputTexId
        } finally {
            // Releases textures retained by renderToTexture, even when a step throws. The returned
            // texture stays retained until the next frame's pass.
            frameBuffer?.let { unbindTextures(it, outputTexId) }
        }
    }

    /**
     * Ordering among layers is delegated entirely to the drawer, so getOrder's constant 0 plays no
     * part in it.
     */
    override fun compareTo(other: FrameLayer): Int {
        return decoderDrawer.compareTo(other)
    }
}
