package unnamed

import android.graphics.Bitmap

class BitmapCache2<K>(sizeByte:Int =15*1024*1024) : BitmapCache<K,Bitmap>(sizeByte) {
    /**
     * Counts pixels rather than bytes, so the 15*1024*1024 limit caps total pixels.
     */
    override fun sizeOf(key: K, value: Bitmap): Int {
        return value.width * value.height
    }
}
