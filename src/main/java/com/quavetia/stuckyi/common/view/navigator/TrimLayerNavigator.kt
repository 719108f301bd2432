/*
 * Drives an editor timeline that, besides the clip track handled by TimelineNavigator3, shows rows
 * of audio, effect, picture-in-picture, sticker, text and mosaic trims. rebuildLayers pulls every
 * trim list from the MediaPlayerNavigator, gives each trim a row number and hands the pairs to a
 * TrimTimelineLayer; show, setMediaInfoList and selectItem all rerun it. The host objects built in
 * the init blocks let the separate drawers read the navigator's time, scale and trim lists on
 * every call. Drawing and touch handling split on isPlaying: while it is true the
 * TrimTimelineLayer paints the rows, otherwise each drawer paints its own band and the bands stack
 * downward. Taps are routed by height: the clip band seeks or triggers the cover and toggle
 * buttons, and other heights go to the layer.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.SortedKeySearch
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.WaveformCache
import unnamed.AudioTrackRenderer
import unnamed.DecorationTimelinePainter
import unnamed.EditorMenuItem
import unnamed.EditorMenuState
import unnamed.GroupTrimDrawer
import unnamed.MosaicTrimDrawer
import unnamed.PipTrimDrawer
import unnamed.ProjectCoverButton
import unnamed.ShadowBadgeView
import unnamed.TrimTimelineLayer

/**
 * v, menuType and infoAdapter go to TimelineNavigator3, with menuType passed twice.
 * audioSamplingProvider is kept for audioRenderer.draw and is also handed to the TrimTimelineLayer
 * in the second init block.
 */
