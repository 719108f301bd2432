/*
 * Lets the user pick a color by dragging over a bitmap shown in a rectangle inside this layout.
 * setCaptureSource stores the rectangle and bitmap, adds a full-size marker and a plain capture
 * view once, and posts the positioning step, which also builds the matrix from capture space to
 * layout space. Single-finger moves are mapped back through that matrix, and the bitmap pixel
 * under the finger is sampled. The marker holds the current color, and the listener gets it on
 * release.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.extension.show

class PreviewColorPickerLayout @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr) {
    companion object {
        /**
         * Sets captureView's edges directly to the rect, then builds captureViewMatrix from the
         * view's own matrix followed by a shift to the rect's top-left, so it maps capture-local
         * points to layout points; a rect at (100, 50) with an identity view matrix gives a plain
         * translate by (100, 50).
         */
        private fun updateCaptureLayout(layout: PreviewColorPickerLayout, captureViewRect: Rect) {
            val captureView = layout.captureView ?: return
            val marker = layout.marker ?: return

            captureView.left = captureViewRect.left
            captureView.top = captureViewRect.top
            captureView.right = captureViewRect.right
            captureView.bottom = captureViewRect.bottom

            layout.captureViewMatrix.reset()
            layout.captureViewMatrix.set(captureView.matrix)
            layout.captureViewMatrix.postTranslate(captureView.left.toFloat(), captureViewRect.top.toFloat())

            marker.invalidate()

            layout.show()
        }
    }

    private var sourceBitmap: Bitmap? = null

    /**
     * Shared scratch buffer for mapToCapture: each call overwrites it, so the result must be read
     * before the next mapping.
     */
    private val tempPointLazy = lazy { FloatArray(2) }
    private val tempPoint: FloatArray by tempPointLazy

    private val captureViewMatrixLazy = lazy { Matrix() }
    private val captureViewMatrix: Matrix by captureViewMatrixLazy

    /**
     * Only its size is used for hit testing, because touches are first moved into the capture's
     * own coordinates.
     */
    private var captureViewRect: Rect? = null

    private var marker: PickerMarkerView? = null
    private var captureView: View? = null

    var colorChangedListener: OnColorChangedListener? = null

    /**
     * Checks capture-local coordinates against the rect's width and height, not its position.
     * RectF.contains excludes the right and bottom edges, so x.toInt() stays below width.
     */
    private fun isInsideCapture(x: Float, y: Float): Boolean {
        val captureRect = captureViewRect ?: return false

        val rect = RectF(0f, 0f, captureRect.width().toFloat(), captureRect.height().toFloat())

        return rect.contains(x, y)
    }

    private fun mapToCapture(x: Float, y: Float): FloatArray {
        tempPoint[0] = x
        tempPoint[1] = y
        mapPointsInverse(captureViewMatrix, tempPoint)
        return tempPoint
    }

    /**
     * Consumes every single-finger move inside the layout, even one outside the capture, so the
     * marker just stops following there. The pixel is sampled at capture-local coordinates, but
     * the marker is placed at the raw layout coordinates; with the (100, 50) shift, a touch at
     * (130, 80) samples pixel (30, 30).
     */
    private fun handleTouchPoint(x: Float, y: Float, pointerCount: Int): Boolean {
        val source = sourceBitmap ?: return false
        val capturedPoint = mapToCapture(x, y)
        val captureX = capturedPoint[0]
        val captureY = capturedPoint[1]

        // Only single-finger moves within the layout's size are consumed.
        if (pointerCount != 1 || x < 0 || x > width || y < 0 || y > height) {
            return false
        }

        if (isInsideCapture(captureX, captureY)) {
            sampleColor(captureX, captureY, source)
            marker?.run {
                centerX = x
                centerY = y
            }
            invalidateMarker()
        }

        return true
    }

    /**
     * The bitmap must be at least as large as captureViewRect, since getPixel throws for
     * coordinates outside the bitmap.
     */
    private fun sampleColor(x: Float, y: Float, bitmap: Bitmap) {
        val color = bitmap.getPixel(x.toInt(), y.toInt())
        marker?.currentColor = color
    }

    fun invalidateMarker() {
        marker?.postInvalidate()
    }

    // 행렬의 역변환으로 points를 제자리에서 변환한다
    fun mapPointsInverse(matrix: Matrix, points: FloatArray) {
        val inverse = Matrix()
        matrix.invert(inverse)
        inverse.mapPoints(points)
    }

    /**
     * Can be called again: the marker and capture view are created and added only on the first
     * call, and later calls just replace the source and reposition. Positioning is posted, so it
     * runs later from the message queue, not inside this call.
     */
    fun setCaptureSource(captureViewRect: Rect, bitmap: Bitmap) {
        this.captureViewRect = captureViewRect
        sourceBitmap = bitmap

        if (marker == null) {
            // Parent constraints on all four sides make the marker fill the layout; it starts at
            // the rect's center, so a rect from (100, 50) to (300, 250) puts it at (200, 150).
            marker = PickerMarkerView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                ).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                centerX = captureViewRect.centerX().toFloat()
                centerY = captureViewRect.centerY().toFloat()
            }.also { addView(it) }
        }

        if (captureView == null) {
            captureView = View(context).also { addView(it) }
        }

        post {
            updateCaptureLayout(this, captureViewRect)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        return when (event.actionMasked) {
            // Returning true here is what keeps the later MOVE and UP events of the gesture coming
            // to this view.
            MotionEvent.ACTION_DOWN -> true

            MotionEvent.ACTION_MOVE -> {
                handleTouchPoint(event.x, event.y, event.pointerCount)
            }

            // The color is reported only on release, as whatever the marker last sampled.
            MotionEvent.ACTION_UP -> {
                marker?.run {
                    colorChangedListener?.onColorChanged(currentColor)
                }
                true
            }

            else -> false
        }
    }

    interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }
}
