/*
 * Composites an animated text sticker over the incoming texture, into this object's framebuffer
 * when hasBackground makes allocate create one. Callers set the sticker renderer, time, time
 * offset, display object, scale and surface sizes through setters, and draw reads that state when
 * it renders a frame. allocate must run before draw: it creates the framebuffer, builds the
 * program, looks up the attribute and uniform locations, and fills the vertex and texture
 * coordinate client buffers. draw enables blending, binds previousTexture as the background on
 * unit 0, and points the text sampler at unit 1. drawSticker then loads a view matrix into u_view
 * and has the renderer update and draw its layer. If no sticker is set, draw only binds and
 * unbinds the framebuffer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import com.linecorp.kale.android.filter.oasis.filter.utils.GLMatrix
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.linecorp.kale.android.filter.oasis.filter.utils.TextureRotationUtil
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector2
import com.quavetia.plugin.media.compat.SizeCompat
import unnamed.DensityUtils
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.TextStickerRenderer
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import io.reactivex.subjects.BehaviorSubject
import unnamed.FrameBuffer
import unnamed.Renderable
import unnamed.Player2
import unnamed.VertexMesh
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import unnamed.GlUtil

class TextStickerDrawer(
    private val hasBackground: Boolean = false,
    override var order: Int = 0,
    private val shader: Player2 = QuadShaderProgram()
) : Renderable {

    private val geometry = VertexMesh.create()
    private val visibleSubject = BehaviorSubject.createDefault(false)

    private val matrix = GLMatrix()
    /**
     * Holds height divided by width, updated only in setViewport. For 1080x1920 it is about 1.778.
     * It sizes the default projection in drawSticker.
     */
    private var aspect = 1.0f

    private var transformLocation: Int = 0
    private var blendModeLocation: Int = 0
    private var textureTarget: Int = GLES20.GL_TEXTURE_2D

    private var opacityLocation: Int = 0

    private var sticker: TextStickerRenderer? = null
    private var displayObject: GLDisplayObject? = null
    /**
     * Passed with time to updateLayer on every draw; this class does no arithmetic with either
     * value.
     */
    private var timeOffset: Long = 0
    private var time: Long = 0
    private var resolutionLocation: Int = 0
    private var bgTextureLocation: Int = 0
    private var textureLocation: Int = 0
    private var viewLocation: Int = 0
    private var positionLocation: Int = 0
    private var texCoordLocation: Int = 0
    private var vertexBuffer: FloatBuffer? = null
    private var texCoordBuffer: FloatBuffer? = null
    /**
     * Selects which branch computeStickerMatrix uses to compute its extra scale.
     */
    private var useDisplaySize = false

    var programId: Int? = null
    override var width: Int = 0
    override var height: Int = 0
    override var texture: FrameBuffer? = null
    override var isDirty = false
    private var isVisible = false
    private var scale: Float = 1.0f
    private var uniforms: HashMap<String, Int> = HashMap()
    /**
     * Read by computeStickerMatrix for the extra-scale calculation. They are written by
     * setSurfaceSizes or by setUseDisplaySize.
     */
    private var playSurfaceSize = SizeCompat(0, 0)
    private var previewSurfaceSize = SizeCompat(0, 0)

    fun setSticker(sticker: TextStickerRenderer?) {
        this.sticker = sticker
    }

    fun setTimeOffset(time: Long) {
        this.timeOffset = time
    }

    fun setTime(time: Long) {
        this.time = time
    }

    fun setDisplayObject(displayObject: GLDisplayObject?) {
        this.displayObject = displayObject
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }

    /**
     * Copies the current width and height into the surface size for the mode being entered. true
     * writes previewSurfaceSize and false writes playSurfaceSize, so setViewport or allocate
     * should already hold the right size before this call.
     */
    fun setUseDisplaySize(useDisplaySize: Boolean) {
        this.useDisplaySize = useDisplaySize
        // 현재 크기를 사용 중인 쪽의 surface 크기로 기록
        if (useDisplaySize) {
            previewSurfaceSize = SizeCompat(width, height)
        } else {
            playSurfaceSize = SizeCompat(width, height)
        }
    }

    fun setSurfaceSizes(playSurfaceSize: SizeCompat, previewSurfaceSize: SizeCompat) {
        this.playSurfaceSize = playSurfaceSize
        this.previewSurfaceSize = previewSurfaceSize
    }

    override val isInitialized: Boolean
        get() = isVisible

    override fun draw(previousTexture: Int, mvpMatrix: FloatArray, textureMatrix: FloatArray): Int {
        prepare()

        texture?.let {
            it.bind()
            GLES20.glViewport(0, 0, it.width, it.height)
        }

        // Without a sticker nothing is drawn or cleared, and the framebuffer keeps its earlier
        // content.
        sticker?.let { sticker ->
            sticker.setFps(24)

            // Throws if allocate has not built a program yet.
            GLES20.glUseProgram(programId!!)

            // 블렌딩 활성화
            GLES20.glEnable(GLES20.GL_BLEND)
            // Using GL_ONE for the source factor means the sticker colour is expected to be
            // premultiplied by its alpha.
            GLES20.glBlendFunc(
                GLES20.GL_ONE, // 소스 색을 그대로 사용
                GLES20.GL_ONE_MINUS_SRC_ALPHA // 1에서 소스 알파값을 뺀 값을 배경에 적용
            )

            GLES20.glEnableVertexAttribArray(positionLocation)
            GLES20.glEnableVertexAttribArray(texCoordLocation)

            // The buffer is rewound first because glVertexAttribPointer with a client-side buffer
            // reads from its current position. The stride is 4 floats (16 bytes) per position and
            // 2 floats (8 bytes) per texture coordinate.
            vertexBuffer!!.position(0)
            GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 4 * Float.SIZE_BYTES, vertexBuffer)
            texCoordBuffer!!.position(0)
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE_BYTES, texCoordBuffer)

            // 배경 텍스처 설정 (텍스처 유닛 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(textureTarget, previousTexture)
            GLES20.glUniform1i(bgTextureLocation, 0)

            // 텍스트 텍스처 설정 (텍스처 유닛 1)
            GLES20.glUniform1i(textureLocation, 1) // 텍스트 텍스처는 텍스처 유닛 1을 사용

            // Uniform 변수 설정
            GLES20.glUniform1f(opacityLocation, 0.3f)
            GLES20.glUniform1i(blendModeLocation, 0) // 기본 블렌드 모드
            // The resolution is given in pixels, for example 1080.0 by 1920.0.
            GLES20.glUniform2f(resolutionLocation, width.toFloat(), height.toFloat())

            drawSticker(sticker, time)

            // Disables the two attribute arrays enabled above, even though they were fed from
            // client buffers rather than from the mesh.
            geometry.disableVertexAttributes(positionLocation, texCoordLocation)

            // 텍스처 언바인딩
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(textureTarget, 0)
            // After this, GL_TEXTURE1 is still the active unit when draw returns.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

            GLES20.glDisable(GLES20.GL_BLEND)
        }

        texture?.unbind()

        return texture?.textureId ?: previousTexture
    }

    /**
     * Loads u_view first, then advances the renderer to the given time and has it draw with the
     * cached transform and opacity locations. The view matrix must be in place before
     * curSticker.draw runs.
     */
    fun drawSticker(curSticker: TextStickerRenderer, time: Long) {
        val vector = Vector2()
        // With a display object, the matrix comes from computeStickerMatrix, and the renderer's
        // width and height are converted from dp to pixels first.
        if (displayObject != null) {
            val stickerMatrix = computeStickerMatrix(
                DensityUtils.dpToPx(sticker!!.renderParams.width),
                DensityUtils.dpToPx(sticker!!.renderParams.height)
            )
            GLES20.glUniformMatrix4fv(viewLocation, 1, false, stickerMatrix, 0)
        } else {
            // 표시 객체가 없으면 기본 원근 투영 행렬을 사용
            matrix.reset()
            // zoom is the push-back distance zeroZ*aspect divided by the near plane. The frustum's
            // vertical range of ±aspect follows the same height-to-width ratio.
            val zoom = Sticker.zeroZ * aspect / Sticker.near
            matrix.postScale(1.0f, 1.0f, 1.0f)
            matrix.postRotate(0.0f, 0.0f, 0.0f, 1.0f)
            matrix.postTranslate(0.0f, 0.0f, -Sticker.zeroZ * aspect)
            matrix.postScale(zoom, zoom, 1.0f)
            matrix.postFrustum(-1.0f, 1.0f, -1 * aspect, 1 * aspect, Sticker.near, Sticker.far)
            val translateMatrix = GLMatrix()
            translateMatrix.postTranslate(0.0f, 0.0f, 0.0f)
            matrix.postConcat(translateMatrix)
            GLES20.glUniformMatrix4fv(viewLocation, 1, false, matrix.m, 0)
        }
        curSticker.updateLayer(time, timeOffset, 0)
        // A fresh zero Vector2 is passed on each call.
        curSticker.draw(0, vector, transformLocation, opacityLocation)
    }





    fun getTextureTarget() = textureTarget


    override val locationCache: HashMap<String, Int>
        get() = uniforms

    override val isSizeLocked: Boolean
        get() = hasBackground





    /**
     * aspect is a float division, so a width of 0 yields Infinity or NaN instead of throwing.
     */
    override fun setViewport(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            isDirty = true
        }
        this.width = width
        this.height = height
        this.aspect = height.toFloat() / width
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    fun getShader(): Player2 {
        return shader
    }

    override fun allocate(width: Int, height: Int) {
        this.width = width
        this.height = height
        // `!= true` also catches a null texture, so a framebuffer is created when none exists or
        // when its size differs from the requested one.
        if (hasBackground && texture?.matchesSize(width, height) != true) {
            texture?.release()
            texture = FrameBuffer(width, height)
        }

        // Same rebuild rule as the locations cached below. A program that is still live keeps its
        // locations and buffers.
        if (!shader.isPlaying() || programId == null || programId == 0) {
            shader.start()
            geometry.uploadBuffers()

            programId = GlUtil.createProgram(
                shader.getCurrentPosition()!!,
                shader.getDuration()!!
            )

            positionLocation = GLES20.glGetAttribLocation(programId!!, "a_position")
            texCoordLocation = GLES20.glGetAttribLocation(programId!!, "a_texCoord")
            textureLocation = GLES20.glGetUniformLocation(programId!!, "u_texture")
            bgTextureLocation = GLES20.glGetUniformLocation(programId!!, "u_bgTexture")
            viewLocation = GLES20.glGetUniformLocation(programId!!, "u_view")
            transformLocation = GLES20.glGetUniformLocation(programId!!, "u_transform")
            blendModeLocation = GLES20.glGetUniformLocation(programId!!, "u_blendMode")
            opacityLocation = GLES20.glGetUniformLocation(programId!!, "u_opacity")
            resolutionLocation = GLES20.glGetUniformLocation(programId!!, "u_resolution")

            // Vertex 버퍼 설정
            vertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE16.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(OpenGlUtils.CUBE16)
                .apply { position(0) }

            // The vertex buffer above holds CUBE16 at 4 bytes per float and 4 components per
            // vertex, matching the 16-byte stride used in draw. After put, this buffer's position
            // is left at 8, which is why draw rewinds it before use.
            texCoordBuffer = ByteBuffer.allocateDirect(8 * 4) // 4 vertices * 2 coordinates * 4 bytes per float
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer().apply {
                    position(0)
                    put(TextureRotationUtil.FLIP_TEXTURE)
                }
        }

        setVisible(shader.isPlaying())
        visibleSubject.onNext(isInitialized)
    }

    fun getVisibleSubject() = visibleSubject

    override fun release() {
        programId?.let {
            GLES20.glDeleteProgram(it)
            programId = 0
        }
        shader.release()
        geometry.deleteBuffers()
        texture?.release()
        // Clearing the reference makes a later allocate with hasBackground create a new
        // framebuffer instead of reusing the released one.
        texture = null
    }

    /**
     * Requires both sticker and displayObject to be non-null; drawSticker calls this only when
     * displayObject is set.
     */
    private fun computeStickerMatrix(
        newWidth: Float,
        newHeight: Float
    ): FloatArray {
        val drawer = sticker!!

        val stickerOwner: StickerItem = drawer.renderParams.stickerOwner
        // Example: with useDisplaySize false and a display object that is not scaled to the base
        // size, finalScale is 1.0, so every branch below gets a false flag for finalScale != 1.0f.
        val finalScale = if (useDisplaySize) {
            displayObject!!.extraScale(
                previewSurfaceSize.width.toFloat(),
                playSurfaceSize.width.toFloat()
            )
        } else {
            if (displayObject!!.isScaledBaseSize(playSurfaceSize)) {
                displayObject!!.extraScale(playSurfaceSize.width.toFloat())
            } else {
                1.0f
            }
        }

        when {
            // 배경 + 텍스트 조합 스티커 처리
            stickerOwner.owner.backgroundAndTextSticker -> {
                // This branch is checked before isTextItem, so an owner marked as
                // background-and-text takes it even if it is also a text item.
                return displayObject!!.getSnowTextMatrixByDecorationHelper(
                    newWidth, newHeight, width.toFloat(), height.toFloat(), stickerOwner.decorationHelper,
                    finalScale, finalScale, finalScale != 1.0f,
                    scale
                )
            }
            // 일반 텍스트 스티커 처리
            stickerOwner.isTextItem() -> {
                return displayObject!!.getSnowTextMatrix(
                    newWidth, newHeight, width.toFloat(), height.toFloat(), finalScale, finalScale, finalScale != 1.0f,
                    scale
                )
            }
            // 캡션 스티커 처리
            stickerOwner.isCaptionItem() -> {
                // The prescaled path uses only the surface width, height and scale flag; newWidth,
                // newHeight and scale are not used there.
                return if (displayObject!!.texturePreScaled) {
                    displayObject!!.getSnowTextPrescaledMatrix(
                        width.toFloat(), height.toFloat(), finalScale != 1.0f
                    )
                } else {
                    displayObject!!.getSnowTextMatrix(
                        newWidth, newHeight, width.toFloat(), height.toFloat(), finalScale, finalScale, finalScale != 1.0f, scale
                    )
                }
            }
            else -> {
                // Items that are neither text nor caption get the identity matrix, so the quad is
                // drawn without a sticker transform.
                return GlUtil.identityMatrix
            }
        }
    }
}
