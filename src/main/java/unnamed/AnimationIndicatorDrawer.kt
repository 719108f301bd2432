/*
 * Draws animation markers inside a timeline item's rectangle. A Loop animation gets a line with a
 * dot at each end. Otherwise, an in-arrow grows from the left and an out-arrow from the right, and
 * their lengths scale with the FrameIn and FrameOut durations. The pixel sizes, the three bitmaps
 * and the paint sit in the companion object, so every instance shares them. The first init fills
 * in the sizes, and the first draw with a non-empty model decodes the bitmaps. draw chooses the
 * case and calls the private helpers, which all reuse the two scratch rectangles.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.fendezo.vitacn.R

class AnimationIndicatorDrawer(
    private val context: Context,
    private val adapter: EditorMenuState
) {
    /**
     * Shared by all instances, so a size or alpha set through one drawer is seen by every other.
     */
    companion object {
        private var verticalPadding = 0f
        private var horizontalPadding = 0f
        private var strokeWidth = 0f
        private var iconSize = 0f

        private var arrowHeight = 0f
        private var arrowWidth = 0f

        private var minTrackWidth = 0f

        private var arrowInBitmap: Bitmap? = null
        private var arrowOutBitmap: Bitmap? = null
        private var dotBitmap: Bitmap? = null

        private val linePaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
        }
    }

    init {
        // The sizes are computed only while strokeWidth is still zero, which means the first
        // instance's context sets them for all later instances.
        if (strokeWidth <= 0f) {
            context.run {
                strokeWidth = 1.dpToPxFloat(this)
                iconSize = 6.dpToPxFloat(this)
                arrowHeight = 8.dpToPxFloat(this)
                arrowWidth = 5.dpToPxFloat(this)
                horizontalPadding = 4.dpToPxFloat(this)
                7.5f.dpToPx(this)

                verticalPadding = 4.dpToPxFloat(this)

                minTrackWidth = 18.dpToPxFloat(this)
            }
            linePaint.strokeWidth = strokeWidth
        }
    }

    /**
     * Scratch rectangles that each bitmap draw below overwrites before use.
     */
    private val dstRect = Rect()
    private val srcRect = Rect()

    private fun drawInArrow(canvas: Canvas, rectF: RectF, length: Float) {
        // This is the vertical middle of the icon row, which sits verticalPadding below the
        // rectangle's top.
        val centerY = rectF.top + verticalPadding + (iconSize / 2)

        // If the bitmap is missing, the method returns before drawing anything, so the line is
        // skipped too.
        if (arrowInBitmap == null) {
            return
        }

        // The line grows rightward from the left padding. For example, with left 100, padding 4
        // and length 30, it runs from x 104 to 134, and the arrow is centred on 134.
        val startX = rectF.left + horizontalPadding
        val endX = rectF.left + horizontalPadding + length
        canvas.drawLine(startX, centerY, endX, centerY, linePaint)

        arrowInBitmap?.run {
            srcRect.set(0, 0, width, height)
            dstRect.set(
                (endX - (arrowWidth / 2)).toInt(),
                (centerY - (arrowHeight / 2)).toInt(),
                (endX + (arrowWidth / 2)).toInt(),
                (centerY + (arrowHeight / 2)).toInt()
            )
            // The bitmap is drawn with linePaint, so the alpha set in draw applies to it as well.
            canvas.drawBitmap(this, srcRect, dstRect, linePaint)
        }
    }

    private fun drawOutArrow(canvas: Canvas, rectF: RectF, length: Float) {
        val centerY = rectF.top + verticalPadding + (iconSize / 2)

        if (arrowOutBitmap == null) {
            return
        }
        // This mirrors the in-arrow: the line ends at the right padding and the arrow bitmap is
        // centred on its left end.
        val endX = rectF.right - horizontalPadding
        val startX = rectF.right - horizontalPadding - length
        canvas.drawLine(startX, centerY, endX, centerY, linePaint)

        arrowOutBitmap?.run {
            srcRect.set(0, 0, width, height)
            dstRect.set(
                (startX - (arrowWidth / 2)).toInt(),
                (centerY - (arrowHeight / 2)).toInt(),
                (startX + (arrowWidth / 2)).toInt(),
                (centerY + (arrowHeight / 2)).toInt()
            )
            canvas.drawBitmap(this, srcRect, dstRect, null)
        }
    }

    private fun drawLoopDots(canvas: Canvas, rectF: RectF) {
        val centerY = rectF.top + verticalPadding + (iconSize / 2)

        // These are the centres of the two dots, each half an icon inside the padded edges.
        val startX = rectF.left + horizontalPadding + (iconSize / 2)
        val endX = rectF.right - horizontalPadding - (iconSize / 2)

        // If the dot centres are too close, nothing is drawn at all. For example, at 1 px per dp,
        // a 30 px wide rectangle spans 30 - 2×(4+3) = 16 px, which is below 18, so the method
        // returns.
        if (endX - startX < minTrackWidth) {
            return
        }

        canvas.drawLine(startX, centerY, endX, centerY, linePaint)

        dotBitmap?.run {
            srcRect.set(0, 0, width, height)
            dstRect.set(
                (rectF.left + horizontalPadding).toInt(),
                (rectF.top + verticalPadding).toInt(),
                (rectF.left + iconSize + horizontalPadding).toInt(),
                (rectF.top + verticalPadding + iconSize).toInt()
            )
            canvas.drawBitmap(this, srcRect, dstRect, null)

            dstRect.set(
                (rectF.right - iconSize - horizontalPadding).toInt(),
                (rectF.top + verticalPadding).toInt(),
                (rectF.right - horizontalPadding).toInt(),
                (rectF.top + verticalPadding + iconSize).toInt()
            )
            canvas.drawBitmap(this, srcRect, dstRect, null)
        }
    }

    fun draw(
        canvas: Canvas,
        rectF: RectF,
        model: AnimationModel?,
        timestamp: Long,
        index: Int,
        trimMode: TimelineNavigator3.DragMode,
        alpha: Int
    ) {
        // A model equal to AnimationModel.empty counts as having no animation, so nothing is
        // drawn for it.
        if (model == null || model == AnimationModel.empty) {
            return
        }

        // The bitmaps are decoded at most once for all instances, and only arrowInBitmap is
        // checked to decide this.
        if (arrowInBitmap == null) {
            arrowInBitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.icon_text_animation_arrow_in
            )
            arrowOutBitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.icon_text_animation_arrow_out
            )
            dotBitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.icon_text_animation_dot
            )
        }

        // This sets the alpha on the shared paint, and it stays in effect for later draws by any
        // instance.
        linePaint.alpha = alpha

        // Loop data takes precedence, so in and out arrows are drawn only when the model has none.
        val loopData = model.getAnimationData(AnimationActionType.Loop)
        if (loopData != null) {
            drawLoopDots(canvas, rectF)
        } else {
            val frameInData = model.getAnimationData(AnimationActionType.FrameIn)
            val frameOutData = model.getAnimationData(AnimationActionType.FrameOut)

            // Each duration is divided by this value to get the fraction of the usable width that
            // the arrow covers.
            val pixelInScale = adapter.getTimeAt(rectF.width().toInt())

            // The usable width excludes both paddings and two arrow widths. For example, with a
            // width of 200, padding 4 and an arrow width of 5, that leaves 182. A duration that is
            // half of pixelInScale then gives a length of 91. Missing data yields -1, so the arrow
            // is skipped.
            val inArrowLength = frameInData?.run {
                val inWidth = this.duration.toFloat() / pixelInScale
                inWidth * (rectF.width() - horizontalPadding * 2f - arrowWidth * 2f)
            } ?: -1f

            val outArrowLength = frameOutData?.run {
                val outWidth = this.duration.toFloat() / pixelInScale
                outWidth * (rectF.width() - horizontalPadding * 2f - arrowWidth * 2f)
            } ?: -1f

            // A zero or negative length, including the -1 used for missing data, draws nothing.
            if (inArrowLength > 0) {
                drawInArrow(canvas, rectF, inArrowLength)
            }

            if (outArrowLength > 0) {
                drawOutArrow(canvas, rectF, outArrowLength)
            }
        }
    }
}
