/*
 * Crops the input texture to a window of the viewport's size taken from sourceRect, draws it with
 * a full-screen quad, and publishes the visible part as normalized bounds. allocate must run
 * first, with the GL context current, to build the program and look up attribute locations. draw
 * then turns sourceRect, width, height, scaleX and scaleY into texture coordinates through
 * computeCrop and buildQuad, which fill two reused arrays. release deletes the program so that the
 * next allocate builds it again.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import io.reactivex.subjects.BehaviorSubject
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import unnamed.FrameBuffer
import unnamed.GlUtil
import unnamed.Renderable
import unnamed.Player2
import unnamed.VertexMesh

/**
 * Draws the part of the input texture selected by [sourceRect] and the offsets [scaleX] and
 * [scaleY], and records the visible region in normalized coordinates in [cropBounds].
 */
internal class CenterCropFilter : Renderable {

    /**
     * Backs isSizeLocked; while it is false allocate creates no frame buffer, so texture stays
     * null unless assigned from outside, and draw renders into whatever target is bound and
     * returns the input id.
     */
    private val enabled = false

    override val order: Int = 0

    var program: Int? = null

    override var width: Int = 0

    override var height: Int = 0

    override var texture: FrameBuffer? = null

    override var isDirty: Boolean = false

    var changed: Boolean = false

    private var positionAttrib: Int = 0
    private var texCoordAttrib: Int = 0
    private var textureUniform: Int = 0

    var scaleX: Float = 0f
    var scaleY: Float = 0f

    val shaderProgram: Player2 = PassthroughShader()

    val resources: VertexMesh = VertexMesh.create()

    override val locationCache: HashMap<String, Int> = HashMap()

    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Rewritten on every draw as left, top, right, bottom fractions of sourceRect, with y flipped
     * relative to the texture coordinates; SegmentationRenderer exposes this same instance.
     */
    val cropBounds: RectF = RectF()

    var sourceRect: RectF = RectF()

    override val isInitialized: Boolean
        get() = changed

    override val isSizeLocked: Boolean
        get() = enabled

    private val vertexBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(vertexCoords.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertexCoords)
        .also { it.position(0) }

