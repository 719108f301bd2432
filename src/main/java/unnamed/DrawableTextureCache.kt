/*
 * Process-wide cache that turns drawable resource names into OpenGL texture ids. Names are
 * resolved to resource ids, which key three maps: bitmaps, texture ids and decoded sizes.
 * loadTexture fills the maps, releaseTexture deletes one texture, and clear empties everything.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.StuckyiApplication

object DrawableTextureCache {
    private val bitmapCache = HashMap<Int, Bitmap>()
    private val textureCache = HashMap<Int, Int>()
    private val sizeCache = HashMap<Int, SizeCompat>()

    /**
     * A lookup exception is logged and turned into null, and every public caller then returns
     * early.
     */
    private fun getResourceIdOrNull(resName: String, type: String): Int? {
        val context = StuckyiApplication.getApplication()
        return try {
            context.resources.getIdentifier(resName, type, context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun releaseTexture(resName: String) {
        val id = getResourceIdOrNull(resName, "drawable") ?: return
        textureCache.remove(id)?.let {
            OpenGlUtils.deleteTexture(it)
        }
    }

    fun getSize(resName: String): SizeCompat? {
        val id = getResourceIdOrNull(resName, "drawable") ?: return null
        return sizeCache[id]
    }

    /**
     * Loads only on a cache miss. A loader result of -1 is not cached, so this returns null and
     * the next call tries again. The size is recorded only when the bitmap is freshly decoded.
     */
    fun loadTexture(resName: String): Int? {
        val id = getResourceIdOrNull(resName, "drawable") ?: return null
        if (textureCache[id] == null) {
            val loader = GlUtil.Helpers
            val bitmap = bitmapCache[id]
            if (bitmap == null) {
                val newBitmap = BitmapFactory.decodeResource(StuckyiApplication.getApplication().resources, id)
                if (newBitmap != null) {
                    sizeCache[id] = SizeCompat(newBitmap.width, newBitmap.height)
                    loader.loadTexture(newBitmap, -1, true).also { if (it != -1) textureCache[id] = it }
                }
            } else {
                loader.loadTexture(bitmap, -1, true).also { if (it != -1) textureCache[id] = it }
            }
        }
        return textureCache[id]
    }

    /**
     * Recycles cached bitmaps and deletes GL textures before emptying all three maps.
     */
    fun clear() {
        bitmapCache.keys.forEach {
            bitmapCache[it]?.recycle()
        }
        bitmapCache.clear()
        textureCache.keys.forEach {
            OpenGlUtils.deleteTexture(textureCache[it] ?: return@forEach)
        }
        textureCache.clear()
        sizeCache.clear()
    }
}
