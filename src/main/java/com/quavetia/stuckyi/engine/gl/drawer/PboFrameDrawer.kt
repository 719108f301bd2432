/*
 * Draws each incoming texture into a smaller framebuffer, reads its RGBA pixels into a native
 * memory block and passes them to the tracker's human detection, which sets the engine's render
 * config `detected` flag. setDataBeforeDraw must run first: it stores the engine and tracker and
 * calls resize, which sizes the buffers to a copy 360 pixels wide. configure, called per frame,
 * picks one of three read-and-track actions from the timestamp gap, scene key, mode and preview
 * state. drawFrame runs that action while the pipeline framebuffer is bound, then returns the
 * input texture id unchanged.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES30
import android.opengl.Matrix
import com.linecorp.kale.android.filter.oasis.filter.sticker.PboNative
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.EngineLifecycle
import java.nio.IntBuffer
import kotlin.math.abs
import unnamed.FrameLayer
import unnamed.FrameBufferRenderer
import unnamed.GlFilterRenderer
import unnamed.GlUtil
import unnamed.SurfaceAware

class PboFrameDrawer : FrameLayer, FrameBufferRenderer, SurfaceAware {

    override fun getOrder(): Int = 0

    /**
     * workSize is the downscaled detection size, frameSize is the raw input size that resize
     * compares against, and outputSize is whatever setDisplaySize last stored; getOutputSize
     * returns frameSize and getInputSize returns outputSize.
     */
    private var workSize = SizeCompat(0, 0)
    private var frameSize = SizeCompat(0, 0)
    private var outputSize = SizeCompat(0, 0)

    private var preview = false

    private var engine: KuruEngineWrapper? = null
    private var tracker: EngineLifecycle? = null

    // Never set; pixel pack buffers are only created in resize when true
    private var usePbo = false

    fun getWorkSize(): SizeCompat = workSize

    override fun setSize(size: SizeCompat) {
        workSize = size
    }

    override fun setPreviewSize(size: SizeCompat) {
        frameSize = size
    }
    override fun getOutputSize(): SizeCompat = frameSize
    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun getInputSize(): SizeCompat = outputSize

    override fun compareTo(other: FrameLayer): Int = super.compareTo(other)

    override fun setPreviewActive(preview: Boolean) {
        this.preview = preview
    }

    override fun setDataBeforeDraw(
        kuruEngine: KuruEngineWrapper?,
        groupFrameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        useOes: Boolean,
        trackingEngineLifecycle: EngineLifecycle?,
        data: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        // Without an engine nothing is stored, so tracker stays null and drawFrame keeps returning
        // its input without reading it.
        if (kuruEngine == null) return
        this.engine = kuruEngine
        this.tracker = trackingEngineLifecycle
        // Runs on every call, but resize reallocates only when the buffer size differs from the
        // stored frameSize.
        resize(bufferSize.width, bufferSize.height, 360)
    }

    override fun setRotation(rotation: Rotation) {}

    override fun drawFrame(textureId: Int, pts: Long): Int {
        // tracker is set only by setDataBeforeDraw; until then, or until the renderer is
        // initialized, the frame is neither drawn nor read.
        val tracker = tracker ?: return textureId
        if (!frameRenderer.isInitialized) return textureId
        // After configure with isFirstFrame true the action sees timestamp 0; otherwise the
        // decoded frame's time is used over pts whenever metadata is present.
        val frameTimestamp = if (useZeroTimestamp) 0L else frameMeta?.presentationTimeUs ?: pts
        // flipMatrix's rotate-then-mirror nets to a vertical flip: (x, y) becomes (x, -y).
        val flippedTextureId = frameRenderer.draw(textureId, flipMatrix, GlUtil.identityMatrix)
        pipeline.draw(flippedTextureId)

        // glReadPixels in the action reads from the bound framebuffer, so the action must run
        // between bind and unbind.
        pipeline.bindFramebuffer()

        frameAction.invoke(frameTimestamp)

        pipeline.unbindFramebuffer()
        // The raw pts, not frameTimestamp, is kept for configure's gap check.
        lastTimestamp = pts
        return textureId
    }

    /**
     * Long.MAX_VALUE makes the first gap in configure huge, so the first unforced, non-preview
     * frame takes retryAction.
     */
    private var lastTimestamp = Long.MAX_VALUE
    override fun onSizeChanged(width: Int, height: Int) {
        // Width and height are ignored; only the pipeline program is rebuilt.
        pipeline.setupProgram(true)
    }

    override fun release() {
        frameRenderer.release()
        pboIds?.let {
            GLES30.glDeleteBuffers(2, it)
            pboIds = null
        }
        // Zeroing the pointer keeps resize from freeing the same block again.
        if (pboPointer != 0L) {
            PboNative.free(pboPointer)
            pboPointer = 0
        }
        pipeline.release()
    }

    override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
    }

    override fun setViewport(
        viewportWidth: Int,
        viewportHeight: Int
    ) {
    }

    private var pboIds: IntBuffer? = null
    private val bytesPerPixel = 4
    private var rowBytes: Int = 0
    private var bufferBytes = -1
    private var pboPointer: Long = 0

    private var bufferWidth = -1
    private var bufferHeight = -1

    private var scratchSize = Size(0, 0)

    /**
     * The frameSize parameter is the target width and shadows the field; this.frameSize holds the
     * last input size.
     */
    private fun resize(width: Int, height: Int, frameSize: Int) {
        if (width != this.frameSize.width || height != this.frameSize.height) {
            engine?.setDefaultBufferSize(width, height)

            // Scale to the target width keeping the aspect ratio, rounded up to an even height
            var scaledHeight = ((height * frameSize).toFloat() / width + 0.5f).toInt()
            // Example at width 360: 1920x1080 gives 1080*360/1920 + 0.5 = 203, odd, so 204;
            // 1080x1920 gives 640.5, truncated to 640.
            if (scaledHeight % 2 == 1) {
                scaledHeight++
            }
            pipeline.allocate(frameSize, scaledHeight)
            bufferWidth = pipeline.scaledWidth
            bufferHeight = pipeline.scaledHeight
            rowBytes = bufferWidth * bytesPerPixel
            bufferBytes = rowBytes * bufferHeight
            // Storing the input size here makes the next call with the same size skip all
            // reallocation.
            setPreviewSize(SizeCompat(width, height))
            setSize(SizeCompat(frameSize, scaledHeight))
            frameRenderer.allocate(frameSize, scaledHeight)

            pboIds?.let {
                GLES30.glDeleteBuffers(2, it)
                pboIds = null
            }

            // These replace the values taken from the pipeline's scaled size with frameSize x
            // scaledHeight, e.g. 360*4 = 1440 row bytes and 1440*640 = 921,600 bytes, the size
            // given to both pack buffers and the native block.
            rowBytes = frameSize * bytesPerPixel
            bufferBytes = rowBytes * scaledHeight

            if (usePbo) {
                pboIds = IntBuffer.allocate(2).also { ids ->
                    GLES30.glGenBuffers(2, ids)
                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, ids.get(0))
                    GLES30.glBufferData(
                        GLES30.GL_PIXEL_PACK_BUFFER,
                        bufferBytes,
                        null,
                        GLES30.GL_STATIC_READ
                    )
                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, ids.get(1))
                    GLES30.glBufferData(
                        GLES30.GL_PIXEL_PACK_BUFFER,
                        bufferBytes,
                        null,
                        GLES30.GL_STATIC_READ
                    )
                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0)
                }
            }

            // The old block is freed before the new one replaces it, so a size change does not
            // leak it.
            if (pboPointer != 0L) {
                PboNative.free(pboPointer)
            }
            pboPointer = PboNative.alloc(bufferBytes)
        }
    }

    private val noopAction = { _: Long -> }

    // Reads the frame, then tracks it, retrying a limited number of times until detected
    private val retryAction = { pts: Long ->
        engine!!.nativeGlReadPixels(
            0, 0, bufferWidth, bufferHeight,
            GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pboPointer
        )
        val tracker = tracker
        if (tracker != null) {
            tracker.humanDetection.reset()
            val delay = 10L
            val retries = if (highFrameRate) {
                maxRetriesOnFrameRateExceeded
            } else {
                maxRetriesOnFrameRateWithin
            }
            var detecting = false
            // Every attempt is followed by a 10 ms sleep, the successful one included, since the
            // break is only checked on the next pass; five failures cost about 50 ms and ten at
            // high frame rate about 100 ms.
            for (i in 0 until retries) {
                if (detecting) {
                    break
                } else {
                    detecting = tracker.humanDetection.track(
                        pboPointer, workSize.width, workSize.height,
                        sceneKey, pts, bypassCache
                    )
                }
                Thread.sleep(delay)
            }
            engine?.resetTime()
            // detected is true only if some attempt succeeded within the limit.
            engine?.mRenderConfig?.detected = detecting
        }
    }

    // Reads the frame, then tracks it at the cached size or applies the latest result
    private val cachedAction = { pts: Long ->
        engine!!.nativeGlReadPixels(
            0, 0, bufferWidth, bufferHeight,
            GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pboPointer
        )
        val tracker = tracker
        if (tracker != null) {
            tracker.humanDetection.reset()
            // scratchSize is reused on each call; it holds the work size and is the fallback when
            // bypassCache is set or no cached size exists.
            scratchSize.set(workSize.width, workSize.height)
            val pair = if (bypassCache) {
                scratchSize
            } else {
                tracker.humanDetection.getCacheSize(sceneKey, pts, workSize) ?: scratchSize
            }
            val detecting = tracker.humanDetection.trackOrApplyLatest(
                pboPointer, pair.width, pair.height, sceneKey, pts, bypassCache
            )
            engine?.resetTime()
            engine?.mRenderConfig?.detected = detecting
        }
    }

    // Reads the frame only when the tracking size equals the work size
    private val sizedAction = { pts: Long ->
        val tracker = tracker
        if (tracker != null) {
            tracker.humanDetection.reset()
            scratchSize.set(workSize.width, workSize.height)
            val pair = if (bypassCache) {
                scratchSize
            } else {
                tracker.humanDetection.getCacheSize(sceneKey, pts, workSize) ?: scratchSize
            }
            // When pair is scratchSize itself this test passes; when a cached size differs,
            // nothing is read and trackOrApplyLatest gets whatever an earlier read left in the
            // native block.
            if (pair.width == scratchSize.width && pair.height == scratchSize.height) {
                engine!!.nativeGlReadPixels(
                    0,
                    0,
                    bufferWidth,
                    bufferHeight,
                    GLES30.GL_RGBA,
                    GLES30.GL_UNSIGNED_BYTE,
                    pboPointer
                )
            }
            val detecting = tracker.humanDetection.trackOrApplyLatest(
                pboPointer, pair.width, pair.height, sceneKey, pts, bypassCache
            )
            engine?.resetTime()
            engine?.mRenderConfig?.detected = detecting
        }
    }

    /**
     * Starts as retryAction, so frames drawn before any configure call still read and track.
     */
    private var frameAction: (Long) -> Unit = retryAction

    /**
     * These hold the previous configure call's values, which configure compares against before
     * overwriting them.
     */
    private var mode = 0
    private var sceneKey = -1
    private var forceRefresh = false
    private var useZeroTimestamp = false
    private var bypassCache = false
    private var frameMeta: DecodedFrame? = null
    private var highFrameRate = false

    fun configure(
        mode: Int,
        sceneKey: Int,
        force: Boolean,
        pts: Long,
        isFirstFrame: Boolean,
        bypassCache: Boolean,
        meta: DecodedFrame?,
        hfr: Boolean
    ) {
        // Before an engine is present the call is dropped and no state changes.
        if (engine == null) return

        frameMeta = meta
        highFrameRate = hfr

        val diff = abs(lastTimestamp - pts)
        val maxFrameDifference: Long =
            if (!hfr) {
                999990L
            } else {
                333330L
            }

        // Order: force gives sizedAction; preview or an identical pts and scene give cachedAction;
        // otherwise cachedAction needs the gap within the limit, the same scene and mode and, at
        // high frame rate, no backwards step, unless the previous call was forced. E.g. last
        // 1,000,000, pts 1,500,000, same scene and mode, normal rate: 500,000 ≤ 999,990 gives
        // cachedAction; pts 2,100,000 gives 1,100,000 and retryAction.
        frameAction = if (force) {
            sizedAction
        } else if (preview) {
            cachedAction
        } else if (lastTimestamp == pts && this.sceneKey == sceneKey) {
            cachedAction
        } else {
            if ((diff <= maxFrameDifference && (!hfr || pts >= lastTimestamp) && this.sceneKey == sceneKey && this.mode == mode) || forceRefresh) {
                cachedAction
            } else {
                retryAction
            }
        }
        this.mode = mode
        this.sceneKey = sceneKey
        // Saved so the call after a forced one also takes cachedAction, even across a scene or
        // mode change.
        forceRefresh = force
        useZeroTimestamp = isFirstFrame
        this.bypassCache = bypassCache
    }

    private val frameRenderer: GlFilterRenderer = GlFilterRenderer(true)

    /**
     * Owns the downscaled framebuffer drawFrame binds and the scaled size resize copies into
     * bufferWidth and bufferHeight.
     */
    private val pipeline: YuvPackDrawer = YuvPackDrawer()

    companion object {
        // Attempt limits for retryAction, chosen by the hfr flag given to configure.
        private const val maxRetriesOnFrameRateExceeded = 10
        private const val maxRetriesOnFrameRateWithin = 5

        // Rotates 180 degrees around Z, then mirrors X
        private val flipMatrix = FloatArray(16).apply {
            Matrix.setIdentityM(this, 0)
            Matrix.rotateM(this, 0, 180f, 0f, 0f, 1f)
            Matrix.scaleM(this, 0, -1f, 1f, 1f)
        }
    }
}
