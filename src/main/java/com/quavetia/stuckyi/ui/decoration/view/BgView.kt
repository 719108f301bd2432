/*
 * Draws a BGSource background by passing the stored source, scale and gravity to
 * DecorationTextRenderer.drawBackground at the view's measured size. A source has to be set
 * through setBackgroundSource or updateBackground before applySize does anything, since applySize
 * returns early while the source is null.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource

class BgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle), SelfDrawer {

    private var source: BGSource? = null
    private var scale = 1.0f
    private var gravity: Int = 0

    /**
     * Grows the layout size by the source's maxPadding on each side; for example, width 100 with
     * left 8 and right 12 becomes 120. Without maxPadding the size is used as given. The view
     * needs its layoutParams already set.
     */
    fun applySize(width: Int, height: Int) {
        val bg = source ?: return
        bg.maxPadding?.let {
            layoutParams.width = width + it.left + it.right
            layoutParams.height = height + it.top + it.bottom
        } ?: run {
            layoutParams.width = width
            layoutParams.height = height
        }
        requestLayout()
    }

    /**
     * With skipInvalidate true, the new values only show on the next redraw requested elsewhere.
     */
    fun updateBackground(newSource: BGSource?, skipInvalidate: Boolean, scale: Float, gravity: Int) {
        source = newSource
        this.scale = scale
        this.gravity = gravity
        if(!skipInvalidate) {
            invalidate()
        }
    }

    fun setBackgroundSource(bgSource: BGSource, scale: Float, gravity: Int) {
        source = bgSource
        this.scale = scale
        this.gravity = gravity
        invalidate()
    }

    fun getBgSource() = source

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            DecorationTextRenderer.drawBackground(
                this, source, measuredWidth, measuredHeight, 1.0f, 1.0f, scale, gravity
            )
        }
    }

}
