package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import unnamed.FrameBuffer2
import unnamed.Renderable
import unnamed.Renderable2
import unnamed.ShaderProgram2
import unnamed.VertexMesh
import io.reactivex.subjects.BehaviorSubject
import unnamed.GlUtil

class SolidColorDrawer(private val useFrameBuffer: Boolean = false, private val order: Int = 0, override val shader: Renderable2 = ShaderProgram2()) :
    Renderable {
    override var isInitialized: Boolean = false

    override fun draw(texId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        val mesh = cachedMesh ?: this.mesh
        prepare()
        this.target?.bind()
        target?.let { GLES20.glViewport(0, 0, it.width, it.height) }
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        useProgram()
        // This viewport uses the drawer's own size and replaces the target-size viewport set just
        // above.
        GLES20.glViewport(0, 0, width, height)
        // Only positions are bound. The fill needs no texture coordinates and samples no texture.
        mesh.bindPosition(positionLocation)

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Blending expects premultiplied-alpha output.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Colour and alpha are separate uniforms. Their defaults are opaque white with alpha 1.
        GLES20.glUniform1f(alphaLocation, alpha)
        GLES20.glUniform4fv(colorLocation, 1, color, 0)


        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glDisable(GLES20.GL_BLEND)

        mesh.disableVertexAttribute(positionLocation)
        target?.unbind()
        // Returns the target's texture, or the input id when there is no target.
        return target?.getTextureId() ?: texId
    }

    override val locationCache: HashMap<String, Int> = hashMapOf()

    private var width: Int = 0
    private var height: Int = 0

    override var target: FrameBuffer2? = null
    override var dirty: Boolean = false

    override val readySignal: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun getSizeLocked(): Boolean {
        return useFrameBuffer
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getOrder(): Int {
        return order
    }

    override fun setViewport(width: Int, height: Int) {
        // The drawer is marked dirty only when the size changes.
        if (getWidth() != width || getHeight() != height) dirty = true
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

    override var programId: Int? = null

    override fun useProgram() {
        if (this.programId != null) GLES20.glUseProgram(this.programId!!)
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // If the program is already built, only the size is updated. After release sets programId
        // to 0, the program is rebuilt.
        if (shader.isInitialized && programId != null && programId != 0) {
            isInitialized = shader.isInitialized
            readySignal.onNext(isInitialized)
            return
        }

        shader.allocate()
        mesh.uploadBuffers()
        programId = GlUtil.createProgram(shader.vertexPosition!!, shader.fragmentPosition!!)

        positionLocation = this@SolidColorDrawer.getUniformLocation("aPosition", programId!!)

        mvpMatrixLocation = this@SolidColorDrawer.getUniformLocation("uMvpMatrix", programId!!)

        colorLocation = this@SolidColorDrawer.getUniformLocation("uColor", programId!!)
        alphaLocation = this@SolidColorDrawer.getUniformLocation("uAlpha", programId!!)

        isInitialized = shader.isInitialized
        readySignal.onNext(isInitialized)
    }

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        mesh.deleteBuffers()
        target?.release()
    }
}
