/*
 * Overlays a draggable picker point on media whose on-screen size and transform come from a
 * ChromakeyPickerUiBehavior. setup adds a full-size ChromakeyView and an invisible target View
 * that copies the media's size, scale, rotation and translation. After layout, applyUiBehavior
 * maps the media bounds into a quad and turns the stored normalized picker offset into a view
 * offset. One-finger drags go through touchHandler, which moves the point only while it stays over
 * the target, rewrites the normalized translateX/translateY and hands the data back through
 * refresh.
 */
package com.quavetia.stuckyi.common.view.chromakey

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.stuckyi.common.view.mask.QuadVertices
import com.quavetia.stuckyi.common.view.transform.ViewTransform
import unnamed.GeometryUtils
import kotlin.math.abs

class ChromakeyPickerLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    interface ChromakeyPickerUiBehavior {
        fun getBounds(): Rect?
        fun getTransform(): ViewTransform.ViewPosition
        fun getChromakeyData(): ChromakeyData?
        fun setChromakeyData(data: ChromakeyData?)
    }

    private var behavior: ChromakeyPickerUiBehavior? = null
    private var targetView: View? = null
    private var chromakeyView: ChromakeyView? = null
    /**
     * startX/startY mark where the current finger went down, for the touch-slop test; lastX/lastY
     * hold the previous position, so each move yields a delta.
     */
    private var startX = 0f
    private var startY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    /**
     * Returns false without updating lastX/lastY when setup has not run, or when there is no
     * ChromakeyData or no target view.
     */
    private val touchHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = handler@{ x, y, dx, dy, fingerCount, event ->
        val behavior = behavior ?: return@handler false
        val chromakeyData = behavior.getChromakeyData() ?: return@handler false
        val targetView = targetView ?: return@handler false

        var consumed = false
        // Only one-finger moves within 0..maxWidth and 0..maxHeight take effect. Such a move is
        // consumed even when the new point would leave the target and is dropped, so the gesture
        // stays with this view. Multi-finger moves only update lastX/lastY.
        if (fingerCount == 1 && x >= 0f && x <= maxWidth && y >= 0f && y <= maxHeight) {
            if (isTranslatedInside(dx, dy, chromakeyData)) {
                chromakeyData.apply {
                    viewTranslateX += dx
                    viewTranslateY += dy
                    val point = mapPoint(
                            targetView,
                            vertex.centerX + viewTranslateX,
                            vertex.centerY + viewTranslateY
                    )
                    // Normalizes the target-local point to the range -1..1: on a 300px-wide
                    // target, local x 0 gives -1, 150 gives 0 and 300 gives 1.
                    translateX = (point[0] / targetView.width) * 2f - 1f
                    translateY = (point[1] / targetView.height) * 2f - 1f
                }
                refresh()
            }
            consumed = true
        }
        lastX = x
        lastY = y
        consumed
    }
    private var activeTouchHandler = touchHandler

    /**
     * Tests the proposed position before it is applied, so a move that would cross the target's
     * edge is dropped rather than clamped.
     */
    private fun isTranslatedInside(dx: Float, dy: Float, chromakeyData: ChromakeyData): Boolean {
        return isPointInsideView(
                vertex.centerX + chromakeyData.viewTranslateX + dx,
                vertex.centerY + chromakeyData.viewTranslateY + dy
        )
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Redraws the picker and passes the data held by the ChromakeyView back to the behavior.
     */
    private fun refresh() {
        chromakeyView?.invalidate()
        behavior?.setChromakeyData(chromakeyView?.data)
    }

    /**
     * Tests against the target's unscaled local rectangle; rotation and scale are handled by
     * mapPoint, not by the rectangle.
     */
    private fun isPointInsideView(x: Float, y: Float): Boolean {
        val view = this.targetView ?: return false
        val localXY = mapPoint(
                view,
                x,
                y
        )
        tempRectF.set(
                0f,
                0f,
                view.width.toFloat(),
                view.height.toFloat()
        )
        return tempRectF.contains(localXY[0], localXY[1])
    }

    private val rectMatrix by lazy { Matrix() }
    private val tempMatrix by lazy { Matrix() }
    private val tempRectF by lazy { RectF() }
    private val tempPoint by lazy { FloatArray(2) }
    private val vertex = QuadVertices()
    private val transformer = GeometryUtils()

    // Maps a point from this layout's coordinates into the view's local coordinates
    private fun mapPoint(view: View, x: Float, y: Float): FloatArray {
        // Builds the target's view-to-layout matrix: its own scale, rotation and translation,
        // followed by its left/top offset. The result is written into the shared tempPoint and
        // returned, so callers must read it before the next mapPoint or rotatePoint call
        // overwrites it.
        tempMatrix.reset()
        tempMatrix.set(view.matrix)
        tempMatrix.postTranslate(
                view.left.toFloat(),
                view.top.toFloat()
        )
        tempPoint[0] = x
        tempPoint[1] = y
        transformer.inverseMapPoints(tempMatrix, tempPoint)
        return tempPoint
    }

    fun setup(behavior: ChromakeyPickerUiBehavior) {
        this.behavior = behavior

        val transform = behavior.getTransform()

        // Children are created once and reused on later setup calls; the ChromakeyView is pinned
        // to all four parent edges with MATCH_CONSTRAINT so it fills this layout.
        chromakeyView = chromakeyView ?: ChromakeyView(context).also {
            it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            addView(it)
        }
        targetView = targetView ?: View(context).also {
            addView(it)
        }
        // The target is re-sized and re-transformed on every setup call so it mirrors the
        // behavior's current ViewPosition, centered in this layout.
        targetView?.let {
            it.layoutParams = LayoutParams(
                    transform.width, transform.height
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            val view = it

            view.apply {
                scaleX = transform.scaleX
                scaleY = transform.scaleY
                rotation = transform.rotation
                translationX = transform.translateX
                translationY = transform.translateY
            }
            view.requestLayout()
        }
        // Posted so that applyUiBehavior runs after the requestLayout above has taken effect, when
        // the target's left/top and matrix are current.
        post {
            applyUiBehavior(behavior)
        }
    }

    private fun applyUiBehavior(uiBehavior: ChromakeyPickerUiBehavior) {
        val view = targetView ?: return
        val chromakeyView = this.chromakeyView ?: return
        val bounds = uiBehavior.getBounds() ?: return
        tempRectF.set(
                0f,
                0f,
                bounds.width().toFloat(),
                bounds.height().toFloat()
        )
        rectMatrix.apply {
            reset()
            set(view.matrix)
            postTranslate(
                    view.left.toFloat(),
                    view.top.toFloat()
            )
            // These are the bounds' corners in target-local space, ordered top-left, top-right,
            // bottom-left, bottom-right; mapPoints transforms the array it is given in place.
            vertex.x0 = 0f
            vertex.y0 = 0f
            vertex.x1 = bounds.width().toFloat()
            vertex.y1 = 0f
            vertex.x2 = 0f
            vertex.y2 = bounds.height().toFloat()
            vertex.x3 = bounds.width().toFloat()
            vertex.y3 = bounds.height().toFloat()
            mapPoints(vertex.getValues())
        }
        uiBehavior.getChromakeyData()?.let {
            // Converts the stored -1..1 offset to layout pixels: half of translateX times
            // edgeLength, and half of translateY times diagonal, then rotated by the target's
            // rotation. For example, translateX 1 with edgeLength 400 gives xStep 200.
            val xStep = (it.translateX * 0.5f) * vertex.edgeLength()
            val yStep = (it.translateY * 0.5f) * vertex.diagonal()
            transformer.rotatePoint(
                    0f,
                    0f,
                    xStep,
                    yStep,
                    view.rotation,
                    tempPoint
            )
            it.apply {
                viewTranslateX = tempPoint[0]
                viewTranslateY = tempPoint[1]
            }
        }
        chromakeyView.apply {
            this.vertex = this@ChromakeyPickerLayout.vertex
            data = uiBehavior.getChromakeyData()
            invalidate()
        }
    }

    fun postRefresh() {
        chromakeyView?.postInvalidate()
    }

    /**
     * Records the down position without taking the gesture, so children still receive single taps;
     * a second finger going down makes this layout intercept the rest of the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        val action = ev.actionMasked
        val x = ev.x
        val y = ev.y
        when(action) {
            MotionEvent.ACTION_DOWN -> {
                startX = x
                startY = y
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                lastX = x
                lastY = y
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        val action = event.actionMasked
        val x = event.x
        val y = event.y
        return when(action) {
            MotionEvent.ACTION_DOWN -> {
                true
            }
            MotionEvent.ACTION_MOVE -> {
                val fingerCount = event.pointerCount
                // dragging becomes true once the finger moves more than touchSlop from where it
                // went down, and it stays true until UP or CANCEL.
                if (abs(startX - x) > touchSlop || abs(startY - y) > touchSlop) {
                    dragging = true
                }
                val dx = x - lastX
                val dy = y - lastY
                activeTouchHandler(x, y, dx, dy, fingerCount, event)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                true
            }
            // When pointer 0 or 1 lifts, start and last are reset to the other finger so the next
            // move's delta does not jump between fingers; a third finger lifting leaves them
            // unchanged.
            MotionEvent.ACTION_POINTER_UP -> {
                when(event.actionIndex) {
                    0 -> {
                        val or = event.getX(1)
                        val oy = event.getY(1)
                        startX = or
                        startY = oy
                        lastX = or
                        lastY = oy
                    }
                    1 -> {
                        val or = event.getX(0)
                        val oy = event.getY(0)
                        startX = or
                        startY = oy
                        lastX = or
                        lastY = oy
                    }
                }
                true
            }
            // UP is reported as handled only if the gesture became a drag.
            MotionEvent.ACTION_UP -> {
                val wasDragging = dragging
                dragging = false
                wasDragging
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                false
            }
            else -> {
                false
            }
        }
    }
}
