package com.quavetia.stuckyi.engine

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The preview's touch layer turns drags and pinches into a transform of the content. */
@RunWith(RobolectricTestRunner::class)
// The app's own Application does not compile yet; a plain one hosts the view.
@Config(application = Application::class)
class ZoomPanLayoutTest {

    private lateinit var layout: ZoomPanLayout
    private val events = mutableListOf<String>()
    private var last = FloatArray(0)

    private val gestures = object : ZoomPanLayout.OnGestureListener {
        override fun onGestureStart() { events += "start" }
        override fun onGestureEnd() { events += "end" }
        override fun onRotate(value: Float) { events += "rotate" }
    }

    private val transforms = object : ZoomPanLayout.OnTransformListener {
        override fun onTransform(scale: Float, rotation: Float, x: Int, y: Int, hash: Int) {
            last = floatArrayOf(scale, x.toFloat(), y.toFloat(), hash.toFloat())
        }
        override fun onScale(value: Float) { events += "scale" }
        override fun onTranslate(x: Int, y: Int) { events += "translate" }
    }

    @Before
    fun setUp() {
        // Built as the layout inflater builds it (the editor layouts that hold it still wait on
        // other views).
        layout = ZoomPanLayout(ApplicationProvider.getApplicationContext(), Robolectric.buildAttributeSet().build())
        layout.setContentSize(1000, 500)
        layout.setScaleRange(0.5f, 2f)
        layout.setTransform(0, 0, 1f, 7)
        layout.setGestureListener(gestures, null)
        layout.addTransformListener(transforms)
    }

    private fun touch(action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[it * 2]; y = xy[it * 2 + 1] } }
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        layout.onTouchEvent(e)
        e.recycle()
    }

    @Test
    fun dragMovesTheContentWithTheFinger() {
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 130f, 90f)
        touch(MotionEvent.ACTION_UP, 130f, 90f)

        // The offset is that of the content's corner, so a drag right and up lowers x and raises y.
        assertEquals(listOf(1f, -30f, 10f, 7f), last.toList())
        assertEquals(listOf("start", "translate", "end"), events)
    }

    @Test
    fun pinchScalesWithinRangeAroundTheCentre() {
        touch(MotionEvent.ACTION_DOWN, 400f, 250f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 250f, 600f, 250f)
        // The fingers spread to four times their distance; the scale stops at the top of its range.
        touch(MotionEvent.ACTION_MOVE, 200f, 250f, 1000f, 250f)

        assertEquals(2f, layout.scale, 0f)
        assertEquals(2000, layout.scaledWidth)
        // Centred: the offset is half the growth, (2000 - 1000) / 2, less the focus drift of 100.
        assertEquals(500 - 100, layout.translateX)
        assertEquals(250, layout.translateY)
        assertTrue(events.contains("scale"))
    }
}
