/*
 * Draws a sticker or filter scene from the Kuru engine as one frame layer, choosing on each trim
 * change which scene id is active. setDataBeforeDraw must run first each frame: it hands over the
 * engine, frame buffer and buffer size and records the surface aspect ratio. onTrimChanged then
 * resolves the scene id for that ratio through one of two resolvers and prepares the scene, while
 * moveTrim turns the playback position into the offset fed to the engine. drawFrame renders the
 * active scene into a flexible buffer, the group frame buffer or the engine's current target,
 * optionally running one extra copy pass. The ratio-to-scene map and the active id are shared by
 * the resolvers, updateDrawLayer and release.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruEngineWrapper.VideoSequenceConfig.Param
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.stuckyi.data.sticker.SequenceSticker
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.media.model.EffectDrawAnchor.EffectDrawLayerType
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim.KuruType
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.floor
import unnamed.FrameBufferRenderer.FlexibleFrameBufferData
import unnamed.FrameLayer
import unnamed.ShaderRenderer
import unnamed.TrimChangeListener
import unnamed.TrimController

/**
 * Acts as frame layer, trim controller and trim change listener at once; useFrameBuffer picks
 * whether drawFrame binds a buffer itself, and sceneId only seeds activeSceneId and the log tag.
 */
open class KuruSceneDrawer(
    private val useFrameBuffer: Boolean = true,
    private val sceneId: Int = nextSceneId(),
) : FrameLayer, TrimController, TrimChangeListener {
    /**
     * The tag carries sceneId so log lines from several drawers can be told apart.
     */
    private val tag = "${KuruSceneDrawer::class.java.simpleName}_$sceneId"

    /**
     * Both callbacks are handed to the scene provider in prepareScene and updateScene; release
     * sets both to null.
     */
    private var onSceneStart: ((engine: KuruEngineWrapper, isPreview: Boolean) -> Unit)? = null
    private var onSceneEnd: ((engine: KuruEngineWrapper, isPreview: Boolean) -> Unit)? = null

    private var fixedRatioMode = false
    /**
     * Maps a surface aspect ratio to the scene id built for it, so a ratio seen again reuses its
     * scene; keys are Doubles, so a ratio must match exactly to hit.
     */
    private val ratioSceneIdMap = HashMap<Double, Int>()
    /**
     * Scene id used by every draw, transform and update call; starts as sceneId and is replaced by
     * the resolvers and updateDrawLayer.
     */
    private var activeSceneId = sceneId

    /**
     * Switches scene only when setDataBeforeDraw flagged a ratio change and the sticker items
     * allow ratio adjustment; getAndSet(false) consumes the flag, so a later call with the same
     * ratio keeps the current id. The engine argument is not used.
     */
    private val ratioSceneResolver = { aspectRatio: Double, engine: KuruEngineWrapper, trim: KuruSceneTrim ->
        if (ratioChangePending.getAndSet(false)) {
            if (Sticker.ratioAdjustable(trim.source.stickerItems)) {
                if (ratioSceneIdMap[aspectRatio] == null) {
                    ratioSceneIdMap[aspectRatio] = nextSceneId()
                }
                activeSceneId = ratioSceneIdMap[aspectRatio]!!
            }
        }
        activeSceneId
    }

    /**
     * Treats the intensity stored on the active scene as the ratio it was prepared for, since
     * onTrimChanged writes aspectRatio there. Zero means not prepared yet: an existing scene for
     * these items at this ratio is looked up, else a new id is taken. An equal value keeps the
     * current id, and any other value is handled as a ratio switch.
     */
    private val defaultSceneResolver: (Double, KuruEngineWrapper, KuruSceneTrim) -> Int = { aspectRatio, engine, trim ->
        if (engine.effectSceneProvider.getIntensity(activeSceneId) == 0.0 ||
            engine.effectSceneProvider.getIntensity(activeSceneId) == aspectRatio
        ) {
            if (engine.effectSceneProvider.getIntensity(activeSceneId) == 0.0) {
                // With no stickerId nothing is resolved and activeSceneId stays as it was.
                trim.source.stickerId?.let { stickerId ->
                    val itemIds = Sticker.stringItemIds(
                        Sticker.stickerItemsBySurfaceRatio(trim.source.stickerItems, aspectRatio),
                    )
                    val existingIntensity = engine.effectSceneProvider.getIntensityForItems(stickerId, itemIds)
                    // A scene for the same items built at another ratio is released with its
                    // siblings, and its map entry dropped, before this ratio is bound. Example:
                    // items built at 0.5625 and now drawn at 1.0 release the 0.5625 scenes.
                    if (existingIntensity != 0.0 && existingIntensity != aspectRatio) {
                        engine.effectSceneProvider.releaseMatching(stickerId, existingIntensity)
                    }

                    if (ratioSceneIdMap[existingIntensity] != null) {
                        ratioSceneIdMap.remove(existingIntensity)
                    }

                    if (ratioSceneIdMap[aspectRatio] == null) {
                        ratioSceneIdMap[aspectRatio] = trim.source.stickerId?.let { stickerId ->
                            val stickerItemIds = Sticker.stringItemIds(
                                Sticker.stickerItemsBySurfaceRatio(trim.source.stickerItems, aspectRatio),
                            )
                            engine.effectSceneProvider.findSceneIdForItems(stickerId, stickerItemIds, aspectRatio)
                        } ?: nextSceneId()
                    }
                    activeSceneId = ratioSceneIdMap[aspectRatio]!!
                }
            }
        } else {
            // 비율 전환 - 기존 장면 해제
            val currentIntensity = engine.effectSceneProvider.getIntensity(activeSceneId)
            engine.effectSceneProvider.releaseScene(activeSceneId)

            // 형제관계에 있는 모든 장면을 해제한다.
            trim.source.stickerId?.let { engine.effectSceneProvider.releaseMatching(it, currentIntensity) }

            if (ratioSceneIdMap[aspectRatio] != null) {
                activeSceneId = ratioSceneIdMap[aspectRatio]!!
            }

            // Removing the old ratio's entry means returning to that ratio later looks a scene up
            // again instead of reusing the released id.
            if (ratioSceneIdMap[currentIntensity] != null) {
                ratioSceneIdMap.remove(currentIntensity)
            }

            if (ratioSceneIdMap[aspectRatio] == null) {
                ratioSceneIdMap[aspectRatio] = trim.source.stickerId?.let { stickerId ->
                    val stickerItemIds = Sticker.stringItemIds(
                        Sticker.stickerItemsBySurfaceRatio(trim.source.stickerItems, aspectRatio),
                    )
                    engine.effectSceneProvider.findSceneIdForItems(stickerId, stickerItemIds, aspectRatio)
                } ?: nextSceneId()
            }
            activeSceneId = ratioSceneIdMap[aspectRatio]!!
        }
        activeSceneId
    }
    /**
     * Starts as the default resolver; setFixedRatioMode and setRatioResolverEnabled swap it.
     */
    private var sceneResolver: (Double, KuruEngineWrapper, KuruSceneTrim) -> Int = defaultSceneResolver

    /**
     * Last transform accepted by setTransform, kept so renderFilterScene can reapply it after
     * rendering.
     */
    private var translateX = 0f
    private var translateY = 0f
    private var scaleX = 1f
    private var scaleY = 1f
    private var rotation = 0f

    private var humanDetector: EngineLifecycle? = null
    private var flexibleBuffer: FlexibleFrameBufferData? = null

    /**
     * Sequence parameters passed to the seekEnableEx calls in drawFrame; null again after
     * clearSequenceConfig.
     */
    private var sequenceConfig: Param? = null

    override fun getOrder(): Int = 0
    /**
     * Exposed through isTrimming and setTrimming; release sets it to true.
     */
    private var needsReset = false
    private var frameBuffer: GroupFrameBuffer? = null
    private var engine: KuruEngineWrapper? = null

    /**
     * Width divided by height of the last buffer size; 0.0 until the first setDataBeforeDraw.
     */
    private var aspectRatio = 0.0
    /**
     * Set by moveTrim and passed as the first argument of every seekEnableEx call.
     */
    private var trimUpdated = false

    private var drawLayerType: EffectDrawLayerType? = null
    private var drawLayerParam: Int? = null

    private var lastTimestamp = 0L
    private var inputSize = SizeCompat(0, 0)
    private var outputSize = SizeCompat(0, 0)
    private var bufferSize = Size()

    /**
     * Atomic flag written in setDataBeforeDraw and read-and-cleared by ratioSceneResolver.
     */
    private val ratioChangePending = AtomicBoolean(false)

    /**
     * Decides which provider getSceneProvider returns; set from the trim in onTrimChanged and
     * reset to NONE by release.
     */
    private var kuruType: KuruSceneTrim.KuruType = KuruSceneTrim.KuruType.NONE

    /**
     * -1.0 marks that no position was set since construction or release; moveTrim then starts from
     * 0.0 and getKuruTrimTime reads it as -1.
     */
    private var trimOffsetMs: Double = -1.0

    private val renderer = ShaderRenderer(false)

    /**
     * FILTER scenes live in the filter provider; every other type, NONE included, uses the effect
     * provider.
     */
    private fun getSceneProvider(engine: KuruEngineWrapper, kuruType: KuruType) = when (kuruType) {
        KuruType.FILTER -> engine.filterSceneProvider
        else -> engine.effectSceneProvider
    }

    /**
     * Draws [textureId] through [renderer] into [frameBuffer] at the given size and
     * returns the resulting texture, restoring the previous sizes afterwards.
     */
    private fun renderIntoBuffer(
        textureId: Int,
        width: Int,
        height: Int,
    ): Int {
        // Without a frame buffer the input texture is returned unchanged and nothing is drawn.
        val buffer = frameBuffer ?: return textureId

        // Save current sizes
        val prevFbWidth = buffer.width
        val prevFbHeight = buffer.height
        val prevRdrWidth = renderer.width
        val prevRdrHeight = renderer.height

        // Resize FBO to the requested dimensions
        buffer.onOutputSizeChanged(width, height)

        buffer.bind()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        renderer.draw(textureId)
        val result = buffer.unbindAndGetTexture()

        // Restore previous sizes
        renderer.setViewport(prevRdrWidth, prevRdrHeight)
        // Restoring both sizes leaves buffer and renderer as the caller had them, so this extra
        // pass does not change the sizes later frames use.
        buffer.onOutputSizeChanged(prevFbWidth, prevFbHeight)

        return result
    }

    override fun setSize(size: SizeCompat) = Unit

    /**
     * Reports the size set by setPreviewSize; getInputSize in turn reports the size set by
     * setDisplaySize, onSizeChanged or setViewport.
     */
    override fun getOutputSize(): SizeCompat = inputSize

    /**
     * Releases scenes from the provider matching kuruType: every id in the ratio map when it has
     * entries, otherwise only the active id. Afterwards kuruType is NONE and the offset is back at
     * -1.0.
     */
    override fun release() {
        when (kuruType) {
            KuruType.FILTER ->
                if (ratioSceneIdMap.isNotEmpty()) {
                    ratioSceneIdMap.values.forEach { sceneId ->
                        engine?.filterSceneProvider?.releaseScene(sceneId)
                    }
                } else {
                    engine?.filterSceneProvider?.releaseScene(activeSceneId)
                }

            else ->
                if (ratioSceneIdMap.isNotEmpty()) {
                    ratioSceneIdMap.values.forEach { sceneId ->
                        engine?.effectSceneProvider?.releaseScene(sceneId)
                    }
                } else {
                    engine?.effectSceneProvider?.releaseScene(activeSceneId)
                }
        }
        kuruType = KuruSceneTrim.KuruType.NONE
        trimOffsetMs = -1.0
        renderer.release()
        // After release, isTrimming reports true until setTrimming(false) is called.
        setTrimming(true)
        onSceneStart = null
        onSceneEnd = null
        Log.d(tag, "release $activeSceneId")
    }

    override fun isTrimming(): Boolean = needsReset

    override fun onSizeChanged(
        width: Int,
        height: Int,
    ) {
        setDisplaySize(SizeCompat(width, height))
    }

    fun clearSequenceConfig() {
        sequenceConfig = null
    }

    fun setOnSceneEnd(onSceneEnd: ((engine: KuruEngineWrapper, isPreview: Boolean) -> Unit)?) {
        this.onSceneEnd = onSceneEnd
    }

    fun setOnSceneStart(onSceneStart: ((engine: KuruEngineWrapper, isPreview: Boolean) -> Unit)?) {
        this.onSceneStart = onSceneStart
    }

    override fun getInputSize(): SizeCompat = outputSize

    override fun setTrimming(x: Boolean) {
        needsReset = x
    }

    override fun setViewport(
        width: Int,
        height: Int,
    ) {
        setDisplaySize(SizeCompat(width, height))
    }

    fun setFrameBuffer(frameBuffer: GroupFrameBuffer?) {
        this.frameBuffer = frameBuffer
    }

    override fun setRotation(rotation: Rotation) = Unit

    /**
     * Wraps the values into the parameter object read by drawFrame's seekEnableEx calls until
     * clearSequenceConfig runs.
     */
    fun setSequenceConfig(
        sequenceSticker: SequenceSticker,
        remainingTimeUs: Long,
        totalDurationUs: Int,
    ) {
        sequenceConfig = Param(sequenceSticker, remainingTimeUs, totalDurationUs)
    }

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    /**
     * No-op until setDataBeforeDraw supplied an engine; otherwise updates the active scene in the
     * provider chosen by the current kuruType.
     */
    fun updateStickerItems(
        contentPath: String,
        stickerItems: List<StickerItem>,
    ) {
        val engine = engine ?: return
        engine.let {
            val sceneProvider = getSceneProvider(engine, kuruType)
            sceneProvider.updateScene(activeSceneId, contentPath, stickerItems, it, onSceneStart, onSceneEnd)
        }
    }

    /**
     * Rebuilds the scene when the draw layer type changes, or when a PIP_FIT parameter changes.
     * Filter scenes, non-Kuru trims and trims without detection are ignored, and the first call or
     * one with the same type only records type and parameter.
     */
    fun updateDrawLayer(
        trim: Trim<*>,
        type: EffectDrawLayerType?,
        layerParam: Int? = null,
    ) {
        val engine = engine ?: return
        if (kuruType == KuruType.FILTER) return

        val kuruTrim = trim as? KuruSceneTrim ?: return

        if (!kuruTrim.needDetection()) return

        if (drawLayerType == null || drawLayerType == type) {
            if (drawLayerType == EffectDrawLayerType.PIP_FIT &&
                type == EffectDrawLayerType.PIP_FIT &&
                drawLayerParam != layerParam
            ) {
                // PIP_FIT 파라미터만 바뀐 경우에도 장면을 다시 만든다.
            } else {
                drawLayerType = type
                drawLayerParam = layerParam
                return
            }
        }

        // 레이어 타입이 변경된 경우: 기존 장면을 해제하고 현재 비율의 장면 ID를 사용한다.
        val currentIntensity = engine.effectSceneProvider.getIntensity(activeSceneId)

        // 기존 장면 해제
        engine.effectSceneProvider.releaseScene(activeSceneId)

        // 형제관계에 있는 모든 장면을 해제한다.
        kuruTrim.source.stickerId?.let { stickerId ->
            engine.effectSceneProvider.releaseMatching(stickerId, currentIntensity)
        }

        // Dropping the old entry matters when the scene was built at the current ratio: the entry
        // is removed and the lookup below assigns a fresh id. Example: intensity 0.5625 with
        // aspectRatio 0.5625 gives a new id.
        if (ratioSceneIdMap[currentIntensity] != null) {
            ratioSceneIdMap.remove(currentIntensity)
        }

        if (ratioSceneIdMap[aspectRatio] == null) {
            ratioSceneIdMap[aspectRatio] = nextSceneId()
        }

        // The new id is not prepared here; prepareScene is called from onTrimChanged.
        activeSceneId = ratioSceneIdMap[aspectRatio]!!

        drawLayerType = type
        drawLayerParam = layerParam
    }

    /**
     * Renders the active scene and returns the texture id holding the result.
     */
    override fun drawFrame(
        textureId: Int,
        timestamp: Long,
    ): Int {
        // The input texture is returned unchanged when there is no engine, no scene, no pending
        // items or an invalid scene.
        val engine = engine ?: return textureId
        val sceneProvider = getSceneProvider(engine, kuruType)
        val scene = sceneProvider.getScene(activeSceneId) ?: return textureId
        val stickerItems = sceneProvider.getPendingItems(activeSceneId) ?: emptyList()

        if (stickerItems.isEmpty()) {
            Log.w(tag, "effectScene stickerItems is null id : $sceneId")
            return textureId
        }

        // Only the first item's owner is checked for post alpha blending.
        val hasOpaqueBackgroundFilter = stickerItems.firstOrNull()?.owner?.postAlphaBlend == true

        // Each path keeps the same order: bind target, set viewport, point the engine's buffer
        // cache at the target, seek, render, notify end, unbind. frameBuffer must be non-null
        // here, since every path dereferences it.
        if (scene.isValid) {
            val first = stickerItems.firstOrNull()
            val distortionSupported = first?.owner?.hasOwnUniDistortion == true
            val stickerId = stickerItems.first().owner.stickerId
            // getKuruTrimTime yields -1 when no position was set since release, and that case
            // seeks to 0. Example: offset 750.0 floors to 0.0.
            val int = if (getKuruTrimTime() == -1.0f) 0.0f else getKuruTrimTime()
            // The detector gets bufferSize even when a flexible buffer with its own size is used.
            humanDetector
                ?.humanDetection
                ?.updateSize(bufferSize.width, bufferSize.height)

            // A flexible buffer, when supplied, takes priority and returns from inside let;
            // otherwise the group frame buffer at bufferSize is used.
            if (useFrameBuffer) {
                flexibleBuffer?.let { buffer ->
                    // Draw to frame buffer
                    val fb =
                        frameBuffer!!.bindFlexibleFrameBuffer(
                            buffer.frameBufferKey,
                            buffer.width,
                            buffer.height,
                        )
                    GLES20.glViewport(0, 0, buffer.width, buffer.height)

                    // set the scene's target frame buffer
                    engine.bufferCache.setSceneFlexibleFrameBufferByKey(buffer.frameBufferKey)
                    engine.seekEnableEx(
                        trimUpdated,
                        int,
                        stickerId,
                        videoSequenceConfigParam = sequenceConfig,
                        needUpdateEngineElapsedTime = true,
                    )
                    if (distortionSupported) {
                        scene.renderSceneWithOwnDistortion(textureId, buffer.width, buffer.height)
                    } else {
                        scene.renderScene(textureId, buffer.width, buffer.height)
                    }
                    engine.notifyEndOfRenderStickerConfig()
                    frameBuffer!!.unbindFlexibleFrameBuffer()

                    // Post alpha blending: draw the result once more through the frame buffer.
                    return if (hasOpaqueBackgroundFilter) {
                        renderIntoBuffer(fb, buffer.width, buffer.height)
                    } else {
                        fb
                    }
                }

                frameBuffer!!.bind()
                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)

                // set the scene's target frame buffer
                engine.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)

                engine.seekEnableEx(
                    trimUpdated,
                    int,
                    stickerId,
                    videoSequenceConfigParam = sequenceConfig,
                    needUpdateEngineElapsedTime = true,
                )

                if (distortionSupported) {
                    scene.renderSceneWithOwnDistortion(textureId, bufferSize.width, bufferSize.height)
                } else {
                    scene.renderScene(textureId, bufferSize.width, bufferSize.height)
                }

                engine.notifyEndOfRenderStickerConfig()

                val result = frameBuffer!!.unbindAndGetTexture()

                return if (hasOpaqueBackgroundFilter) {
                    renderIntoBuffer(result, bufferSize.width, bufferSize.height)
                } else {
                    result
                }
            } else {
                // the scene frame buffer is the frame buffer's texture
                engine.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)

                // Nothing is bound or unbound on this path, and the method ends by returning the
                // input textureId, leaving the output wherever the engine's target points.
                engine.seekEnableEx(
                    trimUpdated,
                    int,
                    stickerId,
                    videoSequenceConfigParam = sequenceConfig,
                    needUpdateEngineElapsedTime = true,
                )

                if (distortionSupported) {
                    scene.renderSceneWithOwnDistortion(textureId, bufferSize.width, bufferSize.height)
                } else {
                    scene.renderScene(textureId, bufferSize.width, bufferSize.height)
                }

                engine.notifyEndOfRenderStickerConfig()
            }
        }
        return textureId
    }

    /**
     * Converts the playback position into trimOffsetMs relative to the anchor's start in the world
     * timeline, scales it by the sticker speed factor and flags the trim as updated.
     */
    override fun moveTrim(
        position: Long,
        anchor: Anchor,
        source: TrimSource,
    ) {
        // Equal positions count as forward; only a smaller position than the last call counts as
        // backward.
        val forward = position >= lastTimestamp
        lastTimestamp = position

        // fold returns customSpeedFactor for a non-empty item list and 1.0 for an empty one.
        val speedFactor = if (source is KuruSceneTrim.Source) {
            source.stickerItems.fold(1.0f) { _, _ -> source.customSpeedFactor }
        } else 1.0f
        // Previous offset, floored to whole thousands by getKuruTrimTime and divided back by the
        // speed factor; used when moving forward near the template end.
        val beforeTrimOffsetMs = getKuruTrimTime() / speedFactor * 1000.0
        // The first call after construction or release, and any cover trim, start at 0.0 instead
        // of the relative position.
        trimOffsetMs =
            if (trimOffsetMs != -1.0 && !((source as? KuruSceneTrim.Source)?.isCoverTrim ?: false)) {
                (position - anchor.startPresentationTimeUsInWorld).toDouble()
            } else {
                0.0
            }

        // Near the end of a template, align the offset to whole frames.
        if (((source as? KuruSceneTrim.Source)?.isTemplate) == true &&
            trimOffsetMs + 5 * TrimConstant.ONE_FRAME_DURATION > anchor.duration
        ) {
            // Within five frame durations of the end, limit snaps the offset down to whole frames
            // after removing the duration's remainder; moving forward keeps the previous offset if
            // it already lies past that limit, so the offset does not step back.
            val timesParts = TrimConstant.ONE_FRAME_DURATION / 1000
            val offsetDuration = anchor.duration % TrimConstant.ONE_FRAME_DURATION
            val limit =
                (
                    ((trimOffsetMs.toLong() - offsetDuration) / TrimConstant.ONE_FRAME_DURATION) *
                        timesParts * 1000
                ).toDouble()

            trimOffsetMs = if (forward && beforeTrimOffsetMs > limit) beforeTrimOffsetMs else limit
        }

        // Speed scaling applies on every path, the aligned one included. Example: offset 1000.0 at
        // factor 2.0 becomes 2000.0.
        trimOffsetMs *= speedFactor.toDouble()
        trimUpdated = true
    }

    /**
     * Floors the offset divided by 1000. Example: 2500.0 gives 2.0, and the -1.0 sentinel gives
     * floor(-0.001), which is -1.0.
     */
    private fun getKuruTrimTime(): Float = floor(trimOffsetMs / 1000.0).toFloat()

    /**
     * Must run before drawing and before onTrimChanged, as both read the engine, frame buffer and
     * aspect ratio set here.
     */
    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        shouldResetTransition: Boolean,
        humanDetector: EngineLifecycle?,
        flexibleBuffer: FlexibleFrameBufferData?,
    ) {
        this.engine = engine
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize
        this.humanDetector = humanDetector
        this.flexibleBuffer = flexibleBuffer

        // Example: 1080x1920 gives 0.5625. A zero height gives an infinite or NaN ratio.
        val ratio = bufferSize.width.toDouble() / bufferSize.height.toDouble()
        // The pending flag is written only on a ratio change, so shouldResetTransition on a frame
        // with an unchanged ratio has no effect.
        if (aspectRatio != ratio) {
            aspectRatio = ratio
            ratioChangePending.set(shouldResetTransition)
        }
    }

    /**
     * Ignored while fixed ratio mode is on, which keeps the ratio resolver in place.
     */
    fun setRatioResolverEnabled(enabled: Boolean) {
        if (fixedRatioMode) return
        sceneResolver = if (enabled) ratioSceneResolver else defaultSceneResolver
    }

    /**
     * The trim's kuruType is taken first, because getSceneProvider and release depend on it.
     */
    override fun onTrimChanged(
        trim: Trim<*>,
        position: Long,
    ) {
        val engine = engine ?: return

        if (trim is KuruSceneTrim) {
            kuruType = trim.source.kuruType

            // For detection trims, faces are disabled when the render config reports detected as
            // false and enabled when it is true or null; other trims also clear segmentation data.
            if (trim.needDetection()) {
                if (this.engine?.mRenderConfig
                        ?.detected == false
                ) {
                    this.engine?.run {
                        mRenderConfig.disableAllFaces()
                        updateRenderConfig()
                    }
                } else {
                    this.engine?.run {
                        mRenderConfig.ableAllFaces()
                        updateRenderConfig()
                    }
                }
            } else {
                this.engine?.run {
                    mRenderConfig.disableAllFaces()
                    updateRenderConfig()
                    clearSegmentationData()
                }
            }

            val sceneProvider = getSceneProvider(engine, kuruType)
            activeSceneId = sceneResolver.invoke(aspectRatio, engine, trim)

            // The aspect ratio is stored as intensity in both providers; defaultSceneResolver
            // reads it back to tell which ratio a scene was built for.
            engine.effectSceneProvider.setIntensity(activeSceneId, aspectRatio)
            engine.filterSceneProvider.setIntensity(activeSceneId, aspectRatio)

            sceneProvider.prepareScene(activeSceneId, trim, aspectRatio, engine, onSceneStart, onSceneEnd)
        } else {
            // Non-Kuru trims keep the active id and only refresh its stored ratio and the render
            // config.
            engine.effectSceneProvider.setOrCreateIntensity(activeSceneId, aspectRatio)
            this.engine?.updateRenderConfig()
        }
    }

    /**
     * Without an engine or scene nothing is cached, so renderFilterScene keeps reapplying the
     * previous transform.
     */
    fun setTransform(
        x: Float,
        y: Float,
        scaleX: Float,
        scaleY: Float,
        rotation: Float,
    ) {
        val engine = engine ?: return

        val sceneProvider = getSceneProvider(engine, kuruType)
        val scene = sceneProvider.getScene(activeSceneId) ?: return

        this.translateX = x
        this.translateY = y
        this.scaleX = scaleX
        this.scaleY = scaleY
        this.rotation = rotation
        scene.transform(x, y, scaleX, scaleY, rotation)
    }

    /**
     * Enabling selects the ratio resolver and locks it against setRatioResolverEnabled; disabling
     * returns to the default resolver.
     */
    fun setFixedRatioMode(enabled: Boolean) {
        fixedRatioMode = enabled
        sceneResolver = if (enabled) ratioSceneResolver else defaultSceneResolver
    }

    /**
     * Runs only when the active scene has a background; renders into the shared filter group frame
     * buffer resized to outWidth by outHeight, seeking without sequence config.
     */
    fun renderFilterScene(
        textureId: Int,
        timestamp: Long,
        outWidth: Int,
        outHeight: Int,
    ) {
        val engine = engine ?: return
        val sceneProvider = getSceneProvider(engine, kuruType)

        if (sceneProvider.hasBackground(activeSceneId)) {
            val stickerItems = sceneProvider.getPendingItems(activeSceneId) ?: return
            if (stickerItems.isEmpty()) return

            val scene = sceneProvider.getScene(activeSceneId) ?: return
            val stickerId = stickerItems.first().owner.stickerId
            val int = if (getKuruTrimTime() == -1.0f) 0.0f else getKuruTrimTime()

            GroupFrameBuffer.getFilterGroupFrameBuffer().onOutputSizeChanged(outWidth, outHeight)

            GroupFrameBuffer.getFilterGroupFrameBuffer().bind()
            GLES20.glViewport(0, 0, outWidth, outHeight)

            // set the scene's target frame buffer
            engine.bufferCache.setSceneFrameBuffer(GroupFrameBuffer.getFilterGroupFrameBuffer().textureId)

            engine.seekEnableEx(trimUpdated, int, stickerId)

            scene.renderScene(textureId, outWidth, outHeight)

            // The returned texture id is not kept; the output stays in the filter group frame
            // buffer.
            GroupFrameBuffer.getFilterGroupFrameBuffer().unbindAndGetTexture()

            // The cached transform is reapplied to the scene after this pass.
            scene.transform(translateX, translateY, scaleX, scaleY, rotation)
        }
    }

    companion object {
        /**
         * The counter is shared by all instances, including the value taken for each default
         * constructor argument.
         */
        private val sceneCounter = AtomicInteger()

        /**
         * Hashes a name carrying the next counter value, so each call hashes a different string.
         */
        fun nextSceneId(): Int = "KuruSceneDrawer${sceneCounter.getAndIncrement()}".hashCode()
    }
}
