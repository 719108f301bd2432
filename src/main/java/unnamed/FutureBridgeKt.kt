/*
 * Wraps the given future in rt5 and passes it to the receiver's l.
 */
package unnamed

import java.util.concurrent.Future

internal fun ut5<*>.cancelFutureOnCancellation(future: Future<*>) {
    l(rt5(future))
}
