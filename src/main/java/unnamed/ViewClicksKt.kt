/*
 * Turns the view's clicks into a conflated Flow of Unit. Collection must start on the main thread,
 * and closing the flow clears the listener.
 */
package unnamed

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

fun View.clicks(): Flow<Unit> = callbackFlow {
    MainThreadChecker.assertMainThread()

    setOnClickListener {
        trySend(Unit)
    }

    awaitClose { setOnClickListener(null) }
}.conflate()
