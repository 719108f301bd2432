/*
 * Runs one shader program that samples an input texture over a quad mesh and blends it onto the
 * current target. allocate must come first, with a current GL context: it records the size, makes
 * a frame buffer only when isSizeLocked, and on first use starts shader, uploads the mesh, builds
 * the program and looks up its locations. draw returns the frame buffer's texture id, or the input
 * id when there is none, so layers can chain. release frees the program, shader, mesh buffers and
 * frame buffer.
 */
package unnamed

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject

/**
 * GL layer that draws an input texture with [shader], into its own frame buffer when size locked.
 */
class GlLayerRenderer(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    override val shader: Player2 = EdgeScaleShaderProgram()
) : Layer {
    override val mesh: VertexMesh = VertexMesh.create()
    override val locationCache = HashMap<String, Int>()
    override val textureTarget: Int = GLES20.GL_TEXTURE_2D

    private var uMvpMatrixLoc: Int = 0
    private var uTextureMatrixLoc: Int = 0
    private var aPositionLoc: Int = 0
    private var aTexCoordLoc: Int = 0
    private var edgeRatioLoc: Int = 0
    private var sTextureLoc: Int = 0

    override var programId: Int? = null
    /**
     * Set by setEdgeRatio as a fraction and sent as uEdgeRatio on each draw.
     */
    private var edgeRatio = 0.0f;

    override var texture: FrameBuffer? = null
    override var width: Int = 0
        private set
    override var height: Int = 0
        private set
    override var isDirty: Boolean = false

    override var isInitialized: Boolean = false
        private set

    /**
     * Starts false and receives the isInitialized value from each allocate call; as a
     * BehaviorSubject it replays the latest value to new subscribers.
     */
    override val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun draw(inputTexture: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()

        // Without a frame buffer, drawing goes to whatever target is bound, and the viewport is
        // left as it is.
        texture?.apply {
            bind()
            GLES20.glViewport(0, 0, width, height)
        }

        useProgram()
        mesh.bindPositionAndUv(aPositionLoc, aTexCoordLoc)
        GLES20.glUniformMatrix4fv(uMvpMatrixLoc, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrixLoc, 1, false, textureMatrix, 0)
        GLES20.glUniform1f(edgeRatioLoc, edgeRatio)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, inputTexture)
        GLES20.glUniform1i(sTextureLoc, 0)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Source colour is added unscaled and the destination is kept at one minus source alpha,
        // which suits premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            mesh.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )

        // Blend state and the texture binding are reset so later GL work does not inherit them.
        GLES20.glDisable(GLES20.GL_BLEND)
        mesh.disableVertexAttributes(aPositionLoc, aTexCoordLoc)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)

        texture?.unbind()

        return texture?.textureId ?: inputTexture
    }

    override fun useProgram() {
        programId?.apply {
            GLES20.glUseProgram(this)
        }
    }

    override fun setViewport(width: Int, height: Int) {
        // Only a change marks the layer dirty; isDirty is never cleared here.
        if (this.width != width || this.height != height) {
            isDirty = true
        }

        this.width = width
        this.height = height
    }

    override fun release() {
        programId?.apply {
            GLES20.glDeleteProgram(this)
            // Set to 0 rather than null; allocate's check also treats 0 as not prepared, so the
            // next allocate rebuilds the program.
            programId = 0
        }

        shader.release()

        mesh.deleteBuffers()

        texture?.release()
        texture = null
    }

    fun setEdgeRatio(value: Int) {
        // Float division: 25 becomes 0.25 and 150 becomes 1.5, with no clamping.
        edgeRatio = (value / 100.0f)
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        if (isSizeLocked) {
            // recreate texture
            if (texture == null || texture?.matchesSize(width, height) == false) {
                // Release old one if it exists
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }

        // skip if already prepared
        if (shader.isPlaying() && programId != null && programId != 0) {
            isInitialized = shader.isPlaying()
            visibilitySubject.onNext(isInitialized)
            return
        }

        shader.start()

        // load mesh-related data
        mesh.uploadBuffers()


        programId =
            GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)
        aPositionLoc = getLocation("aPosition", programId!!)
        aTexCoordLoc = getLocation("aTextureCoord", programId!!)
        sTextureLoc = getLocation("sTexture", programId!!)
        uMvpMatrixLoc = getLocation("uMvpMatrix", programId!!)
        uTextureMatrixLoc = getLocation("uTextureMatrix", programId!!)
        edgeRatioLoc = getLocation("uEdgeRatio", programId!!)
        isInitialized = shader.isPlaying()
        visibilitySubject.onNext(isInitialized)
    }
}
