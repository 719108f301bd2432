package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * A GestureDetector that also reports every finger move (with the distance since the last event,
 * last minus current as in onScroll) and the release of the gesture.
 */
class TouchGestureDetector(context: Context, private val listener: SimpleGestureListener) {

    open class SimpleGestureListener : GestureDetector.SimpleOnGestureListener() {
        open fun onTouchMove(event: MotionEvent, distanceX: Float, distanceY: Float) {}
        open fun onTouchUp(event: MotionEvent) {}
    }

    private val detector = GestureDetector(context, listener)
    private var lastX = 0f
    private var lastY = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                listener.onTouchMove(event, lastX - event.x, lastY - event.y)
                lastX = event.x
                lastY = event.y
            }
        }
        val handled = detector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            listener.onTouchUp(event)
        }
        return handled
    }
}
