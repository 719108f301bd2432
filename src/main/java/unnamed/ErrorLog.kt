package unnamed

import android.util.Log

/**
 * Logs a caught error that the app recovers from (the stack trace goes to logcat).
 */
object ErrorLog {
    private const val TAG = "ErrorLog"

    @JvmStatic
    fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
