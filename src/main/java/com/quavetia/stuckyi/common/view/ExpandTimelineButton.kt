/*
 * Draws a small rounded white button with a soft shadow and an icon chosen by the expanded flag.
 * setExpanded stores the flag and invalidates. onDraw then paints an offset shadow rectangle, the
 * white rectangle over it, and the icon. getBitmap supplies the icon, decoding each of the two
 * bitmaps on first use and keeping it. onMeasure fixes the size to the button size plus padding on
 * both sides.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.fendezo.vitacn.R

open class ExpandTimelineButton : View {
    private val buttonWidth = DisplayUtil.dipToPx(30f)
    private val buttonHeight = DisplayUtil.dipToPx(30f)
    private val padding = DisplayUtil.dipToPx(2f)
    private val shadowRadius = DisplayUtil.dipToPx(2f)
    private val shadowOffset = DisplayUtil.dipToPx(1f)
    private val cornerRadius = DisplayUtil.dipToPx(2f)

    private val shadowColor = Color.parseColor("#b3000000")
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val srcRect = Rect()
    private val dstRect = Rect()

    private var collapseBitmap: Bitmap? = null
    private var expandBitmap: Bitmap? = null

    private var expanded: Boolean = false

    /**
     * These are converted to whole pixels because they feed an integer Rect.
     */
    private val iconPadding = DisplayUtil.dipToPx(5f).toInt()
    private val iconSize = DisplayUtil.dipToPx(18f).toInt()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        fillPaint.color = Color.parseColor("#ffffff")

        // The shadow has no offset of its own; the offset comes from drawing the shadow rectangle
        // shifted by shadowOffset.
        shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)

        // Software rendering is used so the shadow layer on the rounded rectangle is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint)
    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The expanded state loads the collapse icon and the collapsed state loads the expand icon.
     * srcRect and dstRect are set only at the moment a bitmap is first decoded. At density 1 the
     * icon spans 7 to 25 on both axes, which centres it in the white rectangle from 2 to 30.
     */
    private fun loadBitmap(expanded: Boolean) {
        if (expanded) {
            if (collapseBitmap != null) {
                return
            }
            collapseBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_common_timeline_collapse)

            val bitmap = collapseBitmap!!
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            val left = padding.toInt() + iconPadding
            val top = padding.toInt() + iconPadding
            val right = left + iconSize
            val bottom = top + iconSize
            dstRect.set(left, top, right, bottom)
        } else {
            if (expandBitmap != null) {
                return
            }
            expandBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_common_timeline_expand)

            val bitmap = expandBitmap!!
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            val left = padding.toInt() + iconPadding
            val top = padding.toInt() + iconPadding
            val right = left + iconSize
            val bottom = top + iconSize
            dstRect.set(left, top, right, bottom)
        }
    }

    /**
     * onDraw skips the icon whenever this returns null.
     */
    private fun getBitmap(expanded: Boolean): Bitmap? {
        loadBitmap(expanded)

        return if (expanded) {
            collapseBitmap
        } else {
            expandBitmap
        }
    }

    fun setExpanded(expanded: Boolean) {
        // No equality check is made, so every call schedules a redraw.
        this.expanded = expanded

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The shadow is drawn first and shifted right and down, so the white rectangle covers most
        // of it and the shadow shows along the right and bottom edges.
        canvas?.drawRoundRect(
            padding + shadowOffset,
            padding + shadowOffset,
            buttonWidth + shadowOffset,
            buttonHeight + shadowOffset,
            cornerRadius,
            cornerRadius,
            shadowPaint
        )

        // The rectangle ends at buttonWidth rather than buttonWidth plus padding. At density 1 the
        // view is 34 wide, the white rectangle spans 2 to 30, and the shadow rectangle spans 3 to
        // 31, leaving room for the blur.
        canvas?.drawRoundRect(
            padding,
            padding,
            buttonWidth,
            buttonHeight,
            cornerRadius,
            cornerRadius,
            fillPaint
        )

        val bitmap = getBitmap(expanded)

        if (bitmap != null) {
            canvas?.drawBitmap(bitmap, srcRect, dstRect, null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // This overrides whatever super.onMeasure computed, so parent constraints never change the
        // size.
        setMeasuredDimension(buttonWidth.toInt() + (padding * 2).toInt(), buttonHeight.toInt() + (padding * 2).toInt())
    }
}
