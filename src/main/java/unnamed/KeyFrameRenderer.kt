package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.KeyFrameModel

/**
 * Draws a highlighted timeline clip's key frames: a small white diamond on the clip's middle line
 * at each key frame's time. The diamond's half width is also the snap distance of the clips.
 */
class KeyFrameRenderer(
    private val context: Context,
    private val adapter: EditorMenuState
) {
    /**
     * The size and the paint are shared by every instance; the first instance sizes them from its
     * Context.
     */
    companion object {
        private var halfSize = 0f

        private val markPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        /** Half a key frame mark in pixels: a time within this distance of a key frame snaps to it. */
        fun getSpacing(): Int = halfSize.toInt()
    }

    init {
        if (halfSize <= 0f) {
            halfSize = 4.dpToPxFloat(context)
        }
    }

    private val path = Path()

    /**
     * Draws each key frame of [keyFrameModel] (times relative to the clip, which starts at
     * [startTime]) inside [rectF], moved right by [shift] with a shifted clip's left edge, with
     * [alpha]. Marks falling outside the clip are left out.
     */
    fun draw(
        canvas: Canvas,
        rectF: RectF,
        keyFrameModel: KeyFrameModel?,
        alpha: Int,
        startTime: Long,
        shift: Float
    ) {
        val keyFrames = keyFrameModel?.keyFrameList ?: return
        markPaint.alpha = alpha
        val centerY = rectF.centerY()
        for (keyFrame in keyFrames) {
            val x = adapter.getScaleAt(startTime + keyFrame.startPresentationTime).toFloat() + shift
            if (x < rectF.left || x > rectF.right) {
                continue
            }
            path.reset()
            path.moveTo(x, centerY - halfSize)
            path.lineTo(x + halfSize, centerY)
            path.lineTo(x, centerY + halfSize)
            path.lineTo(x - halfSize, centerY)
            path.close()
            canvas.drawPath(path, markPaint)
        }
    }
}
