package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import com.quavetia.stuckyi.data.sticker.StickerItem
import unnamed.BlendShader
import unnamed.FrameBuffer
import unnamed.Layer
import unnamed.VertexMesh
import unnamed.Player2
import io.reactivex.subjects.BehaviorSubject
import unnamed.GlUtil

/**
 * With persistent true the drawer reports a locked size and keeps its own FrameBuffer sized by
 * allocate.
 */
class ShaderDrawer(
    private val persistent: Boolean = false,
    override var order: Int = 0,
    override val shader: Player2 = BlendShader()
) : Layer {

    /**
     * FBO를 사용하여 렌더링할 텍스처
     */
    private var renderTarget: FrameBuffer? = null

    /**
     * 레이어의 크기가 변경되었는지 여부
     */
    private var dirty: Boolean = false

    /**
     * 레이어가 초기화되었는지 여부
     */
    private var shaderReady: Boolean = false

    /**
     * 캔버스의 너비
     */
    override var width: Int = 0

    /**
     * 캔버스의 높이
     */
    override var height: Int = 0

    override var programId: Int? = null

    /**
     * 분석된 정점 사각형
     */
    private val geometry = VertexMesh.create()

    /**
     * 준비 상태를 알리는 서브젝트
     */
    private val readyState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override val locationCache: HashMap<String, Int> = HashMap()

    /**
     * 블렌딩 모드
     */
    private var blendMode: Int = 0

    // =========================================================
    // 캐시된 GL 유니폼/어트리뷰트 위치
    // =========================================================
    private var positionLocation: Int = 0
    private var texCoordLocation: Int = 0
    private var textureLocation: Int = 0
    private var mvpMatrixLocation: Int = 0
    private var textureMatrixLocation: Int = 0
    private var resolutionLocation: Int = 0
    private var blendModeLocation: Int = 0
    private var bgTextureLocation: Int = -1

    override var textureTarget: Int = GLES20.GL_TEXTURE_2D

    /**
     * 블렌딩 모드 설정 [BlendType] 기반
     */
    fun setBlendMode(blendType: StickerItem.BlendType) {
        // These integers are sent as u_blendMode and must match the values the fragment shader
        // branches on. BURN and COLOR_BURN share 5, 16 is never produced, and every unlisted type
        // gives 0.
        blendMode = when (blendType) {
            StickerItem.BlendType.BLEND_SCREEN -> 1
            StickerItem.BlendType.BLEND_OVERLAY -> 2
            StickerItem.BlendType.BLEND_HARDLIGHT -> 3
            StickerItem.BlendType.BLEND_MULTIPLY -> 4
            StickerItem.BlendType.BLEND_BURN, StickerItem.BlendType.BLEND_COLOR_BURN -> 5
            StickerItem.BlendType.BLEND_COLOR_DODGE -> 6
            StickerItem.BlendType.BLEND_REFLECT -> 7
            StickerItem.BlendType.BLEND_GLOW -> 8
            StickerItem.BlendType.BLEND_LIGHTEN -> 9
            StickerItem.BlendType.BLEND_DARKEN -> 10
            StickerItem.BlendType.BLEND_ADD -> 11
            StickerItem.BlendType.BLEND_LINEAR_LIGHT -> 12
            StickerItem.BlendType.BLEND_LINEAR_BURN -> 13
            StickerItem.BlendType.BLEND_LINEAR_DODGE -> 14
            StickerItem.BlendType.BLEND_AVERAGE -> 15
            StickerItem.BlendType.BLEND_DODGE -> 17
            StickerItem.BlendType.BLEND_DIFFERENCE -> 18
            else -> 0
        }
    }

    /**
     * 셰이더 준비 여부
     */
    override val isInitialized: Boolean
        get() = shaderReady

    override val isSizeLocked: Boolean
        get() = persistent

    override var isDirty: Boolean
        get() = dirty
        set(dirty) {
            this.dirty = dirty
        }

    override val mesh: VertexMesh
        get() = geometry

    override val visibilitySubject: BehaviorSubject<Boolean>
        get() = readyState

    /**
     * 지정된 크기로 레이어를 할당한다.
     *
     * @param width 할당할 가로 크기
     * @param height 할당할 세로 크기
     */
    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height

        // Only a size-locked drawer owns a FrameBuffer. It is recreated when missing or sized
        // differently, and the old one is released first.
        if (isSizeLocked) {
            // 텍스처가 없거나 크기가 맞지 않으면 새로 생성한다.
            if (texture == null || texture?.matchesSize(width, height) == false) {
                texture?.release()
                texture = FrameBuffer(width, height)
            }
        }

        // When the shader reports isPlaying and a non-zero program exists, the program and cached
        // locations are kept. Only the ready flag is refreshed and published again through
        // readyState.
        if (shader.isPlaying() && programId != null && programId != 0) {
            // 셰이더가 준비되었고, 프로그램 아이디가 비어있지 않은 경우
            shaderReady = shader.isPlaying()
            readyState.onNext(isInitialized)
            return
        }

        // 셰이더 시작
        shader.start()

        // 버텍스 초기화
        geometry.uploadBuffers()
        // Both values are unwrapped with !!, so start must have left them non-null or this throws.
        programId = GlUtil.createProgram(shader.getCurrentPosition()!!, shader.getDuration()!!)

        // GL 위치 조회
        positionLocation = getLocation("aPosition", programId!!)
        texCoordLocation = getLocation("aTextureCoord", programId!!)
        textureLocation = getLocation("sTexture", programId!!)
        mvpMatrixLocation = getLocation("uMvpMatrix", programId!!)
        textureMatrixLocation = getLocation("uTextureMatrix", programId!!)
        // These locations are read directly with glGetUniformLocation. A uniform missing from the
        // program yields -1, and GL ignores glUniform calls made with -1.
        resolutionLocation = GLES20.glGetUniformLocation(programId!!, "u_resolution")
        bgTextureLocation = GLES20.glGetUniformLocation(programId!!, "u_bgTexture") // 배경 텍스처
        blendModeLocation = GLES20.glGetUniformLocation(programId!!, "u_blendMode")

        shaderReady = shader.isPlaying()
        readyState.onNext(isInitialized)
    }

    /**
     * 그리지 않고 입력 텍스처 아이디를 그대로 반환한다.
     *
     * @param textureId 텍스처 아이디
     * @param mvpMatrix MVP(Model-View-Projection) 행렬
     * @param textureMatrix 텍스처 행렬
     * @return 입력된 텍스처 아이디
     */
    override fun draw(
        textureId: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray
    ): Int = textureId

    /**
     * 배경 텍스처를 포함하여 레이어를 그린다 (블렌딩 모드용).
     * 이 메소드는 GL 스레드에서 호출된다.
     *
     * @param textureId 그릴 텍스처 아이디
     * @param backgroundTextureId 배경 텍스처 아이디 (블렌딩 모드에서 사용)
     * @param mvpMatrix MVP(Model-View-Projection) 행렬
     * @param textureMatrix 텍스처 행렬
     * @return 변환된 텍스처 아이디
     */
    fun draw(
        textureId: Int,
        backgroundTextureId: Int,
        mvpMatrix: FloatArray,
        textureMatrix: FloatArray
    ): Int {
        prepare()

        // Without a FrameBuffer, drawing goes to whatever framebuffer and viewport are already
        // bound.
        if (texture != null) {
            texture!!.bind()
            GLES20.glViewport(0, 0, texture!!.width, texture!!.height)
        }

        useProgram()

        geometry.bindPositionAndUv(
            positionLocation,
            texCoordLocation
        )

        // OpenGL ES 2.0 requires transpose to be false, so both matrices must already be
        // column-major 4x4 arrays starting at offset 0.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0)

        // 텍스처 유닛 0: 입력 텍스처
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(textureLocation, 0)

        // 텍스처 유닛 1: 배경 텍스처 (블렌딩 모드용)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, backgroundTextureId)
        GLES20.glUniform1i(bgTextureLocation, 1)

        // 해상도 유니폼 설정
        GLES20.glUniform2f(resolutionLocation, width.toFloat(), height.toFloat())

        // 블렌딩 모드 설정
        GLES20.glUniform1i(blendModeLocation, blendMode)

        // 알파 블렌딩 적용
        GLES20.glEnable(GLES20.GL_BLEND)
        // Source color is added as is and the destination keeps (1 - source alpha), which assumes
        // premultiplied alpha. A source alpha of 0.25 leaves 75% of the existing color.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Indices are unsigned 16-bit, so the mesh can address at most 65,536 vertices.
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES,
            geometry.indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            0
        )
        // Blending is turned off again so later passes do not inherit this blend state.
        GLES20.glDisable(GLES20.GL_BLEND)
        geometry.disableVertexAttributes(
            positionLocation,
            texCoordLocation
        )
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(textureTarget, 0)

        texture?.unbind()

        // The result is the FrameBuffer's texture when one exists; otherwise the input id is
        // passed through.
        val resultTextureId = if (texture != null) {
            texture!!.textureId
        } else {
            textureId
        }

        return resultTextureId
    }

    /********************************
     * 내부 메소드
     ********************************/

    /**
     * 드로잉 과정에서 셰이더 프로그램을 사용한다.
     */
    override fun useProgram() {
        programId?.let { GLES20.glUseProgram(it) }
    }

    /**********************************************************************************
     * Getter & Setter Section
     **********************************************************************************/

    fun setShaderReady(value: Boolean) {
        this.shaderReady = value
    }

    fun getReadyState(): BehaviorSubject<Boolean> = readyState

    fun getGeometry(): VertexMesh = geometry

    override var texture: FrameBuffer?
        get() = renderTarget
        set(value) {
            renderTarget = value
        }

    /********************************
     * Implemented Method Section
     ********************************/

    override fun setViewport(
        width: Int,
        height: Int
    ) {
        // Dirty is raised only when the size actually changes and is cleared only through
        // setDirty.
        if (this.width != width || this.height != height) {
            isDirty = true
        }

        this.width = width
        this.height = height
    }

    override fun release() {
        // The id becomes 0 rather than null, so the program check in allocate fails and the next
        // allocate compiles and links a new program.
        if (programId != null) {
            GLES20.glDeleteProgram(programId!!)
            programId = 0
        }

        shader.release()
        geometry.deleteBuffers()
        if (texture != null) {
            texture!!.release()
            texture = null
        }
    }

}
