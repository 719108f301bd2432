/*
 * Specializes the base navigator for a media track. A TrimBarRenderer draws the trim handles and
 * handles gestures on them, an AudioTrackRenderer draws an audio toggle, and a ProjectCoverButton
 * draws a cover button next to the playhead. Each helper reads the navigator's state through an
 * anonymous adapter whose getters forward to the navigator's members on every access, so the
 * helpers keep no copies of that state. The trim adapter also writes drag mode, trim offset,
 * selection and drag state back into the navigator. Most touch, layout, list and draw overrides
 * pass work to the trim helper. Taps go first to the trim band, then to the audio toggle, then to
 * the cover button. In COVER mode the audio and cover helpers are dropped, and clips are drawn
 * with rounded outer corners.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.AudioTrackRenderer
import unnamed.EditorMenuItem
import unnamed.ProjectCoverButton
import unnamed.TrimBarRenderer

/**
 * 媒体轨道时间轴导航器：绘制修剪手柄，并附带音频轨道与封面按钮。
 */
open class TimelineNavigator(
    v: VideoNavigatorView,
    menuType: EditorMenuType,
    infoAdapter: MediaPlayerNavigator
) : TimelineNavigator3(v, menuType, menuType, true, infoAdapter), EditMediaNavigatorBridge {

    // The JVM setters of the two callbacks are renamed: setTapCallback / setAudioTapCallback are the bridge's.
    @set:JvmName("assignTapCallback")
    var tapCallback: (() -> Unit)? = null

    /**
     * Handed to the trim renderer as its hashLabelProvider; null leaves the renderer with no label
     * function.
     */
    var labelFormatter: ((Int) -> String)? = null
    /**
     * Fired from onTap when the cover button contains the tap; setOnPhaseUpdateListener also
     * assigns it.
     */
    var coverTapCallback: (() -> Unit)? = null
    @set:JvmName("assignAudioTapCallback")
    var audioTapCallback: (() -> Unit)? = null

    /**
     * Eight radii as x/y pairs in Path.addRoundRect order (top-left, top-right, bottom-right,
     * bottom-left), so only the left corners are rounded. The array is lazy, so cornerRadius is
     * read at first use rather than during construction.
     */
    private val clipPointsLeft: FloatArray by lazy {
        floatArrayOf(
            cornerRadius,
            cornerRadius,
            0f,
            0f,
            0f,
            0f,
            cornerRadius,
            cornerRadius
        )
    }
    /**
     * Same layout as clipPointsLeft, but only the top-right and bottom-right corners are rounded.
     */
    private val clipPointsRight: FloatArray by lazy {
        floatArrayOf(
            0f,
            0f,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            0f,
            0f
        )
    }
    /**
     * Each path is reset and reused on every draw, so no Path is allocated per frame.
     */
    private val clipPath: Path by lazy { Path() }
    private val trimPath: Path by lazy { Path() }
    /**
     * Installed as drawLayer only in COVER mode. The first clip gets rounded left corners, the
     * last clip gets rounded right corners, and any clip in between is a plain rectangle. With a
     * single clip, index 0 is also lastIndex, but the first branch wins, so only its left corners
     * are rounded.
     */
    private val roundRectDrawer: (Int, RectF, Canvas) -> Unit = { trackIdx, drawRect, canvas ->
        when (trackIdx) {
            0 -> {
                clipPath.reset()
                clipPath.addRoundRect(drawRect, clipPointsLeft, Path.Direction.CW)
                canvas.drawPath(clipPath, roundRectPaint)
            }

            // items.lastIndex is read on each call. With no items it is -1 and never matches.
            items.lastIndex -> {
                trimPath.reset()
                trimPath.addRoundRect(drawRect, clipPointsRight, Path.Direction.CW)
                canvas.drawPath(trimPath, roundRectPaint)
            }

            else -> {
                canvas.drawRect(drawRect, roundRectPaint)
            }
        }
    }

    /**
     * Every getter forwards to the navigator on each read, so the trim renderer always sees the
     * current values. The setters are the renderer's only way to change navigator state.
     */
    private val navigatorHost = object : TrimBarRenderer.Adapter {
        override val trimSpacing get() = this@TimelineNavigator.itemGap
        override fun dpToPx(dp: Float) = this@TimelineNavigator.dpToPx(dp)
        override val durationUs get() = this@TimelineNavigator.totalDurationUs
        override val cornerRadius get() = this@TimelineNavigator.cornerRadius
        override val viewWidth get() = this@TimelineNavigator.viewWidth
        // Trim results are not applied here; they go straight to timelineListener.onLayerChanged.
        override fun applyTrim(deltaX: Int, newValue: Long, move: Boolean) =
            timelineListener.onLayerChanged(deltaX, newValue, move)

        // Returns the same value as viewWidth.
        override val viewEndX get() = this@TimelineNavigator.viewWidth
        override val trackList: List<TimelineDrawData>
            get() = this@TimelineNavigator.items
        override fun timeToPixel(timeUs: Long): Double = this@TimelineNavigator.positionOf(timeUs)
        override fun pxToDp(px: Float) = this@TimelineNavigator.spToPx(px)
        override val trimDelta get() = this@TimelineNavigator.trimOffsetUs
        override val mediaTrack get() = this@TimelineNavigator.infoAdapter
        override val selectedTrimSide get() = this@TimelineNavigator.dragMode
        override val gestureState get() = this@TimelineNavigator.drawingState
        override val borderPaint get() = this@TimelineNavigator.strokePaint
        // The same playback lock also disables the cover button through coverHost.isEnabled.
        override val isInteractionLocked get() = infoAdapter.isPlaybackLocked()
        override fun invalidateView() = this@TimelineNavigator.redraw()
        override fun setTrimSide(side: DragMode) {
            this@TimelineNavigator.dragMode = side
        }

        override fun setDragOffset(offset: Long) {
            this@TimelineNavigator.trimOffsetUs = offset
        }

        override fun pixelsToUs(px: Int) = this@TimelineNavigator.pxToTimeUs(px)
        override val selectedHash get() = this@TimelineNavigator.selectedHash

        // Writes the navigator's selectedHash field. updateSelectedIndex goes the other way and
        // pushes an index into the renderer.
        override fun setSelectedHash(index: Int?) {
            this@TimelineNavigator.selectedHash = index
        }

        override val hashLabelProvider: ((Int) -> String)?
            get() = this@TimelineNavigator.labelFormatter
        override val menuType get() = this@TimelineNavigator.menuType
        override val trackRect get() = this@TimelineNavigator.trackRect
        // Nothing is stored; the index is only reported to timelineListener.onIndexSelected.
        override fun setHighlightedHash(index: Int?) {
            timelineListener.onIndexSelected(index)
        }

        // The event is ignored; the renderer's forwarded motion only fires tapCallback.
        override fun dispatchMotion(event: MotionEvent) {
            tapCallback?.invoke()
        }

        override val currentTimeUs get() = this@TimelineNavigator.currentTimeUs
        override fun getPixelsPerUs(timeUs: Long): Double =
            this@TimelineNavigator.lengthOf(timeUs)

        // dragDistance and setDragState share the navigator's trimPx integer.
        override val dragDistance: Int get() = this@TimelineNavigator.trimPx
        val timelineWidth: Int get() = this@TimelineNavigator.viewWidth
        override fun setDragState(state: Int) {
            this@TimelineNavigator.trimPx = state
        }

        override val isMoving: Boolean get() = this@TimelineNavigator.isClipDragging
        override fun setActive(moving: Boolean) {
            this@TimelineNavigator.isClipDragging = moving
        }

        override val handleOffset: Float get() = this@TimelineNavigator.trackSpacing

        // True only when the secondary timeline state is an EditorMenuModeButton whose hasMode()
        // is true; any other type, or null, gives false.
        override val isPlaying: Boolean get() =
            (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.hasMode() ?: false
    }

    /**
     * Must be declared after navigatorHost, because Kotlin runs property initializers in textual
     * order and navigatorHost would still be null otherwise.
     */
    private val gestureHelper = TrimBarRenderer(v.context, navigatorHost)

    /**
     * Redraws requested by the audio renderer go through postRedraw, while the trim adapter calls
     * redraw.
     */
    private val audioGestureHost = object : AudioTrackRenderer.TimelineAdapter {
        override fun dpToPx(dp: Float) = this@TimelineNavigator.dpToPx(dp)
        override fun getEndTimeUs(): Long = this@TimelineNavigator.totalDurationUs
        override fun timeToX(timeUs: Long): Double = this@TimelineNavigator.positionOf(timeUs)
        override fun requestRedraw() {
            this@TimelineNavigator.postRedraw()
        }

        override fun getAudioTrims(): List<AudioTrim>? = null
        override fun getViewStartX(): Int = viewWidth
        // The audio renderer receives halfVisibleDurationUs as its visible range.
        override fun getVisibleRangeUs(): Long = this@TimelineNavigator.halfVisibleDurationUs
        override fun getCurrentTimeUs(): Long = this@TimelineNavigator.currentTimeUs
        override fun timeToXOffset(timeUs: Long): Double =
            this@TimelineNavigator.lengthOf(timeUs)
    }

    private val coverHost = object : ProjectCoverButton.ProjectCoverAdapter {
        override fun toPx(dpValue: Float): Float = this@TimelineNavigator.dpToPx(dpValue)

        // The thumbnail load is delegated to getFirstThumbnail, which receives the renderer's
        // coverDrawer callback.
        override fun loadBitmap(coverDrawer: (Int) -> Unit): Bitmap? {
            return this@TimelineNavigator.getFirstThumbnail(coverDrawer)
        }

        override val cornerRadius: Float get() = this@TimelineNavigator.cornerRadius
        override val bitmap: Bitmap?
            get() = infoAdapter.getThumbnail()

        override val isEnabled: Boolean get() = !infoAdapter.isPlaybackLocked()
    }

    /**
     * Nullable because COVER mode sets it to null in init. The private setter lets subclasses read
     * the helper but not replace it. It is declared after audioGestureHost so that the host
     * already exists when the renderer is built.
     */
    protected var audioComponent: AudioTrackRenderer? = AudioTrackRenderer(
        context, infoAdapter, audioGestureHost,
        AudioTrackRenderer.DrawType2.MUTE
    )
        private set
    protected var coverComponent: ProjectCoverButton? = ProjectCoverButton(coverHost)
        private set

    /**
     * Chooses the top offset. While exporting it is always layerTopDp. Otherwise RATIO adds 21dp
     * and every other type uses layerTopDp. COVER then overrides this to -1f below.
     */
    init {
        if (infoAdapter.isExporting()) {
            layoutTop = TimelineNavigator3.layerTopDp
        } else
            layoutTop = when (menuType) {
                EditorMenuType.RATIO -> TimelineNavigator3.layerTopDp + dpToPx(21f)
                else -> TimelineNavigator3.layerTopDp
            }
        // COVER mode drops the overlay and both helpers, draws clips with roundRectDrawer, and
        // selects clip 0. selectItem(0) goes through the override that reaches gestureHelper,
        // which already exists because its initializer precedes this block.
        when (menuType) {
            EditorMenuType.COVER -> {
                activeOverlay = null
                drawLayer = roundRectDrawer
                selectItem(0)
                layoutTop = -1f
                audioComponent = null
                coverComponent = null
            }

            else -> {

            }
        }
        postRedraw()
        // The trimmable flag of the menu type decides what kind of media track the drawing state
        // describes.
        drawingState = TrackType2.MediaTrack(menuType.trimmable)
    }

    /**
     * The trim renderer gets the tap first and is given a fallback lambda that runs the base
     * handling. The event is always reported as consumed.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        gestureHelper.onSingleTap(e) {
            super.onSingleTapConfirmed(it)
        }
        return true
    }

    /**
     * The base handles the release before the trim renderer sees it.
     */
    override fun onTouchUp(event: MotionEvent, setOffset: Boolean) {
        super.onTouchUp(event, setOffset)
        gestureHelper.onTouchUp(event)
    }

    override fun getTrimRangeUs(dragSide: DragMode): Triple<Long, Long, Long>? {
        return gestureHelper.getTrimTimes(dragSide, false)
    }

    /**
     * Tracks are 54dp tall in COVER mode and 52dp tall otherwise.
     */
    override val trackHeight: Float get() {
        return if (menuType == EditorMenuType.COVER) dpToPx(54f) else dpToPx(52f)
    }


    /**
     * The renderer's selection is updated before the base selects the item.
     */
    override fun selectItem(index: Int) {
        gestureHelper.setSelectedHash(index)
        super.selectItem(index)
    }

    /**
     * The base overlay is not drawn; the trim renderer draws the whole overlay.
     */
    override fun drawOverlay(canvas: Canvas) {
        gestureHelper.draw(canvas)
    }

    /**
     * The cover and audio helpers are laid out only if present, so in COVER mode only the trim
     * renderer updates.
     */
    override fun onLayoutChanged() {
        gestureHelper.updateLayout()
        coverComponent?.updateBounds(trackRect, contentBottom)
        audioComponent?.layoutElements(trackRect, contentBottom)
    }

    /**
     * The trim renderer sees the new list before the base stores it.
     */
    override fun setMediaInfoList(list: List<MediaPlayInfo>) {
        gestureHelper.onListChanged(list)
        super.setMediaInfoList(list)
    }

    /**
     * Tap priority runs trim band, then audio toggle, then cover. Example: a tap in the band where
     * selectAt returns true reaches neither helper. If selectAt returns false, the tap falls
     * through to the audio toggle.
     */
    override fun onTap(timeUs: Long, absoluteXPx: Float, eY: Float) {
        var isTapToDelete = false
        if (gestureHelper.isTouchInBand(absoluteXPx, eY))
            isTapToDelete = gestureHelper.selectAt(timeUs, absoluteXPx, eY)
        if (!isTapToDelete)
            // Returning here keeps a tap on the audio toggle from also reaching the cover button.
            if (audioComponent?.isInsideToggle(absoluteXPx, eY) == true) {
                audioTapCallback?.invoke()
                return
            }
        if (!isTapToDelete)
            if (coverComponent?.contains(absoluteXPx, eY) == true) {
                coverTapCallback?.invoke()
            }
    }

    override fun drawItemDecoration(
        canvas: Canvas, trackIndex: Int, selected: Int?,
        destRect: RectF, trimRect: RectF
    ) {
        // Per-clip decoration is drawn by the trim renderer's drawTrim.
        gestureHelper.drawTrim(canvas, trackIndex, selected, destRect, trimRect)
    }


    override fun drawItemForeground(
        canvas: Canvas, trackIndex: Int, selected: Int?,
        destRect: RectF, trimRect: RectF
    ) {
        // Per-clip foreground is drawn by the trim renderer's drawMotion.
        gestureHelper.drawMotion(canvas, trackIndex, selected, destRect, trimRect)
    }


    /**
     * Order: the base handles the touch, then the scroll-start listener fires, then the trim
     * renderer gets the event.
     */
    override fun onTouchStart(event: MotionEvent) {
        super.onTouchStart(event)
        scrollStartListener?.invoke()
        gestureHelper.forwardMotionEvent(event)
    }

    /**
     * Both helpers are placed from the playhead's x. When that x is negative, nothing is drawn.
     */
    override fun drawBackground(canvas: Canvas, time: Long) {
        val x = positionOf(time).toFloat()
        if (x < 0) return
        coverComponent?.draw(canvas, x, infoAdapter.isPlaybackLocked())
        // The audio toggle ends at the cover button's left edge; without a cover, at the playhead x.
        audioComponent?.drawToggle(canvas, coverComponent?.getLeft() ?: x)
    }


    /**
     * Updates only the trim renderer. Unlike selectItem, it skips the base selection and fires no
     * listener.
     */
    fun updateSelectedIndex(index: Int?) {
        gestureHelper.setSelectedHash(index)
    }

    override fun handleLayerChanged(
        playingIndex: Int,
        relativePositionUs: Long,
        force: Boolean
    ) {

    }

    /** The playhead moved: the time and whether the user dragged it. */
    fun setPlayheadMoveListener(listener: (Long, Boolean) -> Unit) =
        setOnTimelineChangedListener { timeUs, fromUser, _, _ -> listener(timeUs, fromUser) }

    /** A clip was selected (its hash) or the selection cleared (null). */
    fun setSelectListener(listener: (Int?) -> Unit) = setOnIndexSelectedListener(listener)

    /** The playhead settled on a time. */
    fun setPlayheadCommitListener(listener: (Long) -> Unit) = setOnTimeChangedListener(listener)

    /** Called when the user puts a finger on the timeline (a scroll or drag starts). */
    private var scrollStartListener: (() -> Unit)? = null

    /**
     * Passing null removes the listener.
     */
    fun setOnScrollStart(listener: (() -> Unit)?) {
        scrollStartListener = listener
    }

    // EditMediaNavigatorBridge: the single menus' calls, each on this navigator's own member.
    override fun setSelectedIndex(index: Int?) = updateSelectedIndex(index)
    override fun setSelectedHash(hash: Int?) = updateSelectedIndex(hash)
    override fun setMenuType(menuType: EditorMenuType) { this.menuType = menuType }
    /**
     * Collapsing is carried out by centring the track.
     */
    override fun setCollapsed(collapsed: Boolean) = setTrackCentered(collapsed)
    override fun setSelectCallback(callback: (Int?) -> Unit) = setSelectListener(callback)
    override fun setSeekCallback(callback: (Long, Boolean) -> Unit) = setPlayheadMoveListener(callback)
    override fun setPlayheadCallback(callback: (Long) -> Unit) = setPlayheadCommitListener(callback)
    /**
     * The commit callback is registered as the trim-time listener.
     */
    override fun setPlayheadCommitCallback(callback: (Int, Long) -> Unit) = setOnTrimTimeChangedListener(callback)
    override fun setIndexChangeCallback(callback: (Long, Boolean) -> Unit) = setOnLayerTimelineChangedListener(callback)
    override fun setAudioTapCallback(callback: () -> Unit) { audioTapCallback = callback }
    override fun setTapCallback(callback: () -> Unit) { tapCallback = callback }
    override fun setOnSeekListener(listener: (Long, Boolean) -> Unit) = setPlayheadMoveListener(listener)
    override fun setOnSelectListener(listener: (Int?) -> Unit) = setSelectListener(listener)
    override fun setOnTimeChangeListener(listener: (Long) -> Unit) = setPlayheadCommitListener(listener)
    override fun setOnClipClickListener(listener: (Int, Long) -> Unit) = setOnTrimTimeChangedListener(listener)
    /**
     * Shares audioTapCallback with setAudioTapCallback, so whichever of the two is called last
     * wins.
     */
    override fun setOnVolumeApplyListener(listener: () -> Unit) { audioTapCallback = listener }
    /**
     * Assigns the cover button's tap callback.
     */
    override fun setOnPhaseUpdateListener(listener: () -> Unit) { coverTapCallback = listener }
    // This navigator inserts no clips and has no play button: it never calls these two back.
    override fun setInsertCallback(callback: (Int, Long, String) -> Unit) {}
    override fun setOnPlayStateListener(listener: (Boolean, Boolean) -> Unit) {}
    /**
     * Reports the current playhead time as the selected trim.
     */
    override fun getSelectedTrim(): Long = currentTimeUs

    companion object {
        private val TAG: String = javaClass.simpleName

        /**
         * Microseconds between the playhead and the guide centre line: a trim made at the playhead
         * (copy, split) starts this far after it, just past the trim it was made from.
         */
        const val TIMELINE_GUIDE_CENTER_LINE_OFFSET: Long = 1L
    }
}
