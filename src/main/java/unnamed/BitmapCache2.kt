package unnamed

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache2<K>(sizeByte:Int =15*1024*1024) : LruCache<K,Bitmap>(sizeByte) {
    /**
     * Counts bytes, so the 15*1024*1024 limit caps total bytes.
     */
    override fun sizeOf(key: K, value: Bitmap): Int {
        return value.byteCount
    }
}
