/*
 * Composites one extra input texture onto a frame through the Kuru engine's multi-input feature,
 * but only while the current presentation time falls inside a group trim that holds a
 * KuruSceneTrim. onTrimChanged and moveTrim keep groupTrim, presentationTime and trimActive in
 * step, and drawMultiInput reads them on each frame. setDataBeforeDraw must supply the engine
 * wrapper and frame buffer first, or drawMultiInput returns its input unchanged. drawMultiInput
 * draws the scene into the shared frame buffer and keeps that texture in binder while it is
 * composited with the original. It then releases the kept texture and restores the buffer size.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.util.Log
import androidx.annotation.Keep
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.ShaderRenderer
import unnamed.TrimChangeListener
import unnamed.TrimController
import unnamed.GlUtil

/**
 * trackType is sent to the engine as a string property, and motionTrim is read only here to choose
 * the scene id.
 */
class KuruMultiInputDrawerChain(
    private val trackType: TrackType,
    motionTrim: GroupTrim?,
) : FrameLayer, TrimController, TrimChangeListener {
    private val order: Int = 0
    override fun getOrder(): Int = order

    private var ready = false

    private var engineWrapper: KuruEngineWrapper? = null
    private var frameBuffer: GroupFrameBuffer? = null

    // Blend drawer for blendType != null
    private var blendDrawer: ShaderDrawer? = null

    // Normal drawer for blendType == null
    private var normalDrawer: ShaderRenderer? = null

    /**
     * Built once in init and reused for every frame; all trim, size and draw calls are forwarded
     * to it.
     */
    private val drawer: KuruSceneDrawer

    // Scene 트림 정보 - onTrimChanged에서 업데이트됨
    private var groupTrim: GroupTrim? = null
    /**
     * Stays null until the first moveTrim, so onTrimChanged cannot activate the trim before then.
     */
    private var presentationTime: Long? = null
    /**
     * Gates drawMultiInput: true only when a scene trim exists and the last presentation time lies
     * inside the group trim's anchor.
     */
    private var trimActive = false
    private var trimDuration = 0L

    private var inputSize = SizeCompat(0, 0)
    private var outputSize = SizeCompat(0, 0)

    /**
     * -1 is a first-call marker: the first moveTrim sets 0, and later calls store elapsed
     * milliseconds, e.g. time 2,500,000 with anchor start 1,000,000 gives 1500f.
     */
    private var progress = -1f

    // frame buffer로 unbind하지 않음으로써 texture id가 release 되지 않도록 보관수단
    private val binder = mutableSetOf<Int>()

    @Keep
    enum class TrackType(val kuruValue: String) {
        MAIN("main"),
        PIP("pip"),
    }

    init {
        val rotationList = ArrayList<Rotation>()
        val rotation = Rotation.NORMAL
        val initialSize = SizeCompat(0, 0)
        val idx = Size()

        // GroupTrim에서 KuruSceneTrim 찾기
        val sceneTrim = motionTrim.findSceneTrim()
        // Reuses the prepared scene id of the KuruSceneTrim when one exists, otherwise asks
        // KuruSceneDrawer for a new id.
        val sceneId = sceneTrim?.preparedSceneId ?: KuruSceneDrawer.nextSceneId()

        this.drawer = KuruSceneDrawer(false, sceneId).also { d ->
            d.setOnSceneStart { eng, _ -> eng?.setStringPropertyConfig("trackType", trackType.kuruValue) }
            d.setFixedRatioMode(true)
        }
    }

    /**
     * GroupTrim에서 KuruSceneTrim을 찾습니다.
     */
    private fun GroupTrim?.findSceneTrim(): KuruSceneTrim? =
        this?.source?.trimList?.filterIsInstance<KuruSceneTrim>()?.firstOrNull()

    /**
     * Every retained texture id is unbound through the current frame buffer; if frameBuffer is
     * null the ids are simply dropped.
     */
    private fun unbindAll() {
        binder.forEach { frameBuffer?.unbind(it) }
        binder.clear()
    }

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun getOutputSize(): SizeCompat = inputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    /**
     * A trim that is not a GroupTrim clears groupTrim, which finds no scene trim and so
     * deactivates drawing.
     */
    override fun onTrimChanged(trim: Trim<*>, duration: Long) {
        this.groupTrim = trim as? GroupTrim
        this.trimDuration = duration
        val sceneTrim = groupTrim.findSceneTrim()
        val t = presentationTime
        trimActive = sceneTrim != null && t != null && trim.anchor.contains(t)

        // KuruSceneDrawer에 트림 변경 알림
        if (trimActive) {
            // The !! holds because trimActive is true only when sceneTrim is non-null.
            drawer.onTrimChanged(sceneTrim!!, duration)
        }
    }

    override fun setDataBeforeDraw(
        engineWrapper: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        fixedRatio: Boolean,
        lifecycle: EngineLifecycle?,
        data: FrameBufferRenderer.FlexibleFrameBufferData?,
    ) {
        this.engineWrapper = engineWrapper
        this.frameBuffer = frameBuffer
        drawer.setDataBeforeDraw(engineWrapper, frameBuffer, bufferSize, fixedRatio, lifecycle)
    }

    override fun moveTrim(presentationTimeUs: Long, anchor: Anchor, source: TrimSource) {
        this.presentationTime = presentationTimeUs
        val sceneTrim = groupTrim.findSceneTrim()
        val wasActive = trimActive
        // The drawer is notified only on an inactive-to-active change, using the duration saved by
        // the last onTrimChanged.
        trimActive = sceneTrim != null && groupTrim?.anchor?.contains(presentationTimeUs) == true
        if (trimActive && !wasActive) {
            drawer.onTrimChanged(sceneTrim!!, trimDuration)
        }
        this.progress = if (progress == -1f) {
            0f
        } else {
            ((presentationTimeUs - anchor.startPresentationTimeUsInWorld) / 1000).toFloat()
        }
        // The drawer receives every move, even while the trim is inactive.
        drawer.moveTrim(presentationTimeUs, anchor, source)
    }

    override fun getInputSize(): SizeCompat = outputSize

    /**
     * Both this and onSizeChanged update outputSize before forwarding the size to the drawer.
     */
    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        drawer.setViewport(width, height)
    }

    override fun isTrimming(): Boolean = ready

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        drawer.onSizeChanged(width, height)
    }

    override fun setRotation(rotation: Rotation) {
    }

    override fun setTrimming(trimming: Boolean) {
    }

    override fun setSize(size: SizeCompat) {
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        return texId
    }

    /**
     * Retained textures are unbound before the drawers are released; either shader drawer may
     * still be null if drawMultiInput never created it.
     */
    override fun release() {
        unbindAll()
        drawer.release()
        blendDrawer?.release()
        normalDrawer?.release()
        Log.d(TAG, "release")
    }

    /**
     * [texId]를 기반으로 FrameBuffer에 그려지도록 하고, texture를 반환합니다.
     */
    fun drawMultiInput(timestamp: Long, texId: Int, inputBufferSize: SizeCompat, param: MultiInputParam): Int {
        // Outside the scene trim the input texture passes through untouched.
        if (!trimActive) return texId
        unbindAll()
        val trim = groupTrim ?: return texId
        val eng = engineWrapper ?: return texId
        val fb = frameBuffer ?: return texId
        // The shared buffer is resized to the input size for this pass, so its original size is
        // saved for the restore at the end.
        val origin = SizeCompat(fb.width, fb.height)
        fb.onOutputSizeChanged(inputBufferSize.width, inputBufferSize.height)

        // KuruEngine > Canvas > Anchor 및 Scene의 Progress 업데이트
        // trim 범위 밖이면 0f~1f로 제한
        val t = presentationTime ?: 0L
        // Example: anchor start 1,000,000, duration 2,000,000 and time 1,500,000 give 0.25; a time
        // before the start clamps to 0.
        val motionProgress = ((t - trim.anchor.startPresentationTimeUsInWorld).toFloat() / trim.anchor.duration).coerceIn(0f, 1f)

        fb.bind() // early return 주의

        // 3. framebuffer에 multi input 적용
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, inputBufferSize.width, inputBufferSize.height)

        // The extra texture is registered with the engine under param.name.
        eng.setMultiInputFrameByName(param.name, param.texId)

        // Kuru engine properties
        eng.setNumberPropertyConfig("motionProgress", motionProgress)
        eng.setNumberPropertyConfig("targetCenterX", param.translateX)
        eng.setNumberPropertyConfig("targetCenterY", param.translateY)
        eng.setNumberPropertyConfig("targetScale", param.scale)
        eng.setNumberPropertyConfig("targetRotation", param.rad)
        eng.setStringPropertyConfig("trackType", trackType.kuruValue)

        // 4. framebuffer에 scene drawer로 그리기
        val textureId = fb.textureId
        // The scene renders using the frame buffer's own texture as its target input.
        drawer.drawFrame(textureId, timestamp)

        // 5. framebuffer 결과 texture를 보관
        val newTexId = fb.unbindAndRetain() // drawMultiInput에서 return하지 않는 한 unbind() 호출 최대한 지양
        // Kept in binder so that unbindAll releases it once compositing is done.
        binder.add(newTexId)

        // 6. draw: 1 > 2 blend 2 > 3 blend
        fb.bind()
        // With no blend type, the original is drawn and the scene texture is drawn over it;
        // otherwise the blend drawer combines both with the chosen mode and identity matrices.
        if (param.blendType == null) {
            updateOrInit(
                renderable = normalDrawer,
                width = inputBufferSize.width,
                height = inputBufferSize.height,
            ) {
                // The factory lambda creates the renderer and caches it in the field for later
                // frames.
                ShaderRenderer(false).also { normalDrawer = it }
            }
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, inputBufferSize.width, inputBufferSize.height)
            normalDrawer!!.draw(texId)
            normalDrawer!!.draw(newTexId)
        } else {
            updateOrInit(
                renderable = blendDrawer,
                width = inputBufferSize.width,
                height = inputBufferSize.height,
            ) {
                ShaderDrawer(false).also { blendDrawer = it }
            }
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, inputBufferSize.width, inputBufferSize.height)
            blendDrawer!!.setBlendMode(param.blendType)
            blendDrawer!!.draw(texId, newTexId, GlUtil.identityMatrix, GlUtil.identityMatrix)
        }

        // 8. 결과 texId 반환 및 binder 비우기
        val resultId = fb.unbindAndGetTexture()
        unbindAll()
        fb.onOutputSizeChanged(origin.width, origin.height)
        return resultId // 이 출력값은 release 되지 않아야 함에 유의
    }

    /**
     * The texture is bound by name, and the translate, scale and rad values become engine number
     * properties for each frame.
     */
    @Keep
    data class MultiInputParam(
        val texId: Int,
        val name: String,
        val blendType: StickerItem.BlendType?,
        val translateX: Float,
        val translateY: Float,
        val scale: Float,
        val rad: Float,
    )

    /**
     * 현재 Scene 트림이 유효한 시간 범위 내에 있는지 확인합니다.
     */
    fun isTrimActive(): Boolean = trimActive

    companion object {
        private val TAG = KuruMultiInputDrawerChain::class.java.simpleName
    }
}
