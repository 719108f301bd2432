/*
 * Checks that the caller runs on the main looper: isOnMainThread reports a failure to the observer
 * and returns false, while assertMainThread throws IllegalStateException.
 */
package unnamed

import android.os.Looper
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

object MainThreadChecker {
    @JvmStatic
    fun isOnMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The Observer contract requires onSubscribe before onError.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was ${Thread.currentThread().name}"))
            return false
        }
        return true
    }

    @JvmStatic
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Expected to be called on the main thread but was ${Thread.currentThread().name}"
        }
    }
}
