/*
 * Runs a drag-to-reorder mode for timeline clips. onLongPress picks the clip nearest the touch,
 * gives every clip evenly spaced slot times and copies their MediaPlayInfo in order. Each onScroll
 * moves the dragged clip through scrollOffset, or auto-scrolls near an edge. Each draw swaps slot
 * times and list entries as the dragged clip's midpoint passes a neighbour, then paints the others
 * and the dragged clip last. reset ends the drag and sends the new order to the navigator only if
 * the anchor moved from where the drag began.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import java.util.Collections
import kotlin.ranges.LongRange

class ClipReorderController(
    private val infoAdapter: MediaPlayerNavigator,
    private val adapter: TimelineAdapter,
) {
    /**
     * Draw and input callbacks from the hosting timeline view; clipRect and drawRect are shared
     * scratch rects that drawItem overwrites for every item.
     */
    interface TimelineAdapter {
        val viewWidth: Int
        val scrollOffset: Int

        val items: List<TimelineDrawData>
        val currentTime: Long
        val drawRect: RectF
        val clipRect: RectF
        val fillPaint: Paint
        val bitmapPaint: Paint
        val isScrollable: Boolean

        fun invalidate()
        fun pxToTime(px: Int): Long
        fun timeToX(time: Long): Double
        fun getVideoFrame(filepath: String, visibleStartTimeUs: Long): Bitmap?
        fun getImageBitmap(filepath: String): Bitmap?
        fun getBackgroundThumbnail(thumbnailResId: Int): Bitmap?
        fun setPosition(time: Long)
        fun setDragging(dragging: Boolean)
    }

    /**
     * Layout sizes in pixels, fixed from dp when the controller is built.
     */
    private val startMargin = 26f.dpToPx(StuckyiApplication.context).toInt()
    private val itemSpacing = 10f.dpToPx(StuckyiApplication.context).toInt()
    private val itemWidth = 52f.dpToPx(StuckyiApplication.context).toInt()
    private val cornerRadius = 2f.dpToPx(StuckyiApplication.context)
    /**
     * Extra distance allowed past the first and last items when clamping edge auto-scroll through
     * minStartTime and maxStartTime.
     */
    private val expandWidth = 138f.dpToPx(StuckyiApplication.context).toInt()
    private val autoScrollStep = 3f.dpToPx(StuckyiApplication.context).toInt()
    private val edgeThreshold = 25f.dpToPx(StuckyiApplication.context).toInt()

    /**
     * Time offset of the dragged clip, built up by onScroll and copied into
     * selectedClip.startTimeUs on each draw.
     */
    private var scrollOffset = 0L
    /**
     * Index the drag started from; it does not change while dragging.
     */
    private var selectedIndex = 0
    /**
     * Slot time held for the dragged clip; each swap hands it to the passed neighbour and takes
     * that neighbour's old time.
     */
    private var pendingStartTime = 0L
    /**
     * Slot the dragged clip currently occupies in the new order; equals selectedIndex until a swap
     * happens.
     */
    private var anchorIndex = 0
    /**
     * -1 means not yet computed; drawItem fills both limits on the first draw after a long press,
     * and reset clears them again.
     */
    private var maxStartTime = -1L
    private var minStartTime = -1L

    /**
     * Copy of the clips' MediaPlayInfo that the swaps reorder; reset hands it to infoAdapter when
     * the order has changed.
     */
    private var mediaInfoList: MutableList<MediaPlayInfo> = mutableListOf()

    /**
     * Decoded on first need and reused for every empty-file clip.
     */
    private var errorBitmap: Bitmap? = null
    private var selectedClip: TimelineDrawData? = null
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        isAntiAlias = true
        strokeWidth = 1.5f.dpToPx(StuckyiApplication.context)
    }
    private val highlightRect = RectF()
    
    private val vibrator = StuckyiApplication.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Swaps entries only when both indices are at most lastIndex; otherwise it leaves the list
     * unchanged.
     */
    private fun swapItems(index1: Int, index2: Int) {
        if (mediaInfoList.isEmpty() || mediaInfoList.size == 0) return
        if (index1 > mediaInfoList.lastIndex || index2 > mediaInfoList.lastIndex) return

        Collections.swap(mediaInfoList, index1, index2)
    }

    // Returns true once an item lies past the right edge of the view
    private fun drawItem(
        canvas: Canvas,
        itemIndex: Int,
        onDraw: ((Int, RectF) -> Unit)? = null,
        onLongPressDraw: ((Canvas, Int, RectF, LongRange, MediaPlayInfo) -> Boolean)? = null,
        onExpandDraw: (Canvas, Int, Int?, RectF, RectF) -> Unit,
    ): Boolean {
        var isOutOfView = false
        // Each item moves right by itemSpacing per index, so index 3 starts 3 * itemSpacing pixels
        // further than its time position.
        val startX = if (itemIndex == 0) {
            0
        } else {
            itemSpacing * itemIndex
        }

        val clip = adapter.items[itemIndex]
        val mediaPlayInfo = clip.mediaPlayInfo ?: return false

        val clipStartTime = clip.durationUs

        // Time range the item covers; the edge checks below trim it.
        var timeRangeLeft = adapter.pxToTime(startX) + clipStartTime
        var timeRangeRight = adapter.pxToTime(itemWidth) + timeRangeLeft

        adapter.clipRect.apply {
            left = (adapter.timeToX(clipStartTime) + startX).toFloat()
            right = left + itemWidth
        }

        // drawRect keeps the unclipped bounds for onDraw and onExpandDraw; clipRect is trimmed to
        // the view below.
        adapter.drawRect.set(adapter.clipRect)

        onDraw?.invoke(itemIndex, adapter.drawRect)

        // A negative left adds its hidden span back into the start time, e.g. left = -20 moves
        // timeRangeLeft forward by pxToTime(20).
        if (adapter.clipRect.left < 0) {
            timeRangeLeft -= adapter.pxToTime(adapter.clipRect.left.toInt())
            adapter.clipRect.left = 0f
        }

        // Trims the part past the right edge from the time range, while the rect extends 10 px
        // beyond the view.
        if (adapter.clipRect.right > adapter.viewWidth) {
            timeRangeRight -= adapter.pxToTime((adapter.clipRect.right - adapter.viewWidth).toInt())
            adapter.clipRect.right = adapter.viewWidth.toFloat() + 10
        }

        // The first item sets the lower scroll limit expandWidth before its start, and the last
        // item sets the upper limit expandWidth after its end.
        if (itemIndex == 0 && minStartTime == -1L) {
            minStartTime = timeRangeLeft - adapter.pxToTime(expandWidth)
        } else if (itemIndex == adapter.items.lastIndex && maxStartTime == -1L) {
            maxStartTime = adapter.pxToTime(expandWidth) + timeRangeRight
        }

        // draw always passes onLongPressMediaDraw here, so the right-edge test below the branch
        // only applies to other callers.
        if (onLongPressDraw != null) {
            isOutOfView = onLongPressDraw(canvas, itemIndex, adapter.clipRect, LongRange(timeRangeLeft, timeRangeRight), mediaPlayInfo)
        } else if (adapter.drawRect.left > adapter.viewWidth) {
            isOutOfView = true
        }

        // Passes the previous item's hash, or null for the first item.
        onExpandDraw(canvas, clip.mediaHashId, adapter.items.getOrNull(itemIndex - 1)?.mediaHashId, adapter.drawRect, adapter.clipRect)
        return isOutOfView
    }

    /**
     * Needs onLongPress to have set selectedClip first, because the !! below throws otherwise.
     * Items are drawn in index order and stop early once one reports it is out of view. The
     * dragged item is drawn last so it sits on top.
     */
    fun draw(
        canvas: Canvas,
        time: Long,
        onDraw: ((Int, RectF) -> Unit)? = null,
        onExpandDraw: (Canvas, Int, Int?, RectF, RectF) -> Unit,
    ) {
        if (adapter.items.isEmpty() && adapter.items.size == 0) return
        if (selectedIndex > adapter.items.lastIndex) return

        // Applies the drag offset before computing the midpoints that drive swapping.
        selectedClip?.startTimeUs = scrollOffset
        val selectedTimelineRightTime = selectedClip!!.durationUs +
                adapter.pxToTime(itemWidth)
        // Swaps compare half of each item's right-edge time; a neighbour is passed once its half
        // crosses the dragged clip's half.
        val selectedTimelineMiddleTime = selectedTimelineRightTime / 2

        // Example: the drag started at index 1 with the anchor at 1; if item 2's midpoint drops
        // below the dragged one, it takes pendingStartTime, entries 2 and 1 swap and the anchor
        // becomes 2.
        adapter.items.forEachIndexed { index, it ->
            if (index != selectedIndex) {
                val itemMiddleTime = (it.endTimeUs + adapter.pxToTime(itemWidth)) / 2
                if (index < anchorIndex && itemMiddleTime > selectedTimelineMiddleTime) {
                    val temp = it.endTimeUs
                    it.endTimeUs = pendingStartTime
                    pendingStartTime = temp

                    swapItems(index, anchorIndex)
                    anchorIndex--
                } else if (index > anchorIndex && itemMiddleTime < selectedTimelineMiddleTime) {
                    val temp = it.endTimeUs
                    it.endTimeUs = pendingStartTime
                    pendingStartTime = temp

                    swapItems(index, anchorIndex)
                    anchorIndex++
                } else if (index == anchorIndex && selectedIndex < anchorIndex && itemMiddleTime > selectedTimelineMiddleTime) {
                    val temp = it.endTimeUs
                    it.endTimeUs = pendingStartTime
                    pendingStartTime = temp
                    anchorIndex--

                    swapItems(index, anchorIndex)
                } else if (index == anchorIndex && selectedIndex > anchorIndex && itemMiddleTime < selectedTimelineMiddleTime) {
                    val temp = it.endTimeUs
                    it.endTimeUs = pendingStartTime
                    pendingStartTime = temp
                    anchorIndex++

                    swapItems(index, anchorIndex)
                }
            }
        }

        // Draws every item except the dragged one, and stops once drawItem returns true.
        adapter.items.indices.lastOrNull()?.let { lastItemIndex ->
            for (i in 0..lastItemIndex) {
                if (i != selectedIndex) {
                    if (drawItem(canvas, i, onDraw, ::onLongPressMediaDraw, onExpandDraw)) {
                        break
                    }
                }

                if (i == lastItemIndex) {
                    break
                }
            }
        }
        // Draws the dragged item last, over its neighbours.
        drawItem(canvas, selectedIndex, onDraw, ::onLongPressMediaDraw, onExpandDraw)
    }

    /**
     * Picks a bitmap from the clip's content, centre-crops it to a square into drawRect, and
     * outlines the dragged clip; solid backgrounds are filled directly. It returns false in every
     * branch.
     */
    fun onLongPressMediaDraw(
        canvas: Canvas,
        itemIndex: Int,
        drawRect: RectF,
        timelineRange: LongRange,
        mediaInfo: MediaPlayInfo,
    ): Boolean {
        adapter.items[itemIndex].mediaPlayInfo?.let {
            // Empty files get the error image, clips with a resolution get a video frame, and the
            // rest fall back to their background data.
            val bitmap = if (mediaInfo.videoResolution.isEmptyFile) {
                if (errorBitmap == null) {
                    errorBitmap = BitmapFactory.decodeResource(StuckyiApplication.context.resources, R.drawable.img_common_clip_error)
                }
                errorBitmap!!
            } else if (!mediaInfo.videoResolution.isBlank) {
                adapter.getVideoFrame(it.filepath, it.visiblePlayStartTimeUs)
            } else {
                when (val data = mediaInfo.transform.backgroundData) {
                    is BackgroundGradientColor -> adapter.getBackgroundThumbnail(data.thumbnailResId)
                    is BackgroundPattern -> adapter.getBackgroundThumbnail(data.thumbnailResId)
                    is BackgroundImport -> adapter.getImageBitmap(data.filePath)
                    is BackgroundColor -> {
                        adapter.fillPaint.color = data.value
                        canvas.drawRect(drawRect, adapter.fillPaint)
                        null
                    }
                    else -> {
                        adapter.fillPaint.color = Color.parseColor("#222222")
                        canvas.drawRect(drawRect, adapter.fillPaint)
                        null
                    }
                }
            }
            if (bitmap == null) return false

            // Takes the centred square of the bitmap, e.g. 1920x1080 gives left 420, right 1500,
            // top 0, bottom 1080.
            val sourceRect = Rect().apply {
                if (bitmap.width >= bitmap.height) {
                    // Width >= Height
                    left = bitmap.width / 2 - bitmap.height / 2
                    right = left + bitmap.height

                    top = 0
                    bottom = bitmap.height
                } else {
                    // Width < Height
                    left = 0
                    right = bitmap.width

                    top = bitmap.height / 2 - bitmap.width / 2
                    bottom = top + bitmap.width
                }
            }

            // Draw bitmap
            canvas.drawBitmap(bitmap, sourceRect, drawRect, adapter.bitmapPaint)

            // Only the item at selectedIndex gets the white rounded border.
            selectedClip?.let {
                if (selectedIndex == itemIndex) {
                    highlightRect.set(drawRect)
                    canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, borderPaint)
                }
            }
        } ?: return false

        return false
    }

    /**
     * Starts a drag: selects the nearest clip, lays out slot times, snapshots the media list,
     * enables playback and vibrates.
     */
    fun onLongPress(e: MotionEvent) {
        if (adapter.items.isEmpty() && adapter.items.size == 0) return
        adapter.setDragging(true)

        // Converts the touch x, shifted by the view's scroll offset, into a timeline time.
        val position = adapter.currentTime + adapter.pxToTime(e.x.toInt() - adapter.scrollOffset)
        scrollOffset = 0L

        val index = SortedKeySearch.findNearestIndex(position, adapter.items)
        selectedClip = adapter.items[index]

        val clipLeftTime = position - adapter.pxToTime(startMargin)
        selectedIndex = index
        anchorIndex = index
        // Puts the pressed clip startMargin before the touch, with earlier clips laid out to its
        // left at itemSpacing plus itemWidth each.
        val endTimeUs = clipLeftTime - adapter.pxToTime(index * itemSpacing + index * itemWidth)

        adapter.items.indices.lastOrNull()?.let { lastItemIndex ->
            for (i in 0..lastItemIndex) {
                // Slots advance by itemWidth only; drawItem adds the itemSpacing gaps in pixels.
                val clipTime = endTimeUs + adapter.pxToTime(i * itemWidth)

                if (index == i) {
                    pendingStartTime = clipTime
                }
                adapter.items[i].endTimeUs = clipTime

                if (i == lastItemIndex) break
            }
        }

        // Clips without MediaPlayInfo are skipped, so the list can be shorter than items.
        mediaInfoList.clear()
        adapter.items.map { it.mediaPlayInfo?.let { mediaInfo -> mediaInfoList.add(mediaInfo) } }
        infoAdapter.setPlaybackEnabled(true)

        // One-shot effect of 100 ms at amplitude 70 on API 26+, falling back to the plain duration
        // call if it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                vibrator.vibrate(VibrationEffect.createOneShot(100L, 70))
            } catch (_: Exception) {
                vibrator.vibrate(100L)
            }
        } else {
            vibrator.vibrate(100L)
        }

        adapter.invalidate()
    }

    fun onScroll(e: MotionEvent, distanceX: Float, distanceY: Float) {
        val scrollDistance = distanceX.toInt()
        if (!adapter.isScrollable) return
        if (adapter.items.isEmpty() && adapter.items.size == 0) return

        val beforeTime = adapter.currentTime
        // Within edgeThreshold of either edge, the timeline steps by autoScrollStep and is clamped
        // to maxStartTime or minStartTime instead of following distanceX.
        if (e.x.toInt() >= adapter.viewWidth - edgeThreshold) {
            adapter.setPosition(adapter.currentTime + adapter.pxToTime(autoScrollStep))

            if (adapter.currentTime > maxStartTime) {
                adapter.setPosition(maxStartTime)
            }

            // Moves the offset against the timeline shift, so the dragged clip keeps its on-screen
            // spot while content scrolls.
            this.scrollOffset += beforeTime - adapter.currentTime
            adapter.invalidate()
            return
        } else if (e.x.toInt() < edgeThreshold) {
            adapter.setPosition(adapter.currentTime - adapter.pxToTime(autoScrollStep))

            if (adapter.currentTime < minStartTime) {
                adapter.setPosition(minStartTime)
            }

            this.scrollOffset += beforeTime - adapter.currentTime
            adapter.invalidate()
            return
        }

        this.scrollOffset += adapter.pxToTime(scrollDistance)

        adapter.invalidate()
    }

    /**
     * Ends the drag; the min and max limits return to -1 so the next drag recomputes them.
     */
    fun reset() {
        scrollOffset = 0L
        selectedClip?.startTimeUs = 0

        maxStartTime = -1L
        minStartTime = -1L

        // The anchor has not moved, so only playback is disabled and the view redrawn.
        if (anchorIndex == selectedIndex) {
            infoAdapter.setPlaybackEnabled(false)
            adapter.invalidate()
        } else {
            // Pushes the reordered list, reloads each entry, records a ChangeOrderLabel stack
            // operation, then refreshes and pauses playback.
            infoAdapter.setMediaPlayInfos(mediaInfoList)

            mediaInfoList.forEach {
                infoAdapter.loadMedia(it)
            }
            infoAdapter.setPlaybackEnabled(false)

            infoAdapter.applyStackOperation(EditorLabel.ChangeOrderLabel)
            infoAdapter.refreshPlayback()
            infoAdapter.pausePlayback()
        }
    }
}
