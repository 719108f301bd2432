/*
 * Draws a transition icon in the gap before each timeline clip, with an outline on the selected
 * one. applyBounds sets only the icon's vertical extent and draw sets its horizontal extent, so
 * applyBounds must run before draw. Each icon is either the none or the dissolve bitmap, cached in
 * the shared TimelineNavigator3.thumbnailCache under its resource id as a string. setLevel stores
 * the index whose icon gets the outline.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.fendezo.vitacn.R

internal class TransitionRenderer(
    private val context: Context,
    private val infoAdapter: MediaPlayerNavigator
) : OverlayDrawer {
    private val margin = 20f.dpToPx(context).toInt()
    private val backgroundRect = RectF()
    private val bitmapRect = RectF()
    private var iconSize = (22f).dpToPx(context)
    private val cornerRadius = 2f.dpToPx(context)
    private val fillPaint = Paint()
    private val innerPadding = (2f).dpToPx(context)
    private val strokePaint = Paint()
    private val strokeColor = Color.parseColor("#4f00ff")
    private val strokeWidth = DisplayUtil.dipToPx(2f)

    private val noneIconRes = R.drawable.btn_timeline_transition_none
    private val dissolveIconRes = R.drawable.btn_timeline_transition_dissolve
    private val noneIconKey = noneIconRes.toString()
    private val dissolveIconKey = dissolveIconRes.toString()

    private var selectedId: Int? = null

    companion object {
        private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    init {
        fillPaint.color = Color.WHITE
        fillPaint.isAntiAlias = true
        fillPaint.setShadowLayer(2f.dpToPx(context), 1f, 1f, Color.parseColor("#99000000"))

        strokePaint.isAntiAlias = true
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
    }

    override val index: Int?
        get() {
            return margin
        }

    override fun applyBounds(mediaRectF: RectF, height: Float) {
        // Centres the icon vertically in the row: with top 100, height 60 and iconSize 44, the
        // icon spans 108 to 152 and the bitmap spans 112 to 148 after the inner padding.
        backgroundRect.top = mediaRectF.top + (height - iconSize) / 2f
        backgroundRect.bottom = backgroundRect.top + iconSize
        bitmapRect.top = backgroundRect.top + innerPadding
        bitmapRect.bottom = backgroundRect.bottom - innerPadding
    }

    override fun draw(canvas: Canvas, level: Int, index: Int?, rectF: RectF, renewerRectF: RectF, gap: Int) {
        if (index == null) return

        // A missing trim, or one that is not a TransitionTrim, falls back to
        // TransitionModel.empty(), and isNoneType then picks the none or dissolve icon.
        val transitionModel = infoAdapter.getTransitionTrim(index)?.let {
            if (it is TransitionTrim) {
                it.source.transitionModel
            } else {
                TransitionModel.empty()
            }
        } ?: TransitionModel.empty()
        val iconKey: String
        val iconRes = if (transitionModel.isNoneType()) {
            iconKey = noneIconKey
            noneIconRes
        } else {
            iconKey = dissolveIconKey
            dissolveIconRes
        }
        var bitmap =
            TimelineNavigator3.thumbnailCache.get(iconKey) as Bitmap?
        if (bitmap == null) {
            // The drawable must be a BitmapDrawable or this cast throws.
            bitmap = (context.resources.getDrawable(iconRes, context.theme) as BitmapDrawable).bitmap
        }
        TimelineNavigator3.thumbnailCache.put(iconKey, bitmap)
        // Centres the icon on the gap before the clip: with left 500, gap 10 and iconSize 44, the
        // icon spans 473 to 517, centred at 495.
        backgroundRect.left = rectF.left - (gap + iconSize) / 2f
        backgroundRect.right = backgroundRect.left + iconSize
        // A left edge at or above 0 implies the same for the right edge, so drawing is skipped
        // only when the whole icon lies left of x = 0.
        if (backgroundRect.left >= 0 || backgroundRect.right >= 0) {
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, fillPaint)
            bitmapRect.left = backgroundRect.left + innerPadding
            bitmapRect.right = backgroundRect.right - innerPadding
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint)
        }

        // The outline uses the same backgroundRect even when the fill above was skipped.
        selectedId?.let {
            if (index == it) {
                canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, strokePaint)
            }
        }
    }

    override fun setLevel(level: Int) {
        selectedId = level
    }
}
