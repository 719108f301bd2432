/*
 * Interface that gives implementers one read-only CoroutineContext to supply.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineContextHolder {
    val coroutineContext: CoroutineContext
}
