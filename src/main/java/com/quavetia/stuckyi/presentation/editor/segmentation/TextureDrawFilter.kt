/*
 * Renders the input texture through DefaultShaderProgram into its own FrameBuffer, sampling a
 * centered region scaled by scaleX and scaleY, and returns that buffer's texture id for the next
 * pass. isSizeLocked is always true, so allocate keeps a frame buffer of exactly width by height
 * and replaces it when the size changes. allocate also builds the program when it is missing, so
 * draw needs allocate to have run on the GL thread. release deletes the program, shaders, mesh
 * buffers and frame buffer, after which another allocate rebuilds them.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import io.reactivex.subjects.BehaviorSubject
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import unnamed.FrameBuffer
import unnamed.GlUtil
import unnamed.Renderable
import unnamed.Player2
import unnamed.VertexMesh

/**
 * Draws the input texture into its frame buffer, sampling a region centered in the texture
 * whose size is given by [scaleX] and [scaleY].
 */
internal class TextureDrawFilter : Renderable {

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

    /**
     * Fraction of the texture sampled per axis, 1 for the full image; values above 1 reach outside
     * 0..1.
     */
    var scaleX: Float = 1f
    var scaleY: Float = 1f

    val shaderProgram: Player2 = DefaultShaderProgram()

    val resources: VertexMesh = VertexMesh.create()

    override val locationCache: HashMap<String, Int> = HashMap()

    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override val isInitialized: Boolean
        get() = changed

    override val isSizeLocked: Boolean
        get() = true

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
        val frameBuffer = texture
        // Without a frame buffer the pass draws into whatever target is bound with the previous
        // viewport, and draw returns the input id.
        frameBuffer?.bind()
        frameBuffer?.let { fb ->
            GLES20.glViewport(0, 0, fb.width, fb.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        }

        // Centers the sampled region: scaleX = 0.5 gives drawX = 0.25, so u runs from 0.25 to
        // 0.75.
        val drawX = (1 - scaleX) / 2
        val drawY = (1 - scaleY) / 2
        // buildQuad allocates a new array each frame; put fills all 8 floats from position 0, and
        // position(0) rewinds for the attribute pointer.
        textureBuffer.put(buildQuad(drawX, drawY, scaleX, scaleY)).position(0)

        useProgram()
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionAttrib)
        textureBuffer.position(0)
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer)
        GLES20.glEnableVertexAttribArray(texCoordAttrib)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureUniform, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionAttrib)
        GLES20.glDisableVertexAttribArray(texCoordAttrib)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        texture?.unbind()
        // SegmentationRenderer feeds this id into CenterCropFilter.draw.
        return texture?.textureId ?: textureId
    }

    /**
     * Only flags isDirty when the size differs; allocate, not this method, resizes the frame
     * buffer.
     */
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
            // 0 instead of null still makes allocate recreate the program.
            program = 0
        }
        shaderProgram.release()
        resources.deleteBuffers()
        texture?.release()
        texture = null
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        if (isSizeLocked) {
            val current = texture
            // matchesSize keeps an existing buffer of the same size, so repeated allocate calls
            // with one size reuse it.
            if (current == null || !current.matchesSize(width, height)) {
                current?.release()
                texture = FrameBuffer(width, height)
            }
        }
        // Rebuilds only when shaders are missing or program is null or 0; after release both hold,
        // so start compiles new shaders before linking.
        if (!shaderProgram.isPlaying() || program == null || program == 0) {
            shaderProgram.start()
            resources.uploadBuffers()
            program = GlUtil.createProgram(shaderProgram.getCurrentPosition()!!, shaderProgram.getDuration()!!)
            positionAttrib = getLocation("position", program!!)
            texCoordAttrib = getLocation("inputTextureCoordinate", program!!)
            textureUniform = getLocation("inputImageTexture", program!!)
        }
        // readySubject emits whether the shaders exist after this call, even when nothing was
        // rebuilt.
        changed = shaderProgram.isPlaying()
        readySubject.onNext(isInitialized)
    }

    private fun buildQuad(x: Float, y: Float, w: Float, h: Float): FloatArray {
        return floatArrayOf(
            x, y,
            x + w, y,
            x, y + h,
            x + w, y + h
        )
    }

    companion object {
        private val vertexCoords = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        private val textureCoords = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    }
}
