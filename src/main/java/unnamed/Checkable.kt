/*
 * Declares a single check that returns a Boolean and may throw BreakDrainLoopException.
 */
package unnamed

import kotlin.jvm.Throws

interface Checkable {
    @Throws(BreakDrainLoopException::class)
    fun check(): Boolean
}
