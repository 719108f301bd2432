/*
 * Draws a waveform on a rounded background for a visible time window, plus yellow dots for marked
 * times. The caller passes the window, width, total duration and zoom through updateWave, supplies
 * samples with setData and marks with setMarkList. onSizeChanged turns the laid-out width into
 * pixelWidth, which xToTime and timeToX use to map linearly between pixels and milliseconds.
 * Nothing is drawn until setData has been called.
 */
package com.quavetia.stuckyi.presentation.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.extension.dpToPxFloat
import unnamed.AudioWaveRenderer
import unnamed.ErrorLog
import unnamed.WaveSamplingData

class DrawLineWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgPaint = Paint().apply {
        color = ColorConstant.WAVE_BG_COLOR
    }

    private val cornerRadius = dpToPx(4.0f)

    private var markTimes: List<Long> = listOf()
    private val waveRenderer = AudioWaveRenderer(context)

    private var zoomLevel = 1.0
    private var startTime = 0L
    private var endTime = 0L
    private var waveData: WaveSamplingData? = null

    /**
     * Width requested in updateWave; onMeasure uses it and falls back to 0 when it is null.
     */
    private var measuredWidth: Float? = 0f
    private var totalTime = 0L
    private val heightPx = 52.dpToPxFloat(context).toInt()
    private val waveRect = RectF().apply {
        top = 0f
    }

    private var viewWidth = 0
    private var pixelWidth = 0f

    private fun dpToPx(dp: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    private val markPaint = Paint()

    init {
        markPaint.apply {
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = dpToPx(2f)
            setShadowLayer(dpToPx(1f), 0f, 0f, Color.parseColor("#66000000"))
        }
    }

    private var selectedMarkTime: Long? = null

    fun xToTime(x: Int): Long {
        // Linear map: with startTime 1000, endTime 5000 and pixelWidth 400, x = 100 gives 4000 /
        // 400 * 100 + 1000 = 2000.
        return ((endTime - startTime) / pixelWidth * x + startTime).toLong()
    }

    fun updateWave(start: Long, duration: Long, width: Float?, totalDuration: Long, zoom: Double) {
        startTime = start
        endTime = startTime + duration
        measuredWidth = width
        totalTime = totalDuration
        zoomLevel = zoom
        // invalidate only redraws; a changed width reaches onMeasure on the next layout pass.
        invalidate()
    }

    /**
     * Equals (time - startTime) / (endTime - startTime) * pixelWidth, so with the values above a
     * time of 2000 maps back to x = 100.
     */
    fun timeToX(time: Long) =
        WaveMath.scaledDelta(time, endTime, startTime, pixelWidth)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        waveData?.let { waveData ->
            canvas.drawRoundRect(waveRect, cornerRadius, cornerRadius, bgPaint)
            // The drawn span is the window length multiplied by zoomLevel, so zoom 2 over a 4000
            // ms window asks the renderer for 8000 ms.
            waveRenderer.drawWave(
                canvas,
                waveData,
                waveRect,
                this.startTime,
                this.startTime + ((this.endTime - this.startTime) * zoomLevel).toLong(),
                127,
                scaleFactor = zoomLevel,
                sendCrashLog = { ErrorLog.logError(it) }
            )
            for (time in markTimes) {
                // For a non-zero totalTime this reduces to time / zoomLevel, so with zoom 2 a mark
                // at 6000 is placed at 3000; only positions inside the window are drawn.
                val position = (time.toDouble() / totalTime * totalTime / zoomLevel).toLong()
                if (startTime <= position && position <= endTime) {
                    val paint = Paint().apply {
                        color = Color.parseColor("#ffff00")
                        alpha = 255
                    }

                    // The selected mark is drawn twice as large: 4 dp against 2 dp.
                    val radius = if (selectedMarkTime == time) {
                        4.dpToPxFloat(context)
                    } else {
                        2.dpToPxFloat(context)
                    }
                    canvas.drawCircle(
                        timeToX(position),
                        waveRect.centerY(),
                        radius,
                        paint
                    )
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is fixed at 52 dp whatever the parent's spec.
        setMeasuredDimension(measuredWidth?.toInt() ?: 0, heightPx)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = width
        // A zero width leaves pixelWidth and waveRect at their previous values.
        if (viewWidth == 0) return

        pixelWidth = viewWidth.toFloat()

        waveRect.bottom = waveRect.top + dpToPx(52f)
        waveRect.left = dpToPx(0f)
        waveRect.right = viewWidth.toFloat()
        invalidate()
    }

    fun setColor(color: Int) {
        bgPaint.color = color
        bgPaint.alpha = 127
    }

    fun setData(data: WaveSamplingData) {
        waveData = data
        // If no window has been set yet, the whole recording becomes the window; otherwise a data
        // object with zero duration takes endTime as its duration.
        if (endTime == 0L) {
            startTime = 0L
            endTime = data.duration
        } else if (data.duration == 0L) {
            data.duration = endTime
        }
        invalidate()
    }

    fun setMarkList(updateMarkList: List<Long>) {
        this.markTimes = updateMarkList
        invalidate()
    }

    fun setMarkTime(selectMarkTime: Long?) {
        if (this.selectedMarkTime != selectMarkTime) {
            this.selectedMarkTime = selectMarkTime
            invalidate()
        }
    }
}
