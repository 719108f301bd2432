/*
 * Wraps an offscreen decode target and a one-layer render chain behind a single-thread executor,
 * so GL steps run one at a time in submission order. initialize must run first: it builds the
 * surface, the chain and its GlRenderer, then attaches. Except seekFrameAsync, the frame, seek,
 * resize, save and swap calls block on their futures, and the seek, save and swap tasks also hold
 * the decoder's shared lock. The surface's frame callback feeds the frameAvailable flag and the
 * PendingSeek tracker, which updateFrame and isSeekSettled read back. abandon only drops pending
 * work, while release also tears down the GL objects.
 */
package unnamed

import android.opengl.EGLContext
import android.os.Handler
import android.util.Log
import android.view.Surface
import com.quavetia.plugin.media.codec.decoder.VideoDecoder2
import com.quavetia.plugin.media.common.PriorityThread
import com.quavetia.plugin.media.common.ThreadPriority
import com.quavetia.plugin.media.compat.SizeCompat
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * OpenGL 帧协调器：管理离屏表面 [OffscreenSurface] 与渲染链 [SimpleRenderer]（含 [GlRenderer]）。
 *
 * - 所有 GL 上下文、改尺寸、取帧、渲染、存截图操作，均排到 [surfaceExecutor] 串行执行；
 * - 取帧、渲染与存截图时持有解码器锁；
 * - 释放分层：先 cancel/clear，再 resetFrame/释放渲染器/链/表面。
 */
class GlFrameController(surfaceExecutor: ExecutorService?) {
    private val logTag = this::class.java.simpleName
    /**
     * Reassigned only in init when no executor is supplied, so the later !! dereferences see a
     * value after construction.
     */
    private var surfaceExecutor = surfaceExecutor
    private val ownsExecutor = surfaceExecutor == null // the pool init builds is shut down by release

    /**
     * 暴露给解码线程的回调接口
     */
    val callbacks: RenderHost = object : RenderHost {
        override fun runJob(job: Callable<Any>, timeout: Long?, unit: TimeUnit?) = runJobOnGl(job, timeout, unit)
        override fun getFrameInfo(): FrameUpdateInfo = frameInfo
        override fun getTextureId(): Int = renderChain?.drawFrame() ?: -1
        override fun getTimestamp(): Long? = renderer?.surfaceTexture?.timestamp
        override fun resetFrame() = this@GlFrameController.resetFrame()
        override fun flush() = this@GlFrameController.flush()
    }

    /**
     * Holds the result of the most recent seek. It is written only inside executor tasks and is
     * returned by seekFrame.
     */
    private var lastResult = -1
    /**
     * Backs only the internally built pool, so with a supplied executor nothing is ever added and
     * clearPending finds it empty.
     */
    private val taskQueue = LinkedBlockingQueue<Runnable>()
    private val seekState = PendingSeek() // 封装状态机
    /**
     * Set from the frame callback and cleared with getAndSet on the GL thread, so each arrival
     * triggers at most one texture update.
     */
    private val frameAvailable = AtomicBoolean(false)
    /**
     * A single instance that update mutates in place and callbacks returns by reference, so
     * readers always see the latest values; -1 means there is no texture.
     */
    private var frameInfo = FrameUpdateInfo(-1, false)

    val lastTimestamp: Long? get() = renderer?.lastSwapTimestamp
    var renderer: OffscreenSurface? = null // 离屏层，解码输出锚点
        private set
    var renderChain: SimpleRenderer? = null // 渲染链，现在只有GlRender
        private set
    private var imageSaver: GlRenderer? = null // 用于保存截图
    /**
     * Only runJobOnGl stores a future here, and cancelPending and clearPending cancel it with
     * interruption.
     */
    private var pendingJob: Future<*>? = null // 最近一次 runJobOnGl 提交的任务
    private var logId: Int = 0

    init {
        // 默认状态为 Idle，等待初始化
        WakeLockState.Idle
        // One core thread and one maximum thread make the pool strictly serial, which suits an EGL
        // context that is current on one thread at a time.
        if (surfaceExecutor == null) {
            this.surfaceExecutor = ThreadPoolExecutor(
                1, 1, 60L, TimeUnit.SECONDS,
                taskQueue, { r -> PriorityThread(r, ThreadPriority.MAIN_VIDEO_FRAME.getPriority(), "surfaceExecutor") }
            )
        }
    }
    
