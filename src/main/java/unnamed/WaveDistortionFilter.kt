/*
 * Draws a time-driven wave effect over a source texture, either into an optional FrameBuffer or
 * into whatever target is bound. allocate compiles and links the shader pair from its Player2 and
 * caches the attribute and uniform locations. It then publishes readiness on readySubject, which
 * replays the latest value to late subscribers and starts at false. draw needs allocate to have
 * run, and setTimeParams to have been called for motion. release deletes the program and sets
 * programId to 0, which makes the next allocate rebuild everything.
 */
package unnamed

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject

class WaveDistortionFilter(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    val shader: Player2 = WaveDistortionProgram(),
) : Renderable {
    /**
     * Null before the first allocate and 0 after release; either value makes allocate build a new
     * program.
     */
    var programId: Int? = null
    private var positionLocation: Int = 0
    private var textureCoordLocation: Int = 0
    private var textureLocation: Int = 0
    private var mvpMatrixLocation: Int = 0
    private var textureMatrixLocation: Int = 0
    private var applyLocation: Int = 0
    private var timeLocation: Int = 0
    private var waveCycleLocation: Int = 0
    private var ratioLocation: Int = 0

    private var timeMicros: Long = 0L
    /**
     * Multiplies elapsed seconds before they reach uTime; setTimeParams replaces it.
     */
    private var timeScale: Float = 10.0f

    val glHelper: VertexMesh = VertexMesh.create()
    override val locationCache: HashMap<String, Int> = HashMap()

    override var isInitialized: Boolean = false
    override var width: Int = 0
    override var height: Int = 0
    override var texture: FrameBuffer? = null
    override var isDirty: Boolean = false
    val textureTarget: Int = GLES20.GL_TEXTURE_2D
    /**
     * Emits isInitialized on every allocate, including repeated true values.
     */
    val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Returns the FrameBuffer's texture id when one is set, otherwise the input id, so a chain of
     * filters can feed each output into the next draw.
     */
    override fun draw(sharedTextureId: Int, mvpMatrix: FloatArray, texMatrix: FloatArray): Int {
        prepare()
        texture?.let {
            val currentBuffer = it
            currentBuffer.bind()
            GLES20.glViewport(0, 0, currentBuffer.width, currentBuffer.height)
        }

        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        useProgram()
        glHelper.bindPositionAndUv(positionLocation, textureCoordLocation)
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, texMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, sharedTextureId)
        GLES20.glUniform1i(textureLocation, 0)

        // Source colour is added unscaled over the destination, which suits premultiplied-alpha
        // output; blending is switched off again after the draw.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUniform1f(applyLocation, 1.0f)

        // portrait and landscape surfaces use different wave ratio and cycle
        val ratio = width.toFloat() / height.toFloat()
        // A 1080x1920 portrait surface gives a ratio of 0.5625, so waveRatio is 0.19 and waveCycle
        // is 60. A 1920x1080 surface gives 1.7777778, so waveRatio is 0.5 and waveCycle is 45. A
        // ratio of exactly 1 takes the landscape branch: waveRatio 0.28125, waveCycle 80.
        val waveRatio: Float = if (ratio < 1) ratio / 0.5625f * 0.19f else ratio / 1.7777778f * 0.5f
        val waveCycle: Float = if (ratio < 1) 60f else (1.7777778f / ratio) * 45f
        GLES20.glUniform1f(ratioLocation, waveRatio)
        GLES20.glUniform1f(waveCycleLocation, waveCycle)

        // With 2,500,000 microseconds and the default scale of 10, uTime is 2.5 s × 10 = 25.
        val delta = timeMicros / 1e6f
        GLES20.glUniform1f(timeLocation, delta * timeScale)
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            glHelper.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )

        GLES20.glDisable(GLES20.GL_BLEND)
        glHelper.disableVertexAttributes(positionLocation, textureCoordLocation)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        texture?.unbind()
        return texture?.textureId ?: sharedTextureId
    }

    fun useProgram() {
        programId?.let { GLES20.glUseProgram(it) }
    }

    /**
     * isDirty is only raised on a real size change and is never cleared here.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Rebuilds when the shader has no compiled handles or no usable program exists. Otherwise
        // the existing program is kept and only readiness is re-published.
        if (!shader.isPlaying() || programId == null || programId == 0) {
            shader.start()
            glHelper.uploadBuffers()
            val program = GlUtil.createProgram(
                shader.getCurrentPosition()!!,
                shader.getDuration()!!
            )
            programId = program
            // The name lookups only match uniforms the linked shader declares; a name it lacks
            // yields a location other GL uniform calls ignore.
            positionLocation = getLocation("aPosition", program!!)
            textureCoordLocation = getLocation("aTextureCoord", program)
            textureLocation = getLocation("sTexture", program)
            mvpMatrixLocation = getLocation("uMvpMatrix", program)
            textureMatrixLocation = getLocation("uTextureMatrix", program)
            applyLocation = getLocation("uApply", program)
            timeLocation = getLocation("uTime", program)
            waveCycleLocation = getLocation("uWaveCycle", program)
            ratioLocation = getLocation("uRatio", program)
            isInitialized = shader.isPlaying()
            readySubject.onNext(isInitialized)
        } else {
            isInitialized = shader.isPlaying()
            readySubject.onNext(isInitialized)
        }
    }

    /**
     * programId becomes 0 rather than null, and the shader handles become null, so the allocate
     * check above sees both states as needing a rebuild.
     */
    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        glHelper.deleteBuffers()
        texture?.release()
    }

    /**
     * speed scales the time uniform, and microSecond is the absolute playback time; both take
     * effect on the next draw.
     */
    fun setTimeParams(speed: Float, microSecond: Long) {
        this.timeScale = speed
        this.timeMicros = microSecond
    }
}
