/*
 * Conversions and display strings for Long time values, mostly milliseconds, plus Int and
 * microsecond helpers. Integer divisions truncate, so partial units are dropped rather than
 * rounded.
 */
package com.quavetia.stuckyi.extension

import java.util.Locale
import java.util.concurrent.TimeUnit

fun Long.millisToMicros(): Long = this * 1_000L

fun Long.msToSeconds() = this / 1000L

fun Long.secondsToMillis(): Long = this * 1000L

fun Long.secondsToMicros(): Long = this.secondsToMillis().millisToMicros()

fun Int.secondsToMicros(): Long = toLong().secondsToMicros()

fun Long.msToKiloseconds() = this / 1000.0 / 1000.0

/**
 * Returns total whole minutes, not wrapped at 60: 3,900,000 ms gives "65".
 */
fun Long.formatMinutes(): String {
    val msToMinutes = (this / 1000L / 60).toInt()
    return "%02d".format(Locale.US, msToMinutes)
}

/**
 * Format time to the form of HH:MM:SS, hour can be ignore when it's zero.
 *
 * Usage:
 * (90 * 1000).formatTime() -> "01:30"
 * (1 * 60 * 60 * 1000).formatTime() -> "01:00:00"
 */
fun Long.formatTime(locale: Locale = Locale.US): String {
    // The receiver is in milliseconds, and the hour field is added only once minutes reach 60. For
    // example, 3,725,000 gives "01:02:05".
    val second = msToSeconds() % 60
    var minute = msToSeconds() / 60
    var hour: Long?

    if (minute >= 60) {
        hour = minute / 60
        minute %= 60
    } else {
        hour = null
    }

    val minuteDisplay = "%02d".format(locale, minute.toInt())
    val secondDisplay = "%02d".format(locale, second.toInt())
    return if (hour == null) {
        "$minuteDisplay:$secondDisplay"
    } else {
        val hourDisplay = "%02d".format(locale, hour.toInt())
        "$hourDisplay:$minuteDisplay:$secondDisplay"
    }
}

fun Long.formatDurationShort(): String {
    val seconds = this / 1000L
    return if (seconds < 60000L) {
        "${seconds.formatSecondsTenths()}s"
    } else {
        seconds.formatTime()
    }
}

/**
 * The receiver is in milliseconds and gives the seconds within the minute, padded with a space to
 * width 2, then tenths. For example, 65,432 gives " 5.4". No locale is passed, so the default
 * locale applies.
 */
fun Long.formatSecondsTenths(): String =
    String.format("%2d.%1d", (this / 1000L % 60L), (this % 1000L / 100L))

/**
 * Shows minutes within the hour and seconds within the minute, dropping hours: 3,725,000 ms gives
 * "02:05".
 */
fun Long.formatMinutesSeconds() = String.format(
    "%02d:%02d",
    TimeUnit.MILLISECONDS.toMinutes(this) - TimeUnit.HOURS.toMinutes(
        TimeUnit.MILLISECONDS.toHours(
            this
        )
    ),
    TimeUnit.MILLISECONDS.toSeconds(this) - TimeUnit.MINUTES.toSeconds(
        TimeUnit.MILLISECONDS.toMinutes(this)
    )
)

fun Long.formatHundredths(): String {
    // Gives the hundredths of a second within the current second: 1,234 ms gives ".23".
    val hundredth = (this % 1000L) / 10
    return ".%02d".format(Locale.US, hundredth.toInt())
}

/**
 * Microseconds rounded to the nearest whole millisecond: 1,234,567 gives 1,235,000.
 */
fun Long.roundTimeUs(): Long = Math.round(this / 1000.0) * 1000L

/** Microseconds to seconds: 2,500,000 gives 2.5. */
fun Long.usToSeconds(): Double = this / 1_000_000.0

/** Microseconds to whole milliseconds: 29,950,000 gives 29,950. */
fun Long.microsToMillis(): Long = this / 1_000L
