package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Canvas
import android.view.MotionEvent
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.EditorMenuState
import unnamed.TrimTimelineLayer

class DefaultNavigator (view: VideoNavigatorView, menuType: EditorMenuType, infoAdapter: MediaPlayerNavigator) :
    TimelineNavigator3(view, menuType, audioComponent = null, hasCover = false, infoAdapter) {

    companion object {
        private val TAG = DefaultNavigator::class.simpleName
    }

    private val timeProvider = object : EditorMenuState {
        // Adapter that lets the trim layer read times, values and scale from this navigator.
        override val startTime: Long get() = playbackTime()
        override fun getValueAt(time: Long): Double = valueAt(time)
        override val menuType: EditorMenuType get() = this@DefaultNavigator.menuType
        override val endTime: Long get() = this@DefaultNavigator.getEndTime()

        override fun reset() = postRedraw()

        // The count reported here is the view's centre x, not an item count.
        override val count: Int get() = centerX

        override fun getScaleAt(time: Long): Double = scaleAt(time)
        override fun getTimeAt(index: Int): Long = xToTime(index)
    }
    /**
     * Adapter through which the trim layer reads geometry and pushes seeks, trims and mode changes
     * back.
     */
    private val layerListener = object : TrimTimelineLayer.TimelineAdapter {
        override fun timeToX(time: Long): Double = scaleAt(time)
        override fun scrollOffset(): Int = centerX
        override fun viewWidth(): Int = viewWidth
        override fun timeToOffset(time: Long): Double   = valueAt(time)
        override fun xToTime(index: Int): Long = this@DefaultNavigator.xToTime(index)
        override fun invalidateView() = postRedraw()
        override fun dpToPx(value: Float): Float  = this@DefaultNavigator.dpToPx(value)
        override fun pixelsToTime(x: Float): Long  = pixelsToTimeUs(x)
        override fun refresh() = redraw()
        override fun visibleDuration(): Long = viewportSpan()
        override fun pxToDp(value: Float): Float = spToPx(value)
        override fun totalDuration(): Long = getEndTime()
        override fun commitTrimChange(layerIndex: Int, timeUs: Long, trimType: Int) {
            trimSeekListener?.invoke(layerIndex, timeUs, trimType)
        }

        override fun onTrimSelected(layerIndex: Int, timeUs: Long, trimType: Int, captionType: TrimType) {
            trimDragListener?.invoke(layerIndex, timeUs, trimType)
        }
        override fun seekTo(timeUs: Long) {
            // Seeks without resetting the reference point and as a non-logical seek; the animator
            // returned here is discarded.
            getTrimHost().seekTo(timeUs, resetReference = false, logicalSeek = false)
            createAnimator(timeUs)
        }

        override fun setVisibleTime(timeUs: Long) {
            // Uses the trim host's default seek flags, unlike seekTo() above.
            getTrimHost().seekTo(timeUs)
        }

        override fun setLayerCount(count: Int) {
            this@DefaultNavigator.setLayerCount(count)
        }

        override fun setAnchorTime(timeUs: Long) {
            this@DefaultNavigator.setPlaybackTime(timeUs)
        }
        override fun playheadTime(): Long  = playbackTime()

        override fun isTouchEnabled(): Boolean = isVisible

        override fun getHorizontalLock(): Boolean?  = horizontalLock

        override fun setHorizontalLock(horizontalLock: Boolean?) {
            this@DefaultNavigator.setHorizontalLock(horizontalLock)
        }
        override fun isPreviewing(): Boolean? = infoAdapter.isExporting()
        override fun setTrimBusy(busy: Boolean, trimHash: Int?) {
            getTrimHost().setTrimBusy(busy, trimHash)
        }
        override fun updateTrimEdge(layerIndex: Int, timeUs: Long, finished: Boolean) {
            getTrimHost().updateTrimTime(layerIndex, timeUs, finished)
        }
        override fun viewHeight(): Int {
            return viewHeight
        }

        // This navigator is always in trim mode and never locks trims or selection.
        override fun areTrimsEditable(): Boolean = true

        override fun isTrimLocked(): Boolean = false

        override fun isLayerSelectable(): Boolean = true

        // Trim touches are accepted only while scrubbing.
        override fun isTrimTouchEnabled(): Boolean = isScrubbing()

        override fun isCaptionVisible(captionTrim: DecorationTrim): Boolean {
            return infoAdapter.isDecorationSelected(captionTrim)
        }

        override fun setDragPosition(time: Long) {
            this@DefaultNavigator.setDragPosition(time)
        }

        override fun trackFocus(): TrackType2 = trackType()

        override fun dragMode(): DragMode = this@DefaultNavigator.dragMode()

        override fun setDragMode(mode: DragMode) {
            this@DefaultNavigator.setDragMode(mode)
        }

        override fun getTopPadding(): Int {
            // Trim layers start at the bottom edge of the timeline bounds.
            return getBounds().bottom.toInt()
        }

        // Snapping is reported off even though a snap mode is still returned.
        fun isSnapEnabled(): Boolean = false

        override fun snapMode(): Int = this@DefaultNavigator.snapMode()

        override fun anchorTime(): Long = focusTime()

        override fun drawItems(): MutableList<TimelineDrawData> {
            return getDrawDataList()
        }

        override fun navigatorInfo(): MediaPlayerNavigator {
            return infoAdapter
        }

        override fun setSelectedId(index: Int?) {
            getTrimHost().selectId(index)
        }

        override fun setDragState(state: TrackType2) {
            setTrackType(state)
        }

        override fun showTrimParam(params: TrimTimelineLayer.LayerTrimParam) {
        }

        override fun reverseArrange(): Boolean = false
    }
    /**
     * Must be declared after both adapter objects; Kotlin initializes properties in order, so an
     * earlier declaration would pass nulls.
     */
    private val trimLayerView = TrimTimelineLayer(view.context, menuType, timeProvider, layerListener)
    var trimDragListener: ((Int, Long, Int) -> Unit)? = null
    val trimSeekListener: ((Int, Long, Int) -> Unit)? = null


    init {
        if (menuType == EditorMenuType.EFFECT) {
            // Effect timelines get an extra 50dp of start padding.
            setStartPadding(dpToPx(50f))
        }
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // The trim layer gets the scroll first and calls the base handler through the lambda when
        // it does not consume it. The fling is always reported as handled.
        trimLayerView.onScroll(e1, e2, distanceX, distanceY) { v1, v2, dx, dy ->
            super.onFling(v1, v2, dx, dy)
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // The trim layer decides the result, falling back to the base tap handling.
        return trimLayerView.onTrimTouch(e) { v -> super.onSingleTapConfirmed(v) }
    }

    override fun onTouchUp(time: MotionEvent, dragged: Boolean) {
        // The base handler always runs; the trim layer only sees the release while visible.
        super.onTouchUp(time, dragged)
        if (!isVisible) return
        trimLayerView.onTouchUp(time)
    }

    override fun getPlaybackRange(dataList: DragMode): Triple<Long, Long, Long?> {
        return trimLayerView.getTrimRange(dataList)
    }

    override fun draw2(canvas: Canvas) {
        trimLayerView.onDraw(canvas)
    }

    override fun findLayerAt(x: Float, y: Float): Float? {
        return trimLayerView.findSnapForMove(x, y)
    }

    override fun updateTrimVisibility(timeUs: Long, fromSelectionMode: Boolean) {
        trimLayerView.updateSnapPoints(timeUs, fromSelectionMode)
    }

    override fun findLayerEdgeAt(x: Float, y: Float): Float? {
        return trimLayerView.findSnapForTrim(x, y)
    }
    override fun updateLayers() {
        super.updateLayers()
        // Trim layer layout runs after the timeline's own layer update.
        trimLayerView.updateLayout()
    }
    fun applyTrim(trim: Trim<*>, forceRefresh: Boolean = true) {
        trimLayerView.addOrUpdateTrim(trim, forceRefresh)
    }
    override fun onSingleTap(time: Long, x: Float, y: Float) {
        trimLayerView.onTouchSelect(time, x, y)
    }
    fun setSelectedLayer(index: Int?) {
        trimLayerView.selectTrim(index)
    }
    override fun onTouchMove(e: MotionEvent, x: Float, y: Float) {
        trimLayerView.onDragMove(e, x, y)
    }
    fun addTrim(trim: Trim<*>?) {
        trimLayerView.removeTrim(trim)
    }
    fun setTrims(trimList: List<Trim<*>>) {
        trimLayerView.setTrims(trimList)
    }

    /**
     * -1 means no default item is selected.
     */
    override fun defaultIndex(): Int = -1

    override fun onPlaybackChanged(index: Int, timeUs: Long, fromSelectionMode: Boolean) {
    }

    override fun onTouchStart(e: MotionEvent) {
        super.onTouchStart(e)
        // The base handler always runs; hidden navigators do not forward the press to the trim
        // layer.
        if (!isVisible) return
        // A touch start is forwarded as a long press.
        trimLayerView.onLongPress(e)
    }
}
