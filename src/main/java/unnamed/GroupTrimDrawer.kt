package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.media.model.GroupTrim

/**
 * Draws one line under the media track for each effect group trim in the visible window, as
 * MosaicTrimDrawer does for mosaics.
 */
internal class GroupTrimDrawer(
    private val host: GroupHost
) {
    interface GroupHost {
        fun getTrims(): List<GroupTrim>?
        fun getCurrentTimeUs(): Long

        /** Half the visible window, on each side of the playhead. */
        fun getWorldEndTimeUs(): Long
        fun dpToPx(value: Float): Float
        fun timeToX(timeUs: Long): Double

        /** The end of the timeline. */
        fun getEndTimeUs(): Long
    }

    private val paint = Paint().apply {
        color = ColorConstant.EFFECT_COLOR
        strokeCap = Paint.Cap.ROUND
        strokeWidth = host.dpToPx(1f)
    }

    /**
     * Returns false only when there are no trims, so the caller leaves no row for them.
     */
    fun drawGroupTrims(canvas: Canvas, mediaRectF: RectF, lineOffset: Float): Boolean {
        val trims = host.getTrims() ?: return false
        if (trims.isEmpty()) return false

        val leftTime = host.getCurrentTimeUs() - host.getWorldEndTimeUs()
        val rightTime = host.getCurrentTimeUs() + host.getWorldEndTimeUs()
        val lineY = mediaRectF.bottom + lineOffset
        for (trim in trims) {
            if (trim.anchor.endPresentationTimeUs < leftTime || trim.anchor.startPresentationTimeUsInWorld > rightTime) {
                continue
            }
            if (trim.anchor.startPresentationTimeUsInWorld >= host.getEndTimeUs()) continue
            canvas.drawLine(
                host.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat(),
                lineY,
                host.timeToX(trim.anchor.endPresentationTimeUs).toFloat(),
                lineY,
                paint
            )
        }
        return true
    }
}
