/*
 * Renders one external texture, fed by a SurfaceTexture, through a filter pipeline that starts as
 * its only child renderable. A caller sets the texture id and SurfaceTexture first; until both are
 * set drawFrame returns -1. Each frame builds an identity MVP matrix, lets an optional callback
 * adjust it, reads the texture transform and hands all three to the pipeline, returning the id it
 * draws into. Size setters are cross-wired: setSize fills the input size, setPreviewSize the
 * output size, and setDisplaySize, setViewport and onSizeChanged the display size that
 * getInputSize returns.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.opengl.Matrix
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import java.io.IOException

class GlRenderer constructor(private val order: Int = 0): FrameLayer {
    companion object {
        private val TAG = GlRenderer::class.java.simpleName
        private const val DEBUG = false
    }

    private val children = mutableListOf<Renderable>()
    /**
     * Invoked each frame with the live mvpMatrix, a null rotation matrix, the size from setSize
     * and the display size.
     */
    private var drawCallback: ((xformMatrix: FloatArray, rotationMatrix: FloatArray?, inputSize: SizeCompat, viewport: SizeCompat) -> Unit)? = null

    private var inputSize = SizeCompat(0, 0)
    private var outputSize = SizeCompat(0, 0)
    private var previewSize = SizeCompat(0, 0)

    private var surfaceTexture: SurfaceTexture? = null
    private var textureId = -1

    private var rotation: Rotation = Rotation.NORMAL

    override fun setRotation(rotation: Rotation) {
        this.rotation = rotation
    }

    private val texMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)

    private val pipeline = DrawerWrapper(GlFilterRenderer(true,0, ExternalTextureShader()))

    init {
        children.add(pipeline)
        children.sort()
    }

    fun getChildren() = children

    fun getSurfaceTexture(): SurfaceTexture? {
        return surfaceTexture
    }

    fun getInputSize2(): SizeCompat {
        return inputSize
    }

    override fun drawFrame(textureId: Int, timestamp: Long): Int {
        val start = System.currentTimeMillis()
        if (this.textureId == -1) {
            return -1
        }
        if (surfaceTexture == null) {
            return -1
        }
        Matrix.setIdentityM(mvpMatrix, 0)

        // The callback gets the same mvpMatrix array passed to the pipeline below, so values it
        // writes there shape this frame's draw.
        drawCallback?.invoke(mvpMatrix, null, getInputSize2(), getInputSize())

        // SurfaceTexture.getTransformMatrix fills texMatrix with the current frame's
        // texture-coordinate transform.
        surfaceTexture!!.getTransformMatrix(texMatrix)
        val updatedTextureId = pipeline.draw(
            this.textureId,
            mvpMatrix,
            texMatrix
        )

        if (DEBUG) {
            android.util.Log.d(TAG, "drawFrame latency ${System.currentTimeMillis() - start}")
        }
        return updatedTextureId
    }

    @Throws(IOException::class)
    fun loadSource(filepath: String) {
        pipeline.loadFile(filepath)
    }

    fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        this.surfaceTexture = surfaceTexture
    }

    override fun setSize(size: SizeCompat) {
        inputSize = size
    }

    override fun getInputSize(): SizeCompat {
        return previewSize
    }

    override fun getOutputSize(): SizeCompat {
        return outputSize
    }

    override fun setPreviewSize(size: SizeCompat) {
        outputSize = size
    }

    override fun setDisplaySize(size: SizeCompat) {
        previewSize = size
    }

    override fun compareTo(other: FrameLayer) = super.compareTo(other)

    override fun getOrder() = order

    override fun release() {
        // The listener is cleared before the reference is dropped; after the clear below,
        // setViewport and onSizeChanged reach no children.
        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture = null

        for (rd in children) rd.release()
        children.clear()
    }

    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        for (rd in children) rd.setViewport(width, height)
    }

    fun setTextureId(id: Int) {
        textureId = id
    }

    fun setDrawCallback(draw: ((xformMatrix: FloatArray, rotationMatrix: FloatArray?, inputSize: SizeCompat, viewport: SizeCompat) -> Unit)?) {
        this.drawCallback = draw
    }

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        // Unlike setViewport, this asks each child to allocate for the new size rather than only
        // update its viewport.
        for (rd in children) rd.allocate(width, height)
    }
}
