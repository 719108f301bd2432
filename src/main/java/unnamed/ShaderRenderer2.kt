/*
 * Draws one texture through a GLES20 shader program, into its own framebuffer or into whatever
 * target is already bound. allocate must run before draw: it records the size, makes a framebuffer
 * for size-locked instances, and builds the program, vertex buffers and attribute and uniform
 * locations when needed. readySubject then reports whether the shader is playing. draw binds
 * target, program, mesh, matrices and texture, blends, draws and restores the bindings. release
 * frees these resources so a later allocate can rebuild them.
 */
package unnamed

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject

class ShaderRenderer2(override val isSizeLocked: Boolean = false, override val order: Int = 0, val shader: Player2 = BasicShaderProgram()) : Renderable {
    var programId: Int? = null
    override var width: Int = 0
    override var height: Int = 0
    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false
    override var isInitialized: Boolean = false

    private var positionLocation = 0
    private var texCoordLocation = 0
    private var textureLocation = 0
    private var mvpLocation = 0
    private var textureMatrixLocation = 0
    val vertexBuffer: VertexMesh = VertexMesh.create()
    override val locationCache: HashMap<String, Int> = hashMapOf()
    val textureTarget = GLES20.GL_TEXTURE_2D

    override fun draw(textureId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()

        texture?.apply {
            bind()
            // The viewport is set only for the own framebuffer; otherwise the caller's viewport
            // stays in effect.
            GLES20.glViewport(0, 0, width, height)
        }
        useProgram()
        // Uses the attribute locations looked up in allocate, which are 0 until then.
        vertexBuffer.bindPositionAndUv(positionLocation, texCoordLocation)

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        //bind
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        // The sampler reads texture unit 0, which the two lines above bound to the input texture.
        GLES20.glUniform1i(textureLocation, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_ONE for the source factor treats the input colors as already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        //draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexBuffer.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glDisable(GLES20.GL_BLEND)
        vertexBuffer.disableVertexAttributes(positionLocation, texCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // Unbinding unit 0 keeps the input texture from staying attached to later GL calls.
        GLES20.glBindTexture(textureTarget, 0)

        texture?.unbind()
        // Callers get the framebuffer's texture holding the result, or the input id unchanged when
        // no framebuffer exists.
        return texture?.textureId ?: textureId
    }

    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            // Only a real size change marks the renderer dirty; repeating the same size leaves the
            // flag as it is.
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Recreate the framebuffer when none exists or its size no longer matches.
        if (isSizeLocked) {
            val current = texture
            if (current == null || !current.matchesSize(width, height)) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }
        // release() leaves programId at 0, so calling allocate after release rebuilds the program and
        // buffers.
        if (!shader.isPlaying() || programId == null || programId == 0) {
            shader.start()
            vertexBuffer.uploadBuffers()
            // The two sources come from the shader's getCurrentPosition and getDuration; a null
            // from either makes the !! throw.
            programId = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)

            // These names must match the attribute and uniform names in the shader sources.
            positionLocation = getLocation("aPosition", programId!!)
            texCoordLocation = getLocation("aTextureCoord", programId!!)
            textureLocation = getLocation("sTexture", programId!!)
            mvpLocation = getLocation("uMvpMatrix", programId!!)
            textureMatrixLocation = getLocation("uTextureMatrix", programId!!)
        }
        // readySubject starts at false and gets this value on every allocate.
        isInitialized = shader.isPlaying()
        readySubject.onNext(isInitialized)
    }

    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun useProgram() {
        programId?.let {
            GLES20.glUseProgram(it)
        }
    }

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            // Set to 0 rather than null so allocate's check still rebuilds the program.
            programId = 0
        }
        // The shader is released as well, so allocate's isPlaying check sees it must start again.
        shader.release()
        vertexBuffer.deleteBuffers()

        texture?.release()
        texture = null
    }
}
