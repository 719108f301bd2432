/*
 * Wraps an OpenGL ES 2.0 offscreen render target made of an RGBA color texture and a 16-bit depth
 * renderbuffer, which the constructor creates through setup. setup checks the size against GL
 * limits and saves the current bindings. It then frees any old objects, tries initFramebuffer at
 * most twice, and on success restores the saved bindings and registers the buffer with
 * DebugTracker and MemoryMonitor. Callers bind to draw into the buffer and unbind afterwards, and
 * release deletes the GL objects and unregisters them. All GL calls need a current context on the
 * calling thread.
 */
package unnamed

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import com.quavetia.plugin.media.common.StackTraceLogger
import com.quavetia.plugin.media.config.DumpLogRequest
import com.quavetia.plugin.media.config.MediaExceptionType
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.lang.ref.WeakReference

class FrameBuffer {
    /**
     * Name of the color texture that other passes can sample; 0 means nothing is allocated or the
     * buffer was released.
     */
    var textureId = 0
        private set
    /**
     * Framebuffer and depth renderbuffer names, both kept at 0 while unallocated so that release
     * can run at any time.
     */
    private var framebufferId = 0
    private var renderbufferId = 0

    /**
     * When true, a final setup failure always throws, even if a MemoryMonitor listener reports the
     * error as handled.
     */
    private val disableErrorHandle: Boolean

    val width: Int
    val height: Int

    /**
     * setup runs right away, so construction can throw IllegalArgumentException for an oversize
     * request or RuntimeException when creation fails.
     */
    constructor(width: Int, height: Int, disableErrorHandle: Boolean = false) {
        this.width = width
        this.height = height
        this.disableErrorHandle = disableErrorHandle
        setup()
    }

    /**
     * textureHolder is a one-element scratch array from setup, so each glGen call makes one
     * object; each name is read from index 0 before the next glGen call overwrites it. Any
     * RuntimeException here, including the incomplete-status one below, lands in the catch, and
     * release(true) frees the objects made so far.
     */
    private fun initFramebuffer(textureHolder: IntArray): Boolean {
        try {
            GLES20.glGenFramebuffers(textureHolder.size, textureHolder, 0)
            framebufferId = textureHolder[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
            GLES20.glGenRenderbuffers(textureHolder.size, textureHolder, 0)
            renderbufferId = textureHolder[0]
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId)
            // The depth storage uses the same width and height as the texture, because ES 2.0
            // needs every attachment to have equal dimensions for the framebuffer to be complete.
            GLES20.glRenderbufferStorage(
                GLES20.GL_RENDERBUFFER,
                GLES20.GL_DEPTH_COMPONENT16,
                width,
                height
            )
            GLES20.glFramebufferRenderbuffer(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER,
                renderbufferId
            )
            GLES20.glGenTextures(textureHolder.size, textureHolder, 0)
            textureId = textureHolder[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GlUtil.setTextureFilter(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_LINEAR,
                GLES20.GL_LINEAR
            )
            // Passing null for the pixels allocates uninitialized storage without uploading any
            // data.
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                textureId,
                0
            )
            // Throwing on an incomplete status sends the failure into the shared catch, so cleanup
            // and the false result happen in one place.
            val status =
                GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw RuntimeException("Failed to initialize framebuffer object $status")
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            release(true)
            return false
        }
        return true
    }

