/*
 * Drives a GL render loop around an effect engine. A RenderLoop owns the surface and calls back
 * into onSurfaceCreated and onRelease, which build and tear down the engine wrapper, the three
 * group frame buffers and the frame and texture caches. Callers queue work through postRunnable,
 * queueSceneRunnable or enqueueRunnable and request a frame; the GL thread then applies pending
 * scene tasks, signals readiness and drains queued runnables while holding the engine lock.
 * drawFrame renders the overlay into the base buffer, chains the texture through every drawer
 * expression and keeps the result in lastTexture, which the recording path passes to the encoder.
 * applySaveRequest switches between preview and snapshot modes and resizes buffers when the image
 * size changes.
 */
package unnamed

import android.opengl.EGLContext
import android.opengl.GLES20
import android.view.Surface
import com.linecorp.b612.android.utils.EglGpuProbe
import com.linecorp.kale.android.filter.oasis.filter.utils.VoidType
import com.linecorp.kuru.BitmapRequest
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.SaveRequest
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.linecorp.kuru.impl.TrackerHolder
import com.linecorp.kuru.utils.KuruLogging
import com.linecorp.kuru.utils.SingleQueue
import com.sensetime.stmobileapi.SenseTimeTracker
import com.quavetia.plugin.media.codec.decoder.VideoDecoder2
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.TaskQueue
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.fendezo.common.beauty.BeautyManager
import java.util.concurrent.locks.ReentrantLock
import io.reactivex.Scheduler
import io.reactivex.subjects.Subject
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Maybe
import io.reactivex.subjects.PublishSubject

/**
 * model supplies the human-detection state used throughout; engineHandle and initCallback go to
 * the engine's initialize, and asyncInit decides whether face-detection setup runs on the io
 * scheduler before the engine is published.
 */
class EffectRenderer
/**
 * Creates a default Renderer with the given Model.
 */
