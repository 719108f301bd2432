/*
 * Renders an incoming texture into an externally supplied group frame buffer, applying the
 * translation and uniform scale of a VideoTransform, and returns that buffer's texture.
 * setDataBeforeDraw must run before drawFrame to hand over the buffer; without one, drawFrame
 * returns the input texture unchanged. The size fields cross over: setDisplaySize, setViewport and
 * onSizeChanged write outputSize, which getInputSize returns and drawFrame uses as its viewport,
 * while setPreviewSize writes inputSize, which getOutputSize returns. applyTransform copies the
 * transform's fields through setters that raise both dirty flags whenever a value changes.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.PreviewTrim
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.disposables.CompositeDisposable
import unnamed.FrameLayer
import unnamed.FrameBufferRenderer
import unnamed.GlFilterRenderer
import unnamed.Layer
import unnamed.TrimController

class VideoTransformDrawer : FrameLayer, TrimController {
    companion object {
        private val TAG = VideoTransformDrawer::class.java.simpleName
    }

    /**
     * Draws the input texture with the model matrix; its viewport is pushed on the first drawFrame
     * and afterwards by setViewport.
     */
    private var renderer = GlFilterRenderer(false)
    private var childDrawers = mutableListOf<Layer>()
    private val layerHolder = CompositeDisposable()
    private var previewTrims = listOf<PreviewTrim>()
    private var rotation = Rotation.NORMAL

    /**
     * A 4x4 column-major matrix that drawFrame rebuilds from scratch each frame, so no earlier
     * transform carries over.
     */
    private val matrix = FloatArray(16)
    /**
     * Only the first drawFrame sets the renderer viewport from getInputSize; later size changes
     * reach the renderer through setViewport.
     */
    private var sizeInitialized = false

    private var inputSize: SizeCompat = SizeCompat(0, 0)
    private var outputSize: SizeCompat = SizeCompat(0, 0)

    private var fillMode: FillMode = FillMode.PRESERVE_ASPECT_FIT
    private var backgroundData: BackgroundData = BackgroundBlur(value = 1.0f)
    private var align: ScaleMode = ScaleMode.FIT
    private var scale: Float = 1.0f

    private var userRotation = 0.0f
    private var maskData: MaskData = MaskData.getEmpty()
    private var flip = 0
    /**
     * Atomic so the flags can be raised and read from different threads; the setters only ever set
     * them to true.
     */
    private val dirtyFrame = AtomicBoolean(false)
    private val dirtyLayout = AtomicBoolean(false)

    private var displaySize: SizeCompat = SizeCompat(0, 0)

    private var transform: VideoTransform = VideoTransform()
    private var frameBuffer: GroupFrameBuffer? = null
    private var order: Int = 0

    private var ready = false

    override fun isTrimming(): Boolean = ready

    fun setPreviewTrims(value: List<PreviewTrim>) {
        previewTrims = value
    }

    override fun setRotation(rotation: Rotation) {
    }

    /**
     * The value is compared before it is assigned so that the flags are raised only on a real
     * change; passing an equal value leaves the flags as they were.
     */
    private fun setAlign(value: ScaleMode) {
        if (align != value) {
            dirtyFrame.set(true)
            dirtyLayout.set(true)
        }
        align = value
    }

    private fun setBackgroundData(value: BackgroundData) {
        if (backgroundData != value) {
            dirtyFrame.set(true)
            dirtyLayout.set(true)
        }
        backgroundData = value
    }

    private fun setFillMode(value: FillMode) {
        if (fillMode != value) {
            dirtyFrame.set(true)
            dirtyLayout.set(true)
        }
        fillMode = value
    }

    private fun setFlip(value: Int) {
        if (flip != value) {
            dirtyLayout.set(true)
            dirtyFrame.set(true)
        }
        flip = value
    }

    private fun resizeChildren(size: SizeCompat) {
        childDrawers.forEach {
            it.setViewport(size.width, size.height)
        }
    }

    override fun setSize(size: SizeCompat) {
    }

    private fun setScale(value: Float) {
        if (scale != value) {
            dirtyFrame.set(true)
            dirtyLayout.set(true)
        }
        scale = value
    }

    private fun setUserRotation(value: Float) {
        if (userRotation != value) {
            dirtyFrame.set(true)
            dirtyLayout.set(true)
        }
        userRotation = value
    }

    override fun moveTrim(timestamp: Long, anchor: Anchor, source: TrimSource) {
    }

    override fun setPreviewSize(value: SizeCompat) {
        // In crop mode the children are scaled so the preview's longer side fits the drawer size
        if (fillMode == FillMode.PRESERVE_ASPECT_CROP) {
            // Example: a drawer size of 1080x1920 with a 1280x720 preview takes the width branch,
            // so ratio is 1080/1280 = 0.84375 and children get 1080x607, because toInt truncates
            // 607.5; a square preview takes the height branch.
            val ratio: Float
            if (value.width > value.height) {
                ratio = getInputSize().width / value.width.toFloat()
            } else {
                ratio = getInputSize().height / value.height.toFloat()
            }
            resizeChildren(SizeCompat((value.width * ratio).toInt(), (value.height * ratio).toInt()))
        } else {
            resizeChildren(getInputSize())
        }
        // Stored only after the children are resized; the children's size comes from getInputSize,
        // not from this field.
        inputSize = value
    }

    override fun getOutputSize(): SizeCompat = inputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    fun getChildDrawers(): List<Layer> = childDrawers

    override fun setDataBeforeDraw(
        kuruEngineWrapper: KuruEngineWrapper?,
        groupFrameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        isInputMask: Boolean,
        engineLifecycle: EngineLifecycle?,
        transforms: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        frameBuffer = groupFrameBuffer
    }

    override fun drawFrame(previousTexId: Int, textureTimestamp: Long): Int {
        val start = System.currentTimeMillis()
        var texId = previousTexId
        // With no frame buffer supplied, nothing is drawn and previousTexId is returned as the
        // result.
        frameBuffer?.let { frameBuffer ->
            frameBuffer.bind()
            // Clearing to opaque black leaves any area not covered by the translated and scaled
            // quad black.
            GLES20.glClearColor(0f, 0f, 0f, 1.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

            GLES20.glViewport(0, 0, getInputSize().width, getInputSize().height)
            if (!sizeInitialized) {
                renderer.setViewport(getInputSize().width, getInputSize().height)
                sizeInitialized = true
            }
            // translateM followed by scaleM gives T*S, so vertices are scaled first and the
            // translation is not scaled; with scale 2 and translateX 0.5, x = 1 becomes 2.5.
            Matrix.setIdentityM(matrix, 0)
            Matrix.translateM(matrix, 0, transform.translateX, transform.translateY, 0f)
            Matrix.scaleM(matrix, 0, transform.scale, transform.scale, 1.0f)
            renderer.draw(texId, matrix)

            // The buffer's texture replaces the input id, so the next drawer receives the
            // transformed frame.
            texId = frameBuffer.unbindAndGetTexture()
        }

        return texId
    }

    override fun getInputSize(): SizeCompat = outputSize

    /**
     * Every field except maskData goes through a setter that raises the dirty flags; the whole
     * transform is kept because drawFrame reads its translation and scale.
     */
    fun applyTransform(value: VideoTransform) {
        setFillMode(value.fillMode)
        setBackgroundData(value.backgroundData)
        setAlign(value.align)
        setScale(value.scale)
        setUserRotation(value.userRotationF)
        setFlip(value.flip)
        maskData = value.maskData

        transform = value
    }

    override fun getOrder(): Int = order

    /**
     * Returns early when the size equals the current one, so repeated calls neither log nor reset
     * the renderer viewport.
     */
    override fun setViewport(previewWidth: Int, previewHeight: Int) {
        if (getInputSize().width == previewWidth && getInputSize().height == previewHeight) {
            return
        }
        Log.d(TAG, "changeSize $previewWidth, $previewHeight")
        setDisplaySize(SizeCompat(previewWidth, previewHeight))
        renderer.setViewport(previewWidth, previewHeight)
    }

    override fun setTrimming(value: Boolean) {
    }

    /**
     * Allocates the renderer and every child at the new size and records it as the display size,
     * but does not set the renderer viewport.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        Log.d(TAG, "initDrawer ${width}, $height")
        setDisplaySize(SizeCompat(width, height))
        renderer.allocate(width, height)

        childDrawers.forEach {
            it.allocate(width, height)
        }

    }

    /**
     * The frame buffer received in setDataBeforeDraw is not released here.
     */
    override fun release() {
        layerHolder.dispose()
        renderer.release()
        childDrawers.forEach {
            it.release()
        }
    }
}