    /**
     * 获取离屏渲染的EGL上下文。
     * @return EGLContext 离屏渲染器的EGL上下文
     */
    fun getEglContext(): EGLContext? {
        return renderer?.sharedContext
    }

    /**
     * 获取可解码写入的 [Surface] 句柄
     */
    fun getSurface(): Surface? {
        return renderer?.surface
    }

    /**
     * 在 GL 线程消费新到达的帧，返回离屏纹理 ID，失败时为 -1
     */
    fun updateFrame(): Int {
        // Runs on the GL thread. Exceptions are logged inside the job, so the future completes
        // with a texture id or -1 rather than failing.
        val job = Callable<Int> {
            var textureId = -1
            try {
                if (consumeFrameAvailable()) {
                    // updated is true only when a frame arrived since the previous call;
                    // renderTexId is refreshed in both cases.
                    frameInfo.update(renderer, true)
                } else {
                    frameInfo.update(renderer, false)
                }
                textureId = renderer?.textureId ?: -1
            } catch (e: Exception) {
                e.printStackTrace()
            }
            textureId
        }
        return try {
            // Blocks until the GL thread has run the job, behind any tasks already queued.
            surfaceExecutor!!.submit(job).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Only makes the offscreen context current on the calling thread. release calls it first
     * inside its GL task.
     */
    fun resetFrame() {
        renderer?.makeCurrent()
    }

    /**
     * Cancels just the last runJobOnGl future, detaches the surface and resets seek tracking.
     * Queued tasks remain unless clearPending follows.
     */
    fun cancelPending() {
        pendingJob?.cancel(true)
        pendingJob = null
        renderer?.detach()
        seekState.reset()
    }

    /**
     * 释放 GL 资源
     * 先取消挂起任务，再在 GL 线程释放截图器、渲染链与离屏表面。
     */
    fun release() {
        // Cancelling and draining first lets the teardown task run next, instead of waiting behind
        // stale jobs on the single thread.
        cancelPending()
        clearPending()
        // Teardown order: make the context current, then release the screenshot layer and the
        // chain, and finally the surface whose texture they used.
        surfaceExecutor!!.submit {
            resetFrame()
            imageSaver?.release()
            renderChain?.release()
            renderer?.cancel()
            renderer?.release()
        }.get()
        // A supplied executor is left running for its owner.
        if (ownsExecutor) surfaceExecutor!!.shutdown()
        WakeLockState.Released
        Log.d(logTag, "release $logId")
    }

    /**
     * 跳帧，阻塞等待结果
     */
    fun seekFrame(flushPos: Int, framePosUS: Long, timestampUS: Long?): Int {
        return try {
            surfaceExecutor!!.submit<Int> {
                val decoderLock = VideoDecoder2.lock
                // Taken on the GL thread and released in finally, so the decoder lock is held for
                // the whole wait and draw. An interrupt here fails the future.
                decoderLock.lockInterruptibly()
                try {
                    renderer?.makeCurrent()
                    // With a timestamp, the predicate accepts only a value equal to timestampUS *
                    // 1000; for example, 40_000 accepts only 40_000_000. Without one, every frame
                    // is accepted.
                    val success = renderer?.awaitFrame(flushPos, framePosUS) { presentTimeUs ->
                        if (timestampUS != null) {
                            val target = timestampUS * 1000
                            presentTimeUs == target
                        } else {
                            true
                        }
                    } ?: false
                    // On success the chain draws and its texture id becomes the result. On failure
                    // a non-updated frame and -1 are recorded.
                    lastResult = if (success) {
                        frameInfo.update(renderer, true)
                        renderChain?.drawFrame() ?: -1
                    } else {
                        frameInfo.update(renderer, false)
                        -1
                    }
                } finally {
                    decoderLock.unlock()
                }
                lastResult
            }.get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 跳帧，异步非堵塞
     */
    fun seekFrameAsync(flushPos: Int, framePosUS: Long, drawingCall: ((Int) -> Unit)?,
                       afterCall: ((Int) -> Unit)?): Future<*> {
        // Returns at once, and the caller can wait on the future or cancel it.
        return surfaceExecutor!!.submit {
            val decoderLock = VideoDecoder2.lock
            decoderLock.lockInterruptibly()
            try {
                renderer?.makeCurrent()
                val success = renderer?.awaitFrame(flushPos, framePosUS) ?: false
                lastResult = if (success) {
                    frameInfo.update(renderer, true)
                    renderChain?.drawFrame() ?: -1
                } else {
                    frameInfo.update(renderer, false)
                    -1
                }
                // drawingCall runs on the GL thread with the lock held and before the swap, so
                // anything it draws is included in the swap. It also receives -1 when the seek
                // fails.
                drawingCall?.invoke(lastResult)

                // Only a drawn frame is presented; a failed seek leaves the previous buffer in
                // place.
                if (lastResult != -1) {
                    renderer?.swapBuffers()
                }
            } finally {
                decoderLock.unlock()
            }
            // Runs after the lock is released, still on the GL thread. It is skipped if the task
            // throws before reaching it.
            afterCall?.invoke(lastResult)
        }
    }

    /**
     * Blocks until the task is done. For example, a chain at 1280x720 resized to 1280x720 skips
     * the size change but still resets seek state and reattaches. With no chain, the task returns
     * before either step.
     */
    fun resize(surfaceWidth: Int, surfaceHeight: Int) {
        surfaceExecutor!!.submit {
            val chain = renderChain ?: return@submit
            if (chain.outputSize.width != surfaceWidth ||
                chain.outputSize.height != surfaceHeight
            ) {
                // 只有在尺寸变化时才更新渲染链尺寸
                chain.changeSurfaceSize(surfaceWidth, surfaceHeight)
                chain.outputSize = SizeCompat(surfaceWidth, surfaceHeight)
            }

            // 重置 seek 状态并重新 attach
            seekState.reset()
            renderer?.attach()

        }.get()
        WakeLockState.Acquired
        Log.d(logTag, "reuse $logId")
    }

    /**
     * 在 GL 线程执行 job 并阻塞等待结果；执行出错时返回 Unit。
     */
    fun runJobOnGl(job: Callable<Any>, timeout: Long?, unit: TimeUnit?): Any? {
        // The future is recorded so cancelPending or clearPending can interrupt a job that is
        // still running after a timeout.
        val future = surfaceExecutor!!.submit(job)
        pendingJob = future
        // The catch branch evaluates to Unit, so a failed or timed-out job returns Unit. Only a
        // job that itself returns null reaches the exception.
        val result = try {
            if (timeout != null && unit != null) future.get(timeout, unit) else future.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (result == null) {
            throw IllegalStateException("runJobOnGL future is null")
        }
        return result
    }

    /**
     * 保存当前帧到文件，阻塞调用此方法
     */
    fun saveToFile(outPath: String): Boolean {
        // false means initialize has not built the screenshot layer. Otherwise true is returned
        // once the task finishes, because a throw inside the task surfaces from get as
        // ExecutionException.
        if (imageSaver == null || surfaceExecutor == null) return false
        surfaceExecutor!!.submit {
            val decoderLock = VideoDecoder2.lock
            decoderLock.lockInterruptibly()
            try {
                imageSaver?.loadSource(outPath)
            } finally {
                decoderLock.unlock()
            }
        }.get()

        return true
    }

    fun setLogId(logId: Int) {
        this.logId = logId
    }

    /**
     * 在 GL 线程交换缓冲区，完成后调用 [onSwapped]，阻塞调用此方法
     */
    fun swapBuffersSync(onSwapped: (() -> Unit)? = null) {
        // onSwapped runs on the GL thread after the lock is released and before the caller
        // unblocks.
        surfaceExecutor!!.submit {
            val decoderLock = VideoDecoder2.lock
            decoderLock.lockInterruptibly()
            try {
                renderer?.swapBuffers()
            } finally {
                decoderLock.unlock()
            }
            onSwapped?.invoke()
        }.get()
    }

    /**
     * Unlike release, leaves the GL objects and the executor alive.
     */
    fun abandon() {
        cancelPending()
        clearPending()
        WakeLockState.Abandoned
        Log.d(logTag, "abandon $logId")
    }

    /**
     * True only after initialize has built the surface, the chain and the screenshot layer.
     */
    fun isReady(): Boolean {
        return surfaceExecutor != null && renderer != null && renderChain != null && imageSaver != null
    }

    fun clearPending() {
        pendingJob?.cancel(true)
        pendingJob = null
        // Queued tasks are cancelled as they are taken out, so a caller waiting on one wakes.
        generateSequence { taskQueue.poll() }.forEach { (it as? Future<*>)?.cancel(true) }
    }

    /**
     * 初始化渲染表面及讓渲染鏈初始化
     */
    fun initialize(glSharedContext: EGLContext, width: Int, height: Int, frameHandler: Handler) {
        // Blocks until done. Repeated calls reuse an existing surface and chain, so width and
        // height take effect only when each is first built.
        surfaceExecutor!!.submit {
            seekState.reset()
            if (renderer == null) {
                val newRenderer = OffscreenSurface(width, height, glSharedContext, frameHandler)
                // Sets the flag that updateFrame consumes and stores the value divided by 1000,
                // which keeps isSeekSettled false until the next reset.
                newRenderer.setFrameCallback { presentTimeUs ->
                    frameAvailable.set(true)
                    // 记录最新到达帧的时间戳
                    if (presentTimeUs != null) seekState.seekTo(presentTimeUs / 1000)
                }
                renderer = newRenderer
            }

            if (renderChain == null) {
                // The screenshot layer is the chain's only layer, so the GlRenderer lookup below
                // finds this same object.
                imageSaver = GlRenderer(0)
                val filters = mutableListOf<FrameLayer>(
                    imageSaver!!
                )
                renderChain = SimpleRenderer(filters)
                renderChain!!.onDestroy()
                renderChain!!.changeSurfaceSize(width, height)
                renderChain!!.outputSize = SizeCompat(width, height)

                // 针对渲染链中提供渲染功能的节点
                val globalRenderer = renderChain!!.drawerChains.filterIsInstance<GlRenderer>().firstOrNull()

                // The GlRenderer is wired to the offscreen surface's texture, so the surface must
                // already exist. AspectFitMatrixFunction supplies its fit matrix.
                if (globalRenderer != null) {
                    globalRenderer.setDrawCallback(AspectFitMatrixFunction)
                    globalRenderer.setTextureId(renderer!!.textureId)
                    globalRenderer.setSurfaceTexture(renderer!!.surfaceTexture)
                }
            }

            // 所有操作完成后 attach
            renderer?.attach()
        }.get()
        WakeLockState.Acquired
    }

    /**
     * Swaps on the calling thread rather than through the executor, unlike swapBuffersSync.
     */
    fun flush() {
        renderer?.swapBuffers()
    }

    /**
     * 解码侧回调进度时调用。
     */
    fun setTimestamp(timestampUS: Long) {
        // Clears idle without recording a position, so isSeekSettled stays false until the next
        // reset.
        seekState.markBusy(timestampUS)
    }

    /**
     * 判断 seek 状态是否已就绪。
     * @return 仅当自上次重置后未收到帧回调或进度时为 true
     */
    fun isSeekSettled(): Boolean {
        val isSeekIdle = seekState.isSettled()
        return isSeekIdle
    }

    interface RenderHost {
        fun getFrameInfo(): FrameUpdateInfo
        fun getTextureId(): Int
        fun getTimestamp(): Long?
        fun runJob(job: Callable<Any>, timeout: Long?, unit: TimeUnit?): Any?
        fun resetFrame()
        fun flush()
    }

    // 用于 frameInfo 结构体的类
    // updated：当前帧是否有更新
    // renderTexId：当前帧纹理ID
    data class FrameUpdateInfo(var renderTexId: Int, var updated: Boolean) {
        /**
         * The texture id is copied even when updated is false, so renderTexId tracks the surface;
         * it becomes -1 when there is no surface.
         */
        fun update(renderer: OffscreenSurface?, updated: Boolean) {
            this.renderTexId = renderer?.textureId ?: -1
            this.updated = updated
        }
    }

    /**
     * 若有新帧到达则更新离屏纹理。
     * @return 是否更新了纹理
     */
    private fun consumeFrameAvailable(): Boolean {
        // getAndSet clears the flag atomically, so a frame signalled after this check sets it
        // again for the next call instead of being lost. With no surface, the signal is dropped.
        if (frameAvailable.getAndSet(false)) {
            val current = renderer ?: return false
            current.updateTexImage()
            return true
        }
        return false
    }

    private class PendingSeek // 标记 idle 与待定位时间
    {
        // Starts false, so isSettled is false until the first reset from initialize, resize or
        // cancelPending.
        private var idle = false
        private var timestamp: Long? = null
        // Example: after reset the result is true; a frame callback through seekTo stores a
        // timestamp, and the result is false until the next reset.
        fun isSettled(): Boolean = idle && timestamp == null
        fun reset() {
            timestamp = null
            idle = true
        }

        /**
         * 将 seek 状态标记为未就绪，等待回调触发。
         */
        fun markBusy(pointUS: Long) {
            idle = false
        }

        fun seekTo(pointUS: Long) {
            idle = false
            timestamp = pointUS
        }
    }
}
