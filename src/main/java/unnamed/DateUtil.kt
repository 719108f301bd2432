/*
 * Counts calendar days from a past timestamp to today, with both dates taken in the device's
 * default time zone.
 */
package unnamed

import java.util.Calendar

object DateUtil {
        private val MILLIS_PER_DAY = (24 * 60 * 60 * 1000).toLong()

        fun daysSince(time: Long): Long {
            val then = Calendar.getInstance()
            then.setTimeInMillis(time)
            then.set(Calendar.HOUR_OF_DAY, 0)
            then.set(Calendar.MINUTE, 0)
            then.set(Calendar.SECOND, 0)
            then.set(Calendar.MILLISECOND, 0)
            val now = Calendar.getInstance()
            now.setTimeInMillis(System.currentTimeMillis())
            now.set(Calendar.HOUR_OF_DAY, 0)
            now.set(Calendar.MINUTE, 0)
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)

            // Both sides are cut to local midnight, so the gap is whole days; rounding absorbs a
            // 23- or 25-hour daylight-saving day (23h/24h = 0.96 rounds to 1), and a future time
            // gives a negative count.
            return Math.round((now.getTimeInMillis() - then.getTimeInMillis()).toDouble() / MILLIS_PER_DAY)
        }
}
