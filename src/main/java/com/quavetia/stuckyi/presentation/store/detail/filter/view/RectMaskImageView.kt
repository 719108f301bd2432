/*
 * Draws a before/after wipe. The overlay bitmap is stretched over the whole view, then the
 * original is drawn over the left share set by percentage. setBitmaps only stores the bitmaps,
 * while updatePercentage also triggers a redraw. A bitmap that has been recycled is skipped
 * instead of drawn, and the two Rect fields are reused on every draw.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class RectMaskImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var originalBitmap: Bitmap? = null
    var overlayBitmap: Bitmap? = null

    /**
     * Expected to be between 0 and 1 and not clamped. For example, 0.4 with a 1000px bitmap in a
     * 500px view takes source columns 0..400 and draws them into 0..200.
     */
    var percentage: Float = 0f

    var srcRect: Rect = Rect()
    var descRect: Rect = Rect()

    fun recycleBitmaps() {
        originalBitmap?.recycle()
        overlayBitmap?.recycle()
        originalBitmap = null
        overlayBitmap = null
    }

    /**
     * Does not invalidate, so the new bitmaps appear only on the next redraw, such as one from
     * updatePercentage.
     */
    fun setBitmaps(
        originalBitmap: Bitmap,
        overlayBitmap: Bitmap
    ) {
        this.originalBitmap = originalBitmap
        this.overlayBitmap = overlayBitmap
    }

    fun updatePercentage(percentage: Float) {
        this.percentage = percentage
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        // A recycled bitmap is treated as absent, so onDraw never draws a recycled bitmap.
        val overlayBitmap = overlayBitmap?.let {
            if (it.isRecycled) {
                null
            } else {
                it
            }
        }

        overlayBitmap?.let {
            srcRect.set(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ it.width,
                /* bottom = */ it.height
            )

            descRect.set(0, 0, canvas.width, canvas.height)

            canvas.drawBitmap(it, srcRect, descRect, null)
        }

        val originalBitmap = originalBitmap?.let {
            if (it.isRecycled) {
                null
            } else {
                it
            }
        }

        // Draw only the left part of the original, sized by the percentage
        originalBitmap?.let {
            srcRect.set(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ (it.width * percentage).toInt(),
                /* bottom = */ it.height
            )

            descRect.set(
                0,
                0,
                (canvas.width * percentage).toInt(),
                canvas.height
            )

            canvas.drawBitmap(it, srcRect, descRect, null)
        }
    }
}
