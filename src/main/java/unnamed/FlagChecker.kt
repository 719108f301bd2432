/*
 * Single-method contract that checks a flag within a timeout and may throw
 * BreakDrainLoopException.
 */
package unnamed

interface FlagChecker {
    @Throws(BreakDrainLoopException::class)
    fun check(flag: Boolean, timeoutMicros: Long): Boolean
}
