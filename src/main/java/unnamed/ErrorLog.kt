package unnamed

import android.util.Log

/**
 * The app's log of caught errors that it goes on after: each one is written to logcat with its
 * stack trace.
 */
class ErrorLog {
    companion object {
        private const val TAG = "ErrorLog"

        fun logError(throwable: Throwable) {
            Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
        }
    }
}