(
    private var model: EngineLifecycle,
    private val engineHandle: Long,
    private var licensePath: String,
    private val asyncInit: Boolean,
    private val initCallback: (() -> Unit)?,
) {
    //surface holder
    private val surfaceHolder = RenderLoop(object : RenderLoop.RenderCallback {
        // Runs whenever the loop has a usable surface, so a recreated surface always gets a newly
        // built engine wrapper.
        override fun onSurfaceCreated() {
            this@EffectRenderer.onSurfaceCreated()
        }

        // Forwards teardown to onRelease, which frees buffers and caches while holding the engine
        // wrapper's class-level lock.
        override fun onRelease() {
            this@EffectRenderer.onRelease()
        }
    })

    // Stays null until initEngine assigns it; the many methods that use !! on it throw if called
    // before the surface has been created.
    var engineWrapper: KuruEngineWrapper? = null
        private set
    private var baseFrameBuffer: GroupFrameBuffer? = null
    private var filterFrameBuffer: GroupFrameBuffer? = null
    private var secondaryFrameBuffer: GroupFrameBuffer? = null
    // Built in initEngine over the secondary buffer; its callback resets a named multi-input frame
    // to -1 unless the engine is destroyed. It is cleared on every drawFrame and on release.
    var frameSourceProperty: NamedFrameCache? = null
        private set
    var expressionCacheProperty: TextureCache? = null
        private set

    private var recorder: ProjectEncoder? = null

    // An ordered chain: in drawFrame each element's output texture becomes the next element's
    // input, and onRelease releases every inner drawer.
    private var drawerExpressions: List<GroupDrawerTrimExpression> = ArrayList()

    // Replaces any callback set through setOnReleaseCallbackProperty before asking the loop to
    // release.
    fun queueReleaseCallback(callback: (() -> Unit)?) {
        // The callback runs from onRelease, after the engine's buffers and caches are let go.
        onReleaseCallback = { invokeIfNotNull(callback) }
        surfaceHolder.release()
    }

    //renderpublisher
    val eglContextSubject: Subject<EGLContext> = PublishSubject.create()
    // A BehaviorSubject, so subscribers that arrive after initEngine still receive the loop's
    // scheduler.
    val frameSubject = BehaviorSubject.create<Scheduler>()
    val engineSubject: Subject<KuruEngineWrapper> = PublishSubject.create()
    // Calls only makeCurrent on the render loop.
    fun releaseSurface() {
        surfaceHolder.makeCurrent()
    }

    private var overlayRenderer = OverlayRenderer()
    // Holds the scene tasks: applySceneConfig runs the pending ones each frame, drawFrame runs the
    // deferred ones, and clearScene runs the single queues.
    private val sceneRenderer = TaskQueue()

    /**
     * data for renderer
     */
    private val runnableQueue: SingleQueue<Runnable> = SingleQueue()
    private val saveRequestQueue: SingleQueue<SaveRequest> = SingleQueue()
    private val bitmapRequestQueue: SingleQueue<BitmapRequest> = SingleQueue()
    // currentSize is the size the buffers were last configured for; imageSize is refilled each
    // time applySaveRequest compares against it.
    private val currentSize = Size()
    private val imageSize = Size()

    /**
     * Renderer util
     */
    private var lastSaveRequest = SaveRequest.NULL
    // Holds -1 until drawFrame has run; drawFrameOnSurface passes it to the recorder.
    private var lastTexture = -1

    private var captureFlag = false

    private var previewSize = SizeCompat(0, 0)
    private var captureSize = SizeCompat(0, 0)

    private var beautyManager: BeautyManager? = null
    private var onReleaseCallback: (() -> Unit)? = null

    /**
     * Called when the surface is created or recreated.
     */
    private fun onSurfaceCreated() {
        KuruLogging.K_LOG.info("=== Renderer.onSurfaceCreated")

        //recreate engine for recreate surfaceview
        try {
            // Only UnsatisfiedLinkError is caught and logged; the lines after this use safe calls,
            // so they still run when no wrapper was created.
            initEngine()
        } catch (e: UnsatisfiedLinkError) {

            ErrorLog.logError(e)
        }
        if (model.humanDetection.vm.mode.isCamera) {
            engineWrapper?.mUsePlatformTextureViewTransform = false
        }
        // initEngine already assigns this; setting it here again covers the path where initEngine
        // threw.
        model.humanDetection.engine = engineWrapper

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }


    /**
     * Called when the surface is destroyed and must be recreated.
     */
    private fun onRelease() {
        KuruLogging.K_LOG.warn("=== GLWrapper.onRelease ===")
        // The lock is taken before any teardown. The callback runs last, after buffers, caches,
        // detection, tracker and drawers have all been released.
        KuruEngineWrapper.lock.lock()
        try {
            GroupFrameBuffer.getDefaultGroupFrameBuffer().releaseAllUsage()
            GroupFrameBuffer.getFilterGroupFrameBuffer().releaseAllUsage()
            GroupFrameBuffer.getSecondaryGroupFrameBuffer().releaseAllUsage()
            GroupFrameBuffer.getDefaultGroupFrameBuffer().removeAllFlexibleFrameBuffer()


            frameSourceProperty?.clearAll()
            frameSourceProperty = null
            releaseExpressionCache()
            expressionCacheProperty = null


            // Requires an existing engine; if there is none, the !! throws and only the finally
            // block runs.
            engineWrapper!!.bufferCache.clearEx()
            engineWrapper?.clearAllCache()

            model.humanDetection.release()
            model.humanDetection.videoInstanceReset()

            TrackerHolder.INSTANCE.release()

            drawerExpressions.forEach {
                it.drawerExpressions.forEach {
                    it.drawer.release()
                }
            }
            onReleaseCallback?.invoke()

            FrameBuffer.Companion.DebugTracker.logRemaining()

        } finally {
            KuruEngineWrapper.lock.unlock()
            KuruLogging.K_LOG.warn("=== GLWrapper.onRelease END===")
        }
    }

    // A single instance, reused for every requestRender call that should run the normal frame
    // path.
    private val frameRunnable = Runnable { this@EffectRenderer.renderOnGlThread() }

    // Audio is drained for every timestamp, but a video frame is drawn only when prepareFrame
    // returns true. With no recorder, neither happens.
    fun onFrameTimestamp(bufferId: Long, type: Int) {
        recorder?.queueDrainAudio(bufferId)

        if (recorder?.prepareFrame(bufferId) == true) {
            surfaceHolder.requestRender {
                drawFrameOnSurface(this@EffectRenderer)
            }
        }
    }

    fun requestFrameDraw() {
        surfaceHolder.requestRender(frameRunnable)
    }

    /**
     * method for renderer
     */
    fun postRunnable(runnable: Runnable) {
        // Does the same as queueSceneRunnable and also requests a frame, so the task runs on the
        // next applySceneConfig.
        sceneRenderer.postTask(runnable)
        surfaceHolder.requestRender(frameRunnable)
    }

    fun clearScene() {
        sceneRenderer.runSingleQueues()
    }

    //applyscene
    fun applySceneConfig() = sceneRenderer.runPendingTasks()

    // run() returns Unit, so ran is non-null whenever a runnable was polled; the loop ends at the
    // first null poll.
    fun drainRunnables() {
        do {
            val ran = runnableQueue.poll()?.run()
        } while (ran != null)
    }

    fun applySaveRequest() {
        val body = saveRequestQueue.poll() ?: SaveRequest.NULL
        // Preview applies only when no save request was queued and captureFlag is false. A real
        // request or the capture flag both select SNAPSHOT.
        val preview = body.isNull() && !captureFlag

        val newConfig = body !== lastSaveRequest
        if (newConfig) {
            model.humanDetection.engine?.mSceneRenderConfig?.renderMode = (if (preview) KuruEngineWrapper.RenderMode.PREVIEW else KuruEngineWrapper.RenderMode.SNAPSHOT).ordinal
            // High-res capture needs snapshot mode and a view model that reports it as available.
            model.humanDetection.engine?.mSceneRenderConfig?.isHighResCapture = preview.not() && model.humanDetection.vm.isHighAvailable()
            lastSaveRequest = body
        }
        imageSize.set(model.humanDetection.vm.getImageSize(preview))
        // When the size is unchanged the buffers are kept, and configs are pushed only if the
        // request changed.
        if (currentSize == imageSize) {
            if (newConfig) {
                model.humanDetection.engine?.updateSceneRenderConfig()
                model.humanDetection.updateCameraConfig()
            }
            return
        }

        // The buffer cache is cleared before the sizes change, so no cached buffer keeps the old
        // dimensions.
        engineWrapper!!.bufferCache.clearEx()

        currentSize.set(imageSize)
        val defaultGroupFrameBuffer = GroupFrameBuffer.getDefaultGroupFrameBuffer()
        defaultGroupFrameBuffer.onOutputSizeChanged(currentSize.width, currentSize.height)

        if (preview) {
            // Scales the short side to 720 and keeps the aspect ratio. For example, 1080x1920
            // gives ratio 1920/1080 ≈ 1.777 and a capture size of 720x1280.
            val ratio = currentSize.max().toFloat() / currentSize.min()

            val captureSize = if (currentSize.width < currentSize.height) {
                Size(720, (720 * ratio).toInt())
            } else {
                Size((720 * ratio).toInt(), 720)
            }

            engineWrapper!!.mSceneRenderConfig.scenePreviewCaptureWidth = captureSize.width
            engineWrapper!!.mSceneRenderConfig.scenePreviewCaptureHeight = captureSize.height
        }
        engineWrapper!!.setDefaultBufferSize(currentSize.width, currentSize.height)
        model.humanDetection.engine?.updateSceneRenderConfig()
        model.humanDetection.updateCameraConfig()
    }


    /**
     * Creates the engine and binds it to the frame buffers.
     */
    fun initEngine() {
        // renderLock lives in the companion, so engine creation is serialized across every
        // EffectRenderer instance.
        renderLock.lock()
        try {
            val start = System.currentTimeMillis()

            EglGpuProbe.applyToDeviceInfo()

            // Must run on the GL thread with its context current, because the current EGL context
            // is what gets published.
            eglContextSubject.onNext(android.opengl.EGL14.eglGetCurrentContext())
            frameSubject.onNext(surfaceHolder.scheduler)

            engineWrapper = KuruEngineWrapper(licensePath)
            engineWrapper!!
                .initialize(engineHandle, initCallback)

            engineWrapper!!.humanModel = model.humanDetection.vm.humanModel

            engineWrapper!!.setUniDistortionPath(KuruEngineWrapper.UNI_DISTORTION_V2_PATH)

            /**
             * 프레임버퍼 세팅
             */
            baseFrameBuffer = GroupFrameBuffer.getDefaultGroupFrameBuffer()
            baseFrameBuffer!!.setEngine(engineWrapper)

            filterFrameBuffer = GroupFrameBuffer.getFilterGroupFrameBuffer()
            filterFrameBuffer!!.setEngine(engineWrapper)

            secondaryFrameBuffer = GroupFrameBuffer.getSecondaryGroupFrameBuffer()
            secondaryFrameBuffer!!.setEngine(engineWrapper)

            frameSourceProperty = NamedFrameCache(secondaryFrameBuffer!!) { name ->
                engineWrapper?.takeIf { !it.status.value.isDestroyed }?.let { wrapper ->
                    runCatching { wrapper.setMultiInputFrameByName(name, -1) }
                }
            }

            expressionCacheProperty = TextureCache()

            model.humanDetection.engine = engineWrapper

            // Used on the async success path; it resets the video instance before publishing the
            // engine.
            val engineReadyCallback: (Unit) -> Unit = {
                model.humanDetection.videoInstanceReset()
                engineSubject.onNext(engineWrapper!!)
            }

            // Publishes the engine even when face-detection setup fails.
            val engineErrorCallback: (Throwable) -> Unit = {
                /**
                 * 얼굴 찾기 엔진은 오류가 나도 프리뷰가 그려져야한다.
                 */
                engineSubject.onNext(engineWrapper!!)
            }
            // The engine is published on success, on empty completion and on error, and observeOn
            // makes these callbacks run on the loop's scheduler. The synchronous branch publishes
            // at once and skips face-detection setup.
            if (asyncInit) {
                Maybe.fromCallable {
                    TrackerHolder.INSTANCE.senseTracker.initFaceDetectSdk()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(surfaceHolder.scheduler)
                    .doOnComplete {
                        engineSubject.onNext(engineWrapper!!)
                    }
                    .subscribe({
                        engineReadyCallback(it)
                    },  { e ->
                        engineErrorCallback(e)
                    })
            } else {
                engineSubject.onNext(engineWrapper!!)
            }
        } finally {
            renderLock.unlock()
        }
    }

    // EXTRA_FACE detection is always enabled; segmentation is enabled only when it is requested.
    fun initFaceDetection(segmentation: Boolean) {
        TrackerHolder.INSTANCE.let { tracker ->
            tracker.senseTracker.initFaceDetectSdk()

            tracker.setEnabled(SenseTimeTracker.DetectType.EXTRA_FACE, true)
            if (segmentation) {
                tracker.setEnabled(SenseTimeTracker.DetectType.SEGMENTAITION, true)
            }
        }
    }


    // The request is served at the end of a later drawFrame, which handles one bitmap request per
    // frame.
    fun requestBitmap(bitmapRequest: BitmapRequest) {
        bitmapRequestQueue.add(bitmapRequest)
        surfaceHolder.requestRender(frameRunnable)
    }

    // Lock order is the decoder lock, then the engine lock. If the thread is interrupted,
    // lockInterruptibly throws before anything is drawn. The method returns without swapping when
    // the surface is not ready or there is no engine.
    private fun renderOnGlThread() {
        VideoDecoder2.lock.lockInterruptibly()
        try {
            if (!surfaceHolder.isReady()) {
                return
            }
            surfaceHolder.makeCurrent()
            val wrapper = engineWrapper ?: return
            wrapper.lock()
            try {
                engineWrapper?.notifyEngineStatusBeginningOfFrame()
                applySceneConfig()
                model.readySignal.onNext(VoidType.I)
                drainRunnables()
            } finally {
                engineWrapper!!.unlock()
            }
            surfaceHolder.swapBuffers()
        } finally {
            VideoDecoder2.lock.unlock()
        }
    }


    // A BeautyRenderer is configured first. The drawer is then drawn with input texture -1 and
    // timestamp 0.
    fun drawExpression(baseGroupDrawerExpression: GroupTrimExpressionDrawer) {
        //TODO: 중복 호출 제거 나중에
        if (baseGroupDrawerExpression is BeautyRenderer) {
            baseGroupDrawerExpression.apply(engineWrapper, baseFrameBuffer, filterFrameBuffer, currentSize, model, beautyManager, false)
        }
        baseGroupDrawerExpression.drawFrame(-1, 0)
    }


    // Clears to opaque black and updates the engine before any buffer is bound.
    fun drawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        engineWrapper!!.updateFrame()

        baseFrameBuffer!!.bind()

        overlayRenderer.draw(currentSize)
        // The overlay texture is the starting input for the drawer chain.
        var textureId = baseFrameBuffer!!.unbindAndGetTexture()

        // Deferred scene tasks run after the base buffer is unbound and before the drawers run.
        sceneRenderer.runDeferredTasks()

        // Named frames are cleared before the drawers run, so each frame starts with no
        // multi-input frames.
        frameSourceProperty?.clearAll()
        drawerExpressions.forEach {
            if (it is SurfaceAware) {
                // The preview-active flag is taken from captureFlag, and the sizes are pushed to
                // every surface-aware drawer on each frame.
                it.setPreviewActive(captureFlag)
                it.setSurfaceSizes(previewSize, captureSize)
            }
            if (it is BeautyRenderer) {
                it.apply(engineWrapper, baseFrameBuffer, filterFrameBuffer, currentSize, model, beautyManager, false)
            }
            //TODO: set multi inputs
            textureId = it.drawFrame(textureId, System.nanoTime())
        }

        // The final texture of the chain, or the overlay texture if the list is empty.
        lastTexture = textureId

        // At most one bitmap request is served per frame.
        bitmapRequestQueue.poll()?.sendBitmap()

        if (baseFrameBuffer != null) {
            baseFrameBuffer!!.checkAndReleaseFlexibleFrameBuffer()
        }
    }

    // These three setters require an engine; without one they throw.
    fun setFilterStrength(strength: Float) {
        engineWrapper!!.updateFilterStrength(strength)
    }

    fun setStickerSliderValue(strength: Float) {
        engineWrapper!!.updateStickerSliderValue(strength)
    }

    fun updateEffectProperties(updateData: List<EffectAdjustItem>) {
        engineWrapper!!.updateHashMapProperty(updateData)
    }

    // Returns false when there is no engine, because null never equals a Float. The comparison is
    // exact.
    fun isFilterStrengthEqual(strength: Float): Boolean {
        return engineWrapper?.lastFilterStrength == strength
    }

    fun isStickerStrengthEqual(strength: Float): Boolean {
        return engineWrapper?.lastStickerSliderStrength == strength
    }

    fun handleEvent(event: YuvDataCache?) {
    }

    /**
     * Makes the preview surface current again on the GL thread, after work that switched to
     * another surface (a drawer's GL job).
     */
    fun makeCurrentOnStuckyiSurface() {
        surfaceHolder.makeCurrent()
    }

    // Deferred to the runnable queue, so the recorder finishes during the next frame that drains
    // it.
    fun finishRecording(successful: Boolean, throwable: Throwable?) {
        enqueueRunnable { notifyRecorderError(this, successful, throwable) }
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        KuruLogging.K_LOG.info("=== SurfaceHolder.surfaceChanged")
        surfaceHolder.resize(width, height)
    }

    /*
     * VideoSurface 관련 기능
     */
    private val waitLock = Object()

    // Wakes threads blocked on waitLock and also opens the decoder's condition variable.
    private fun notifyWaiters() {
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
        VideoDecoder2.conditionVariable.open()
    }

    fun setBeautyManagerProperty(value: BeautyManager?) {
        beautyManager = value
    }

    fun setOnReleaseCallbackProperty(value: (() -> Unit)?) {
        onReleaseCallback = value
    }

    fun getDrawerExpressionsProperty(): List<GroupDrawerTrimExpression> {
        return drawerExpressions
    }

    fun setDrawerExpressionsProperty(value: List<GroupDrawerTrimExpression>) {
        drawerExpressions = value
    }

    fun setPreviewSizeProperty(value: SizeCompat) {
        previewSize = value
    }

    fun setCaptureSizeProperty(value: SizeCompat) {
        captureSize = value
    }

    fun setCaptureFlagProperty(value: Boolean) {
        captureFlag = value
    }

    fun setRecorderProperty(value: ProjectEncoder?) {
        recorder = value
        // Setting a recorder wakes waiters that may be blocked until one is available.
        this@EffectRenderer.notifyWaiters()
    }

    fun releaseExpressionCache() {
        expressionCacheProperty?.clearStore()
    }

    fun attachSurface(surface: Surface, context: EGLContext? = null) {
        if(context != null) {
            // In both branches frameRunnable is passed to the loop as its render runnable.
            surfaceHolder.start(context, surface, frameRunnable, null)
        } else {
            surfaceHolder.start(null, surface, frameRunnable, null)
        }

    }

    // Unlike postRunnable, this does not request a frame; the runnable waits until some frame
    // drains the queue.
    fun enqueueRunnable(runnable: Runnable) {
        runnableQueue.add(runnable)
    }

    fun queueSceneRunnable(runnable: Runnable) {
        sceneRenderer.postTask(runnable)
    }

    companion object {

        /**
         * Shared across all instances and used only by initEngine.
         */
        private val renderLock = ReentrantLock()

        private fun notifyRecorderError(renderer: EffectRenderer, successful: Boolean, throwable: Throwable?) {
            renderer.recorder?.finishWithResult(successful, throwable)
        }

        private fun invokeIfNotNull(callback: (() -> Unit)?) {
            callback?.invoke()
        }

        /**
         * This is the recording frame path. It makes the surface current and runs the same scene,
         * readiness and runnable steps as renderOnGlThread, without the decoder lock or a swap.
         */
        private fun drawFrameOnSurface(renderer: EffectRenderer) {
            renderer.surfaceHolder.makeCurrent()

            val wrapper = renderer.engineWrapper
            // With no engine, waiters are still woken so the decoder does not stay blocked.
            if (wrapper == null) {
                renderer.notifyWaiters()
                return
            }

            try {
                wrapper.lock()
                try {
                    renderer.engineWrapper?.notifyEngineStatusBeginningOfFrame()

                    renderer.applySceneConfig()
                    renderer.model.readySignal.onNext(VoidType.I)

                    renderer.drainRunnables()
                } finally {
                    renderer.engineWrapper!!.unlock()
                }

                // The first frame goes through renderFirstFrame, and later frames through
                // renderFrame. Both encode lastTexture to the loop's EGL surface.
                val deferraFlag = renderer.recorder?.firstFrame ?: false

                if (deferraFlag) {
                    renderer.recorder?.renderFirstFrame(renderer.surfaceHolder.eglSurface, renderer.lastTexture)
                } else {
                    renderer.recorder?.renderFrame(renderer.surfaceHolder.eglSurface, renderer.lastTexture)
                }
                renderer.recorder?.queueDrainImage()
            } finally {
                // Opened in finally so the decoder continues even when encoding throws.
                VideoDecoder2.conditionVariable.open()
            }
        }


    }
}
