/*
 * Keeps one process-wide running total of bytes that callers raise and lower; logging of the total
 * in kilobytes stays off while DEBUG is false.
 */
package unnamed

import android.util.Log

object MemoryTracker {

    private const val TAG = "nv"
    private const val DEBUG = false

    var allocatedBytes: Long = 0
        private set

    fun decrement(bytes: Int) {
        allocatedBytes -= bytes
        if (DEBUG) Log.d(TAG, "decrement:" + allocatedBytes / 1024)
    }

    fun increment(bytes: Int) {
        allocatedBytes += bytes
        if (DEBUG) Log.d(TAG, "increment:" + allocatedBytes / 1024)
    }

}
