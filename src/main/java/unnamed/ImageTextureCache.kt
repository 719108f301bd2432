/*
 * Shares GL textures keyed by file path among numbered users: each texture is created lazily by a
 * caller-supplied init lambda and deleted when its last user releases it. obtainTexture creates or
 * acquires an entry, then evicts the least recently acquired entries once the count of distinct
 * live textures exceeds maxCount. releaseTexture reports the id it deletes to BitmapMemoryTracker,
 * and releaseAll disposes everything.
 */
package unnamed

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.stuckyi.ui.decoration.BitmapMemoryTracker

class ImageTextureCache(private val maxCount: Int = 5) {

    /**
     * Sorts oldest first; a null entry throws.
     */
    class TimestampComparator : Comparator<Entry> {
        override fun compare(o1: Entry?, o2: Entry?): Int {
            return compareValues(o1!!.lastUsedTime, o2!!.lastUsedTime)
        }
    }

    class Entry {
        private val users = mutableSetOf<Int>()
        var textureId = -1
            private set
        var lastUsedTime: Long = 0
            private set

        /**
         * init runs only when no texture is held, that is on first use or after deletion; a
         * repeated userId is stored once.
         */
        fun acquire(userId: Int, init: () -> Int): Int {
            if (textureId == -1) {
                textureId = init()
            }

            lastUsedTime = System.nanoTime()
            users += userId

            return textureId
        }

        /**
         * The texture is deleted only after the last distinct user has left.
         */
        fun release(userId: Int) {
            users.remove(userId)
            if (users.size == 0 && textureId != -1) {
                OpenGlUtils.deleteTexture(textureId)
                textureId = -1
            }
        }

        fun dispose() {
            users.clear()
            if (textureId != -1) {
                OpenGlUtils.deleteTexture(textureId)
                textureId = -1
            }
        }
    }

    private val entries = mutableMapOf<String, Entry>()

    fun deleteTextureById(textureId: Int) {
        BitmapMemoryTracker.release(
            textureId
        )
    }

    fun drawTexture(textureId: Int, width: Int, height: Int) {
        BitmapMemoryTracker.register(
            textureId,
            width,
            height
        )
    }

    /**
     * Shared ids are counted once, so two entries holding the same id count as one.
     */
    private fun countTextures() = entries.values
        .filter { it.textureId != -1 }
        .distinctBy { it.textureId }
        .size

    private fun trimToMaxSize() {
        val active = entries.values
            .filter { it.textureId != -1 }
            .sortedWith(TimestampComparator())

        if (active.size <= maxCount) return

        // Evicts the least recently used live entries first, until the live count fits.
        var live = active.size
        for (victim in active) {
            if (live <= maxCount) break
            victim.dispose()
            // Removing through the values view also drops that entry's path key.
            entries.values.remove(victim)
            live--
        }
    }

    fun obtainTexture(userId: Int, filepath: String, init: () -> Int): Int {
        if (!entries.containsKey(filepath)) {
            entries[filepath] = Entry()
        }

        val textureId = entries[filepath]!!.acquire(userId, init)

        // The just-acquired entry has the newest timestamp, so it sorts last for eviction.
        if (countTextures() > maxCount) {
            trimToMaxSize()
        }

        return textureId
    }

    fun releaseTexture(userId: Int, filepath: String) {
        entries[filepath]?.let {
            val textureId = it.textureId
            it.release(userId)
            // A live id before release and -1 after it shows this call deleted the texture.
            if (textureId != -1 && it.textureId == -1) {
                deleteTextureById(textureId)
            }
        }
    }

    /**
     * Deletes every live texture even if users remain.
     */
    fun releaseAll() {
        entries.values.forEach { it.dispose() }
        entries.clear()
    }
}
