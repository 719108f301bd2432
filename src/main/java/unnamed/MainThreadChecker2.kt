/*
 * Throws IllegalStateException naming the current thread unless called on the Android main
 * Looper's thread.
 */
package unnamed

import android.os.Looper

object MainThreadChecker2 {
    @JvmStatic
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Expected to be called on the main thread but was " + Thread.currentThread().name
        }
    }
}
