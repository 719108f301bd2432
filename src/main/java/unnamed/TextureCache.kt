/*
 * Keeps a small pool of FrameBuffers keyed by a string plus width and height, and draws into one
 * only while its texture id is unknown. bindTexture gets an entry from EntryStore.obtain. obtain
 * reuses a match; when the pool is full it recycles the least recently used entry if the sizes
 * agree, or else evicts it and creates a new one. Evicted and cleared entries release their
 * FrameBuffer through the callback given to EntryStore.
 */
package unnamed

import android.util.Log

class TextureCache(cacheSize: Int = 2) {

    companion object {
        val tag = "fe1"
    }

    data class FrameHolderParams(var width: Int = -1, var height: Int = -1)

    val store = EntryStore(cacheSize) {
        it.texture?.release()
    }

    fun bindTexture(key: String, params: FrameHolderParams, onBind: () -> Unit): Int {
        val entry = store.obtain(key, params)

        // A hit keeps texId, so onBind is skipped; reset sets it to -1, so a recycled buffer is
        // drawn again.
        if (entry.texId != -1) return entry.texId

        entry.texture!!.bind()
        // onBind is called between bind and unbind of the entry's buffer.
        onBind.invoke()
        
        entry.texId = entry.texture!!.textureId
        entry.width = params.width
        entry.height = params.height
        Log.d(TextureCache.tag, "bind:" + key +", w:" + params.width + ", h:" + params.height + ", texId:" + entry.texId)
        entry.texture!!.unbind()

        return entry.texId
    }

    /**
     * Unlike obtain, this check leaves timestamps unchanged.
     */
    fun hasEntry(key: String, params: FrameHolderParams): Boolean = store.anyMatch { it.matches(key, params.width, params.height) }

    fun clearStore() = store.clearAll()

    class EntryStore(val capacity: Int, val onRemoved: (CacheEntry) -> Unit) {

        private class ByLastUsedComparator : Comparator<CacheEntry> {
            override fun compare(o1: CacheEntry, o2: CacheEntry): Int = compareValues(o1.timestamp, o2.timestamp)
        }

        val entries: MutableList<CacheEntry> = mutableListOf()

        fun obtain(key: String, params: FrameHolderParams): CacheEntry {
            val entry = entries.firstOrNull { it.matches(key, params.width, params.height) }

            if (entry != null) {
                entry.timestamp = System.nanoTime()
                return entry
            }

            if (entries.size == capacity) {
                // Sorting by timestamp puts the least recently obtained entry first. For example,
                // with capacity 2 and entries used at t=5 and t=9, the t=5 entry ends up at index
                // 0.
                if (entries.size > 1) entries.sortWith(ByLastUsedComparator())

                val first = entries.first()

                // With the same size, the existing buffer is kept under the new key instead of
                // being reallocated.
                if (first.hasSize(params.width, params.height)) {
                    first.reset(key, System.nanoTime())

                    return first
                } else {
                    entries.removeAt(0)

                    onRemoved(first)
                }
            }

            return CacheEntry().also {
                it.assign(key, System.nanoTime(), params)
                entries.add(it)
            }
        }

        fun clearAll() {
            if (entries.isEmpty()) return
            Log.d(TextureCache.tag, "Cache clearAll, ${Thread.currentThread().name}")
            entries.forEach(onRemoved)
            entries.clear()
        }

        fun anyMatch(predicate: (CacheEntry) -> Boolean): Boolean = entries.any(predicate)

    }

    class CacheEntry {

        var key: String? = null

        var texture: FrameBuffer? = null

        var timestamp = -1L

        var texId = -1

        var width: Int = -1

        var height: Int = -1

        fun matches(key: String, width: Int, height: Int): Boolean = this.key == key && this.width == width && this.height == height

        fun hasSize(width: Int, height: Int) = this.width == width && this.height == height

        fun assign(key: String, timestamp: Long, params: FrameHolderParams) {
            this.key = key
            this.timestamp = timestamp
            this.width = params.width
            this.height = params.height
            this.texture = FrameBuffer(params.width, params.height)
        }

        fun reset(key: String, timestamp: Long) {
            this.key = key
            this.timestamp = timestamp
            this.texId = -1
        }

    }
    
}
