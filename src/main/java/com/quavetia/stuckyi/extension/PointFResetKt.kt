/*
 * Sets both coordinates of this PointF to zero in place.
 */
package com.quavetia.stuckyi.extension

import android.graphics.PointF

fun PointF.resetToZero() {
    x = 0f
    y = 0f
}
