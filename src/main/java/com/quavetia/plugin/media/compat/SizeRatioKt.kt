/*
 * Compares sizes by their aspect ratio rounded to two decimals, and scales widths between sizes
 * that match.
 */
package com.quavetia.plugin.media.compat

import kotlin.math.roundToInt

fun SizeCompat.widthRatioOrNull(base: SizeCompat): Float? {
    if (!hasSameAspectRatio(base)) return null
    return width.toFloat() / base.width
}

fun SizeCompat.hasSameAspectRatio(other: SizeCompat): Boolean {
    if (aspectRatio().isNaN() || other.aspectRatio().isNaN()) return false
    // 1920x1080 and 1280x720 both round to 1.78, so widthRatioOrNull gives 1.5 for them.
    return (aspectRatio() * 100f).roundToInt() / 100f == (other.aspectRatio() * 100f).roundToInt() / 100f
}

fun SizeCompat.aspectRatio(): Float = width.toFloat() / height.toFloat()
