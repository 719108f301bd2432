/*
 * A View that hands its touch, fling, pinch, measure and draw events to the BaseNavigator in
 * bridge. Flings run on a Scroller that Handler messages step one frame at a time. Each step
 * passes the x delta to bridge.onHitTest, which can stop the fling, and the end of a fling calls
 * onRelease. animateTo plays a ValueAnimator and turns each fraction change into an onScale
 * offset, and its end listener sends any remainder. A touch-down, resetAnimation and detaching
 * from the window all cancel both the animation and the fling.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Scroller
import android.animation.AnimatorListenerAdapter
import unnamed.TouchGestureDetector

class VideoNavigatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : View(context, attrs, defStyle), ValueAnimator.AnimatorUpdateListener {

    private val scroller = Scroller(context)
    var bridge: BaseNavigator? = null
    private var animator: ValueAnimator? = null
    /**
     * Reset value; onAnimationUpdate multiplies it by each fraction step, so it must hold the
     * current target while an animation runs.
     */
    private var animationDistance = -1.0
    /**
     * Fraction seen at the previous update, so each update sends only the change since then.
     */
    private var lastFraction = 0.0f
    /**
     * Sum of the offsets sent so far, which the end listener compares with the target.
     */
    private var animatedOffset = 0.0
    /**
     * Set in onScaleBegin and cleared in onTouchEvent on ACTION_UP or ACTION_CANCEL.
     */
    private var scaling = false
    /**
     * Scroller x at the previous step; its difference from the new x gives the per-step distance.
     */
    private var lastScrollX = 0

    /**
     * Any value other than WRAP_CONTENT makes onMeasure force this height.
     */
    private var fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    private val scaleDetector: ScaleGestureDetector

    var viewWidth = 0
        private set
    var viewHeight = 0
        private set
    var centerX = 0
        private set

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the view.
     */
    private val handler = Handler { message ->
        when (message.what) {
            MSG_SCROLL -> {
                if (scroller.computeScrollOffset()) {
                    // The previous x minus the current x, so movement from 100 to 130 gives -30.
                    val distance = lastScrollX - scroller.currX
                    // With no bridge, or when the bridge returns true, the fling is stopped, and
                    // the isFinished branch below calls onRelease in this same message.
                    if (bridge == null || bridge?.onHitTest(distance.toFloat(), 0f) == true) {
                        scroller.forceFinished(true)
                    }
                    lastScrollX = scroller.currX
                }
                if (scroller.isFinished) {
                    notifyScrollEnd()
                    invalidate()
                } else {
                    // Posts the next step, so exactly one step message is pending while a fling
                    // runs.
                    sendScrollMessage()
                    invalidate()
                }
            }
            MSG_HIT_TEST -> {
                // Does not call computeScrollOffset, so it reports the current difference without
                // advancing the scroller.
                bridge?.onHitTest((lastScrollX - scroller.currX).toFloat(), 0f)
            }
        }
        true
    }

    private val gestureDetector = TouchGestureDetector(context, object : TouchGestureDetector.SimpleGestureListener() {
        override fun onLongPress(e: MotionEvent?) {
            super.onLongPress(e)
            e?.also {
                bridge?.onTouchStart(it)
            }
        }

        // True only while the bridge is a VideoTrimNavigator whose busy flag is set; it blocks
        // flings and scrolls.
        private fun isBusy(): Boolean {
            return bridge is VideoTrimNavigator &&
                    (bridge as VideoTrimNavigator).getBusyFlag().get()
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Callbacks reach bridge methods with other names: tap-up goes to onDown, down goes to
            // onSingleTapConfirmed and scroll goes to onFling.
            return bridge?.onDown(e) ?: true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || bridge == null || !bridge!!.isEnabled || isBusy()) {
                return super.onFling(e1, e2, velocityX, velocityY)
            }
            // Starts from the first touch's x with no horizontal bounds; y stays fixed at 0.
            scroller.fling(e1.x.toInt(), 0, velocityX.toInt(), 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0)
            // Makes the first step's delta relative to the fling's start.
            lastScrollX = scroller.startX
            sendScrollMessage()
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onTouchMove(event: MotionEvent, distanceX: Float, distanceY: Float) {
            bridge?.onTouchMove(event, distanceX, distanceY)
        }

        override fun onTouchUp(event: MotionEvent) {
            // Tells the bridge whether a fling is still moving when the finger lifts.
            bridge?.onTouchUp(event, scroller.isFinished)
        }

        override fun onDown(event: MotionEvent): Boolean {
            return bridge?.onSingleTapConfirmed(event) ?: super.onDown(event)
        }

        override fun onScroll(e1: MotionEvent?, event: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (isBusy()) {
                return super.onScroll(e1, event, distanceX, distanceY)
            }
            return bridge?.onFling(e1, event, distanceX, distanceY) ?: super.onScroll(e1, event, distanceX, distanceY)
        }
    })

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Before layout these are 0; onSizeChanged later sets the real values.
        viewWidth = width
        viewHeight = height
        centerX = width / 2

        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Without a bridge it returns true, so the detector measures each scale factor
                // from the last event.
                return bridge?.onScaleBegin(detector) ?: true
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                scaling = true
                return super.onScaleBegin(detector)
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                super.onScaleEnd(detector)
            }
        })
    }

    /**
     * Cancelling with the end listener still attached lets onAnimationEnd send any remaining
     * offset.
     */
    fun resetAnimation() {
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        animationDistance = -1.0
        lastFraction = 0.0f
        stopScroll()
    }

    /**
     * The animator's int value is unused; only its fraction matters. The returned animator lets
     * callers add their own listeners.
     */
    fun animateTo(distance: Double, duration: Long = 200L): Animator {
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        animationDistance = distance
        lastFraction = 0.0f
        animatedOffset = 0.0
        animator = ValueAnimator.ofInt(1).apply {
            this.duration = duration
            this.interpolator = AccelerateInterpolator()
            addUpdateListener(this@VideoNavigatorView)
            // One listener instance is shared, so each call replaces the previous target.
            animatorListener.setTargetOffset(distance)
            addListener(animatorListener)
            start()
        }
        return animator!!
    }

    private fun sendScrollMessage() {
        handler.sendEmptyMessage(MSG_SCROLL)
    }

    private fun notifyScrollEnd() {
        bridge?.onRelease()
    }

    /**
     * Removing pending messages means no further step or onRelease follows.
     */
    fun stopScroll() {
        scroller.forceFinished(true)
        handler.removeMessages(MSG_SCROLL)
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.let {
            // With distance 100 and fractions 0.25, 0.6 and 1.0, the offsets are 25, 35 and 40,
            // which sum to 100.
            val offset = animationDistance * (it.animatedFraction - lastFraction)
            lastFraction = it.animatedFraction
            animatedOffset += offset
            bridge?.onScale(offset)
        }
    }

    /**
     * Stops the animation and the fling like resetAnimation, so neither outlives the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        animationDistance = -1.0
        lastFraction = 0.0f
        stopScroll()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        bridge?.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bridge gets the width as an encoded MeasureSpec. The height is the plain pixel value
        // here and the raw spec in the else branch.
        if (fixedHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), fixedHeight)
            bridge?.onViewportChanged(widthMeasureSpec, fixedHeight)
            invalidate()
        } else {
            bridge?.onViewportChanged(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = width
        viewHeight = height
        centerX = width / 2
        // Runs after the cached sizes are updated, so the bridge sees the new values.
        bridge?.onLayout(w, h, oldw, oldh)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored unless the bridge is shown (show() until hide()), but they are always consumed.
        if (bridge?.isVisible == true) {
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // forceFinished(true) makes isFinished true, so the detectors receive every
                    // ACTION_DOWN.
                    scroller.forceFinished(true)
                    if (scroller.isFinished) {
                        gestureDetector?.onTouchEvent(event)
                        scaleDetector?.onTouchEvent(event)
                    }
                    animationDistance = -1.0
                    lastFraction = 0.0f
                    // The listeners are removed first so the cancelled animation sends no
                    // more onScale steps.
                    animator?.removeUpdateListener(this)
                    animator?.removeListener(animatorListener)
                    animator?.cancel()
                }
                else -> {
                    // Once a pinch starts, only the scale detector gets events until ACTION_UP
                    // or ACTION_CANCEL clears the flag.
                    if (scaling) {
                        scaleDetector?.onTouchEvent(event)
                        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                            scaling = false
                        }
                    } else {
                        // Outside a pinch, every move or up event turns seeking off in the bridge.
                        bridge?.setSeekable(false)
                        gestureDetector?.onTouchEvent(event)
                        scaleDetector?.onTouchEvent(event)
                    }
                }
            }
        }
        return true
    }

    private val animatorListener = object : AnimatorListenerAdapter() {

        private var targetOffset = 0.0

        fun setTargetOffset(distance: Double) {
            this.targetOffset = distance
        }

        // Cancel also triggers this callback while the listener is attached.
        override fun onAnimationEnd(animation: Animator) {
            /*
             * Move the view to the last step of an animation.
             */
            if (animatedOffset < targetOffset) {
                // With a target of 100 and 97 sent, this sends 3. Only an offset sum below the
                // target is made up.
                bridge?.onScale(targetOffset - animatedOffset)
            }
        }
    }

    private companion object {
        /**
         * Step code for the fling loop; MSG_HIT_TEST only queries the bridge.
         */
        const val MSG_SCROLL = 1
        const val MSG_HIT_TEST = 2
    }
}
