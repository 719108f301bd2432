/*
 * Blends a color from an evenly spaced list of color stops at a fraction from 0 to 1,
 * interpolating each ARGB channel linearly between the two neighbouring stops.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.graphics.Color

fun interpolateColor(pct: Float, colors: IntArray): Int {
  if (pct <= 0) return colors[0]
  if (pct >= 1) return colors[colors.size - 1]

  // With 3 colors and pct 0.75, newPct is 1.5, pos is 1 and curPct is 0.5, giving the midpoint of
  // colors[1] and colors[2]; since pct >= 1 returned above, pos + 1 stays in range.
  val newPct = pct * (colors.size - 1)
  val pos = newPct.toInt()
  val curPct = newPct - pos

  val leftColor = colors[pos]
  val rightColor = colors[pos + 1]
  val lA = Color.alpha(leftColor)
  val lR = Color.red(leftColor)
  val lG = Color.green(leftColor)
  val lB = Color.blue(leftColor)
  val newA: Int = lerpChannel(lA, Color.alpha(rightColor), curPct)
  val newR: Int = lerpChannel(lR, Color.red(rightColor), curPct)
  val newG: Int = lerpChannel(lG, Color.green(rightColor), curPct)
  val newB: Int = lerpChannel(lB, Color.blue(rightColor), curPct)
  return Color.argb(newA, newR, newG, newB)
}

fun lerpChannel(leftPct: Int, rightPct: Int, currentPct: Float): Int {
  return leftPct + Math.round(currentPct * (rightPct - leftPct))
}
