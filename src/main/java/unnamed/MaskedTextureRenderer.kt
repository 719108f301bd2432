/*
 * Blends a mask texture on unit 0 with a color texture on unit 1 through the program built from
 * the shader, and, when cacheEnabled, renders into a framebuffer it owns. allocate must run before
 * drawWithTextures, because allocate compiles the shader, links the program, uploads the mesh and
 * looks up every attribute and uniform location. readySubject publishes the initialization state
 * after each allocate. release frees the program, the shader, the mesh buffers and the
 * framebuffer.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import android.opengl.GLES20

class MaskedTextureRenderer(
    private val cacheEnabled: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = MaskShaderProgram(),
) : Renderable {

    override var isInitialized: Boolean = false

    /**
     * Only when this is true does allocate create or resize the owned framebuffer.
     */
    override val isSizeLocked: Boolean
        get() = cacheEnabled

    /**
     * Null before the first allocate and 0 after release; allocate treats both states as a reason
     * to rebuild.
     */
    var programHandle: Int? = null
    private var positionLocation = 0
    private var texCoordLocation = 0
    private var maskTextureLocation = 0
    private var colorTextureLocation = 0
    private var mvpMatrixLocation = 0
    private var textureMatrixLocation = 0
    private var textureMatrix2Location = 0


    val renderBuffer: VertexMesh = VertexMesh.create()
    override val locationCache: HashMap<String, Int> = HashMap()

    override var height: Int = 0

    /**
     * Backed by frameBuffer; when this is non-null, drawWithTextures renders into it instead of
     * the currently bound target.
     */
    override var texture: FrameBuffer?
        get() {
            return frameBuffer
        }
        set(newTexture) {
            frameBuffer = newTexture
        }

    val textureTarget = GLES20.GL_TEXTURE_2D

    override var width: Int = 0

    override var isDirty: Boolean = false

    /**
     * Marks the renderer dirty only on an actual size change: going from 1080x1920 to 1080x1920
     * leaves isDirty unchanged. This method never clears isDirty.
     */
    override fun setViewport(newWidth: Int, newHeight: Int) {
        if (width != newWidth || height != newHeight) isDirty = true
        width = newWidth
        height = newHeight
    }

    private var frameBuffer: FrameBuffer? = null


    /**
     * Starts at false, and each allocate emits the current isInitialized value.
     */
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun allocate(newWidth: Int, newHeight: Int) {
        width = newWidth
        height = newHeight

        if (isSizeLocked) {
            // The framebuffer is kept when it already matches the new size; otherwise the old one
            // is released before it is replaced.
            if (frameBuffer?.matchesSize(newWidth, newHeight) != true) {
                frameBuffer?.release()
                frameBuffer = FrameBuffer(
                    width,
                    height
                )
            }
        }

        // The rebuild runs when the shader handles are missing, when no program exists yet, or
        // when the program was reset to 0 by release.
        if (!shader.isPlaying()
            || programHandle == null
            || (programHandle?.takeIf { it == 0 } != null)
        ) {
            shader.start()
            renderBuffer.uploadBuffers()
            // The non-null assertions depend on shader.start having just set both shader handles.
            programHandle = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)
            positionLocation = getLocation("aPosition", programHandle!!)
            texCoordLocation = getLocation("aTextureCoord", programHandle!!)
            maskTextureLocation = getLocation("maskTexture", programHandle!!)
            colorTextureLocation = getLocation("colorTexture", programHandle!!)
            mvpMatrixLocation = getLocation("uMvpMatrix", programHandle!!)
            textureMatrixLocation = getLocation("uTextureMatrix", programHandle!!)
            textureMatrix2Location = getLocation("uTextureMatrix2", programHandle!!)
        }
        isInitialized = shader.isPlaying()
        readySubject.onNext(isInitialized)
    }

    /**
     * Returns the input texture untouched; all blending happens in drawWithTextures.
     */
    override fun draw(
        texId: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray
    ): Int {
        return texId
    }

    fun drawWithTextures(
        texId: Int,
        texId2: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray,
        textureMatrix2: FloatArray
    ): Int {
        prepare()
        // Binds the owned framebuffer, sizes the viewport to it and clears it to transparent.
        // Without a framebuffer, drawing goes to whatever target is currently bound.
        texture?.let {
            it.bind()
            GLES20.glViewport(0, 0, it.width, it.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
        }
        useProgram()

        renderBuffer.bindPositionAndUv(positionLocation, texCoordLocation)
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrix2Location, 1, false, textureMatrix2, 0)

        // The mask goes to unit 0 and the color texture to unit 1, and each sampler uniform is set
        // to its unit number so the shader reads the right texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, texId)
        GLES20.glUniform1i(maskTextureLocation, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, texId2)
        GLES20.glUniform1i(colorTextureLocation, 1)

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            renderBuffer.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )
        renderBuffer.disableVertexAttributes(positionLocation, texCoordLocation)

        // Unbinds both units so that later draws on the shared context do not pick up these
        // textures.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, 0)

        texture?.unbind()

        // Returns the framebuffer's texture when one exists; otherwise it falls back to texId2.
        return texture?.textureId ?: texId2
    }

    fun useProgram() {
        programHandle?.let { GLES20.glUseProgram(it) }
    }

    override fun release() {
        programHandle?.let {
            GLES20.glDeleteProgram(it)
            // Set to 0 rather than null; the zero check in allocate still forces a rebuild after
            // release.
            programHandle = 0
        }
        shader.release()
        renderBuffer.deleteBuffers()
        frameBuffer?.release()
        frameBuffer = null
    }
}