    private val textureBuffer: FloatBuffer = ByteBuffer
        .allocateDirect(textureCoords.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(textureCoords)
        .also { it.position(0) }

    override fun draw(textureId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()

        val frameBuffer = texture
        frameBuffer?.bind()
        frameBuffer?.let { fb ->
            GLES20.glViewport(0, 0, fb.width, fb.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        }

        val scaleFillWidth = sourceRect.width()
        val scaleFillHeight = sourceRect.height()

        val fillScale = sqrt(1f)
        // fillScale is 1, so dividing by it changes nothing. The window is the viewport size
        // capped by the source size; with zero sizes the ratios below become NaN or infinite, and
        // roundToInt throws on NaN.
        val scaledCropWidth = min(width.toFloat(), scaleFillWidth)
        val scaledCropHeight = min(height.toFloat(), scaleFillHeight)

        val offset = computeCrop(sourceRect, scaledCropWidth, scaledCropHeight, scaleX, scaleY, fillScale)
        val cropX = offset[0]
        val cropY = offset[1]
        // Example: a 100x100 viewport over a 200x200 sourceRect gives cropW = cropH = 100 / 200 =
        // 0.5, half the source on each axis.
        val cropW = scaledCropWidth / scaleFillWidth / fillScale
        val cropH = scaledCropHeight / scaleFillHeight / fillScale

        // put writes all 8 floats from position 0 and position(0) rewinds the buffer, so each
        // frame replaces the previous quad.
        textureBuffer.put(buildQuad(cropX, cropY, cropW, cropH)).position(0)

        // Continuing the example with scaleX = 150 and scaleY = 50: computeCrop returns (0.5,
        // 0.5), both overflow terms are 100 / 200 = 0.5, and cropBounds becomes left 0.5, top
        // max(1 - 0.5 - 0.5, 0) = 0, right min(0.5 + 0.5, 1) = 1, bottom 1 - 0.5 = 0.5.
        val overflowW = (scaledCropWidth - max(height - scaledCropHeight, 0f)) / scaleFillWidth / fillScale
        val overflowH = (scaledCropHeight - max(width - scaledCropWidth, 0f)) / scaleFillHeight / fillScale
        cropBounds.set(
            cropX,
            max(1 - cropY - overflowH, 0f),
            min(overflowW + cropX, 1f),
            1 - cropY
        )

        // Each side is scaled by the other axis's ratio: a 100x100 view over a 50x200 sourceRect
        // gives 100 * (100 / 100) = 100 by 100 * (100 / 50) = 200.
        GLES20.glViewport(
            0,
            0,
            (width * (height / scaledCropHeight)).roundToInt(),
            (height * (width / scaledCropWidth)).roundToInt()
        )

        useProgram()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(
            positionAttrib,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(positionAttrib)
        textureBuffer.position(0)
        GLES20.glVertexAttribPointer(
            texCoordAttrib,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            textureBuffer
        )
        GLES20.glEnableVertexAttribArray(texCoordAttrib)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureUniform, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionAttrib)
        GLES20.glDisableVertexAttribArray(texCoordAttrib)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        texture?.unbind()
        return texture?.textureId ?: textureId
    }

    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    fun useProgram() {
        val prog = program ?: return
        GLES20.glUseProgram(prog)
    }

    @Suppress("NewApi")
    override fun release() {
        program?.let {
            GLES20.glDeleteProgram(it)
            // program becomes 0 rather than null; allocate treats both as missing and rebuilds it.
            program = 0
        }
        shaderProgram.release()
        resources.deleteBuffers()
        texture?.release()
        texture = null
    }

    /**
     * Needs a current GL context. The program is rebuilt when shaderProgram is not playing or
     * program is null or 0, linking the ids from getCurrentPosition and getDuration, which the !!
     * require to be non-null after start.
     */
    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        if (isSizeLocked) {
            val current = texture
            if (current == null || !current.matchesSize(width, height)) {
                current?.release()
                texture = FrameBuffer(width, height)
            }
        }
        if (!shaderProgram.isPlaying() || program == null || program == 0) {
            shaderProgram.start()
            resources.uploadBuffers()
            program = GlUtil.createProgram(shaderProgram.getCurrentPosition()!!, shaderProgram.getDuration()!!)
            positionAttrib = getLocation("position", program!!)
            texCoordAttrib = getLocation("inputTextureCoordinate", program!!)
            textureUniform = getLocation("inputImageTexture", program!!)
        }
        changed = shaderProgram.isPlaying()
        readySubject.onNext(isInitialized)
    }

    /**
     * Places the window in sourceRect's pixel space, then clamps x to at least 0 and y to at least
     * the window height, with the min applied last so its upper bound wins if the bounds cross.
     * Example: scaleX = 150, scaleY = 50, a 100x100 viewport and a 200x200 sourceRect at the
     * origin give cropX = 150 - 50 = 100 and cropY = 50 + 50 = 100, returned as (0.5, 1 - 0.5 =
     * 0.5) in the shared cropOffset array.
     */
    private fun computeCrop(
        previewRect: RectF,
        width: Float,
        height: Float,
        scaleX: Float,
        scaleY: Float,
        previewScale: Float
    ): FloatArray {
        var cropX = scaleX - previewRect.left - (this.width / 2)
        cropX += max((this.height - (height / previewScale)) / 2f, 0f)
        var cropY = scaleY - previewRect.top + (this.height / 2)
        cropY -= max((this.width - (width / previewScale)) / 2f, 0f)

        cropX = min(
            max(0f, cropX),
            previewRect.width() - (width / previewScale) + max(this.height - height, 0f)
        )
        cropY = min(
            max((height / previewScale) - max(this.width - width, 0f), cropY),
            previewRect.height()
        )

        cropOffset[0] = cropX / previewRect.width()
        cropOffset[1] = 1 - (cropY / previewRect.height())
        return cropOffset
    }

    /**
     * Fills and returns the shared quadCoords as bottom-left, bottom-right, top-left, top-right
     * pairs, matching vertexCoords, so the next call overwrites the result.
     */
    private fun buildQuad(x: Float, y: Float, w: Float, h: Float): FloatArray {
        quadCoords[0] = x
        quadCoords[1] = y
        quadCoords[2] = x + w
        quadCoords[3] = y
        quadCoords[4] = x
        quadCoords[5] = y + h
        quadCoords[6] = x + w
        quadCoords[7] = y + h
        return quadCoords
    }

    private val cropOffset = FloatArray(2)
    private val quadCoords = FloatArray(8)

    companion object {
        private val vertexCoords = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val textureCoords = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    }
}
