package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Calls [onClick] when the view is clicked; while it is pressed it shows at [pressedAlpha]. */
@SuppressLint("ClickableViewAccessibility")
fun View.setClickListener(pressedAlpha: Float, onClick: () -> Unit) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.alpha = pressedAlpha
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
        }
        false
    }
    setOnClickListener { onClick() }
}
