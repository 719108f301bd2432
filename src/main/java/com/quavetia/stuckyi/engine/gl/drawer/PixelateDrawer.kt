/*
 * Draws a texture through the pixelation shader, either into its own frame buffer when ownsTarget
 * is true or into whatever target is currently bound. allocate compiles the program and looks up
 * its attribute and uniform locations, and for an owned target it also sizes the frame buffer.
 * draw then binds that target, sets the pixel-count uniforms from blurRadius and the drawer's
 * size, and returns the texture it drew into. release deletes the program and buffers and resets
 * programId to 0, so the next allocate builds them again.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject
import unnamed.FrameBuffer
import unnamed.GlUtil
import unnamed.PixelateProgram
import unnamed.Player2
import unnamed.Layer
import unnamed.VertexMesh

class PixelateDrawer(
    private val ownsTarget: Boolean = false,
    override var order: Int = 0,
    override val shader: Player2 = PixelateProgram(),
) : Layer {

    override var width = 0
    override var height = 0
    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false
    override var isInitialized: Boolean = false

    private var positionLocation = 0
    private var texCoordLocation = 0
    private var textureLocation = 0
    private var mvpLocation = 0
    private var textureMatrixLocation = 0
    private var pixelCountXLocation = 0
    private var pixelCountYLocation = 0

    override var programId: Int? = null
    override val mesh: VertexMesh = VertexMesh.create()
    /**
     * An owned target is resized in allocate to match the new size. Without one, no frame buffer
     * is created.
     */
    override val isSizeLocked: Boolean
        get() = ownsTarget
    override var locationCache: HashMap<String, Int> = HashMap()

    override var textureTarget = GLES20.GL_TEXTURE_2D
    override val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Sent unchanged as the horizontal pixel count, and draw derives the vertical count from it.
     * Callers may change it between draws.
     */
    var blurRadius = DEFAULT_BLUR_RADIUS

    /**
     * Draws the supplied texture to the [targetFbo] using opengl. The
     * [textureMatrix] will be used to sample the texture. The supplied [mvpMatrix] will be
     * used to render vertices to the [targetFbo].
     */
    override fun draw(
        textureId: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray,
    ): Int {

        // The readiness result is not acted upon here.
        prepare()

        // With no owned target, the draw goes to the currently bound framebuffer and the viewport
        // stays as the caller set it.
        val targetFbo = texture
        if (targetFbo != null) {
            targetFbo.bind()
            GLES20.glViewport(0, 0, targetFbo.width, targetFbo.height)
        }
        // Activate the shader program.
        useProgram()

        mesh.bindPositionAndUv(positionLocation, texCoordLocation)

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(textureLocation, 0)

        GLES20.glUniform1f(pixelCountXLocation, blurRadius)
        // The vertical count follows the drawer's aspect ratio: at 540x960 with radius 36 it is 36
        // × 960 / 540 = 64. A width of 0 makes this value non-finite.
        GLES20.glUniform1f(
            pixelCountYLocation,
            blurRadius * (height.toFloat() / width.toFloat())
        )

        GLES20.glEnable(GLES20.GL_BLEND)
        // Blending with ONE and ONE_MINUS_SRC_ALPHA expects premultiplied-alpha colours.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0
        )

        GLES20.glDisable(GLES20.GL_BLEND)

        // Clean up.
        mesh.disableVertexAttributes(positionLocation, texCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)

        targetFbo?.unbind()

        // Returns the owned buffer's texture, or the input id when there is no owned target.
        return texture?.textureId ?: textureId
    }

    /**
     * Only records the size and sets isDirty when it changes. Only allocate resizes the owned
     * buffer.
     */
    override fun setViewport(viewWidth: Int, viewHeight: Int) {
        if (width != viewWidth || height != viewHeight) {
            isDirty = true
        }
        width = viewWidth
        height = viewHeight
    }

    override fun allocate(newWidth: Int, newHeight: Int) {
        this.width = newWidth
        this.height = newHeight

        if (isSizeLocked) {
            val texture = this.texture
            val isSameSize = texture?.matchesSize(newWidth, newHeight) ?: false
            if (!isSameSize) {
                texture?.release()
                this.texture = FrameBuffer(newWidth, newHeight)
            }
        }

        // If the shader is already started and a live program exists, recompiling is skipped and
        // only the state is republished.
        if (shader.isPlaying() && programId != null && programId != 0) {
            isInitialized = shader.isPlaying()
            visibilitySubject.onNext(isInitialized)
            return
        }

        shader.start()
        mesh.uploadBuffers()
        // Both values from the shader must be non-null, or the !! throws.
        val program =
            GlUtil.createProgram(
                shader.getCurrentPosition()!!,
                shader.getDuration()!!,
            )
        programId = program
        positionLocation = getLocation("aPosition", program)
        texCoordLocation = getLocation("aTextureCoord", program)
        textureLocation = getLocation("sTexture", program)
        mvpLocation = getLocation("uMvpMatrix", program)
        textureMatrixLocation = getLocation("uTextureMatrix", program)
        pixelCountXLocation = getLocation("uPixelCountX", program)
        pixelCountYLocation = getLocation("uPixelCountY", program)

        isInitialized = shader.isPlaying()
        visibilitySubject.onNext(isInitialized)
    }

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            // Resetting to 0 instead of null makes the allocate check fail, which forces a fresh
            // program.
            programId = 0
        }
        shader.release()
        mesh.deleteBuffers()
        texture?.release()
        texture = null
    }

    override fun useProgram() {
        programId?.let {
            GLES20.glUseProgram(it)
        }
    }

    companion object {
        private const val DEFAULT_BLUR_RADIUS = 36.0f
    }
}
