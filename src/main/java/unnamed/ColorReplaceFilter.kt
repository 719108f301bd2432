/*
 * Runs a color-replacement fragment shader over an input texture. allocate compiles the program
 * from the shader's sources, uploads the mesh buffers in glStateCache and looks up the attribute
 * and uniform locations. draw then sets the current threshold, smoothing and target color and
 * renders the mesh. When isSizeLocked, the output goes into an owned FrameBuffer and draw returns
 * that texture id. Otherwise it draws into whatever framebuffer is bound and returns the input id.
 * allocate must run on the GL thread before draw, and release frees the program, the buffers and
 * the frame buffer.
 */
package unnamed

import android.opengl.GLES20
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glDeleteProgram
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glUniform1f
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUniform3f
import android.opengl.GLES20.glUniformMatrix4fv
import android.opengl.GLES20.glViewport
import io.reactivex.subjects.BehaviorSubject

/**
 * 封装了 OpenGL 着色器、顶点缓冲和 Uniform 绑定的渲染器，负责处理图像帧的尺寸和输出 Framebuffer
 */
class ColorReplaceFilter(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = SkinSmoothShader(),
) : Renderable {
    /**
     * Null until allocate builds the program; release sets it to 0, which allocate also treats as
     * needing a rebuild.
     */
    var programId: Int? = null

    override var width: Int = 0
    override var height: Int = 0

    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false
    override var isInitialized = false

    private var positionLocation = 0
    private var textureCoordLocation = 0
    private var mvpMatrixLocation = 0
    private var textureMatrixLocation = 0
    private var inputTextureLocation = 0

    private var thresholdLocation = 0
    private var smoothingLocation = 0
    private var colorToReplaceLocation = 0

    private var thresholdSensitivity = 0f
    private var smoothing = 0f

    var textureTarget = GLES20.GL_TEXTURE_2D
    override val locationCache: HashMap<String, Int> = HashMap()

    val renderSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val glStateCache = VertexMesh.FACTORY.create()

    /**
     * Normalized 0..1 RGB; it stays null until setColorToReplace is called, and while it is null
     * draw passes the input through untouched.
     */
    private var colorToReplaceRgb: FloatArray? = null

    fun setThresholdSensitivity(threshold: Float) {
        thresholdSensitivity = threshold
    }

    fun setSmoothing(smoothing: Float) {
        this.smoothing = smoothing
    }

    /**
     * Only a real size change sets isDirty; nothing here clears it.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    /**
     * Channels are divided by 255, e.g. (255, 128, 0) becomes (1.0, 0.502, 0.0); later calls
     * overwrite the same array instead of allocating.
     */
    fun setColorToReplace(r: Int, g: Int, b: Int) {
        if (colorToReplaceRgb == null) {
            colorToReplaceRgb = floatArrayOf(
                r / 255f,
                g / 255f,
                b / 255f
            )
        } else {
            colorToReplaceRgb?.let {
                it[0] = r / 255f
                it[1] = g / 255f
                it[2] = b / 255f
            }
        }
    }

    override fun draw(inputTexture: Int, mvpMatrix: FloatArray, texMatrix: FloatArray): Int {
        val colorToReplaceRgb = colorToReplaceRgb ?: return inputTexture
        prepare()
        // texture is only created by allocate when isSizeLocked, so otherwise the render target
        // and viewport are left as the caller set them.
        texture?.run {
            bind()
            glViewport(0, 0, width, height)
        }
        useProgram()

        glStateCache.bindPositionAndUv(positionLocation, textureCoordLocation)
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)
        glUniformMatrix4fv(textureMatrixLocation, 1, false, texMatrix, 0)

        glUniform1f(thresholdLocation, thresholdSensitivity)
        glUniform1f(smoothingLocation, smoothing)
        glUniform3f(colorToReplaceLocation, colorToReplaceRgb[0], colorToReplaceRgb[1], colorToReplaceRgb[2])

        glActiveTexture(GLES20.GL_TEXTURE0)
        glBindTexture(textureTarget, inputTexture)
        // Sampler unit 0 matches the GL_TEXTURE0 unit bound just above.
        glUniform1i(inputTextureLocation, 0)

        // The index count and the buffers come from glStateCache, which allocate uploads.
        glDrawElements(GLES20.GL_TRIANGLES, glStateCache.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        glStateCache.disableVertexAttributes(positionLocation, textureCoordLocation)

        // Unbinding the input texture and the frame buffer leaves the next renderer in the chain
        // with default bindings.
        glActiveTexture(GLES20.GL_TEXTURE0)
        glBindTexture(textureTarget, 0)
        texture?.unbind()
        return texture?.textureId ?: inputTexture
    }

    fun useProgram() {
        programId?.let { GLES20.glUseProgram(it) }
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        if (isSizeLocked) {
            if (texture == null || !texture!!.matchesSize(width, height)) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }
        // A running shader with a live program skips recompiling, so repeated allocate calls only
        // resize the frame buffer and re-emit the state.
        if (shader.isPlaying() && programId != null && programId != 0) {
            isInitialized = shader.isPlaying()
            renderSubject.onNext(isInitialized)
            return
        }
        shader.start()
        glStateCache.uploadBuffers()
        // The vertex and fragment sources come from getCurrentPosition and getDuration; a null
        // from either one throws here.
        val vertexSource = shader.getCurrentPosition()!!
        val fragmentSource = shader.getDuration()!!
        programId = GlUtil.createProgram(vertexSource, fragmentSource)

        programId?.let {
            positionLocation = getLocation("aPosition", it)
            textureCoordLocation = getLocation("aTextureCoord", it)
            mvpMatrixLocation = getLocation("uMvpMatrix", it)
            textureMatrixLocation = getLocation("uTextureMatrix", it)

            inputTextureLocation = getLocation("inputImageTexture", it)
            thresholdLocation = getLocation("thresholdSensitivity", it)
            smoothingLocation = getLocation("smoothing", it)
            colorToReplaceLocation = getLocation("colorToReplace", it)
        }
        // renderSubject starts at false and receives the shader's running state after each
        // allocate.
        isInitialized = shader.isPlaying()
        renderSubject.onNext(isInitialized)
    }

    override fun release() {
        programId?.let {
            glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        glStateCache.deleteBuffers()
        texture?.release()
        texture = null
    }
}
