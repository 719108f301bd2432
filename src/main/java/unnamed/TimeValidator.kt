/*
 * Checks a time value; implementations may throw BreakDrainLoopException.
 */
package unnamed

interface TimeValidator {
    @Throws(BreakDrainLoopException::class)
    fun isTimeValid(time: Long): Boolean
}
