/*
 * Keeps a pool of FrameBuffer objects, matched by size and by the timestamp at which each was last
 * locked, and tracks their total bytes (width*height*4 each) against a budget. acquire hands out a
 * free buffer of the right size or creates one. Callers give it back through unuse, release or
 * discard: unuse keeps it tied to that timestamp, release marks it stale, and discard destroys it.
 * onTimeUpdated marks buffers not used at the new time as stale and trims the oldest-created
 * unlocked ones while over budget. removeStale frees every unlocked stale buffer and also runs
 * when the memory monitor reports a recoverable creation failure.
 */
package unnamed

import android.util.Log
import com.quavetia.plugin.media.config.Resolution
import unnamed.FrameBuffer.Companion.MemoryMonitor
import java.util.concurrent.atomic.AtomicInteger

@Suppress("MemberVisibilityCanBePrivate")
class FrameBufferPool2 {

    /**
     * Every live holder in creation order; acquire reuses the first match in this order.
     */
    private val holders = mutableListOf<Holder>()
    /**
     * The suffix from the shared instance counter tells pools apart in the log.
     */
    private val tag = FrameBufferPool2::class.java.simpleName + "_${instanceCount++}"

    // 새로운 FrameBuffer 생성 시 자동으로 조절됨.
    private var allocatedBytes: Long = 0

    // 6 프레임을 할당 가능한 크기.
    private var maxBytes = 0L

    private val logBuilder by lazy { StringBuilder() }

    /**
     * A holder is in one of three states: locked (inUse, lastUsed = ts), held for one time (not
     * inUse, lastUsed = ts) or stale (not inUse, lastUsed = -1). Only stale holders are freed by
     * removeStale.
     */
    class Holder(val timestamp: Long, val frameBuffer: FrameBuffer) {

        private var inUse = false
        val isInUse: Boolean
            get() = inUse
        var lastUsed = -1L
            private set
        var index: Int = 0

        init {
            lastUsed = timestamp
        }

        fun lock(ts: Long): FrameBuffer {
            inUse = true
            lastUsed = ts
            return frameBuffer
        }

        fun invalidate() {
            inUse = false
            lastUsed = -1L
        }

        /**
         * Keeps lastUsed, so acquire won't hand the buffer out again for the same timestamp but
         * can for another.
         */
        fun release() {
            inUse = false
        }

        /**
         * Clears the tie of a buffer last used at any other time, even a locked one; removeStale
         * still skips locked buffers.
         */
        fun syncTimestamp(ts: Long) {
            if (lastUsed != ts) {
                lastUsed = -1L
            }
        }

        fun isBusyOrAt(ts: Long): Boolean {
            return inUse || lastUsed == ts
        }

        fun holds(fb: FrameBuffer): Boolean = fb === frameBuffer

        /**
         * Reports width*height*4 to the owner before freeing, e.g. 1920x1080 gives 8,294,400
         * bytes.
         */
        fun destroy(sizeChanged: (Long) -> Unit) {
            Log.d(TAG, "frameBuffer in pool released. index $index")
            inUse = false
            lastUsed = -1L
            sizeChanged((frameBuffer.width * frameBuffer.height * 4).toLong())
            frameBuffer.release()
        }

        fun isReusableFor(timestamp: Long, w: Int, h: Int): Boolean {
            return !isBusyOrAt(timestamp)
                    && w == frameBuffer.width
                    && h == frameBuffer.height
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Holder) return false

            if (timestamp != other.timestamp) return false
            if (frameBuffer != other.frameBuffer) return false

            return true
        }

        override fun hashCode(): Int {
            var result = timestamp.hashCode()
            result = 31 * result + frameBuffer.hashCode()
            return result
        }

        override fun toString(): String {
            return "Holder(timestamp=$timestamp, frameBuffer=$frameBuffer)"
        }

