package unnamed

import android.os.SystemClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * Lets a value through, then drops the values that follow within periodMillis of it.
 */
fun <T> Flow<T>.throttle(periodMillis: Long): Flow<T> = flow {
    var lastEmitted = 0L
    var first = true
    collect { value ->
        val now = SystemClock.elapsedRealtime()
        if (first || now - lastEmitted >= periodMillis) {
            first = false
            lastEmitted = now
            emit(value)
        }
    }
}
