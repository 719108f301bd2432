/*
 * Int helpers for dp-to-pixel conversion, random numbers and display strings. The display strings
 * are comma-grouped digits, compact K/M counts and mm:ss or hh:mm:ss durations. The compact form
 * truncates, then reuses the comma grouping for the digits that remain.
 */
package com.quavetia.stuckyi.extension

import android.content.Context
import java.util.Locale
import java.util.Random

/**
 * Convert Dp value to Float Pixel value.
 *
 * Usage:
 *
 * `100.dpToPxFloat(context)`
 */
fun Int.dpToPxFloat(context: Context) = toFloat().dpToPx(context)

/**
 * Convert Dp value to Int Pixel value.
 *
 * Usage:
 *
 * `100.dpToPxInt(context)`
 */
fun Int.dpToPxInt(context: Context) = dpToPxFloat(context).toInt()

/**
 * Get random int value.
 *
 * Usage:
 *
 * `randomInt(5)`
 */
fun randomInt(bound: Int) = Random().nextInt(bound)

/**
 * Values are truncated, not rounded: 12,345 gives "12K" and 2,500,000 gives "2M". Below 10,000 the
 * full number is shown, for example "9,999".
 */
fun Int.formatCompactCount(): String {
    return when {
        this < 10_000 -> formatWithCommas()
        this < 1_000_000 -> {
            val part1 = (this / 1_000.0).toInt()
            "${part1.formatWithCommas()}K"
        }

        else -> {
            val part1 = (this / 1_000_000.0).toInt()
            "${part1.formatWithCommas()}M"
        }
    }
}

/**
 * duration is in seconds, and the hour field appears only from 3600 upward. For example, 125 gives
 * "02:05" and 3725 gives "01:02:05".
 */
fun formatDuration(duration: Int, locale: Locale): String {
    val second = duration % 60
    var minute = duration / 60
    var hour: Int?

    if (minute >= 60) {
        hour = minute / 60
        minute %= 60
    } else {
        hour = null
    }

    val minuteDisplay = "%02d".format(locale, minute)
    val secondDisplay = "%02d".format(locale, second)
    return if (hour == null) {
        "$minuteDisplay:$secondDisplay"
    } else {
        val hourDisplay = "%02d".format(locale, hour)
        "$hourDisplay:$minuteDisplay:$secondDisplay"
    }
}

fun Int.formatWithCommas(): String {
    val digitString = StringBuilder(this.toString())
    if (digitString.length > 3) {
        val inputString = digitString.toString()
        digitString.clear()
        inputString.forEachIndexed { index, c ->
            val right = inputString.length - index
            // right counts the digits from c to the end, so a comma goes before every third digit
            // from the right except the first: 1234567 gives "1,234,567".
            if (right % 3 == 0 && right != inputString.length) {
                digitString.append(",")
            }
            digitString.append(c)
        }
    }
    return digitString.toString()
}

/** Dp to Float pixels, as Float.dpToPx: `7.dpToPx(context)`. */
fun Int.dpToPx(context: Context) = dpToPxFloat(context)
