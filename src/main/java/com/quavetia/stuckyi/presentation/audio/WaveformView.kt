/*
 * Draws an audio waveform with a movable trim window, a drag handle on each side, optional fade
 * curves and a playhead, and turns touch drags into changes to the range and the seek position.
 * Sample data arrives through setData, which can save and restore a range for each file in a
 * RangeRegistry. onSizeChanged renders the whole waveform once into an offscreen bitmap the size
 * of the track. onDraw then copies that bitmap twice: dimmed across the whole track, and brighter
 * inside the trim window. Times map to x positions through toX and toTime, which both scale by the
 * data's duration over waveWidth, so both need loaded data and a measured width; onTouchEvent
 * picks a target on ACTION_DOWN, updates the range or playhead on each move and reports the result
 * through the listener properties on ACTION_UP.
 */
package com.quavetia.stuckyi.presentation.audio

import io.reactivex.subjects.PublishSubject
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.fendezo.vitacn.R
import unnamed.AudioWaveRenderer
import unnamed.ErrorLog
import unnamed.StringUtils2
import unnamed.TimeUnits
import unnamed.WaveSamplingData
import java.util.Locale

/**
 * Holds the trim window as currentStartTime..endTime and the playhead as seekTime, all in the same
 * unit as the loaded data's duration. The vertical layout uses fixed dp offsets set in init, so
 * only the horizontal geometry depends on measurement.
 */
class WaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * X of the previous touch event; ACTION_MOVE uses the difference from it as the drag distance,
     * and -1 marks a press that hit no target.
     */
    private var lastTouchX: Float = 0f
    /**
     * Playhead time; the drag code and setTimeline keep it inside currentStartTime..endTime, and
     * onDraw clamps it to the trim rectangle again in pixels.
     */
    private var seekTime: Long = 0L
    /**
     * The setter skips invalidate when the value is unchanged, so repeated setRange calls don't
     * force extra frames; true shades the end of the trim window.
     */
    var fadeOut = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    /**
     * Same no-op-on-equal setter as fadeOut; true shades the start of the trim window.
     */
    var fadeIn = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    /**
     * Start of the trim window; only this view writes it (setRange, setData, scroll, left-handle
     * drags), and endTime is its paired end.
     */
    var currentStartTime: Long = 0L
        private set
    /**
     * End of the trim window; 0 means no range is known yet, which setData treats as a signal to
     * span the full duration.
     */
    private var endTime: Long = 0L
    /**
     * Drawable track width, which is the view width minus one handleWidth on each side; it stays 0
     * until onSizeChanged runs.
     */
    private var waveWidth = 0f
    private var viewWidth = 0
    private var waveData: WaveSamplingData? = null
    /**
     * True once the offscreen bitmap holds the current data's waveform; onDraw re-renders only
     * while this is false.
     */
    private var waveDirty = false
    /**
     * Offscreen copy of the full waveform, created in onSizeChanged at waveRect's size; waveCanvas
     * draws into it.
     */
    private var waveBitmap: Bitmap? = null
    private var waveCanvas: Canvas? = null
    private val audioWaveRenderer = AudioWaveRenderer(context)
    private val waveRect = RectF()
    private val cornerRadius = toPx(4f)
    private val playheadPaint = Paint()
    private val timeTextPaint = Paint()
    private val durationPaint = Paint()
    private val durationOffset = toPx(10f)
    private var durationTextRightMargin: Float = toPx(7f)
    private val tickPaint = Paint()
    /**
     * In onDraw this is the trim window shifted left by handleWidth, which gives the bitmap's
     * columns, because the bitmap starts at view x = handleWidth.
     */
    private val touchRect = RectF()
    /**
     * Selected window in view coordinates; its left and right come from toX of the range on every
     * frame, its top from init and its bottom from onSizeChanged.
     */
    private val trimRect = RectF()
    private val trimPaint = Paint()
    /**
     * Width of each drag handle and also the track's left inset, which is why toX adds it and
     * callers subtract it before calling toTime.
     */
    private val handleWidth = toPx(16f)
    /**
     * Both handles decode the same drawable; each one is stretched into trackRect beside its own
     * edge of the window.
     */
    private val leftHandleBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_music_trim_bar_2)
    private val rightHandleBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_music_trim_bar_2)
    /**
     * Vertical band of the track, set in init. onDraw reuses its left and right as scratch space
     * for each handle's destination, so after a frame they hold the right handle's position.
     */
    private val trackRect = RectF()
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Bounds of the whole bitmap, passed to the renderer as the target area.
     */
    private val waveSourceRect = RectF()
    /**
     * Integer source rectangle that picks the trim window's columns out of waveBitmap.
     */
    private val waveSrcRect = Rect()
    /**
     * Vertical span of the playhead line, centred on the track; it is 60dp by default and
     * setSectionHeight can change it.
     */
    private val sectionRect = RectF()
    private val sectionIndicatorRect = RectF()
    private val backgroundPaint = Paint().apply {
        color = ColorConstant.WAVE_BG_COLOR
    }
    /**
     * Emits the new seekTime for each tap that lands inside the trim window, alongside
     * seekListener.
     */
    var seekSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * Called with isStop false on every playhead drag move, and once with true on release.
     */
    var continuousSeekListener: ((isStop: Boolean, timeInMillis: Long) -> Unit)? = null

    /**
     * Which part the current gesture grabbed; it is chosen on ACTION_DOWN and reset to NONE on
     * ACTION_UP.
     */
    private enum class TouchTarget {
        LEFT_TRIM,
        RIGHT_TRIM,
        NONE,
        SEEK
    }

    private var touchTarget = TouchTarget.NONE

    /**
     * Alpha for the copy of the whole waveform; the window's part is drawn again on top at
     * highlightAlpha, so the selection looks brighter.
     */
    private val dimAlpha = 38
    private val highlightAlpha = 89

    private val path = Path()
    /**
     * Translucent black fill shared by both fade curves.
     */
    private val curvePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        alpha = 76
        style = Paint.Style.FILL
    }
    private val showSelectionDuration: Boolean
    private val minTrimDuration: Long
    private val showTrimEdges: Boolean
    private val labelMode: Int
    /**
     * Reads the styled attributes, then lays out the fixed vertical geometry: a 54dp track
     * starting 32dp from the top, with the wave, trim and touch rects starting 1dp below it.
     */
    init {
        val styles = context.obtainStyledAttributes(attrs, Styleables.WaveformView, defStyle, 0)

        showSelectionDuration = styles.getBoolean(
            Styleables.WaveformView_isShowSelectionDuration,
            false,
        )
        // The attribute is given in seconds (default 0.5) and converted with TimeUnits; the result
        // is the shortest window a drag may leave.
        minTrimDuration = TimeUnits.scaleSecondsToMillis(
            styles.getFloat(
                Styleables.WaveformView_minTrimDuration,
                0.5f,
            ),
        ).toLong()
        showTrimEdges = styles.getBoolean(
            Styleables.WaveformView_showTrimEdges,
            false,
        )
        // labelMode 0 centres the drag label over the track; any other value (default 1) places it
        // at the dragged edge or at the playhead.
        labelMode = styles.getInt(Styleables.WaveformView_labelMode, 1)

        trackRect.top = toPx(32f)
        trackRect.bottom = trackRect.top + toPx(54f)

        waveRect.top = trackRect.top + toPx(1f)
        trimRect.top = trackRect.top + toPx(1f)
        touchRect.top = trackRect.top + toPx(1f)

        // The playhead is 60dp tall and centred on the 54dp track, so it reaches 3dp past the
        // track at each end.
        sectionRect.top = trackRect.centerY() - toPx(60f / 2)
        sectionRect.bottom = trackRect.centerY() + toPx(60f / 2)

        trimPaint.color = Color.parseColor("#4f00ff")
        trimPaint.alpha = 127

        playheadPaint.color = Color.WHITE
        playheadPaint.strokeCap = Paint.Cap.ROUND
        playheadPaint.strokeWidth = toPx(2f)
        playheadPaint.setShadowLayer(toPx(1f), 0f, 0f, Color.parseColor("#66000000"))
        timeTextPaint.color = Color.WHITE
        timeTextPaint.isAntiAlias = true
        timeTextPaint.textSize = toPx(11f)
        timeTextPaint.textAlign = Paint.Align.CENTER
        durationPaint.color = Color.WHITE
        durationPaint.isAntiAlias = true
        durationPaint.textSize = toPx(12f)
        durationPaint.textAlign = Paint.Align.RIGHT
        durationPaint.alpha = 102
        tickPaint.color = Color.WHITE
        tickPaint.isAntiAlias = true
        tickPaint.textSize = toPx(8f)

        lastTouchX = -1f
    }
    /**
     * Converts dp to pixels with the current display density; at density 3, for example, toPx(16f)
     * gives 48f.
     */
    private fun toPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics,
        )
    }

    /**
     * Shades the two left corners of the window, outside a curve that runs from the top edge to
     * the midpoint of the left edge and back to the bottom edge. The curve's width is a share of
     * the window: 2,000,000 divided by the data's duration, capped at 0.5. A duration of 8,000,000
     * gives 0.25, so a 400px window gets a 100px curve; any duration up to 4,000,000 gets half the
     * window. onDraw calls it only when waveData is set.
     */
    private fun drawLeftCurve(canvas: Canvas) {
        val totalDurationMs = waveData!!.duration.toFloat()
        val maxDurationMs = 2000f * 1000f
        val ratio = minOf(maxDurationMs / totalDurationMs, 0.5f)

        val curveWidth = trimRect.width() * ratio

        val left = trimRect.left
        val top = trimRect.top
        val right = left + curveWidth
        val bottom = trimRect.bottom
        val centerY = (top + bottom) / 2f

        path.reset()

        path.lineTo(right, top)
        path.moveTo(right, top)
        path.cubicTo(
            right,
            top,
            left,
            top,
            left,
            centerY,
        )
        path.cubicTo(
            left,
            centerY,
            left,
            bottom,
            right,
            bottom,
        )

        path.lineTo(left, bottom)
        path.lineTo(left, top)

        canvas.drawPath(path, curvePaint)
    }

    /**
     * Mirror of drawLeftCurve for the end of the window, using the same width ratio. It is drawn
     * as two separate paths, first the bottom-right corner and then the top-right corner, each
     * filled between a curve and the right edge.
     */
    private fun drawRightCurve(canvas: Canvas) {
        val totalDurationMs = waveData!!.duration.toFloat()
        val maxDurationMs = 2000f * 1000f
        val ratio = minOf(maxDurationMs / totalDurationMs, 0.5f)

        val curveWidth = trimRect.width() * ratio

        val right = trimRect.right
        val left = right - curveWidth
        val top = trimRect.top
        val bottom = trimRect.bottom
        val centerY = (top + bottom) / 2f

        path.reset()

        path.moveTo(left, bottom)
        path.cubicTo(
            left,
            bottom,
            right,
            bottom,
            right,
            centerY,
        )

        path.lineTo(right, centerY)
        path.lineTo(right, bottom)
        canvas.drawPath(path, curvePaint)

        path.reset()

        path.moveTo(right, top)
        path.lineTo(left, top)

        path.moveTo(left, top)
        path.cubicTo(
            left,
            top,
            right,
            top,
            right,
            centerY,
        )
        path.lineTo(right, top)

        canvas.drawPath(path, curvePaint)
    }

    /**
     * When true, the no-data state draws a dashed line across the trim window.
     */
    var drawLoadingLine = false

    /**
     * Built on the first loading draw, using the trim window's width at that moment;
     * releaseLoadingBitmap clears it so that the next draw builds it again.
     */
    private var loadingBitmap: Bitmap? = null
    private var loadingCanvas: Canvas? = null

    private var bitmapPaint: Paint? = null

    /**
     * Caches a bitmap one line tall. It holds a white dashed line, then the same dashes in a black
     * gradient that fades from both ends toward the middle (mirror tiling over half the width).
     * The bitmap is drawn at alpha 76 at x = handleWidth, centred vertically on the window.
     * trimRect must already have a positive width, because Bitmap.createBitmap rejects a zero
     * width.
     */
    private fun drawLoadingBar(canvas: Canvas) {
        if (!drawLoadingLine) return

        if (loadingCanvas == null) {
            val linePaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.STROKE
                strokeWidth = DisplayUtil.dipToPx(1.5f)
                pathEffect = DashPathEffect(floatArrayOf(5f, 10f), 0f)
            }

            val linePaint2 = Paint().apply {
                shader = LinearGradient(
                    0f,
                    0f,
                    trimRect.width() / 2f,
                    0f,
                    Color.argb(178, 0x0, 0x0, 0x0),
                    Color.argb(0x0, 0x0, 0x0, 0x0),
                    Shader.TileMode.MIRROR,
                )
                style = Paint.Style.STROKE
                strokeWidth = DisplayUtil.dipToPx(1.5f)
                pathEffect = DashPathEffect(floatArrayOf(5f, 10f), 0f)
            }

            loadingBitmap = Bitmap.createBitmap(
                trimRect.width().toInt(),
                DisplayUtil.dipToPx(1.5f).toInt(),
                Bitmap.Config.ARGB_8888,
            )
            loadingCanvas = Canvas(loadingBitmap!!)
            bitmapPaint = Paint().apply {
                alpha = 76
            }

            loadingCanvas?.drawLine(
                0f,
                loadingBitmap!!.height / 2f,
                loadingBitmap!!.width.toFloat(),
                loadingBitmap!!.height / 2f,
                linePaint,
            )

            loadingCanvas?.drawLine(
                0f,
                loadingBitmap!!.height / 2f,
                loadingBitmap!!.width.toFloat(),
                loadingBitmap!!.height / 2f,
                linePaint2,
            )
        }

        loadingBitmap?.let { loadingBitmap ->
            canvas.drawBitmap(
                loadingBitmap,
                handleWidth,
                trimRect.centerY() - loadingBitmap.height / 2f,
                bitmapPaint!!,
            )
        }
    }

    /**
     * Converts a pixel distance along the track to time as duration * x / waveWidth, with no
     * handleWidth offset. It therefore works both for drag distances and for positions already
     * shifted by handleWidth. With a duration of 60,000 over a 300px track, 50px gives 10,000.
     * waveData must be set.
     */
    private fun toTime(x: Float): Long {
        return (waveData!!.duration / waveWidth * x).toLong()
    }
    /**
     * Inverse of toTime plus the left inset. With duration 60,000, waveWidth 300 and handleWidth
     * 48, time 30,000 maps to 150 + 48 = 198. Returns 0 when there is no data.
     */
    private fun toX(time: Long): Float {
        val waveData = waveData ?: return 0f
        return (time.toFloat() / waveData.duration * waveWidth) + handleWidth
    }

    /**
     * Shifts the whole window by f pixels' worth of time while keeping its length. Moving right
     * past maxDuration pins endTime to toTime(waveWidth), which is the data's full duration, and
     * places the start duration before it. Moving left below 0 pins the window to 0..duration.
     */
    fun scroll(f: Float, duration: Long, maxDuration: Long) {
        if (f > 0) {
            currentStartTime += toTime(f)
            endTime += toTime(f)
            if (endTime > maxDuration) {
                endTime = toTime(waveRect.right - handleWidth)
                currentStartTime = endTime - duration
            }
        } else {
            currentStartTime += toTime(f)
            endTime += toTime(f)
            if (currentStartTime < 0) {
                currentStartTime = 0L
                endTime = duration
            }
        }

        invalidate()
    }

    /**
     * Recycles the cached loading line and drops both references, so the next loading draw builds
     * the line again at the current window width.
     */
    fun releaseLoadingBitmap() {
        loadingBitmap?.recycle()
        loadingBitmap = null
        loadingCanvas = null
    }

    fun getCurrentFilePath(): String? {
        return waveData?.srcFilePath
    }

    /**
     * Rounds to the nearest whole second before formatting: 125,600,000 becomes 125,600 ms, then
     * (125,600 + 500) / 1000 = 126 s, shown as 02:06. Minutes are not capped at 59, and no data
     * gives 00:00.
     */
    fun getDurationText(): String {
        // The duration is kept in microseconds.
        val durationMs = (waveData?.duration ?: 0L) / 1000
        val durationSecond = (durationMs + 500) / 1000
        val minute = (durationSecond / 60).toInt()
        val second = (durationSecond - minute * 60).toInt()
        return String.format(Locale.US, "%02d:%02d", minute, second)
    }

    // The text is always derived from the loaded data, so a set value is ignored.
    @Suppress("UNUSED_PARAMETER")
    fun setDurationText(durationText: String) {
    }

    fun setDurationTextRightMargin(margin: Float) {
        durationTextRightMargin = margin
    }

    /**
     * Alpha defaults to 127. It is set after the color because assigning a color to a Paint also
     * replaces its alpha.
     */
    fun setBarColor(color: Int, alpha: Int? = null) {
        trimPaint.color = color
        trimPaint.alpha = alpha ?: 127
    }

    @Suppress("unused")
    fun setWaveBackground(color: Int, alpha: Int) {
        backgroundPaint.color = color
        backgroundPaint.alpha = alpha
    }

    /**
     * Replaces the playhead span with the given height centred on the track, shifted down by
     * offset (a negative offset moves it up).
     */
    fun setSectionHeight(height: Float, offset: Float) {
        sectionRect.top = trackRect.centerY() - height / 2 + offset
        sectionRect.bottom = trackRect.centerY() + height / 2 + offset
    }

    fun setData(data: WaveSamplingData, rangeRegistry: RangeRegistry? = null) {
        // A reload of the same file keeps the cached bitmap, so onDraw skips re-rendering; a
        // different file, or the first load, forces a render.
        waveDirty = waveData != null && waveData?.srcFilePath == data.srcFilePath

        // With a registry and a new file, the outgoing file's range is saved and a range is loaded
        // for the incoming file. Without a registry, the previous window carries over to the new
        // data unchanged.
        if (rangeRegistry != null) {
            if (waveData?.srcFilePath != data.srcFilePath) {
                waveData?.let {
                    waveData?.srcFilePath?.let { path ->
                        rangeRegistry.putRange(
                            path,
                            currentStartTime,
                            endTime,
                        )
                    }
                }

                // If the new path is the old one with convert_ put in front of the file name, the
                // old file's range carries over. For example, /a/song.mp3 followed by
                // /a/convert_song.mp3 reads back the entry for /a/song.mp3 that was just saved.
                if (waveData?.srcFilePath?.let { path ->
                        val index = path.lastIndexOf('/')
                        if (index != -1) {
                            runCatching {
                                path.substring(0, index + 1)
                                    .plus("convert_")
                                    .plus(path.substring(index + 1))
                            }.getOrNull().orEmpty()
                        } else {
                            ""
                        }
                    } == data.srcFilePath
                ) {
                    val range = rangeRegistry.getRange(waveData?.srcFilePath)
                    currentStartTime = range?.first ?: 0L
                    endTime = rangeRegistry.getRange(waveData?.srcFilePath)?.last ?: 0L
                } else {
                    // Otherwise the new file's stored range is used, or 0..0 when none is stored,
                    // which the check below turns into the full duration.
                    currentStartTime = rangeRegistry.getRange(data.srcFilePath)?.first ?: 0L
                    endTime = rangeRegistry.getRange(data.srcFilePath)?.last ?: 0L
                }
            }
        }

        waveData = data
        // endTime 0 means no range is known, so the window spans the whole file. Otherwise a zero
        // duration is filled in from endTime by writing into the passed data object, so toX and
        // toTime have a nonzero divisor.
        if (endTime == 0L) {
            currentStartTime = 0
            endTime = data.duration
        } else {
            if (data.duration == 0L) {
                data.duration = endTime
            }
        }

        invalidate()
    }

    /**
     * Sets the window directly by start and length, with no clamping to the duration or to
     * minTrimDuration. With redraw false the caller can batch changes, but the fade setters still
     * invalidate when their value changes.
     */
    fun setRange(startMillis: Long, duration: Long, fadeIn: Boolean, fadeOut: Boolean, redraw: Boolean = true) {
        currentStartTime = startMillis
        endTime = startMillis + duration
        this.fadeIn = fadeIn
        this.fadeOut = fadeOut
        if (redraw) invalidate()
    }

    @Suppress("KotlinConstantConditions")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = waveData

        // Without data, only the empty track, a window spanning the full track, the handles and
        // the optional loading line are drawn.
        if (data == null) {
            canvas.drawRoundRect(waveRect, cornerRadius, cornerRadius, backgroundPaint)
            trimRect.left = handleWidth
            trimRect.right = waveWidth + handleWidth
            touchRect.left = trimRect.left - handleWidth
            touchRect.right = trimRect.right - handleWidth
            if (trimRect.width() != 0f) {
                canvas.drawRect(trimRect, trimPaint)
                trackRect.right = trimRect.left
                trackRect.left = trackRect.right - handleWidth
                canvas.drawBitmap(leftHandleBitmap, null, trackRect, null)
                trackRect.left = trimRect.right
                trackRect.right = trackRect.left + handleWidth
                canvas.drawBitmap(rightHandleBitmap, null, trackRect, null)
            }
            drawLoadingBar(canvas)
            return
        }

        canvas.drawRoundRect(waveRect, cornerRadius, cornerRadius, backgroundPaint)

        // The window edges are recomputed from the times on every frame, so any change to the
        // range only needs an invalidate.
        trimRect.left = toX(currentStartTime)
        trimRect.right = toX(endTime)
        touchRect.left = trimRect.left - handleWidth
        touchRect.right = trimRect.right - handleWidth
        if (trimRect.width() != 0f) {
            canvas.drawRect(trimRect, trimPaint)
        }

        // The fade curves are drawn before the waveform copies, so the waveform appears on top of
        // them.
        if (fadeIn) drawLeftCurve(canvas)
        if (fadeOut) drawRightCurve(canvas)

        // Skipped until onSizeChanged has created the bitmap. A new file is rendered over its full
        // duration after the bitmap is cleared to transparent, and the callback passes any
        // reported error to ErrorLog.
        waveCanvas?.let {
            if (!waveDirty) {
                waveDirty = true
                it.drawColor(0)
                audioWaveRenderer.drawWave(
                    it,
                    data,
                    waveSourceRect,
                    0L,
                    data.duration,
                    255,
                )
                { throwable ->
                    ErrorLog.logError(throwable)
                }
            }

            // First the whole waveform at the dim alpha, then the window's columns again at the
            // highlight alpha, stretched into trimRect.
            wavePaint.alpha = dimAlpha
            canvas.drawBitmap(waveBitmap!!, waveRect.left, waveRect.top, wavePaint)

            wavePaint.alpha = highlightAlpha
            waveSrcRect.set(
                touchRect.left.toInt(),
                0,
                touchRect.right.toInt(),
                waveBitmap!!.height,
            )

            canvas.drawBitmap(waveBitmap!!, waveSrcRect, trimRect, wavePaint)
        }

        if (trimRect.width() != 0f) {
            if (showTrimEdges) {
                // The edges are 2dp white bars along the track's top and bottom, reaching 2dp past
                // each side of the window.
                val edgeRect = RectF()
                edgeRect.top = trackRect.top
                edgeRect.bottom = edgeRect.top + toPx(2f)
                edgeRect.left = trimRect.left - toPx(2f)
                edgeRect.right = trimRect.right + toPx(2f)
                val edgePaint = Paint()
                edgePaint.color = Color.WHITE
                edgePaint.strokeCap = Paint.Cap.SQUARE
                edgePaint.strokeWidth = toPx(2f)
                canvas.drawRect(edgeRect, edgePaint)

                edgeRect.bottom = trackRect.bottom
                edgeRect.top = edgeRect.bottom - toPx(2f)
                canvas.drawRect(edgeRect, edgePaint)
            }

            // The left handle sits just outside the window's left edge and the right handle just
            // outside its right edge.
            trackRect.right = trimRect.left
            trackRect.left = trackRect.right - handleWidth
            canvas.drawBitmap(leftHandleBitmap, null, trackRect, null)

            trackRect.left = trimRect.right
            trackRect.right = trackRect.left + handleWidth
            canvas.drawBitmap(rightHandleBitmap, null, trackRect, null)
        }

        // The playhead is clamped to the window in pixels, in case seekTime lies outside the
        // current range.
        var ptx = toX(seekTime)

        ptx = maxOf(ptx, trimRect.left)
        ptx = minOf(ptx, trimRect.right)

        canvas.drawLine(
            ptx,
            sectionRect.top + toPx(1f),
            ptx,
            sectionRect.bottom - toPx(1f),
            playheadPaint,
        )

        // The total duration is right-aligned durationTextRightMargin in from the view's right
        // edge, with its baseline one text height below durationOffset.
        canvas.drawText(getDurationText(), viewWidth - durationTextRightMargin, durationOffset + durationPaint.textSize, durationPaint)

        if (showSelectionDuration) {
            // The selection length comes from the window's pixel width. The short format replaces
            // the full one when a label starting 4dp inside the left edge would run past
            // trimRect.right + handleWidth.
            val selectionDuration = toTime(trimRect.right - handleWidth - (trimRect.left - handleWidth))
            val fullTime = StringUtils2.formatSecondsFull(selectionDuration)
            val rect = Rect()
            tickPaint.getTextBounds(fullTime, 0, fullTime.length, rect)
            val left = trimRect.left + toPx(4f)
            val textWidth = rect.width()
            canvas.drawText(
                if (left + textWidth > trimRect.right + handleWidth) StringUtils2.formatSecondsShort(selectionDuration) else fullTime,
                left,
                trimRect.bottom - toPx(5f),
                tickPaint,
            )
        }

        // trackRect still holds the right handle here, so the indicator sits 12dp to its right.
        // The listener gets a point 26dp past the indicator and a flag that is true when the
        // window is narrower than the track.
        sectionIndicatorRect.left = trackRect.right + toPx(12f)
        sectionIndicatorRect.right = sectionIndicatorRect.left + toPx(24f)
        sectionIndicatorRect.top = trimRect.top + toPx(14f)

        sectionMoveDrawListener?.invoke(
            sectionIndicatorRect.right + toPx(26f),
            sectionIndicatorRect.top,
            waveWidth != trimRect.width(),
        )

        // During a drag, the listener gets the time under the dragged element in two formats plus
        // an x for the label. With no drag it gets empty text and false, so the label can be
        // hidden.
        when (touchTarget) {
            TouchTarget.RIGHT_TRIM -> {
                val rightTrimTime = toTime(trimRect.right - handleWidth)
                val labelX = if (labelMode == 0) (waveRect.right + waveRect.left) / 2 else trimRect.right

                noticeDrawListener?.invoke(
                    StringUtils2.formatSecondsFull(rightTrimTime),
                    StringUtils2.formatSecondsLong(rightTrimTime),
                    true,
                    labelX,
                )
            }

            TouchTarget.LEFT_TRIM -> {
                val leftTrimTime = toTime(trimRect.left - handleWidth)
                val labelX = if (labelMode == 0) (waveRect.right + waveRect.left) / 2 else trimRect.left - handleWidth

                noticeDrawListener?.invoke(
                    StringUtils2.formatSecondsFull(leftTrimTime),
                    StringUtils2.formatSecondsLong(leftTrimTime),
                    true,
                    labelX,
                )
            }

            TouchTarget.SEEK -> {
                val labelX = if (labelMode == 0) (waveRect.right + waveRect.left) / 2 else ptx - handleWidth / 2

                noticeDrawListener?.invoke(
                    StringUtils2.formatSecondsFull(seekTime),
                    StringUtils2.formatSecondsLong(seekTime),
                    true,
                    labelX,
                )
            }

            else -> noticeDrawListener?.invoke("", "", false, 0f)
        }
    }

    @Suppress("KotlinConstantConditions")
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // For example, a 1080px view with 48px handles gives a waveWidth of 984.
        viewWidth = width
        waveWidth = viewWidth - (handleWidth * 2f)

        waveRect.bottom = waveRect.top + toPx(52f)
        waveRect.left = handleWidth
        waveRect.right = viewWidth - handleWidth

        // Rebuilds the bitmap at waveRect's size (52dp tall) and renders any loaded data at once.
        waveBitmap = Bitmap.createBitmap(
            waveRect.width().toInt(),
            waveRect.height().toInt(),
            Bitmap.Config.ARGB_8888,
        )
        waveCanvas = Canvas(waveBitmap!!)
        waveSourceRect.set(0f, 0f, waveBitmap!!.width.toFloat(), waveBitmap!!.height.toFloat())

        val data = waveData
        if (data != null) {
            // Marks the freshly rendered bitmap as current so onDraw doesn't render it a second
            // time; with no data the flag stays false.
            waveDirty = true

            audioWaveRenderer.drawWave(
                waveCanvas!!,
                data,
                waveSourceRect,
                0L,
                data.duration,
                255,
            )
            { throwable ->
                ErrorLog.logError(throwable)
            }
        } else {
            waveDirty = false
        }

        trimRect.bottom = waveRect.bottom

        trimRect.left = toX(currentStartTime)
        trimRect.right = toX(endTime)
        touchRect.bottom = waveRect.bottom
        touchRect.left = toX(currentStartTime) - handleWidth
        touchRect.right = toX(endTime) + handleWidth
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored until data is loaded. After that, true is returned for most events,
        // so the view keeps receiving the gesture.
        val waveData = waveData ?: return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x

                // The hit areas are each handle's strip just outside the window, then a 20px band
                // on either side of the playhead. The handles are tested first, so they win where
                // they overlap the band. A hit stops the parent from intercepting and tells
                // playListener that a drag began; the second argument tells trims apart from
                // seeks.
                val leftX = toX(currentStartTime) - handleWidth
                val rightX = toX(endTime) + handleWidth
                val ptx = toX(seekTime)

                when {
                    lastTouchX in leftX..trimRect.left -> {
                        touchTarget = TouchTarget.LEFT_TRIM
                        parent.requestDisallowInterceptTouchEvent(true)
                        playListener?.invoke(false, true, -1L)
                    }
                    lastTouchX <= rightX && lastTouchX >= trimRect.right -> {
                        touchTarget = TouchTarget.RIGHT_TRIM
                        parent.requestDisallowInterceptTouchEvent(true)
                        playListener?.invoke(false, true, -1L)
                    }
                    lastTouchX in ptx - 20..ptx + 20 -> {
                        touchTarget = TouchTarget.SEEK
                        parent.requestDisallowInterceptTouchEvent(true)
                        playListener?.invoke(false, false, -1L)
                    }
                    else -> {
                        // A press on nothing becomes a tap, which ACTION_UP turns into a seek.
                        lastTouchX = -1f
                        touchTarget = TouchTarget.NONE
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchTarget == TouchTarget.NONE) return false
                // Data shorter than minTrimDuration can't be trimmed or scrubbed at all.
                if (waveData.duration < minTrimDuration) return false

                // Drags work in deltas from the previous event, not from the press point.
                val distanceX = event.x - lastTouchX
                lastTouchX = event.x

                // The start is clamped to 0 and to at least minTrimDuration before the end, and
                // the playhead is pushed along if the start passes it. With end 10,000 and a
                // minimum of 500, a start dragged to 9,800 becomes 9,500.
                if (touchTarget == TouchTarget.LEFT_TRIM) {
                    currentStartTime += toTime(distanceX)
                    if (currentStartTime < 0L) {
                        currentStartTime = 0L
                    } else if (endTime - currentStartTime < minTrimDuration) {
                        currentStartTime = endTime - minTrimDuration
                    }
                    if (seekTime < currentStartTime) {
                        seekTime = currentStartTime
                    }
                } else if (touchTarget == TouchTarget.RIGHT_TRIM) {
                    // The end is clamped to the data's duration and to at least minTrimDuration
                    // after the start, and it pulls the playhead back if it passes it.
                    endTime += toTime(distanceX)
                    if (endTime > waveData.duration) {
                        endTime = waveData.duration
                    } else if (endTime - currentStartTime < minTrimDuration) {
                        endTime = currentStartTime + minTrimDuration
                    }

                    if (seekTime > endTime) {
                        seekTime = endTime
                    }
                } else if (touchTarget == TouchTarget.SEEK) {
                    // The playhead moves by the delta, stays inside the window and non-negative,
                    // and each intermediate value goes to the listener.
                    seekTime += toTime(distanceX)
                    if (seekTime < currentStartTime) {
                        seekTime = currentStartTime
                    }
                    if (seekTime > endTime) {
                        seekTime = endTime
                    }
                    seekTime = maxOf(0, seekTime)
                    continuousSeekListener?.invoke(false, seekTime)
                }

                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                // Releases the parent's intercept and reports the final state: a trim goes to
                // trimListener with a flag for which edge moved, and a playhead drag goes to
                // playListener and continuousSeekListener with the final time.
                when (touchTarget) {
                    TouchTarget.LEFT_TRIM -> {
                        parent.requestDisallowInterceptTouchEvent(false)

                        trimListener?.invoke(currentStartTime, endTime, true)
                        playListener?.invoke(true, true, -1L)
                    }

                    TouchTarget.RIGHT_TRIM -> {
                        parent.requestDisallowInterceptTouchEvent(false)

                        trimListener?.invoke(currentStartTime, endTime, false)
                        playListener?.invoke(true, true, -1L)
                    }

                    TouchTarget.SEEK -> {
                        parent.requestDisallowInterceptTouchEvent(false)

                        playListener?.invoke(true, false, seekTime)
                        continuousSeekListener?.invoke(true, seekTime)
                    }

                    TouchTarget.NONE -> {
                        // The tapped time is the x minus the left inset. Taps outside the window
                        // are ignored, and the early returns skip the reset below without harm,
                        // because the target is already NONE.
                        var ptx = toTime(event.x - handleWidth)

                        if (ptx > endTime) return true

                        if (ptx < currentStartTime) return true

                        seekTime = ptx

                        seekListener?.invoke(seekTime)
                        seekSubject.onNext(seekTime)
                    }
                }

                touchTarget = TouchTarget.NONE
            }
        }
        return true
    }

    /**
     * seekListener fires only for taps, and playListener at the start and end of drags.
     * trimListener fires once per finished trim drag. noticeDrawListener and
     * sectionMoveDrawListener fire on every frame that has data.
     */
    var seekListener: ((timeInMillis: Long) -> Unit)? = null
    var playListener: ((playFromTheStart: Boolean?, isRangeChanging: Boolean, timeInMillis: Long) -> Unit)? = null
    var trimListener: ((startTime: Long, endTime: Long, isDragLeft: Boolean) -> Unit)? = null
    var noticeDrawListener: ((left: String?, center: String, isDraw: Boolean, x: Float) -> Unit)? = null
    var sectionMoveDrawListener: ((y: Float, height: Float, isDraw: Boolean) -> Unit)? = null

    @Suppress("unused")
    fun setRendererColorAndAlpha(color: Int, alpha: Int) {
        // Neither resets waveDirty nor invalidates, so the cached waveform bitmap stays as it is
        // until a new file or a size change renders it again.
        audioWaveRenderer.setColorAndAlpha(color, alpha)
    }

    fun setTimeline(timeline: Long) {
        // Playback updates are ignored during a drag so they can't fight the gesture; otherwise
        // the playhead is clamped into the window.
        if (touchTarget != TouchTarget.NONE) return

        if (timeline < currentStartTime) {
            seekTime = currentStartTime
        } else if (timeline > endTime) {
            seekTime = endTime
        } else {
            seekTime = timeline
        }
        invalidate()
    }
}
