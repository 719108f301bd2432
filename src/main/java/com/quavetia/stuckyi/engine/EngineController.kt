/*
 * Drives a GL effect renderer (EffectRenderer) for on-screen and offscreen output: it takes
 * surface lifecycle callbacks, forwards sizes, strengths, filters and drawer-expression lists to
 * the renderer, and owns the frame-buffer pools, image and resource caches and texture recycler
 * that it hands to drawers. Changes go through one of three renderer queues (queueEngineRunnable,
 * queueRenderRunnable, queueGlRunnable) and are usually followed by requestRender so they show on
 * the next frame. A frame is drawn each time model.readySignal emits, and viewSize is published on
 * sizeSubject afterwards. setTrims configures every drawer in the expression groups and uses
 * TrimTracker to report trims and transition times to listeners from the render queue. release
 * disposes the subscriptions and frees every cache on the engine queue.
 */
package com.quavetia.stuckyi.engine

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.view.Surface
import android.view.TextureView

import com.linecorp.kale.android.filter.oasis.filter.utils.VoidType
import com.linecorp.kuru.BitmapRequest
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.yuv.LibyuvConverter
import com.quavetia.plugin.media.model.component.MediaInfoExpression
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.gl.drawer.AnimationDecorationDrawer
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.engine.gl.drawer.PipYuvDrawer
import com.quavetia.stuckyi.engine.gl.drawer.TransitionDrawer
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.SequenceDrawable
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.fendezo.common.beauty.BeautyManager

import java.nio.ByteBuffer

import unnamed.BufferPool
import unnamed.BufferType
import unnamed.DrawerTrimState
import unnamed.EffectRenderer
import unnamed.EffectTrimExpression
import unnamed.FrameBufferPool2
import unnamed.GroupTrimExpressionDrawer
import unnamed.ImageTextureCache
import unnamed.OffscreenSurface
import unnamed.ProjectEncoder
import unnamed.RegionUtils
import unnamed.ResourceTextureCache
import unnamed.TextureRecycler
import unnamed.TransitionDrawerGroup
import unnamed.TrimController
import unnamed.TrimFrameRenderer
import unnamed.YuvDataCache
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * textureCacheLimit defaults to 300 MiB (314,572,800 bytes) and is passed to EffectRenderer with
 * the other three arguments. The class also implements RenderCallback itself: any event only
 * requests a render, and queued tasks go to the render queue.
 */
