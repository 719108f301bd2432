/*
 * Turns timestamps and millisecond durations into display strings, using SimpleDateFormat
 * instances built once and shared. formatTimestamp picks a 24-hour or a 12-hour pattern, the
 * duration helpers use integer arithmetic, and getProjectName reduces a locale-chosen date to its
 * digits.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import com.quavetia.stuckyi.StuckyiApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
  private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
  private val dateFormat12Hour = SimpleDateFormat(
      "yyyy.MM.dd a hh:mm",
      Locale.getDefault()
  )

  /**
   * getBestDateTimePattern orders the fields for the locale from DeviceDetails, while the
   * formatter's symbols follow the default locale.
   */
  private val projectNameFormat = SimpleDateFormat(
      DateFormat.getBestDateTimePattern(
          DeviceDetails.instance.locale,
          "yyyyMMdd"
      ),
      Locale.getDefault()
  )

  private val extractSoundTitleFormat = SimpleDateFormat(
      "MMM dd, yyyy",
      Locale.getDefault()
  )

  private val fullDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:m:ss", Locale.getDefault())


  private fun formatDateTime12Hour(timestamp: Long): String {
    return dateFormat12Hour.format(Date(timestamp))
  }

  private fun formatDateTime(timestamp: Long): String {
    return dateFormat.format(Date(timestamp))
  }

  private fun is24HourFormat(context: Context): Boolean {
    return DateFormat.is24HourFormat(context)
  }

  fun formatTimestamp(
    timestamp: Long,
    is12HoursDefaultFormat : Boolean
  ): String {
    // The device setting matters only when the 12-hour default is allowed, and a 24-hour device
    // still gets the 24-hour pattern. Passing false always gives the 24-hour pattern.
    return if (is12HoursDefaultFormat) {
      when (is24HourFormat(StuckyiApplication.appContext())) {
        true -> formatDateTime(timestamp)
        false -> formatDateTime12Hour(timestamp)
      }
    } else {
      formatDateTime(timestamp)
    }
  }

  fun formatSoundTitleDate(timestamp: Long): String {
    return extractSoundTitleFormat.format(Date(timestamp))
  }

  fun formatDuration(duration: Long): String {
    val seconds = duration / 1000
    val minutes = seconds / 60
    val remainingSeconds = seconds % 60
    // Hours appear only from 60 minutes up: 3,725,000 ms is 3725 s and 62 min, giving "01:02:05",
    // while 59,999 ms gives "00:59".
    val hours = if( minutes >= 60) minutes / 60 else null
    val remainingMinutes = if( minutes >= 60) minutes % 60 else minutes

    return "${hours?.let { String.format(Locale.US, "%02d", it.toInt()) + ":" +  String.format(Locale.US, "%02d", remainingMinutes.toInt()) + ":" + String.format(Locale.US, "%02d", remainingSeconds.toInt())} ?: "${String.format(Locale.US, "%02d", remainingMinutes.toInt())}:${String.format(Locale.US, "%02d", remainingSeconds.toInt())}"}"
  }

  /**
   * One digit after the point, truncated. At a minute or more it is tenths of a minute, so
   * 90,500 gives "1.5m". Below a minute it is tenths of a second, so 4,250 gives "4.2s".
   */
  fun formatShortDuration(duration: Long): String {
    val millis = duration % 1000
    val seconds = duration / 1000
    val remainingSeconds = seconds % 60
    // Minutes are not wrapped into hours, so 3,600,000 gives "60.0m".
    val minutes = seconds / 60

    return when {
      minutes > 0 -> {
        val decimalMinutes = remainingSeconds / 6
        "$minutes.${decimalMinutes}m"
      }

      else -> {
        val decimalSeconds = millis / 100
        "$remainingSeconds.${decimalSeconds}s"
      }
    }
  }

  fun getProjectName(timestamp: Long): String {
    val numericTimeStamp = projectNameFormat.format(Date(timestamp))
    // Keeps only the digits, so the locale pattern's separators are removed and the fields stay in
    // that pattern's order.
    return numericTimeStamp.filter { it.isDigit() }
  }
}
