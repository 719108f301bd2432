/*
 * Draws an input texture through a GL program onto a full-screen mesh, into this object's
 * framebuffer when one is set. allocate must run before draw: it starts the shader object, uploads
 * the mesh, builds the program from the shader's getCurrentPosition() and getDuration() values,
 * and caches the attribute and uniform locations. It then sets the visible flag from
 * shader.isPlaying() and publishes that flag on a BehaviorSubject. draw samples previousTexture on
 * texture unit 0 and returns the framebuffer's texture id, or previousTexture when there is no
 * framebuffer, so the result can feed the next draw call. release deletes the program, the mesh
 * buffers and the framebuffer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject
import unnamed.FrameBuffer
import unnamed.Renderable
import unnamed.Player2
import unnamed.ShaderProgram
import unnamed.VertexMesh
import java.util.HashMap
import unnamed.GlUtil

class PlainTextureDrawer(
    private val hasBackground: Boolean = false,
    override var order: Int = 0,
    private val shader: Player2 = ShaderProgram()
) : Renderable {

    /**
     * Null before the first allocate and 0 after release; allocate treats either value as a reason
     * to rebuild the program.
     */
    var programId: Int? = null
    override var width: Int = 0
    override var height: Int = 0
    override var texture: FrameBuffer? = null
    /**
     * Set by setViewport when the size changes; nothing in this class clears it.
     */
    override var isDirty = false
    private var isVisible = false
    private var positionLocation: Int = 0
    private var texCoordLocation: Int = 0
    private var mvpLocation: Int = 0
    private var textureLocation: Int = 0
    private var textureMatrixLocation: Int = 0
    private var textureTarget: Int = GLES20.GL_TEXTURE_2D
    private var uniforms: HashMap<String, Int> = HashMap()
    private val geometry = VertexMesh.create()
    private val visibleSubject = BehaviorSubject.createDefault(false)

    /**
     * Reports the visible flag, which allocate copies from shader.isPlaying() and which setVisible
     * can override.
     */
    override val isInitialized: Boolean
        get() = isVisible

    override fun draw(previousTexture: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()

        texture?.let {
            it.bind()
            GLES20.glViewport(0, 0, it.width, it.height)
        }

        // Clears to transparent black whatever target is bound at this point, which is the
        // framebuffer when one is set.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        useProgram()

        // This call replaces the framebuffer-sized viewport set above, so drawing covers width by
        // height as stored by setViewport or allocate.
        GLES20.glViewport(0, 0, width, height)

        geometry.bindPositionAndUv(positionLocation, texCoordLocation)
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The incoming texture is sampled from unit 0, which matches the sampler value 0 set on
        // the next line.
        GLES20.glBindTexture(textureTarget, previousTexture)
        GLES20.glUniform1i(textureLocation, 0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, geometry.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        geometry.disableVertexAttributes(positionLocation, texCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        texture?.unbind()

        // With a framebuffer whose textureId is 7, this returns 7; with no framebuffer it passes
        // previousTexture through unchanged.
        return texture?.textureId ?: previousTexture
    }

    fun getTextureTarget() = textureTarget

    override val locationCache: HashMap<String, Int>
        get() = uniforms

    override val isSizeLocked: Boolean
        get() = hasBackground

    /**
     * Calling this with 1080x1920 while already at 1080x1920 leaves isDirty as it was; any change
     * in either dimension sets it to true.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    fun getShader(): Player2 {
        return shader
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        // The program is rebuilt when the shader object is not playing, or when there is no
        // program yet or it was released. Otherwise the cached locations are kept.
        if (!shader.isPlaying() || programId == null || programId == 0) {
            shader.start()
            geometry.uploadBuffers()

            val programId = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!).also {
                programId = it
            }

            positionLocation = getLocation("aPosition", programId)
            texCoordLocation = getLocation("aTextureCoord", programId)
            textureLocation = getLocation("sTexture", programId)
            mvpLocation = getLocation("uMvpMatrix", programId)
            textureMatrixLocation = getLocation("uTextureMatrix", programId)
        }

        // Visibility follows the shader state after a possible start(), and subscribers get the
        // new value even when it has not changed.
        setVisible(shader.isPlaying())
        visibleSubject.onNext(isInitialized)
    }

    fun getVisibleSubject() = visibleSubject

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        geometry.deleteBuffers()
        texture?.release()
    }

    fun useProgram() {
        programId?.let {
            GLES20.glUseProgram(it)
        }
    }
}
