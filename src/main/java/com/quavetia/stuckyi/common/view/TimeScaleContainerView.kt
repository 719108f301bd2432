/*
 * Custom view that draws a timeline through a PlaybackTimelineOverlay and turns taps and long
 * presses on its next and previous hit areas into frame-seek callbacks. The host supplies time
 * values and the seek callback through the public lambda properties, often inside setup. The
 * overlay reads those values back through its PlaybackState object on each query, and any absent
 * lambda yields 0. Touch events go to a TouchGestureDetector whose listener sends one seek per
 * tap, a repeating seek every 30 ms while a long press lasts, and a final non-accelerated seek on
 * release.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import unnamed.PlaybackTimelineOverlay
import unnamed.TouchGestureDetector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class TimeScaleContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var getTimeline: (() -> Long)? = null
    var getStartTimeUs: (() -> Long)? = null
    var getEndTimeUs: (() -> Long)? = null
    /**
     * Called with isPrev true for the previous hit area and false for the next one; tryAccelerate
     * is null for a tap, true for each long-press tick and false for the closing call on release.
     */
    var seekFrameListener: ((isPrev: Boolean, tryAccelerate: Boolean?) -> Unit)? = null
    private val timelineController = PlaybackTimelineOverlay(
        context, object : PlaybackTimelineOverlay.PlaybackState {
            override fun getCurrentTime(): Long {
                return getTimeline?.invoke() ?: 0L
            }

            // Fixed at 20 * 1000 = 20000, whatever the view's size.
            override fun getPixelScale(): Long {
                return 20 * 1000L
            }

            override fun getTotalDuration(): Long {
                return TimelineNavigator3.FRAME_STEP_US
            }

            override fun getEndTime(): Long {
                return getEndTimeUs?.invoke() ?: 0L
            }

            override fun getStartTime(): Long {
                return getStartTimeUs?.invoke() ?: 0L
            }

            // Both edges are computed from the current width on every call, so they follow layout
            // changes; with a width of 400 this returns 200 and getLeftEdge returns 400.
            override fun getRightEdge(): Int {
                return width / 2
            }

            override fun getLeftEdge(): Int {
                return width
            }
        }
    )

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        timelineController.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Null events fall back to View's default handling; otherwise returning true consumes the
        // whole gesture, so the later move and up events keep arriving here.
        event ?: return super.onTouchEvent(event)
        gestureDetector?.onTouchEvent(event)
        return true
    }

    // region gesture detection

    private val gestureDetector: TouchGestureDetector? = TouchGestureDetector(
        context,
        object : TouchGestureDetector.SimpleGestureListener() {
            // True while a long-press repeat is running; onTouchUp checks it to decide whether a
            // closing seek is due.
            private var longLongContinue = false
            private var seekDrop: Disposable? = null

            override fun onTouchUp(event: MotionEvent) {
                super.onTouchUp(event)

                if (longLongContinue) {
                    longLongContinue = false
                    seekDrop?.dispose()
                    seekDrop = null
                    // Ends the repeat with one last seek in the same direction, passing false for
                    // tryAccelerate.
                    seekFrameListener?.invoke(isRight, false)
                }
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                when {
                    timelineController.hitTestNext(event.x, event.y) -> {
                        seekFrameListener?.invoke(false, null)
                    }

                    timelineController.hitTestPrev(event.x, event.y) -> {
                        seekFrameListener?.invoke(true, null)
                    }

                    else -> {
                        // do nothing
                    }
                }
                longLongContinue = false
                return super.onSingleTapUp(event)
            }

            // Holds the isPrev value reused by every tick and by the release call; it is set to
            // true for the previous hit area.
            private var isRight = false

            override fun onLongPress(event: MotionEvent?) {
                super.onLongPress(event)

                event ?: return

                when {
                    timelineController.hitTestNext(event.x, event.y) -> {
                        longLongContinue = true
                        isRight = false
                        // Disposing any earlier ticker first keeps at most one interval running.
                        seekDrop?.dispose()
                        // Flowable.interval emits on RxJava's computation scheduler, and observeOn
                        // moves each tick to the main thread, so the listener runs on the UI
                        // thread about 33 times per second.
                        seekDrop = Flowable.interval(30, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                Consumer<Long> { seekTick(it) },
                                Consumer<Throwable> {
                                    it.printStackTrace()
                                }
                            )
                    }

                    timelineController.hitTestPrev(event.x, event.y) -> {
                        longLongContinue = true
                        isRight = true
                        seekDrop?.dispose()
                        seekDrop = Flowable.interval(30, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                Consumer<Long> { seekTick(it) },
                                Consumer<Throwable> {
                                    it.printStackTrace()
                                }
                            )
                    }

                    else -> {
                        // A long press outside both hit areas clears the state, so the release
                        // that follows triggers nothing.
                        isRight = false
                        longLongContinue = false
                    }
                }
            }

            // The tick count is ignored; each tick is one accelerated seek.
            private fun seekTick(long: Long) {
                seekFrameListener?.invoke(isRight, true)
            }
        }
    )

    // endregion

    fun setup(block: TimeScaleContainerView.() -> Unit) {
        // Runs the block with this view as receiver, so callers can assign all the lambdas in one
        // place.
        block.invoke(this)
    }
}