        companion object {
            private const val TAG = "vs\$b"

            fun create(
                timestamp: Long,
                w: Int,
                h: Int,
                sizeChanged: (Long) -> Unit,
            ): Holder {
                return Holder(
                    timestamp, FrameBuffer(w, h)
                ).also {
                    sizeChanged((it.frameBuffer.width * it.frameBuffer.height * 4).toLong())
                }
            }
        }
    }

    /**
     * On a recoverable creation failure it frees stale buffers to make room; onError always
     * answers false.
     */
    private val errorListener = object : MemoryMonitor.Listener {

        override fun onCreateFailed(errorStatus: MemoryMonitor.ErrorEvent) {
            if (errorStatus is MemoryMonitor.ErrorEvent.Recoverable) {
                removeStale()
            }
        }

        override fun onError(errorStatus: MemoryMonitor.ErrorEvent): Boolean = false
    }

    /**
     * Orders by creation timestamp rather than lastUsed, so trimming destroys the oldest-created
     * buffers first.
     */
    class HolderTimestampComparator : Comparator<Holder> {
        override fun compare(a: Holder, b: Holder): Int {
            return compareValues(a.timestamp, b.timestamp)
        }
    }

    // 사용하지 않는 버퍼 해제
    private fun releaseUnused(ts: Long, maxLoop: Boolean = false) {
        // Destroys holders that are neither locked nor last used at ts, oldest first, and stops
        // once the total is within maxBytes. With maxLoop true, count reaches maxCount 1 after the
        // first destroy, so at most one buffer goes per call.
        if (allocatedBytes > maxBytes) {
            val maxCount = if (maxLoop) 1 else Int.MAX_VALUE
            var count = 0

            // 마지막 사용 시점이 ts와 같거나 현재 사용중인거 빼고 리스트로 만들음.
            holders
                .filterNot { holder -> holder.isBusyOrAt(ts) }
                .sortedWith(HolderTimestampComparator())
                .forEach { f ->
                    f.destroy { allocatedBytes -= it }

                    Log.d(tag, "release fb ${f.index}, $count")
                    // forEach walks the filtered, sorted copy, so removing from holders does not
                    // disturb the loop.
                    holders.remove(f)

                    if (allocatedBytes <= maxBytes || ++count >= maxCount) {
                        return
                    }
                }
            return
        }
    }

    init {
        val resolution = Resolution.DEFAULT.resolution
        // Six frames of resolution by resolution*1.7778 pixels at 4 bytes each: for 1080,
        // 1080*1080*1.7778*4 truncates to 8,294,503, and times 6 that is 49,767,018 bytes.
        maxBytes = (resolution * resolution * 1.7778 * 4).toLong() * 6

        MemoryMonitor.addListener(errorListener)
    }

    // Lock연산, 크기를 비교해서 적합한 FrameBuffer를 반환함.
    // 잠근 시간 = ts
    fun acquire(ts: Long, w: Int, h: Int): FrameBuffer {
        // When over budget, at most one unused buffer is freed before the search, so a newly
        // created buffer can still leave the total above maxBytes.
        if (allocatedBytes > maxBytes) {
            releaseUnused(ts, maxLoop = true)
        }

        // A match needs exactly w and h and must be neither locked nor last used at ts. Otherwise
        // a new holder is created, counted in allocatedBytes, given a global index and appended.
        return (holders.firstOrNull { it.isReusableFor(ts, w, h) } ?: run {
            // 재사용 가능한 버퍼가 없는 경우 -> 새로운 버퍼 생성
            Holder.create(
                timestamp = ts, w = w, h = h
            ) { size ->
                allocatedBytes += size
            }.also {
                it.index = idCounter.getAndIncrement()
                holders.add(it)
            }
        }).lock(ts)
    }

    /**
     * Marks the buffer stale so the next removeStale frees it; a buffer from outside this pool is
     * ignored.
     */
    fun release(fb: FrameBuffer) {
        holders.firstOrNull { it.holds(fb) }?.invalidate()
    }

    /**
     * Releases all previously bound not in usage framebuffers.
     */
    fun removeStale() {
        val iterator = holders.iterator()

        // 프레임 사이즈 조절은 만들 때와 해제 할 때만
        // 사용중 false, lastUsed = -1 removeStale
        // 사용중 true, lastUsed = ts
        while (iterator.hasNext()) {
            val holder = iterator.next()
            if (!holder.isInUse && holder.lastUsed == -1L) {
                holder.destroy { allocatedBytes -= it }
                iterator.remove()
            }
        }
    }

    fun unregister() {
        MemoryMonitor.removeListener(errorListener)
    }

    /**
     * Runs per time step: buffers not used at ts turn stale, then unlocked ones are trimmed toward
     * maxBytes.
     */
    fun onTimeUpdated(ts: Long) {
        holders.forEach { it.syncTimestamp(ts) }
        releaseUnused(ts)
    }

    /**
     * Destroys the buffer at once even if it is locked; the return right after remove stops
     * forEach from going on over the changed list.
     */
    fun discard(frameBuf: FrameBuffer) {
        holders.forEach { holder ->
            if (holder.holds(frameBuf)) {
                holder.destroy { allocatedBytes -= it }
                holders.remove(holder)
                return
            }
        }
    }

    // 모든 FB 삭제
    fun releaseAll() {
        Log.d(tag, "releaseAll")
        holders.forEach { holder ->
            holder.destroy { allocatedBytes -= it }
        }
        holders.clear()
    }

    /**
     * Only unlocks, so the buffer is not handed out again for the same timestamp until
     * onTimeUpdated moves to another.
     */
    fun unuse(frameBuf: FrameBuffer) {
        holders.forEach { holder ->
            if (holder.holds(frameBuf)) {
                holder.release()
                return
            }
        }
    }

    fun setMaxBytes(bytes: Long) {
        maxBytes = bytes
    }

    companion object {
        private var instanceCount: Int = 0

        /**
         * Shared by all pools, so holder indices are unique across instances.
         */
        private val idCounter = AtomicInteger(0)
    }
}
