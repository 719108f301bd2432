/*
 * Draws an input texture through a compiled shader program, either into the bound target or into
 * its own FrameBuffer. allocate must run before draw: it records the size and makes the
 * FrameBuffer when the size is locked. It also links the program from the shader's ids and looks
 * up the attribute and uniform locations that draw uses on every call. release frees all of these,
 * and the next allocate rebuilds them.
 */
package unnamed

import android.opengl.GLES20
import java.util.HashMap
import io.reactivex.subjects.BehaviorSubject

class ShaderRenderer(
    private val useOes: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = TextureShader()
) : Renderable {
    var programId: Int? = null

    override var width: Int = 0
    override var height: Int = 0

    /**
     * Only a renderer built with useOes owns a FrameBuffer; otherwise draw renders into whatever
     * target is bound.
     */
    override val isSizeLocked: Boolean get() = useOes
    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false
    val initializedSubject = BehaviorSubject.createDefault(false)

    private var positionLocation = 0
    private var texCoordLocation = 0
    private var textureLocation = 0
    private var mvpLocation = 0
    private var textureMatrixLocation = 0

    val vertexBuffer = VertexMesh.create()

    override val locationCache = HashMap<String, Int>()
    var textureTarget = GLES20.GL_TEXTURE_2D
        private set

    override var isInitialized: Boolean = false


    /**
     * Returns the FrameBuffer's texture id when one exists, so the next stage can read this
     * output; otherwise it returns the input textureId.
     */
    override fun draw(
        textureId: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray,
    ): Int {

        prepare()

        texture?.apply {
            bind()
            GLES20.glViewport(0, 0, width, height)
        }

        useProgram()

        vertexBuffer.bindPositionAndUv(
            positionLocation,
            texCoordLocation
        )

        // bind mvp matrix.
        GLES20.glUniformMatrix4fv(
            mvpLocation,
            1,
            false,
            mvpMatrix,
            0
        )

        // bind texture matrix.
        GLES20.glUniformMatrix4fv(
            textureMatrixLocation,
            1,
            false,
            textureMatrix,
            0
        )

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // Bind the input texture to this texture unit and point the sampler uniform at texture unit 0.
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(textureLocation, 0)

        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE and ONE_MINUS_SRC_ALPHA composite premultiplied-alpha colors over what the target
        // already holds.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            vertexBuffer.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )

        GLES20.glDisable(GLES20.GL_BLEND)

        // Disabling attributes and unbinding the texture and FrameBuffer leave none of this draw's
        // state for the next renderer.
        vertexBuffer.disableVertexAttributes(
            positionLocation,
            texCoordLocation
        )

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)

        texture?.unbind()

        return texture?.textureId ?: textureId
    }

    /**
     * Marks dirty only on a real change, e.g. 720x1280 to 1080x1920; the same size leaves isDirty
     * as it was.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    override fun release() {
        // delete program
        programId?.let {
            GLES20.glDeleteProgram(it)
            // Stores 0 rather than null; allocate treats 0 like null and links a new program.
            programId = 0
        }
        shader.release()
        vertexBuffer.deleteBuffers()
        texture?.release()
        texture = null
    }

    fun useProgram() {
        programId?.let {
            GLES20.glUseProgram(it)
        }
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        // A size-locked FrameBuffer is replaced only when missing or of a different size.
        if (isSizeLocked && (texture == null || texture?.matchesSize(width, height) == false)) {
            texture?.release()
            texture = FrameBuffer(width, height)
        }

        // Also true after release, which clears the shader ids and sets programId to 0.
        if (!shader.isPlaying() || programId == null || programId == 0) {
            shader.start()
            vertexBuffer.uploadBuffers()
            val vertexShader = shader.getCurrentPosition()!!
            val fragmentShader = shader.getDuration()!!
            programId = GlUtil.createProgram(vertexShader, fragmentShader)
            positionLocation = getLocation("aPosition", programId!!)
            texCoordLocation = getLocation("aTextureCoord", programId!!)
            textureLocation = getLocation("sTexture", programId!!)
            mvpLocation = getLocation("uMvpMatrix", programId!!)
            textureMatrixLocation = getLocation("uTextureMatrix", programId!!)
        }
        // The BehaviorSubject gives late subscribers the latest state, starting from false.
        isInitialized = shader.isPlaying()
        initializedSubject.onNext(isInitialized)
    }
}
