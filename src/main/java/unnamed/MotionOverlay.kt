package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel

/**
 * Marks on a media clip in the track-motion menu where its motion plays: a band at the start for
 * the in motion, one at the end for the out motion, the whole clip for a loop.
 */
class MotionOverlay(context: Context, private val adapter: Adapter) {

    interface Adapter {
        fun getAnimation(id: Int): AnimationModel?
        fun dpToPx(dp: Float): Float
        val cornerRadius: Float
        fun getPixelsPerUs(scaleSectionDurationUs: Long): Double
    }

    private val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = BAND_ALPHA
    }
    private val bandRect = RectF()
    private val bandHeight = adapter.dpToPx(BAND_HEIGHT_DP)

    /**
     * Draws the marks of the clip's motion inside rect, widened by expandLeft and expandRight
     * (the selection border around a selected clip). Nothing is drawn for a clip without motion.
     */
    fun draw(canvas: Canvas, info: MediaPlayInfo, rect: RectF, expandLeft: Float = 0f, expandRight: Float = 0f) {
        val model = adapter.getAnimation(info.hash) ?: return
        val left = rect.left - expandLeft
        val right = rect.right + expandRight
        val top = rect.bottom - bandHeight
        val radius = adapter.cornerRadius

        if (model.getAnimationData(AnimationActionType.Loop) != null) {
            bandRect.set(left, top, right, rect.bottom)
            canvas.drawRoundRect(bandRect, radius, radius, bandPaint)
            return
        }
        model.getAnimationData(AnimationActionType.FrameIn)?.let { data ->
            val width = adapter.getPixelsPerUs(data.duration).toFloat().coerceAtMost(right - left)
            bandRect.set(left, top, left + width, rect.bottom)
            canvas.drawRoundRect(bandRect, radius, radius, bandPaint)
        }
        model.getAnimationData(AnimationActionType.FrameOut)?.let { data ->
            val width = adapter.getPixelsPerUs(data.duration).toFloat().coerceAtMost(right - left)
            bandRect.set(right - width, top, right, rect.bottom)
            canvas.drawRoundRect(bandRect, radius, radius, bandPaint)
        }
    }

    private companion object {
        const val BAND_HEIGHT_DP = 4f
        const val BAND_ALPHA = 0x99
    }
}
