package unnamed

import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3

/**
 * A part of a timeline navigator that draws over the media track and takes the touches given to
 * it; it reads the navigator's state through its adapter.
 */
interface Renderer<A> {
    val adapter: A

    /** (lowest, highest, current) time of the edge dragged in dragMode, or null. */
    fun getTrimTimes(dragMode: TimelineNavigator3.DragMode, flag: Boolean): Triple<Long, Long, Long>?

    fun draw(canvas: Canvas)

    fun clearSelection()

    fun selectAt(startUs: Long, pixelX: Float, pixelY: Float): Boolean

    fun drawMotion(canvas: Canvas, hash: Int, selectedHash: Int?, rectF: RectF, renewerRectF: RectF)

    fun forwardMotionEvent(event: MotionEvent)

    fun drawTrim(canvas: Canvas, hash: Int, currentHash: Int?, rectF: RectF, renewerRectF: RectF)

    fun onScroll(
        event: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
        callSuper: (MotionEvent?, MotionEvent, Float, Float) -> Boolean,
    ): Boolean

    fun onSingleTap(event: MotionEvent, callSuper: (MotionEvent) -> Boolean): Boolean

    fun onTouchUp(event: MotionEvent)

    fun updateLayout()
}
