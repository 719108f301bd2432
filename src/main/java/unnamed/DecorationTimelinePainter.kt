/*
 * Draws a horizontal line under the media rectangle for each image or text decoration trim that
 * lies in the playback window and starts before the adapter's start time. Both draw methods filter
 * the adapter's trims by type, build the window as playback time plus or minus the window
 * duration, and map trim times to x through timeToX. They share one Paint, so the colour is set
 * before each line is drawn. False means there were no trims of that type; true means some
 * existed, whether or not a line was drawn.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

class DecorationTimelinePainter(private val adapter: TimelineAdapter) {
  interface TimelineAdapter {
    val trims: List<DecorationTrim>?
    val playbackTimeUs: Long
    val windowDurationUs: Long
    val startTimeUs: Long
    fun timeToX(timeUs: Long): Double
    fun dpToPx(dp: Float): Float
  }

  private val paint = Paint().apply {
    color = ColorConstant.TEXT_COLOR
    strokeCap = Paint.Cap.ROUND
    strokeWidth = adapter.dpToPx(1f)
  }

  fun drawImageTrims(canvas: Canvas, mediaRectF: RectF, topOffset: Float): Boolean {
    val imageTrims = adapter.trims?.filter { it.decorationType == DecorationType.IMAGE }
    val lineTop = mediaRectF.bottom + topOffset
    if (imageTrims.isNullOrEmpty()) return false
    val windowStartUs = adapter.playbackTimeUs - adapter.windowDurationUs
    val windowEndUs = adapter.playbackTimeUs + adapter.windowDurationUs
    imageTrims.forEach { trim ->
      if (trim.anchor.endPresentationTimeUs >= windowStartUs && trim.anchor.startPresentationTimeUsInWorld <= windowEndUs) {
        if (trim.anchor.startPresentationTimeUsInWorld < adapter.startTimeUs) {
          paint.color = ColorConstant.IMAGE_COLOR
          val lineStart = adapter.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat()
          val lineEnd = adapter.timeToX(trim.anchor.endPresentationTimeUs).toFloat()
          canvas.drawLine(lineStart, lineTop, lineEnd, lineTop, paint)
        } else {
          // The first overlapping trim that starts at or after startTimeUs ends the loop, so later
          // trims are not drawn.
          return true
        }
      }
    }
    return true
  }

  fun drawTextTrims(canvas: Canvas, mediaRectF: RectF, topOffset: Float): Boolean {
    val textTrims = adapter.trims?.filter { it.decorationType == DecorationType.TEXT }
    val lineTop = mediaRectF.bottom + topOffset
    if (textTrims.isNullOrEmpty()) return false
    val windowStartUs = adapter.playbackTimeUs - adapter.windowDurationUs
    val windowEndUs = adapter.playbackTimeUs + adapter.windowDurationUs
    textTrims.forEach { trim ->
      if (trim.anchor.endPresentationTimeUs >= windowStartUs && trim.anchor.startPresentationTimeUsInWorld <= windowEndUs) {
        if (trim.anchor.startPresentationTimeUsInWorld < adapter.startTimeUs) {
          paint.color = ColorConstant.TEXT_COLOR
          val lineStart = adapter.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat()
          val lineEnd = adapter.timeToX(trim.anchor.endPresentationTimeUs).toFloat()
          canvas.drawLine(lineStart, lineTop, lineEnd, lineTop, paint)
        } else {
          return true
        }
      }
    }
    return true
  }
}
