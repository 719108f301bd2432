/*
 * Draws an effect clip on a trim timeline as a white rounded badge holding the effect's draw-layer
 * name in black, followed by the clip title in white, shortened to fit the clip's width. All
 * paints, the measuring Rect and the pixel sizes live in the companion, so every instance shares
 * them. The first instance's init fills the sizes, and later instances skip that step because
 * titleGap is already positive. Each draw copies the clip's alpha onto the shared paints before
 * drawing.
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
import android.text.TextPaint
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.viewName
import com.fendezo.vitacn.R

class TrimEffectItem(
        context: Context,
        index: Int,
        type: TrimType,
        source: TrimSource,
        adapter: EditorMenuState,
        color: Int
) : TrimClipRenderer(context, index, type, source, adapter) {

    /**
     * Decoded on first access to thumbnail and then reused by this instance.
     */
    private val iconBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_object_effect)
    }

    init {
        this.color = color

        // titleGap stays 0 until the first instance sets it, so this block guards one-time setup
        // of the shared sizes.
        if (titleGap <= 0) {
            blackTextPaint.textSize = 7.dpToPxFloat(context)
            whiteTextPaint.textSize = 8.dpToPxFloat(context)
            titleGap = 3.dpToPxFloat(context)
            4f.dpToPx(context)
            textLeftPadding = 3.dpToPxFloat(context)
            bottomPadding = 3f.dpToPx(context)
            cornerRadius = 1.dpToPxFloat(context)
            horizontalPadding = 3.dpToPxFloat(context)
            1.dpToPxFloat(context)
            effectBarHeight = 12f.dpToPx(context)
        }
    }

    override val thumbnail: Bitmap get() {
        return iconBitmap
    }

    override fun drawContent(canvas: Canvas, bounds: RectF) {
        val effectClipSource = source as GroupTrim.Source
        // Nothing is drawn for a clip without a title, or, further on, without a draw anchor.
        if (effectClipSource.title == null) {
            return
        }
        val effectDrawAnchor = effectClipSource.effectDrawAnchor
        val alphaValue = alpha
        // The paints are shared, so alpha has to be set again on every draw to match this clip.
        whiteTextPaint.alpha = alphaValue
        blackTextPaint.alpha = alphaValue
        backgroundPaint2.alpha = alphaValue
        if (effectDrawAnchor != null) {
            val drawingName = effectDrawAnchor.effectDrawLayerType.viewName
            blackTextPaint.getTextBounds(
                    drawingName,
                    0,
                    drawingName.length,
                    textBounds
            )
            val left = bounds.left + textLeftPadding
            // Badge width is the text width plus padding on both sides. For example, 24 px of text
            // with 6 px padding gives 36 px.
            val viewWidth = textBounds.width() + horizontalPadding * 2
            val right = left + viewWidth
            // If the badge would stick out past the clip's right edge, neither the badge nor the
            // title is drawn.
            if (bounds.right < right) {
                return
            }
            // The bar sits bottomPadding above the clip's bottom, and ty is its vertical middle,
            // used as the centre line for both texts.
            val bottom = bounds.bottom - bottomPadding
            val top = bottom - effectBarHeight
            val ty = (top + bottom) / 2

            canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    cornerRadius,
                    cornerRadius,
                    backgroundPaint2
            )
            canvas.drawText(
                    drawingName,
                    (left + right) / 2 - textBounds.centerX(),
                    ty - textBounds.centerY(),
                    blackTextPaint
            )

            val textLeft = right + titleGap
            // The title is measured into the same shared Rect, which replaces the badge text's
            // bounds before the title is positioned.
            whiteTextPaint.getTextBounds(
                    effectClipSource.title!!,
                    0,
                    effectClipSource.title!!.length,
                    textBounds
            )
            canvas.drawText(
                    ellipsizeText(
                            effectClipSource.title!!,
                            bounds.right - textLeft - titleGap,
                            whiteTextPaint
                    ),
                    textLeft,
                    ty - textBounds.centerY(),
                    whiteTextPaint
            )
        }
    }

    companion object {
        private val whiteTextPaint = TextPaint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }
        private val blackTextPaint = TextPaint().apply {
            isAntiAlias = true
            color = Color.BLACK
        }
        private val backgroundPaint2 = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }

        /**
         * A single Rect reused by every measurement to avoid allocating one while drawing.
         */
        private val textBounds = Rect()

        private var textLeftPadding = 0f
        private var bottomPadding = 0f
        private var cornerRadius = 0f
        private var horizontalPadding = 0f
        private var titleGap = 0f
        private var effectBarHeight = 0f
    }

}