    /**
     * Binds the default framebuffer 0, not whatever was bound before bind was called.
     */
    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    fun bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
    }

    /**
     * Deletes in the order texture, renderbuffer, framebuffer, reusing one array and zeroing each
     * field; glDelete calls ignore the name 0, so calling release twice is harmless. MemoryMonitor
     * is untracked only for a buffer that had a texture and was not a failed create, so bytes are
     * subtracted only for buffers setup tracked. Example: setup's first release() sees textureId 0
     * and subtracts nothing.
     */
    fun release(isCreateFailed: Boolean = false) {
        // The id is captured before it is zeroed, because the untrack guard below needs the old
        // value.
        val previousTextureId = textureId
        val textureHolder = intArrayOf(previousTextureId)
        GLES20.glDeleteTextures(1, textureHolder, 0)
        textureId = 0
        textureHolder[0] = renderbufferId
        GLES20.glDeleteRenderbuffers(1, textureHolder, 0)
        renderbufferId = 0
        textureHolder[0] = framebufferId
        GLES20.glDeleteFramebuffers(1, textureHolder, 0)
        framebufferId = 0
        DebugTracker.untrackFrameBuffer(this)
        if (!isCreateFailed && previousTextureId != 0) {
            MemoryMonitor.untrack(this)
        }
    }

    /**
     * Exact comparison of both dimensions, so callers can reuse this buffer only when the size is
     * unchanged.
     */
    fun matchesSize(newWidth: Int, newHeight: Int): Boolean {
        return newWidth == width && newHeight == height
    }

    /**
     * Binding first makes the readback in save read this buffer's color attachment. The lambda
     * rethrows, so write errors reach the caller, and finally leaves framebuffer 0 bound even on
     * failure.
     */
    fun saveToFile(filepath: String) {
        bind()
        try {
            save(filepath, width, height, onError = { throw it })
        } finally {
            unbind()
        }
    }

    fun setup() {
        val textureHolder = IntArray(1)
        var retryTime = 0
        // The same one-element array is reused for the limit queries, the saved bindings and then
        // initFramebuffer.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureHolder, 0)
        // Example: with a limit of 4096, a 4097x100 request throws here before any GL object is
        // allocated.
        if (width > textureHolder[0] || height > textureHolder[0]) {
            throw IllegalArgumentException(
                "GL_MAX_TEXTURE_SIZE " + textureHolder[0]
            )
        }
        GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, textureHolder, 0)
        if (width > textureHolder[0] || height > textureHolder[0]) {
            throw IllegalArgumentException(
                "GL_MAX_RENDERBUFFER_SIZE " + textureHolder[0]
            )
        }
        // initFramebuffer binds its own objects, so the caller's framebuffer, renderbuffer and
        // texture bindings are saved here and restored on success.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, textureHolder, 0)
        val frameBuffer = textureHolder[0]
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, textureHolder, 0)
        val renderBuffer = textureHolder[0]
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureHolder, 0)
        val texture = textureHolder[0]
        // Frees objects left from an earlier setup call; on the first call every name is 0, so
        // nothing is deleted or untracked.
        release()
        var initFramebufferSuccess: Boolean
        // At most two attempts: after the first failure retryTime++ < 1 compares 0 < 1 and loops,
        // after the second it compares 1 < 1 and stops. notifyCreateFailed runs after each failure
        // so listeners can free memory first.
        do {
            initFramebufferSuccess = initFramebuffer(textureHolder)
            if (initFramebufferSuccess) {
                break
            }
            MemoryMonitor.notifyCreateFailed()
        } while (!initFramebufferSuccess && retryTime++ < 1)
        if (!initFramebufferSuccess) {
            // Throws unless some listener handled the error and disableErrorHandle is false;
            // otherwise the object stays alive with all ids at 0.
            if (!MemoryMonitor.notifyError("FrameBuffer setup Failed.") || disableErrorHandle) {
                throw RuntimeException("Failed to initialize framebuffer object on retry")
            } else {
                release(true)
            }
        } else {
            // Restore the bindings that were active before setup
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBuffer)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            // Tracking happens only after a successful create, which matches the guard in release.
            DebugTracker.trackFrameBuffer(this)
            MemoryMonitor.track(this)
        }
    }

    companion object {
        /**
         * Reads from whichever framebuffer is currently bound, starting at the origin. quality is
         * passed to compress, but PNG is lossless and Android ignores the quality setting for it.
         */
        fun save(
            filepath: String,
            width: Int,
            height: Int,
            quality: Int = 90,
            onError: ((Throwable) -> Unit)? = null
        ) {
            val bitmap = GlUtil.Helpers.readBitmap(0, 0, width, height)
            val picFile = File(filepath)
            // The file is deleted and recreated so that no old content remains. Exceptions from
            // createNewFile are thrown before the try block, so onError never sees them.
            if (picFile.exists()) {
                picFile.delete()
            }
            picFile.createNewFile()
            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(picFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)
            } catch (e: Exception) {
                e.printStackTrace()
                onError?.invoke(e)
            } finally {
                // Close failures also go to onError; with a rethrowing onError, an exception
                // thrown here replaces one already in flight.
                try {
                    fos?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    onError?.invoke(e)
                }
            }
        }

        /**
         * Optional debug bookkeeping of live buffers. WeakReferences keep tracking from holding
         * buffers in memory. isEnabled returns false, so each tracking entry point returns at once
         * and refs stays empty.
         */
        object DebugTracker {
            data class RefInfo(
                val ref: WeakReference<FrameBuffer>,
                var callstack: String?
            )

            private val debugBuilder = StringBuilder()
            /**
             * Keyed by hashCode, so buffers with equal hashes share one entry, and tracking the
             * same buffer again only replaces its callstack.
             */
            private val refs = mutableMapOf<Int, RefInfo>()
            /**
             * logChannel is a PublishSubject, so only current subscribers get state reports;
             * remainChannel is a BehaviorSubject, which replays the latest leak report to new
             * subscribers.
             */
            private val logChannel: Subject<String> = PublishSubject.create()
            private val remainChannel: Subject<String> = BehaviorSubject.create()

            fun isEnabled() = false

            fun untrackFrameBuffer(frameBuffer: FrameBuffer) {
                if (!DebugTracker.isEnabled()) {
                    return
                }
                val key = frameBuffer.hashCode()
                refs.remove(key)
                logState("decrement")
            }

            /**
             * Builds two texts in the shared debugBuilder: a one-line summary written to logcat,
             * then a multi-line report sent on logChannel. Memory is estimated at 4 bytes per
             * pixel, for example 1920x1080 gives 8,294,400 bytes, and the product is formed in Int
             * before toLong.
             */
            private fun logState(stage: String) {
                if (!DebugTracker.isEnabled()) {
                    return
                }
                debugBuilder.run {
                    clear()
                    append("count:${refs.size}")
                    var memorySum = 0L
                    var memoryPeak = 0L
                    var peakWidth = 0
                    var peakHeight = 0
                    refs.values.forEach { refInfo ->
                        refInfo.ref.get()?.run {
                            val memory = (width * height * 4).toLong()
                            memorySum += memory
                            if (memory > memoryPeak) {
                                memoryPeak = memory
                            }
                            // The peak size changes only when both dimensions are larger. Example:
                            // after 1920x1080, a 1080x1920 buffer does not replace it, because its
                            // width is smaller.
                            if (width > peakWidth && height > peakHeight) {
                                peakWidth = width
                                peakHeight = height
                            }
                        }
                    }
                    append(", memoryInBytes:${memorySum}, peak:${memoryPeak}, peakSize:${peakWidth}, ${peakHeight}")
                    Log.d("FramebufferDebugRef", "$stage: $this")
                    //clear
                    clear()
                    append(
                        "[media framebuffer info]"
                    ).append("\n")
                        .append(stage).append("\n")
                        .append("count: ").append(refs.size).append("\n")
                        .append("memoryTotal: ").append(memorySum / 1024).append("kb").append("\n")
                        .append("memoryPeak: ").append(memoryPeak / 1024).append("kb").append("\n")
                        .append("peakSize: ").append(peakWidth).append("x").append(peakHeight)
                    logChannel.onNext(this.toString())
                }
            }

            /**
             * Has no isEnabled check and formats the same one-line summary as logState; with refs
             * empty it reports count 0 and zero memory.
             */
            fun getDebugInfo(): String {
                debugBuilder.run {
                    clear()
                    append("count:${refs.size}")
                    var memorySum = 0L
                    var memoryPeak = 0L
                    var peakWidth = 0
                    var peakHeight = 0
                    refs.values.forEach { refInfo ->
                        refInfo.ref.get()?.run {
                            val memory = (width * height * 4).toLong()
                            memorySum += memory
                            if (memory > memoryPeak) {
                                memoryPeak = memory
                            }
                            if (width > peakWidth && height > peakHeight) {
                                peakWidth = width
                                peakHeight = height
                            }
                        }
                    }
                    append(", memoryInBytes:${memorySum}, peak:${memoryPeak}, peakSize:${peakWidth}, ${peakHeight}")
                    return this.toString()
                }
            }

            fun trackFrameBuffer(frameBuffer: FrameBuffer) {
                if (!DebugTracker.isEnabled()) {
                    return
                }
                val stack = StackTraceLogger.buildStackTrace("increment")
                val key = frameBuffer.hashCode()
                // also is used here as a plain null check: an unknown key gets a new entry, and a
                // known one only gets its callstack updated.
                refs[key].also {
                    if (it == null) {
                        refs[key] =
                            RefInfo(
                                WeakReference(
                                    frameBuffer
                                ),
                                stack
                            )
                    } else {
                        it.callstack = stack
                    }
                }
                logState("increment")
                Log.d("FramebufferDebugCall", "increment, $stack")
            }

            /**
             * An empty string on remainChannel means no tracked buffers remain. A size of -1 means
             * the weak reference was already cleared.
             */
            fun logRemaining() {
                if (!DebugTracker.isEnabled()) {
                    return
                }
                if (refs.isEmpty()) {
                    Log.d("FramebufferDebugRemain", "no remains")
                    remainChannel.onNext("")
                    return
                }
                Log.e("FramebufferDebugRemain", "remain count:${refs.size}")
                debugBuilder.run {
                    clear()
                    append("[leak count: ${refs.size}]").append("\n")
                        .append("detail on Log(TAG: FramebufferDebugRemain)").append("\n")
                    refs.values.forEachIndexed { index, refInfo ->
                        Log.e(
                            "FramebufferDebugRemain",
                            "remainIndex:$index, callstack:${refInfo.callstack}"
                        )
                        append(
                            "#$index"
                        ).append("\n")
                            .append("size: ").append(refInfo.ref.get()?.width ?: -1).append("x")
                            .append(refInfo.ref.get()?.height ?: -1).append("\n")
                            .append("\n")
                    }
                    remainChannel.onNext(this.toString())
                }
            }
        }

        /**
         * Keeps a running memory estimate for tracked buffers and passes create failures on to
         * registered listeners.
         */
        object MemoryMonitor {
            interface Listener {
                fun onCreateFailed(event: ErrorEvent)

                fun onError(event: ErrorEvent): Boolean
            }

            /**
             * setup sends Recoverable before a retry and Fatal once its attempts are used up.
             */
            sealed class ErrorEvent(recoverable: Boolean) {
                object Recoverable : ErrorEvent(recoverable = true)
                object Fatal : ErrorEvent(recoverable = false)
            }

            /**
             * Estimated at 4 bytes per pixel; track adds to it and untrack subtracts the same
             * amount.
             */
            var totalBytes: Long = 0
                private set
            val totalKb: Long
                get() = totalBytes / 1024
            /**
             * The hash set backs the count in getSummary, so buffers with equal hashes count once
             * there.
             */
            private val framebufferHashes = mutableSetOf<Int>()
            private val listeners = mutableSetOf<Listener>()

            fun notifyCreateFailed() {
                Log.e("SimpleMonitor", "notifyCreateFailed")
                listeners.forEach {
                    it.onCreateFailed(ErrorEvent.Recoverable)
                }
            }

            fun track(fb: FrameBuffer) {
                try {
                    totalBytes += (fb.width * fb.height * 4).toLong()
                    framebufferHashes += fb.hashCode()
                } catch (e: Exception) {
                    // Size accounting is best-effort
                }
            }

            fun untrack(fb: FrameBuffer) {
                try {
                    totalBytes -= (fb.width * fb.height * 4).toLong()
                    framebufferHashes -= fb.hashCode()
                } catch (e: Exception) {
                    // Size accounting is best-effort
                }
            }

            /**
             * The non-short-circuit or makes every listener get onError even after one returns
             * true. A dump-log request with the combined result is always published, and that
             * result decides whether setup throws.
             */
            fun notifyError(msg: String): Boolean {
                Log.e("SimpleMonitor", "notifyError")
                var handled = false
                listeners.forEach {
                    handled = it.onError(ErrorEvent.Fatal) or handled
                }
                PluginConfig.dumpLogSubject.onNext(
                    DumpLogRequest(
                        "$msg handled:$handled",
                        MediaExceptionType.FrameBufferCreate
                    )
                )
                return handled
            }

            /**
             * Listeners are kept in a set, so adding the same listener twice registers it once.
             */
            fun addListener(listener: Listener) {
                listeners += listener
            }

            fun removeListener(listener: Listener) {
                listeners -= listener
            }

            /**
             * totalKb uses integer division, so sizes below 1024 bytes show as 0 kb.
             */
            fun getSummary(): String {
                return "totalSize: ${totalKb} kb, count:${framebufferHashes.size}"
            }
        }
    }
}
