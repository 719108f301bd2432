package unnamed

import android.opengl.GLES20
import io.reactivex.subjects.BehaviorSubject

internal class GlFilter(
    override val isSizeLocked: Boolean = false,
    override val order: Int = 0,
    private val shader: Player2 = DefaultShader()
) : Renderable {
    private var programId: Int? = null
    override var width = 0
    override var height = 0

    override var texture: FrameBuffer? = null
    private var dirty = false
    private var ready = false

    private var aPositionLocation = 0
    private var aTextureCoordLocation = 0
    private var inputImageTextureLocation = 0
    private var inputImageTexture2Location = 0
    private var uMvpMatrixLocation = 0
    private var uTextureMatrixLocation = 0
    private var uTextureMatrix2Location = 0
    private val buffer = VertexMesh.FACTORY.create()
    private val locations = HashMap<String, Int>()
    private val textureTarget = GLES20.GL_TEXTURE_2D
    private val readySubject = BehaviorSubject.createDefault(false)

    override val isInitialized: Boolean
        get() = ready

    override val locationCache: HashMap<String, Int>
        get() = locations


    fun drawFrame(
        textureId: Int,
        textureId2: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray
    ): Int {
        return drawWithMatrices(textureId, textureId2, mvpMatrix, textureMatrix, textureMatrix)
    }

    fun drawWithMatrices(
        textureId: Int,
        textureId2: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray,
        textureMatrix2: FloatArray
    ): Int {
        prepare()

        // 1. 프레임 버퍼를 사용하면, 현재의 framebuffer 객체 작업을 사용하려는 프레임 버퍼 객체로 바꿔준다. 바꾸지 않으면 default 경로로 바꾼다
        texture?.apply {
            // Without a frame buffer, drawing goes to whatever target is currently bound.
            bind()
            GLES20.glViewport(0, 0, width, height)
        }

        // 2. 클리어 색을 투명색으로 지정해준다.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        // 3. 컬러버퍼에 남아있는 모든 색을 지우는 함수인 glClear을 사용해 앞 단계에서 색을 투명으로 설정해주었을 때 자시의 내용 또한 삭제한다.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // 5. 쉐이더 프로에게 자기 자신을 가지라고 명령하는 이 단계는, 쉐이더 프로그램을 활성화하는 작업이다.
        // 6. 쉐이더를 활성화 하면서 현재 활성화 되어있던 쉐이더 프로그램 작업은 대체된다.
        useProgram()
        // 7, 뷰 포트를 area로 설정해준다
        GLES20.glViewport(0, 0, width, height)

        buffer.bindPositionAndUv(aPositionLocation, aTextureCoordLocation)

        // Each matrix is read as 16 floats from offset 0; drawFrame passes the same texture matrix
        // for both samplers.
        GLES20.glUniformMatrix4fv(uMvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, textureMatrix, 0)
        GLES20.glUniformMatrix4fv(uTextureMatrix2Location, 1, false, textureMatrix2, 0)

        // Unit 0 feeds inputImageTexture and unit 1 feeds inputImageTexture2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(inputImageTextureLocation, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, textureId2)
        GLES20.glUniform1i(inputImageTexture2Location, 1)

        GLES20.glEnable(GLES20.GL_BLEND)
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is source-over for colours already premultiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, buffer.indexCount, GLES20.GL_UNSIGNED_SHORT, 0)
        GLES20.glDisable(GLES20.GL_BLEND)

        buffer.disableVertexAttributes(aPositionLocation, aTextureCoordLocation)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, 0)

        this.texture?.unbind()

        // Returns the frame buffer's texture when drawing offscreen, otherwise the input texture
        // id unchanged.
        return this.texture?.textureId ?: textureId
    }
    fun getReadySubject(): BehaviorSubject<Boolean> {
        return readySubject
    }

    override fun compareTo(other: Renderable): Int {
        return super.compareTo(other)
    }


    override fun draw(i: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        return i
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        // A program is built only when the shader lacks ids or no program exists; release sets
        // programId to 0, so the next allocate rebuilds it.
        if (!shader.isPlaying() || this.programId == null || this.programId == 0) {
            shader.start()
            buffer.uploadBuffers()

            // shader.start must leave both ids non-null, otherwise the !! calls throw.
            this.programId = GlUtil.createProgram(
                shader.getCurrentPosition()!!,
                shader.getDuration()!!
            )

            aPositionLocation = getLocation("aPosition", programId!!)
            aTextureCoordLocation = getLocation("aTextureCoord", programId!!)
            inputImageTextureLocation = getLocation("inputImageTexture", programId!!)
            // Looked up directly rather than through getLocation; a shader without this uniform
            // gives -1, and GL ignores uniform calls at -1.
            inputImageTexture2Location = GLES20.glGetUniformLocation(programId!!, "inputImageTexture2")
            uMvpMatrixLocation = getLocation("uMvpMatrix", programId!!)
            uTextureMatrixLocation = getLocation("uTextureMatrix", programId!!)
            uTextureMatrix2Location = getLocation("uTextureMatrix2", programId!!)
        }

        // readySubject is a BehaviorSubject, so late subscribers get the latest readiness at once.
        ready = shader.isPlaying()
        readySubject.onNext(isInitialized)
    }

    /**
     * Deletes the program, releases the shader and the buffers, and releases any attached [texture].
     */
    override fun release() {
        programId?.apply {
            GLES20.glDeleteProgram(this)
            programId = 0
        }
        shader.release()
        buffer.deleteBuffers()
        this.texture?.release()
    }

    /**
     * Helper function to set and use this instance's [GLES20] program.
     */
    private fun useProgram() {
        programId?.also {
            // Indicate to OpenGL that this is the program we will be using to
            // draw our view to the currently bound surface (or texture, if using FBOs)
            GLES20.glUseProgram(it)
        }
    }

    override var isDirty: Boolean
        get() = dirty
        set(isDirty) {
            dirty = isDirty
        }

    override fun setViewport(width: Int, height: Int) {
        // Only a real size change marks the filter dirty; the same size leaves the flag as it was.
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
    }
}
