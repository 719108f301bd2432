/*
 * Applies a Gaussian blur by running a blur scene through the engine wrapper on each frame.
 * setDataBeforeDraw must first supply the engine, a group frame buffer and a buffer size.
 * applyBlurIntensity then builds the scene on first use and passes new intensities to it.
 * drawFrame renders the scene into the group frame buffer when useFrameBuffer is set and returns
 * that buffer's texture. Otherwise it returns the input texture. The size setters only store
 * values that the getters report back.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.EngineLifecycle
import unnamed.FrameLayer
import unnamed.FrameBufferRenderer

class GaussianBlurDrawer(
    private val useFrameBuffer: Boolean = true,
    private val sceneId: Int = -2105669255,
) : FrameLayer, FrameBufferRenderer {
    private var kuruEngine: KuruEngineWrapper? = null
    private var frameBuffer: GroupFrameBuffer? = null
    private var blurIntensity: Float = 0f
    /**
     * Includes sceneId so that log lines from several instances can be told apart.
     */
    private val tag =
        GaussianBlurDrawer::class.java.simpleName + "_" + sceneId

    private var order: Int = 0
    override fun getOrder(): Int = order

    private var inputSize: SizeCompat = SizeCompat(0, 0)

    private var outputSize: SizeCompat = SizeCompat(0, 0)

    private var bufferSize: Size = Size()

    private val sceneWrapper: KuruSceneWrapper = KuruSceneWrapper()

    private var size: SizeCompat = SizeCompat(0, 0)
    override fun setSize(size: SizeCompat) {
        this.size = size
    }

    private var rotation: Rotation = Rotation.NORMAL
    override fun setRotation(rotation: Rotation) {
        this.rotation = rotation
    }

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    /**
     * The value set by setPreviewSize is reported here, while setDisplaySize, setViewport and
     * onSizeChanged feed getInputSize.
     */
    override fun getOutputSize(): SizeCompat = inputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun getInputSize(): SizeCompat = outputSize

    override fun compareTo(other: FrameLayer): Int {
        return super<FrameLayer>.compareTo(other)
    }

    /**
     * Requires setDataBeforeDraw with a non-null engine before the first call. Otherwise the !! on
     * kuruEngine throws when the scene is built.
     */
    fun applyBlurIntensity(intensity: Float) {
        if (!sceneWrapper.isValid) {
            sceneWrapper.buildGaussianBlur()
            sceneWrapper.engineHandle = kuruEngine!!.kuruEngineHandle
        }

        // The cached value starts at 0f, so a first call with 0f builds the scene but sends no
        // intensity. Any equal repeat value is skipped as well.
        if (blurIntensity != intensity) {
            sceneWrapper.setGaussianBlurIntensity(intensity)
            blurIntensity = intensity
        }
    }

    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        needToAdjustRatio: Boolean,
        engineLifecycle: EngineLifecycle?,
        frameBufferData: FrameBufferRenderer.FlexibleFrameBufferData?,
    ) {
        this.kuruEngine = engine
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        // Without an engine, or before applyBlurIntensity has built a valid scene, the frame
        // passes through untouched.
        val engine = kuruEngine ?: return texId

        if (sceneWrapper.isValid) {
            if (useFrameBuffer) {
                // The group buffer is resized to bufferSize and then cleared, so each frame starts
                // from an empty color and depth buffer.
                frameBuffer?.onOutputSizeChanged(bufferSize.width, bufferSize.height)
                frameBuffer!!.bind()

                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                engine.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
                sceneWrapper.renderScene(texId, bufferSize.width, bufferSize.height)
                engine.notifyEndOfRenderStickerConfig()

                return frameBuffer!!.unbindAndGetTexture()
            } else {
                // This path still reads frameBuffer's texture id, so a group frame buffer must be
                // set even when useFrameBuffer is false.
                engine.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
                sceneWrapper.renderScene(texId, bufferSize.width, bufferSize.height)
                engine.notifyEndOfRenderStickerConfig()
            }
        }

        return texId
    }

    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
    }

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
    }

    /**
     * Only the blur scene is released here. The engine and the frame buffer are not released by
     * this method.
     */
    override fun release() {
        sceneWrapper.release()
        Log.d(tag, "release kuruGaussianDrawer")
    }
}
