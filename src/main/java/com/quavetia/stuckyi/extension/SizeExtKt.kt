package com.quavetia.stuckyi.extension

import android.util.Size

/**
 * Get the ratio of width and height.
 *
 * Usage:
 *
 * `Size(10, 20).aspectRatio()`
 */
fun Size.aspectRatio() = this.width.toFloat() / this.height.toFloat()
