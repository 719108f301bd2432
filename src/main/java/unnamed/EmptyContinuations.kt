/*
 * Holds one shared zero-length array of nullable Unit continuations.
 */
package unnamed

import kotlin.coroutines.Continuation

object EmptyContinuations {

    @JvmField
    val EMPTY_CONTINUATIONS: Array<Continuation<Unit>?> = arrayOfNulls(0)
}
