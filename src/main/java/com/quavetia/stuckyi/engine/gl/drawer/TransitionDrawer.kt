/*
 * Blends two input textures into one transition frame by drawing each half with an optional fade,
 * handing both to the engine as multi-input frames, and rendering the engine's transition scene
 * over them. Callers set the model and timing with setTransition, the texture pair with
 * setTextureIds, and the engine, frame buffer and buffer size with setDataBeforeDraw before each
 * drawFrame. drawFrame binds the shared frame buffer several times in a fixed order: first
 * texture, second texture, scene render, then a final flipped copy whose texture it returns.
 * onSizeChanged builds the Y-flip matrix and allocates both drawers, and release frees them
 * together with the engine scene.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.TransitionLocalSource
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionResourceType
import com.quavetia.stuckyi.media.model.TransitionTrim

import unnamed.FrameLayer
import unnamed.FrameBufferRenderer
import unnamed.GLTextureProgram
import unnamed.GlFilterRenderer
import unnamed.GlUtil
import unnamed.TrimController

@Suppress("LongParameterList")
class TransitionDrawer : FrameLayer, TrimController {
    companion object {
        private val TAG = TransitionDrawer::class.java.simpleName
    }

    /**
     * Always 0, so getOrder reports a constant.
     */
    private val order: Int = 0
    override fun getOrder(): Int = order

    private var ready = false
    /**
     * startTime and currentTime share whatever time unit the caller uses; all progress values come
     * from their difference over duration.
     */
    private var startTime = 0L
    private var currentTime = 0L
    /**
     * Both ids are reset to -1 inside drawFrame after use, so setTextureIds must supply a fresh
     * pair before the next frame.
     */
    private var firstTextureId = 0
    private var secondTextureId = 0

    /**
     * Called with each input texture id right after that texture has been drawn into the frame
     * buffer.
     */
    var listener: ((Int) -> Unit)? = null

    /**
     * These three come from setDataBeforeDraw; while any is null, drawFrame returns its input
     * texture untouched.
     */
    private var engine: KuruEngineWrapper? = null
    private var frameBuffer: GroupFrameBuffer? = null
    private var bufferSize: Size? = null

    private var outputSize: SizeCompat = SizeCompat(width = 0, height = 0)
    override fun getOutputSize(): SizeCompat = outputSize
    private var inputSize: SizeCompat = SizeCompat(width = 0, height = 0)
    override fun getInputSize(): SizeCompat = inputSize
    override fun setPreviewSize(previewSize: SizeCompat) {
        outputSize = previewSize
    }
    override fun setDisplaySize(displaySize: SizeCompat) {
        inputSize = displaySize
    }
    /**
     * Halved by both fade branches, e.g. 2000 gives a 1000 fade-out followed by a 1000 fade-in.
     */
    private var duration: Long = 2000L

    /**
     * Holds zeros until onSizeChanged writes a Y-scale of -1 into it.
     */
    private var transformMatrix = FloatArray(16)

    /**
     * fadeDrawer draws with an alpha for fade types; defaultDrawer draws the texture with no alpha
     * change.
     */
    private val fadeDrawer = GLTextureProgram(false)
    /**
     * Starts as TransitionModel.empty(), is replaced by setTransition and becomes null in release.
     */
    var transitionModel: TransitionModel? = TransitionModel.empty()
        private set
    private val defaultDrawer = GlFilterRenderer(false)

    private val availableStickerItems = ArrayList<StickerItem>()

    var size: SizeCompat = SizeCompat(width = 0, height = 0)
        private set
    override fun setSize(size: SizeCompat) {
        this.size = size
    }

    private var rotation: Rotation = Rotation.NORMAL
    override fun setRotation(rotation: Rotation) {
        this.rotation = rotation
    }

    /**
     * Groups the model with its prepared scene and sticker; equality and hash use all three
     * fields.
     */
    data class TransitionEnhanceData(
        val model: TransitionModel,
        val scene: KuruSceneWrapper,
        val sticker: Sticker
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TransitionEnhanceData) return false

            if (this.model != other.model) return false
            if (this.scene != other.scene) return false
            if (this.sticker != other.sticker) return false

            return true
        }

        override fun hashCode(): Int {
            var result = model.hashCode()
            result = 31 * result + scene.hashCode()
            result = 31 * result + sticker.hashCode()

            return result
        }
    }

    override fun isTrimming(): Boolean = ready

    // doubleBuffer에 텍스쳐를 그릴때 후반부에 적용할 트랜지션 drawing
    private fun drawSecondHalfTransition(
        textureId: Int,
        transitionModel: TransitionModel,
        progress: Float
    ) {
        // Only LOCAL sources of a fade type get a fade; other LOCAL types draw plainly with their
        // own flip, and non-local sources are never flipped.
        when (transitionModel.resourceType) {
            TransitionResourceType.LOCAL -> {
                (transitionModel.source as TransitionLocalSource).let {
                    when (it.type) {
                        TransitionTrim.TransitionType.FADE_IN_OUT_WHITE -> {
                            val displayTime = duration / 2
                            // Measured from the midpoint: start 0, duration 2000, current 1500
                            // gives displayTime 1000, progressTime 500, normalized 0.5, so the
                            // second texture is drawn at alpha 0.5 over white.
                            val progressTime = currentTime - (startTime + displayTime)
                            val normalizedProgress = progressTime / displayTime.toFloat()

                            // Clearing to the fade color first lets the partially transparent
                            // texture blend toward that color.
                            GLES20.glClearColor(1f, 1f, 1f, 1f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                            // Before the midpoint the value is negative, so only the solid clear
                            // color is left in the buffer.
                            if (normalizedProgress in 0f..1f) {
                                fadeDrawer.apply { alpha = normalizedProgress }
                                    .draw(textureId, multiplyTransform(it.type.yFlip), GlUtil.identityMatrix)
                            }
                        }
                        TransitionTrim.TransitionType.FADE_IN_OUT_BLACK -> {
                            val displayTime = duration / 2
                            val progressTime = currentTime - (startTime + displayTime)
                            val normalizedProgress = progressTime / displayTime.toFloat()

                            GLES20.glClearColor(0f, 0f, 0f, 1f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                            if (normalizedProgress in 0f..1f) {
                                fadeDrawer.apply { alpha = normalizedProgress }
                                    .draw(textureId, multiplyTransform(it.type.yFlip), GlUtil.identityMatrix)
                            }
                        }
                        else -> defaultDrawer.draw(textureId, multiplyTransform(it.type.yFlip))
                    }
                }
            }
            else -> defaultDrawer.draw(textureId, multiplyTransform(false))
        }
    }

    // doubleBuffer에 텍스쳐를 그릴때 전반부에 적용할 트랜지션 drawing
    private fun drawFirstHalfTransition(
        textureId: Int,
        transitionModel: TransitionModel,
        progress: Float
    ) {
        when (transitionModel.resourceType) {
            TransitionResourceType.LOCAL -> {
                (transitionModel.source as TransitionLocalSource).let {
                    when (it.type) {
                        TransitionTrim.TransitionType.FADE_IN_OUT_WHITE -> {
                            val displayTime = duration / 2
                            // Measured from the start: current 250 with duration 2000 gives 0.25
                            // and alpha 0.75; past the midpoint the value exceeds 1 and the buffer
                            // stays plain white.
                            val progressTime = currentTime - startTime
                            val normalizedProgress = progressTime / displayTime.toFloat()

                            GLES20.glClearColor(1f, 1f, 1f, 1f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                            if (normalizedProgress in 0f..1f) {
                                fadeDrawer
                                    .apply { alpha = 1 - normalizedProgress }
                                    .draw(textureId, multiplyTransform(it.type.yFlip))
                            }
                        }
                        // Same timing as the white case but fades toward black.
                        TransitionTrim.TransitionType.FADE_IN_OUT_BLACK -> {
                            val displayTime = duration / 2
                            val progressTime = currentTime - startTime
                            val normalizedProgress = progressTime / displayTime.toFloat()

                            GLES20.glClearColor(0f, 0f, 0f, 1f)
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                            if (normalizedProgress in 0f..1f) {
                                fadeDrawer
                                    .apply { alpha = 1 - normalizedProgress }
                                    .draw(textureId, multiplyTransform(it.type.yFlip))
                            }
                        }
                        else -> defaultDrawer.draw(textureId, multiplyTransform(it.type.yFlip))
                    }
                }
            }
            else -> defaultDrawer.draw(textureId, multiplyTransform(false))
        }
    }

    /**
     * Trimming controls are accepted but do nothing here.
     */
    override fun setTrimming(trimming: Boolean) = Unit
    override fun moveTrim(trim: Long, anchor: Anchor, source: TrimSource) = Unit

    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        needToAdjustRatio: Boolean,
        lifecycle: EngineLifecycle?,
        renderData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        this.engine = engine
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize

        // Runs each time data is handed over, before any frame is drawn with it.
        engine?.updateRenderConfig()
    }

    override fun drawFrame(
        textureId: Int,
        timestamp: Long
    ): Int {
        val engine = engine ?: return textureId
        val transitionModel = transitionModel ?: return textureId
        // If the scene entry is missing, the scene is prepared on the spot and looked up again; if
        // it is still missing the input texture is returned.
        val enhanceData = engine.transitionSceneProvider.getEnhanceEntry(transitionModel)
            ?: run {
                Log.e(TAG, "enhanceData is not ready. setContent now.")
                engine.transitionSceneProvider.prepareScene(transitionModel, engine)
                engine.transitionSceneProvider.getEnhanceEntry(transitionModel) ?: return textureId
            }

        val frameBuffer = frameBuffer ?: return textureId
        val bufferSize = bufferSize ?: return textureId

        val sceneWrapper = enhanceData.scene
        val sceneValid = sceneWrapper.isValid

        Log.d(TAG, "drawFrame sceneValid $sceneValid")
        // An invalid scene skips all drawing and passes the input through.
        if (!sceneValid) return textureId

        // Example: start 0, current 1500, duration 2000 gives 0.75; it is capped at 1 but may be
        // negative before the start, while initTime is seconds floored at 0, here 1.5.
        var progress = ((currentTime - startTime).toFloat() / duration)
        if (progress > 1f) progress = 1f
        val initTime = ((currentTime - startTime) / 1000f).coerceAtLeast(0f)

        // The retained texture from each pass stays available as an engine input after the buffer
        // is reused for the next pass.
        frameBuffer.bind()
        drawFirstHalfTransition(firstTextureId, transitionModel, progress)
        val firstTexture = frameBuffer.unbindAndRetain()

        // The listener hears about the texture before its id is cleared to -1.
        listener?.invoke(firstTextureId)
        firstTextureId = -1

        frameBuffer.bind()
        drawSecondHalfTransition(secondTextureId, transitionModel, progress)

        val secondTexture = frameBuffer.unbindAndRetain()
        listener?.invoke(secondTextureId)
        secondTextureId = -1

        // The clamp keeps the negative values that progress can carry before the start out of the
        // engine.
        engine.updateTransitionProgress(progress.clampProgressValue(transitionModel))

        frameBuffer.bind()
        // Captured before rendering so the same texture can be unbound once the scene is done.
        val frameBufferTextureId = frameBuffer.textureId

        engine.bufferCache.setSceneFrameBuffer(frameBuffer.textureId)
        // Seeks the scene's sticker to the elapsed time in seconds with seeking turned off.
        engine.seekEnableEx(false, initTime, enhanceData.sticker.stickerId)

        // Slot 0 holds the fading-out first half and slot 1 the fading-in second half.
        engine.setMultiInputFrame(0, firstTexture)
        engine.setMultiInputFrame(1, secondTexture)

        // Renders at the buffer size, not at the viewport size.
        val sceneTextureId = sceneWrapper.renderScene(frameBuffer.textureId, bufferSize.width, bufferSize.height)
        engine.notifyEndOfRenderStickerConfig()

        // All three textures are released before the final bind, which takes the buffer for the
        // output copy.
        frameBuffer.unbind(frameBufferTextureId)
        frameBuffer.unbind(firstTexture)
        frameBuffer.unbind(secondTexture)
        frameBuffer.bind()

        // The scene output is flipped per the model type so it matches the orientation of the
        // input halves.
        defaultDrawer.draw(sceneTextureId, resolveTransform(transitionModel))

        val unbindTextureId = frameBuffer.unbindAndGetTexture()

        return unbindTextureId
    }

    // 프로그레스 값은 Open GL 값으로 반드시 0f~1f 값 가지고 있어야됨.
    private fun Float.clampProgressValue(transitionModel: TransitionModel): Float {
        // The model argument plays no part: -0.2 becomes 0 and 1.3 becomes 1.
        return this.coerceAtMost(1.0f).coerceAtLeast(0.0f)
    }

    private fun resolveTransform(
        transitionModel: TransitionModel,
        transform: FloatArray? = null
    ) = when (transitionModel.resourceType) {
        // LOCAL sources use their type's yFlip flag; any other source uses the identity.
        TransitionResourceType.LOCAL -> multiplyTransform(
            yFlip = (transitionModel.source as TransitionLocalSource).type.yFlip,
            transform = transform
        )
        else -> multiplyTransform(false, transform)
    }

    // Picks the Y-flip matrix or identity; multiplies it into the given transform when one is passed
    @Suppress("SameParameterValue")
    private fun multiplyTransform(yFlip: Boolean, transform: FloatArray? = null): FloatArray {
        // Without a transform this returns the shared matrix itself, so callers must not write
        // into the result.
        val flipMatrix = if (yFlip) transformMatrix else GlUtil.identityMatrix

        return if (transform != null) {
            transform.also {
                // Multiplies in place, so the passed array is changed and returned.
                Matrix.multiplyMM(it, 0, it, 0, flipMatrix, 0)
            }
        } else {
            flipMatrix
        }
    }

    override fun setViewport(width: Int, height: Int) {
        // Unchanged sizes return early, so drawers are not re-viewported and startTime is not
        // touched.
        if (inputSize.width == width && inputSize.height == height) return

        inputSize = SizeCompat(width, height)

        fadeDrawer.setViewport(width, height)
        defaultDrawer.setViewport(width, height)

        val currentTime = System.currentTimeMillis()
        // Fills startTime from the wall clock in milliseconds only if setTransition has not
        // already given it a non-zero value.
        if (startTime == 0L) {
            startTime = currentTime
        }
    }

    fun applyTransition(
        path: String?,
        stickerItems: List<StickerItem>,
        engine: KuruEngineWrapper?
    ) {
        // Throws when no model or engine is present; otherwise only the scene is prepared, which
        // drawFrame would also do lazily.
        val transitionModel =
            transitionModel ?: throw RuntimeException("transitionDrawerChain no transitionModel")
        val unwrappedEngine = engine ?: throw RuntimeException("transitionDrawerChain engine is null")

        unwrappedEngine.transitionSceneProvider.prepareScene(transitionModel, engine)
    }

    fun setTextureIds(firstTextureId: Int, secondTextureId: Int) {
        this.firstTextureId = firstTextureId
        this.secondTextureId = secondTextureId
    }

    /**
     * currentTime changes only here, so progress advances only when this is called again with a
     * later time.
     */
    fun setTransition(transitionModel: TransitionModel, startTime: Long, duration: Long, currentTime: Long) {
        this.transitionModel = transitionModel
        this.duration = duration
        this.startTime = startTime
        this.currentTime = currentTime
    }

    override fun onSizeChanged(width: Int, height: Int) {
        inputSize = SizeCompat(width, height)
        // Reallocates both drawers and rebuilds the flip matrix, which must run before any flipped
        // draw.
        fadeDrawer.allocate(width, height)
        defaultDrawer.allocate(width, height)
        Matrix.setIdentityM(transformMatrix, 0)
        Matrix.scaleM(transformMatrix, 0, 1.0f, -1.0f, 1.0f)
    }

    override fun release() {
        fadeDrawer.release()
        defaultDrawer.release()
        // The scene is released by the model's stickerId through the last engine given; clearing
        // the model afterwards makes drawFrame pass input through.
        transitionModel?.let { transitionModel ->
            engine?.transitionSceneProvider?.releaseScene(transitionModel.stickerId)
        }
        transitionModel = null
    }
}
