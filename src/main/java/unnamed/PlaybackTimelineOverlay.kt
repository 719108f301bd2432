/*
 * Draws a horizontal playback timeline onto a Canvas: a row of alternating bright and dim tick
 * marks that shifts with the current time, with previous and next icons at either end. Every
 * timing and layout value is read from the supplied PlaybackState on each draw and each hit test.
 * The owner calls draw to render and calls hitTestPrev and hitTestNext for touches. The same
 * isAtStart and isAtEnd checks both grey out the icons and make the hit tests return false.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF

import com.quavetia.stuckyi.StuckyiApplication.Companion.appContext
import com.quavetia.stuckyi.extension.dpToPx
import com.fendezo.vitacn.R

class PlaybackTimelineOverlay(
    private val context: Context,
    private val playbackState: PlaybackState,
) {

    /**
     * Geometry in pixels: width and height of the mark, marginLeft as the horizontal step between
     * neighbouring ticks (or the icon inset), marginBottom as the lift above the baseline, plus an
     * ARGB colour.
     */
    private data class UiInfo(
        val width: Float,
        val height: Float,
        val marginLeft: Float,
        val marginBottom: Float,
        val color: Int,
    )

    /**
     * Queried on every draw and hit test; pixelScale and totalDuration set the tick spacing, and
     * the edge and time values place the row and decide whether each icon is enabled.
     */
    interface PlaybackState {
        fun getPixelScale(): Long
        fun getTotalDuration(): Long
        fun getCurrentTime(): Long
        fun getLeftEdge(): Int
        fun getRightEdge(): Int
        fun getStartTime(): Long
        fun getEndTime(): Long
    }

    /**
     * Icons are decoded once per instance; layout and hit areas use the 20 dp button sizes below,
     * not the bitmaps' own dimensions.
     */
    private val nextIcon: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.btn_common_frame_next,
    )
    private val prevIcon: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.btn_common_frame_prev,
    )

    /**
     * Scratch rectangle overwritten by drawTicks and both hit tests; its contents only mean
     * something right after each set call.
     */
    private var clipBounds = RectF(0f, 0f, 0f, 0f)

    /**
     * SRC_IN keeps the icon's alpha shape and fills it with translucent white, so an icon drawn
     * with this filter looks greyed out.
     */
    private val tintFilter: ColorFilter = PorterDuffColorFilter(
        Color.parseColor("#33ffffff"),
        PorterDuff.Mode.SRC_IN,
    )

    /**
     * Values are converted from dp once, through the application context, when the companion is
     * first initialised.
     */
    companion object {
        private val nextButtonSize = 20f.dpToPx(appContext)
        private val prevButtonSize = 20f.dpToPx(appContext)

        // Both tick styles step by 13 dp; with the 20 dp baseline a dim tick spans y 10 to 14 dp
        // and a bright one y 9 to 15 dp.
        private val dimTickStyle = UiInfo(
            1f.dpToPx(appContext),
            4f.dpToPx(appContext),
            13f.dpToPx(appContext),
            6f.dpToPx(appContext),
            Color.parseColor("#33ffffff"),
        )

        private val brightTickStyle = UiInfo(
            1f.dpToPx(appContext),
            6f.dpToPx(appContext),
            13f.dpToPx(appContext),
            5f.dpToPx(appContext),
            Color.parseColor("#99ffffff"),
        )

        private val prevButtonLayout = UiInfo(
            20f.dpToPx(appContext),
            20f.dpToPx(appContext),
            3f.dpToPx(appContext),
            0f,
            0,
        )

        private val tickBaseline = 20f.dpToPx(appContext)
    }

    private val dimPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = dimTickStyle.color
        }
    }

    private val brightPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = brightTickStyle.color
        }
    }

    private val overlayPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    // Draws ticks outward from the playhead in both directions, alternating bright and dim styles.
    private fun drawTicks(canvas: Canvas, startX: Float, endX: Float, currentTime: Long) {
        val baseY = tickBaseline
        val pixelScale = playbackState.getPixelScale()
        val totalDuration = playbackState.getTotalDuration()

        // Example: pixelScale 100 and totalDuration 200000 give distance 100 / 200000 * 33333 * 2
        // ≈ 33.33; with currentTime 50 the remainder ≈ 16.67, divided by 100 gives ≈ 0.17 px, so
        // offset sits that far left of getRightEdge.
        val distance = pixelScale.toFloat() / totalDuration * 33333 * 2
        val offset: Float = (playbackState.getRightEdge() - (currentTime % distance / pixelScale))
        var currentPos = offset
        var index = 0
        var currentWidth: Float = brightTickStyle.width
        // Moves left by half a tick width so the centre tick is centred on offset.
        currentPos -= currentWidth * 0.5F


        // Center tick
        clipBounds.set(
            currentPos,
            baseY - brightTickStyle.marginBottom - brightTickStyle.height,
            currentPos + brightTickStyle.width,
            baseY - brightTickStyle.marginBottom
        )

        canvas.drawRect(clipBounds, brightPaint)

        // index is incremented before the parity test, so the first neighbour is dim, the next
        // bright, and so on; each step moves 13 dp left and stops before crossing startX.
        while (currentPos >= startX) {
            val style: UiInfo
            val stylePaint: Paint
            if (++index % 2 == 0) {
                style = brightTickStyle
                stylePaint = brightPaint
            } else {
                style = dimTickStyle
                stylePaint = dimPaint
            }
            currentPos -= style.marginLeft
            if (currentPos < startX) {
                break
            }
            clipBounds.set(
                currentPos,
                baseY - style.marginBottom - style.height,
                currentPos + style.width,
                baseY - style.marginBottom
            )
            canvas.drawRect(clipBounds, stylePaint)
        }

        var rightIndex = 0
        currentPos = offset
        var rightWidth: Float = brightTickStyle.width
        currentPos -= rightWidth * 0.5F
        // Restarts from offset and repeats the alternation rightward, bounded by the canvas width
        // minus the next button's width.
        while (currentPos <= canvas.getWidth() - endX) {
            val style: UiInfo
            val stylePaint: Paint
            if (++rightIndex % 2 == 0) {
                style = brightTickStyle
                stylePaint = brightPaint
            } else {
                style = dimTickStyle
                stylePaint = dimPaint
            }
            currentPos += style.marginLeft
            if (currentPos > canvas.getWidth() - endX) {
                break
            }
            clipBounds.set(
                currentPos,
                baseY - style.marginBottom - style.height,
                currentPos + style.width,
                baseY - style.marginBottom
            )
            canvas.drawRect(clipBounds, stylePaint)
        }
    }

    /**
     * True once the current time is within 33333 of getEndTime; the next icon is then greyed and
     * hitTestNext returns false.
     */
    private fun isAtEnd(): Boolean {
        return (playbackState.getEndTime() - 33333L) < playbackState.getCurrentTime()
    }

    /**
     * True while the current time is less than 11111 past getStartTime; the prev icon is then
     * greyed and hitTestPrev returns false.
     */
    private fun isAtStart(): Boolean {
        return (playbackState.getStartTime() + 11111L) > playbackState.getCurrentTime()
    }

    fun draw(canvas: Canvas) {
        val startX = prevButtonSize
        val endX = nextButtonSize

        drawTicks(canvas, startX, endX, playbackState.getCurrentTime())

        var paint: Paint? = null

        // A null paint draws the bitmap unfiltered, so the filter left set on overlayPaint never
        // affects an untinted icon.
        if (isAtStart()){
            paint = overlayPaint
            paint.setColorFilter(tintFilter)
        }
        canvas.drawBitmap(
            prevIcon,
            prevButtonLayout.marginLeft,
            0f,
            paint
        )

        paint = null
        if (isAtEnd()) {
            paint = overlayPaint
            paint.setColorFilter(tintFilter)
        }
        // Right-aligned with the same 3 dp inset as the prev icon: x = canvas width − 20 dp − 3
        // dp.
        canvas.drawBitmap(
            nextIcon,
            canvas.getWidth() - endX - prevButtonLayout.marginLeft,
            0f,
            paint
        )
    }

    /**
     * Touch area is 1.5 times the 20 dp icon (30 dp square) plus the 3 dp inset, and it ends at
     * getLeftEdge, not at the canvas width.
     */
    fun hitTestNext(x: Float, y: Float): Boolean {
        if (isAtEnd()) return false
        val leftEdge = playbackState.getLeftEdge().toFloat()
        val scale = 1.5f

        val endX = (nextButtonSize * scale).toFloat()
        clipBounds.set(
            leftEdge - endX - prevButtonLayout.marginLeft,
            0f,
            leftEdge,
            endX
        )
        return clipBounds.contains(x, y)
    }

    /**
     * Touch area spans x 0 to 33 dp (3 dp inset plus 30 dp) and y 0 to 30 dp from the top-left
     * corner.
     */
    fun hitTestPrev(x: Float, y: Float): Boolean {
        if (isAtStart()) return false
        val scale = 1.5f
        val startX = prevButtonLayout.marginLeft

        val endX = startX + (prevButtonSize * scale)
        clipBounds.set(0f, 0f, endX, prevButtonSize * scale)
        return clipBounds.contains(x, y)
    }
}
