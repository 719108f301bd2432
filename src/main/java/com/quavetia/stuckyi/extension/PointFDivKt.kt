/*
 * Returns a new PointF with both coordinates halved, leaving the original unchanged.
 */
package com.quavetia.stuckyi.extension

import android.graphics.PointF

fun PointF.halve() = PointF(x / 2f, y / 2f)
