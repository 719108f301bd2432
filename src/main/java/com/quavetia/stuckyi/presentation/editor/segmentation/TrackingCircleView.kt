/*
 * Draws a circle with a white 1.5 dp outline and a settable fill at a given point, used as the
 * touch marker inside the magnifier. The drawn radius is radius × trackingScale, and radius never
 * falls below 8 dp. moveTo shows the view and recentres the circle; scheduleFade posts a
 * one-second alpha fade that hides the view at its end unless it is cancelled, and alpha always
 * returns to 1 afterwards.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import unnamed.DensityUtils

class TrackingCircleView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    View(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var centerX = 0f
    private var centerY = 0f
    private var radius = minRadius

    private var fadeAnimator: ObjectAnimator? = null
    private var trackingScale = 1f

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = DensityUtils.dipToPxInt(1.5f).toFloat()
        mStrokePaint.color = Color.WHITE

        mFillPaint.color = Color.TRANSPARENT
        mFillPaint.style = Paint.Style.FILL
    }

    fun cancelFade() {
        removeCallbacks(fadeRunnable)
        if (fadeAnimator != null) {
            fadeAnimator!!.cancel()
        }
    }

    fun scheduleFade() {
        MainThreadUtils.post(fadeRunnable)
    }

    private val fadeRunnable = Runnable { startFade(this) }

    private fun startFade(view: TrackingCircleView) {
        // The animator is created on the first fade and reused for every later one.
        if (fadeAnimator == null) {
            val fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
            view.fadeAnimator = fadeAnimator
            fadeAnimator.duration = 1000
            fadeAnimator.addListener(object : Animator.AnimatorListener {
                private var cancelled = false

                override fun onAnimationStart(animator: Animator) {
                    // Reset on each start, so an earlier cancel does not stop a later completed
                    // fade from hiding the view.
                    cancelled = false
                    view.alpha = 1.0F
                }

                override fun onAnimationEnd(animator: Animator) {
                    // Animator calls onAnimationEnd after onAnimationCancel as well, so the flag
                    // decides whether to hide; alpha is restored to 1 so the next show starts
                    // opaque.
                    if (!cancelled) {
                        view.hideCircle()
                    }
                    view.alpha = 1.0f
                }

                override fun onAnimationCancel(animator: Animator) {
                    cancelled = true
                    view.alpha = 1.0f
                }

                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
        view.fadeAnimator!!.start()
    }

    fun moveTo(x: Float, y: Float) {
        if (visibility != VISIBLE) {
            show()
        }
        centerX = x
        centerY = y
        invalidate()
    }

    fun hideCircle() {
        if (visibility == VISIBLE) {
            setGone()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius * trackingScale, mFillPaint)
        canvas.drawCircle(centerX, centerY, radius * trackingScale, mStrokePaint)
    }

    fun setCircleColor(color: String) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, and the new
        // fill appears only on the next redraw.
        mFillPaint.color = Color.parseColor(color)
    }

    fun setTrackingScale(scale: Float) {
        // Does not invalidate; the new scale shows on the next draw, such as the one moveTo
        // triggers.
        trackingScale = scale
    }

    fun setTrackingSize(scale: Float) {
        // On a 1080 px wide screen sizeFactor is 35.64, so a scale of 0.2 gives about 7.1 px,
        // which is raised to minRadius.
        val currentRadius = sizeFactor * scale
        radius = if (currentRadius.compareTo(minRadius) < 0) minRadius else currentRadius
        invalidate()
    }

    companion object {
        val baseWidth = 7.5f
        private val minRadius = DensityUtils.dipToPxInt(8.0f).toFloat()
        private val sizeFactor = DisplayUtil.getScreenSize().x * 0.033f
        /**
         * The scale at which setTrackingSize gives exactly minRadius. With minRadius = 24 px on a
         * 1080 px screen, this is 24 / 35.64 ≈ 0.67.
         */
        val scaleFactor = minRadius / 0.033f / DisplayUtil.getScreenSize().x
    }
}
