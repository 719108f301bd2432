package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineDrawData
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3.DragMode
import com.quavetia.stuckyi.common.view.navigator.TrackType2
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import kotlin.math.abs

/**
 * The layer rows under the media track of a timeline navigator: one bar a trim (audio, effect,
 * PIP, sticker, text, mosaic), rows by layer, a selected trim with two handles. A tap selects a
 * trim, a drag on a handle trims its edge, a drag on the selected bar moves it; the result goes
 * back to the navigator through [TimelineAdapter].
 */
class TrimTimelineLayer(
    context: Context,
    private val menuType: EditorMenuType,
    private val menuState: EditorMenuState,
    private val adapter: TimelineAdapter,
) {

    /**
     * What the layer reads from and reports to the navigator that holds it.
     */
    interface TimelineAdapter {
        fun invalidateView()
        fun updateTrimEdge(trimId: Int, timeUs: Long, isStart: Boolean)
        fun isTouchEnabled(): Boolean
        fun isLayerSelectable(): Boolean
        fun isPreviewing(): Boolean?

        /** A whole trim was moved by deltaUs. */
        fun commitTrimChange(trimId: Int, deltaUs: Long, handleType: Int)
        fun getTopPadding(): Int
        fun isCaptionVisible(trim: DecorationTrim): Boolean
        fun pixelsToTime(px: Float): Long
        fun seekTo(time: Long)
        fun setTrimBusy(busy: Boolean, trimId: Int?)
        fun showTrimParam(layerTrimParam: LayerTrimParam)
        fun getHorizontalLock(): Boolean?
        fun setVisibleTime(time: Long)
        fun setDragState(value: TrackType2)

        /** An edge of a trim was set to timeUs; handleType is the DragMode ordinal of the handle. */
        fun onTrimSelected(trimId: Int, timeUs: Long, handleType: Int, trimType: TrimType)
        fun setHorizontalLock(value: Boolean?)
        fun areTrimsEditable(): Boolean
        fun playheadTime(): Long
        fun dpToPx(value: Float): Float
        fun timeToX(time: Long): Double
        fun totalDuration(): Long
        fun visibleDuration(): Long
        fun scrollOffset(): Int
        fun viewWidth(): Int
        fun timeToOffset(time: Long): Double
        fun xToTime(x: Int): Long
        fun refresh()
        fun pxToDp(value: Float): Float
        fun drawItems(): List<TimelineDrawData>
        fun anchorTime(): Long
        fun navigatorInfo(): MediaPlayerNavigator
        fun dragMode(): DragMode
        fun setAnchorTime(time: Long)
        fun setSelectedId(id: Int?)
        fun isTrimTouchEnabled(): Boolean
        fun snapMode(): Int
        fun isTrimLocked(): Boolean
        fun setLayerCount(count: Int)
        fun viewHeight(): Int
        fun setDragMode(value: DragMode)
        fun setDragPosition(pos: Long)
        fun trackFocus(): TrackType2
        fun reverseArrange(): Boolean
    }

    /**
     * The order of the rows, top to bottom, when several kinds of trims share the layer.
     */
    enum class TrimCategory {
        AUDIO, EFFECT, PIP, STICKER, TEXT, MOSAIC
    }

    /**
     * The range a trim would take while its edge or body is dragged, sent to the navigator's
     * listener as it changes.
     */
    data class LayerTrimParam(
        val trimId: Int,
        val trimType: TrimType,
        val startTimeUs: Long,
        val endTimeUs: Long,
        val dragMode: DragMode,
    )

    /**
     * One bar: the trim, its row and where it was last laid out.
     */
    class TrimItem(val trim: Trim<*>, private val itemIndex: Int) {
        val rect = RectF()

        fun getItemIndex(): Int = itemIndex

        val startTimeUs: Long
            get() = trim.anchor.startPresentationTimeUsInWorld

        val endTimeUs: Long
            get() = trim.anchor.endPresentationTimeUs
    }

    private val items = mutableListOf<TrimItem>()
    private var selectedId: Int? = null
    private var highlightedId: Int? = null
    private var editable = false
    private var layerOffset = 0
    private var thumbnailProvider: VideoThumbnailCache? = null
    private var waveformCache: WaveformCache? = null

    private val rowHeight = adapter.dpToPx(ROW_HEIGHT_DP)
    private val rowGap = adapter.dpToPx(ROW_GAP_DP)
    private val handleWidth = adapter.dpToPx(HANDLE_WIDTH_DP)
    private val cornerRadius = adapter.dpToPx(2f)
    private val snapDistancePx = adapter.dpToPx(SNAP_DISTANCE_DP)

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = adapter.dpToPx(1.5f)
        color = SELECTED_BORDER_COLOR
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SELECTED_BORDER_COLOR }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val handleRect = RectF()

    // Drag state between a touch down and its release.
    private var draggingItem: TrimItem? = null
    private var dragDistancePx = 0f
    private var dragStartTimeUs = 0L
    private var dragEndTimeUs = 0L
    private var movingBody = false
    private var snapTimes: List<Long> = emptyList()

    init {
        bitmapPaint.isFilterBitmap = true
    }

    // --- trims ---

    /**
     * Lays the trims out one row for each layerHierarchy, in hierarchy order; trims of one
     * hierarchy share a row and keep their order.
     */
    fun setTrims(trims: List<Trim<*>>?, editable: Boolean = false) {
        this.editable = editable
        val pairs = mutableListOf<Pair<Trim<*>, Int>>()
        var row = -1
        var hierarchy: Int? = null
        (trims ?: emptyList()).sortedBy { it.anchor.layerHierarchy }.forEach { trim ->
            if (trim.anchor.layerHierarchy != hierarchy) row++
            hierarchy = trim.anchor.layerHierarchy
            pairs.add(trim to row)
        }
        setTrimPairs(pairs)
    }

    /**
     * Takes trims with the row each one goes in. A selection whose trim is gone is dropped.
     */
    fun setTrimPairs(pairs: List<Pair<Trim<*>, Int>>) {
        items.clear()
        pairs.forEach { (trim, row) -> items.add(TrimItem(trim, row)) }
        if (items.none { it.trim.id == selectedId }) selectedId = null
        if (items.none { it.trim.id == highlightedId }) highlightedId = null
        adapter.setLayerCount(layerCount())
        updateLayout()
        adapter.invalidateView()
    }

    /**
     * Puts the given trims in the place of the held trims with the same id; rows stay.
     */
    fun updateTrims(trims: List<Trim<*>>) {
        val byId = trims.associateBy { it.id }
        val updated = items.map { item -> byId[item.trim.id]?.let { TrimItem(it, item.getItemIndex()) } ?: item }
        items.clear()
        items.addAll(updated)
        updateLayout()
        adapter.invalidateView()
    }

    /**
     * Puts one trim in place of the held trim with its id, or adds it on the row of its
     * layerHierarchy (a new last row when no trim has it yet). moveStoreFrom names the menu whose
     * trims it came from when it was moved between menus; it is placed the same way.
     */
    fun addOrUpdateTrim(trim: Trim<*>, refresh: Boolean = true, moveStoreFrom: EditorMenuType = EditorMenuType.NONE) {
        val index = items.indexOfFirst { it.trim.id == trim.id }
        if (index >= 0) {
            items[index] = TrimItem(trim, items[index].getItemIndex())
        } else {
            val row = items.firstOrNull { it.trim.anchor.layerHierarchy == trim.anchor.layerHierarchy }?.getItemIndex()
                ?: layerCount()
            items.add(TrimItem(trim, row))
            adapter.setLayerCount(layerCount())
        }
        updateLayout()
        if (refresh) adapter.refresh() else adapter.invalidateView()
    }

    fun removeTrim(trim: Trim<*>?) {
        trim ?: return
        items.removeAll { it.trim.id == trim.id }
        if (selectedId == trim.id) selectedId = null
        adapter.setLayerCount(layerCount())
        updateLayout()
        adapter.invalidateView()
    }

    fun trimItems(): List<TrimItem> = items.toList()

    fun setThumbnailProvider(provider: VideoThumbnailCache?) {
        thumbnailProvider = provider
    }

    fun setAudioPlayer(cache: WaveformCache?) {
        waveformCache = cache
    }

    // --- selection ---

    fun getSelectedTrim(): TrimItem? = items.firstOrNull { it.trim.id == selectedId }

    fun selectTrim(id: Int?) {
        selectedId = id?.takeIf { trimId -> items.any { it.trim.id == trimId } }
        if (selectedId != null) adapter.setDragState(TrackType2.LayerTrack(editable))
        adapter.invalidateView()
    }

    /** Marks a trim without selecting it for edit. */
    fun highlightTrim(id: Int?) {
        highlightedId = id
        adapter.invalidateView()
    }

    fun clearSelection() {
        selectedId = null
        highlightedId = null
        adapter.invalidateView()
    }

    /** Drops the selection and any drag under way. */
    fun release() {
        cancelDrag()
        clearSelection()
    }

    // --- layout ---

    fun setLayerOffset(offset: Int) {
        layerOffset = offset
    }

    fun updateLayout() {
        items.forEach { item ->
            val top = rowTop(item.getItemIndex())
            item.rect.set(
                adapter.timeToX(item.startTimeUs).toFloat(),
                top,
                adapter.timeToX(item.endTimeUs).toFloat(),
                top + rowHeight,
            )
        }
    }

    /** The vertical centre of the row of the trim, or null without it. */
    fun getTrimLayerY(trimId: Int): Float? =
        items.firstOrNull { it.trim.id == trimId }?.let { rowTop(it.getItemIndex()) + rowHeight / 2f }

    fun isInLayerArea(x: Float, y: Float): Boolean {
        if (x < 0f || x > adapter.viewWidth()) return false
        val top = (adapter.getTopPadding() + layerOffset).toFloat()
        val bottom = top + layerCount().coerceAtLeast(1) * (rowHeight + rowGap) - rowGap
        return y in top..bottom
    }

    /**
     * The range the selected trim's edge may move in: (lowest, highest, the edge's current time).
     * Neighbours on the same row bound it, except in the PIP menu, where each PIP has its own
     * layer and only the timeline bounds it.
     */
    fun getTrimRange(mode: DragMode, isPip: Boolean = false): Triple<Long, Long, Long>? {
        val item = getSelectedTrim() ?: return null
        val rowItems = if (isPip) emptyList() else items.filter {
            it !== item && it.getItemIndex() == item.getItemIndex()
        }
        return when (mode) {
            DragMode.LEFT_TRIM -> {
                val min = rowItems.filter { it.endTimeUs <= item.startTimeUs }.maxOfOrNull { it.endTimeUs } ?: 0L
                Triple(min, item.endTimeUs - TrimConstant.MIN_DURATION, item.startTimeUs)
            }
            DragMode.RIGHT_TRIM -> {
                val max = rowItems.filter { it.startTimeUs >= item.endTimeUs }.minOfOrNull { it.startTimeUs }
                    ?: menuState.endTime
                Triple(item.startTimeUs + TrimConstant.MIN_DURATION, max, item.endTimeUs)
            }
            DragMode.NAN -> null
        }
    }

    // --- drawing ---

    fun onDraw(canvas: Canvas) {
        val width = adapter.viewWidth().toFloat()
        items.forEach { item ->
            val rect = dragRect(item)
            if (rect.right < 0f || rect.left > width) return@forEach
            barPaint.color = item.trim.color
            barPaint.alpha = if (isDimmed(item)) DIMMED_ALPHA else 255
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint)
            drawThumbnail(canvas, item, rect)
            if (item.trim.id == selectedId || item.trim.id == highlightedId) {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)
            }
            if (item.trim.id == selectedId && editable && !adapter.isTrimLocked()) {
                handleRect.set(rect.left - handleWidth, rect.top, rect.left, rect.bottom)
                canvas.drawRoundRect(handleRect, cornerRadius, cornerRadius, handlePaint)
                handleRect.set(rect.right, rect.top, rect.right + handleWidth, rect.bottom)
                canvas.drawRoundRect(handleRect, cornerRadius, cornerRadius, handlePaint)
            }
        }
    }

    // A caption that the player does not show is drawn dimmed.
    private fun isDimmed(item: TrimItem): Boolean =
        (item.trim as? DecorationTrim)?.let { !adapter.isCaptionVisible(it) } ?: false

    private fun drawThumbnail(canvas: Canvas, item: TrimItem, rect: RectF) {
        val trim = item.trim as? PipTrim ?: return
        val provider = thumbnailProvider ?: return
        val bitmap = provider.getThumbnail(trim.source.mediaPlayInfo.filepath, 0L) ?: return
        val size = rect.height()
        val right = minOf(rect.left + size, rect.right)
        canvas.drawBitmap(bitmap, null, RectF(rect.left, rect.top, right, rect.bottom), bitmapPaint)
    }

    // The rect of an item, moved or stretched while it is dragged.
    private fun dragRect(item: TrimItem): RectF {
        if (item !== draggingItem) return item.rect
        return RectF(
            adapter.timeToX(dragStartTimeUs).toFloat(),
            item.rect.top,
            adapter.timeToX(dragEndTimeUs).toFloat(),
            item.rect.bottom,
        )
    }

    // --- touch ---

    /**
     * A tap on a bar selects its trim and seeks to it; elsewhere the fallback handles the tap.
     */
    fun onTrimTouch(e: MotionEvent, fallback: (MotionEvent) -> Boolean): Boolean {
        if (!adapter.isTouchEnabled()) return fallback(e)
        val item = itemAt(e.x, e.y) ?: return fallback(e)
        select(item)
        return true
    }

    /**
     * Selects the trim under (x, y); true when there was one.
     */
    fun onTouchSelect(time: Long, x: Float, y: Float): Boolean {
        if (!adapter.isLayerSelectable()) return false
        val item = itemAt(x, y) ?: return false
        select(item)
        return true
    }

    private fun select(item: TrimItem) {
        selectedId = item.trim.id
        adapter.setSelectedId(item.trim.id)
        adapter.setDragState(TrackType2.LayerTrack(editable))
        adapter.invalidateView()
    }

    /**
     * The start of a touch: on a handle of the selected trim it starts trimming that edge, on the
     * selected bar it starts moving the bar.
     */
    fun onLongPress(e: MotionEvent) {
        if (!adapter.isTrimTouchEnabled() && !editable) return
        if (adapter.isTrimLocked()) return
        val item = getSelectedTrim() ?: return
        val rect = item.rect
        if (e.y < rect.top || e.y > rect.bottom) return
        val mode = when {
            e.x in (rect.left - handleWidth)..rect.left -> DragMode.LEFT_TRIM
            e.x in rect.right..(rect.right + handleWidth) -> DragMode.RIGHT_TRIM
            e.x in rect.left..rect.right -> DragMode.NAN
            else -> return
        }
        draggingItem = item
        movingBody = mode == DragMode.NAN
        dragDistancePx = 0f
        dragStartTimeUs = item.startTimeUs
        dragEndTimeUs = item.endTimeUs
        updateSnapPoints(adapter.playheadTime(), false)
        adapter.setDragMode(mode)
        adapter.setHorizontalLock(true)
        adapter.setTrimBusy(true, item.trim.id)
    }

    /**
     * Moves the dragged bar with the finger; edge trimming goes through [onScroll].
     */
    fun onDragMove(e: MotionEvent, distanceX: Float, distanceY: Float) {
        val item = draggingItem ?: return
        if (!movingBody) return
        dragDistancePx -= distanceX
        val duration = item.endTimeUs - item.startTimeUs
        var start = item.startTimeUs + adapter.pixelsToTime(dragDistancePx)
        findSnapForMove(adapter.timeToX(start).toFloat(), e.y)?.let { start = adapter.xToTime(it.toInt()) }
        start = start.coerceIn(0L, (menuState.endTime - duration).coerceAtLeast(0L))
        dragStartTimeUs = start
        dragEndTimeUs = start + duration
        adapter.setDragPosition(start)
        adapter.setVisibleTime(start)
        adapter.showTrimParam(LayerTrimParam(item.trim.id, item.trim.type, dragStartTimeUs, dragEndTimeUs, DragMode.NAN))
        adapter.invalidateView()
    }

    /**
     * While an edge of the selected trim is held, the scroll trims that edge within
     * [getTrimRange]; otherwise the fallback scrolls the timeline.
     */
    fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
        fallback: (MotionEvent?, MotionEvent, Float, Float) -> Boolean,
    ): Boolean {
        val item = draggingItem ?: return fallback(e1, e2, distanceX, distanceY)
        if (movingBody) return true
        val mode = adapter.dragMode()
        val range = getTrimRange(mode, menuType == EditorMenuType.PIP) ?: return fallback(e1, e2, distanceX, distanceY)
        dragDistancePx -= distanceX
        var time = range.third + adapter.pixelsToTime(dragDistancePx)
        findSnapForTrim(adapter.timeToX(time).toFloat(), e2.y)?.let { time = adapter.xToTime(it.toInt()) }
        time = time.coerceIn(range.first, range.second)
        if (mode == DragMode.LEFT_TRIM) dragStartTimeUs = time else dragEndTimeUs = time
        adapter.setDragPosition(time)
        adapter.seekTo(time)
        adapter.updateTrimEdge(item.trim.id, time, mode == DragMode.LEFT_TRIM)
        adapter.showTrimParam(LayerTrimParam(item.trim.id, item.trim.type, dragStartTimeUs, dragEndTimeUs, mode))
        adapter.invalidateView()
        return true
    }

    /**
     * The end of a drag: a moved bar reports how far it went, a trimmed edge reports its new time.
     */
    fun onTouchUp(e: MotionEvent) {
        val item = draggingItem ?: return
        val mode = adapter.dragMode()
        if (movingBody) {
            val delta = dragStartTimeUs - item.startTimeUs
            if (delta != 0L) adapter.commitTrimChange(item.trim.id, delta, DragMode.NAN.ordinal)
        } else {
            val time = if (mode == DragMode.LEFT_TRIM) dragStartTimeUs else dragEndTimeUs
            val old = if (mode == DragMode.LEFT_TRIM) item.startTimeUs else item.endTimeUs
            if (time != old) adapter.onTrimSelected(item.trim.id, time, mode.ordinal, item.trim.type)
        }
        cancelDrag()
        adapter.refresh()
    }

    private fun cancelDrag() {
        val item = draggingItem ?: return
        draggingItem = null
        movingBody = false
        dragDistancePx = 0f
        adapter.setDragMode(DragMode.NAN)
        adapter.setHorizontalLock(null)
        adapter.setTrimBusy(false, item.trim.id)
    }

    // --- snapping ---

    /**
     * Gathers the times a dragged edge snaps to: the playhead and the edges of the other trims.
     * A preview (playback) seek leaves them as they are.
     */
    fun updateSnapPoints(timeUs: Long, preview: Boolean) {
        if (preview) return
        val dragged = draggingItem?.trim?.id ?: selectedId
        snapTimes = (items.filter { it.trim.id != dragged }.flatMap { listOf(it.startTimeUs, it.endTimeUs) } + timeUs)
            .distinct()
            .sorted()
    }

    /** The x of the snap point nearest to x for a moved bar, when within reach. */
    fun findSnapForMove(x: Float, y: Float): Float? = nearestSnapX(x)

    /** The x of the snap point nearest to x for a trimmed edge, when within reach. */
    fun findSnapForTrim(x: Float, y: Float): Float? = nearestSnapX(x)

    private fun nearestSnapX(x: Float): Float? {
        return snapTimes.map { adapter.timeToX(it).toFloat() }
            .filter { abs(it - x) <= snapDistancePx }
            .minByOrNull { abs(it - x) }
    }

    // --- helpers ---

    private fun layerCount(): Int = (items.maxOfOrNull { it.getItemIndex() } ?: -1) + 1

    private fun rowTop(row: Int): Float {
        val rows = layerCount()
        // Rows may be laid out from the bottom up, so the newest layer sits next to the media.
        val index = if (adapter.reverseArrange()) rows - 1 - row else row
        return adapter.getTopPadding() + layerOffset + index * (rowHeight + rowGap)
    }

    private fun itemAt(x: Float, y: Float): TrimItem? =
        items.lastOrNull { x >= it.rect.left && x <= it.rect.right && y >= it.rect.top && y <= it.rect.bottom }

    companion object {
        private const val ROW_HEIGHT_DP = 16f
        private const val ROW_GAP_DP = 4f
        private const val HANDLE_WIDTH_DP = 12f
        private const val SNAP_DISTANCE_DP = 8f
        private const val DIMMED_ALPHA = 0x66
        private const val SELECTED_BORDER_COLOR = Color.WHITE
    }
}
