/*
 * Tracks GL texture ids in two sets, live and pending, and deletes them through OpenGlUtils while
 * reporting each one to BitmapMemoryTracker. The sets drop duplicate ids. The release methods
 * delete every id in their set and then empty it.
 */
package unnamed

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.stuckyi.ui.decoration.BitmapMemoryTracker

class TextureRecycler {

    private val textureIds = hashSetOf<Int>()
    private val pendingTextureIds = hashSetOf<Int>()

    init {
        // a further set is created here but never kept
        HashSet<Int>()
    }

    fun addPendingTextures(ids: List<Int>) {
        pendingTextureIds.addAll(ids)
    }

    fun addTexture(textureId: Int) {
        textureIds.add(textureId)
    }

    fun addTextures(ids: List<Int>) {
        textureIds.addAll(ids)
    }

    /**
     * The parameter shadows the field, hence this.textureIds. Ids not already in the live set are
     * skipped, pending ids are never touched here, and removing during the loop is allowed because
     * the loop walks the argument.
     */
    fun deleteTextures(textureIds: List<Int>) {
        textureIds.forEach {
            if (this.textureIds.contains(it)) {
                OpenGlUtils.deleteTexture(it)
                this.textureIds.remove(it)
                BitmapMemoryTracker.release(it)
            }
        }
    }

    fun releaseTextures() {
        textureIds.forEach {
            OpenGlUtils.deleteTexture(it)
            BitmapMemoryTracker.release(it)
        }
        textureIds.clear()
    }

    fun releasePendingTextures() {
        pendingTextureIds.forEach {
            OpenGlUtils.deleteTexture(it)
            BitmapMemoryTracker.release(it)
        }
        pendingTextureIds.clear()
    }
}
