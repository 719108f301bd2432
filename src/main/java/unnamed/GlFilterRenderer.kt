/*
 * Draws an input texture with a shader program over a quad mesh, either into the current target or
 * into an owned offscreen framebuffer. allocate must run before draw: it stores the size, creates
 * the framebuffer when isSizeLocked, builds and links the program when needed, looks up attribute
 * and uniform locations and reports readiness through readySubject. draw binds framebuffer and
 * program, sets both matrices, samples the input on texture unit 0 and returns the texture id the
 * next stage should read. release frees everything, so a later allocate rebuilds it.
 */
package unnamed

import android.opengl.GLES20
import java.io.IOException
import io.reactivex.subjects.BehaviorSubject

class GlFilterRenderer(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = TextureShader()
) : Renderable {

    override var texture: FrameBuffer? = null

    override var width = 0
    override var height = 0
    override var isDirty = false

    var programHandle: Int? = null
    override val locationCache: HashMap<String, Int> = HashMap()
    val quad: VertexMesh = VertexMesh.FACTORY.create()
    override var isInitialized = false

    var textureTarget = GLES20.GL_TEXTURE_2D
    private var aPositionLocation = 0
    private var aTextureCoordLocation = 0
    private var uMvpMatrixLocation = 0
    private var uTextureMatrixLocation = 0
    private var sTextureLocation = 0
    private var clearBeforeDraw = true

    fun setClearBeforeDraw(clear: Boolean) {
        clearBeforeDraw = clear
    }

    /**
     * Starts as false and receives isInitialized after every allocate().
     */
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // An offscreen framebuffer is kept only when isSizeLocked is set, and it is recreated only
        // when the size changes.
        if (isSizeLocked) {
            if (texture == null || !texture!!.matchesSize(width, height)) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }
        // Rebuilds when the shaders are not both held or no program is linked; release sets
        // programHandle to 0, so this branch runs again after it.
        if (!shader.isPlaying() || programHandle == null || programHandle == 0) {
            shader.start()
            quad.uploadBuffers()
            // The !! calls throw if start left either shader id null.
            programHandle = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)
            aPositionLocation = getLocation("aPosition", programHandle!!)
            aTextureCoordLocation = getLocation("aTextureCoord", programHandle!!)
            sTextureLocation = getLocation("sTexture", programHandle!!)
            uMvpMatrixLocation = getLocation("uMvpMatrix", programHandle!!)
            uTextureMatrixLocation = getLocation("uTextureMatrix", programHandle!!)
        }
        isInitialized = shader.isPlaying()
        readySubject.onNext(isInitialized)
    }

    override fun draw(textureId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()
        texture?.let {
            it.bind()
            GLES20.glViewport(0, 0, it.width, it.height)
        }
        useProgram()
        // Clears to opaque black; with clearBeforeDraw off, earlier contents of the target stay
        // under the drawn quad.
        if (clearBeforeDraw) {
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        }
        quad.bindPositionAndUv(aPositionLocation, aTextureCoordLocation)
        GLES20.glUniformMatrix4fv(uMvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, textureMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(sTextureLocation, 0)
        // Indices are read as unsigned shorts from offset 0 of the element buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quad.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        quad.disableVertexAttributes(aPositionLocation, aTextureCoordLocation)
        // Texture unit 0 and the framebuffer are unbound so later GL calls by other code do not
        // use this renderer's bindings.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        texture?.unbind()
        // With an offscreen framebuffer its texture id goes to the next stage; without one the
        // input id is passed through.
        return texture?.textureId ?: textureId
    }

    override fun release() {
        programHandle?.let {
            GLES20.glDeleteProgram(it)
            programHandle = 0
        }
        shader.release()
        quad.deleteBuffers()
        texture?.release()
        texture = null
    }

    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            // Only a real size change marks the renderer dirty; the new size is stored either way.
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    fun useProgram() {
        programHandle?.let { GLES20.glUseProgram(it) }
    }

    @Throws(IOException::class)
    fun saveToFile(filepath: String) {
        // Does nothing unless an offscreen framebuffer exists, that is when isSizeLocked is set
        // and allocate has run.
        texture?.let {
            it.saveToFile(filepath)
        }
    }
}
