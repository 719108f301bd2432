/*
 * Shares two named marker symbols through static accessors and turns millisecond delays into
 * nanoseconds.
 */
package unnamed

object TaskSentinels {
    private val REMOVED_TASK = NamedSymbol("REMOVED_TASK")
    private val CLOSED_EMPTY = NamedSymbol("CLOSED_EMPTY")

    @JvmStatic
    fun closedEmpty(): NamedSymbol = CLOSED_EMPTY

    @JvmStatic
    fun removedTask(): NamedSymbol = REMOVED_TASK

    // Milliseconds to nanoseconds, saturating at Long.MAX_VALUE; non-positive delays become 0.
    @JvmStatic
    fun delayToNanos(timeMillis: Long): Long = when {
        timeMillis <= 0L -> 0L
        // 9223372036854 is Long.MAX_VALUE divided by 1,000,000, rounded down; multiplying anything
        // larger would overflow.
        timeMillis >= 9223372036854L -> Long.MAX_VALUE
        else -> 1000000L * timeMillis
    }
}
