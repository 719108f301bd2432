/*
 * Renders one text collage sticker as a frame layer and composites it over an incoming texture.
 * onTrimChanged takes the current decoration trim, keeps its collage style and text in textState,
 * and sets whether drawing is enabled. setDataBeforeDraw supplies the engine and shared frame
 * buffer that drawFrame needs. drawFrame renders the sticker scene into the resized frame buffer,
 * then restores the buffer's size. It then draws the result through a model-view-projection matrix
 * built from the display object and layout parameters, and blends or overlays it onto the input
 * texture. release frees the scene keyed by textState.id and the shader renderer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.TextureCopyRenderer
import unnamed.KuruSceneManager
import unnamed.ShaderRenderer
import unnamed.TextCollageData
import unnamed.TrimChangeListener
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.GlUtil

/**
 * 텍스트 콜라주 스티커용 FrameLayer 렌더러.
 *
 * KuruEngineWrapper와 KuruSceneWrapper를 사용하여:
 * 1. 텍스트 콜라주 장면 준비 및 스티커 상태 업데이트
 * 2. renderScene()으로 텍스트 스티커 렌더링
 * 3. 렌더링 결과를 입력 텍스처와 합성
 */
class TextStickerRenderer : FrameLayer,
    FrameBufferRenderer, TrimChangeListener {
    private var frameBuffer: GroupFrameBuffer? = null
    private var engine: KuruEngineWrapper? = null

    private var displayObject: GLDisplayObject? = null

    private var canvasWidth: Int = 0
    private var canvasHeight: Int = 0

    private var textStyle: CollageTextStyle? = null
    private var trimTimeUs: Long = 0L
    private var startTimeUs: Long = 0L

    private var valid: Boolean = false

    private var inputSize: SizeCompat = SizeCompat(0, 0)
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Its frameBufferScaleOffset and per-object width and height scales size the sticker quad in
     * drawFrame.
     */
    private var layoutParams: AnimationFrameDrawer.SurfaceSizeData = AnimationFrameDrawer.SurfaceSizeData()

    private val renderer =
        ShaderRenderer(useOes = false)

    /**
     * The three matrices are reused on every frame and reset to identity at the start of each
     * composite, so no transform carries over between frames.
     */
    private val modelMatrix by lazy {
        FloatArray(16)
    }

    private val mvpMatrix by lazy {
        FloatArray(16)
    }

    private val projectionMatrix by lazy {
        FloatArray(16)
    }

    /**
     * onTrimChanged rewrites this state in place; its id keys the engine scene that is prepared,
     * released and freed in release().
     */
    private val textState = TextCollageData(
        text = "abc",
        id = -1
    )

    /**
     * Set by onTrimChanged and consumed with getAndSet in drawFrame, so one text change causes
     * exactly one scene release before the next prepare.
     */
    private val styleDirty = AtomicBoolean(false)

    override fun getOrder(): Int = 0

    override fun getOutputSize() = inputSize
    override fun getInputSize() = outputSize

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun setViewport(width: Int, height: Int) {
        // Returns early when the size is unchanged, so the renderer viewport is only pushed on a
        // real change; onSizeChanged, by contrast, always reallocates.
        if (canvasWidth == width && canvasHeight == height) {
            return
        }

        canvasWidth = width
        canvasHeight = height

        setDisplaySize(
            SizeCompat(width, height)
        )

        renderer.setViewport(width, height)
    }

    override fun setSize(compat: SizeCompat) {
        // no-op
    }

    override fun onSizeChanged(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height

        setDisplaySize(
            SizeCompat(width, height)
        )

        renderer.allocate(width, height)
    }

    override fun setRotation(rotation: Rotation) {
        // no-op
    }

    fun setDisplayObject(displayObject: GLDisplayObject?) {
        this.displayObject = displayObject
    }

    /**
     * 레이아웃 파라미터 설정
     *
     * @param params SurfaceSizeData 구성 정보
     */
    fun setLayoutParams(params: AnimationFrameDrawer.SurfaceSizeData) {
        layoutParams = params
    }

    override fun onTrimChanged(trim: Trim<*>, presentationTimeUs: Long) {
        // trimTimeUs is the current presentation time and startTimeUs the trim's start in world
        // time; drawFrame subtracts them to get the sticker-local time.
        trimTimeUs = presentationTimeUs
        startTimeUs = trim.anchor.startPresentationTimeUsInWorld
        val endTimeUs = trim.anchor.endPresentationTimeUs
        // Cleared first so a trim that is not a text decoration leaves textStyle null and valid
        // false, making drawFrame pass the input through.
        textStyle = null

        // 텍스트 스틱커 트림 찾기
        val trimItem = (trim as? DecorationTrim)?.decorationItem
        val textItem = trimItem as? DecorationTextItem

        if (textItem != null) {
            textStyle = textItem.textStyle as? CollageTextStyle

            textStyle?.apply {
                // 기본 안내 문구에서 다른 텍스트로 바뀌면 다음 그리기 전에 장면을 해제
                styleDirty.set(
                    textState.text == DecorationConstants.STRING_DEFAULT_TEXT &&
                        textState.text != textItem.text,
                )
                textState.sticker = collageTextSticker.owner.owner
                textState.text = textItem.text
                // The scene id comes from the item's tag hash, so items sharing a tag map to the
                // same scene.
                textState.id = textItem.tag.hashCode()
            }
        }

        // Drawing is enabled only for a non-null collage style whose own valid flag is true.
        valid = textStyle?.valid == true
    }

    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        useDualEye: Boolean,
        lifecycle: EngineLifecycle?,
        flexibleFrameBufferData: FrameBufferRenderer.FlexibleFrameBufferData?,
    ) {
        this.frameBuffer = frameBuffer
        this.engine = engine
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        if (!valid) {
            return texId
        }

        val style = textStyle ?: return texId

        val engine = this.engine ?: return texId

        // For example, trimTimeUs 2_500_000 and startTimeUs 1_000_000 give 1_500_000 µs, passed to
        // seekEnableEx below as 1500 ms.
        val relativeTimeUs = this.trimTimeUs - this.startTimeUs

        val originalWidth: Int = frameBuffer!!.width
        val originalHeight: Int = frameBuffer!!.height

        // These stay -1 unless the applyToEngine callback runs and assigns the zoomed text size.
        var scaledWidth = -1
        var scaledHeight = -1

        if (styleDirty.getAndSet(false)) {
            engine.textCollageSceneProvider.releaseScene(
                id = textState.id
            )
        }

        // If the scene cannot be prepared, the input texture is returned unchanged and nothing is
        // drawn.
        if (!engine.textCollageSceneProvider.prepareScene(textState, engine)) {
            return texId
        }

        var zoomScaleInScene = 1f

        textState.applyToEngine(
            engineWrapper = engine,
            collageTextStyle = style,
            width = canvasWidth,
            height = canvasHeight
        ) { textScale, zoom ->
            zoomScaleInScene = zoom

            // Example: a text size of 400x100 at zoom 2 resizes the frame buffer to 800x200 for
            // the scene render.
            scaledWidth = (textScale.width * zoom).toInt()
            scaledHeight = (textScale.height * zoom).toInt()

            frameBuffer!!.onOutputSizeChanged(scaledWidth, scaledHeight)
        }

        frameBuffer!!.bind()

        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        GLES20.glViewport(0, 0, scaledWidth, scaledHeight)

        // 텍스트 스티커 장면에 스티커 텍스처 설정
        engine.bufferCache.setSceneFrameBuffer(
            frameBuffer!!.textureId
        )

        // 텍스트 스틱커 상태 업데이트
        engine.seekEnableEx(
            engine.seekEnable,
            (relativeTimeUs / 1_000f),
            textState.getStickerId()
        )

        // 텍스트 스티커 장면을 그립니다.
        textState.kuruScene?.renderScene(
            frameBuffer!!.textureId,
            canvasWidth,
            canvasHeight
        )

        // The size the frame provider receives is divided by the zoom again. In the example, 800/2
        // gives back the 400x100 text size.
        engine.notifyEndOfRenderStickerConfig()

        // 렌더링된 텍스트 스티커 텍스처
        val stickerColorTextureId = frameBuffer!!.unbindAndGetTexture()

        val viewportRescale = zoomScaleInScene

        val textParam = TextureCopyRenderer.FrameParam(
            textureId = stickerColorTextureId,
            width = (scaledWidth / viewportRescale).toInt(),
            height = (scaledHeight / viewportRescale).toInt(),
            stickerId = textState.getStickerId()
        )

        engine.collageTextFrameProvider.render(textParam)

        // Restores the shared buffer to its original size so the compositing passes below render
        // at full frame resolution.
        frameBuffer!!.onOutputSizeChanged(
            originalWidth,
            originalHeight
        )

        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(projectionMatrix, 0)

        val aspectRatio = canvasWidth.toFloat() / canvasHeight.toFloat()

        // The orthographic projection spans -aspect..aspect horizontally and -1..1 vertically. For
        // a 1080x1920 canvas that is about ±0.5625 in x.
        Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, -1f, 1f)

        val displayObject = displayObject

        if (displayObject != null) {
            val scale = 1f / layoutParams.frameBufferScaleOffset

            val widthScale = scale * layoutParams.getWidthScale(displayObject)
            val heightScale = scale * layoutParams.getHeightScale(displayObject)

            // Maps normalized 0..1 centers to -1..1, flipping y so that 0 is the top. A center of
            // (0.25, 0.25) becomes (-0.5, 0.5), and x is then multiplied by the aspect ratio.
            val displayObjectCenterX = (displayObject.normalizedCenterX * 2) - 1f
            val displayObjectCenterY = 1f - (displayObject.normalizedCenterY * 2)

            Matrix.translateM(
                modelMatrix,
                0,
                displayObjectCenterX * aspectRatio,
                displayObjectCenterY,
                0f,
            )

            // Because the matrix calls post-multiply, vertices are scaled first, then rotated,
            // then translated. The negated angle makes a positive display rotation turn clockwise
            // on screen.
            Matrix.rotateM(
                modelMatrix,
                0,
                -displayObject.rotation,
                0f,
                0f,
                1f
            ) // Rotation

            Matrix.scaleM(
                modelMatrix,
                0,
                widthScale * displayObject.scaleX,
                heightScale * displayObject.scaleY,
                1f
            )

            // 텍스처 스케일 계산
            Matrix.scaleM(
                modelMatrix,
                0,
                scaledWidth.toFloat() / originalWidth,
                scaledHeight.toFloat() / originalHeight,
                1f,
            )

            // Stretches the unit quad in x by the aspect ratio so it fills the projection's
            // -aspect..aspect width.
            Matrix.scaleM(
                modelMatrix,
                0,
                aspectRatio,
                1f,
                1f,
            )
        } else {
            Matrix.scaleM(
                modelMatrix,
                0,
                scaledWidth.toFloat() / originalWidth,
                scaledHeight.toFloat() / originalHeight,
                1f,
            )

            Matrix.scaleM(
                modelMatrix,
                0,
                aspectRatio,
                1f,
                1f,
            )
        }

        // Applied to vertices first. It removes the zoom used for the sharper scene render so the
        // on-screen size matches the unzoomed text.
        Matrix.scaleM(
            modelMatrix,
            0,
            1f / viewportRescale,
            1f / viewportRescale,
            1f,
        )

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0)

        val blendType = this.textStyle?.blendType ?: StickerItem.BlendType.NORMAL

        // Non-normal blending needs the sticker isolated in its own texture first, so it takes two
        // passes. Normal blending draws the input and the sticker in a single pass.
        if (texId != -1 && blendType != StickerItem.BlendType.NORMAL) {
            frameBuffer!!.bind()

            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

            GLES20.glViewport(0, 0, originalWidth, originalHeight)

            renderer.draw(
                stickerColorTextureId,
                mvpMatrix
            )

            // The sticker texture is kept apart from the buffer's next target so it can be sampled
            // while the blended result is drawn.
            val stickerTextureId = frameBuffer!!.unbindAndRetain()

            frameBuffer!!.bind()

            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

            GLES20.glViewport(0, 0, originalWidth, originalHeight)

            val drawer = engine.textCollageSceneProvider.getDrawer()

            drawer.setViewport(
                originalWidth,
                originalHeight
            )

            drawer.setBlendMode(
                blendType
            )

            // Both inputs already match the frame's layout, so identity matrices are used instead
            // of the sticker transform.
            drawer.draw(
                texId,
                stickerTextureId,
                GlUtil.identityMatrix,
                GlUtil.identityMatrix
            )

            val mergedEffectTextureId = frameBuffer!!.unbindAndGetTexture()

            // Hands back the retained sticker texture once the merged result has been taken.
            frameBuffer!!.unbind(stickerTextureId)

            return mergedEffectTextureId
        } else {
            frameBuffer!!.bind()

            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

            GLES20.glViewport(0, 0, originalWidth, originalHeight)

            // A texId of -1 means there is no input, so only the transformed sticker is drawn on
            // the cleared buffer.
            if (texId != -1) {
                renderer.draw(texId)
            }

            renderer.draw(
                stickerColorTextureId,
                mvpMatrix
            )

            return frameBuffer!!.unbindAndGetTexture()
        }
    }

    override fun compareTo(
        other: FrameLayer
    ): Int {
        return super<FrameLayer>.compareTo(other)
    }

    override fun release() {
        // Frees the scene by its current id before reset() clears textState, which would otherwise
        // lose the id needed to find the scene.
        engine?.textCollageSceneProvider?.releaseScene(
            textState.id
        )

        textState.reset()

        renderer.release()

        displayObject = null
    }
}
