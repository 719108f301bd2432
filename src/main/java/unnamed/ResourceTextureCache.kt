/*
 * Reference-counts OpenGL textures by id so that several owners can share one texture. An entry is
 * created the first time an id is seen, and it calls init only while it holds no texture.
 * releaseTexture removes one owner from every entry and deletes each texture left without users.
 * releaseAll deletes every texture and forgets all ids.
 */
package unnamed

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils

class ResourceTextureCache {
    private val textures = linkedMapOf<Int, TextureEntry>()

    /**
     * 使用するテクスチャIDを返す
     */
    fun acquireTexture(owner: Int, id: Int, init: () -> Int): Int {
        if (!textures.containsKey(id)) {
            textures[id] = TextureEntry()
        }
        val entry = textures[id]!!
        return entry.acquire(owner, init)
    }

    fun releaseTexture(owner: Int) {
        textures.values.forEach { entry ->
            entry.release(owner)
        }
    }

    fun releaseAll() {
        textures.values.forEach { entry ->
            entry.clear()
        }

        textures.clear()
    }

    private class TextureEntry {
        /**
         * -1 marks that no texture is held; it returns to -1 after deletion, so the next acquire
         * runs init again.
         */
        private var textureId: Int = -1
        private val users = linkedSetOf<Int>()

        fun acquire(owner: Int, init: () -> Int): Int {
            if (textureId == -1) {
                textureId = init()
            }

            // Users form a set, so repeated acquires by one owner count once and a single release
            // removes that owner.
            users.add(owner)
            return textureId
        }

        fun release(owner: Int) {
            users.remove(owner)
            // The entry stays in the map after deletion, so the id can be acquired again later.
            if (users.size == 0 && textureId != -1) {
                OpenGlUtils.deleteTexture(textureId)
                textureId = -1
            }
        }

        fun clear() {
            users.clear()

            if (textureId != -1) {
                OpenGlUtils.deleteTexture(textureId)
                textureId = -1
            }
        }
    }
}
