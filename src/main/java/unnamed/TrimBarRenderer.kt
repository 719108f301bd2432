/*
 * Draws the selection overlay for the chosen clip on an editor timeline and handles taps and
 * releases on its trim handles. The overlay is a dimmed band, trim handle bitmaps, border lines,
 * an optional waveform, and a duration or filter label; other clips get motion badges. The
 * renderer reads selection, drag and scroll state through Adapter and writes selection and trim
 * side back through it. updateLayout sets the vertical bounds of every rect and text baseline, and
 * draw sets trimRect's horizontal bounds, which drawTrim and drawTextIfVisible then reuse. In a
 * gesture, onSingleTap picks a trim side, and onTouchUp applies the accumulated trim delta and
 * resets the drag state.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineDrawData
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.common.view.navigator.TrackType2
import com.quavetia.stuckyi.extension.formatDurationShort
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R
import kotlin.math.abs

/**
 * Holds no timeline state of its own apart from cached geometry; selection, drag distance and trim
 * delta are all read from and written to the adapter on each call.
 */
internal class TrimBarRenderer(private val context: Context, override val adapter: Adapter) : Renderer<TrimBarRenderer.Adapter> {

    companion object {

        /**
         * Lets the overlay callback in drawTrim reach the private drawTextIfVisible; drawTrim
         * passes its own instance as trimBarRenderer.
         */
        fun drawTextAt(trimBarXPix: Float, trimBarRenderer: TrimBarRenderer, label: String, canvas: Canvas, playStarXPix: Float) {
            trimBarRenderer.drawTextIfVisible(trimBarXPix, trimBarRenderer, label, canvas, playStarXPix)
        }
    }

    /**
     * Right-aligned, so the x passed to drawText is the label's right edge; drawTextIfVisible
     * depends on this when it measures the label leftward.
     */
    private val timePaint = Paint()
    private val filterRect = RectF()
    private val handleRect = RectF()
    private val overlayRect = RectF()
    private val labelSpacing = adapter.dpToPx(3f)
    private val overlayInset = adapter.dpToPx(1f)
    private val edgePadding = adapter.dpToPx(5f)
    private val highlightThresholdPx = adapter.dpToPx(2f)
    /**
     * Placeholder until updateLayout computes the real baseline from trackRect.
     */
    private var timeTextY = 1f
    private var labelBaseline = 0f
    private val labelPaint = Paint()
    private val backgroundPaint = Paint()
    /**
     * Paints the waveform inside trimRect for trimmable media tracks.
     */
    private val trackLayout = AudioWaveRenderer(context)
    private val trimRect = RectF()
    /**
     * Stays null until setThumbnailCache is called; while null, draw skips the waveform.
     */
    private var thumbnailCache: WaveformCache? = null

    init {
        timePaint.apply {
            typeface = Typeface.SANS_SERIF
            color = Color.WHITE
            textAlign = Paint.Align.RIGHT
            textSize = adapter.pxToDp(9f)
            letterSpacing = 0f
            isAntiAlias = true
        }

        backgroundPaint.apply {
            color = Color.BLACK
            // Half-transparent black is the dimming laid over the selected clip's band.
            alpha = 127
        }

        labelPaint.apply {
            typeface = Typeface.SANS_SERIF
            textSize = adapter.pxToDp(9f)
            color = Color.WHITE
            textAlign = Paint.Align.LEFT
            letterSpacing = 0f
            isAntiAlias = true
        }
    }