class EngineController(
    textureCacheLimit: Long = 300L * 1024 * 1024,
    licensePath: String,
    includeSensetimeInit: Boolean,
    onGLOutOfMemoryError: (() -> Unit)? = null
) : RenderCallback {

    companion object {
        /**
         * Shared RenderCallback that ignores every call and reports no event type as supported;
         * getNoOpListener returns this same instance on every call.
         */
        private val noOpListener = object : RenderCallback {
            override fun handleEvent(eventType: Int) {
                //no-op
            }

            override fun queueTask(runnable: Runnable) {
                //no-op
            }

            override fun onStart() {
                //no-op
            }

            override fun onStop() {
                //no-op
            }

            override fun isSupported(eventType: Int): Boolean = false
        }

        fun getNoOpListener(): RenderCallback = noOpListener
    }

    /**
     * Sentinel compared with drawer.getInputSize() in setTrims to find drawers that have not been
     * given a size yet.
     */
    private val emptySize = SizeCompat(0, 0)
    /**
     * Last size set by applyViewSize; it is the default size for requestBitmap, the viewport for
     * drawers in setTrims and the value emitted after each frame.
     */
    private var viewSize = SizeCompat(0, 0)
    /**
     * Only one of cropMediaSize and editMediaSize is updated per size change, chosen by
     * useCropSize.
     */
    private var cropMediaSize = SizeCompat(0, 0)
    private var editMediaSize = SizeCompat(0, 0)
    /**
     * Set by setMediaInfo when an encoder is given; it gates trim tracking in setTrims and turns
     * on split preview for PIP drawers.
     */
    private var hasMediaSource = false

    val model = EngineLifecycle()
    val glWrapper =
        EffectRenderer(model, textureCacheLimit, licensePath, includeSensetimeInit, onGLOutOfMemoryError)

    /**
     * Emits viewSize after every drawn frame, on the thread that ran drawFrame.
     */
    val sizeSubject: PublishSubject<SizeCompat> = PublishSubject.create()
    /**
     * BehaviorSubject, so a late subscriber still gets the latest EGL context; fed from glWrapper
     * in init and exposed through eglContextSubject_.
     */
    private val eglContextSubject: Subject<EGLContext> = BehaviorSubject.create()
    /**
     * Emits whenever either surface listener reports a size change.
     */
    val drawTriggerSubject = PublishSubject.create<Unit>()
    /**
     * PublishSubject, so subscribers only see engine wrappers emitted after they subscribe.
     */
    val kuruWrapperSubject: Subject<KuruEngineWrapper> = PublishSubject.create()

    /**
     * Pool handed to MediaFrameDrawer in setTrims; sized by setMemoryLimit and freed by release.
     */
    private val primaryCache = FrameBufferPool2()

    /**
     * Pool handed to TrimFrameRenderer as its overlay in setTrims.
     */
    private val secondaryCache = FrameBufferPool2()

    /**
     * Pool handed to PipYuvDrawer in setTrims; setMemoryLimit gives it a smaller share than the
     * other two pools.
     */
    private val tertiaryCache = FrameBufferPool2()

    /**
     * Given to drawers as their image cache, and to PIP drawers as the alpha image texture
     * provider.
     */
    private val frameBufferPool = ImageTextureCache()
    private val yuvConverter = ResourceTextureCache()
    /**
     * Keeps texture ids added by bindTextures and replaceTextures and pending ids from
     * unbindTextures; also the draw callback for AnimationDecorationDrawer.
     */
    private val textureManager = TextureRecycler()

    /**
     * Receives the trims reported by setTrims and the target presentation time; runs on the render
     * queue and does nothing by default.
     */
    var trimsListener: ((List<Trim<*>>, Long) -> Unit) = { _, _ -> }
    /**
     * Receives the committed transition time and the target presentation time; runs on the render
     * queue.
     */
    var timeListener: ((Long, Long) -> Unit) = { _, _ -> }

    private val trimTracker = TrimTracker()

    private var lastExpressions: List<GroupDrawerTrimExpression>? = null

    val eglContextSubject_: Subject<EGLContext>
        get() = eglContextSubject

    /**
     * Exposes the renderer's frameSubject directly.
     */
    val renderSchedulerSubject: BehaviorSubject<Scheduler>
        get() = glWrapper.frameSubject

    /**
     * Adapter for a TextureView: it forwards the surface to the renderer and keeps the Surface
     * wrapper so it can be released later.
     */
    val surfaceListener = object : TextureView.SurfaceTextureListener {
        private lateinit var surface: Surface
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // The lateinit field is read in onSurfaceTextureDestroyed, so this callback must run
            // first.
            surface = Surface(surfaceTexture)
            glWrapper.attachSurface(surface)
            // Draws once right away so the new surface gets content without waiting for another
            // trigger.
            glWrapper.requestFrameDraw()
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            surface.release()
            surfaceTexture.release()
            // Both the Surface and the SurfaceTexture are released here; returning true tells
            // TextureView no more rendering goes into this texture.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // The renderer is resized at once, while viewSize is updated on the engine queue so it
            // stays in order with other engine tasks. After that the frame is redrawn,
            // drawTriggerSubject fires and the engine wrapper is told to reset its view.
            glWrapper.onSurfaceChanged(width, height)
            queueEngineRunnable {
                applyViewSize(SizeCompat(width, height))
            }
            requestRender()
            drawTriggerSubject.onNext(Unit)
            glWrapper.engineWrapper?.let { it.resetView.onNext(true) }
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            // no-op
        }
    }

    /**
     * Same sequence as surfaceListener for an offscreen surface, except the GL context is passed
     * to attachSurface and nothing is released on destroy.
     */
    val glSurfaceListener = object : OffscreenSurface.SurfaceCallback {
        override fun onSurfaceCreated(glContext: EGLContext?, surface: Surface, width: Int, height: Int) {
            glWrapper.attachSurface(surface, glContext)
            glWrapper.requestFrameDraw()
        }

        override fun onSurfaceChanged(surface: Surface, width: Int, height: Int) {
            glWrapper.onSurfaceChanged(width, height)
            queueEngineRunnable {
                applyViewSize(SizeCompat(width, height))
            }
            requestRender()
            drawTriggerSubject.onNext(Unit)
            glWrapper.engineWrapper?.let { it.resetView.onNext(true) }
        }

        override fun onSurfaceDestroyed(surface: Surface?) {
            // no-op
        }
    }

    init {
        // Each readySignal emission draws one frame. On error the trace is printed and one
        // VoidType.I is emitted, so exactly one more frame is drawn and then the stream completes.
        val disposable = model.readySignal
            .onErrorResumeNext { t: Throwable ->
                t.printStackTrace()
                Observable.just(VoidType.I)
            }
            .subscribe { drawFrame() }
        // Adding to model.events lets release stop frame drawing by disposing that container.
        disposable.addTo(model.events)

        // The subjects subscribe as observers, so they also receive completion or error from the
        // renderer's streams.
        glWrapper.eglContextSubject.subscribe(eglContextSubject)
        glWrapper.engineSubject.subscribe(kuruWrapperSubject)
    }

    private var beautyManager: BeautyManager? = null

    /**
     * Milliseconds spent in the last glWrapper.drawFrame call.
     */
    fun getLastFrameTimeMillis(): Long {
        return lastFrameTimeMillis
    }

    fun setEffectIntensity(value: Float) {
        // Returns early when the strength is unchanged, which avoids queueing a task and a
        // redundant render.
        if (glWrapper.isStickerStrengthEqual(value)) return
        queueEngineRunnable {
            glWrapper.setStickerSliderValue(value)
        }
        requestRender()
    }

    /**
     * Creates a BeautyManager for the camera location, loads its overview for the current locale
     * on the io scheduler, then reloads the cache and attaches it to the renderer on the engine
     * queue; load errors are only printed.
     */
    fun initBeauty() {

        val context = StuckyiApplication.getContext()
        beautyManager = BeautyManager(context, BeautyManager.Location.CAMERA)

        val disposable = beautyManager!!.loadOverview(RegionUtils.getLocale())
            .subscribeOn(Schedulers.io())
            .doOnSuccess { overview ->
                queueEngineRunnable {
                    beautyManager!!.cache.reload(overview)
                    glWrapper.setBeautyManagerProperty(beautyManager)
                }
            }
            .subscribe({ }, { t: Throwable -> t.printStackTrace() })
        disposable.addTo(model.events)
    }

    private fun drawFrame() {
        // A pending save request is applied before the scene is cleared and drawn. Only
        // glWrapper.drawFrame is timed: a start of 1000 and an end of 1016 store 16.
        glWrapper.applySaveRequest()
        glWrapper.clearScene()
        val current = System.currentTimeMillis()
        glWrapper.drawFrame()
        lastFrameTimeMillis = System.currentTimeMillis() - current
        sizeSubject.onNext(viewSize)
    }

    /**
     * Draws synchronously on the caller's thread, outside the readySignal stream.
     */
    fun drawFrameNow() {
        drawFrame()
    }

    private var lastFrameTimeMillis = 0L

    /**
     * Always false, so hasMediaSource alone decides whether setTrims tracks and reports trims.
     */
    private fun isDrawEnabled() = false

    fun setEffectAdjustItems(list: List<EffectAdjustItem>) {
        queueEngineRunnable {
            glWrapper.updateEffectProperties(list)
        }
        requestRender()
    }

    fun setPlaybackEnabled(enabled: Boolean) {
        glWrapper.initFaceDetection(enabled)
    }

    /**
     * Every event only requests a render, and isSupported reports false for all event types.
     */
    override fun handleEvent(eventType: Int) {
        requestRender()
    }

    override fun isSupported(eventType: Int) = false

    override fun queueTask(runnable: Runnable) {
        queueRenderRunnable(runnable)
    }

    override fun onStart() {
        // Clears the engine's texture cache on the engine queue, then renders.
        queueEngineRunnable {
            glWrapper.engineWrapper?.clearTextureCache()
        }
        requestRender()
    }

    /**
     * Rotates a YUV frame when needed and passes it to human detection. For width 1280, height 720
     * and rotation 90, the detector receives 720 x 1280. The pooled buffer has the input's byte
     * size because rotation keeps the pixel count. The call can block and throws
     * InterruptedException if interrupted while sleeping.
     */
    @Throws(InterruptedException::class)
    fun preDetectBytes(
        byteArray: ByteArray,
        width: Int,
        height: Int,
        format: Int,
        rotation: Int,
        timeUsec: Long,
        shouldForce: Boolean
    ) {
        val rotatedWidth = if (rotation == 90 || rotation == 270) height else width
        val rotatedHeight = if (rotation == 90 || rotation == 270) width else height

        var rotatedOutput: ByteBuffer? = null
        // Rotation 0 passes the caller's array on unchanged, and no pooled buffer is taken.
        val outputBytes = if (rotation == 0) {
            byteArray
        } else {
            rotatedOutput = BufferPool.obtain(BufferType.DIRECT, byteArray.size)
            val outputArray = rotatedOutput.array()
            val output = LibyuvConverter.rotateYuv90(
                byteArray,
                width,
                height,
                outputArray,
                rotatedWidth,
                rotatedHeight,
                rotation
            )

            output
        }

        try {
        val id = if (shouldForce) {
            // retry until the frame is accepted by the detector
            var id = -1
            var tries = 0
            val maxTry = 10
            // An id of zero or less means the detector did not accept the frame. Up to 10 tries
            // are made with a 50 ms sleep after each rejection, so the loop blocks for about 500
            // ms at most.
            while (tries < maxTry && id <= 0) {
                id = model.humanDetection
                    .preDetectAndAddCache(
                        outputBytes,
                        rotatedWidth,
                        rotatedHeight,
                        format,
                        timeUsec
                    )
                if (id > 0) {
                    break
                } else {
                    Thread.sleep(50)
                }
                tries += 1
            }
            id
        } else {
            val id = model.humanDetection
                .preDetectAndAddCache(
                    outputBytes,
                    rotatedWidth,
                    rotatedHeight,
                    format,
                    timeUsec
                )
            id
        }

        } finally {
            // Runs even if detection or sleeping throws, and returns the buffer only when a
            // rotation obtained one.
            rotatedOutput?.also { BufferPool.recycle(it) }
        }
    }

    /**
     * Runs on the caller's thread, not on a queue.
     */
    override fun onStop() {
        glWrapper.releaseExpressionCache()
    }

    /**
     * Everything runs on the engine queue, and requestRender makes sure the queue is processed.
     * Disposing model.events stops frame drawing, each pool is freed and unregistered, onRelease
     * is handed to the renderer's release callback, and finally every drawer in the current
     * expressions is released.
     */
    fun release(onRelease: (() -> Unit)? = null) {
        queueEngineRunnable {
            textureManager.releaseTextures()
            model.events.dispose()
            primaryCache.releaseAll()
            primaryCache.unregister()
            secondaryCache.releaseAll()
            secondaryCache.unregister()
            tertiaryCache.releaseAll()
            tertiaryCache.unregister()
            frameBufferPool.releaseAll()
            yuvConverter.releaseAll()
            glWrapper.queueReleaseCallback(onRelease)

            glWrapper.getDrawerExpressionsProperty().forEach { it.drawerExpressions.forEach { it.drawer.release() } }
        }
        requestRender()
    }

    /**
     * The default size is read from viewSize when the call is made.
     */
    fun requestBitmap(
        width: Int = viewSize.width,
        height: Int = viewSize.height,
        callback: (Bitmap) -> Unit
    ) {
        glWrapper.requestBitmap(BitmapRequest(width, height, callback))
    }

    /**
     * Passes the frame time stamp and frame rate to the renderer.
     *
     * @param timestamp the time stamp of the frame to move to
     * @param frameRate the frame rate of the given video
     */
    fun seekTo(timestamp: Long, frameRate: Int) {
        glWrapper.onFrameTimestamp(timestamp, frameRate)
    }

    fun requestRender() {
        glWrapper.requestFrameDraw()
    }

    /**
     * Adds the ids to the recycler's texture set.
     */
    fun bindTextures(ids: List<Int>) {
        textureManager.addTextures(ids)
    }

    /**
     * Queues on the renderer's scene queue, which is separate from the render and engine queues
     * below.
     */
    fun queueGlRunnable(runnable: Runnable) {
        glWrapper.queueSceneRunnable(runnable)
    }

    /**
     * The ids are only marked pending; releaseBuffers frees them later on the engine queue.
     */
    fun unbindTextures(ids: List<Int>) {
        textureManager.addPendingTextures(ids)
    }

    fun queueRenderRunnable(runnable: Runnable) {
        glWrapper.enqueueRunnable(runnable)
    }

    /**
     * Forwards to finishRecording with the calling-thread flag and an optional error.
     */
    fun finishEngine(fromMainThread: Boolean, error: Throwable? = null) {
        glWrapper.finishRecording(fromMainThread, error)
    }

    fun queueEngineRunnable(runnable: Runnable) {
        glWrapper.postRunnable(runnable)
    }

    var frameCondition: (() -> Boolean) = { false }

    /**
     * Each limit is a separate fraction of the same total, computed in Float and truncated by
     * toLong. A total of 1,000,000 gives 900,000 for the primary and secondary pools, 800,000 for
     * the tertiary pool and 700,000 for the default GroupFrameBuffer.
     */
    fun setMemoryLimit(total: Long) {
        // splits the total budget between the frame buffer caches and the group frame buffer
        val primary = total * 0.9f
        primaryCache.setMaxBytes(primary.toLong())
        secondaryCache.setMaxBytes(primary.toLong())
        tertiaryCache.setMaxBytes((total * 0.8f).toLong())
        val groupLimit = (total * 0.7f)
        GroupFrameBuffer.getDefaultGroupFrameBuffer().setLimitInBytes(groupLimit.toLong())
    }

    /**
     * Runs on the caller's thread, unlike onStart, which queues the engine cache clear.
     */
    fun clearTextureCaches() {
        glWrapper.engineWrapper?.clearTextureCache()
        primaryCache.removeStale()
        secondaryCache.removeStale()
        tertiaryCache.removeStale()
    }

    fun setMediaInfo(encoder: ProjectEncoder?) {
        hasMediaSource = encoder != null
        glWrapper.setRecorderProperty(encoder)
    }

    fun clearKuruCache() {
        glWrapper.engineWrapper?.clearAllCache()
    }

    /**
     * Two-stage trim bookkeeping across setTrims calls: trims added during a pass stay pending,
     * and the next pass commits them first. If pass 1 adds A and B and pass 2 adds B and C,
     * getTrimsToDraw in pass 2 returns [A], the trims that dropped out. Transition times move
     * through the same stages.
     */
    private class TrimTracker {
        /**
         * LinkedHashSet keeps insertion order and ignores duplicates by equals.
         */
        private val committedTrims: MutableSet<Trim<*>> = LinkedHashSet()
        private val pendingTrims: MutableSet<Trim<*>> = LinkedHashSet()
        /**
         * Reused list returned directly, so each getTrimsToDraw call clears what the previous
         * caller received.
         */
        private val trimsToDraw: MutableList<Trim<*>> = arrayListOf()

        private var readyTime: Long = -1
        private var pendingTime: Long = -1

        fun addTrim(trim: Trim<*>) {
            pendingTrims.add(trim)
        }

        fun setPendingTime(time: Long) {
            pendingTime = time
        }

        /**
         * -1 marks an unset time. If pass 1 records 7, pass 2 commits it and returns 7 only when
         * pass 2 records no new time; after a pass with no time, readyTime becomes -1 and null is
         * returned.
         */
        fun getReadyTime(): Long? = if (readyTime != -1L && pendingTime == -1L) {
            readyTime
        } else null

        fun getTrimsToDraw(): List<Trim<*>> {
            trimsToDraw.clear()
            // copy committed
            trimsToDraw.addAll(committedTrims)

            // drop committed trims that are pending again
            for (pending in pendingTrims) {
                // remove duplication
                val found = trimsToDraw.find { it.id == pending.id }
                // Removes only the first committed trim with the matching id.
                found?.also(trimsToDraw::remove)
            }

            return trimsToDraw
        }

        fun commitPending() {
            committedTrims.clear()
            committedTrims.addAll(pendingTrims)
            pendingTrims.clear()

            readyTime = pendingTime
            pendingTime = -1L
        }
    }

    /**
     * Commits the previous pass's trims first, then configures every drawer, including a
     * transition group's secondary expressions. Decoder sources need a MediaFrameDrawer or
     * TrimFrameRenderer and PIP sources need a PipYuvDrawer; otherwise TypeCastException ends the
     * call before the renderer receives the list. Trims are then tracked, reported and the list is
     * stored.
     */
    @Suppress("UNCHECKED_CAST")
    fun setTrims(value: List<GroupDrawerTrimExpression>) {
        trimTracker.commitPending()

        value.forEach { drawerChain ->
            val chains = if (drawerChain is TransitionDrawerGroup) {
                drawerChain.drawerExpressions + drawerChain.getSecondaryExpressions()
            } else drawerChain.drawerExpressions
            chains.forEach trim@{ chain ->
                val drawer = chain.drawer

                // A drawer with no input size gets the view size as its first input size; the
                // viewport is reset for every drawer on every call.
                if (drawer.getInputSize() == emptySize) {
                    drawer.onSizeChanged(
                        viewSize.width,
                        viewSize.height
                    )
                }
                drawer.setViewport(
                    viewSize.width,
                    viewSize.height
                )

                val trim = chain.trim
                val source = trim.source
                if (source is DecoderTrim.Source) {
                    if (drawer is MediaFrameDrawer) {
                        drawer.setSize(source.srcSize)
                        drawer.setPreviewSize(source.outSize)
                        drawer.setRotation(source.rotation)
                        (drawer as MediaFrameDrawer).applyTransform(source.transform)

                        (drawer as MediaFrameDrawer).framebufferPool = primaryCache
                        (drawer as MediaFrameDrawer).setFrameCallback(glWrapper::makeCurrentOnStuckyiSurface)
                        (drawer as MediaFrameDrawer).setMediaPlayInfo((chain as? MediaInfoExpression)?.mediaPlayInfo)
                        (drawer as MediaFrameDrawer).setImageCache(frameBufferPool)
                        (drawer as MediaFrameDrawer).setResourceCache(yuvConverter)
                        (drawer as MediaFrameDrawer).setImageRenderer(glWrapper.expressionCacheProperty)
                        (drawer as MediaFrameDrawer).setSkipFlush(value.any { it is TransitionDrawerGroup })
                    } else if (drawer is TrimFrameRenderer) {
                        drawer.setMediaPlayInfo((chain as? MediaInfoExpression)?.mediaPlayInfo)
                        drawer.setTrim((chain as? EffectTrimExpression)?.trim as? DecoderTrim)
                        // The drawer uses a fixed size only for the MEDIA_FIT layer type.
                        drawer.setUseFixedSize((chain as? EffectTrimExpression)?.effectDrawLayerType == EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                        drawer.setSize(source.srcSize)
                        drawer.setPreviewSize(source.outSize)
                        drawer.setRotation(source.rotation)
                        (drawer as TrimFrameRenderer)
                            .setVideoTransform(source.transform)

                        (drawer as TrimFrameRenderer).setOverlay(secondaryCache)
                        (drawer as TrimFrameRenderer).setFrameCallback(glWrapper::makeCurrentOnStuckyiSurface)
                        (drawer as TrimFrameRenderer).setImageCache(frameBufferPool)
                        (drawer as TrimFrameRenderer).setResourceCache(yuvConverter)
                        (drawer as TrimFrameRenderer).setEffectFilter(glWrapper.expressionCacheProperty)
                        (drawer as TrimFrameRenderer).setPreviewEnabled(false)
                        (drawer as TrimFrameRenderer).setSegmentationProcessor(glWrapper.frameSourceProperty)
                    } else {
                        throw TypeCastException("drawer to DecoderYuvDrawerChain cast Exception")
                    }
                } else if (source is PipTrim.Source) {
                    (drawer as? PipYuvDrawer)?.run {
                        setSize(source.srcSize)
                        setPreviewSize(source.outSize)
                        setRotation(source.rotation)
                        setVideoTransform(source.mediaPlayInfo.transform)
                        setPipTransform(source.pipTransform)
                        setBaseMediaSize(source.baseMediaSize)
                        setBaseMediaType(source.baseMediaType)
                        setTemplateOriginRatio(source.templateOriginRatio)
                        // Split preview follows whether a media source is set.
                        setUseSplitPreview(hasMediaSource)

                        setFramebufferPool(tertiaryCache)
                        setAlphaImageTextureProvider(frameBufferPool)
                        setResourceCache(yuvConverter)
                        setFrameCallback(glWrapper::makeCurrentOnStuckyiSurface)
                        setMultiInputFrameProvider(glWrapper.frameSourceProperty)
                    }
                        ?: throw TypeCastException("[PIP] drawer to PipYuvDrawerChain cast Exception")
                } else if (source is SurfaceTrim.Source) {
                    drawer.setSize(source.srcSize)
                    drawer.setPreviewSize(source.outSize)
                    drawer.setRotation(source.rotation)
                }

                (chain.trim as? SequenceDrawable)?.let {
                    it.updatePresentationTime(chain.presentationTime)
                }
                (drawer as? TrimController)?.moveTrim(
                    chain.presentationTime,
                    chain.trim.anchor,
                    chain.trim.source
                )
                (chain as? DrawerTrimState)?.let {
                }

                (drawer as? AnimationDecorationDrawer)?.let {
                    it.setDrawCallback(textureManager)
                }

                // Since isDrawEnabled is false, tracking happens only when hasMediaSource is true.
                if (!hasMediaSource && isDrawEnabled().not()) {
                    // trims are tracked only while a media source is set
                } else {
                    // Effect and Kuru types, KuruSceneTrim, image decorations and decoder trims
                    // are tracked; for any other trim, a TransitionDrawer's stickerId becomes the
                    // pending transition time.
                    when (chain.trim.type) {
                        TrimType.Effect, TrimType.Kuru -> trimTracker.addTrim(chain.trim)
                        else -> when {
                            chain.trim is KuruSceneTrim -> trimTracker.addTrim(chain.trim)
                            (chain.trim as? DecorationTrim)?.decorationType == DecorationType.IMAGE -> {
                                trimTracker.addTrim(chain.trim)
                            }
                            chain.trim is DecoderTrim -> trimTracker.addTrim(chain.trim)

                            else -> {
                                if (chain.drawer is TransitionDrawer) {
                                    (chain.drawer as TransitionDrawer).transitionModel?.let {
                                        trimTracker.setPendingTime(it.stickerId)
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        if (hasMediaSource || isDrawEnabled()) {
            try {
                // The target is the presentation time of the first expression of the first group,
                // and null for an empty list.
                val firstExpression = value.firstOrNull()?.drawerExpressions?.firstOrNull()
                val target = firstExpression?.presentationTime

                // Keeps filter-type KuruSceneTrims and trims whose anchor does not contain the
                // target. For example, with target 5000, an anchor containing only 0 to 3000 is
                // kept and one containing 5000 is dropped.
                val trimsToDraw = trimTracker.getTrimsToDraw()
                    .filter {
                        it is KuruSceneTrim && it.source?.kuruType == KuruSceneTrim.KuruType.FILTER
                            || it is MediaFrameDrawer || target != null && !it.anchor.contains(target)
                    }
                val ready = trimTracker.getReadyTime()
                // The runnables capture the filtered list and target now, but run later on the
                // render queue, followed by clearing the engine texture cache.
                val trim = if (trimsToDraw.isNotEmpty() && target != null) Runnable {
                    trimsListener.invoke(trimsToDraw, target)
                } else null
                val transition = if (ready != null && target != null) Runnable { timeListener.invoke(ready, target) } else null
                if (trimsToDraw.isNotEmpty() || ready != null) {
                    queueRenderRunnable {
                        trim?.run()
                        transition?.run()
                        glWrapper.engineWrapper?.clearTextureCache()
                    }
                }
            } catch (e: java.lang.Exception) {
                // Failures in reporting are only printed; the expressions are still handed to the
                // renderer below.
                e.printStackTrace()
            }
        }

        // The renderer gets the list only after every drawer in it is configured.
        glWrapper.setDrawerExpressionsProperty(value)
        lastExpressions = value
    }

    fun releaseBuffers() {
        queueEngineRunnable {
            textureManager.releasePendingTextures()
        }
    }

    /**
     * Adds the ids to the recycler now and deletes those textures later on the render queue.
     */
    fun replaceTextures(texIds: List<Int>) {
        textureManager.addTextures(texIds)

        queueRenderRunnable {
            textureManager.deleteTextures(texIds)
        }
    }

    /**
     * Sets the detection image size, then updates either the capture size (useCropSize true) or
     * the preview size, and finally viewSize. The surface listeners call this on the engine queue.
     */
    fun applyViewSize(value: SizeCompat) {
        model.humanDetection.vm.setImageSize(value.width, value.height)
        if (useCropSize) {
            editMediaSize = SizeCompat(value.width, value.height)
            glWrapper.setCaptureSizeProperty(editMediaSize)
        } else {
            cropMediaSize = SizeCompat(value.width, value.height)
            glWrapper.setPreviewSizeProperty(cropMediaSize)
        }
        viewSize = value
    }

    /**
     * Written by setPreviewSize on the caller's thread and read by applyViewSize on the engine
     * queue.
     */
    private var useCropSize = false

    /**
     * Forwards the cache, which may be null, to the renderer's handleEvent.
     */
    fun setFilter(dataCache: YuvDataCache?) {
        glWrapper.handleEvent(dataCache)
    }

    fun setExpressionGroup(expressionGroup: GroupTrimExpressionDrawer) {
        glWrapper.drawExpression(expressionGroup)
    }

    fun setAdjustValue(value: Float) {
        // Skips queueing and rendering when the filter strength is unchanged.
        if (glWrapper.isFilterStrengthEqual(value)) return
        queueEngineRunnable {
            glWrapper.setFilterStrength(value)
        }
        requestRender()
    }

    /**
     * The flag is stored at once, so later applyViewSize calls follow it, while the capture flag
     * and the chosen size reach the renderer on the engine queue.
     */
    fun setPreviewSize(useEditSize: Boolean, width: Int, height: Int) {
        useCropSize = useEditSize
        val targetSize = if (useEditSize) SizeCompat(width, height) else SizeCompat(
            width,
            height
        )
        queueEngineRunnable {
            glWrapper.setCaptureFlagProperty(useEditSize)
            if (useEditSize) {
                editMediaSize = SizeCompat(width, height)
                glWrapper.setCaptureSizeProperty(editMediaSize)
            } else {
                cropMediaSize = SizeCompat(width, height)
                glWrapper.setPreviewSizeProperty(cropMediaSize)
            }

        }
        requestRender()
    }
}
