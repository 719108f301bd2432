package com.quavetia.stuckyi.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * SeekBar that shows its value in a bubble above the thumb while it is dragged (or after
 * showBubble()), and can mark a recommended position on the track. The bubble text comes from the
 * text callback (progress, max); without one it is the progress itself.
 */
class TextBubbleSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /** A SeekBar.OnSeekBarChangeListener, under the names the screens use. */
    interface Listener : SeekBar.OnSeekBarChangeListener

    interface ProgressListener : Listener

    interface OnBubbleSeekBarChangeListener : Listener

    /** Maps a normalized 0..1 position to the value shown for it. */
    fun interface ValueConverter {
        fun convert(value: Float): Float
    }

    private var textCallback: ((Int, Int) -> String)? = null
    private var outerListener: SeekBar.OnSeekBarChangeListener? = null
    private var tracking = false
    private var bubbleShown = false

    private var recommendEnabled = false
    private var textOnly = false
    private var recommendRatio = 0f

    private val bubbleHeight = dp(22f)
    private val bubbleGap = dp(4f)
    private val markRadius = dp(3f)
    private val bubbleRect = RectF()

    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = dp(12f)
        textAlign = Paint.Align.CENTER
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        // room above the track for the bubble
        setPadding(paddingLeft, paddingTop + (bubbleHeight + bubbleGap).toInt(), paddingRight, paddingBottom)
        super.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                invalidate()
                outerListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                tracking = true
                invalidate()
                outerListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                bubbleShown = false
                invalidate()
                outerListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    override fun setOnSeekBarChangeListener(l: SeekBar.OnSeekBarChangeListener?) {
        outerListener = l
    }

    fun setTextCallback(callback: (Int, Int) -> String) {
        textCallback = callback
        invalidate()
    }

    /** Redraws the bubble with the current max and text callback. */
    fun refreshBubble() {
        invalidate()
    }

    /** Shows the bubble until the next drag ends. */
    fun showBubble() {
        bubbleShown = true
        invalidate()
    }

    /** Marks the recommended position, given as a fraction of max. */
    fun setRecommend(enabled: Boolean, ratio: Float) {
        recommendEnabled = enabled
        recommendRatio = ratio.coerceIn(0f, 1f)
        invalidate()
    }

    fun setRecommendProgress(ratio: Float) = setRecommend(true, ratio)

    /** Draws the value text alone (white), without the bubble behind it. */
    fun setTextOnly(textOnly: Boolean) {
        this.textOnly = textOnly
        textPaint.color = if (textOnly) Color.WHITE else Color.BLACK
        invalidate()
    }

    fun setActiveColor(color: Int) {
        progressTintList = ColorStateList.valueOf(color)
        thumbTintList = ColorStateList.valueOf(color)
        markPaint.color = color
        invalidate()
    }

    private fun xFor(ratio: Float): Float {
        val available = width - paddingLeft - paddingRight
        return paddingLeft + available * ratio
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val trackY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        if (recommendEnabled) {
            canvas.drawCircle(xFor(recommendRatio), trackY, markRadius, markPaint)
        }
        if (tracking || bubbleShown) {
            val ratio = if (max > 0) progress.toFloat() / max else 0f
            val text = textCallback?.invoke(progress, max) ?: progress.toString()
            val cx = xFor(ratio)
            val half = textPaint.measureText(text) / 2f + bubbleGap
            val top = paddingTop - bubbleHeight - bubbleGap
            bubbleRect.set(cx - half, top, cx + half, top + bubbleHeight)
            if (!textOnly) canvas.drawRoundRect(bubbleRect, bubbleHeight / 2f, bubbleHeight / 2f, bubblePaint)
            val baseline = bubbleRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(text, cx, baseline, textPaint)
        }
    }

    /**
     * Moves the thumb to [value] within [min]..[max] (as a fraction of max). While the user
     * drags, only a [forceUpdate] moves it, so a value echoed back from the drag does not fight it.
     */
    fun applyRange(min: Float, max: Float, value: Float, forceUpdate: Boolean = false) {
        if (tracking && !forceUpdate) return
        val ratio = if (max > min) ((value - min) / (max - min)).coerceIn(0f, 1f) else 0f
        progress = Math.round(ratio * this.max)
        invalidate()
    }

    /** The look over the picture-in-picture screens: white track and thumb, the value drawn alone. */
    fun applyPipTheme() {
        setActiveColor(Color.WHITE)
        setTextOnly(true)
    }

    /** Back to a plain bar: no bubble shown and no recommended mark. */
    fun clearState() {
        bubbleShown = false
        recommendEnabled = false
        invalidate()
    }

    companion object {
        private val linear = ValueConverter { it }

        @JvmStatic
        fun getValueConverter(): ValueConverter = linear
    }
}

/** dp to pixels by this view's display density. */
private fun View.dp(value: Float): Float = value * resources.displayMetrics.density
