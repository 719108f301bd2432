/*
 * Draws one clip on a multi-row timeline and answers hit and overlap queries about it. Subclasses
 * supply the thumbnail and the inner content. drawClip converts the clip's offset-adjusted times
 * to x through the adapter, and takes y from its track or, while the clip is held, from
 * layerIndex. It stores the result in bounds, which clipWidth and computeBarPositions read
 * afterwards. A trim drag is previewed by adding trimPosition to one edge, with startTime and
 * endTime left unchanged. Bar bitmaps, paints and the scratch rectangle live in the companion and
 * are shared by every instance.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.fendezo.vitacn.R

/**
 * itemIndex identifies the clip in the pair checks, so a clip is never adjacent to or intersecting
 * itself.
 */
abstract class TrimClipRenderer(
    val context: Context,
    val itemIndex: Int,
    val type: TrimType,
    source: TrimSource,
    val adapter: EditorMenuState,
) {
    var source: TrimSource = source
        private set
    var originTime: Long = 0L
    var anchorTime: Long = 0L
    var offset: Long = 0L
    var layerIndex: Int? = null
    var startTime = 0L
    var overlapping: Boolean = false
    var shifted: Boolean = false
    var pendingStart: Long? = null
    var pendingEndValue: Long? = null
    /**
     * Going back to NAN drops any pending start or end value, so a finished drag leaves nothing
     * behind for the next one.
     */
    var trimMode: TimelineNavigator3.DragMode = TimelineNavigator3.DragMode.NAN
        set(value) {
            if (value == TimelineNavigator3.DragMode.NAN) {
                pendingStart = null
                pendingEndValue = null
            }

            field = value
        }

    var trimPosition: Int = 0
        set(value) {
            // The hook runs before the assignment, so it gets the previous value in oldPosition
            // and the mode that is current at that moment.
            onTrimChanged(field, value, this.trimMode)
            field = value
        }

    /**
     * Filled only by drawClip, so clipWidth and computeBarPositions report the geometry of the
     * last draw; before the first draw the rectangle is empty and the width is 0.
     */
    private val bounds = RectF()
    private val fillPaint = Paint()

    val clipWidth: Float
        get() = bounds.width()

    // 왼쪽 바 이미지가 아직 없으면 기본 폭(22dp)
    val barWidth: Int
        get() = leftBarBitmap?.width ?: 22.dpToPxFloat(StuckyiApplication.getContext()).toInt()

    open fun onTrimChanged(oldPosition: Int, newPosition: Int, trimMode: TimelineNavigator3.DragMode) {

    }

    /**
     * trimMode is cleared before trimPosition, so the onTrimChanged call caused by the zeroing
     * receives NAN as the mode.
     */
    fun reset() {
        offset = 0L
        layerIndex = null
        trimMode = TimelineNavigator3.DragMode.NAN
        trimPosition = 0
        highlighted = false
        overlapping = false
    }

    var endTime = 0L
    open fun drawFrame(canvas: Canvas, scrollOffset: Int, bounds: RectF) {
        // The lines sit half a stroke outside bounds, so the stroke lies fully outside the filled
        // rectangle instead of covering its edge.
        val lineTop = bounds.top - strokePaint.strokeWidth / 2f
        val lineBottom = bounds.bottom + strokePaint.strokeWidth / 2f
        canvas.drawLine(bounds.left, lineTop, bounds.right, lineTop, strokePaint)
        canvas.drawLine(bounds.left, lineBottom, bounds.right, lineBottom, strokePaint)

        // The bar bitmaps are decoded on the first highlighted draw and then kept in the companion
        // for all clips.
        if (leftBarBitmap == null) {
            leftBarBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_common_layer_bar)
        }

        if (rightBarBitmap == null) {
            rightBarBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_common_layer_bar_2)
        }

        val leftBar = leftBarBitmap ?: return
        val rightBar = rightBarBitmap ?: return

        // The bars reach one full stroke above and below bounds, which covers the outer edge of
        // the frame lines.
        scratchRect.top = bounds.top - strokePaint.strokeWidth
        scratchRect.bottom = bounds.bottom + strokePaint.strokeWidth
        scratchRect.right = bounds.left
        scratchRect.left = scratchRect.right - leftBar.width
        canvas.drawBitmap(leftBar, null, scratchRect, null)

        scratchRect.left = bounds.right
        scratchRect.right = scratchRect.left + rightBar.width
        canvas.drawBitmap(rightBar, null, scratchRect, null)
    }

    /**
     * Call this only after drawFrame has run at least once, because it reads the bar bitmaps with
     * !!. It returns the outer x of the chosen bar and the top y of the bars.
     */
    fun computeBarPositions(isLeft: Boolean): Pair<Int, Int> {
        val sideX = if (isLeft) {
            bounds.left - leftBarBitmap!!.width
        } else {
            bounds.right + rightBarBitmap!!.width
        }
        val barY = bounds.top - strokePaint.strokeWidth

        return Pair(sideX.toInt(), barY.toInt())
    }

    abstract val thumbnail: Bitmap?

    fun drawTrackBackground(canvas: Canvas, scrollOffset: Int) {
        // Example at density 1: track 2 gives rowTop 72, so scrollOffset 10 and topOffset 4 give a
        // top of 66 and a bottom of 98. The rectangle then spans 64 to 100, and the thumbnail
        // spans y 73 to 91 and x 14 to 32.
        var backgroundTop = rowTop - scrollOffset + topOffset.toInt()
        var backgroundBot = rowTop + trackPadding - scrollOffset + topOffset.toInt()

        val backgroundRect = Rect(0, backgroundTop - dividerWidthHalf / 2, minWidth, backgroundBot + dividerWidthHalf / 2)
        canvas.drawRect(backgroundRect, backgroundPaint)

        val bitmap = this.thumbnail
        if (bitmap != null) {
            val thumbTop = backgroundTop + frameInset
            val thumbLeft = thumbnailBoxInset
            val thumbRight = thumbnailBoxInset + thumbnailWidth
            val thumbBot = backgroundBot - frameInset
            val thumbRect = Rect(thumbLeft, thumbTop, thumbRight, thumbBot)
            canvas.drawBitmap(bitmap, null, thumbRect, null)
        }
    }

    fun containsPoint(time: Long, row: Int): Boolean =
        containsTime(time)
                && containsRow(row)

    /**
     * Both ends are inclusive, so the boundary row between two tracks matches both of them. The
     * check uses rowTop even while layerIndex is set.
     */
    fun containsRow(row: Int) = rowTop <= row && row <= rowTop + handleSpacing

    /**
     * Uses the raw times. containsVisibleTime below uses the times shifted by offset.
     */
    fun containsTime(time: Long) = startTime <= time && time <= endTime

    fun containsVisibleTime(time: Long) = visibleStart <= time && time <= visibleEnd

    fun isInRange(start: Long, end: Long, top: Int, bottom: Int): Boolean {
        // 레이어로 들고 있는 블럭은 레이어 기준 위치
        val rowStart = layerIndex?.let { it * handleSpacing } ?: rowTop
        return endTime >= start
                && startTime < end
                && rowStart + handleSpacing >= top
                && rowStart < bottom
    }

    // 상대 블럭의 레이어(없으면 트랙)가 이 블럭의 트랙과 같은지
    private fun sharesLayer(clipRenderer: TrimClipRenderer): Boolean =
        clipRenderer.layerIndex?.let { track == it }
            ?: (clipRenderer.track == track)

    // 두 프레임 이내로 붙어 있는지
    fun isAdjacentTo(clipRenderer: TrimClipRenderer): Boolean =
        clipRenderer.itemIndex != itemIndex
                && sharesLayer(clipRenderer)
                && startTime < clipRenderer.endTime
                && ((-2 * TrimConstant.ONE_FRAME_DURATION) <= visibleEnd - clipRenderer.visibleStart
                && visibleEnd - clipRenderer.visibleStart <= (2 * TrimConstant.ONE_FRAME_DURATION)
                || (-2 * TrimConstant.ONE_FRAME_DURATION) <= visibleEnd - clipRenderer.startTime
                && visibleEnd - clipRenderer.startTime <= (2 * TrimConstant.ONE_FRAME_DURATION))

    fun drawClip(canvas: Canvas, scrollX: Int) {
        // X 좌표: 시간 → pixel
        var left = adapter.getScaleAt(visibleStart).toFloat()        // 왼쪽
        var right = adapter.getScaleAt(visibleEnd).toFloat()          // 오른쪽

        // Y 좌표: layerIndex가 설정되면 track 무시하고 레이어 기준
        val adjustedTop: Float
        val adjustedBot: Float
        if (layerIndex != null) {
            // 블럭을 들고 있는 상태: 레이어 기준
            val layerTop = (layerIndex!! * handleSpacing).toFloat()
            // scrollX is subtracted from the vertical positions here.
            adjustedTop = layerTop - scrollX
            adjustedBot = layerTop + trackPadding - scrollX
        } else {
            // 정상 상태: rowTop 기준
            val rowTopF = rowTop.toFloat()
            adjustedTop = rowTopF - scrollX
            adjustedBot = rowTopF + trackPadding - scrollX
        }

        // During a drag only the dragged edge moves by trimPosition pixels. For example, a
        // LEFT_TRIM of -20 widens the clip 20 pixels to the left.
        when (trimMode) {
            TimelineNavigator3.DragMode.LEFT_TRIM -> {
                left += trimPosition
            }

            TimelineNavigator3.DragMode.RIGHT_TRIM -> {
                right += trimPosition
            }

            else -> Unit
        }

        if (shifted) {
            // A shift moves only the left edge right, so the clip gets narrower instead of
            // sliding.
            left += shiftOffset
        }

        // overlap 체크
        fillPaint.color = if (overlapping) ColorConstant.OVERLAP_COLOR else this.color

        bounds.left = left
        bounds.right = right
        bounds.top = adjustedTop + topOffset
        bounds.bottom = adjustedBot + topOffset

        fillPaint.alpha = this.alpha
        // A highlighted clip gets square corners so that the frame and bars line up with the
        // edges.
        val cornerRadius: Float = if (highlighted) 0f else strokeInset
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        drawContent(canvas, bounds)

        // 테두리 highlight (레이어 상태일 때는 테두리 생략)
        if (highlighted && layerIndex == null) {
            drawFrame(canvas, scrollX, bounds)
        }
    }

    fun isIntersecting(clipRenderer: TrimClipRenderer): Boolean =
        clipRenderer.itemIndex != itemIndex
                && sharesLayer(clipRenderer)
                && (containsTime(clipRenderer.visibleStart)
                || containsTime(clipRenderer.visibleEnd)
                || clipRenderer.containsVisibleTime(startTime)
                || clipRenderer.containsVisibleTime(endTime))

    var track: Int = 0
        set(value) {
            // Example: track 3 at density 1 gives rowTop 108. rowTop is only ever written here.
            rowTop = (handleSpacing * value)
            field = value
        }
    private var rowTop: Int = 0

    var highlighted = false
    var color = 0

    protected val alpha: Int
        get() = if (highlighted && layerIndex != null) 127 else 255

    abstract fun drawContent(canvas: Canvas, bounds: RectF)

    protected fun ellipsizeText(text: String, maxWidth: Float, textPaint: TextPaint): String =
        if (textPaint.measureText(text) > maxWidth) {
            TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END).toString()
        } else {
            text
        }

    val visibleStart: Long
        get() = (startTime - offset)

    val visibleEnd: Long
        get() = (endTime - offset)

    companion object {
        private var leftBarBitmap: Bitmap? = null
        private var rightBarBitmap: Bitmap? = null

        // Each row is 36dp apart while a clip is 32dp tall, which leaves a 4dp gap between rows.
        val handleSpacing by lazy { 36.dpToPxFloat(StuckyiApplication.getContext()).toInt() }
        val trackPadding by lazy { 32.dpToPxFloat(StuckyiApplication.getContext()).toInt() }

        protected val strokeInset by lazy { 2.dpToPxFloat(StuckyiApplication.getContext()) }
        private val lineGapBase by lazy { 3.dpToPxFloat(StuckyiApplication.getContext()) }
        protected val cornerRadiusOffset by lazy { 4.dpToPxFloat(StuckyiApplication.getContext()) }
        private val thumbnailBoxInset by lazy { 14.dpToPxFloat(StuckyiApplication.getContext()).toInt() }
        private val frameInset by lazy { 7.dpToPxFloat(StuckyiApplication.getContext()).toInt() }
        private val thumbnailWidth by lazy { 18.dpToPxFloat(StuckyiApplication.getContext()).toInt() }
        private val dividerWidthHalf by lazy { 4.dpToPxFloat(StuckyiApplication.getContext()).toInt() }
        // Unlike the lazy sizes, this paint reads the application context as soon as the companion
        // is first used.
        private val strokePaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 2.dpToPxFloat(StuckyiApplication.getContext())
        }
        private val backgroundPaint = Paint().apply {
            color = Color.parseColor("#111111")
            alpha = 229
        }
        // Reused on every drawFrame call by all clips, so it holds no state between calls.
        private val scratchRect = RectF()
        // Reading cornerRadiusOffset here forces its lazy value when the companion is initialised.
        val topOffset: Float = cornerRadiusOffset
        val shiftOffset: Float = cornerRadiusOffset
        val minWidth: Int = DensityUtils.dpToPxInt(46.0f)
    }
}
