package com.quavetia.stuckyi.extension

import android.content.Context
import java.text.DecimalFormat

/**
 * Convert Dp value to Pixel value.
 *
 * Usage:
 *
 * `100f.dpToPx(context)`
 */
fun Float.dpToPx(context: Context) = this * context.resources.displayMetrics.density

/**
 * Convert Float value to String by using DecimalFormat("#.#").
 *
 * Usage:
 *
 * `100F.formatDecimal()`
 */
fun Float.formatDecimal(): String = DecimalFormat("#.#").format(this)
