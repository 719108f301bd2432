/*
 * Draws a horizontal track with up to two draggable thumbs, each with a fading value tooltip, and
 * turns drags into either a time range or a speed value. Callers pick a mode with setRange,
 * setLeftRange, setRightRange or setSpeedRange, which store leftProgress and rightProgress as
 * fractions of the track width. onDraw maps these fractions to pixels, and onTouchEvent maps
 * finger positions back to fractions snapped to stepSize. Left progress grows from the track start
 * and right progress grows from the track end, so both are zero when nothing is selected. On
 * finger up the fractions become times or a 0..1 speed passed to the listener fields, while
 * tooltip fades run as main-thread coroutines plus delayed Runnables that fade each tooltip out
 * later.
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
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.AnimationModel
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only the two-argument constructor is exposed; defStyleRes is accepted by the primary constructor
 * but not passed on to View.
 */
@Suppress("MagicNumber", "TooManyFunctions")
class RangeSeekBar(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : View(context, attrs, defStyle) {

    /**
     * Used by layout inflation; both style arguments are 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Shared by every instance: each arrow bitmap is decoded from application resources on first
     * use and then reused by all bars.
     */
    companion object {
        private val blgreenArrowBitmap: Bitmap by lazy {
            BitmapFactory.decodeResource(
                StuckyiApplication.getContext().resources,
                com.fendezo.vitacn.R.drawable.img_common_tooltip_blgreen
            )
        }

        private val blueArrowBitmap: Bitmap by lazy {
            BitmapFactory.decodeResource(
                StuckyiApplication.getContext().resources,
                com.fendezo.vitacn.R.drawable.img_common_tooltip_blue
            )
        }

        private val redArrowBitmap: Bitmap by lazy {
            BitmapFactory.decodeResource(
                StuckyiApplication.getContext().resources,
                com.fendezo.vitacn.R.drawable.img_common_tooltip_red
            )
        }

        private val whiteArrowBitmap: Bitmap by lazy {
            BitmapFactory.decodeResource(
                StuckyiApplication.getContext().resources,
                com.fendezo.vitacn.R.drawable.img_common_tooltip_white
            )
        }

        private val yellowArrowBitmap: Bitmap by lazy {
            BitmapFactory.decodeResource(
                StuckyiApplication.getContext().resources,
                com.fendezo.vitacn.R.drawable.img_common_tooltip_yellow
            )
        }

        // Default inset in pixels between the view edges and the track; also the default offset
        // for setRange and setRightRange.
        val defaultPadding = DisplayUtil.dipToPx(40f)

        val defaultHeight = DisplayUtil.dipToPx(69f)
    }

    /**
     * Decides what onDraw paints and which clamping applies: LEFT and RIGHT show one side, BOTH
     * shows both with a one-thumb gap kept between them, NONE shows only the track.
     */
    enum class SelectionMode {
        LEFT,
        RIGHT,
        BOTH,
        NONE
    }

    /**
     * The thumb the current gesture drags; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    enum class Thumb {
        LEFT,
        RIGHT,
        NONE
    }

    /**
     * Selects how progress becomes tooltip text and listener output: TIME uses totalDuration and
     * minDuration, SPEED uses the speed range from minSpeed to maxSpeed.
     */
    enum class ValueType {
        TIME,
        SPEED
    }

    /**
     * DEFAULT leaves the current colours and arrow unchanged in the scheme setters.
     */
    enum class ColorScheme {
        DEFAULT, RED, BL_GREEN, YELLOW
    }

    // Held per bar, so a scheme set on one bar changes only its own arrow.
    // Initialising it decodes the blue bitmap at once.
    private var leftArrowBitmap = blueArrowBitmap

    /**
     * Arrow under the right tooltip; replaced by setRightColorScheme and set back to white by
     * setHighlighted.
     */
    private var rightArrowBitmap = whiteArrowBitmap

    private val trackColor = Color.parseColor("#333333")

    /**
     * Used instead of trackColor while the bar holds no range.
     */
    private val dimmedTrackColor = Color.parseColor("#99333333")

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = trackColor
    }

    private val leftSelectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#0067fe")
    }

    private val rightSelectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    private val rightTooltipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#e6ffffff")
    }

    private val rightTooltipText = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13f.dpToPx(context)
        color = Color.BLACK
        typeface = Typeface.SANS_SERIF
    }

    private val leftTooltipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#e60067fe")
    }

    private val leftTooltipText = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13f.dpToPx(context)
        color = Color.WHITE
        typeface = Typeface.SANS_SERIF
    }

    /**
     * Thumb diameter in pixels; also the gap kept between thumbs in BOTH mode and part of the time
     * scaling there. configureLayout replaces it.
     */
    private var thumbWidth = DisplayUtil.dipToPx(18f)

    private var trackHeight = DisplayUtil.dipToPx(2f)

    private var cornerRadius = DisplayUtil.dipToPx(1f)

    // Tooltip 관련 변수
    private val tooltipWidth = 46f.dpToPx(context)
    private val tooltipHeight = 28f.dpToPx(context)

    private val tooltipRect = RectF()

    private val tooltipRadius = 4f.dpToPx(context)

    /**
     * Extra alpha multiplier applied only to tooltip backgrounds, so they stay more transparent
     * than the text and arrow.
     */
    private val dimFactor = 0.9f

    private val arrowRect = RectF()

    private val textBounds = Rect()
    private val arrowWidth = 10f.dpToPx(context)
    private val arrowHeight = 6f.dpToPx(context)

    private val tooltipSpacing = DisplayUtil.dipToPx(9f)
    /**
     * Reused on every draw so onDraw allocates no rects.
     */
    private val trackRect = RectF()
    private val leftThumbRect = RectF()
    private val rightThumbRect = RectF()
    private val leftSelectedRect = RectF()
    private val rightSelectedRect = RectF()

    private val maxAlpha = 255
    /**
     * Id of the pointer whose x drives dragging; overwritten with the last pointer's id on every
     * event before it is read.
     */
    private var activePointerId = 255
    private var selectionMode = SelectionMode.NONE
    private var touchedThumb = Thumb.NONE

    /**
     * Pixel insets of the track from the left and right view edges; every x conversion subtracts
     * both from width.
     */
    private var startOffset = defaultPadding
    private var endOffset = defaultPadding

    /**
     * Fractions of the track width, normally 0 to 1: leftProgress is measured from the track
     * start, rightProgress from the track end towards the start.
     */
    private var leftProgress = 0f
    private var rightProgress = 0f

    /**
     * Tooltip opacities from 0 to 1, set by the fade coroutines and multiplied by 255 when
     * painting.
     */
    private var leftAlpha = 0f
    private var rightAlpha = 0f

    /**
     * X of the touch-down point; the first move must differ from it by at least 3 pixels, after
     * which it is set to -1.
     */
    private var lastTouchX = 0f

    /**
     * Full length in the same units as the time arguments; tooltip text divides by 1e6 to show
     * seconds.
     */
    private var totalDuration = 0L

    private val minDuration = AnimationModel.minDuration
    /**
     * Snap interval as a fraction of the track: the setters set it to half of minDuration, or to
     * half or one speed unit, expressed as progress, and drags snap to multiples of it.
     */
    private var stepSize = 0.1f
    private val bitmapSrcRect = Rect()
    private var valueType = ValueType.TIME
    private val minSpeed = 1
    private val maxSpeed = 10
    private var decimalSpeed = false
    private var singleThumb = false
    /**
     * Bias added before flooring to a step, so a value a hair below a boundary, such as 5.998
     * steps, floors to 6 rather than 5; configureLayout sets it to 0.
     */
    private var snapOffset = 0.005f

    /**
     * Puts the track centre below the view's middle by half the height of tooltip, arrow and
     * spacing together, so that stack above plus the track sit about centred.
     */
    private val topYProvider: () -> Int = {
        (height / 2 + (tooltipHeight + arrowHeight + tooltipSpacing) / 2).toInt()
    }

    /**
     * Puts the track a fixed distance from the top, room for tooltip, arrow and spacing plus half
     * a thumb, whatever the view height; chosen by configureLayout.
     */
    private val bottomYProvider: () -> Int = {
        (tooltipHeight + arrowHeight + tooltipSpacing + thumbWidth / 2).toInt()
    }

    private var currentYProvider = topYProvider

    // 툴팁 위치 계산
    private val leftTooltipLayout: (RectF, Float, Int) -> Unit = { rect, x, y ->
        rect.left = x - tooltipWidth * 0.5f
        rect.right = x + tooltipWidth * 0.5f
        rect.bottom = y - tooltipSpacing - thumbWidth
        rect.top = rect.bottom - tooltipHeight
    }

    /**
     * Puts the tooltip bottom half a thumb plus spacing above the track centre, just clear of the
     * thumb's top, whereas leftTooltipLayout leaves a full thumb width; both centre the tooltip on
     * x.
     */
    private val rightTooltipLayout: (RectF, Float, Int) -> Unit = { rect, x, y ->
        rect.left = x - tooltipWidth * 0.5f
        rect.right = x + tooltipWidth * 0.5f
        rect.bottom = y - tooltipSpacing - thumbWidth / 2
        rect.top = rect.bottom - tooltipHeight
    }

    /**
     * Tooltip placement used for both thumbs; configureLayout switches it to rightTooltipLayout.
     */
    private var tooltipLayout = leftTooltipLayout

    /**
     * Posted with a delay to start each side's fade-out; every poster removes the pending copy
     * first so only one is queued per side.
     */
    private val showLeftRunnable = Runnable { animateLeftOut() }
    private val showRightRunnable = Runnable { animateRightOut() }

    private var leftAnimationJob: Job? = null
    private var rightAnimationJob: Job? = null

    /**
     * Called on finger up in TIME mode with the left and right times and whether the left thumb
     * was dragged.
     */
    var dataChangedListener: ((Long, Long, Boolean) -> Unit)? = null

    /**
     * Called on finger up in SPEED mode with the snapped speed mapped back to 0..1.
     */
    var speedChangedListener: ((Float) -> Unit)? = null

    /**
     * Called instead of handling a touch when totalDuration is set but no longer than twice
     * minDuration.
     */
    var notAvailableListener: ((Unit) -> Unit)? = null

    /**
     * Fades in the tooltip of the thumb being dragged; with NONE nothing happens.
     */
    private fun startThumbAnimation(show: Boolean) {
        when (touchedThumb) {
            Thumb.LEFT -> {
                animateLeftIn(show)
            }
            Thumb.RIGHT -> {
                animateRightIn(show)
            }
            else -> {
            }
        }
    }

    /**
     * Cancels any running fade and pending fade-out for the left tooltip, then raises leftAlpha
     * linearly from its current value to 1 over 16 frames about 16 ms apart. Frame i uses i/15, so
     * frame 15 reaches exactly 1; starting from 0.4, frame 5 gives 0.4 + 0.6 * 5/15 = 0.6. When
     * show is true the tooltip fades out 2 seconds after the fade-in ends.
     */
    private fun animateLeftIn(show: Boolean) {
        leftAnimationJob?.cancel()
        removeCallbacks(showLeftRunnable)
        leftAnimationJob = CoroutineScope(Dispatchers.Main).launch {
            val startValue = leftAlpha
            repeat(16) {
                leftAlpha = startValue + (1.0f - startValue) * (it / 15f)
                invalidate()
                delay(16)
            }

            if (show) {
                // An ACTION_UP during the fade-in may have queued a 500 ms fade-out; this replaces
                // it with the 2 second one.
                this@RangeSeekBar.removeCallbacks(showLeftRunnable)
                this@RangeSeekBar.postDelayed(showLeftRunnable, 2000)
            }
        }
    }

    /**
     * Same as animateLeftIn, using rightAlpha and the right fade-out callback.
     */
    private fun animateRightIn(show: Boolean) {
        rightAnimationJob?.cancel()
        removeCallbacks(showRightRunnable)
        rightAnimationJob = CoroutineScope(Dispatchers.Main).launch {
            val startValue = rightAlpha
            repeat(16) {
                rightAlpha = startValue + (1.0f - startValue) * (it / 15f)
                invalidate()
                delay(16)
            }

            if (show) {
                this@RangeSeekBar.removeCallbacks(showRightRunnable)
                this@RangeSeekBar.postDelayed(showRightRunnable, 2000)
            }
        }
    }

    /**
     * Called on finger up: queues the dragged thumb's tooltip fade-out 500 ms later, replacing any
     * pending one.
     */
    private fun scheduleHideTooltip() {
        when (touchedThumb) {
            Thumb.LEFT -> {
                removeCallbacks(showLeftRunnable)
                postDelayed(showLeftRunnable, 500)
            }

            Thumb.RIGHT -> {
                removeCallbacks(showRightRunnable)
                postDelayed(showRightRunnable, 500)
            }

            else -> {
            }
        }
    }

    /**
     * Lowers leftAlpha linearly from its current value to 0 over 16 frames, cancelling any fade
     * already running; pending callbacks are left alone.
     */
    private fun animateLeftOut() {
        leftAnimationJob?.cancel()
        leftAnimationJob = CoroutineScope(Dispatchers.Main).launch {
            val startValue = leftAlpha
            repeat(16) {
                leftAlpha = startValue - (it / 15f) * startValue
                invalidate()
                delay(16)
            }
        }
    }

    /**
     * Mirror of animateLeftOut for the right tooltip.
     */
    private fun animateRightOut() {
        rightAnimationJob?.cancel()
        rightAnimationJob = CoroutineScope(Dispatchers.Main).launch {
            val startValue = rightAlpha
            repeat(16) {
                rightAlpha = startValue - (it / 15f) * startValue
                invalidate()
                delay(16)
            }
        }
    }

    /**
     * Fallback hit test when the touch is not directly on a thumb: picks the nearer thumb if it
     * lies within 5% of the track width, so on a 600 px track the tolerance is 30 px. Distances
     * are measured to the thumbs' left edges, and left wins only when strictly nearer, so a tie
     * goes to the right thumb.
     */
    private fun findTouchedThumb(x: Float): Thumb {
        val leftThumbDistance = abs(x - getLeftThumbX())
        val rightThumbDistance = abs(x - getRightThumbX())
        val tolerance = (width - startOffset - endOffset) * 0.05f

        return when {
            leftThumbDistance < rightThumbDistance && leftThumbDistance < tolerance -> Thumb.LEFT
            rightThumbDistance < tolerance -> Thumb.RIGHT
            else -> Thumb.NONE
        }
    }

    /**
     * Keeps the finger x inside the range allowed for that thumb; in BOTH mode each thumb's bound
     * follows the other thumb's current position.
     */
    private fun clampThumbX(thumb: Thumb, x: Float): Float {
        return when (thumb) {
            Thumb.NONE -> x
            Thumb.LEFT -> x.coerceAtLeast(getMinLeftThumbX()).coerceAtMost(getMaxLeftThumbX())
            Thumb.RIGHT -> x.coerceAtLeast(getMinRightThumbX()).coerceAtMost(getMaxRightThumbX())
        }
    }

    /**
     * Converts leftProgress to tooltip text. In BOTH mode the usable time is totalDuration minus
     * two minDuration and progress is scaled by (1 + thumbWidth / track width), undoing the
     * scaling in setRange. In LEFT mode with total 10 s and minimum 1 s, progress 0.5 gives 9 s *
     * 0.5 + 1 s = 5.5 s, shown as 5.5s; in SPEED mode progress 0.5 gives 9 * 0.5 + 1 = 5.5, shown
     * as 5.5 or, truncated, 5.
     */
    private fun getLeftText(): String {
        return when (valueType) {
            ValueType.TIME -> {
                val availableWidth = width - startOffset - endOffset
                if (selectionMode == SelectionMode.BOTH) {
                    val range = totalDuration - minDuration * 2
                    val adjustedProgress = (thumbWidth / availableWidth + 1.0) * leftProgress
                    val time = range * adjustedProgress + minDuration
                    String.format("%.1f", time / 1e6f) + "s"
                } else {
                    val range = totalDuration - minDuration
                    val time = range * leftProgress + minDuration
                    String.format("%.1f", time / 1e6f) + "s"
                }
            }

            ValueType.SPEED -> {
                val speed = (maxSpeed - minSpeed) * leftProgress + minSpeed
                if (decimalSpeed) {
                    val floatSpeed = speed
                    "$floatSpeed"
                } else {
                    "${speed.toInt()}"
                }
            }
        }
    }

    /**
     * Like getLeftText for rightProgress, but rounds the seconds half up to one decimal before
     * formatting; SPEED mode returns an empty string.
     */
    private fun getRightText(): String {
        return when (valueType) {
            ValueType.TIME -> {
                val availableWidth = width - startOffset - endOffset
                if (selectionMode == SelectionMode.BOTH) {
                    val range = totalDuration - minDuration * 2
                    val adjustedProgress = (thumbWidth / availableWidth + 1.0) * rightProgress
                    val time = range * adjustedProgress + minDuration
                    // For example 3.46 s gives 34.6 + 0.5 = 35.1, truncated to 35, then 3.5.
                    val roundedTime = ((time / 1e6f * 10 + 0.5f).toInt()) / 10f
                    String.format("%.1f", roundedTime) + "s"
                } else {
                    val range = totalDuration - minDuration
                    val time = range * rightProgress + minDuration
                    val roundedTime = ((time / 1e6f * 10 + 0.5f).toInt()) / 10f
                    String.format("%.1f", roundedTime) + "s"
                }
            }

            ValueType.SPEED -> {
                ""
            }
        }
    }

    /**
     * Entry point for time ranges. Zero start and zero choose time clears the bar, a zero on only
     * one side delegates to the one-thumb setter for the other side, and otherwise both thumbs are
     * shown. Each time is mapped to progress by subtracting minDuration and dividing by the usable
     * range and by (1 + thumbWidth / track width), the inverse of what the tooltips and
     * onTouchEvent compute. The flags fade in each tooltip, followed by an automatic fade-out.
     */
    fun setRange(
        leftStartTime: Long,
        chooseTime: Long,
        totalTime: Long,
        leftShow: Boolean = false,
        rightShow: Boolean = false,
        startOffset: Float = defaultPadding,
        singleThumb: Boolean = false
    ) {
        if (leftStartTime == 0L && chooseTime == 0L) {
            resetRange(startOffset)
            return
        } else if (leftStartTime == 0L) {
            setRightRange(chooseTime, totalTime, startOffset, singleThumb)
            return
        } else if (chooseTime == 0L) {
            setLeftRange(leftStartTime, totalTime, startOffset, singleThumb)
            return
        }

        valueType = ValueType.TIME
        this.startOffset = startOffset

        // Uses the current view width, so the mapping only matches the drawing once the view has
        // been laid out.
        val availableWidth = width - startOffset - endOffset
        val totalRange = totalTime - minDuration * 2f
        val adjustedWidth = 1 + thumbWidth / availableWidth

        totalDuration = totalTime

        if (totalTime > minDuration) {
            // Half of minDuration expressed as progress, after the same thumb-width scaling as the
            // progress values.
            stepSize = minDuration / 2f / totalRange / adjustedWidth
        }
        selectionMode = SelectionMode.BOTH

        // Times below minDuration count as minDuration, giving progress 0. With total 10 s,
        // minimum 1 s, a 600 px track and an 18 px thumb, range is 8 s and scaling 1.03, so a 5 s
        // start gives 4 / 8 / 1.03 ≈ 0.485.
        leftProgress = (leftStartTime.coerceAtLeast(minDuration) - minDuration) / totalRange / adjustedWidth
        rightProgress = (chooseTime.coerceAtLeast(minDuration) - minDuration) / totalRange / adjustedWidth

        this.singleThumb = singleThumb
        applyTrackColor(false)

        if (leftShow) {
            animateLeftIn(true)
        }

        if (rightShow) {
            animateRightIn(true)
        }

        invalidate()
    }

    /**
     * Shows only the left thumb and selection for selectTime out of totalTime, snapped down to
     * steps of half minDuration; paddingRight is stored as startOffset. With total 10 s and
     * minimum 1 s, stepSize is 0.5 / 9 ≈ 0.0556, and a 4 s selection gives progress 3 / 9 ≈ 0.333,
     * which with snapOffset is 6.09 steps, floored to 6 and back to 0.333. If totalTime does not
     * exceed minDuration the whole track is selected.
     */
    fun setLeftRange(
        selectTime: Long,
        totalTime: Long,
        paddingRight: Float,
        singleThumb: Boolean = false
    ) {
        totalDuration = totalTime
        startOffset = paddingRight
        selectionMode = SelectionMode.LEFT

        var progress = (selectTime - minDuration).toFloat() / (totalTime - minDuration)
        if (totalTime > minDuration) {
            stepSize = minDuration / 2f / (totalTime - minDuration)
            leftProgress = (progress + snapOffset) / stepSize
            leftProgress = leftProgress.toInt() * stepSize
        } else {
            leftProgress = 1f
        }
        rightProgress = 0f

        valueType = ValueType.TIME

        animateLeftIn(true)

        this.singleThumb = singleThumb
        applyTrackColor(false)

        invalidate()
    }

    /**
     * Right-only counterpart of setLeftRange, with rightProgress measured from the track end.
     * After snapping with snapOffset the progress is converted back to a time; if that differs
     * from chooseTime it is snapped again without the bias, so the bias stands only when it
     * reproduces the requested time exactly.
     */
    fun setRightRange(
        chooseTime: Long,
        maxTime: Long,
        paddingRight: Float = defaultPadding,
        singleThumb: Boolean = false
    ) {
        totalDuration = maxTime
        startOffset = paddingRight
        selectionMode = SelectionMode.RIGHT

        var progress = (chooseTime - minDuration).toFloat() / (maxTime - minDuration)
        if (maxTime > minDuration) {
            stepSize = minDuration / 2f / (maxTime - minDuration)
            rightProgress = (progress + snapOffset) / stepSize
            rightProgress = rightProgress.toInt() * stepSize
            val time = ((maxTime - minDuration) * rightProgress + minDuration).toLong()
            if (time != chooseTime) {
                rightProgress = progress / stepSize
                rightProgress = rightProgress.toInt() * stepSize
            }
        } else {
            rightProgress = 1f
        }
        leftProgress = 0f

        animateRightIn(true)

        valueType = ValueType.TIME

        this.singleThumb = singleThumb
        applyTrackColor(false)

        invalidate()
    }

    /**
     * Recolours the left selection bar, tooltip background, tooltip text and arrow. DEFAULT
     * changes nothing, so it does not restore colours from an earlier call; setHighlighted(false)
     * puts back the left side's starting colours.
     */
    fun setLeftColorScheme(colorScheme: ColorScheme) {
        when (colorScheme) {
            ColorScheme.RED -> {
                leftTooltipPaint.color = Color.parseColor("#e6ff1754")
                leftSelectionPaint.color = Color.parseColor("#ff1754")
                leftArrowBitmap = redArrowBitmap
                leftTooltipText.color = Color.WHITE
            }

            ColorScheme.BL_GREEN -> {
                leftTooltipPaint.color = Color.parseColor("#e600bab6")
                leftSelectionPaint.color = Color.parseColor("#00bab6")
                leftArrowBitmap = blgreenArrowBitmap
                leftTooltipText.color = Color.WHITE
            }

            ColorScheme.YELLOW -> {
                leftTooltipPaint.color = Color.parseColor("#e6f2b100")
                leftSelectionPaint.color = Color.parseColor("#f2b100")
                leftArrowBitmap = yellowArrowBitmap
                leftTooltipText.color = Color.WHITE
            }

            ColorScheme.DEFAULT -> {}
        }
        invalidate()
    }

    /**
     * Same as setLeftColorScheme for the right side; the right tooltip text turns white here
     * instead of its starting black.
     */
    fun setRightColorScheme(colorScheme: ColorScheme) {
        when (colorScheme) {
            ColorScheme.RED -> {
                rightTooltipPaint.color = Color.parseColor("#e6ff1754")
                rightSelectionPaint.color = Color.parseColor("#ff1754")
                rightArrowBitmap = redArrowBitmap
                rightTooltipText.color = Color.WHITE
            }

            ColorScheme.BL_GREEN -> {
                rightTooltipPaint.color = Color.parseColor("#e600bab6")
                rightSelectionPaint.color = Color.parseColor("#00bab6")
                rightArrowBitmap = blgreenArrowBitmap
                rightTooltipText.color = Color.WHITE
            }

            ColorScheme.YELLOW -> {
                rightTooltipPaint.color = Color.parseColor("#e6f2b100")
                rightSelectionPaint.color = Color.parseColor("#f2b100")
                rightArrowBitmap = yellowArrowBitmap
                rightTooltipText.color = Color.WHITE
            }

            ColorScheme.DEFAULT -> {}
        }
        invalidate()
    }

    /**
     * Puts the bar in single-left SPEED mode. The speed argument is already a 0..1 fraction:
     * speedTime = speed * 9 + 1, and (speedTime - 1) / 9 returns the same fraction. Steps are half
     * a speed unit (1/18) with decimalSpeed, else one unit (1/9); without decimals, speed 0.5 is
     * 4.55 steps after snapOffset, floored to 4, giving progress 4/9, which maps back to speed 5.
     */
    fun setSpeedRange(speed: Float, startOffset: Float, decimalSpeed: Boolean) {
        val speedTime = speed * (maxSpeed - minSpeed) + minSpeed

        this.startOffset = startOffset

        stepSize = if (decimalSpeed) minSpeed / 2f / (maxSpeed - minSpeed) else minSpeed / 1f / (maxSpeed - minSpeed)
        this.decimalSpeed = decimalSpeed

        selectionMode = SelectionMode.LEFT

        var progress = (speedTime - minSpeed).toFloat() / (maxSpeed - minSpeed)
        leftProgress = (progress + snapOffset) / stepSize
        leftProgress = leftProgress.toInt() * stepSize

        rightProgress = 0f

        valueType = ValueType.SPEED

        animateLeftIn(true)
        applyTrackColor(false)

        invalidate()
    }

    /**
     * Switches to the alternate geometry: new insets, a thumb diameter taken in dp from the
     * trackHeight argument, the track placed from the top via bottomYProvider, tooltips just above
     * the thumb and no snap bias.
     */
    fun configureLayout(startOffset: Float, endOffset: Float, trackHeight: Float) {
        this.startOffset = startOffset
        this.endOffset = endOffset
        this.thumbWidth = DisplayUtil.dipToPx(trackHeight)
        currentYProvider = bottomYProvider
        tooltipLayout = rightTooltipLayout
        snapOffset = 0f

        invalidate()
    }

    /**
     * Track length in pixels between the insets; every progress fraction is a share of it.
     */
    private fun getMaxAvailableWidth(): Float {
        return (width - startOffset - endOffset)
    }

    private fun getLeftWidth(): Float {
        return getMaxAvailableWidth() * leftProgress
    }

    private fun getRightWidth(): Float {
        return getMaxAvailableWidth() * rightProgress
    }

    private fun isOnLeftThumb(x: Float): Boolean {
        return abs(x - getLeftThumbX()) <= thumbWidth / 2
    }

    private fun isOnRightThumb(x: Float): Boolean {
        return abs(x - getRightThumbX()) <= thumbWidth / 2
    }

    /**
     * Left edge of the left thumb's rect, so the thumb is centred at startOffset plus the left
     * width; on a 600 px track starting at 40 with an 18 px thumb, progress 0.5 gives 40 + 300 - 9
     * = 331.
     */
    private fun getLeftThumbX() = startOffset + (getLeftWidth()) - (thumbWidth / 2)

    /**
     * Left edge of the right thumb's rect; the thumb centre sits rightWidth pixels in from the
     * track end.
     */
    private fun getRightThumbX() = width - (getRightWidth()) - endOffset - (thumbWidth / 2)

    private fun getMinLeftThumbX() = startOffset

    /**
     * In BOTH mode the right thumb stops one thumb width right of the left thumb's centre so the
     * two never overlap; getMaxLeftThumbX keeps the same gap from the other side.
     */
    private fun getMinRightThumbX() = if (selectionMode == SelectionMode.BOTH) {
        startOffset + getLeftWidth() + thumbWidth
    } else {
        startOffset + getLeftWidth()
    }

    private fun getMaxLeftThumbX() = if (selectionMode == SelectionMode.BOTH) {
        startOffset + (getMaxAvailableWidth() - getRightWidth() - thumbWidth)
    } else {
        startOffset + (getMaxAvailableWidth() - getRightWidth())
    }

    private fun getMaxRightThumbX() = width - endOffset

    /**
     * Dims the track when the bar holds no range; every setter passes false and resetRange passes
     * true.
     */
    private fun applyTrackColor(isEmpty: Boolean) {
        if (isEmpty) {
            trackPaint.color = dimmedTrackColor
        } else {
            trackPaint.color = trackColor
        }
    }

    /**
     * Paints the left selection from the track start to the thumb centre, then the thumb and its
     * tooltip. In singleThumb mode the bar instead reaches the thumb's right edge, capped at the
     * track end, and no thumb or tooltip is drawn.
     */
    private fun drawLeftThumb(canvas: Canvas?, thumbY: Int, top: Float, bottom: Float, leftThumbX: Float) {
        // 선택 영역 그리기
        val right = if (singleThumb) {
            (leftThumbX + thumbWidth).coerceAtMost(startOffset + getMaxAvailableWidth())
        } else {
            leftThumbX + thumbWidth / 2
        }
        leftSelectedRect.set(getMinLeftThumbX(), top, right, bottom)
        canvas?.drawRoundRect(
            leftSelectedRect,
            cornerRadius,
            cornerRadius,
            leftSelectionPaint
        )

        if (singleThumb) return

        // Thumb 그리기
        leftThumbRect.set(
            leftThumbX,
            thumbY - thumbWidth / 2f,
            leftThumbX + thumbWidth,
            thumbY + thumbWidth / 2f
        )
        canvas?.drawOval(
            leftThumbRect,
            leftSelectionPaint
        )

        // Tooltip 그리기
        drawLeftTooltip(canvas, thumbY, leftThumbX)
    }

    /**
     * Places the tooltip above the thumb centre, hangs the arrow centred under its bottom edge,
     * and draws background, arrow and text with alpha from leftAlpha, so at alpha 0 nothing
     * visible appears.
     */
    private fun drawLeftTooltip(canvas: Canvas?, thumbY: Int, leftThumbX: Float) {
        tooltipLayout.invoke(
            tooltipRect,
            leftThumbX + thumbWidth / 2f,
            thumbY
        )

        val centerX = tooltipRect.centerX()

        arrowRect.left = centerX - arrowWidth * 0.5f
        arrowRect.right = arrowRect.left + arrowWidth
        arrowRect.top = tooltipRect.bottom
        arrowRect.bottom = arrowRect.top + arrowHeight

        val alphaValue = 255f
        val text = getLeftText()

        leftTooltipText.getTextBounds(
            text,
            0,
            text.length,
            textBounds
        )

        leftTooltipText.alpha = (leftAlpha * alphaValue).toInt()

        val descent = leftTooltipText.fontMetrics.descent
        val ascent = leftTooltipText.fontMetrics.ascent
        val textAreaHeight = descent - ascent

        // Text starts at the thumb's left edge and is shifted by fixed fractions of its measured
        // width, chosen per value type.
        var textX = leftThumbX
        when (valueType) {
            ValueType.TIME -> {
                textX -= textBounds.width() / 5
            }

            ValueType.SPEED -> {
                if (decimalSpeed) {
                    textX -= textBounds.width() / 13
                } else if (text.length == 1) {
                    textX += (leftTooltipText.measureText(text) / 2 + textBounds.width() / 15)
                }
            }
        }

        // Baseline that centres the ascent-to-descent box in the tooltip: with ascent -12 and
        // descent 3 the baseline is centre + 7.5 - 3, so the text spans centre - 7.5 to centre +
        // 7.5.
        val textY = tooltipRect.centerY() + (textAreaHeight / 2) - descent

        // 툴팁 배경
        leftTooltipPaint.alpha = (leftAlpha * alphaValue * dimFactor).toInt()
        canvas?.drawRoundRect(
            tooltipRect,
            tooltipRadius,
            tooltipRadius,
            leftTooltipPaint
        )

        // The arrow uses full tooltip alpha without dimFactor; the background paint is reused for
        // it.
        leftTooltipPaint.alpha = (alphaValue * leftAlpha).toInt()
        // The whole bitmap is scaled into arrowRect.
        bitmapSrcRect.set(0, 0, leftArrowBitmap.width, leftArrowBitmap.height)
        canvas?.drawBitmap(
            leftArrowBitmap,
            bitmapSrcRect,
            arrowRect,
            leftTooltipPaint
        )

        // 텍스트 그리기
        canvas?.drawText(
            text,
            textX,
            textY,
            leftTooltipText
        )
    }

    /**
     * Right-side counterpart of drawLeftThumb: the selection runs from the thumb centre to the
     * track end, or in singleThumb mode from the thumb's left edge, not before the track start,
     * with no thumb or tooltip.
     */
    private fun drawRightThumb(canvas: Canvas?, thumbY: Int, top: Float, bottom: Float, rightThumbX: Float) {
        // 선택 영역 그리기
        val left = if (singleThumb) rightThumbX.coerceAtLeast(startOffset) else rightThumbX + thumbWidth / 2
        rightSelectedRect.set(
            left,
            top,
            getMaxRightThumbX(),
            bottom
        )
        canvas?.drawRoundRect(
            rightSelectedRect,
            cornerRadius,
            cornerRadius,
            rightSelectionPaint
        )

        if (singleThumb) return

        // Thumb 그리기
        rightThumbRect.set(
            rightThumbX,
            thumbY - thumbWidth / 2f,
            rightThumbX + thumbWidth,
            thumbY + thumbWidth / 2f
        )
        canvas?.drawOval(
            rightThumbRect,
            rightSelectionPaint
        )

        // Tooltip 그리기
        drawRightTooltip(canvas, thumbY, rightThumbX)
    }

    /**
     * Same layout and fading as drawLeftTooltip, but the arrow bitmap is drawn at its own size
     * with its top-left at arrowRect's corner rather than scaled into arrowRect, and the text is
     * always shifted left by a fifth of its width.
     */
    private fun drawRightTooltip(canvas: Canvas?, thumbY: Int, rightThumbX: Float) {
        tooltipLayout.invoke(
            tooltipRect,
            rightThumbX + thumbWidth / 2f,
            thumbY
        )

        val centerX = tooltipRect.centerX()

        arrowRect.left = centerX - arrowWidth * 0.5f
        arrowRect.right = arrowRect.left + arrowWidth
        arrowRect.top = tooltipRect.bottom
        arrowRect.bottom = arrowRect.top + arrowHeight

        val alphaValue = 255f
        val text = getRightText()

        rightTooltipText.getTextBounds(
            text,
            0,
            text.length,
            textBounds
        )

        rightTooltipText.alpha = (rightAlpha * alphaValue).toInt()

        val descent = rightTooltipText.fontMetrics.descent
        val ascent = rightTooltipText.fontMetrics.ascent
        val textAreaHeight = descent - ascent

        var textX = rightThumbX
        textX -= textBounds.width() / 5

        val textY = tooltipRect.centerY() + (textAreaHeight / 2) - descent

        // 툴팁 배경
        rightTooltipPaint.alpha = (rightAlpha * alphaValue * dimFactor).toInt()
        canvas?.drawRoundRect(
            tooltipRect,
            tooltipRadius,
            tooltipRadius,
            rightTooltipPaint
        )

        rightTooltipPaint.alpha = (alphaValue * rightAlpha).toInt()
        canvas?.drawBitmap(
            rightArrowBitmap,
            arrowRect.left,
            arrowRect.top,
            rightTooltipPaint
        )

        // 텍스트 그리기
        canvas?.drawText(
            text,
            textX,
            textY,
            rightTooltipText
        )
    }

    /**
     * Stops running fades; delayed fade-out Runnables already posted stay queued.
     */
    fun cancelAnimations() {
        leftAnimationJob?.cancel()
        rightAnimationJob?.cancel()
    }

    /**
     * Switches only the left side between the highlighted palette and its starting colours; the
     * right arrow is set to white either way and the right paints are not touched.
     */
    fun setHighlighted(highlighted: Boolean) {
        if (highlighted) {
            leftTooltipPaint.color = Color.parseColor("#E6F2B100")
            leftArrowBitmap = yellowArrowBitmap
            leftSelectionPaint.color = Color.parseColor("#FFF2B100")
            rightArrowBitmap = whiteArrowBitmap
        } else {
            leftTooltipPaint.color = Color.parseColor("#e60067fe")
            leftSelectionPaint.color = Color.parseColor("#0067fe")
            leftArrowBitmap = blueArrowBitmap
            rightArrowBitmap = whiteArrowBitmap
        }
        invalidate()
    }

    /**
     * Clears the selection: dimmed track, NONE mode, both progress values zero and singleThumb
     * off, so onDraw paints only the track. totalDuration and valueType are kept.
     */
    fun resetRange(paddingRight: Float) {
        applyTrackColor(true)
        startOffset = paddingRight
        selectionMode = SelectionMode.NONE
        leftProgress = 0f
        rightProgress = 0f
        singleThumb = false
        invalidate()
    }

    /**
     * Paints the track between the insets at the y from currentYProvider, then the selections,
     * thumbs and tooltips chosen by selectionMode; in BOTH mode the right side is drawn after the
     * left, so it lies on top.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val y = currentYProvider.invoke()
        val top = y - trackHeight / 2f
        val bottom = y + trackHeight / 2f

        // Track 그리기
        trackRect.set(
            startOffset + 0f,
            top,
            width - endOffset,
            bottom
        )
        canvas?.drawRoundRect(
            trackRect,
            cornerRadius,
            cornerRadius,
            trackPaint
        )

        // Selection 및 Thumb 그리기
        when (selectionMode) {
            SelectionMode.LEFT -> {
                drawLeftThumb(
                    canvas,
                    y,
                    top,
                    bottom,
                    getLeftThumbX()
                )
            }
            SelectionMode.RIGHT -> {
                drawRightThumb(
                    canvas,
                    y,
                    top,
                    bottom,
                    getRightThumbX()
                )
            }
            SelectionMode.BOTH -> {
                drawLeftThumb(
                    canvas,
                    y,
                    top,
                    bottom,
                    getLeftThumbX()
                )
                drawRightThumb(
                    canvas,
                    y,
                    top,
                    bottom,
                    getRightThumbX()
                )
            }
            SelectionMode.NONE -> {}
        }
    }

    /**
     * Turns drags into progress values. Touches are refused through notAvailableListener when the
     * duration cannot hold two minimum ranges. ACTION_DOWN picks a thumb, first by direct hit and
     * then by the 5% tolerance test, and declines when none is found or in singleThumb mode;
     * ACTION_MOVE snaps the dragged thumb's progress to stepSize; ACTION_UP or ACTION_CANCEL
     * reports the result and starts the tooltip fade-out.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (totalDuration != 0L && totalDuration <= minDuration * 2) {
            notAvailableListener?.invoke(Unit)
            return false
        }

        if (event == null) {
            return super.onTouchEvent(event)
        }
        // The pointer that joined last drives the drag.
        activePointerId = event.getPointerId(event.pointerCount - 1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(event.pointerCount - 1)
                lastTouchX = event.getX(event.findPointerIndex(activePointerId))
                touchedThumb = Thumb.NONE

                // singleThumb bars never start a drag, so their value cannot change by touch.
                touchedThumb = when {
                    singleThumb -> {
                        Thumb.NONE
                    }
                    isOnLeftThumb(lastTouchX) -> {
                        Thumb.LEFT
                    }
                    isOnRightThumb(lastTouchX) -> {
                        Thumb.RIGHT
                    }
                    else -> findTouchedThumb(lastTouchX)
                }

                // Declined downs go to View's default handling; accepted ones fade the tooltip in
                // with no automatic fade-out until the finger lifts.
                if (touchedThumb == Thumb.NONE) {
                    return super.onTouchEvent(event)
                } else {
                    startThumbAnimation(false)
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                when (touchedThumb) {
                    Thumb.LEFT -> {
                        val pointerIndex = event.findPointerIndex(activePointerId)
                        var newX = clampThumbX(
                            Thumb.LEFT,
                            event.getX(pointerIndex)
                        )
                        // Ignores moves under 3 pixels from the down point; lastTouchX is then set
                        // to -1 so this check no longer holds back later moves.
                        if (abs(lastTouchX - newX) < 3f) {
                            return true
                        }

                        lastTouchX = -1f
                        // current is the finger's share of the track from its start; offset starts
                        // as the largest allowed left progress.
                        var current = (newX - startOffset) / getMaxAvailableWidth()
                        var offset = (getMaxLeftThumbX() - startOffset) / getMaxAvailableWidth()

                        // Away from the limit, progress floors to a whole step; within half a step
                        // of the limit it takes the limit. With stepSize 0.1 and limit 0.8, a
                        // finger at 0.57 gives 0.5 while 0.76 gives 0.8.
                        if (getMaxLeftThumbX() != newX && !(offset - current <= stepSize / 2)) {
                            current = (current / stepSize).toInt() * stepSize
                            offset = current
                        }

                        leftProgress = offset
                        invalidate()
                    }

                    Thumb.RIGHT -> {
                        val pointerIndex = event.findPointerIndex(activePointerId)
                        var newX = clampThumbX(
                            Thumb.RIGHT,
                            event.getX(pointerIndex)
                        )
                        if (abs(lastTouchX - newX) < 3f) {
                            return true
                        }

                        lastTouchX = -1f
                        // For the right thumb progress is the finger's distance from the track
                        // end; offset starts as the largest allowed right progress and diff is the
                        // next step above current.
                        var current = (getMaxRightThumbX() - newX) / getMaxAvailableWidth()
                        var offset =
                            (getMaxRightThumbX() - getMinRightThumbX()) / getMaxAvailableWidth()
                        var diff = ((current + stepSize) / stepSize).toInt() * stepSize

                        // Away from the limit progress rounds to the nearest step rather than
                        // flooring: with stepSize 0.1, 0.37 is 0.03 below diff 0.4 and becomes
                        // 0.4, while 0.33 floors to 0.3. Within half a step of the limit it takes
                        // the limit.
                        if (newX != getMinRightThumbX() && !(offset - current < stepSize / 2)) {
                            current = if (diff - current < stepSize / 2) {
                                diff
                            } else {
                                (current / stepSize).toInt() * stepSize
                            }
                            offset = current
                        }

                        rightProgress = offset
                        invalidate()
                    }

                    Thumb.NONE -> {}
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when {
                    touchedThumb == Thumb.NONE -> {}
                    valueType == ValueType.TIME -> {
                        var leftTime: Float
                        var rightTime: Float

                        // 타임 범위 계산
                        if (selectionMode == SelectionMode.BOTH) {
                            // Same conversion as getLeftText and getRightText before their
                            // rounding, so the listener gets the times behind the tooltips,
                            // truncated by toLong.
                            val totalWidth = width - startOffset - endOffset
                            val adjustLeftWidth = 1 + thumbWidth / totalWidth
                            leftTime =
                                (totalDuration - minDuration * 2) * (leftProgress * adjustLeftWidth) + minDuration
                            rightTime =
                                (totalDuration - minDuration * 2) * (adjustLeftWidth * rightProgress) + minDuration
                        } else {
                            leftTime = (totalDuration - minDuration) * leftProgress + minDuration
                            rightTime = (totalDuration - minDuration) * rightProgress + minDuration
                        }

                        dataChangedListener?.invoke(leftTime.toLong(), rightTime.toLong(), touchedThumb == Thumb.LEFT)
                        scheduleHideTooltip()
                    }
                    valueType == ValueType.SPEED -> {
                        // Without decimals the speed is truncated to a whole number before being
                        // mapped back to 0..1: progress 0.5 gives 5.5, truncated to 5, reported as
                        // 4/9 ≈ 0.444.
                        val speed: Float = if (decimalSpeed) {
                            (maxSpeed - minSpeed) * leftProgress + minSpeed
                        } else {
                            ((maxSpeed - minSpeed) * leftProgress + minSpeed).toInt().toFloat()
                        }
                        speedChangedListener?.invoke((speed - minSpeed) / (maxSpeed - minSpeed))
                        scheduleHideTooltip()
                    }
                    else -> {}
                }
                // Cleared so later moves are ignored until the next ACTION_DOWN picks a thumb.
                touchedThumb = Thumb.NONE
            }
        }

        // Moves, ups and cancels are always reported as handled.
        return true
    }
}
