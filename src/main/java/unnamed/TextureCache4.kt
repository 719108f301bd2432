/*
 * Caches GL textures decoded from image files, keyed by string, in a small least-recently-used
 * list. bind gets or creates an entry through TextureLruCache.obtain, which may evict the oldest
 * entry and pass it to ReleaseEntryAction to delete its texture. If the entry has no texture yet,
 * the file is decoded to a bitmap and uploaded. A texture id of -1 marks an entry without a
 * texture throughout. paramsByKey is a separate store filled only by putParams and is not read by
 * bind or the LRU list.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.engine.SegmentationResultInfo

class TextureCache4(cacheSize: Int = 3) {
    companion object {
        val TAG = "sd1"
    }

    private val paramsByKey = mutableMapOf<String, TextureParams>()
    /**
     * With the default capacity 3, obtaining a fourth distinct key evicts one entry first.
     */
    val lruCache = TextureLruCache(cacheSize, ReleaseEntryAction)

    // ## API ## ->
    fun bind(key: String, params: TextureParams, onBind: () -> Unit): Int {
        val entry = lruCache.obtain(key, params)

        // An existing entry keeps the params it was first bound with; if the file path differs,
        // its old texture is deleted so the new file is decoded below.
        if (entry.getParams() != null && entry.getParams()?.getFilepath() != params.getFilepath()) {
            entry.release()
        }

        // Cache hit: a live texture is reused and onBind is not called.
        if (entry.getTexId() != -1) {
            return entry.getTexId()
        }

        val bitmap: Bitmap? = ImageUtils.decodeUriBitmap(
            PluginConfig.appContext,
            FileUri.getOrCreate(params.getFilepath()).uri
        )

        // A failed decode leaves the id at -1, yet onBind still runs and the next bind for this
        // key tries decoding again.
        val newTexId = bitmap?.let {
            GlUtil.loadTexture(it, -1, true)
        } ?: -1

        entry.setTexId(newTexId)
        onBind()
        Log.d(TAG, "bind:$key, filepath:${params.getFilepath()}, texId:${entry.getTexId()}")
        return entry.getTexId()
    }

    /**
     * Unlike obtain, find does not refresh lastUsed, so lookups here do not change eviction order.
     */
    fun getEntry(key: String): TextureEntry? = lruCache.find(key)

    fun getParams(key: String): TextureParams? = paramsByKey[key]

    fun putParams(key: String, params: TextureParams) {
        paramsByKey[key] = params
    }

    fun unbind(key: String) {
        // Unknown keys are ignored without logging.
        if (lruCache.contains(key)) {
            lruCache.remove(key)
            Log.d(TAG, "unbind:$key")
        }
    }

    fun unbindAll() {
        lruCache.clear()
        Log.d(TAG, "unbindAll")
    }

    // ## Entry ## ->
    inner class TextureEntry {
        private var key: String? = null
        /**
         * -1 means no texture is loaded; release resets to it so a later bind reloads the file.
         */
        private var texId: Int = -1
        /**
         * Timestamp from System.nanoTime, used only to order entries for eviction.
         */
        private var lastUsed: Long = -1
        private var params: TextureParams? = null

        fun getKey(): String? = key

        fun getParams(): TextureParams? = params

        fun setKey(value: String?) {
            key = value
        }

        fun getTexId(): Int = texId

        fun setTexId(value: Int) {
            texId = value
        }

        fun getLastUsed(): Long = lastUsed

        fun setLastUsed(value: Long) {
            lastUsed = value
        }

        fun bind(key: String, lastUsed: Long, params: TextureParams) {
            setKey(key)
            setLastUsed(lastUsed)
            this.params = params
        }

        /**
         * Deletes the GL texture but keeps key and params, so the entry stays in the list; a
         * second call does nothing because of the -1 check.
         */
        fun release() {
            if (texId != -1) {
                GlUtil.deleteTexture(texId)
                texId = -1
            }
        }
    }

    // ## TextureLruCache ## ->
    inner class TextureLruCache(
        val capacity: Int,
        val onRemoved: (TextureEntry) -> Unit
    ) {
        /**
         * Searched linearly by key; its order matters only after the sort during eviction.
         */
        private val entries = mutableListOf<TextureEntry>()

        fun contains(key: String): Boolean = entries.any { it.getKey() == key }

        fun getEntries(): List<TextureEntry> = entries

        fun find(key: String): TextureEntry? = entries.firstOrNull { it.getKey() == key }

        fun obtain(key: String, params: TextureParams): TextureEntry {
            // A hit refreshes lastUsed, which moves the entry away from the front of the eviction
            // order.
            entries.firstOrNull { it.getKey() == key }?.let { entry ->
                entry.setLastUsed(System.nanoTime())
                return entry
            }

            // Evict the least recently used entry when full
            if (entries.size == capacity) {
                // Sorting ascending by lastUsed puts the least recently used entry at index 0;
                // e.g. times 30, 10, 20 sort to 10, 20, 30 and the entry at 10 is removed. A
                // single entry needs no sort.
                if (entries.size > 1) {
                    entries.sortWith(LastUsedComparator())
                }
                val removedEntry = entries.removeAt(0)
                onRemoved(removedEntry)
            }

            val entry = TextureEntry()
            // A new entry starts with texId -1, so bind decodes the file for it.
            entry.bind(key, System.nanoTime(), params)
            entries.add(entry)
            return entry
        }

        fun remove(key: String) {
            val entry = entries.firstOrNull { it.getKey() == key } ?: return
            entries.remove(entry)
            onRemoved(entry)
        }

        fun clear() {
            // An empty cache returns early without logging; otherwise each entry is released
            // before the list is emptied.
            if (entries.isEmpty()) return
            Log.d(TAG, "Cache clearAll, ${Thread.currentThread().name}")
            entries.forEach { entry ->
                onRemoved(entry)
            }
            entries.clear()
        }

        private inner class LastUsedComparator : Comparator<TextureEntry> {
            override fun compare(first: TextureEntry, second: TextureEntry) =
                compareValues(first.getLastUsed(), second.getLastUsed())
        }
    }

    // ## TextureHolderParams ## ->
    class TextureParams(
        private val filepath: String,
        private val width: Int,
        private val height: Int,
        private val mediaInfo: MediaPlayInfo,
        private val segResultInfo: SegmentationResultInfo.Info
    ) {
        fun getFilepath() = filepath

        fun getWidth() = width

        fun getHeight() = height

        fun getSegResultInfo() = segResultInfo

        // Equals, hashCode, toString
        override fun equals(other: Any?): Boolean {
            // Equality uses all five fields, including mediaInfo, which has no getter.
            if (this === other) return true
            if (other !is TextureParams) return false

            if (filepath != other.filepath) return false
            if (width != other.width) return false
            if (height != other.height) return false
            if (mediaInfo != other.mediaInfo) return false
            if (segResultInfo != other.segResultInfo) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the same fields as equals with the 31 multiplier, so equal params always
            // hash equally.
            var result = filepath.hashCode()
            result = 31 * result + width
            result = 31 * result + height
            result = 31 * result + mediaInfo.hashCode()
            result = 31 * result + segResultInfo.hashCode()
            return result
        }

        override fun toString(): String {
            return "TextureHolderParams(filepath=$filepath, width=$width, height=$height, mediaInfo=$mediaInfo, segResultInfo=$segResultInfo)"
        }
    }
}
