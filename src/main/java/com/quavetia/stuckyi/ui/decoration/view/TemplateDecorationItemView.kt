/*
 * Sizes a decoration item view from sticker container sizes instead of its raw measurement.
 * measurePreSize sends the unmeasured width to computeWidth, which receives it as unMeasureHeight,
 * and the unmeasured height to computeHeight, which receives it as unMeasureWidth; a WRAP_CONTENT
 * value comes back unchanged. Otherwise a text host takes the container size of its snow or
 * caption sticker owner, and an image host takes the container size of its background sticker,
 * never below 1. Menu hiding fades the visible delete and transform layouts, which are found
 * through a per-id view cache, and scaling is allowed on both axes.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle

/**
 * Forwards everything except attrs and defStyle to DecorationItemView, with false fixed as its
 * sixth argument.
 */
class TemplateDecorationItemView(
        uiDecoration: DecorationHost,
        item: DecorationItem,
        parentViewSize: Point,
        needMeasure: Boolean,
        enableMirror: Boolean,
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : DecorationItemView(uiDecoration, item, parentViewSize, needMeasure, enableMirror, false, context) {

    /**
     * Constructor for use from code: attrs is null, defStyle is 0, and measuring and mirroring
     * default to off.
     */
    constructor(
        uiDecoration: DecorationHost,
        item: DecorationItem,
        parentViewSize: Point,
        context: Context,
        needMeasure: Boolean = false,
        enableMirror: Boolean = false
    ) : this(uiDecoration, item, parentViewSize, needMeasure, enableMirror, context, null, 0)

    /**
     * Ignores parentWidth, parentHeight, needMeasure and decorationItem; only the unmeasured
     * values and the host and item types shape the result. For example, with an image host, a
     * WRAP_CONTENT width and a background container 300 high give Size(WRAP_CONTENT, 300).
     */
    override fun measurePreSize(
        unMeasureWidth: Int,
        unMeasureHeight: Int,
        parentWidth: Int,
        parentHeight: Int,
        decorationItem: DecorationItem,
        needMeasure: Boolean
    ): Size {
        val width = computeWidth(unMeasureWidth, decorationItem)
        val height = computeHeight(unMeasureHeight, decorationItem)

        return Size(width, height)
    }

    /**
     * Holds findViewById results by id; a null result is stored, but because getOrPut treats null
     * as absent, the search repeats on the next call.
     */
    private val viewCache12 = mutableMapOf<Int, View?>()

    override fun dispatchDraw(canvas: Canvas?) {
        if(canvas != null) {
            // Fills the whole canvas with a fully transparent paint before the children draw,
            // so nothing visible is added beneath them.
            canvas.drawPaint(debugPaint)
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Each scale layout returns a single RectF that is created once and never given bounds in this
     * class.
     */
    private val scaleWidthRect = RectF()
    override val scaleWidthLayout: RectF
        get() = scaleWidthRect

    private val scaleHeightRect = RectF()
    override val scaleHeightLayout: RectF
        get() = scaleHeightRect

    /**
     * Each layout fades to INVISIBLE only if it is VISIBLE now, so hidden or GONE layouts stay as
     * they are; the menu layout must exist as a ConstraintLayout, or the cast throws.
     */
    override fun hideMenuLayout() {
        if ((findCachedView(ViewIds.menuLayout) as ConstraintLayout).findViewById<RelativeLayout>(ViewIds.deleteLayout).visibility == View.VISIBLE) {
            (findCachedView(ViewIds.menuLayout) as ConstraintLayout).findViewById<RelativeLayout>(ViewIds.deleteLayout).fadeOut(toVisibility = View.INVISIBLE).subscribe()
        }

        if ((findCachedView(ViewIds.menuLayout) as ConstraintLayout).findViewById<RelativeLayout>(ViewIds.transformLayout).visibility == View.VISIBLE) {
            (findCachedView(ViewIds.menuLayout) as ConstraintLayout).findViewById<RelativeLayout>(ViewIds.transformLayout).fadeOut(toVisibility = View.INVISIBLE).subscribe()
        }
    }

    /**
     * Fully transparent anti-aliased paint for dispatchDraw; property initializers run at
     * construction, so it is set before any draw.
     */
    private val debugPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
    }

    /**
     * 높이값 변경
     */
    fun computeHeight(
        unMeasureWidth: Int,
        decorationItem: DecorationItem
    ): Int {
        val computeHeight = run {
            // The `return` inside run leaves computeHeight itself. Only the unmeasured height
            // decides this early wrap_content exit.
            if (unMeasureWidth == ViewGroup.LayoutParams.WRAP_CONTENT) return unMeasureWidth //wrap_content 에 대해서는 wrap_content

            // A text host needs item to be a DecorationTextItem, or the cast throws; styles other
            // than snow and caption yield WRAP_CONTENT.
            if(uiDecoration is DecorationTextView) {
                val decorationTextStyle = (item as DecorationTextItem).textStyle
                if(decorationTextStyle is SnowTextStyle) {
                    // toInt truncates the float height, so 120.7 becomes 120.
                    decorationTextStyle.textSticker.owner.decorationHelper.containerSize.height.toInt()
                } else if(decorationTextStyle is CaptionTextStyle) {
                    decorationTextStyle.captionSticker.owner.decorationHelper.containerSize.height.toInt()
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            else if(uiDecoration is ImageDecorationView) {
                val decorationImageItem = item  as DecorationImageItem
                // first throws NoSuchElementException when no sticker item is a background item.
                val stickerItem = decorationImageItem.stickerItems.first { it.isBackgroundItem() }
                val containerSize = stickerItem.decorationHelper.containerSize.height.toInt()
                // Heights of 0 or below become 1, including fractions such as 0.4 that truncate to
                // 0.
                if (containerSize > 0) containerSize else 1
            }
            else ViewGroup.LayoutParams.WRAP_CONTENT
        }

        return computeHeight
    }

    /**
     * 너비값 변경
     */
    fun computeWidth(
        unMeasureHeight: Int,
        decorationItem: DecorationItem
    ): Int {
        val computeWidth = run {
            // Same early exit as computeHeight: a WRAP_CONTENT unmeasured width, passed in as
            // unMeasureHeight, is returned at once.
            if (unMeasureHeight == ViewGroup.LayoutParams.WRAP_CONTENT) return unMeasureHeight //wrap_content 에 대해서는 wrap_content

            // From here the branches repeat those of computeHeight, reading container widths
            // instead of heights.
            if(uiDecoration is DecorationTextView) {
                val decorationTextStyle = (item as DecorationTextItem).textStyle
                if(decorationTextStyle is SnowTextStyle) {
                    decorationTextStyle.textSticker.owner.decorationHelper.containerSize.width.toInt()
                } else if(decorationTextStyle is CaptionTextStyle) {
                    decorationTextStyle.captionSticker.owner.decorationHelper.containerSize.width.toInt()
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            else if(uiDecoration is ImageDecorationView) {
                val decorationImageItem = item  as DecorationImageItem
                val stickerItem = decorationImageItem.stickerItems.first { it.isBackgroundItem() }
                val containerSize = stickerItem.decorationHelper.containerSize.width.toInt()
                // Widths clamp the same way: 0 becomes 1, and 250 stays 250.
                if (containerSize > 0) containerSize else 1
            }
            else ViewGroup.LayoutParams.WRAP_CONTENT
        }

        return computeWidth
    }

    /**
     * Searches the view tree only when the cache holds no non-null view for the id.
     */
    private fun findCachedView(viewId: Int): View? {
        return viewCache12.getOrPut(viewId) { findViewById(viewId) }
    }

    /**
     * Both axes allow any scale, whatever the position, event, original size or factor.
     */
    override fun canScaleX(position: Int, event: Int, originalImageWidth: Int, scaleFactor: Float): Boolean {
        return true
    }

    override fun canScaleY(position: Int, event: Int, originalImageHeight: Int, scaleFactor: Float): Boolean {
        return true
    }
}