    private val trimBarStart: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_edit_trim_bar)
    private val trimBarEnd: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_edit_trim_bar_2)
    private val trimBarRect = RectF()
    /**
     * The width of the start bitmap sizes both handles; onSingleTap also uses it for the touch
     * tolerance.
     */
    private val trimBarWidth = trimBarStart.width
    private val filterIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_filter_applied)

    /**
     * Re-resolved on every access, so it becomes null as soon as nothing is selected or the
     * selected hash no longer maps to media in mediaTrack.
     */
    private val selectedInfo: MediaPlayInfo?
        get() = adapter.selectedHash?.let { hash -> adapter.mediaTrack.getMediaPlayInfo(hash) ?: return null }

    /**
     * Bridges ShadowBadgeView's unit and navigator lookups onto this renderer's adapter.
     */
    private val callbacks = object : ShadowBadgeView.Adapter {
        override fun dp(value: Float) = adapter.dpToPx(value)
        override fun sp(value: Float) = adapter.pxToDp(value)
        override fun navigator(): MediaPlayerNavigator = adapter.mediaTrack
    }

    private val trimOverlay = ShadowBadgeView(context, callbacks)

    /**
     * Used only for the TRACK_MOTION menu, both for the selected clip in draw and for other clips
     * in drawMotion.
     */
    private val motionOverlay = MotionOverlay(
        context,
        object : MotionOverlay.Adapter {
            override fun getAnimation(id: Int) = adapter.mediaTrack.findAnimationModelByMediaKey(id)
            override fun dpToPx(dp: Float) = adapter.dpToPx(dp)
            override val cornerRadius: Float get() = adapter.cornerRadius
            override fun getPixelsPerUs(scaleSectionDurationUs: Long) = adapter.getPixelsPerUs(scaleSectionDurationUs)
        },
    )

    /**
     * A selectedTrimSide of NAN means no handle is active; dragDistance is in pixels, while
     * trimDelta is the matching change in microseconds.
     */
    interface Adapter {
        val menuType: EditorMenuType?
        val isPlaying: Boolean
        val cornerRadius: Float
        val borderPaint: Paint
        val mediaTrack: MediaPlayerNavigator
        val trackList: List<TimelineDrawData>
        val selectedHash: Int?
        val selectedTrimSide: TimelineNavigator3.DragMode
        val currentTimeUs: Long
        val viewWidth: Int
        val viewEndX: Int
        val trimDelta: Long
        val dragDistance: Int
        val trimSpacing: Int
        val isInteractionLocked: Boolean
        val gestureState: TrackType2
        val hashLabelProvider: ((Int) -> String?)?
        val trackRect: RectF
        val isMoving: Boolean
        val durationUs: Long
        val handleOffset: Float

        fun applyTrim(hash: Int, trimDurationUs: Long, isLeftTrim: Boolean)

        fun setDragState(dragState: Int)
        fun setDragOffset(offset: Long)
        fun setTrimSide(side: TimelineNavigator3.DragMode)
        fun setSelectedHash(hash: Int?)
        fun setHighlightedHash(hash: Int?)
        fun setActive(selected: Boolean)

        fun invalidateView()
        fun timeToPixel(time: Long): Double
        fun pixelsToUs(deltaPixel: Int): Long
        fun dispatchMotion(event: MotionEvent)

        fun pxToDp(pixels: Float): Float
        fun dpToPx(dp: Float): Float
        fun getPixelsPerUs(scaleSectionDurationUs: Long): Double
    }

    /**
     * For the active handle, returns the left and right trim limits plus the edge's timeline time.
     * Non-video media has no source limit on the extending side, so that slot holds
     * Long.MAX_VALUE. For example, a video left trim with visiblePlayStartTimeUs 2_000_000 at
     * speed 2.0 gives a first limit of 1_000_000.
     */
    override fun getTrimTimes(dragMode: TimelineNavigator3.DragMode, flag: Boolean): Triple<Long, Long, Long>? {
        val current = selectedInfo ?: return null
        if (dragMode == TimelineNavigator3.DragMode.NAN) return null

        return when (dragMode) {
            TimelineNavigator3.DragMode.LEFT_TRIM -> {
                val maxDuration = current.visibleDuration - TimelineNavigator3.minTrimDuration
                if (current.videoResolution.isVideo) {
                    Triple(
                        (current.visiblePlayStartTimeUs / current.speed).toLong(),
                        maxDuration,
                        current.visibleOffsetTime,
                    )
                } else {
                    Triple(Long.MAX_VALUE, maxDuration, current.visibleOffsetTime)
                }
            }
            TimelineNavigator3.DragMode.RIGHT_TRIM -> {
                val maxDuration = current.visibleDuration - TimelineNavigator3.minTrimDuration
                if (current.videoResolution.isVideo) {
                    // The media left past the trim end, divided by speed to convert it to timeline
                    // time.
                    val trimRatio = (current.visibleEndTimeUs - current.trimInfo.trimEndTimeUs) / current.speed
                    Triple(maxDuration, trimRatio.toLong(), current.visibleWorldEndTimeUs)
                } else {
                    Triple(maxDuration, Long.MAX_VALUE, current.visibleWorldEndTimeUs)
                }
            }
            else -> null
        }
    }

    /**
     * Paints the selected clip's band, handles, borders and waveform. It first sets trimRect's
     * horizontal edges, which drawTrim relies on later.
     */
    override fun draw(canvas: Canvas) {
        val menu = adapter.menuType ?: return
        if (menu == EditorMenuType.RATIO) return
        if (menu == EditorMenuType.COVER) return
        if (adapter.isInteractionLocked) return

        val current = selectedInfo ?: return
        // When the selected clip isn't first in trackList, its left edge is moved right by
        // trimSpacing.
        val scroll = if (adapter.trackList[0].mediaHashId != current.hash) adapter.trimSpacing else 0
        trimRect.left = adapter.timeToPixel(current.visibleOffsetTime).toFloat() + scroll
        trimRect.right = adapter.timeToPixel(current.visibleWorldEndTimeUs).toFloat()
        // Stops when the band lies wholly left of the view or starts beyond viewEndX.
        if (trimRect.right < 0f) return
        if (trimRect.left > adapter.viewEndX) return
        if (adapter.gestureState !is TrackType2.MediaTrack) return

        // This is negative, so adding it to the bottom moves up and subtracting it from the top
        // moves down. For example, a stroke of 4 gives -2 here and 4 for expanded.
        val strokeHalf = -adapter.borderPaint.strokeWidth / 2f
        when (menu) {
            EditorMenuType.TRACK_MOTION -> {
                val expanded = -strokeHalf * 2f
                motionOverlay.draw(canvas, current, trimRect, expanded, expanded)
            }
            EditorMenuType.MEDIA_TRIM -> {
                when (adapter.selectedTrimSide) {
                    // During a trim drag, only the dragged edge follows the finger by dragDistance
                    // pixels; the stored clip times change only in onTouchUp.
                    TimelineNavigator3.DragMode.LEFT_TRIM -> trimRect.left += adapter.dragDistance
                    TimelineNavigator3.DragMode.RIGHT_TRIM -> trimRect.right += adapter.dragDistance
                    else -> Unit
                }
                canvas.drawRect(trimRect, backgroundPaint)
            }
            else -> {
                canvas.drawRoundRect(trimRect, adapter.cornerRadius, adapter.cornerRadius, backgroundPaint)
            }
        }

        val trimmable = adapter.gestureState as? TrackType2.MediaTrack
        if (trimmable?.isTrimmable == true) {
            // The anchors sit half a corner radius inside the band. Each handle is drawn 1px
            // outside its anchor, so with left 100 and radius 8 the left handle ends at x 103.
            val leftAnchor = trimRect.left + adapter.cornerRadius / 2f
            val rightAnchor = trimRect.right - adapter.cornerRadius / 2f
            // A handle is skipped when its anchor falls outside the visible range.
            if (leftAnchor >= 0f) {
                trimBarRect.right = leftAnchor - 1f
                trimBarRect.left = trimBarRect.right - trimBarWidth
                canvas.drawBitmap(trimBarStart, null, trimBarRect, null)
            }
            if (rightAnchor <= adapter.viewEndX) {
                trimBarRect.left = rightAnchor + 1f
                trimBarRect.right = trimBarRect.left + trimBarWidth
                canvas.drawBitmap(trimBarEnd, null, trimBarRect, null)
            }
            // The top line sits half a stroke plus half a pixel inside the band, and the bottom
            // line sits half a stroke above trimRect.bottom.
            canvas.drawLine(trimRect.left, trimRect.top - strokeHalf - 0.5f, trimRect.right, trimRect.top - strokeHalf - 0.5f, adapter.borderPaint)
            canvas.drawLine(trimRect.left, trimRect.bottom + strokeHalf, trimRect.right, trimRect.bottom + strokeHalf, adapter.borderPaint)

            // The waveform needs both a cached file for the clip and waveform data for that path;
            // if either is missing, nothing is drawn.
            val cached = FileCache.getFile(current.originalfilepath)
            if (cached != null) {
                val waveform = thumbnailCache?.getWaveformData(cached.path)
                if (waveform != null) {
                    trackLayout.drawWave(
                        canvas = canvas,
                        data = waveform,
                        rect = trimRect,
                        startAt = current.visiblePlayStartTimeUs + if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) adapter.trimDelta else 0L,
                        endAt = current.visiblePlayEndTimeUs + if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.RIGHT_TRIM) adapter.trimDelta else 0L,
                        alpha = 127,
                        shouldReverse = current.videoResolution.reverse,
                        scaleFactor = current.speed,
                        sendCrashLog = { ErrorLog.logError(it) },
                    )
                }
            }
        } else {
            // Non-trimmable tracks get only a rounded outline, inset by half a stroke at top and
            // bottom; a new Path is built on each frame.
            val outline = Path().apply {
                addRoundRect(trimRect.left, trimRect.top - strokeHalf, trimRect.right, trimRect.bottom + strokeHalf, adapter.cornerRadius, adapter.cornerRadius, Path.Direction.CW)
            }
            canvas.drawPath(outline, adapter.borderPaint)
        }
    }

    /**
     * Clears the selection and the active flag without checking what was selected.
     */
    override fun clearSelection() {
        adapter.setSelectedHash(null)
        adapter.setActive(false)
    }

    /**
     * Clears only when the given hash is the current one, so a stale notice can't drop a newer
     * selection.
     */
    fun deselectIfMatches(selectedHash: Int) {
        if (adapter.selectedHash == selectedHash) adapter.setSelectedHash(null)
    }

    /**
     * Null and 0 both count as no selection. Passing the hash that is already selected does
     * nothing, so the active flag and redraw happen only when the selection changes.
     */
    fun setSelectedHash(selectedHash: Int?) {
        if (selectedHash == null || selectedHash == 0) {
            adapter.setSelectedHash(null)
            adapter.setActive(false)
        } else if (adapter.selectedHash != selectedHash) {
            adapter.setSelectedHash(selectedHash)
            // The active flag follows the adapter's isMoving state at the moment of selection.
            adapter.setActive(adapter.isMoving)
            adapter.invalidateView()
        }
    }

    /**
     * Drops the selection once the selected hash no longer resolves in mediaTrack.
     */
    fun onListChanged(list: List<MediaPlayInfo>) {
        if (adapter.selectedHash != null && adapter.mediaTrack.getMediaPlayInfo(adapter.selectedHash!!) == null) {
            adapter.setSelectedHash(null)
        }
    }

    /**
     * Rejects times outside 0..durationUs, an empty track list, and any tap during playback.
     * Otherwise it selects the trackList entry found for startUs and always redraws.
     */
    override fun selectAt(startUs: Long, pixelX: Float, pixelY: Float): Boolean {
        if (startUs < 0L || startUs > adapter.durationUs || adapter.trackList.isEmpty()) return false
        if (adapter.isPlaying) return false

        val idx = SortedKeySearch.SortedKeySearchHelper.findFloorIndex(startUs, adapter.trackList)
        val hit = adapter.trackList[idx]
        // Selection and highlight are set only when the hit clip differs from the current one, but
        // the view is invalidated either way.
        if (adapter.selectedHash == null || hit.mediaHashId != adapter.selectedHash) {
            adapter.setSelectedHash(hit.mediaHashId)
            adapter.setHighlightedHash(hit.mediaHashId)
        }
        adapter.invalidateView()
        return true
    }

    /**
     * Draws badges for clips other than the selected one, which draw and drawTrim handle instead.
     * Nothing is drawn in the filter and cover menus or when the clip starts right of viewEndX.
     */
    override fun drawMotion(canvas: Canvas, hash: Int, selectedHash: Int?, rectF: RectF, renewerRectF: RectF) {
        val menu = adapter.menuType ?: return
        if (menu == EditorMenuType.FILTER || menu == EditorMenuType.CUSTOM_FILTER || menu == EditorMenuType.COVER) return
        val current = selectedInfo
        if (current != null && hash == current.hash) return
        if (adapter.isInteractionLocked) return

        val info = adapter.mediaTrack.getMediaPlayInfo(hash) ?: return
        if (renewerRectF.left > adapter.viewEndX) return

        if (menu == EditorMenuType.TRACK_MOTION) {
            motionOverlay.draw(canvas, info, rectF)
        } else {
            trimOverlay.draw(canvas, info, rectF, renewerRectF, true, false)
        }
    }

    override fun forwardMotionEvent(event: MotionEvent) = adapter.dispatchMotion(event)

    /**
     * Adds the selected clip's foreground: the filter label in the FILTER menu, or the duration
     * label in the other listed menus. It reads trimRect as draw last left it.
     */
    override fun drawTrim(canvas: Canvas, hash: Int, currentHash: Int?, rectF: RectF, renewerRectF: RectF) {
        val current = selectedInfo ?: return
        if (hash != current.hash) return
        if (renewerRectF.left > adapter.viewEndX) return
        if (adapter.isInteractionLocked) return

        val menu = adapter.menuType ?: return
        val allowedMenus = setOf(
            EditorMenuType.MEDIA_TRIM,
            EditorMenuType.MEDIA_SPEED,
            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION,
            EditorMenuType.CANVAS_ROTATE,
            EditorMenuType.FILTER,
            EditorMenuType.MEDIA_MASK,
        )
        if (menu !in allowedMenus) return

        if (menu == EditorMenuType.FILTER) {
            drawFilterLabel(canvas, current)
        } else {
            // Anchors the label to the band's right edge, clamped to viewEndX, so it stays on
            // screen while the clip runs past the view.
            val clampedRight = if (trimRect.right > adapter.viewEndX) adapter.viewEndX.toFloat() else trimRect.right
            val drawX = clampedRight - edgePadding
            // Shows the live duration. A left trim subtracts trimDelta and any other side adds it,
            // so a duration of 4_000_000 with a delta of 500_000 shows 3_500_000 on the left and
            // 4_500_000 otherwise.
            val label = (current.duration + if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) -adapter.trimDelta else adapter.trimDelta).formatDurationShort()
            val info = selectedInfo!!
            val renderX = rectF

            // The overlay supplies playStarXPix to the callback, which lets the label be
            // suppressed when it would overlap that position.
            trimOverlay.draw(canvas, info, renderX, trimRect, false, true) { playStarXPix ->
                drawTextAt(drawX, this@TrimBarRenderer, label, canvas, playStarXPix)
            }
        }
    }

    // Draws the duration label right-aligned at trimBarXPix, only if it stays right of playStarXPix and inside the trim rect.
    private fun drawTextIfVisible(trimBarXPix: Float, trimBarRenderer: TrimBarRenderer, label: String, canvas: Canvas, playStarXPix: Float) {
        // The label spans from trimBarXPix minus its width up to trimBarXPix. With x 300 and width
        // 40 it starts at 260, so a playStarXPix of 260 hides it and 259 allows it.
        if (trimBarXPix - trimBarRenderer.timePaint.measureText(label) <= playStarXPix) return
        if (trimBarXPix - trimBarRenderer.timePaint.measureText(label) < trimBarRenderer.trimRect.left) return
        if (trimBarXPix > canvas.width) return

        canvas.drawText(label, trimBarXPix, trimBarRenderer.timeTextY, trimBarRenderer.timePaint)
    }

    /**
     * Adds no behaviour and returns whatever callSuper returns.
     */
    override fun onScroll(event: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float, callSuper: (MotionEvent?, MotionEvent, Float, Float) -> Boolean): Boolean {
        return callSuper(event, e2, distanceX, distanceY)
    }

    /**
     * Consumes the tap without calling super while not moving, and defers to super for taps
     * outside the track band vertically.
     */
    override fun onSingleTap(event: MotionEvent, callSuper: (MotionEvent) -> Boolean): Boolean {
        if (!adapter.isMoving) return true
        if (adapter.trackRect.top > event.y || adapter.trackRect.bottom < event.y) return callSuper(event)

        val current = selectedInfo ?: return true
        // viewWidth is the x that maps to currentTimeUs. A tap 100px right of it becomes
        // currentTimeUs plus pixelsToUs(100).
        val time = adapter.currentTimeUs + adapter.pixelsToUs(event.x.toInt() - adapter.viewWidth)
        val tolerance = adapter.pixelsToUs(trimBarWidth * 2)
        // Picks the trim handle within tolerance of the tap, the nearer one if both are.
        val hitsLeft = time >= current.visibleOffsetTime - tolerance && time <= current.visibleOffsetTime + tolerance
        val hitsRight = time >= current.visibleWorldEndTimeUs - tolerance && time <= current.visibleWorldEndTimeUs + tolerance
        val side = when {
            hitsLeft && hitsRight -> {
                val leftGap = abs(time - current.visibleOffsetTime)
                val rightGap = abs(time - current.visibleWorldEndTimeUs)
                // An exact tie picks RIGHT_TRIM, because the comparison is strict.
                if (leftGap < rightGap) TimelineNavigator3.DragMode.LEFT_TRIM else TimelineNavigator3.DragMode.RIGHT_TRIM
            }
            hitsLeft -> TimelineNavigator3.DragMode.LEFT_TRIM
            hitsRight -> TimelineNavigator3.DragMode.RIGHT_TRIM
            else -> null
        }
        // A tap near neither handle leaves the previous trim side unchanged; super still runs and
        // the tap counts as handled.
        side?.let { adapter.setTrimSide(it) }
        callSuper(event)
        return true
    }

    /**
     * Commits a trim only when a clip is selected, a side is active and the finger actually moved.
     * It then always resets drag state, offset and side, so the next gesture starts from NAN.
     */
    override fun onTouchUp(event: MotionEvent) {
        if (adapter.selectedHash != null && adapter.selectedTrimSide != TimelineNavigator3.DragMode.NAN && adapter.dragDistance != 0) {
            // Passes trimDelta, the microsecond form of the drag, together with whether the left
            // edge was the one dragged.
            adapter.applyTrim(adapter.selectedHash!!, adapter.trimDelta, adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM)
        }
        adapter.setDragState(0)
        adapter.setDragOffset(0L)
        adapter.setTrimSide(TimelineNavigator3.DragMode.NAN)
    }

    /**
     * Supplies waveform data for draw; passing null turns the waveform off.
     */
    fun setThumbnailCache(thumbnailCache: WaveformCache?) {
        this.thumbnailCache = thumbnailCache
    }

    fun onMediaInfoChanged(fileCachePaths: FileCachePaths) {

    }

    /**
     * Draws a square filter icon, whose side equals filterRect's height, followed by the
     * adapter-supplied label. If the clip starts off screen, the icon sticks at edgePadding from
     * the view's left edge.
     */
    private fun drawFilterLabel(canvas: Canvas, current: MediaPlayInfo) {
        val leftPadding = edgePadding

        val left = if (trimRect.left < 0) leftPadding else trimRect.left + leftPadding
        filterRect.left = left
        filterRect.right = filterRect.left + filterRect.height()

        // Draws nothing, not even the icon, when the icon would pass the band's right edge or when
        // the provider or its label is null.
        if (filterRect.right > trimRect.right) return
        val label = adapter.hashLabelProvider?.invoke(current.hash) ?: return
        val textLeft = left + (filterRect.height() + labelSpacing)
        canvas.drawBitmap(filterIcon, null, filterRect, null)
        val textWidth = labelPaint.measureText(label)
        // The text is drawn only if it ends before the band's right edge; it is never clipped or
        // shortened.
        if (textLeft + textWidth < trimRect.right) {
            canvas.drawText(label, textLeft, labelBaseline, labelPaint)
        }
    }

    /**
     * Checks y against the track band inclusively at both ends.
     */
    fun isTouchInBand(x: Float, y: Float): Boolean = y in adapter.trackRect.top..adapter.trackRect.bottom

    /**
     * Derives all vertical geometry from trackRect, handleOffset and stroke width, so it must run
     * again whenever those change. draw and drawTrim read these values and only set horizontal
     * edges themselves.
     */
    override fun updateLayout() {
        trimBarRect.top = adapter.trackRect.top - adapter.handleOffset
        trimBarRect.bottom = trimBarRect.top + adapter.dpToPx(56f)

        // The band extends one full stroke width above and below the track, leaving room for the
        // half-stroke inset border lines drawn in draw.
        trimRect.top = adapter.trackRect.top - adapter.borderPaint.strokeWidth
        trimRect.bottom = adapter.trackRect.bottom + adapter.borderPaint.strokeWidth

        // Places the baseline one text height plus 2dp below the track top, so the duration label
        // sits inside the band.
        timeTextY = adapter.trackRect.top + timePaint.textSize + adapter.dpToPx(2f)

        labelBaseline = trimRect.bottom - adapter.dpToPx(7.25f)

        filterRect.bottom = trimRect.bottom - adapter.dpToPx(5f)
        filterRect.top = filterRect.bottom - adapter.dpToPx(12f)

        handleRect.top = adapter.trackRect.top + adapter.dpToPx(3f)
        handleRect.bottom = handleRect.top + adapter.dpToPx(12f)

        // overlayRect is handleRect grown by overlayInset at top and bottom.
        overlayRect.top = handleRect.top - overlayInset
        overlayRect.bottom = handleRect.bottom + overlayInset
    }
}
