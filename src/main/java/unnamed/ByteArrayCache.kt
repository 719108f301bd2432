/*
 * Offers two separate byte-array sources. obtain and release borrow from and return to a Glide
 * LruArrayPool capped at 5 MiB. getCached keeps one array per exact size in an LruCache, weighted
 * by byte length and also capped at 5 MiB.
 */
package unnamed

import android.util.LruCache
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool

object ByteArrayCache {
    private val cache = object : LruCache<Int, ByteArray>(5 * 1024 * 1024) {
        override fun sizeOf(key: Int?, value: ByteArray?): Int {
            return value?.size ?: 0
        }
    }

    private val mLruArrayPool = LruArrayPool(5 * 1024 * 1024)

    fun obtain(size: Int): ByteArray {
        return mLruArrayPool.get(size, ByteArray::class.java) as ByteArray
    }

    fun release(byteArray: ByteArray) {
        mLruArrayPool.put(byteArray, ByteArray::class.java)
    }

    /**
     * Callers asking for the same size get the same array until it is evicted, so its contents are
     * shared between them.
     */
    fun getCached(size: Int): ByteArray {
        return cache[size] ?: run {
            val newByteArray = ByteArray(size)
            cache.put(size, newByteArray)

            return newByteArray
        }
    }
}
