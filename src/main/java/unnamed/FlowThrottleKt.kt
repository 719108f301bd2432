package unnamed

import android.os.SystemClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * Passes the first value and drops the ones that follow within [windowDuration] milliseconds of
 * it (click debouncing of the View.clicks() flow).
 */
fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> = flow {
    var lastEmissionTime = 0L
    collect { value ->
        val currentTime = SystemClock.elapsedRealtime()
        if (lastEmissionTime == 0L || currentTime - lastEmissionTime >= windowDuration) {
            lastEmissionTime = currentTime
            emit(value)
        }
    }
}