@Suppress("detekt:TooManyFunctions")
class TrimLayerNavigator(
    v: VideoNavigatorView,
    menuType: EditorMenuType,
    infoAdapter: MediaPlayerNavigator,
    audioSamplingProvider: WaveformCache
) : TimelineNavigator3(v, menuType, menuType, true, infoAdapter) {

    /**
     * Returns an x position only when the last item's end maps inside 0..viewWidth inclusive. The
     * x returned belongs to half of the first item's worldEndTimeUs: a first item ending at
     * 4,000,000 µs yields positionOf(2,000,000). With no items it returns null.
     */
    fun getMidpointFrame(): Int? {
        val startTrim = items.firstOrNull() ?: return null
        val endTrim = items.lastOrNull() ?: return null
        val endX = positionOf(endTrim.worldEndTimeUs).toInt()

        if (endX !in 0..viewWidth) return null

        val startTime = startTrim.worldEndTimeUs / 2

        val centerX = positionOf(startTime).toInt()

        return centerX
    }

    fun getTrimDragListener(): ((Int, Long, Int) -> Unit)? = onTrimDragged

    /**
     * onMenuSelected is stored by setOnMenuSelected and read here by trimHost.onTrimSelected; it
     * stays null until set, and every call goes through ?.
     */
    fun getMenuListener(): ((EditorMenuType, Int?) -> Unit)? = onMenuSelected

    /**
     * Matches on mediaHashId, takes the first item with that id and returns the x of its
     * worldEndTimeUs. The result is null when no item matches or when that end falls outside
     * 0..viewWidth.
     */
    fun findFrameByLayer(layerTag: Int): Int? {
        val startTrim = items.firstOrNull { it.mediaHashId == layerTag } ?: return null
        val startX = positionOf(startTrim.worldEndTimeUs).toInt()

        return startX.takeIf { it in 0..viewWidth }
    }

    /**
     * Callbacks registered by the setters below. Each is nullable and only invoked with ?., so an
     * unset callback turns the matching event into a no-op.
     */
    private var onPrimaryTap: (() -> Unit)? = null
    private var onSecondaryTap: (() -> Unit)? = null
    /**
     * Snapshots refreshed by rebuildLayers. The host adapters return these fields on every call,
     * so the drawers see a new list as soon as rebuildLayers stores it. A null list is counted as
     * zero by getTrimCount.
     */
    private var audioTrims: List<AudioTrim>? = null
    private var decorationTrims: List<DecorationTrim>? = null
    private var groupTrims: List<GroupTrim>? = null
    private var pipTrims: List<PipTrim>? = null
    private var mosaicTrims: List<MosaicTrim>? = null
    private var onTrimDragged: ((Int, Long, Int) -> Unit)? = null
    private var onTouchUp: (() -> Unit)? = null
    private var onIndexSelected: ((Int) -> Unit)? = null
    private var onMenuSelected: ((EditorMenuType, Int?) -> Unit)? = null
    /**
     * Each drawer is paired with the host it was built with; hosts and drawers are assigned once,
     * in the first init block.
     */
    private val audioSamplingProvider: WaveformCache
    private val audioHost: AudioTrackRenderer.TimelineAdapter
    private val audioRenderer: AudioTrackRenderer
    private val coverHost: ProjectCoverButton.ProjectCoverAdapter
    private val coverButton: ProjectCoverButton
    private val pipHost: PipTrimDrawer.PipHost
    private val pipDrawer: PipTrimDrawer
    private val groupHost: GroupTrimDrawer.GroupHost
    private val groupDrawer: GroupTrimDrawer
    private val decorationHost: DecorationTimelinePainter.TimelineAdapter
    private val decorationPainter: DecorationTimelinePainter
    private val mosaicHost: MosaicTrimDrawer.MosaicHost
    private val mosaicDrawer: MosaicTrimDrawer
    private val shadowHost: ShadowBadgeView.Adapter
    private val shadowBadge: ShadowBadgeView
    /**
     * Vertical spacing for drawOverlay. topInset is where the first stacked band starts, and each
     * band that reports drawing moves the next one down by trimGapSpace plus trimGapThin, 4 dp in
     * total.
     */
    private val trimGapSpace = dpToPx(3f)
    private val trimGapThin = dpToPx(1f)
    private val topInset = dpToPx(32f)

    companion object {
        private val TAG = TrimLayerNavigator::class.simpleName

        // Returns false when no layer is attached. Otherwise it lets the layer hit-test the touch
        // and, on a hit, records LayerTrack(true) in drawingState, the value trimHost.trackFocus
        // returns.
        private fun handleLayerTouch(navigator: TrimLayerNavigator, timeUs: Long, x: Float, y: Float): Boolean {
            val layer = navigator.trimLayer ?: return false

            return if (layer.onTouchSelect(timeUs, x, y)) {
                navigator.drawingState = TrackType2.LayerTrack(true)
                true
            } else false
        }
    }

    /**
     * Both flags come from the secondary timeline state. Any state that is not an
     * EditorMenuModeButton, including null, reads as false.
     */
    private val isVideoMuted: Boolean
        get() {
            return (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.isEditMode() == true
        }

    private val isVideoLocked: Boolean
        get() {
            return (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.hasMode() == true
        }

    /**
     * Read from infoAdapter.isExporting(). This flag chooses between the TrimTimelineLayer and the
     * separate drawers in drawOverlay, gates the add-music tap and is passed into layout.
     */
    private val isPlaying: Boolean
        get() = infoAdapter.isExporting()

    /**
     * Does nothing when no trimLayer is attached.
     */
    fun setFrameThumbnailProvider(frameThumbnailProvider: VideoThumbnailCache) {
        trimLayer?.setThumbnailProvider(frameThumbnailProvider)
    }

    fun setOnSecondaryTap(function: (() -> Unit)?) {
        onSecondaryTap = function
    }

    fun setOnTouchUp(onTouchUp: (() -> Unit)?) {
        this.onTouchUp = onTouchUp
    }

    fun setOnPrimaryTap(function: (() -> Unit)?) {
        onPrimaryTap = function
    }

    fun setOnIndexSelected(onIndexSelected: ((Int) -> Unit)?) {
        this.onIndexSelected = onIndexSelected
    }

    fun setOnMenuSelected(onMenuSelected: ((EditorMenuType, Int?) -> Unit)?) {
        this.onMenuSelected = onMenuSelected
    }

    /**
     * Only stops the underlying view's scrolling; trim lists and selection are left untouched.
     */
    fun resetState() {
        this.view.stopScroll()
    }

    /**
     * Rows are numbered with one running counter shared by all categories. Each category is sorted
     * by anchor.layerHierarchy, and a new row starts whenever that value changes; it also starts
     * at each category's first trim, because ci restarts at -1. Example: with no audio trims and
     * pip hierarchies [0,0,1], the placeholder gets row 0 and the pips get rows 1, 1 and 2. A
     * category processed after that continues at 3.
     */
    fun rebuildLayers() {
        audioTrims = infoAdapter.getAudioTrims()
        decorationTrims = infoAdapter.getDecorationTrims()
        groupTrims = infoAdapter.getGroupTrims()
        pipTrims = infoAdapter.getPipTrims()
        mosaicTrims = infoAdapter.getMosaicTrims()

        val map = mutableListOf<Pair<Trim<*>, Int>>()
        var index = -1
        // With no audio trims, a placeholder empty audio trim lasting infoAdapter.getDuration()
        // takes row 0 before any other category is numbered.
        if (audioTrims.isNullOrEmpty()) {
            val emptyTrim = AudioTrim.emptyAudioTrim(0, AudioTrim.AudioType.EMPTY)
            emptyTrim.anchor.duration = infoAdapter.getDuration()
            map.add(emptyTrim to ++index)
        }

        // Categories are walked in the order TrimCategory.values() declares them, which decides
        // which category gets the lower row numbers.
        TrimTimelineLayer.TrimCategory.values().forEach { category ->
            when (category) {
                TrimTimelineLayer.TrimCategory.AUDIO -> {
                    var ci = -1
                    // sortedWith is stable, so trims with equal layerHierarchy keep the order
                    // infoAdapter returned and share one row.
                    audioTrims?.sortedWith(AudioLayerComparator())?.forEach { trim ->
                        if (trim.anchor.layerHierarchy != ci) index++
                        ci = trim.anchor.layerHierarchy
                        map.add(trim to index)
                    }
                }
                TrimTimelineLayer.TrimCategory.EFFECT -> {
                    var ci = -1
                    groupTrims?.sortedWith(GroupLayerComparator())?.forEach { trim ->
                        if (trim.anchor.layerHierarchy != ci) index++
                        ci = trim.anchor.layerHierarchy
                        map.add(trim to index)
                    }
                }
                TrimTimelineLayer.TrimCategory.PIP -> {
                    var ci = -1
                    pipTrims?.sortedWith(PipLayerComparator())?.forEach { trim ->
                        if (trim.anchor.layerHierarchy != ci) index++
                        ci = trim.anchor.layerHierarchy
                        map.add(trim to index)
                    }
                }
                TrimTimelineLayer.TrimCategory.STICKER -> {
                    var ci = -1
                    // Decoration trims feed two categories: IMAGE ones become sticker rows and
                    // TEXT ones become text rows. Any other decoration type gets no row, though
                    // getTrimCount still counts it.
                    decorationTrims
                        ?.filter { trim -> trim.decorationType == DecorationType.IMAGE }
                        ?.sortedWith(DecorationStickerLayerComparator())
                        ?.forEach { trim ->
                            if (trim.anchor.layerHierarchy != ci) index++
                            ci = trim.anchor.layerHierarchy

                            map.add(trim to index)
                        }
                }
                TrimTimelineLayer.TrimCategory.TEXT -> {
                    var ci = -1
                    decorationTrims
                        ?.filter { trim -> trim.decorationType == DecorationType.TEXT }
                        ?.sortedWith(DecorationTextLayerComparator())
                        ?.forEach { trim ->
                            if (trim.anchor.layerHierarchy != ci) index++
                            ci = trim.anchor.layerHierarchy
                            map.add(trim to index)
                        }
                }
                TrimTimelineLayer.TrimCategory.MOSAIC -> {
                    var ci = -1
                    mosaicTrims?.sortedWith(MosaicLayerComparator())?.forEach { trim ->
                        if (trim.anchor.layerHierarchy != ci) index++
                        ci = trim.anchor.layerHierarchy
                        map.add(trim to index)
                    }
                }
            }
        }

        // Hands over the whole list in one call. With no trimLayer the computed rows are dropped,
        // though the trim fields above have already been refreshed.
        trimLayer?.setTrimPairs(map)
    }

    /**
     * Each comparator casts both arguments to its trim type and orders them by
     * anchor.layerHierarchy, ascending. Any other element type throws ClassCastException at the
     * cast.
     */
    internal class AudioLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as AudioTrim).anchor.layerHierarchy, (second as AudioTrim).anchor.layerHierarchy)
        }
    }

    internal class PipLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as PipTrim).anchor.layerHierarchy, (second as PipTrim).anchor.layerHierarchy)
        }
    }

    internal class GroupLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as GroupTrim).anchor.layerHierarchy, (second as GroupTrim).anchor.layerHierarchy)
        }
    }

    /**
     * Compares the same field as DecorationStickerLayerComparator; which decoration type it sees
     * depends on the filter applied before sorting.
     */
    internal class DecorationTextLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as DecorationTrim).anchor.layerHierarchy, (second as DecorationTrim).anchor.layerHierarchy)
        }
    }

    internal class DecorationStickerLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as DecorationTrim).anchor.layerHierarchy, (second as DecorationTrim).anchor.layerHierarchy)
        }
    }

    internal class MosaicLayerComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as MosaicTrim).anchor.layerHierarchy, (second as MosaicTrim).anchor.layerHierarchy)
        }
    }

    /**
     * Kotlin runs initializers in source order, so this block runs before editorMenuHost, trimHost
     * and the trim layer exist. Every host override reads navigator properties when called, so
     * scroll position, scale and trim lists are current whenever a drawer asks.
     */
    init {
        this@TrimLayerNavigator.audioSamplingProvider = audioSamplingProvider
        audioHost = object : AudioTrackRenderer.TimelineAdapter {
            override fun requestRedraw() = postRedraw()
            override fun getCurrentTimeUs(): Long = this@TrimLayerNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun timeToX(timeUs: Long): Double = this@TrimLayerNavigator.positionOf(timeUs)
            override fun getEndTimeUs(): Long = this@TrimLayerNavigator.totalDurationUs
            // halfVisibleDurationUs and centerX reach the drawer under these adapter names.
            // trimHost passes the same two values as visibleDuration and scrollOffset.
            override fun getVisibleRangeUs(): Long = halfVisibleDurationUs
            override fun getViewStartX(): Int = centerX
            override fun getAudioTrims(): List<AudioTrim>? = this@TrimLayerNavigator.audioTrims
            override fun timeToXOffset(timeUs: Long): Double = this@TrimLayerNavigator.lengthOf(timeUs)
        }
        // Built with DrawType2.MAIN and the navigator's infoAdapter. Its draw, drawToggle,
        // layoutElements and hit tests are all driven from this class.
        audioRenderer = AudioTrackRenderer(context, infoAdapter, audioHost, AudioTrackRenderer.DrawType2.MAIN)
        coverHost = object : ProjectCoverButton.ProjectCoverAdapter {
            // The bitmap is fetched from infoAdapter.getThumbnail() on each access, and isEnabled
            // is the inverse of infoAdapter.isPlaybackLocked().
            override val bitmap: Bitmap? get() = infoAdapter.getThumbnail()
            override fun toPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override val isEnabled: Boolean get() = !infoAdapter.isPlaybackLocked()
            override fun loadBitmap(drawColor: (Int) -> Unit): Bitmap? = this@TrimLayerNavigator.getFirstThumbnail(drawColor)
            override val cornerRadius: Float get() = this@TrimLayerNavigator.cornerRadius
        }
        coverButton = ProjectCoverButton(coverHost)
        pipHost = object : PipTrimDrawer.PipHost {
            override fun getCurrentTimeUs(): Long = this@TrimLayerNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun timeToX(timeUs: Long): Double = this@TrimLayerNavigator.positionOf(timeUs)
            override fun getEndTimeUs(): Long = this@TrimLayerNavigator.totalDurationUs
            // For the pip and group hosts, getWorldEndTimeUs carries halfVisibleDurationUs and
            // getEndTimeUs carries totalDurationUs.
            override fun getWorldEndTimeUs(): Long = this@TrimLayerNavigator.halfVisibleDurationUs
            override fun getTrims(): List<PipTrim>? = this@TrimLayerNavigator.pipTrims
        }
        pipDrawer = PipTrimDrawer(pipHost)
        groupHost = object : GroupTrimDrawer.GroupHost {
            override fun getCurrentTimeUs(): Long = this@TrimLayerNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun timeToX(timeUs: Long): Double = this@TrimLayerNavigator.positionOf(timeUs)
            override fun getEndTimeUs(): Long = this@TrimLayerNavigator.totalDurationUs
            override fun getWorldEndTimeUs(): Long = this@TrimLayerNavigator.halfVisibleDurationUs
            override fun getTrims(): List<GroupTrim>? = this@TrimLayerNavigator.groupTrims
        }
        groupDrawer = GroupTrimDrawer(groupHost)
        decorationHost = object : DecorationTimelinePainter.TimelineAdapter {
            override val playbackTimeUs: Long get() = currentTimeUs
            override fun dpToPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun timeToX(timeUs: Long): Double = this@TrimLayerNavigator.positionOf(timeUs)
            // startTimeUs carries totalDurationUs and windowDurationUs carries
            // halfVisibleDurationUs, the same two values the other hosts receive.
            override val startTimeUs: Long get() = totalDurationUs
            override val windowDurationUs: Long get() = halfVisibleDurationUs
            override val trims: List<DecorationTrim>? get() = this@TrimLayerNavigator.decorationTrims
        }
        decorationPainter = DecorationTimelinePainter(decorationHost)
        mosaicHost = object : MosaicTrimDrawer.MosaicHost {
            override fun getPlayheadTimeUs(): Long = currentTimeUs
            override fun dpToPx(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun timeToX(timeUs: Long): Double = this@TrimLayerNavigator.positionOf(timeUs)
            // Here totalDurationUs is passed as getWorldEndTimeUs and halfVisibleDurationUs as
            // getWindowHalfWidthUs.
            override fun getWorldEndTimeUs(): Long = totalDurationUs
            override fun getWindowHalfWidthUs(): Long = this@TrimLayerNavigator.halfVisibleDurationUs
            override fun getTrims(): List<MosaicTrim>? = this@TrimLayerNavigator.mosaicTrims
        }
        mosaicDrawer = MosaicTrimDrawer(mosaicHost)
        shadowHost = object : ShadowBadgeView.Adapter {
            override fun dp(value: Float): Float = this@TrimLayerNavigator.dpToPx(value)
            override fun sp(value: Float): Float = this@TrimLayerNavigator.spToPx(value)
            // The badge receives the whole MediaPlayerNavigator rather than single values.
            override fun navigator(): MediaPlayerNavigator = this@TrimLayerNavigator.infoAdapter
        }
        shadowBadge = ShadowBadgeView(context, shadowHost)
    }

    /**
     * Adapter passed to the TrimTimelineLayer alongside trimHost. reset only schedules a redraw,
     * and the time and position queries forward to pxToTimeUs, positionOf and lengthOf.
     */
    private val editorMenuHost = object : EditorMenuState {
        override fun reset() {
            postRedraw()
        }

        override val count: Int get() = centerX

        override fun getTimeAt(index: Int) = pxToTimeUs(index)

        override fun getScaleAt(timeUs: Long) = positionOf(timeUs)

        override fun getValueAt(timeUs: Long) = lengthOf(timeUs)

        override val startTime: Long get() = currentTimeUs

        override val endTime: Long get() = totalDurationUs

        override val menuType: EditorMenuType get() = this@TrimLayerNavigator.menuType
    }

    /**
     * Main adapter for TrimTimelineLayer. It forwards coordinate conversions and exposes navigator
     * state the layer reads and writes: drawingState, dragMode, scrollAllowed, trimOffsetUs,
     * trimPx and selectedHash. It also turns layer events into menu, seek and timelineListener
     * calls.
     */
    private val trimHost = object : TrimTimelineLayer.TimelineAdapter {
        override fun onTrimSelected(trimId: Int, currentTimeUS: Long, layerNo: Int, trimType: TrimType) {
            // Looks the id up in infoAdapter and opens the menu for the trim's concrete type. A
            // group trim opens EFFECT only when its type is Effect, and decorations other than
            // TEXT and IMAGE open nothing. An id that can't be resolved opens SOUND with a null
            // id, and only when the tapped type is Audio.
            val trim = infoAdapter.getTrimAt(trimId)
            if (trim == null) {
                if (trimType == TrimType.Audio) getMenuListener()?.invoke(EditorMenuType.SOUND, null)
                return
            }
            when (trim) {
                is AudioTrim -> getMenuListener()?.invoke(EditorMenuType.SOUND, trim.id)
                is PipTrim -> getMenuListener()?.invoke(EditorMenuType.PIP, trim.id)
                is GroupTrim -> {
                    if (trim.type == TrimType.Effect) getMenuListener()?.invoke(EditorMenuType.EFFECT, trim.id)
                }
                is DecorationTrim -> {
                    when (trim.decorationType) {
                        DecorationType.TEXT -> getMenuListener()?.invoke(EditorMenuType.TEXT, trim.id)
                        DecorationType.IMAGE -> getMenuListener()?.invoke(EditorMenuType.STICKER, trim.id)
                        else -> Unit
                    }
                }
                is MosaicTrim -> getMenuListener()?.invoke(EditorMenuType.MOSAIC, trim.id)
                else -> {
                }
            }
        }

        override fun totalDuration(): Long {
            return this@TrimLayerNavigator.totalDurationUs
        }

        override fun scrollOffset(): Int = centerX

        override fun visibleDuration(): Long = halfVisibleDurationUs

        override fun trackFocus() = drawingState

        // Writes drawingState, the same field handleLayerTouch sets on a layer hit.
        override fun setDragState(value: TrackType2) {
            drawingState = value
        }

        override fun pxToDp(value: Float): Float = this@TrimLayerNavigator.spToPx(value)

        override fun getTopPadding(): Int = trackRect.bottom.toInt()

        override fun viewWidth(): Int = this@TrimLayerNavigator.viewWidth

        override fun playheadTime(): Long = currentTimeUs

        override fun isTouchEnabled(): Boolean = this@TrimLayerNavigator.isVisible

        override fun invalidateView() {
            redraw()
        }

        // Goes through getTrimDragListener, so a commit is dropped while no drag listener is
        // stored.
        override fun commitTrimChange(trimId: Int, timeUs: Long, layerNo: Int) {
            getTrimDragListener()?.invoke(trimId, timeUs, layerNo)
        }

        override fun refresh() {
            postRedraw()
        }

        override fun updateTrimEdge(index: Int, timeUs: Long, isStart: Boolean) {
            timelineListener.onLayerChanged(index, timeUs, isStart)
        }

        override fun isCaptionVisible(trim: DecorationTrim): Boolean {
            return infoAdapter.isDecorationSelected(trim)
        }

        override fun setSelectedId(id: Int?) {
            timelineListener.onIndexSelected(id)
        }

        override fun isLayerSelectable(): Boolean {
            return false
        }

        fun isMuted(): Boolean {
            return isVideoMuted
        }

        // Snapping needs the navigator to be enabled and the secondary state not to be in edit
        // mode.
        fun isSnapEnabled(): Boolean {
            return isEnabled && isMuted().not()
        }

        override fun areTrimsEditable(): Boolean = true

        override fun dpToPx(value: Float): Float {
            return this@TrimLayerNavigator.dpToPx(value)
        }

        override fun isTrimLocked(): Boolean {
            return isVideoLocked
        }

        override fun pixelsToTime(x: Float): Long {
            return this@TrimLayerNavigator.pxToTimeUs(x.toInt())
        }

        override fun timeToX(timeUs: Long): Double {
            return this@TrimLayerNavigator.positionOf(timeUs)
        }

        override fun timeToOffset(timeUs: Long): Double {
            return this@TrimLayerNavigator.lengthOf(timeUs)
        }

        override fun xToTime(index: Int): Long {
            return this@TrimLayerNavigator.pxToTimeUs(index)
        }

        // setLayerIndex and getLayerIndex share selectedHash with selectItem and setMediaInfoList;
        // -1 is returned when it is null.
        fun setLayerIndex(index: Int) {
            selectedHash = index
        }

        // getLayerCount, snapMode and setLayerCount all use trimPx, so a count set through
        // setLayerCount is what snapMode and getLayerCount return.
        fun getLayerCount(): Int {
            return this@TrimLayerNavigator.trimPx
        }

        fun getLayerIndex(): Int {
            return selectedHash ?: -1
        }

        override fun showTrimParam(layerTrimParam: TrimTimelineLayer.LayerTrimParam) = Unit

        fun isTrimMode(): Boolean = true

        override fun setTrimBusy(busy: Boolean, id: Int?) {
            timelineListener.onSelectionChanged(busy, id)
        }

        // setVisibleTime and seekTo both call changeTimeline and differ only in its third
        // argument. seekTo also moves the playhead with setPlayhead after notifying.
        override fun setVisibleTime(timeUs: Long) {
            timelineListener.changeTimeline(timeUs, false, true, false)
        }

        override fun seekTo(timeUs: Long) {
            timelineListener.changeTimeline(timeUs, false, false, false)
            setPlayhead(timeUs)
        }

        override fun isPreviewing(): Boolean? = isPlaying

        override fun drawItems(): List<TimelineDrawData> {
            return items
        }

        override fun navigatorInfo(): MediaPlayerNavigator {
            return infoAdapter
        }

        override fun getHorizontalLock(): Boolean? {
            return this@TrimLayerNavigator.scrollAllowed
        }

        override fun setHorizontalLock(lock: Boolean?) {
            this@TrimLayerNavigator.scrollAllowed = lock
        }

        override fun dragMode(): TimelineNavigator3.DragMode {
            return this@TrimLayerNavigator.dragMode
        }

        override fun setDragMode(value: TimelineNavigator3.DragMode) {
            this@TrimLayerNavigator.dragMode = value
        }

        // setAnchorTime and setDragPosition both write trimOffsetUs, so whichever runs last wins,
        // and anchorTime reads that value back.
        override fun setAnchorTime(timeUs: Long) {
            this@TrimLayerNavigator.trimOffsetUs = timeUs
        }

        override fun anchorTime(): Long {
            return this@TrimLayerNavigator.trimOffsetUs
        }

        fun setCurrentTime(timeUs: Long) {
            currentTimeUs = timeUs
        }

        override fun isTrimTouchEnabled(): Boolean = isClipDragging

        override fun snapMode(): Int = trimPx

        override fun setLayerCount(count: Int) {
            trimPx = count
        }

        override fun viewHeight(): Int = this@TrimLayerNavigator.viewHeight

        override fun setDragPosition(pos: Long) {
            trimOffsetUs = pos
        }

        override fun reverseArrange(): Boolean = false
    }

    /**
     * Created only after trimHost and editorMenuHost exist, because both are passed in. trimLayer
     * starts as this instance, and every use goes through ?. because the field is a nullable var.
     */
    private val defaultTrimLayer = TrimTimelineLayer(v.context, menuType, editorMenuHost, trimHost)
    private var trimLayer: TrimTimelineLayer? = defaultTrimLayer

    init {
        // setTimelineTop receives -1 dp converted to pixels, and the sampler given to the
        // constructor is passed on to the layer.
        setTimelineTop(dpToPx(-1f))
        trimLayer?.setAudioPlayer(audioSamplingProvider)
    }

    /**
     * Rows are rebuilt after the base class shows the view, so the layer receives fresh trim lists
     * each time it appears.
     */
    override fun show() {
        super.show()
        rebuildLayers()
    }

    /**
     * The layer's onScroll gets the first chance at the fling; the lambda lets it fall back to the
     * base onFling with whatever arguments it passes.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val layer = trimLayer
        return if (layer != null) {
            layer.onScroll(e1, e2, distanceX, distanceY) { first, second, dx, dy ->
                super.onFling(first, second, dx, dy)
            }
        } else {
            super.onFling(e1, e2, distanceX, distanceY)
        }
    }

    /**
     * While isPlaying is true the layer paints everything. Otherwise the audio band is drawn first
     * and each later band starts at nextY. Example: if only the pip and sticker calls return true,
     * pip starts at 32 dp, group and sticker at 36 dp, and text and mosaic at 40 dp. The mosaic
     * result is ignored because nothing follows it.
     */
    override fun drawOverlay(canvas: Canvas) {
        if (isPlaying) {
            trimLayer?.onDraw(canvas)
        } else {
            audioRenderer.draw(canvas, audioSamplingProvider)
            var nextY = topInset
            if (pipDrawer.drawPipTrims(canvas, trackRect, nextY)) {
                nextY += trimGapSpace + trimGapThin
            }
            if (groupDrawer.drawGroupTrims(canvas, trackRect, nextY)) {
                nextY += trimGapSpace + trimGapThin
            }
            if (decorationPainter.drawImageTrims(canvas, trackRect, nextY)) {
                nextY += trimGapSpace + trimGapThin
            }
            if (decorationPainter.drawTextTrims(canvas, trackRect, nextY)) {
                nextY += trimGapSpace + trimGapThin
            }
            mosaicDrawer.drawMosaicTrims(canvas, trackRect, nextY)
        }
    }

    /**
     * Pushes trackRect and the derived heights into every component; the cover button and the
     * audio layout also receive isPlaying.
     */
    override fun onLayoutChanged() {
        trimLayer?.updateLayout()
        overlayDrawer.applyBounds(trackRect, trackHeight)
        coverButton.updateBounds(trackRect, contentBottom, isPlaying)
        audioRenderer.layoutElements(trackRect, contentBottom, isPlaying)
    }

    /**
     * Drops selectedHash before super.setMediaInfoList runs when infoAdapter no longer resolves
     * that media id. Rows are rebuilt after the base class has taken the new list.
     */
    override fun setMediaInfoList(list: List<MediaPlayInfo>) {
        if (selectedHash != null && selectedHash?.let { infoAdapter.getMediaPlayInfo(it) } == null) {
            selectedHash = null
        }
        super.setMediaInfoList(list)
        rebuildLayers()
    }

    /**
     * Checks run in order. First comes the add-music button below contentBottom, only when not
     * playing and with no audio trims. Next is the clip band from trackRect.top to contentBottom,
     * where the toggle beats the cover button and any other tap seeks. Any other y goes to
     * handleLayerTouch, whose result is ignored.
     */
    override fun onTap(timeUs: Long, x: Float, y: Float) {
        if (!isPlaying && audioTrims.isNullOrEmpty() && y > contentBottom && audioRenderer.isBelowMusicButton(x, y)) {
            onMenuSelected?.invoke(EditorMenuType.SOUND, null)
            return
        }

        if (y >= trackRect.top && y < contentBottom) {
            when {
                audioRenderer.isInsideToggle(x, y) -> {
                    onPrimaryTap?.invoke()
                }
                coverButton.contains(x, y) -> {
                    onSecondaryTap?.invoke()
                }
                else -> {
                    seekToNearestTrim(timeUs)
                }
            }
        } else {
            handleLayerTouch(this, timeUs, x, y)
        }
    }

    /**
     * A release only tells infoAdapter that playback changed; no layer or selection state is
     * touched.
     */
    override fun onRelease() {
        infoAdapter.notifyPlaybackChanged()
    }

    /**
     * The base handler always runs; the layer and the playback notification are skipped while the
     * navigator is hidden.
     */
    override fun onTouchUp(event: MotionEvent, notifyPlayback: Boolean) {
        super.onTouchUp(event, notifyPlayback)
        if (!isVisible) return
        trimLayer?.onTouchUp(event)
        if (notifyPlayback) infoAdapter.notifyPlaybackChanged()
    }

    /**
     * The callback stored by setOnTouchUp fires at touch start. A long press reaches
     * clipReorderController only inside the clip band and between the x of the first item's
     * timelineKeyUs and that of the last item's timelineEndUs. With no items both bounds are 0.0,
     * leaving only x = 0.
     */
    override fun onTouchStart(event: MotionEvent) {
        super.onTouchStart(event)
        onTouchUp?.invoke()
        val firstRenew = items.firstOrNull()
        val startPos = if (firstRenew != null) positionOf(firstRenew.timelineKeyUs) else 0.0
        val lastRenew = items.lastOrNull()
        val endPos = if (lastRenew != null) positionOf(lastRenew.timelineEndUs) else 0.0

        if (event.y >= trackRect.top && event.y < contentBottom && event.x >= startPos && event.x <= endPos) {
            clipReorderController.onLongPress(event)
        }
    }

    /**
     * Ignores times outside 0..totalDurationUs and an empty item list. The tolerance comes from
     * overlayDrawer.index through pxToTimeUs. A tap strictly within it of the nearest item's
     * worldEndTimeUs (unless that is the last item) selects that item. A tap within it of
     * offsetTimeUs (unless it is the first item) selects the previous item. Example: with a
     * tolerance of 100,000 µs and an end at 5,000,000 µs, a tap at 4,950,000 µs selects the item
     * and one at 4,900,000 µs doesn't.
     */
    private fun seekToNearestTrim(timeUs: Long) {
        if (timeUs in 0..totalDurationUs && items.isNotEmpty()) {
            val nearestKey = SortedKeySearch.findNearestIndex(timeUs, items)
            val currentTrim = items[nearestKey]
            val seekOffset = overlayDrawer.index?.let {
                pxToTimeUs(it)
            }
            seekOffset?.let {
                when {
                    nearestKey != items.lastIndex && timeUs < currentTrim.worldEndTimeUs + seekOffset && timeUs > currentTrim.worldEndTimeUs - seekOffset -> {
                        onIndexSelected?.invoke(currentTrim.mediaHashId)
                        return
                    }
                    nearestKey != 0 && timeUs < currentTrim.offsetTimeUs + seekOffset && timeUs > currentTrim.offsetTimeUs - seekOffset -> {
                        onIndexSelected?.invoke(items[nearestKey - 1].mediaHashId)
                        return
                    }
                    else -> Unit
                }
            }
            // Without a boundary hit, the nearest item is selected only while the navigator is not
            // enabled.
            if (isEnabled.not()) {
                selectItem(currentTrim.mediaHashId)
            }
        }
    }

    override fun getInitialIndex(): Int = -1

    /**
     * This hook does nothing; trimHost.updateTrimEdge reports edge changes straight to
     * timelineListener.
     */
    override fun handleLayerChanged(index: Int, timeUs: Long, value: Boolean) = Unit

    /**
     * Selecting the id that is already selected clears selectedHash before super.selectItem runs;
     * rows are rebuilt afterwards.
     */
    override fun selectItem(id: Int) {
        if (selectedHash == id) selectedHash = null
        super.selectItem(id)
        rebuildLayers()
    }

    /**
     * Skips media that infoAdapter can't resolve and items whose renewer rect starts past the
     * right edge. The shadow badge always draws, and the overlay is left out while a clip is being
     * dragged.
     */
    override fun drawItemDecoration(canvas: Canvas, mediaId: Int, selectedId: Int?, rectF: RectF, renewerRectF: RectF) {
        val info = infoAdapter.getMediaPlayInfo(mediaId) ?: return
        if (renewerRectF.left > viewWidth) return

        shadowBadge.draw(canvas, info, rectF, renewerRectF, true, false)

        if (!isClipDragging) {
            overlayDrawer.draw(canvas, mediaId, selectedId, rectF, renewerRectF, itemGap)
        }
    }

    /**
     * Nothing is drawn when the time maps left of the view. The toggle is drawn after the cover
     * and placed from coverButton.getLeft().
     */
    override fun drawBackground(canvas: Canvas, timeUs: Long) {
        val posX = positionOf(timeUs).toFloat()
        if (posX < 0f) return

        // 커버 버튼 그리기
        coverButton.draw(canvas, posX, isClipDragging)

        audioRenderer.drawToggle(canvas, coverButton.getLeft(), isClipDragging)
    }

    /**
     * Sums the raw lists, counting null as zero. The placeholder audio trim isn't counted, while
     * decoration trims of every type are, including those that rebuildLayers puts in no row.
     */
    fun getTrimCount(): Int {
        return (audioTrims?.size ?: 0) + (decorationTrims?.size ?: 0) + (groupTrims?.size ?: 0) + (pipTrims?.size ?: 0) + (mosaicTrims?.size ?: 0)
    }

    fun getAudioSamplingProvider(): WaveformCache {
        return this.audioSamplingProvider
    }
}
