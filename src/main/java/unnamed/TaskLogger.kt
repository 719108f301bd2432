/*
 * Formats nanosecond durations for display and writes task-queue log lines at FINE level through
 * TaskRunner's logger.
 */
package unnamed

import java.util.logging.Logger

/** Formats a duration given in nanoseconds as a right-aligned s, ms or µs value. */
fun formatDuration(duration: Long): String {
    val value: Long
    val suffix: String

    // Rounds half away from zero to the nearest unit. For example, 1_499_999 ns is below
    // 999_500_000, giving (1_499_999 + 500_000) / 1_000_000 = 1 ms. The 999_500 thresholds switch
    // units early, so the output never shows 1000 µs.
    if (duration <= -999_500_000) {
        value = (duration - 500_000_000) / 1_000_000_000
        suffix = " s "
    } else if (duration <= -999_500) {
        value = (duration - 500_000) / 1_000_000
        suffix = " ms"
    } else if (duration <= 0) {
        value = (duration - 500) / 1_000
        suffix = " µs"
    } else if (duration < 999_500) {
        value = (duration + 500) / 1_000
        suffix = " µs"
    } else if (duration < 999_500_000) {
        value = (duration + 500_000) / 1_000_000
        suffix = " ms"
    } else {
        value = (duration + 500_000_000) / 1_000_000_000
        suffix = " s "
    }

    // %6s right-aligns to six characters, so "1 ms" becomes "  1 ms".
    return String.format("%6s", "$value$suffix")
}

fun log(task: QueuedTask, queue: TaskQueue, message: String) {
    logTask(task, queue, message)
}

private fun logTask(task: QueuedTask, queue: TaskQueue, message: String) {
    val logger: Logger = TaskRunner.logger
    // %-22s pads the message on the right to 22 characters, so the task names line up.
    logger.fine("${queue.name} ${String.format("%-22s", message)}: ${task.name}")
}
