package com.quavetia.stuckyi.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.Styleables

class CircleProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0

) : View(context, attrs, defStyle) {

    // Properties and their initial values
    var progress = 0f
        set(value) {
            // Progress is a fraction: 1f is a full circle. It is not clamped, and each change
            // redraws.
            if (!settingFromAnimator) progressAnimator?.cancel()
            field = value
            invalidate()
        }

    private var strokeWidth = 4f

    // Start angle, -90 is top. 0 is right. 90 is bottom.
    private val startAngle = -90f

    private var progressColor = Color.DKGRAY
    private var trackColor = Color.DKGRAY


    // Declare the paint objects
    private val trackPaint: Paint
    private val progressPaint: Paint

    private val bounds = RectF()

    init {

        val styledAttributes = context.theme.obtainStyledAttributes(attrs, Styleables.CircleProgressBar, 0, 0)

        try {
            // Indexes: 3 stroke width, 0 progress, 2 progress colour, 1 track colour.
            strokeWidth = styledAttributes.getDimension(3, strokeWidth)
            progress = styledAttributes.getFloat(0, progress)
            progressColor = styledAttributes.getInt(2, progressColor)
            // Without its own attribute the track takes the progress colour.
            trackColor = styledAttributes.getInt(1, progressColor)

        } finally {
            styledAttributes.recycle()
        }

        // Paint object for drawing the track.
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = trackColor
            style = Paint.Style.STROKE
            strokeWidth = this@CircleProgressBar.strokeWidth
        }

        //Paint object for drawing the progress bar which is on top
        //of track
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = this@CircleProgressBar.strokeWidth
            strokeCap = Paint.Cap.ROUND

        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //Draw the track (based on the width/size of the
        //view that CircleProgressBar resides in)
        canvas.drawOval(bounds, trackPaint)

        // 0.25 sweeps 90°, clockwise from the top.
        val sweep = 360 * progress
        canvas.drawArc(bounds, startAngle, sweep, false, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        val min = Math.min(width, height)

        // The view is forced square to the smaller side.
        setMeasuredDimension(min, min)

        // Bounds are inset by half the stroke so it isn't clipped: 100px with a 4px stroke gives 2
        // to 98.
        bounds.set(
                0f + strokeWidth / 2,
                0f + strokeWidth / 2,
                min.toFloat() - strokeWidth / 2,
                min.toFloat() - strokeWidth / 2
        )
    }

    /**
     * Only the arc changes colour; the track keeps its own.
     */
    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
        progressPaint.color = progressColor
        invalidate()
    }

    private var progressAnimator: ValueAnimator? = null
    private var settingFromAnimator = false

    /**
     * Fills the arc from empty to 95% over durationMs while a download starts, so the bar moves
     * before its first real progress; setting progress afterwards still redraws with that value.
     */
    fun startProgressAnimation(durationMs: Long) {
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofFloat(0f, 0.95f).apply {
            duration = durationMs
            addUpdateListener {
                settingFromAnimator = true
                progress = it.animatedValue as Float
                settingFromAnimator = false
            }
            start()
        }
    }




}
