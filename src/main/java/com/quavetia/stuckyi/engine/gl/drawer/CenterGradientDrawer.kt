/*
 * Draws a single-center gradient over a mesh using a shader program whose uniforms carry
 * intensity, gradient scale, a pixel resolution and a center point. allocate must run first on the
 * GL thread. It records the size, optionally creates an offscreen FrameBuffer, builds the program
 * from the shader and caches every attribute and uniform location. draw then binds that buffer if
 * there is one, pushes the current settings as uniforms, draws the mesh and returns a texture id.
 * The setters only change fields, so new values reach the GPU on the next draw. release frees the
 * program, shader, mesh buffers and frame buffer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import java.util.HashMap
import unnamed.FrameBuffer
import unnamed.Renderable
import unnamed.Player2
import unnamed.CenterGradientShaderProgram
import unnamed.VertexMesh
import io.reactivex.subjects.BehaviorSubject
import unnamed.GlUtil

class CenterGradientDrawer(
    private val useFrameBufferFlag: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = CenterGradientShaderProgram(),
) : Renderable {

    override var width: Int = 0
    override var height: Int = 0
    override var isDirty: Boolean = false
    override var texture: FrameBuffer? = null

    val mesh: VertexMesh = VertexMesh.create()

    /**
     * Starts as false and is given isInitialized after every allocate, so a subscriber that
     * arrives later still sees the latest state.
     */
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override var isInitialized: Boolean = false

    /**
     * Stays null until the first allocate. release sets it to 0 rather than null, and allocate
     * treats both values as meaning a new program is needed.
     */
    var programHandle: Int? = null

    private var positionHandle: Int = 0
    private var mvpMatrixHandle: Int = 0
    private var intensityHandle: Int = 0

    private var inverseHandle: Int = 0

    private var intensity: Float = 1.0f

    private var gradientScaleHandle: Int = 0

    private var gradientScale: Float = 1.0f

    private var resolutionHandle: Int = 0

    private var centerHandle: Int = 0

    private var resolution: FloatArray = FloatArray(2)

    /**
     * Starts in the middle, in whatever units the shader reads. setCenter overwrites both entries
     * in place.
     */
    private var center: FloatArray = floatArrayOf(0.5f, 0.5f)

    private var inverse: Float = 0f

    /**
     * When true, allocate keeps an offscreen FrameBuffer sized to the latest width and height, and
     * draw renders into it.
     */
    override val isSizeLocked: Boolean
        get() = useFrameBufferFlag

    override val locationCache: HashMap<String, Int> = HashMap()

    override fun draw(textureId: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()
        texture?.let { fb ->
            fb.bind()
            GLES20.glViewport(0, 0, fb.width, fb.height)
        }
        useProgram()

        // The drawn area follows width and height from setViewport or allocate, not the frame buffer's
        // own size.
        GLES20.glViewport(0, 0, width, height)

        mesh.bindPosition(positionHandle)
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
        GLES20.glUniform1f(intensityHandle, intensity)
        GLES20.glUniform1f(inverseHandle, inverse)
        GLES20.glUniform1f(gradientScaleHandle, gradientScale)
        GLES20.glUniform2fv(resolutionHandle, 1, resolution, 0)
        GLES20.glUniform2fv(centerHandle, 1, center, 0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        mesh.disableVertexAttribute(positionHandle)

        texture?.unbind()
        // If a frame buffer exists, its texture is the output. Otherwise the caller's textureId is
        // returned unchanged.
        return texture?.textureId ?: textureId
    }

    // Marks the drawer dirty when the size actually changes.
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
        // Resolution is kept in pixels, e.g. setViewport(1080, 1920) gives (1080f, 1920f).
        resolution[0] = width.toFloat()
        resolution[1] = height.toFloat()
    }

    fun setGradientScale(scale: Float) {
        gradientScale = scale
    }

    fun setIntensity(intensity: Float) {
        this.intensity = intensity
    }

    fun setCenter(x: Float, y: Float) {
        center[0] = x
        center[1] = y
    }

    fun useProgram() {
        programHandle?.let { GLES20.glUseProgram(it) }
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        val fb = texture
        // A buffer is created only in locked mode, and only when none exists or its size differs.
        // For example, allocating 1080x1920 and then 720x1280 releases the old buffer before
        // making the new one.
        if (isSizeLocked) {
            if (fb == null || !fb.matchesSize(width, height)) {
                fb?.release()
                texture = FrameBuffer(width, height)
            }
        }

        // The program is rebuilt when the shader is not playing or no usable handle exists, as on
        // first use or after release. Otherwise a repeated allocate only updates the sizes.
        if (!shader.isPlaying() || (programHandle == null || programHandle == 0)) {
            shader.start()
            mesh.uploadBuffers()

            // The values from getCurrentPosition and getDuration are passed to
            // GlUtil.createProgram. The !! throws a NullPointerException if either value is null.
            programHandle = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)
            positionHandle = getLocation("aPosition", programHandle!!)
            mvpMatrixHandle = getLocation("uMvpMatrix", programHandle!!)
            intensityHandle = getLocation("uIntensity", programHandle!!)
            inverseHandle = getLocation("uInverse", programHandle!!)
            gradientScaleHandle = getLocation("uGradientScale", programHandle!!)
            resolutionHandle = getLocation("uResolution", programHandle!!)
            centerHandle = getLocation("uCenter", programHandle!!)
        }
        // Readiness reflects the shader state after the rebuild check, and it is published so that
        // observers can wait before drawing.
        isInitialized = shader.isPlaying()
        readySubject.onNext(isInitialized)

        resolution[0] = width.toFloat()
        resolution[1] = height.toFloat()
    }

    override fun release() {
        programHandle?.let {
            GLES20.glDeleteProgram(it)
            // Setting the handle to 0 makes the next allocate build a fresh program and look up
            // the locations again.
            programHandle = 0
        }

        shader.release()
        mesh.deleteBuffers()

        texture?.release()
        texture = null
    }
}
