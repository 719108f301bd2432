/*
 * Runs a sticker scene from the engine wrapper over each incoming frame texture. setDataBeforeDraw
 * hands over the engine, an optional framebuffer and the buffer size. onTrimChanged then sets up
 * the scene for this drawer's uniqueId and stores the image detail parameters of a DecoderTrim or
 * PipTrim. drawFrame renders the scene using both. Until there is an engine and image parameters
 * that are not all zero, frames pass through untouched, and the size setters only record values
 * for the size getters.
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
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.StoragePaths
import unnamed.TrimChangeListener

class SceneDrawer(private val useFrameBuffer: Boolean = true, private val sceneId: Int = 1206988986) : FrameLayer, FrameBufferRenderer, TrimChangeListener {
    /**
     * Appending sceneId keeps the log lines of several drawers apart.
     */
    private val tag: String = "${javaClass.simpleName}_$sceneId"

    private var size: SizeCompat = SizeCompat(0, 0)

    private var previewSize: SizeCompat = SizeCompat(0, 0)

    private var displaySize: SizeCompat = SizeCompat(0, 0)

    private var rotationDegree: Rotation = Rotation.NORMAL

    override fun setSize(size: SizeCompat) {
        this.size = size
    }

    override fun setPreviewSize(previewSize: SizeCompat) {
        this.previewSize = previewSize
    }

    override fun setDisplaySize(displaySize: SizeCompat) {
        this.displaySize = displaySize
    }

    override fun setRotation(rotation: Rotation) {
        rotationDegree = rotation
    }

    // As in the other scene drawers: the output is the preview size, the input the display size.
    override fun getOutputSize(): SizeCompat = previewSize

    override fun getInputSize(): SizeCompat = displaySize

    /**
     * This and setViewport both overwrite displaySize, so whichever ran last decides what
     * getInputSize returns.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        displaySize = SizeCompat(width, height)
    }

    /**
     * Both come from setDataBeforeDraw and are only borrowed, since release leaves them alone;
     * while engine is null, onTrimChanged and drawFrame return at once.
     */
    private var engine: KuruEngineWrapper? = null
    private var frameBuffer: GroupFrameBuffer? = null

    override fun onTrimChanged(trim: Trim<*>, timestamp: Long) {
        val engine = engine ?: return
        if (trim is DecoderTrim) {
            // Setup runs only while the scene wrapper reports itself not valid: it configures and
            // activates the sticker under uniqueId, builds the filter and then attaches the engine
            // handle.
            if (sceneWrapper.isValid) {
                // no-op
            } else {
                engine.updateCustomKuruConfig(uniqueId)
                engine.activateSticker(uniqueId)
                sceneWrapper.buildCustomFilter()
                sceneWrapper.engineHandle = engine.kuruEngineHandle
            }
            // The parameters are taken whether or not setup ran; trims of any other type leave the
            // previous imageParam in place.
            this.imageParam = trim.source.imageDetailParam
        } else if (trim is PipTrim) {
            if (sceneWrapper.isValid) {
                // no-op
            } else {
                engine.updateCustomKuruConfig(uniqueId)
                engine.activateSticker(uniqueId)
                sceneWrapper.buildCustomFilter()
                sceneWrapper.engineHandle = engine.kuruEngineHandle
            }
            this.imageParam = trim.source.imageDetailParam
        }

    }

    private var imageParam: ImageDetailParam? = null

    /**
     * Only the engine, framebuffer and buffer size are kept; the other arguments are not read
     * here.
     */
    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        multiSegment: Boolean,
        lifecycle: EngineLifecycle?,
        frameBufferData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        this.engine = engine
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize
    }

    private var bufferSize: Size = Size()
    private var order = 0

    private val sceneWrapper = KuruSceneWrapper()

    /**
     * Returns texId unchanged when the engine or imageParam is missing, when imageParam is all
     * zero, or when the scene is not valid.
     */
    override fun drawFrame(texId: Int, timestamp: Long): Int {
        val engine = engine ?: return texId
        val imageParam = imageParam ?: return texId
        if (imageParam.isAllZero()) return texId

        if (sceneWrapper.isValid) {
            if (useFrameBuffer) {
                // The framebuffer is resized to bufferSize, bound, given a matching viewport and
                // cleared, and its texture is registered as the scene framebuffer so renderScene
                // draws the input into it; for example, a 1080x1920 bufferSize gives a 1080x1920
                // viewport.
                frameBuffer?.onOutputSizeChanged(bufferSize.width, bufferSize.height)
                engine.activateSticker(uniqueId)
                sceneWrapper.setImageDetailParam(imageParam)
                frameBuffer!!.bind()
                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                val bufferCache = engine.bufferCache
                bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
                sceneWrapper.renderScene(texId, bufferSize.width, bufferSize.height)
                engine.notifyEndOfRenderStickerConfig()
                // The caller receives the framebuffer texture in place of the input texture.
                return frameBuffer!!.unbindAndGetTexture()
            } else {
                // Without useFrameBuffer nothing is bound, resized or cleared here, and the input
                // texId is returned after rendering.
                engine.activateSticker(uniqueId)
                sceneWrapper.setImageDetailParam(imageParam)
                val bufferCache = engine.bufferCache
                bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
                sceneWrapper.renderScene(texId, bufferSize.width, bufferSize.height)
                engine.notifyEndOfRenderStickerConfig()
            }
        }
        return texId
    }

    override fun getOrder(): Int {
        return order
    }

    override fun setViewport(width: Int, height: Int) {
        displaySize = SizeCompat(width, height)
    }

    /**
     * Repeats the first three checks of drawFrame but not the scene's validity, so a true result
     * does not guarantee that drawFrame renders.
     */
    fun isRenderable(): Boolean {
        if (engine == null) return false

        val imageParam = imageParam ?: return false

        return !imageParam.isAllZero()
    }

    /**
     * Taken at construction: the first drawer gets StoragePaths.smallLimit, the next smallLimit +
     * 1, and so on, because the shared counter is post-incremented.
     */
    private val uniqueId: Long = getNextId()

    companion object {
        private var sceneCounter = 0

        // Each drawer gets its own sticker id, offset from a shared base
        fun getNextId(): Long {
            return StoragePaths.smallLimit + sceneCounter++
        }
    }

    override fun release() {
        sceneWrapper.release()

        Log.d(tag, "release")
    }
}
