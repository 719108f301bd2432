package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Passes the first value and drops the ones that follow within [windowDuration] milliseconds of
 * it (click debouncing of the View.clicks() flow): the callers' other name for [throttle].
 */
fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> = throttle(windowDuration)
