/*
 * Renders one output frame by passing a texture id through a chain of GPU drawing passes, each
 * pass's result texture becoming the next pass's input. The host must call apply to hand over the
 * engine, frame buffers and beauty settings, and setSurfaceSizes/setPreviewActive to describe the
 * target surfaces, before drawFrame runs. drawFrame sizes the frame from the decoder expression,
 * runs the main expressions, then (when the decoder draws with a MediaFrameDrawer) crops and
 * composes layers, then runs the secondary expressions and an optional post-processing pass.
 * drawExpression configures the shared engine and each drawer for a single pass, and shared fields
 * such as filterApplied and the frame sizes carry state between passes.
 */
package unnamed

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.SequenceDrawable
import com.fendezo.common.beauty.BeautyManager

class TrimRenderer(
    override val drawerExpressions: List<DrawerTrimExpression>,
    private val secondaryExpressions: List<DrawerTrimExpression>? = null,
    private val postProcessor: GlFilterRenderer? = null
) : GroupDrawerTrimExpression, BeautyRenderer, SurfaceAware {

    /**
     * Replaced by a copy in setSurfaceSizes, while setPreviewActive mutates previewActive in
     * place.
     */
    private var surfaceState = SurfaceState()
    private val buffers = BufferSet()
    /**
     * Both Size objects are mutated through set rather than replaced, so every reader sees the
     * latest sizes within a frame.
     */
    private val frameSize = FrameSize()

    private var kuruEngine: KuruEngineWrapper? = null
    private var engineHost: EngineLifecycle? = null

    private var filterApplied = false
    private var beautyManager: BeautyManager? = null
    private var beautyEnabled = false

    /**
     * The first expression whose trim is of Decoder type, or null; when null, drawFrame skips
     * decoder sizing and the whole MediaFrameDrawer composition stage.
     */
    private val decoderExpression: DrawerTrimExpression? =
        drawerExpressions.firstOrNull { it.trim.type == TrimType.Decoder }

    /**
     * Only stores references; drawExpression dereferences kuruEngine with !!, so this must run
     * with a non-null engine before any drawFrame.
     */
    override fun apply(
        kuruEngine: KuruEngineWrapper?,
        vertexBuffer: GroupFrameBuffer?,
        imageBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        engineHost: EngineLifecycle?,
        beautyManager: BeautyManager?,
        isBeautyApplied: Boolean
    ) {
        this.kuruEngine = kuruEngine
        this.buffers.inputIo = vertexBuffer
        this.buffers.filterIo = imageBuffer
        this.engineHost = engineHost
        this.beautyManager = beautyManager
        this.beautyEnabled = isBeautyApplied
    }

    override fun setPreviewActive(isActive: Boolean) {
        surfaceState.previewActive = isActive
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        // Holds a fresh Size built from the draw size right after decoder sizing, so later
        // updateOutputSize calls that mutate drawBuffer do not change it.
        val decoderBufferSize = decoderExpression?.let { decoderExp ->
            if (decoderExp.drawer !is MediaFrameDrawer) {
                // A MediaFrameDrawer is driven by the frame timestamp elsewhere, so only other
                // drawers have their presentation time overwritten here.
                decoderExp.presentationTime = timestamp
            }

            updateOutputSize(
                width = decoderExp.drawer.getOutputSize().width,
                height = decoderExp.drawer.getOutputSize().height
            )
            Size(frameSize.drawBuffer.width, frameSize.drawBuffer.height)
        }
        // Picks the target size by mode, e.g. preview active with a 1920x1080 high-res surface
        // gives an outputBuffer of 1920x1080 regardless of the play surface.
        if (surfaceState.previewActive) {
            frameSize.outputBuffer.set(surfaceState.highResSurfaceSize.width, surfaceState.highResSurfaceSize.height)
        } else {
            frameSize.outputBuffer.set(surfaceState.playSurfaceSize.width, surfaceState.playSurfaceSize.height)
        }

        var lastFrameGpuIndex = -1
        var frameFilterCallbackCounter = 0
        // Draws the first DrawerTrimState once per frame when a scene reports back and no filter was applied.
        val filterShortCircuit: (id: Int, time: Long, state: Boolean) -> Unit = { id, time, state ->
            if (state && !filterApplied && frameFilterCallbackCounter++ <= 0) {
                drawerExpressions.asSequence()
                    .filterIsInstance<DrawerTrimState>()
                    .firstOrNull()?.let { trimState ->
                        trimState.drawer.drawFrame(id, time)
                    }
            }
        }

        var gpuResult = texId
        drawerExpressions.forEach { drawerExp ->
            if (drawerExp is TrimDrawerExpression) {
                // Disabled trim expressions are skipped entirely here; they are drawn later into
                // the background buffer of the media drawer.
                if (!drawerExp.enabled) return@forEach

                // Relies on a decoder expression existing whenever an enabled trim expression is
                // present, because decoderBufferSize is forced non-null.
                drawerExp.resolveBufferSize(
                    decoderBufferSize!!,
                    frameSize.outputBuffer,
                    frameSize.drawBuffer
                )?.let { drawerBufferSize ->
                    updateOutputSize(
                        width = drawerBufferSize.width,
                        height = drawerBufferSize.height
                    )
                }
            }

            // MediaFrameDrawer passes use the frame timestamp; every other drawer uses its own
            // expression's presentation time.
            val presentationTime = when (drawerExp.drawer) {
                is MediaFrameDrawer -> timestamp
                else -> drawerExp.presentationTime
            }

            gpuResult = drawExpression(
                drawerExp = drawerExp,
                id = gpuResult,
                beautySize = frameSize.drawBuffer,
                timestamp = presentationTime,
                shortCircuitCallback = { _, state ->
                    filterShortCircuit(lastFrameGpuIndex, presentationTime, state)
                }
            )

            // filterApplied is read after drawExpression has set it, so a FILTER pass also updates
            // the index later given to drawLayer.
            if (drawerExp.drawer is MediaFrameDrawer || filterApplied) {
                lastFrameGpuIndex = gpuResult
            }
        }

        val mediaDrawer = decoderExpression?.drawer as? MediaFrameDrawer
        if (mediaDrawer != null) {
            gpuResult = mediaDrawer.cropForTrim(
                gpuResult,
                decoderExpression!!.trim as DecoderTrim,
                buffers.inputIo
            )

            // When a background buffer exists, the draw size follows it so the disabled trim
            // passes below render at that buffer's size.
            mediaDrawer.bgFrameBuffer?.let {
                frameSize.drawBuffer.set(it.width, it.height)
            }

            // Each disabled trim expression draws into the media drawer's background buffer,
            // chaining its result through gpuResult.
            drawerExpressions.filterIsInstance<TrimDrawerExpression>().filter { trimExp -> !trimExp.enabled }.forEach { trimExp ->
                gpuResult = drawExpression(
                    drawerExp = trimExp,
                    id = gpuResult,
                    beautySize = frameSize.drawBuffer,
                    timestamp = trimExp.presentationTime,
                    shortCircuitCallback = { _, state ->
                        filterShortCircuit(gpuResult, trimExp.presentationTime, state)
                    },
                    requestedFlexibleBufferData = mediaDrawer.bgFrameBuffer
                )
            }

            gpuResult = mediaDrawer.cropTexture(
                gpuResult,
                buffers.inputIo
            )

            // Restores the draw size and both frame buffers to the surface output size before the
            // final layer composition.
            updateOutputSize(
                width = frameSize.outputBuffer.width,
                height = frameSize.outputBuffer.height
            )

            mediaDrawer.setDataBeforeDraw(
                kuruEngine,
                buffers.inputIo,
                frameSize.outputBuffer,
                true,
                engineHost
            )

            mediaDrawer.onTrimChanged(
                decoderExpression!!.trim,
                timestamp
            )

            // Composes using lastFrameGpuIndex, the result of the last MediaFrameDrawer or filter
            // pass in the main loop, or -1 if there was none.
            gpuResult = mediaDrawer.drawLayer(
                gpuResult,
                lastFrameGpuIndex,
                timestamp
            )
        }

        // Secondary passes are sized to the output buffer rather than the draw buffer, and each
        // lambda reads gpuResult as it is when the callback fires.
        secondaryExpressions?.forEach { drawerExp ->
            val presentationTime = when (drawerExp.drawer) {
                is MediaFrameDrawer -> timestamp
                else -> drawerExp.presentationTime
            }

            gpuResult = drawExpression(
                drawerExp = drawerExp,
                id = gpuResult,
                beautySize = frameSize.outputBuffer,
                timestamp = presentationTime,
                shortCircuitCallback = { _, state ->
                    filterShortCircuit(gpuResult, presentationTime, state)
                }
            )
        }

        // With an odd number of secondary passes, the result is drawn once more into the input frame buffer.
        val shouldApplyFilterAgain = (secondaryExpressions?.size ?: 0) % 2 == 1
        // E.g. three secondary passes give 3 % 2 == 1 and one extra draw; two passes or a null
        // list give no extra draw; nothing happens without an input buffer.
        if (shouldApplyFilterAgain && postProcessor != null) {
            buffers.inputIo?.let { mainFrame ->
                mainFrame.bind()
                postProcessor.run {
                    setViewport(
                        width = frameSize.drawBuffer.width,
                        height = frameSize.drawBuffer.height
                    )
                    draw(gpuResult)
                }
                // Unbinding yields the texture that the post-processor drew into, which becomes
                // the frame's result.
                gpuResult = mainFrame.unbindAndGetTexture()
            }
        }

        // Tells the human detection view model the final output size for each frame.
        engineHost?.humanDetection?.vm?.setImageSize(frameSize.outputBuffer.width, frameSize.outputBuffer.height)

        return gpuResult
    }

    /**
     * Keeps both frame buffers and the recorded draw size in step; drawFrame calls it whenever the
     * working resolution changes.
     */
    private fun updateOutputSize(width: Int, height: Int) {
        buffers.inputIo?.onOutputSizeChanged(width, height)
        buffers.filterIo?.onOutputSizeChanged(width, height)
        frameSize.drawBuffer.set(width, height)
    }

    private fun drawExpression(
        drawerExp: DrawerTrimExpression,
        id: Int,
        beautySize: Size,
        timestamp: Long,
        shortCircuitCallback: ((kuruEngine: KuruEngineWrapper, state: Boolean) -> Unit)? = null,
        requestedFlexibleBufferData: FrameBufferRenderer.FlexibleFrameBufferData? = null
    ): Int {
        val drawerTrm = drawerExp.drawer
        val engWrapper = kuruEngine!!
        val filterSource = drawerExp.trim.source as? KuruSceneTrim.Source

        // Clears engine properties left by the previous pass so the strengths and weights set
        // below apply to this pass only.
        engWrapper.resetPropertyConfig()

        // Cleared for each pass so only a FILTER source on a TrimChangeListener drawer can leave
        // it true for drawFrame and the short-circuit check.
        filterApplied = false

        (drawerTrm as? SurfaceAware)?.apply {
            setPreviewActive(surfaceState.previewActive)
            setSurfaceSizes(surfaceState.playSurfaceSize, surfaceState.highResSurfaceSize)
        }

        (drawerTrm as? FrameBufferRenderer)?.setDataBeforeDraw(
            kuruEngine,
            when (filterSource?.kuruType) {
                // FILTER scenes draw through the filter frame buffer; every other source,
                // including a missing one, uses the input buffer.
                KuruSceneTrim.KuruType.FILTER -> buffers.filterIo
                else -> buffers.inputIo
            },
            beautySize,
            filterSource?.kuruType == KuruSceneTrim.KuruType.EFFECT,
            engineHost,
            requestedFlexibleBufferData
        )

        (drawerExp.trim as? SequenceDrawable)?.updatePresentationTime(presentationTime = drawerExp.presentationTime)

        (drawerTrm as? TrimController)?.apply {
            // The beauty flag from apply decides whether trim controllers perform trimming before
            // they are moved to this expression's time and anchor.
            setTrimming(beautyEnabled)
            moveTrim(
                drawerExp.presentationTime,
                drawerExp.trim.anchor,
                drawerExp.trim.source
            )
        }
        (drawerTrm as? TrimChangeListener)?.let {
            // Engine values are pushed only for Kuru scene sources; other sources skip straight to
            // the scene drawer setup.
            if (filterSource != null) {
                when (filterSource.kuruType) {
                    KuruSceneTrim.KuruType.FILTER -> {
                        engWrapper.updateFilterStrength(filterSource.filterStrength)
                        filterApplied = true
                    }

                    KuruSceneTrim.KuruType.EFFECT -> {
                        filterSource.stickerSliderStrength?.let { kuruEngine!!.updateStickerSliderValue(it.toFloat()) }
                        kuruEngine!!.updateFilterStrength(filterSource.filterStrength)
                        filterSource.stickerSliderStrengthList?.let { kuruEngine!!.updateHashMapProperty(it) }

                        if (filterSource.isFaceDetection) {
                            // A scene with its own distortion zeroes the selected face shape's
                            // weight; otherwise the shape's default weight is restored.
                            if (filterSource.hasOwnUniDistortion) {
                                beautyManager?.findSelectedFaceShape?.let { shape ->
                                    kuruEngine?.setUniDetailWeight1(shape.distortionName, 0.0f)
                                }
                            } else {
                                beautyManager?.findSelectedFaceShape?.let {
                                    kuruEngine?.setUniDetailWeight1(it.distortionName, it.defaultValue)
                                }
                            }
                        }
                        // Effects leave filterApplied false so the short-circuit callback may
                        // still fire for them.
                        filterApplied = false
                    }

                    else -> Unit
                }
            }

            (drawerTrm as? KuruSceneDrawer)?.let {
                val layer: EffectDrawAnchor.EffectDrawLayerType? = (drawerExp as? TrimDrawerExpression)?.layerType
                it.updateDrawLayer(trim = drawerExp.trim, type = layer)
                // The callback given by drawFrame runs when the scene ends, passing along the
                // scene's boolean state.
                it.setOnSceneEnd { input, output -> shortCircuitCallback?.invoke(input, output) }
            }

            it.onTrimChanged(drawerExp.trim, drawerExp.presentationTime)
        }

        (drawerExp as? EffectTrimDrawerExpression)?.applyEffects()

        // Returns the drawer's output texture, which the caller feeds into the next pass.
        return drawerTrm.drawFrame(id, timestamp)
    }

    /**
     * Stores the sizes; drawExpression forwards them to every SurfaceAware drawer on each pass.
     */
    override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
        surfaceState = surfaceState.copy(
            playSurfaceSize = playSurfaceSize,
            highResSurfaceSize = highResSurfaceSize
        )
    }

    /**
     * Returns an empty list when no secondary expressions were given.
     */
    fun getSecondaryExpressions(): List<DrawerTrimExpression> =
        secondaryExpressions ?: emptyList()

    private data class BufferSet(
        var inputIo: GroupFrameBuffer? = null,
        var filterIo: GroupFrameBuffer? = null
    )

    /**
     * Both sizes start at 0x0, so drawFrame produces a zero-sized output buffer until
     * setSurfaceSizes is called.
     */
    private data class SurfaceState(
        var previewActive: Boolean = false,
        var playSurfaceSize: SizeCompat = SizeCompat(0, 0),
        var highResSurfaceSize: SizeCompat = SizeCompat(0, 0)
    )

    private data class FrameSize(
        val outputBuffer: Size = Size(0, 0),
        val drawBuffer: Size = Size()
    )
}
