/*
 * Draws a thin horizontal line below the media area for each mosaic trim that overlaps the visible
 * time window. The host supplies the trims, the playhead and half the window width in
 * microseconds, and it converts times to x pixels and dp to pixels. The paint is built once, at
 * construction, using the host's dp conversion. drawMosaicTrims returns false for a null or empty
 * trim list and true otherwise, even when no line was drawn.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.media.model.MosaicTrim

internal class MosaicTrimDrawer(
    private val host: MosaicHost
) {
    interface MosaicHost {
        fun getTrims(): List<MosaicTrim>?
        fun getPlayheadTimeUs(): Long
        fun getWindowHalfWidthUs(): Long
        fun dpToPx(dp: Float): Float
        fun timeToX(timeUs: Long): Double
        fun getWorldEndTimeUs(): Long
    }

    private val paint = Paint().apply {
        color = ColorConstant.MOSAIC_COLOR
        strokeCap = Paint.Cap.ROUND
        strokeWidth = host.dpToPx(1f)
    }

    fun drawMosaicTrims(canvas: Canvas, mediaRectF: RectF, brushAreaLeft: Float): Boolean {
        val mosaicTrims = host.getTrims() ?: return false
        if (mosaicTrims.isEmpty()) return false

        // The window is the playhead plus or minus half the width. For example, a playhead of
        // 5,000,000 and a half width of 2,000,000 give a window from 3,000,000 to 7,000,000.
        val leftTime = host.getPlayheadTimeUs() - host.getWindowHalfWidthUs()
        val rightTime = host.getPlayheadTimeUs() + host.getWindowHalfWidthUs()

        for (mosaicTrim in mosaicTrims) {
            // A trim is skipped only when it ends before the window or starts after it, so partial
            // overlaps are still drawn in full.
            if (mosaicTrim.anchor.endPresentationTimeUs < leftTime || mosaicTrim.anchor.startPresentationTimeUsInWorld > rightTime) {
                continue
            }

            // The loop stops at the first trim that starts at or after the world end, so no trim
            // later in the list is drawn, whatever its start time.
            if (mosaicTrim.anchor.startPresentationTimeUsInWorld >= host.getWorldEndTimeUs()) {
                break
            }

            // Every line sits at the same height: the media bottom plus brushAreaLeft.
            val brushLineTop = mediaRectF.bottom + brushAreaLeft
            canvas.drawLine(
                host.timeToX(mosaicTrim.anchor.startPresentationTimeUsInWorld).toFloat(),
                brushLineTop,
                host.timeToX(mosaicTrim.anchor.endPresentationTimeUs).toFloat(),
                brushLineTop,
                paint
            )
        }

        return true
    }
}
