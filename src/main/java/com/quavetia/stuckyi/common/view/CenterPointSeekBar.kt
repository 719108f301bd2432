/*
 * Draws a horizontal slider with tick marks, optional labels under the ticks, a round thumb and a
 * fading value bubble, and turns touches into values that snap to magneticArray positions. Values
 * live in three spaces: absolute values between absoluteMinValue and absoluteMaxValue, normalized
 * fractions from 0 to 1 in normalizedValue, and pixels from edgePadding to width minus
 * edgePadding. progressToValue and valueToProgress translate between absolute values and the
 * caller's units. onTouchEvent moves normalizedValue, caps it at maxNormalized, then snaps, rounds
 * and reports it through listener on release. onDraw runs the drawer that sourceType picked, and
 * animFraction, driven by coroutine jobs, sets the bubble's opacity.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.Styleables
import com.fendezo.vitacn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CenterPointSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Read from styled attribute index 7 in init with a default of -4; nothing shown changes it
     * afterwards.
     */
    var absoluteMinValue = 0.0
        private set

    /**
     * Read from styled attribute index 6 in init with a default of 4; setMaxValue is the only
     * later writer.
     */
    var absoluteMaxValue = 0.0
        private set

    /**
     * Highest normalized value the thumb may reach; moveThumbTo clamps to it and findNearestStep
     * flags steps above it. It is recomputed only by the limitMaxValue setter, which init runs, so
     * it becomes 1.0 for any range whose min and max differ.
     */
    private var maxNormalized = 0.0

    /**
     * Receives the value in caller units after progressToValue; the shown call sites always pass
     * true as the second argument.
     */
    var listener: ((Double, Boolean) -> Unit)? = null
    /**
     * Called on every ACTION_MOVE of a drag that began on the thumb, with the nearest snapped
     * value rather than the raw finger value.
     */
    var draggingListener: ((Double) -> Unit)? = null
    /**
     * When null, neither the tick labels nor the bubble are drawn.
     */
    var valueToText: ((Double) -> String)? = null
    /**
     * Maps an absolute value to caller units before it is shown or reported; valueToProgress is
     * expected to be its inverse.
     */
    var progressToValue: ((Double) -> Double)? = null
    var valueToProgress: ((Double) -> Double)? = null
    /**
     * Invoked on ACTION_UP when snapping ran into a step beyond maxNormalized.
     */
    var overLimited: (() -> Unit)? = null
    /**
     * Suppresses only the bubble; the tick labels are governed by bubbleEnabled instead.
     */
    var disableBubble = false

    private var backgroundColor: Int = 0

    private var primaryColor: Int = 0

    private var activeColor: Int = 0

    private var inactiveColor: Int = 0

    /**
     * Number of intervals, so divCount + 1 ticks are drawn; 0 disables ticks and labels.
     */
    var divCount: Int = 0
        set(value) {

            field = value
            updateDivSpacing()
            invalidate()
        }

    // Normalized value: 0.0 - 1.0
    private var normalizedValue = 0.5

    private var touchEnabled = true

    /**
     * Set from styled attribute index 5 and gates the labels drawn under the ticks in fullDrawer.
     */
    private var bubbleEnabled = true

    var notifyWhileDragging = true
    /**
     * When true, a press counts only if it lands on the thumb; when false, a press within
     * thumbHalf of any magnetic step also starts a drag.
     */
    var disableClickPoint = true

    /**
     * Starting value of activePointerId before any touch arrives.
     */
    private val invalidPointerId = 255
    private val actionPointerUp = 0x6
    /**
     * Same values as MotionEvent's pointer index mask and shift; onSecondaryPointerUp uses them to
     * pull the pointer index out of the action.
     */
    private val actionPointerIndexMask = 0x0000ff00
    private val actionPointerIndexShift = 8

    /**
     * X of the active pointer when it went down, used as the origin for the touch slop test in
     * ACTION_MOVE.
     */
    private var touchX = 0f

    private var activePointerId = invalidPointerId
    private var dragging = false

    private val divPaint = Paint()
    /**
     * Length of each tick line, drawn vertically and centred on the track.
     */
    private val divWidth = dpToPx(8f)
    private var divSpacing = 0f

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bubbleBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The rects and bounds below are reused on every draw so onDraw allocates nothing.
     */
    private val bubbleRect: RectF = RectF()
    private val bubbleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val valueTextBounds = Rect()
    /**
     * Only left and top are used when drawing the bitmap, so the bitmap keeps its own size and
     * arrowWidth serves only to centre it.
     */
    private val arrowRect: RectF = RectF()
    private val arrowWidth = dpToPx(10F)
    private val arrowHeight = dpToPx(10F)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textBounds = Rect()
    /**
     * Posts fadeOutAfter back to the main thread when animateBubbleIn is asked to hide
     * automatically.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Caps the bubble background's alpha at 90 percent of animFraction; the arrow and text reach
     * full opacity.
     */
    private val bubbleAlphaMax = 0.9f
    var sourceType: SourceType = SourceType.VIDEO
        set(value) {
            field = value
            // VIDEO, AUDIO and ALWAYS_ENABLE enable the view and draw everything; IMAGE and NONE
            // disable it, which makes onTouchEvent ignore touches, and draw only the track and
            // ticks.
            if (value == SourceType.VIDEO || value == SourceType.AUDIO || value == SourceType.ALWAYS_ENABLE) {
                setEnabled(true)
                drawAction = fullDrawer
            } else {
                setEnabled(false)
                drawAction = trackDrawer
            }
            postInvalidate()
        }

    enum class SourceType {
        VIDEO, AUDIO, IMAGE, ALWAYS_ENABLE, NONE
    }

    private fun dpToPx(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    /**
     * Keeps a scrolling parent from taking over the gesture once a drag has started.
     */
    private fun disallowParentIntercept() { parent?.requestDisallowInterceptTouchEvent(true) }

    /**
     * top and bottom are set only in onSizeChanged; both drawers overwrite left and right on every
     * frame, first with the full span and then with the active segment.
     */
    private val trackRect = RectF()
    
    private val trackHeight = dpToPx(2f)
    private val cornerRadius = dpToPx(1f)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val primaryColorDefault = Color.parseColor("#4f00ff")
    
    private val grayColor = Color.GRAY
    private val activeColorDefault = Color.parseColor("#e64f00ff")
    private val inactiveColorDefault = Color.parseColor("#4dffffff")
    private val absoluteMinValueDefault: Float = -4f
    private val absoluteMaxValueDefault: Float = 4f
    /**
     * If set before the first layout, it fixes the track's vertical centre; otherwise the track
     * sits touchHeight / 2 above the bottom edge. It is read only in onSizeChanged.
     */
    var lineCenterY: Float? = null
    /**
     * Taken from styled attribute index 0 and cast to BitmapDrawable in init to obtain
     * bubbleBitmap.
     */
    private val arrowDrawable: Drawable?
    private lateinit var bubbleBitmap: Bitmap

    /**
     * Height of the bubble, whose top is placed this far above its bottom.
     */
    private val bubbleGap = dpToPx(28f)
    private val thumbSize = dpToPx(18f)
    /**
     * Touch tolerance: a press within this many pixels of a point counts as touching it.
     */
    private val thumbHalf = thumbSize / 2f

    private val thumbRadius = thumbSize / 2f
    private val touchHeight = dpToPx(22f)
    private var edgePadding = dpToPx(32f)
    private var touchSlop = 0

    /**
     * Draws the background track and the ticks in divColor only, with no labels, active segment,
     * bubble or thumb.
     */
    private val trackDrawer: Canvas.() -> Unit = {
        // Draw background bar
        trackPaint.color = backgroundColor
        trackRect.left = edgePadding
        trackRect.right = this@CenterPointSeekBar.width - edgePadding
        drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)
        val value = valueToPx(normalizedValue)
        if (thumbX < value) {
            // The segment spans from the anchor pixel of absolute 0 to the current value,
            // whichever side the value is on.
            trackRect.left = thumbX
            trackRect.right = value
        } else {
            trackRect.right = thumbX
            trackRect.left = value
        }
        if (divCount > 0) {
            // Tick i sits at edgePadding + i * divSpacing, so the loop ends on the right track
            // edge.
            var thumbEdgeX = edgePadding
            val top = trackRect.top + trackHeight / 2f - divWidth / 2f
            val bottom = trackRect.top + trackHeight / 2f + divWidth / 2f
            for (i in 0..divCount) {
                divPaint.color = divColor
                // A null divDrawPosition draws every tick; otherwise only the listed indices get a
                // line.
                if (divDrawPosition == null) {
                    drawLine(thumbEdgeX, top, thumbEdgeX, bottom, divPaint)
                } else if (divDrawPosition?.contains(i) == true) {
                    drawLine(thumbEdgeX, top, thumbEdgeX, bottom, divPaint)
                }
                thumbEdgeX += divSpacing
            }
        }
    }

    /**
     * Set to fullDrawer in init and switched by the sourceType setter.
     */
    lateinit var drawAction: Canvas.() -> Unit

    /**
     * Paints in order: background, ticks and labels, active segment, bubble, then the thumb last
     * so it stays on top.
     */
    private val fullDrawer: Canvas.() -> Unit = {
        // Draw background bar
        trackPaint.color = backgroundColor
        trackRect.left = edgePadding
        trackRect.right = this@CenterPointSeekBar.width - edgePadding
        drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)
        val value = valueToPx(normalizedValue)
        if (thumbX < value) {
            // Example: range -4..4 and value 2 give normalized 0.75, so the segment runs from the
            // middle of the track to three quarters of it.
            trackRect.left = thumbX
            trackRect.right = value
        } else {
            trackRect.right = thumbX
            trackRect.left = value
        }
        if (divCount > 0) {
            var thumbEdgeX = edgePadding
            val top = trackRect.top + trackHeight / 2f - divWidth / 2f
            val bottom = trackRect.top + trackHeight / 2f + divWidth / 2f
            for (i in 0..divCount) {
                // Ticks inside the active segment take primaryColor, the rest divColor.
                if (thumbEdgeX < trackRect.left || thumbEdgeX > trackRect.right) {
                    divPaint.color = divColor
                } else {
                    divPaint.color = this@CenterPointSeekBar.primaryColor
                }
                if (divDrawPosition == null) {
                    drawLine(thumbEdgeX, top, thumbEdgeX, bottom, divPaint)
                } else if (divDrawPosition?.contains(i) == true) {
                    drawLine(thumbEdgeX, top, thumbEdgeX, bottom, divPaint)
                }
                val toText = valueToText
                if (bubbleEnabled && toText != null) {
                    // Labels come from each tick's own position and are drawn even for ticks
                    // divDrawPosition hides. Example: range -4..4, divCount 8, tick 3 gives 3 / 8
                    // = 0.375 and -4 + 0.375 * 8 = -1.0.
                    var showText = toAbsoluteValue((i / divCount.toDouble()))
                    showText = progressToValue?.invoke(showText) ?: showText

                    val text = toText(showText)

                    // ascent minus top is the room above the ascent line; adding it keeps tall
                    // glyphs clear of the tick.
                    val yOffset = textPaint.fontMetrics.ascent
                    val ascent = textPaint.fontMetrics.top

                    textPaint.getTextBounds(text, 0, text.length, textBounds)

                    // The tick value and current value are converted the same way and compared
                    // with ==, so only an exact match is highlighted.
                    if (selectTextColor != null) {
                        var thumb = toAbsoluteValue((i / divCount.toDouble()))
                        progressToValue?.run {
                            thumb = this(thumb)
                        }

                        var curr = toAbsoluteValue(normalizedValue)
                        progressToValue?.run {
                            curr = this(curr)
                        }


                        if (thumb == curr) textPaint.setColor(selectTextColor!!) else textPaint.setColor(inactiveColor)

                    } else {

                        textPaint.setColor(inactiveColor)

                    }
                    // Centres the label horizontally under its tick and places it 11dp below the
                    // tick's lower end.
                    drawText(text, thumbEdgeX - textBounds.width()/2, bottom + dpToPx(11f) + textBounds.height() + (yOffset - ascent), textPaint)
                }
                thumbEdgeX += divSpacing
            }
        }
        trackPaint.color = primaryColor
        drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)

        val bubbleToText = valueToText
        if (!disableBubble && bubbleToText != null) {
            // Draw bubble
            var text = toAbsoluteValue(findNearestStep(normalizedValue).first)
            // The bubble shows the nearest allowed magnetic step, not the raw finger position, so
            // it previews where ACTION_UP will snap.
            progressToValue?.run {
                text = this(text)
            }

            val showText = bubbleToText(text)

            // An empty text skips the whole bubble, arrow included.
            if (showText.isNotEmpty()) {
                bubbleTextPaint.getTextBounds(showText, 0, showText.length, valueTextBounds)

                bubbleBgPaint.alpha = (255 * animFraction * bubbleAlphaMax).toInt()

                // The bubble is centred on the thumb with 12dp padding beside the text.
                bubbleRect.left = value - valueTextBounds.width() / 2 - dpToPx(12f)
                // The bubble's bottom sits 16dp above the top of the thumb, and its top a further
                // bubbleGap above that.
                bubbleRect.top =
                    trackRect.top + trackHeight / 2 - thumbRadius - dpToPx(16f) - bubbleGap
                bubbleRect.right = value + valueTextBounds.width() / 2 + dpToPx(12f)
                bubbleRect.bottom = trackRect.top + trackHeight / 2 - thumbRadius - dpToPx(16f)
                drawRoundRect(bubbleRect, dpToPx(4f), dpToPx(4f), bubbleBgPaint)

                // The arrow is centred under the bubble and hangs from its bottom edge.
                arrowRect.left = bubbleRect.centerX() - arrowWidth * 0.5f
                arrowRect.right = arrowRect.left + arrowWidth
                arrowRect.top = bubbleRect.bottom
                arrowRect.bottom = arrowRect.top + arrowHeight
                
                bubbleBgPaint.alpha = (255 * animFraction).toInt()
                drawBitmap(bubbleBitmap, arrowRect.left, arrowRect.top, bubbleBgPaint)
                // Centres the text vertically: centreY + (descent - ascent) / 2 - descent puts the
                // baseline so the glyph box is balanced around the bubble's centre.
                val bubbleY = bubbleRect.centerY() + (
                        bubbleTextPaint.fontMetrics.descent +
                                -bubbleTextPaint.fontMetrics.ascent) * 0.5f -
                        bubbleTextPaint.fontMetrics.descent

                bubbleTextPaint.alpha = (255 * animFraction).toInt()
                drawText(
                    showText,
                    value - valueTextBounds.width() / 2,
                    bubbleY,
                    bubbleTextPaint
                )
            }
        }

        // Draw thumb
        drawCircle(value, trackRect.top + trackHeight / 2, thumbRadius, thumbPaint)
    }
    /**
     * Holds the pixel of absolute value 0, the fixed end of the active segment; onSizeChanged and
     * setMaxValue recompute it.
     */
    private var thumbX = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawAction()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Calculate track rect
        val cy = lineCenterY ?: (height - touchHeight / 2f)
        trackRect.set(
            edgePadding,
            cy - trackHeight / 2,
            width - edgePadding,
            cy + trackHeight / 2
        )

        // Example: for range -4..4, absolute 0 normalizes to 0.5, so the anchor lands in the
        // middle of the track.
        thumbX = valueToPx(valueToNormalized(0.0))
        updateDivSpacing()
    }

    // Example: width 1000, edgePadding 100 and divCount 8 give 100px between ticks. The tick
    // loops run 0..divCount, so both track ends get a mark. Runs on a size change and when
    // divCount changes.
    private fun updateDivSpacing() {
        // A divCount of 0 yields zero spacing instead of dividing by zero.
        divSpacing = if (divCount != 0) {
            (width - edgePadding - edgePadding) / divCount.toFloat()
        } else {
            0f
        }
    }

    // Value: 포인트를 표시할 값
    // Normalized: 0.0 ~ 1.0 사이의 값
    // Position: CenterPointSeekBar View 의 시작 좌표 (edgePadding ~ width - edgePadding)

    private fun valueToPx(value: Double): Float =
        (edgePadding + value * (width - 2 * edgePadding)).toFloat()

    /**
     * Not clamped: values outside the range give results below 0 or above 1. Example: range -4..4
     * and value 2 give (2 + 4) / 8 = 0.75.
     */
    private fun valueToNormalized(value: Double): Double {
        if (0.0 == absoluteMaxValue - absoluteMinValue) {
            // prevent division by zero, simply return 0.
            return 0.0
        }
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue)
    }

    /**
     * Inverse of valueToNormalized: with range -4..4, 0.375 gives -4 + 0.375 * 8 = -1.0.
     */
    private fun toAbsoluteValue(normalized: Double): Double {
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue)
    }

    /**
     * Converts a caller value through valueToProgress and throws if it falls outside the range. It
     * neither snaps, applies maxNormalized nor notifies listener.
     */
    fun setProgress(progress: Double) {
        var d = valueToNormalized(valueToProgress?.invoke(progress) ?: progress)
        if (d > 1.0 || d < 0.0) throw IllegalArgumentException("Value should be in the middle of max and min value")
        normalizedValue = d
        invalidate()
    }

    /**
     * Clamps to 0..1 instead of rejecting, then notifies listener with true as if the user had
     * moved it.
     */
    fun setSpeedForTesting(value: Double) {
        var progress = value
        valueToProgress?.run {
            progress = this(progress)
        }
        val d = valueToNormalized(progress).coerceIn(0.0, 1.0)
        if (d > 1.0 || d < 0.0) throw IllegalArgumentException("Value should be in the middle of max and min value")
        normalizedValue = d
        listener?.invoke(progress, true)
        invalidate()
    }

    /**
     * Set valueToProgress first, because the setter converts the limit through it. Example: range
     * -4..4 and limit 2 give maxNormalized 0.75, so the thumb stops at three quarters and steps
     * beyond it count as over the limit.
     */
    var limitMaxValue = absoluteMaxValueDefault.toDouble()
        set(value) {
            maxNormalized = valueToProgress?.run { valueToNormalized(this(value)) }
                ?: valueToNormalized(value)
            field = value
        }

    var selectTextColor: Int? = null


    // 점 그리기
    private val divColor = Color.parseColor("#333333")
    /**
     * Indices run from 0 to divCount; a new value triggers a redraw.
     */
    var divDrawPosition: IntArray? = null
        set(value) {
            field = value
            invalidate()
        }

    // Normalized positions the thumb snaps to
    var magneticArray = arrayOf(
        0.0,
        0.25,
        0.375,
        0.5,
        0.625,
        0.75,
        0.8125,
        0.875,
        0.9375,
        1.0
    )
        set(value) {
            // An empty array is ignored and the previous steps stay.
            if (value.isEmpty()) return
            field = value
        }

    /**
     * One entry per magneticArray element, taken at evenly spaced positions i / (size - 1).
     * Example: 10 entries over -4..4 start at -4.0 and end at 4.0.
     */
    val seekBarValueList: List<Double>
        get() = (0..magneticArray.lastIndex).map {
            var p = toAbsoluteValue(it / (magneticArray.size - 1).toDouble())
            progressToValue?.run {
                p = this(p)
            }
            p
        }

    /**
     * Cancels any running fade, then over 12 frames about 16 ms apart raises animFraction from its
     * current value to 1.0; frame k sets start + (1 - start) * k / 11.
     */
    private fun animateBubbleIn(autoHide: Boolean = false) {
        cancelAnimation()

        if (animFraction == 1.0f) {
            return
        }

        // A fresh scope is made on each call; the job is kept in animJob so the next animation can
        // cancel it.
        animJob = CoroutineScope(Dispatchers.Main).launch {
            val start = animFraction
            val steps = 12
            for (step in 0 until steps) {
                if (animFraction == 1.0f) {
                    break
                }
                val fraction = step / (steps - 1).toFloat()
                animFraction = start + (1.0f - start) * fraction
                this@CenterPointSeekBar.invalidate()
                delay(16L)
            }

            if (autoHide) {
                mainHandler.post { fadeOutAfter(2000L) }
            }
        }
    }

    /**
     * Waits delay ms, then lowers animFraction from the value captured at the start to 0 over 12
     * frames; endDrag uses it to keep the bubble visible for 2 seconds after release.
     */
    private fun fadeOutAfter(delay: Long) {
        cancelAnimation()

        animJob = CoroutineScope(Dispatchers.Main).launch {
            val start = animFraction
            if (delay > 0L) {
                delay(delay)
            }

            val steps = 12
            for (step in 0 until steps) {
                if (animFraction == 0.0f) {
                    break
                }
                val fraction = step / (steps - 1).toFloat()
                animFraction = start - fraction * start
                this@CenterPointSeekBar.invalidate()
                delay(16L)
            }
        }
    }

    /**
     * Relies on magneticArray being ascending: the scan keeps the closest step so far and stops at
     * the first closer step above maxNormalized, flagging it. Example: maxNormalized 0.7 and value
     * 0.7 keep 0.625, then meet 0.75 (0.05 away versus 0.075) and return 0.625 with true. Ties
     * keep the lower step.
     */
    private fun findNearestStep(normalized: Double): Pair<Double, Boolean> {
        var overLimitation = false

        var chosen = 0.0
        var minDiff = Double.MAX_VALUE
        for (step in magneticArray) {
            val diff = abs(step - normalized)
            if (diff < minDiff) {
                if (step > maxNormalized) {
                    overLimitation = true
                    break
                }
                chosen = step
                minDiff = diff
            }
        }
        return chosen to overLimitation
    }

    /**
     * Tests the current thumb position, not the middle of the track.
     */
    private fun isTouchingCenter(x: Float): Boolean = isWithinThreshold(x, normalizedValue)

    /**
     * Returns the first step in magneticArray order whose pixel lies within thumbHalf of x.
     */
    private fun findStepAt(x: Float): Double? {
        for (step in magneticArray) {
            if (isWithinThreshold(x, step)) {
                return step
            }
        }
        return null
    }

    private fun isWithinThreshold(x: Float, normalized: Double): Boolean {
        val px = valueToPx(normalized)
        return abs(x - px) <= thumbHalf
    }

    /**
     * Example: width 1000, edgePadding 100 and x 500 give 400 / 800 = 0.5; x outside the track
     * clamps to 0 or 1.
     */
    private fun xToNormalized(x: Float): Double {

        return if (width <= 2 * edgePadding) {
            0.0
        } else {
            min(1.0, max(0.0, ((x - edgePadding) / (width - 2 * edgePadding)).toDouble()))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Returning false here lets a disabled view decline the whole gesture.
        if (!isEnabled || !touchEnabled) return false

        val action = event.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // On ACTION_DOWN there is a single pointer, so this takes the first one.
                activePointerId = event.getPointerId(event.pointerCount - 1)
                touchX = event.getX(event.findPointerIndex(activePointerId))
                // Only a press on the thumb sets touchStarted, and ACTION_MOVE is handled only
                // while it is set; a press on a step still moves the thumb but is not dragged
                // further.
                touchStarted = isTouchingCenter(touchX)
                if (!touchStarted && (disableClickPoint || findStepAt(touchX) == null)) return super.onTouchEvent(
                    event
                )

                // start showing the pressed state when finger touching center directly
                isPressed = true
                invalidate()

                beginDrag()
                moveThumbTo(event)

                disallowParentIntercept()
                dragStartListener?.invoke()
            }

            // The slop branch covers a touchStarted gesture that is not dragging yet, so it begins
            // the drag once the finger moves beyond touchSlop.
            MotionEvent.ACTION_MOVE -> {
                if (touchStarted) {
                    if (dragging) {
                        moveThumbTo(event)
                    } else {
                        if (abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > touchSlop) {
                            // start showing the pressed state when move event beyond slop threshold
                            isPressed = true
                            invalidate()

                            beginDrag()
                            moveThumbTo(event)
                            disallowParentIntercept()
                        }
                    }

                    // Reports the nearest allowed step in caller units, so drag listeners never
                    // see values between steps.
                    var lastThumb = toAbsoluteValue(findNearestStep(normalizedValue).first)
                    progressToValue?.run {
                        lastThumb = this(lastThumb)
                    }

                    draggingListener?.invoke(lastThumb)

                    if (notifyWhileDragging) listener?.invoke(lastThumb, true)
                }
            }

            // Either finishes the drag or, with none running, takes the release point as the
            // value; then it snaps to a step and rounds to two decimals. Example: range 0..1 and
            // step 0.8125 give rint(81.25) / 100 = 0.81, and normalizedValue is rebuilt from 0.81
            // so the thumb rests on the reported value.
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // commit last position
                    moveThumbTo(event)
                    endDrag()
                    isPressed = false
                } else {
                    // perform a click anywhere
                    beginDrag()
                    moveThumbTo(event)
                    endDrag()
                }

                var thumb = findNearestStep(normalizedValue)
                if (thumb.second) overLimited?.run { this() }
                var v = Math.rint(toAbsoluteValue(thumb.first) * 100) / 100.0
                normalizedValue = valueToNormalized(v)
                touchStarted = false
                progressToValue?.run {
                    v = this(v)
                }
                listener?.invoke(v, true)
                invalidate()
            }

            // A cancelled gesture leaves the value where the last move put it, without snapping or
            // calling listener.
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    endDrag()
                    isPressed = false
                }
                invalidate()
            }

            // The newest pointer takes over, and touchX moves to it so slop is measured from its
            // position.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.pointerCount - 1
                touchX = event.getX(index)
                activePointerId = event.getPointerId(index)

                invalidate()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(event)
                invalidate()
            }
        }
        return true
    }


    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; ACTION_CANCEL leaves it as it was.
     */
    private var touchStarted = false

    /**
     * Called on an ACTION_DOWN that starts a drag, not when a drag begins through the slop test.
     */
    var dragStartListener: (() -> Unit)? = null

    /**
     * Marks a drag and fades the bubble in; endDrag clears the mark and schedules the fade-out.
     */
    fun beginDrag() {
        dragging = true
        animateBubbleIn()
    }

    fun endDrag() {
        dragging = false
        fadeOutAfter(2000L)
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    private var animJob: Job? = null
    /**
     * 0 means fully transparent and 1 fully shown; the bubble is still drawn at alpha 0.
     */
    private var animFraction = 0f

    private fun cancelAnimation() {
        animJob?.cancel()
    }

    /**
     * Clamps below at 0 through setNormalizedValue and above at maxNormalized, the limit set
     * through limitMaxValue.
     */
    private fun moveThumbTo(event: MotionEvent) {
        setNormalizedValue(xToNormalized(event.getX(event.findPointerIndex(activePointerId))))
        if (normalizedValue > maxNormalized) {
            normalizedValue = maxNormalized
        }
    }



    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointerIndex =
            ev.action and actionPointerIndexMask shr actionPointerIndexShift
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {

            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            touchX = ev.getX(newPointerIndex)
            activePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    /**
     * Only the lower bound is enforced here; callers handle the upper one.
     */
    private fun setNormalizedValue(normalized: Double) {
        normalizedValue = max(0.0, normalized)
        invalidate()
    }

    /**
     * These getters expose the pointer constants declared at the top of the class.
     */
    fun getACTION_POINTER_UP(): Int {
        return actionPointerUp
    }

    fun getACTION_POINTER_INDEX_MASK(): Int {
        return actionPointerIndexMask
    }

    fun getACTION_POINTER_INDEX_SHIFT(): Int {
        return actionPointerIndexShift
    }

    fun getINVALID_POINTER_ID(): Int {
        return invalidPointerId
    }

    /**
     * Example: range -4..4 with value 2 and new max 8 gives (2 + 4) / 12 = 0.5. Reassigning
     * limitMaxValue to itself reruns its setter so maxNormalized matches the new range.
     */
    fun setMaxValue(maxValue: Double) {
        // The absolute max changes here. The current value and limitMaxValue are re-expressed
        // in the new range.
        val current = toAbsoluteValue(normalizedValue)
        absoluteMaxValue = maxValue
        normalizedValue = valueToNormalized(current)
        limitMaxValue = limitMaxValue
        thumbX = valueToPx(valueToNormalized(0.0))
        invalidate()
    }


    /**
     * Reads attributes by index from Styleables.CenterProgressBar. Min and max come first because
     * assigning limitMaxValue needs the range to set maxNormalized.
     */
    init {
        val a = context.obtainStyledAttributes(attrs, Styleables.CenterProgressBar, defStyleAttr, 0)
        absoluteMinValue = a.getFloat(7, absoluteMinValueDefault).toDouble()
        absoluteMaxValue = a.getFloat(6, absoluteMaxValueDefault).toDouble()

        limitMaxValue = absoluteMaxValue

        backgroundColor = a.getColor(1, grayColor)
        primaryColor = a.getColor(8, primaryColorDefault)
        activeColor = a.getColor(3, activeColorDefault)
        inactiveColor = a.getColor(2, inactiveColorDefault)

        val thumbColor = a.getColor(10, primaryColor)

        arrowDrawable = a.getDrawable(0)

        // Without a drawable attribute the arrow bitmap is decoded from the application's
        // resources.
        bubbleBitmap = if (arrowDrawable != null) {
            (arrowDrawable as BitmapDrawable).bitmap
        } else {
            BitmapFactory.decodeResource(StuckyiApplication.getInstance().resources, R.drawable.img_common_tooltip_viiolet)
        }

        // The divCount setter runs while width is still 0; onSizeChanged recomputes divSpacing
        // once the size is known.
        divCount = a.getInteger(4, 0)
        edgePadding = a.getDimension(9, edgePadding)
        bubbleEnabled = a.getBoolean(5, true)
        a.recycle()

        isFocusable = true
        isFocusableInTouchMode = true
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop


        thumbPaint.color = thumbColor
        // Gives the thumb a 2dp dark shadow around its edge.
        thumbPaint.setShadowLayer(dpToPx(2f), 0f, 0f, Color.argb(153, 0, 0, 0))

        bubbleBgPaint.color = activeColor

        divPaint.strokeWidth = dpToPx(1f)
        
        bubbleTextPaint.textSize = dpToPx(13f)
        bubbleTextPaint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        bubbleTextPaint.color = Color.WHITE
        
        textPaint.textSize = dpToPx(11f)
        textPaint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        // Only a starting color; fullDrawer sets each label's color before drawing it.
        textPaint.color = inactiveColorDefault


        // The sourceType initializer does not run its setter, so the view starts enabled with the
        // full drawer.
        drawAction = fullDrawer
    }
}
