package unnamed

import android.util.LruCache
import kotlin.math.max

class FloatArrayCache<K : Any>(sizeByte: Int = 20 * 1024 * 1024): LruCache<K, WaveSamplingData?>(sizeByte) {

    /**
     * Counts bytes, at 4 per float. A value with no samples or list counts as 4; a null value counts
     * as 0.
     */
    override fun sizeOf(key: K, value: WaveSamplingData?): Int {
        val size = value?.let {
            (it.samples?.let { array -> array.size * Float.SIZE_BYTES } ?: it.floatList?.size?.times(Float.SIZE_BYTES) ?: 4)
        } ?: 0

        return max(size, 0)
    }
}
