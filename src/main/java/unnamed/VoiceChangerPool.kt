/*
 * Caches VoiceChanger instances by preset, channel count, sample rate and source order, evicting
 * the least recently acquired entry after an insert. process resolves the source's order, reuses
 * or builds a filter, and runs the buffer through it. clear closes every entry and releases the
 * native bridge, which the next miss initialises again.
 */
package unnamed

import com.quavetia.plugin.media.config.PluginConfig
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps one VoiceChanger per preset path, channel count, sample rate and source order, holding
 * at most seven entries.
 */
class VoiceChangerPool {

    companion object {
        private val instanceCounter = AtomicInteger()
    }

    /**
     * Eviction picks an entry by lastUsed, not by this map's insertion order.
     */
    private val entries = LinkedHashMap<CacheKey, CacheEntry>()
    private val sourceInfo = SourceInfoHolder()

    private fun createFilter(key: CacheKey): VoiceChanger {
        // Called on every miss, including the first one after clear released the bridge.
        configureNative()
        val entry = CacheEntry(key.presetPath)
        entries[key] = entry
        // Runs after insertion, so the map can briefly hold eight entries before one is removed.
        evictOldest()
        return entry.acquire()
    }

    private fun findFilter(key: CacheKey): VoiceChanger? {
        return entries[key]?.acquire()
    }

    private fun configureNative() {
        NativeBridge.init(PluginConfig.appContext, PluginConfig.isDebugEnabled)
    }

    private fun evictOldest() {
        val maxSize = 7
        if (entries.size <= maxSize) return

        var oldest: Map.Entry<CacheKey, CacheEntry>? = null
        val iterator = entries.entries.iterator()
        if (iterator.hasNext()) {
            oldest = iterator.next()
            while (iterator.hasNext()) {
                val candidate = iterator.next()
                // The strict comparison keeps the earlier entry on ties, so among equal timestamps
                // the first inserted is evicted.
                if (oldest!!.value.lastUsed > candidate.value.lastUsed) {
                    oldest = candidate
                }
            }
        }
        oldest?.let {
            remove(
                it.key.presetPath,
                it.key.sampleRate,
                it.key.channelCount,
                it.key.order
            )
        }
    }

    private fun releaseNative() {
        NativeBridge.release(PluginConfig.appContext)
    }

    fun process(
        presetPath: String,
        originalBuffer: ByteArray,
        sampleRate: Int,
        channelCount: Int,
        sourceId: Int
    ): ByteArray {
        val order = sourceInfo.getOrder(sourceId)
        val key = CacheKey(presetPath, channelCount, sampleRate, order)
        // A hit refreshes lastUsed through acquire; a miss builds and inserts an entry, and may
        // evict another.
        val filter = findFilter(key) ?: createFilter(key)
        return filter.process(originalBuffer, sampleRate, channelCount)
    }

    fun remove(presetPath: String, sampleRate: Int, channelCount: Int, order: Int) {
        val key = CacheKey(presetPath, channelCount, sampleRate, order)
        // A key that is not present does nothing; a found entry releases its processor.
        entries.remove(key)?.close()
    }

    fun clear() {
        // Every processor is released before the map is emptied, and the native bridge is released
        // last.
        entries.values.forEach { it.close() }
        entries.clear()
        releaseNative()
    }

    fun setSourceInfo(sourceInfoList: List<SourceInfoHolder.SourceInfo>) {
        sourceInfo.assignOrders(sourceInfoList)
    }

    private class CacheEntry(private val presetPath: String) {
        private val processor = VoiceChanger(presetPath)
        /**
         * Set at construction and on each acquire; eviction compares these millisecond stamps.
         */
        var lastUsed = System.currentTimeMillis()
            private set

        fun acquire(): VoiceChanger {
            lastUsed = System.currentTimeMillis()
            return processor
        }

        fun close() = processor.release()
    }

    private data class CacheKey(
        val presetPath: String,
        val channelCount: Int,
        val sampleRate: Int,
        val order: Int
    ) {
        override fun toString(): String =
            "Key(presetPath=$presetPath, channelCount=$channelCount, sampleRate=$sampleRate, order=$order)"
    }
}
