package unnamed

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Runs [action] once when the view is pressed and held for [seconds] without lifting the finger
 * (an apply-to-all gesture); lifting or cancelling earlier runs nothing. Replaces the view's touch
 * listener.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setOnHoldListener(seconds: Float, action: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    val fire = Runnable { action() }
    setOnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(fire)
                handler.postDelayed(fire, (seconds * 1000).toLong())
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(fire)
                true
            }
            else -> true
        }
    }
}
