/*
 * Draws a texture through a GLES 2.0 shader program onto a quad mesh, either into the current
 * target or, when size-locked, into its own FrameBuffer. allocate must run first with a current GL
 * context: it builds the program from shader, resolves the attribute and uniform locations that
 * draw later binds, and publishes readiness on readySubject. release frees the program, the
 * shader, the mesh buffers and the framebuffer.
 */
package unnamed

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject

class GLTextureProgram(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = PassthroughShader()
) : Renderable {

    override var width: Int = 0
    override var height: Int = 0
    override var texture: FrameBuffer? = null
    /**
     * Backs isDirty; setViewport raises it when the size changes, and only the isDirty setter
     * lowers it.
     */
    private var redrawNeeded: Boolean = false

    /**
     * Null until allocate builds a program; release sets it to 0, which makes allocate's reuse
     * check fail and rebuild.
     */
    var programId: Int? = null
    private var initialized: Boolean = false
    override val isInitialized: Boolean get() = initialized

    /**
     * Filled by allocate; they stay 0 until then, so draw is only meaningful after allocate.
     */
    private var aPositionLocation: Int = 0
    private var aTexCoordLocation: Int = 0
    private var sTextureLocation: Int = 0
    private var uMvpMatrixLocation: Int = 0
    private var uTextureMatrixLocation: Int = 0
    private var uAlphaLocation: Int = 0


    /**
     * Sent to uAlpha on every draw; it starts at 0.
     */
    var alpha = 0f

    val target = GLES20.GL_TEXTURE_2D

    val buffer = VertexMesh.create()

    override val locationCache = HashMap<String, Int>()

    override var isDirty: Boolean
        get() {
            return redrawNeeded
        }
        set(dirty) {
            redrawNeeded = dirty
        }

    /**
     * Replays the latest readiness to late subscribers, starting at false.
     */
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Returns the texture holding the result: the own FrameBuffer's id when one exists, otherwise
     * the caller's texId unchanged.
     */
    override fun draw(texId: Int, mvpMatrix: FloatArray, texMatrix: FloatArray): Int {
        prepare()
        val t = texture
        if (t != null) {
            t.bind()
            // The viewport is set only for the own framebuffer; otherwise the caller's viewport
            // stays in effect.
            GLES20.glViewport(0, 0, t.width, t.height)
        }
        useProgram()
        buffer.bindPositionAndUv(aPositionLocation, aTexCoordLocation)

        // 공통 유니폼 설정
        GLES20.glUniformMatrix4fv(uMvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, texMatrix, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texId)
        GLES20.glUniform1i(sTextureLocation, 0)
        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours that are already premultiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glUniform1f(uAlphaLocation, alpha)

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            buffer.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )
        // Blending, attributes and the texture binding are reset so later renderers do not inherit
        // this state.
        GLES20.glDisable(GLES20.GL_BLEND)

        buffer.disableVertexAttributes(aPositionLocation, aTexCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, 0)

        if (texture != null) {
            texture?.unbind()
        }
        return texture?.textureId ?: texId
    }

    override fun setViewport(width: Int, height: Int) {
        // The flag is raised only on a real change, so repeated calls with the same size leave it
        // as it was.
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    fun useProgram() {
        programId?.let { programId ->
            GLES20.glUseProgram(programId)
        }
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Only size-locked instances own a framebuffer; it is kept if its size matches, otherwise
        // released and replaced.
        if (isSizeLocked) {
            if (texture == null || !texture!!.matchesSize(width, height)) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }
        // Reuse path: when a program already exists and shader reports playing, readiness is
        // republished without rebuilding.
        if (shader.isPlaying() && programId != null && programId != 0) {
            setInitialized(shader.isPlaying())
            readySubject.onNext(isInitialized)
            return
        }

        shader.start()

        buffer.uploadBuffers()

        // The program is built from the values shader returns after start, so start has to come
        // first.
        programId = GlUtil.createProgram(
            shader.getCurrentPosition()!!,
            shader.getDuration()!!
        )

        aPositionLocation = getLocation("aPosition", programId!!)
        aTexCoordLocation = getLocation("aTextureCoord", programId!!)
        sTextureLocation = getLocation("sTexture", programId!!)
        uMvpMatrixLocation = getLocation("uMvpMatrix", programId!!)
        uTextureMatrixLocation = getLocation("uTextureMatrix", programId!!)
        uAlphaLocation = getLocation("uAlpha", programId!!)
        setInitialized(shader.isPlaying())
        readySubject.onNext(isInitialized)
    }


    override fun release() {
        programId?.let { programId ->
            GLES20.glDeleteProgram(programId)
            this.programId = 0
        }
        shader.release()
        buffer.deleteBuffers()
        texture?.release()
        texture = null
    }
}
