/*
 * Fallback navigator that extends TimelineNavigator3 and delegates trim-layer work to a
 * TrimTimelineLayer. Two adapter objects let the layer use the navigator. timeProvider exposes the
 * time range and time/pixel conversions. layerListener lets the layer read navigator state (scroll
 * centre, durations, drag mode, track focus, draw items) and write back into it (anchor time, drag
 * offset, drag mode, horizontal lock). It also reports changes to timelineListener and to the two
 * trim callbacks. Gesture overrides give each touch to the layer first and pass the superclass
 * handler as a fallback lambda, and trims come in through applyTrim and setTrims.
 */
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
    TimelineNavigator3(view, menuType, subMenuType = null, individualTrim = false, infoAdapter = infoAdapter) {

    companion object {
        private val TAG = DefaultNavigator::class.simpleName
    }

    /**
     * Maps the EditorMenuState view onto the navigator: start is the playhead, end is the total
     * duration, and time/position conversions use the navigator's own helpers.
     */
    private val timeProvider = object : EditorMenuState {
        override val startTime: Long get() = currentTimeUs
        override fun getValueAt(time: Long): Double = lengthOf(time)
        override val menuType: EditorMenuType get() = this@DefaultNavigator.menuType
        override val endTime: Long get() = totalDurationUs

        override fun reset() = postRedraw()

        override val count: Int get() = centerX

        override fun getScaleAt(time: Long): Double = positionOf(time)
        override fun getTimeAt(index: Int): Long = pxToTimeUs(index)
    }
    /**
     * Bridge the trim layer calls back into, so layer and navigator share one set of scroll, drag
     * and selection state.
     */
    private val layerListener = object : TrimTimelineLayer.TimelineAdapter {
        override fun timeToX(time: Long): Double = positionOf(time)
        override fun scrollOffset(): Int = centerX
        override fun viewWidth(): Int = viewWidth
        override fun timeToOffset(time: Long): Double   = lengthOf(time)
        override fun xToTime(index: Int): Long = pxToTimeUs(index)
        override fun invalidateView() = postRedraw()
        override fun dpToPx(value: Float): Float  = this@DefaultNavigator.dpToPx(value)
        override fun pixelsToTime(x: Float): Long  = pxToTimeUs(x.toInt())
        override fun refresh() = redraw()
        // The navigator stores half the visible span, so it is doubled, e.g. 5,000,000 µs gives
        // 10,000,000 µs.
        override fun visibleDuration(): Long = halfVisibleDurationUs * 2
        override fun pxToDp(value: Float): Float = spToPx(value)
        override fun totalDuration(): Long = totalDurationUs
        override fun commitTrimChange(layerIndex: Int, timeUs: Long, trimType: Int) {
            // Nothing happens if no listener was set; trimSeekListener gets commits and
            // trimDragListener gets selections.
            trimSeekListener?.invoke(layerIndex, timeUs, trimType)
        }

        override fun onTrimSelected(layerIndex: Int, timeUs: Long, trimType: Int, captionType: TrimType) {
            // captionType is not passed on; only layer index, time and trim type reach the
            // callback.
            trimDragListener?.invoke(layerIndex, timeUs, trimType)
        }
        override fun seekTo(timeUs: Long) {
            // Moves the timeline as a non-user, non-forced change before building the playhead
            // animator for the same time.
            timelineListener.changeTimeline(timeUs, fromUser = false, forceUpdate = false)
            createAnimator(timeUs)
        }

        override fun setVisibleTime(timeUs: Long) {
            timelineListener.changeTimeline(timeUs)
        }

        override fun setLayerCount(count: Int) {
            trimPx = count
        }

        override fun setAnchorTime(timeUs: Long) {
            currentTimeUs = timeUs
        }
        override fun playheadTime(): Long  = currentTimeUs

        // The layer takes touches only while the navigator is visible.
        override fun isTouchEnabled(): Boolean = isVisible

        // Backed by scrollAllowed; null is passed through in both directions.
        override fun getHorizontalLock(): Boolean?  = scrollAllowed

        override fun setHorizontalLock(horizontalLock: Boolean?) {
            scrollAllowed = horizontalLock
        }
        // The layer's preview check answers with the adapter's export state.
        override fun isPreviewing(): Boolean? = infoAdapter.isExporting()
        override fun setTrimBusy(busy: Boolean, trimHash: Int?) {
            timelineListener.onSelectionChanged(busy, trimHash)
        }
        override fun updateTrimEdge(layerIndex: Int, timeUs: Long, finished: Boolean) {
            timelineListener.onLayerChanged(layerIndex, timeUs, finished)
        }
        override fun viewHeight(): Int {
            return viewHeight
        }

        override fun areTrimsEditable(): Boolean = true

        override fun isTrimLocked(): Boolean = false

        override fun isLayerSelectable(): Boolean = true

        // Trim handles respond only while isClipDragging is true.
        override fun isTrimTouchEnabled(): Boolean = isClipDragging

        override fun isCaptionVisible(captionTrim: DecorationTrim): Boolean {
            return infoAdapter.isDecorationSelected(captionTrim)
        }

        override fun setDragPosition(time: Long) {
            // trimOffsetUs is also returned by anchorTime(), so the layer reads back the drag
            // position it last wrote.
            trimOffsetUs = time
        }

        // trackFocus and setDragState share drawingState, so the layer reads back the focus it
        // set.
        override fun trackFocus(): TrackType2 = drawingState

        override fun dragMode(): DragMode = this@DefaultNavigator.dragMode

        override fun setDragMode(mode: DragMode) {
            this@DefaultNavigator.dragMode = mode
        }

        override fun getTopPadding(): Int {
            // The track's lower edge, truncated to whole pixels, is the layer's top offset.
            return trackRect.bottom.toInt()
        }

        fun isSnapEnabled(): Boolean = false

        override fun snapMode(): Int = trimPx

        override fun anchorTime(): Long = trimOffsetUs

        override fun drawItems(): MutableList<TimelineDrawData> {
            return items
        }

        override fun navigatorInfo(): MediaPlayerNavigator {
            return infoAdapter
        }

        override fun setSelectedId(index: Int?) {
            timelineListener.onIndexSelected(index)
        }

        override fun setDragState(state: TrackType2) {
            drawingState = state
        }

        override fun showTrimParam(params: TrimTimelineLayer.LayerTrimParam) {
        }

        override fun reverseArrange(): Boolean = false
    }
    /**
     * Declared after both adapter objects because property initializers run in order; placed
     * earlier, it would receive them as null.
     */
    private val trimLayerView = TrimTimelineLayer(view.context, menuType, timeProvider, layerListener)
    var trimDragListener: ((Int, Long, Int) -> Unit)? = null
    var trimSeekListener: ((Int, Long, Int) -> Unit)? = null


    init {
        // EFFECT menus push the timeline down by 50 dp, e.g. 150 px at density 3.
        if (menuType == EditorMenuType.EFFECT) {
            setTimelineTop(dpToPx(50f))
        }
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // The layer handles the scroll and calls super.onFling only through the lambda; true is
        // returned whatever the layer does.
        trimLayerView.onScroll(e1, e2, distanceX, distanceY) { v1, v2, dx, dy ->
            super.onFling(v1, v2, dx, dy)
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // The layer's result is returned, and the superclass tap handler runs only if the layer
        // invokes the fallback.
        return trimLayerView.onTrimTouch(e) { v -> super.onSingleTapConfirmed(v) }
    }

    override fun onTouchUp(time: MotionEvent, dragged: Boolean) {
        super.onTouchUp(time, dragged)
        // The superclass update still runs for a hidden navigator; only the layer is skipped.
        if (!isVisible) return
        trimLayerView.onTouchUp(time)
    }

    override fun getTrimRangeUs(dataList: DragMode): Triple<Long, Long, Long>? {
        return trimLayerView.getTrimRange(dataList)
    }

    override fun drawOverlay(canvas: Canvas) {
        trimLayerView.onDraw(canvas)
    }

    override fun snapLeftTrim(x: Float, y: Float): Float? {
        // Snapping for moves and left edges comes from the layer's move snap points, while right
        // edges use its trim snap search.
        return trimLayerView.findSnapForMove(x, y)
    }

    override fun prepareTrimSnap(timeUs: Long, fromSelectionMode: Boolean) {
        trimLayerView.updateSnapPoints(timeUs, fromSelectionMode)
    }

    override fun snapRightTrim(x: Float, y: Float): Float? {
        return trimLayerView.findSnapForTrim(x, y)
    }
    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // The layer recomputes its layout after the superclass has updated the track geometry it
        // reads through layerListener.
        trimLayerView.updateLayout()
    }
    fun applyTrim(trim: Trim<*>, forceRefresh: Boolean = true) {
        trimLayerView.addOrUpdateTrim(trim, forceRefresh)
    }
    override fun onTap(time: Long, x: Float, y: Float) {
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

    override fun getInitialIndex(): Int = -1

    override fun handleLayerChanged(index: Int, timeUs: Long, fromSelectionMode: Boolean) {
    }

    override fun onTouchStart(e: MotionEvent) {
        super.onTouchStart(e)
        if (!isVisible) return
        // Touch start goes to the layer's long-press handling, and only while visible.
        trimLayerView.onLongPress(e)
    }
}
