/*
 * Fills its target with one uniform color through a shader program, drawn over a mesh with
 * blending. allocate must run before draw. It records the size, creates an own FrameBuffer when
 * useFrameBuffer is set, builds the program, looks up locations and publishes readiness on
 * readySignal. draw then clears and fills either that FrameBuffer or whatever framebuffer is
 * bound. release deletes the program, the mesh buffers and the FrameBuffer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import unnamed.FrameBuffer
import unnamed.Renderable
import unnamed.Player2
import unnamed.SolidColorShaderProgram
import unnamed.VertexMesh
import io.reactivex.subjects.BehaviorSubject
import unnamed.GlUtil

class SolidColorDrawer(private val useFrameBuffer: Boolean = false, override val order: Int = 0, val shader: Player2 = SolidColorShaderProgram()) :
    Renderable {
    override var isInitialized: Boolean = false

    /**
     * The incoming texId is never sampled; it is handed back only when there is no FrameBuffer,
     * and otherwise the FrameBuffer's texture is returned.
     */
    override fun draw(texId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        val mesh = cachedMesh ?: this.mesh
        prepare()
        this.texture?.bind()
        texture?.let { GLES20.glViewport(0, 0, it.width, it.height) }
        // Clearing to transparent black first means the fill is not blended over earlier content
        // of the target.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        useProgram()
        GLES20.glViewport(0, 0, width, height)
        mesh.bindPosition(positionLocation)

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Result = source + destination × (1 − source alpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        GLES20.glUniform1f(alphaLocation, alpha)
        GLES20.glUniform4fv(colorLocation, 1, color, 0)


        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glDisable(GLES20.GL_BLEND)

        mesh.disableVertexAttribute(positionLocation)
        texture?.unbind()
        return texture?.textureId ?: texId
    }

    override val locationCache: HashMap<String, Int> = hashMapOf()

    override var width: Int = 0
    override var height: Int = 0

    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false

    /**
     * Starts at false; as a BehaviorSubject it replays the latest readiness to each new
     * subscriber.
     */
    val readySignal: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override val isSizeLocked: Boolean
        get() = useFrameBuffer

    /**
     * isDirty is raised only when the size really changes, for example from 720x1280 to 1080x1920,
     * and nothing in this class lowers it again.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) isDirty = true
        this.width = width
        this.height = height
    }

    private var positionLocation: Int = -1
    private var mvpMatrixLocation: Int = -1

    private var alphaLocation: Int = -1
    private var colorLocation: Int = -1

    private var color = floatArrayOf(1f, 1f, 1f, 1f)
    private var alpha: Float = 1f

    private val cachedMesh: VertexMesh? = null

    private val mesh: VertexMesh = VertexMesh.create()

    var programId: Int? = null

    fun useProgram() {
        if (this.programId != null) GLES20.glUseProgram(this.programId!!)
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // With useFrameBuffer the fill goes into an own FrameBuffer of this size, whose texture
        // draw returns.
        if (useFrameBuffer && texture?.matchesSize(width, height) != true) {
            // The check is != true, so a null texture also counts as a mismatch; it sits before
            // the early return, so a resize still replaces the FrameBuffer when the program
            // already exists.
            texture?.release()
            texture = FrameBuffer(width, height)
        }
        // A live shader with a non-null, non-zero program skips rebuilding; release sets programId
        // to 0, so the next allocate rebuilds.
        if (shader.isPlaying() && programId != null && programId != 0) {
            isInitialized = shader.isPlaying()
            readySignal.onNext(isInitialized)
            return
        }

        shader.start()
        mesh.uploadBuffers()
        // Passes shader.getCurrentPosition() and shader.getDuration(), both required to be
        // non-null, to GlUtil.createProgram.
        programId = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)

        positionLocation = this@SolidColorDrawer.getLocation("aPosition", programId!!)

        mvpMatrixLocation = this@SolidColorDrawer.getLocation("uMvpMatrix", programId!!)

        colorLocation = this@SolidColorDrawer.getLocation("uColor", programId!!)
        alphaLocation = this@SolidColorDrawer.getLocation("uAlpha", programId!!)

        isInitialized = shader.isPlaying()
        readySignal.onNext(isInitialized)
    }

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        mesh.deleteBuffers()
        texture?.release()
        texture = null
    }
}
