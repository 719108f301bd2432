/*
 * Draws the editor's video timeline: the media clip bar, one thin overlay row per kind of trim
 * (audio, pip, group, text, image, mosaic), and a trim layer with editable bars beneath those
 * rows. Anonymous adapter objects give each renderer and drawer this navigator's playhead, zoom
 * conversions and shared drag state (drawingState, dragMode, trimOffsetUs, trimPx, selectedHash).
 * Both the clip-bar controller and the trim layer read and write that drag state, so they share
 * one copy of it. switchMenu decides which controllers are active, meaning non-null. Every draw,
 * touch and selection method then calls only the active ones through safe calls. syncTrimLists
 * copies trims from infoAdapter into local lists that the row drawers read. drawOverlay stacks the
 * drawn rows and places the trim layer below them.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.AudioTrackRenderer
import unnamed.DecorationTimelinePainter
import unnamed.EditorMenuItem
import unnamed.EditorMenuState
import unnamed.GroupTrimDrawer
import unnamed.MosaicTrimDrawer
import unnamed.TrimBarRenderer
import io.reactivex.Observable
import unnamed.Outcome
import unnamed.PipTrimDrawer
import unnamed.ProjectCoverButton
import io.reactivex.subjects.BehaviorSubject
import unnamed.TrimClipRenderer
import unnamed.TrimPlacementResolver
import unnamed.TrimTimelineLayer
import unnamed.WaveformCache

/**
 * The constructor's v supplies the context for the trim layer and the clip-bar renderer. menuType
 * goes to the base class and to the trim layer. mediaMenuType is only the first value of
 * activeMenuType, because the init block's switchMenu assigns activeMenuType again in every
 * branch.
 */
@Suppress("LocalVariableName", "PropertyName")
class VideoTrimNavigator(
    v: VideoNavigatorView,
    menuType: EditorMenuType,
    mediaMenuType: EditorMenuType,
    infoAdapter: MediaPlayerNavigator
) : TimelineNavigator3(v, menuType, mediaMenuType, true, infoAdapter), MediaLayerNavigatorBridge {
    /**
     * Set by setMediaSource. drawOverlay draws a waveform from it only in the MEDIA_TRIM menu, and
     * draws nothing there while it is null.
     */
    private var mediaSource: WaveformCache? = null

    /**
     * Each overlay row that reports it drew something pushes currentY down by trimSpacing +
     * labelSpacing, which is 3dp + 1dp = 4dp. getTrimSpacing also turns this 3dp into a time span.
     */
    private val trimSpacing: Float = dpToPx(3f)
    private val labelSpacing: Float = dpToPx(1f)
    /**
     * Rows start at baseY, 4dp, on every frame. With two drawn rows, currentY is 4 + 4 + 4 = 12dp
     * before the final layer adjustment.
     */
    private val baseY: Float = dpToPx(4f)
    /**
     * A running cursor that is valid only during drawOverlay. It is reset to baseY at the start of
     * every overlay pass.
     */
    private var currentY: Float = baseY

    /**
     * These stay null until the first syncTrimLists. After that the same list objects are cleared
     * and refilled in place, so the drawer hosts that return these fields always hand out the
     * current contents.
     */
    private var audioTrims: MutableList<AudioTrim>? = null
    private var decorationTrims: MutableList<DecorationTrim>? = null
    private var groupTrims: MutableList<GroupTrim>? = null
    private var pipTrims: MutableList<PipTrim>? = null
    private var mosaicTrims: MutableList<MosaicTrim>? = null

    /**
     * Recomputed at the end of every switchMenu. When true, a tap in onTap that hits nothing
     * leaves the current clip and layer selection alone.
     */
    private var isMediaTrimMode: Boolean = false

    /**
     * The trim layer's state view of this navigator. startTime is the playhead and endTime is the
     * total duration. getValueAt and getScaleAt map to lengthOf and positionOf, count returns
     * centerX, and reset only posts a redraw.
     */
    private val layerTrimHost =
        object : EditorMenuState {
            override val startTime: Long get() = this@VideoTrimNavigator.currentTimeUs
            override fun getValueAt(time: Long): Double = this@VideoTrimNavigator.lengthOf(time)
            override val menuType: EditorMenuType = menuType
            override val endTime: Long get() = this@VideoTrimNavigator.totalDurationUs
            override fun reset() = this@VideoTrimNavigator.postRedraw()
            override val count: Int get() = this@VideoTrimNavigator.centerX
            override fun getScaleAt(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun getTimeAt(x: Int): Long = this@VideoTrimNavigator.pxToTimeUs(x)
        }
    /**
     * The trim layer's callback and geometry adapter. Several of its setters write the same
     * fields: setAnchorTime and setDragPosition both set trimOffsetUs. setLayerCount writes
     * trimPx, which snapMode reads back. The mosaic host below writes these same fields too.
     */
    private val layerListener =
        object : TrimTimelineLayer.TimelineAdapter {
            override fun invalidateView() = this@VideoTrimNavigator.redraw()
            override fun updateTrimEdge(trimType: Int, time: Long, isSource: Boolean) =
                this@VideoTrimNavigator.layerTimelineListener.onLayerChanged(trimType, time, isSource)
            override fun isTouchEnabled(): Boolean = this@VideoTrimNavigator.isEnabled
            override fun isLayerSelectable(): Boolean = this@VideoTrimNavigator.isNotRecordMenu()
            // Reports infoAdapter.isExporting() as the preview state.
            override fun isPreviewing(): Boolean? = infoAdapter.isExporting()

            // The drag listener runs first, then onPlayRangeChanged. Either one may be null and is
            // then skipped.
            override fun commitTrimChange(trimType: Int, trimId: Long, linkedId: Int) {
                this@VideoTrimNavigator.getOnTrimDragListener()?.invoke(trimType, trimId, linkedId)
                this@VideoTrimNavigator.onPlayRangeChanged?.invoke()
            }

            // The media track's bottom edge, truncated to whole pixels, serves as the trim layer's
            // top padding.
            override fun getTopPadding(): Int = this@VideoTrimNavigator.trackRect.bottom.toInt()
            override fun isCaptionVisible(trim: DecorationTrim): Boolean = infoAdapter.isDecorationSelected(trim)
            override fun pixelsToTime(px: Float): Long = this@VideoTrimNavigator.pxToTimeUs(px.toInt())

            // Tells layerTimelineListener about the new time with both flags false, then moves the
            // playhead. setVisibleTime below passes true as the second flag and does not seek.
            override fun seekTo(time: Long) {
                this@VideoTrimNavigator.layerTimelineListener.changeTimeline(time, false, false)
                this@VideoTrimNavigator.seekTo(time)
            }

            // Busy changes reach onSelectionChanged only while isTrimLayerActive holds: not the
            // RECORD menu, not EFFECT_LAYER, and a NoneButton timeline state. Otherwise they are
            // dropped.
            override fun setTrimBusy(busy: Boolean, trimId: Int?) {
                if (this@VideoTrimNavigator.isTrimLayerActive()) {
                    this@VideoTrimNavigator.layerTimelineListener.onSelectionChanged(busy, trimId)
                }
            }

            override fun showTrimParam(layerTrimParam: TrimTimelineLayer.LayerTrimParam) =
                this@VideoTrimNavigator.layerTimelineListener.onLayerParamChanged(layerTrimParam)
            override fun getHorizontalLock(): Boolean? = this@VideoTrimNavigator.scrollAllowed

            override fun setVisibleTime(time: Long) =
                this@VideoTrimNavigator.layerTimelineListener.changeTimeline(time, true, false)

            override fun setDragState(value: TrackType2) { this@VideoTrimNavigator.drawingState = value }

            // The move listener is gated by isTrimLayerActive. notifyTrimEdgeReleased runs in
            // every case and receives the three arguments in this order. scaleType is not used.
            override fun onTrimSelected(trimType: Int, trimId: Long, linkedId: Int, scaleType: TrimType) {
                if (this@VideoTrimNavigator.isTrimLayerActive()) {
                    this@VideoTrimNavigator.getOnTrimMoveListener()?.invoke(trimType, trimId, linkedId)
                }
                this@VideoTrimNavigator.notifyTrimEdgeReleased(trimType, trimId, linkedId)
            }

            // Both the getter and the setter of the horizontal lock go straight to scrollAllowed,
            // so the trim layer owns that flag while it drags.
            override fun setHorizontalLock(value: Boolean?) { this@VideoTrimNavigator.scrollAllowed = value }
            override fun areTrimsEditable(): Boolean = this@VideoTrimNavigator.trimsEditable

            override fun playheadTime(): Long = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun totalDuration(): Long = this@VideoTrimNavigator.totalDurationUs
            override fun visibleDuration(): Long = this@VideoTrimNavigator.halfVisibleDurationUs
            override fun scrollOffset(): Int = this@VideoTrimNavigator.centerX
            override fun viewWidth(): Int = this@VideoTrimNavigator.viewWidth
            override fun timeToOffset(time: Long): Double = this@VideoTrimNavigator.lengthOf(time)
            override fun xToTime(x: Int): Long = this@VideoTrimNavigator.pxToTimeUs(x)
            override fun refresh() = this@VideoTrimNavigator.postRedraw()
            // pxToDp hands the value to spToPx. The clip-bar host does the same.
            override fun pxToDp(value: Float): Float = this@VideoTrimNavigator.spToPx(value)
            override fun drawItems(): List<TimelineDrawData> = this@VideoTrimNavigator.items
            override fun anchorTime(): Long = this@VideoTrimNavigator.trimOffsetUs
            override fun navigatorInfo(): MediaPlayerNavigator = this@VideoTrimNavigator.infoAdapter
            override fun dragMode(): DragMode = this@VideoTrimNavigator.dragMode
            override fun setAnchorTime(time: Long) { this@VideoTrimNavigator.trimOffsetUs = time }

            // Not part of the adapter contract. Its only caller is isTrimTouchEnabled.
            fun isAudioTrackEditable(): Boolean = this@VideoTrimNavigator.canEditAudioTrack()

            // A tap on a bar: the layer's index-selected listener, then the menu's tap listener.
            override fun setSelectedId(id: Int?) {
                this@VideoTrimNavigator.layerTimelineListener.onIndexSelected(id)
                id?.let { this@VideoTrimNavigator.onTrimTap?.invoke(it, this@VideoTrimNavigator.trimStartOf(it), true) }
            }
            // Trim touch is on only while a clip drag is in progress and canEditAudioTrack is
            // false.
            override fun isTrimTouchEnabled(): Boolean = this@VideoTrimNavigator.isClipDragging && !isAudioTrackEditable()
            override fun snapMode(): Int = this@VideoTrimNavigator.trimPx
            // Reports canEditVideoTrack as the lock state. The clip-bar host's isPlaying returns
            // the same value.
            override fun isTrimLocked(): Boolean = this@VideoTrimNavigator.canEditVideoTrack()
            override fun setLayerCount(count: Int) { this@VideoTrimNavigator.trimPx = count }
            override fun viewHeight(): Int = this@VideoTrimNavigator.viewHeight
            override fun setDragMode(value: DragMode) { this@VideoTrimNavigator.dragMode = value }
            override fun setDragPosition(pos: Long) { this@VideoTrimNavigator.trimOffsetUs = pos }
            override fun trackFocus(): TrackType2 = this@VideoTrimNavigator.drawingState
            // The trim layer never arranges its bars in reverse for this navigator.
            override fun reverseArrange(): Boolean = false
        }

    /**
     * Built once. switchMenu only makes it reachable through activeLayerController or takes it
     * away.
     */
    private val layerController =
        TrimTimelineLayer(
            v.context,
            menuType,
            layerTrimHost,
            layerListener,
        )
    /**
     * Null in menus that have no trim layer. Every caller uses a safe call, so those calls do
     * nothing there.
     */
    private var activeLayerController: TrimTimelineLayer? = layerController

    /**
     * The clip-bar renderer's adapter. setActive goes to onSelectionStateChanged, which updates
     * the focus observable and onStateChanged. selectedHash reads and writes the base selection.
     * menuType returns activeMenuType, so a sub-menu overrides the menu here.
     */
    private val mosaicHost =
        object : TrimBarRenderer.Adapter {
            override fun setActive(focused: Boolean) = this@VideoTrimNavigator.onSelectionStateChanged(focused)
            override fun applyTrim(trimType: Int, time: Long, isSource: Boolean) =
                this@VideoTrimNavigator.timelineListener.onLayerChanged(trimType, time, isSource)
            override val borderPaint: Paint get() = this@VideoTrimNavigator.strokePaint
            override val isInteractionLocked: Boolean get() = infoAdapter.isPlaybackLocked()
            override fun setSelectedHash(index: Int?) { this@VideoTrimNavigator.selectedHash = index }
            override val hashLabelProvider: ((Int) -> String)? get() = this@VideoTrimNavigator.getLabelFormatter()
            override val handleOffset: Float get() = this@VideoTrimNavigator.trackSpacing

            // The event is not used. Any motion dispatched here just runs onTapAction when one is
            // set.
            override fun dispatchMotion(e: MotionEvent) {
                this@VideoTrimNavigator.getOnTapAction()?.invoke()
            }

            // trimSpacing returns the base itemGap, not this class's 3dp trimSpacing field.
            override val trimSpacing: Int get() = this@VideoTrimNavigator.itemGap
            override val currentTimeUs: Long get() = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToPixel(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override val durationUs: Long get() = this@VideoTrimNavigator.totalDurationUs
            override val cornerRadius: Float get() = this@VideoTrimNavigator.cornerRadius
            override val viewEndX: Int get() = this@VideoTrimNavigator.centerX
            override val viewWidth: Int get() = this@VideoTrimNavigator.viewWidth
            override fun getPixelsPerUs(time: Long): Double = this@VideoTrimNavigator.lengthOf(time)
            override fun pixelsToUs(x: Int): Long = this@VideoTrimNavigator.pxToTimeUs(x)
            override fun invalidateView() = this@VideoTrimNavigator.redraw()
            override fun pxToDp(value: Float): Float = this@VideoTrimNavigator.spToPx(value)
            override val trackList: List<TimelineDrawData> get() = this@VideoTrimNavigator.items
            override val trimDelta: Long get() = this@VideoTrimNavigator.trimOffsetUs
            override val mediaTrack: MediaPlayerNavigator get() = this@VideoTrimNavigator.infoAdapter
            override val selectedTrimSide: DragMode get() = this@VideoTrimNavigator.dragMode
            override val selectedHash: Int? get() = this@VideoTrimNavigator.selectedHash
            override val trackRect: RectF get() = this@VideoTrimNavigator.trackRect
            override fun setHighlightedHash(id: Int?) = this@VideoTrimNavigator.timelineListener.onIndexSelected(id)
            override val isMoving: Boolean get() = this@VideoTrimNavigator.isClipDragging
            override val dragDistance: Int get() = this@VideoTrimNavigator.trimPx
            override val isPlaying: Boolean get() = this@VideoTrimNavigator.canEditVideoTrack()
            override fun setDragState(count: Int) { this@VideoTrimNavigator.trimPx = count }
            override val menuType: EditorMenuType get() = this@VideoTrimNavigator.activeMenuType
            override fun setTrimSide(value: DragMode) { this@VideoTrimNavigator.dragMode = value }
            override fun setDragOffset(pos: Long) { this@VideoTrimNavigator.trimOffsetUs = pos }
            override val gestureState: TrackType2 get() = this@VideoTrimNavigator.drawingState
        }
    private val mosaicController = TrimBarRenderer(v.context, mosaicHost)
    /**
     * Null in the filter and voice-change menus while the layer track has focus. There, taps,
     * flings and clip decorations skip the clip bar.
     */
    private var activeMosaicController: TrimBarRenderer? = mosaicController

    /**
     * Read-only except for requestRedraw. getAudioTrims returns the synced list, which is null
     * until the first syncTrimLists.
     */
    private val audioHost =
        object : AudioTrackRenderer.TimelineAdapter {
            override fun requestRedraw() = this@VideoTrimNavigator.postRedraw()
            override fun getCurrentTimeUs(): Long = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun getEndTimeUs(): Long = this@VideoTrimNavigator.totalDurationUs
            override fun getVisibleRangeUs(): Long = this@VideoTrimNavigator.halfVisibleDurationUs
            override fun getViewStartX(): Int = this@VideoTrimNavigator.centerX
            override fun getAudioTrims(): List<AudioTrim>? = this@VideoTrimNavigator.audioTrims
            override fun timeToXOffset(time: Long): Double = this@VideoTrimNavigator.lengthOf(time)
        }
    /**
     * Never disabled. switchMenu only changes its draw type: MAIN in MEDIA_TRIM; SUB in TEXT,
     * MOSAIC, SOUND, EFFECT and PIP; MUTE in every other menu.
     */
    private val audioController =
        AudioTrackRenderer(
            context,
            infoAdapter,
            audioHost,
            AudioTrackRenderer.DrawType2.SUB,
        )

    /**
     * The decoration, group, pip and mosaic-trim hosts share one shape: playhead, dp conversion,
     * time-to-x, total duration, half the visible duration, and the matching synced trim list.
     */
    private val decorationHost =
        object : DecorationTimelinePainter.TimelineAdapter {
            override val playbackTimeUs: Long get() = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override val startTimeUs: Long get() = this@VideoTrimNavigator.totalDurationUs
            override val windowDurationUs: Long get() = this@VideoTrimNavigator.halfVisibleDurationUs
            override val trims: List<DecorationTrim>? get() = decorationTrims
        }
    private val decorationController = DecorationTimelinePainter(decorationHost)
    private var activeDecorationController: DecorationTimelinePainter? = decorationController

    private val groupHost =
        object : GroupTrimDrawer.GroupHost {
            override fun getCurrentTimeUs(): Long = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun getEndTimeUs(): Long = this@VideoTrimNavigator.totalDurationUs
            override fun getWorldEndTimeUs(): Long = this@VideoTrimNavigator.halfVisibleDurationUs
            override fun getTrims(): List<GroupTrim>? = groupTrims
        }
    private val groupController = GroupTrimDrawer(groupHost)
    private var activeGroupController: GroupTrimDrawer? = groupController

    private val pipHost =
        object : PipTrimDrawer.PipHost {
            override fun getCurrentTimeUs(): Long = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun getEndTimeUs(): Long = this@VideoTrimNavigator.totalDurationUs
            override fun getWorldEndTimeUs(): Long = this@VideoTrimNavigator.halfVisibleDurationUs
            override fun getTrims(): List<PipTrim>? = pipTrims
        }
    /**
     * Internal rather than private, so other code in the module can reach the pip drawer directly.
     */
    internal val pipController = PipTrimDrawer(pipHost)
    private var activePipController: PipTrimDrawer? = pipController

    private val mosaicTrimHost =
        object : MosaicTrimDrawer.MosaicHost {
            override fun getPlayheadTimeUs(): Long = this@VideoTrimNavigator.currentTimeUs
            override fun dpToPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override fun timeToX(time: Long): Double = this@VideoTrimNavigator.positionOf(time)
            override fun getWorldEndTimeUs(): Long = this@VideoTrimNavigator.totalDurationUs
            override fun getWindowHalfWidthUs(): Long = this@VideoTrimNavigator.halfVisibleDurationUs
            override fun getTrims(): List<MosaicTrim>? = mosaicTrims
        }
    private val mosaicTrimController = MosaicTrimDrawer(mosaicTrimHost)
    private var activeMosaicTrimController: MosaicTrimDrawer? = mosaicTrimController

    /**
     * The project cover drawn at the start of the timeline. It counts as enabled only while
     * infoAdapter reports playback unlocked. loadBitmap forwards its colour callback to
     * getFirstThumbnail.
     */
    private val thumbnailHost =
        object : ProjectCoverButton.ProjectCoverAdapter {
            override val bitmap: Bitmap? get() = this@VideoTrimNavigator.infoAdapter.getThumbnail()
            override fun toPx(value: Float): Float = this@VideoTrimNavigator.dpToPx(value)
            override val isEnabled: Boolean get() = !this@VideoTrimNavigator.infoAdapter.isPlaybackLocked()
            override fun loadBitmap(drawColor: (Int) -> Unit): Bitmap? = this@VideoTrimNavigator.getFirstThumbnail(drawColor)
            override val cornerRadius: Float get() = this@VideoTrimNavigator.cornerRadius
        }
    private val thumbnailController = ProjectCoverButton(thumbnailHost)

    /**
     * Read only through the clip-bar host's menuType. In most branches switchMenu sets it to
     * subMenuType when one exists.
     */
    private var activeMenuType: EditorMenuType = mediaMenuType

    /**
     * Run from layerListener.onTrimSelected, only while isTrimLayerActive holds.
     */
    private var onTrimMoveListener: ((Int, Long, Int) -> Unit)? = null
    /**
     * Run from layerListener.commitTrimChange, before onPlayRangeChanged.
     */
    private var onTrimDragListener: ((Int, Long, Int) -> Unit)? = null
    /** The mosaic and effect menus' listener of a tap on a layer bar (setOnTrimSelectedListener / setOnTrimTapListener). */
    private var onTrimTap: ((Int, Long, Boolean) -> Unit)? = null
    /**
     * Invoked after any change to the trim list: moveTrim, removeTrim, setTrimList and every
     * syncTrimLists.
     */
    private var onRefresh: (() -> Unit)? = null
    /**
     * Run by the clip-bar host's dispatchMotion.
     */
    private var onTapAction: (() -> Unit)? = null
    /**
     * Fired when a tap lands on the audio toggle and nothing else takes it.
     */
    private var onEmptyTap: (() -> Unit)? = null
    /**
     * Fired by onTapItem when a tap lands on the project cover.
     */
    private var onLongPressAction: (() -> Unit)? = null
    private var labelFormatter: ((Int) -> String)? = null
    /**
     * Exposed through getBusyFlag so other code can set it. While it is true, onTap returns at
     * once and isLayerLocked reports true.
     */
    private val isBusy = AtomicBoolean(false)
    /**
     * A BehaviorSubject, so each new subscriber to getFocusObservable gets the latest focus value
     * at once. That value is false before any change.
     */
    private val _isFocusObservable = BehaviorSubject.createDefault(false)
    /**
     * Set through setTrimsEditable. While it is true and a layer trim is selected, onTap only
     * checks the audio toggle.
     */
    private var trimsEditable: Boolean = false

    /**
     * Kotlin runs property initializers in declaration order, so every controller above exists
     * before switchMenu reads them. The fields declared after this block (onScrollEnd,
     * timelineCallback, onStateChanged, onPlayRangeChanged) are set afterwards, and switchMenu
     * does not read them.
     */
    init {
        switchMenu(menuType)
    }

    /**
     * Refills the local trim lists after the base show so the overlay rows have data on the first
     * draw.
     */
    override fun show() {
        super.show()
        syncTrimLists()
    }

    /**
     * Does nothing, not even onRefresh, when the current menu has no trim layer.
     */
    override fun moveTrim(trim: Trim<*>, skipUndo: Boolean, moveStoreFrom: EditorMenuType) {
        activeLayerController?.let {
            it.addOrUpdateTrim(trim, skipUndo, moveStoreFrom)
            onRefresh?.invoke()
        }
    }

    /**
     * Each branch sets activeMenuType, which controllers are non-null, the audio draw type, the
     * timeline top and drawingState. Branches that keep focus keep its kind and take the new
     * menu's trimmable flag. For example, LayerTrack focus on entering PIP becomes
     * LayerTrack(PIP.trimmable). Any other state becomes NoneTrack.
     */
    fun switchMenu(menuType: EditorMenuType) {
        when (menuType) {
            // Like MEDIA_TRIM, PIP, SOUND and EFFECT, this branch sets activeMosaicTrimController.
            // MOSAIC does not assign it, so it keeps whatever the previous menu set.
            EditorMenuType.TEXT -> {
                activeMenuType = (subMenuType ?: menuType)
                activeMosaicTrimController = mosaicTrimController
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.SUB)
                activeGroupController = groupController
                activePipController = pipController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            // In media-editing menus only the mosaic controller stays active. Focus is forced to
            // the media track and audio is drawn muted. activeMenuType is the menu itself here,
            // not (subMenuType ?: menuType).
            EditorMenuType.CANVAS_ROTATE,
            EditorMenuType.CANVAS_SCALE,
            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION,
            EditorMenuType.MEDIA_SPEED,
            EditorMenuType.MEDIA_MASK,
            EditorMenuType.TRACK_MOTION -> {
                activeMenuType = menuType
                setTimelineTop(TimelineNavigator3.layerTopDp)
                activeMosaicController = mosaicController
                drawingState = TrackType2.MediaTrack(menuType.trimmable)
                activeLayerController = null
                activeDecorationController = null
                activeGroupController = null
                activePipController = null
                activeMosaicTrimController = null
                audioController.setDrawType(AudioTrackRenderer.DrawType2.MUTE)
            }
            // Audio is muted and the decoration, group, pip and mosaic-trim rows are off. The
            // current focus decides which bar survives: media focus keeps only the clip bar, layer
            // focus keeps only the trim layer, and no focus keeps both.
            EditorMenuType.CUSTOM_FILTER,
            EditorMenuType.FILTER,
            EditorMenuType.VOICE_CHANGE -> {
                activeMenuType = menuType
                setTimelineTop(TimelineNavigator3.layerTopDp)
                activeDecorationController = null
                activeGroupController = null
                activePipController = null
                activeMosaicTrimController = null
                audioController.setDrawType(AudioTrackRenderer.DrawType2.MUTE)

                when (drawingState) {
                    is TrackType2.MediaTrack -> {
                        activeMosaicController = mosaicController
                        activeLayerController = null
                        drawingState = TrackType2.MediaTrack(menuType.trimmable)
                    }
                    is TrackType2.LayerTrack -> {
                        activeMosaicController = null
                        activeLayerController = layerController
                        drawingState = TrackType2.LayerTrack(menuType.trimmable)
                    }
                    else -> {
                        activeMosaicController = mosaicController
                        activeLayerController = layerController
                        drawingState = TrackType2.NoneTrack
                    }
                }
            }
            EditorMenuType.MOSAIC -> {
                activeMenuType = (subMenuType ?: menuType)
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.SUB)
                activeGroupController = groupController
                activePipController = pipController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            EditorMenuType.SOUND -> {
                activeMenuType = (subMenuType ?: menuType)
                activeMosaicTrimController = mosaicTrimController
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.SUB)
                activeGroupController = groupController
                activePipController = pipController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            // The only branch that draws the audio as MAIN. Its timeline top comes from
            // getCenteredTop unless infoAdapter reports exporting, in which case it uses
            // layerTopDp.
            EditorMenuType.MEDIA_TRIM -> {
                activeMenuType = (subMenuType ?: menuType)
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.MAIN)
                activeGroupController = groupController
                activePipController = pipController
                activeMosaicTrimController = mosaicTrimController
                setTimelineTop(if (infoAdapter.isExporting()) TimelineNavigator3.layerTopDp else getCenteredTop())
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            EditorMenuType.EFFECT -> {
                activeMenuType = (subMenuType ?: menuType)
                activeMosaicTrimController = mosaicTrimController
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.SUB)
                activeGroupController = groupController
                activePipController = pipController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            EditorMenuType.PIP -> {
                activeMenuType = (subMenuType ?: menuType)
                activeLayerController = layerController
                activeMosaicController = mosaicController
                activeDecorationController = decorationController
                audioController.setDrawType(AudioTrackRenderer.DrawType2.SUB)
                activeGroupController = groupController
                activePipController = pipController
                activeMosaicTrimController = mosaicTrimController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = (when (drawingState) {
                    is TrackType2.MediaTrack -> TrackType2.MediaTrack(menuType.trimmable)
                    is TrackType2.LayerTrack -> TrackType2.LayerTrack(menuType.trimmable)
                    else -> TrackType2.NoneTrack
                })
            }
            // Focus is always cleared here. While infoAdapter reports exporting, the top is a
            // fixed 94dp instead of layerTopDp.
            EditorMenuType.RECORD -> {
                activeMenuType = (subMenuType ?: menuType)
                activeDecorationController = null
                activeGroupController = null
                activePipController = null
                activeMosaicTrimController = null
                activeLayerController = layerController
                activeMosaicController = mosaicController
                setTimelineTop(if (infoAdapter.isExporting()) dpToPx(94f) else TimelineNavigator3.layerTopDp)
                drawingState = TrackType2.NoneTrack
                audioController.setDrawType(AudioTrackRenderer.DrawType2.MUTE)
            }
            else -> {
                // Same as RECORD except that the top is always layerTopDp.
                activeMenuType = (subMenuType ?: menuType)
                activeDecorationController = null
                activeGroupController = null
                activePipController = null
                activeMosaicTrimController = null
                activeLayerController = layerController
                activeMosaicController = mosaicController
                setTimelineTop(TimelineNavigator3.layerTopDp)
                drawingState = TrackType2.NoneTrack
                audioController.setDrawType(AudioTrackRenderer.DrawType2.MUTE)
            }
        }

        // Compares the parameter, not activeMenuType, so a sub-menu under MEDIA_TRIM still counts
        // as media-trim mode. The redraw is posted after all controllers are swapped.
        isMediaTrimMode = menuType == EditorMenuType.MEDIA_TRIM
        postRedraw()
    }

    /**
     * With no trim layer the tap goes to the clip bar. Otherwise taps inside the layer area go to
     * the trim layer and all others to the clip bar. Each controller gets the base handler as its
     * fallback. With neither controller, the base handles the tap itself.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val trimLayer = activeLayerController ?: return dispatchTouchToMosaic(e)
        return if (trimLayer.isInLayerArea(e.x, e.y)) {
            trimLayer.onTrimTouch(e) { super.onSingleTapConfirmed(it) }
        } else {
            activeMosaicController?.onSingleTap(e) { super.onSingleTapConfirmed(it) }
                ?: super.onSingleTapConfirmed(e)
        }
    }

    private fun dispatchTouchToMosaic(e: MotionEvent): Boolean =
        activeMosaicController?.onSingleTap(e) { super.onSingleTapConfirmed(it) } ?: super.onSingleTapConfirmed(e)

    /**
     * The base runs first and onScrollEnd fires even when the view is disabled. Only an enabled
     * view passes the release on, to the clip bar in mosaic mode and to the trim layer otherwise.
     */
    override fun onTouchUp(e: MotionEvent, canSeek: Boolean) {
        super.onTouchUp(e, canSeek)
        onScrollEnd?.invoke()
        if (!isEnabled) return
        if (isMosaicMode()) {
            activeMosaicController?.onTouchUp(e)
        } else {
            activeLayerController?.onTouchUp(e)
        }
    }

    /**
     * Acts only when forceEdit is set or the media track has focus. A non-null hash moves focus to
     * the media track and releases the trim layer's selection. A null hash is passed to the clip
     * bar but leaves focus unchanged.
     */
    fun applySelection(
        hash: Int?,
        forceEdit: Boolean,
    ) {
        if (forceEdit || drawingState is TrackType2.MediaTrack) {
            activeMosaicController?.setSelectedHash(hash)
            if (hash != null) {
                // menuType here is the navigator's own menu, not the parameter name used inside
                // switchMenu.
                drawingState = TrackType2.MediaTrack(menuType.trimmable)
                activeLayerController?.release()
            }
        }
    }

    override fun setLayerSelection(id: Int?) {
        activeLayerController?.highlightTrim(id)
    }

    fun getLabelFormatter(): ((Int) -> String)? = labelFormatter

    /**
     * Asks the clip bar in mosaic mode and the trim layer otherwise. The trim layer is told
     * whether the menu is PIP. The result is null when the chosen controller is inactive.
     */
    override fun getTrimRangeUs(mode: DragMode): Triple<Long, Long, Long>? = if (isMosaicMode()) {
        activeMosaicController?.getTrimTimes(mode, false)
    } else {
        activeLayerController?.getTrimRange(mode, menuType == EditorMenuType.PIP)
    }

    /**
     * True while a media clip is selected. onFling uses it to pick which controller scrolls.
     */
    override fun isIndividualTrim(): Boolean = selectedHash != null

    /**
     * The focus observable is updated before onStateChanged, so subscribers see the new value
     * first.
     */
    override fun onSelectionStateChanged(focused: Boolean) {
        setFocused(focused)
        onStateChanged?.invoke(if (focused) NavigatorState.Focused else NavigatorState.Unfocused)
    }

    /**
     * The index of the selected layer trim. It is null when nothing is selected or the menu has no
     * trim layer.
     */
    override fun getLayerIndex(): Int? = activeLayerController?.getSelectedTrim()?.getItemIndex()

    fun getOnTrimMoveListener(): ((Int, Long, Int) -> Unit)? = onTrimMoveListener

    fun getOnTapAction(): (() -> Unit)? = onTapAction

    fun getOnTrimDragListener(): ((Int, Long, Int) -> Unit)? = onTrimDragListener

    /**
     * The placement search is bounded by totalDurationUs. It checks against the active layer's
     * trim items; without a trim layer it gets an empty list, so it sees no existing trims.
     */
    fun findTrimPlacement(
        start: Long,
        end: Long,
        type: TrimType,
        filter: ((Int, TrimSource) -> Boolean)?,
    ): Outcome = TrimPlacementResolver.findPlacement(
        start,
        end,
        totalDurationUs,
        type,
        activeLayerController?.trimItems() ?: emptyList(),
        filter,
    )

    /**
     * Same search without a filter. checkTrimRange and buildTrimSelection turn a start and
     * duration into this end. For example, a start of 2_000_000 with a duration of 500_000 becomes
     * an end of 2_500_000.
     */
    fun findFreeTrimSlot(start: Long, end: Long, type: TrimType): Outcome = TrimPlacementResolver.findFreeSlot(
        start,
        end,
        totalDurationUs,
        type,
        activeLayerController?.trimItems() ?: emptyList(),
    )

    fun getFocusObservable(): Observable<Boolean> = _isFocusObservable

    private fun setFocused(focused: Boolean) {
        _isFocusObservable.onNext(focused)
    }

    fun getBusyFlag(): AtomicBoolean = isBusy

    fun hasSelectedTrim(): Boolean = activeLayerController?.getSelectedTrim() != null

    /**
     * Does nothing at all while the clip bar is inactive. Otherwise the clip bar may drop a
     * matching selection first, then the base selects the clip, then the trim lists are refilled.
     */
    override fun selectItem(hash: Int) {
        activeMosaicController?.let { controller ->
            controller.deselectIfMatches(hash)
            super.selectItem(hash)
            syncTrimLists()
        }
    }

    /**
     * Differs from canEditVideoTrack only in its first test: isEditMode here versus hasMode there.
     * Both are true in EFFECT_LAYER and in any timeline state other than NoneButton.
     */
    private fun canEditAudioTrack(): Boolean = (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.isEditMode() == true ||
        infoAdapter.getEditorMenuType() == EditorMenuType.EFFECT_LAYER ||
        infoAdapter.getTimelineState() !is EditorMenuItem.NoneButton

    private fun canEditVideoTrack(): Boolean = (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.hasMode() == true ||
        infoAdapter.getEditorMenuType() == EditorMenuType.EFFECT_LAYER ||
        infoAdapter.getTimelineState() !is EditorMenuItem.NoneButton

    /**
     * Passed as the editable flag when EFFECT loads its group trims into the trim layer.
     */
    private fun isTrimsEditableOrEffect(): Boolean = infoAdapter.getTimelineState() is EditorMenuItem.AdjustMainButton

    /**
     * Reaches the trim layer only if it is active at call time. A later menu switch does not pass
     * the provider on again.
     */
    fun setThumbnailProvider(frameThumbnailProvider: VideoThumbnailCache) {
        activeLayerController?.setThumbnailProvider(frameThumbnailProvider)
    }

    /**
     * Each layer menu loads its own trim kind into the trim layer and then refreshes every local
     * list. MEDIA_TRIM only refreshes the lists. Other menus, and menus without a trim layer, do
     * nothing. TEXT turns null decorations into an empty list.
     */
    override fun refreshMenuContent() {
        if (activeLayerController == null) return
        when (menuType) {
            EditorMenuType.EFFECT -> {
                activeLayerController?.setTrims(infoAdapter.getGroupTrims(), isTrimsEditableOrEffect())
                syncTrimLists()
            }
            EditorMenuType.SOUND -> {
                activeLayerController?.setTrims(infoAdapter.getAudioTrims())
                syncTrimLists()
            }
            EditorMenuType.TEXT -> {
                activeLayerController?.setTrims(infoAdapter.getDecorationTrims() ?: emptyList())
                syncTrimLists()
            }
            EditorMenuType.MOSAIC -> {
                activeLayerController?.setTrims(infoAdapter.getMosaicTrims())
                syncTrimLists()
            }
            EditorMenuType.PIP -> {
                activeLayerController?.setTrims(infoAdapter.getPipTrims())
                syncTrimLists()
            }
            EditorMenuType.MEDIA_TRIM -> syncTrimLists()
            else -> Unit
        }
    }

    /**
     * Clears both selections and drops focus. clearMosaicSelection below leaves drawingState as it
     * is.
     */
    override fun clearSelection() {
        activeLayerController?.clearSelection()
        activeMosaicController?.clearSelection()
        drawingState = TrackType2.NoneTrack
    }

    override fun clearMosaicSelection() {
        activeMosaicController?.clearSelection()
    }

    /**
     * Like moveTrim, it skips onRefresh when the menu has no trim layer.
     */
    override fun removeTrim(trim: Trim<*>?) {
        activeLayerController?.let {
            it.removeTrim(trim)
            onRefresh?.invoke()
        }
    }

    /**
     * Ends clip editing by moving focus to the layer track with the menu's trimmable flag and
     * redrawing. It does nothing in menus without a trim layer.
     */
    fun finishEditing() {
        if (activeLayerController == null) return
        activeMosaicController?.clearSelection()
        drawingState = TrackType2.LayerTrack(menuType.trimmable)
        redraw()
    }

    /**
     * The field is always stored, so MEDIA_TRIM can draw the waveform later. The two controllers
     * receive the source only if they are active at the time of this call.
     */
    fun setMediaSource(source: WaveformCache?) {
        mediaSource = source
        activeLayerController?.setAudioPlayer(source)
        activeMosaicController?.setThumbnailCache(source)
    }

    override fun setSelectedLayer(id: Int?) {
        activeLayerController?.selectTrim(id)
    }

    override fun setTrimsEditable(value: Boolean) {
        trimsEditable = value
    }

    /**
     * A null provider is ignored. A non-null one reaches the clip bar only while it is active.
     */
    fun setInternalFileProvider(provider: FileCachePaths?) {
        provider?.let { activeMosaicController?.onMediaInfoChanged(it) }
    }

    /**
     * Mosaic mode means the clip bar exists and the media track has focus. It decides where
     * releases and long presses go, and which controller gives trim ranges.
     */
    private fun isMosaicMode(): Boolean = activeMosaicController != null && drawingState is TrackType2.MediaTrack

    /**
     * Layer interaction is allowed only outside RECORD and EFFECT_LAYER and while the timeline
     * state is NoneButton.
     */
    private fun isTrimLayerActive(): Boolean = menuType != EditorMenuType.RECORD &&
        infoAdapter.getEditorMenuType() != EditorMenuType.EFFECT_LAYER &&
        infoAdapter.getTimelineState() is EditorMenuItem.NoneButton

    private fun isNotRecordMenu(): Boolean = menuType != EditorMenuType.RECORD

    // Copies the current trims of every kind into the local lists the track painters read from.
    private fun syncTrimLists() {
        // Audio, group, pip and mosaic getters are copied as they are. Decoration trims may be
        // null, which leaves that list empty. onRefresh runs once after all five lists are filled.
        val currentAudioTrims = audioTrims
        if (currentAudioTrims == null) {
            val newAudioTrims = ArrayList<AudioTrim>()
            newAudioTrims.addAll(infoAdapter.getAudioTrims())
            audioTrims = newAudioTrims
        } else {
            currentAudioTrims.clear()
            currentAudioTrims.addAll(infoAdapter.getAudioTrims())
        }
        val currentDecorationTrims = decorationTrims
        if (currentDecorationTrims == null) {
            val newDecorationTrims = ArrayList<DecorationTrim>()
            infoAdapter.getDecorationTrims()?.let { newDecorationTrims.addAll(it) }
            decorationTrims = newDecorationTrims
        } else {
            currentDecorationTrims.clear()
            infoAdapter.getDecorationTrims()?.let { currentDecorationTrims.addAll(it) }
        }
        val currentGroupTrims = groupTrims
        if (currentGroupTrims == null) {
            val newGroupTrims = ArrayList<GroupTrim>()
            newGroupTrims.addAll(infoAdapter.getGroupTrims())
            groupTrims = newGroupTrims
        } else {
            currentGroupTrims.clear()
            currentGroupTrims.addAll(infoAdapter.getGroupTrims())
        }
        val currentPipTrims = pipTrims
        if (currentPipTrims == null) {
            val newPipTrims = ArrayList<PipTrim>()
            newPipTrims.addAll(infoAdapter.getPipTrims())
            pipTrims = newPipTrims
        } else {
            currentPipTrims.clear()
            currentPipTrims.addAll(infoAdapter.getPipTrims())
        }
        val currentMosaicTrims = mosaicTrims
        if (currentMosaicTrims == null) {
            val newMosaicTrims = ArrayList<MosaicTrim>()
            newMosaicTrims.addAll(infoAdapter.getMosaicTrims())
            mosaicTrims = newMosaicTrims
        } else {
            currentMosaicTrims.clear()
            currentMosaicTrims.addAll(infoAdapter.getMosaicTrims())
        }
        onRefresh?.invoke()
    }

    /**
     * The clip bar draws first. Then rows are stacked from baseY for the current menu, and the
     * trim layer is offset below the last drawn row. Each menu leaves out the trim kind that
     * refreshMenuContent loads into the trim layer: group trims in EFFECT, audio in SOUND, text
     * and image in TEXT, pip in PIP. MOSAIC and all other menus draw no rows.
     */
    override fun drawOverlay(canvas: Canvas) {
        activeMosaicController?.draw(canvas)
        currentY = baseY

        when (menuType) {
            EditorMenuType.EFFECT -> {
                // A drawer that reports false drew nothing, so the next row takes its place
                // without a gap.
                if (audioController.drawTrimLines(canvas, trackRect, currentY)) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activePipController?.drawPipTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawTextTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawImageTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeMosaicTrimController?.drawMosaicTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
            }
            EditorMenuType.SOUND -> {
                if (activePipController?.drawPipTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeGroupController?.drawGroupTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawTextTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawImageTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeMosaicTrimController?.drawMosaicTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
            }
            EditorMenuType.TEXT -> {
                if (audioController.drawTrimLines(canvas, trackRect, currentY)) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activePipController?.drawPipTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeGroupController?.drawGroupTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeMosaicTrimController?.drawMosaicTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
            }
            EditorMenuType.MEDIA_TRIM -> {
                mediaSource?.let { waveform ->
                    audioController.draw(canvas, waveform)
                }
                // In MEDIA_TRIM the rows begin at a fixed 40dp after the waveform, instead of at
                // baseY.
                currentY = dpToPx(40f)
                if (activePipController?.drawPipTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeGroupController?.drawGroupTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawTextTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawImageTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeMosaicTrimController?.drawMosaicTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
            }
            EditorMenuType.PIP -> {
                if (audioController.drawTrimLines(canvas, trackRect, currentY)) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeGroupController?.drawGroupTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawTextTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeDecorationController?.drawImageTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
                if (activeMosaicTrimController?.drawMosaicTrims(canvas, trackRect, currentY) == true) {
                    currentY += trimSpacing + labelSpacing
                }
            }
            else -> Unit
        }

        // The layer's top is the row cursor plus 3dp minus TrimClipRenderer.topOffset. The offset
        // and layout are set before onDraw so the bars draw at the new position in the same frame.
        currentY += dpToPx(3f) - TrimClipRenderer.topOffset
        activeLayerController?.setLayerOffset(currentY.toInt())
        activeLayerController?.updateLayout()
        activeLayerController?.onDraw(canvas)
    }

    /**
     * A negative x means the playhead is left of the view, so neither the cover nor the audio
     * toggle is drawn. The audio toggle ends at thumbnailController.getLeft(), so the cover must
     * be drawn first.
     */
    override fun drawBackground(canvas: Canvas, time: Long) {
        val x = positionOf(time).toFloat()
        if (x < 0) return
        thumbnailController.draw(canvas, x, infoAdapter.isPlaybackLocked())
        audioController.drawToggle(canvas, thumbnailController.getLeft())
    }

    /**
     * A tap inside the cover runs onLongPressAction and consumes the event. Any other tap returns
     * false.
     */
    override fun onTapItem(time: Long, x: Float, y: Float): Boolean {
        if (thumbnailController.contains(x, y)) {
            onLongPressAction?.invoke()
            return true
        }
        return false
    }

    override fun setOnTrimMoveListener(listener: ((Int, Long, Int) -> Unit)?) {
        onTrimMoveListener = listener
    }

    override fun setOnLongPressAction(callback: (() -> Unit)?) {
        onLongPressAction = callback
    }

    /**
     * Always -1: no item is selected initially.
     */
    override fun getInitialIndex(): Int = -1

    /**
     * The left snap uses the layer's move snap and the right snap uses its trim snap. Both are
     * null without a trim layer.
     */
    override fun snapLeftTrim(touchX: Float, touchY: Float): Float? = activeLayerController?.findSnapForMove(touchX, touchY)

    override fun prepareTrimSnap(time: Long, preview: Boolean) {
        activeLayerController?.updateSnapPoints(time, preview)
    }

    override fun setOnTrimDragListener(listener: ((Int, Long, Int) -> Unit)?) {
        onTrimDragListener = listener
    }

    /**
     * The body is empty.
     */
    override fun handleLayerChanged(mode: Int, offset: Long, isParentScroll: Boolean) {
        // Intentionally does nothing for this navigator.
    }

    override fun snapRightTrim(touchX: Float, touchY: Float): Float? = activeLayerController?.findSnapForTrim(touchX, touchY)

    /**
     * The base lays out first. Then both bars relayout, and the cover and audio toggle are placed
     * against trackRect and contentBottom.
     */
    override fun onLayoutChanged() {
        super.onLayoutChanged()
        activeLayerController?.updateLayout()
        activeMosaicController?.updateLayout()
        thumbnailController.updateBounds(trackRect, contentBottom)
        audioController.layoutElements(trackRect, contentBottom)
    }

    override fun setOnEmptyTap(callback: (() -> Unit)?) {
        onEmptyTap = callback
    }

    /**
     * With a clip selected, the fling goes to the clip bar. Otherwise it goes to the trim layer.
     * The base fling is each controller's fallback and also runs when the chosen controller is
     * inactive.
     */
    override fun onFling(event1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = if (isIndividualTrim()) {
        activeMosaicController?.onScroll(event1, e2, velocityX, velocityY) { a, b, c, d ->
            super.onFling(a, b, c, d)
        } ?: super.onFling(event1, e2, velocityX, velocityY)
    } else {
        activeLayerController?.onScroll(event1, e2, velocityX, velocityY) { a, b, c, d ->
            super.onFling(a, b, c, d)
        } ?: super.onFling(event1, e2, velocityX, velocityY)
    }

    /**
     * Reloads the current menu's trims after the base takes the new media info.
     */
    override fun setMediaInfo(mediaPlayInfo: MediaPlayInfo) {
        super.setMediaInfo(mediaPlayInfo)
        refreshMenuContent()
    }

    override fun setOnRefresh(callback: (() -> Unit)?) {
        onRefresh = callback
    }

    /**
     * While the clip bar is inactive, nothing runs, not even the base update or the reload.
     */
    override fun setMediaInfoList(list: List<MediaPlayInfo>) {
        activeMosaicController?.let { controller ->
            controller.onListChanged(list)
            super.setMediaInfoList(list)
            refreshMenuContent()
        }
    }

    /**
     * Replaces the trim layer's trims and runs onRefresh. It does nothing when the menu has no
     * trim layer.
     */
    fun setTrimList(trimList: List<Trim<*>>) {
        activeLayerController?.let {
            it.setTrims(trimList)
            onRefresh?.invoke()
        }
    }

    /**
     * Null when no trim layer is active or the layer does not place a trim with that id.
     */
    fun getTrimPosition(trim: Trim<*>): Float? = activeLayerController?.getTrimLayerY(trim.id)

    /**
     * The checks run in order: the busy flag; an editable selected trim; an inactive trim layer;
     * adjust or voice-changer mode. Each of these ends the tap, and most still let the audio
     * toggle fire onEmptyTap. For example, in RECORD only the toggle test runs.
     */
    override fun onTap(time: Long, x: Float, y: Float) {
        if (isBusy.get()) return

        if (activeLayerController?.getSelectedTrim() != null && trimsEditable) {
            if (audioController.isInsideToggle(x, y)) {
                onEmptyTap?.invoke()
            }
            return
        }

        if (!isTrimLayerActive()) {
            if (audioController.isInsideToggle(x, y)) {
                onEmptyTap?.invoke()
            }
            return
        }

        if (infoAdapter.getSecondaryTimelineState() is EditorMenuItem.AdjustTypeButton ||
            infoAdapter.getSecondaryTimelineState() is EditorMenuItem.VoiceChangerTypeButton
        ) {
            return
        }

        // Arrangement mode and the MEDIA_SPEED mode button skip hit testing and fall through to
        // the toggle check at the end.
        if (infoAdapter.getSecondaryTimelineState() !is EditorMenuItem.ArrangementButton &&
            (infoAdapter.getSecondaryTimelineState() as? EditorMenuItem.EditorMenuModeButton)?.menuType != EditorMenuType.MEDIA_SPEED
        ) {
            val layer = activeLayerController
            if (layer == null) {
                if (audioController.isInsideToggle(x, y)) {
                    onEmptyTap?.invoke()
                } else {
                    handleMosaicTouch(time, x, y)
                }
                return
            }

            if (activeMosaicController == null) {
                handleLayerTouch(time, x, y)
                return
            }

            // The trim layer gets first claim, then the clip bar's band, then the audio toggle. A
            // tap only reaches a later target when the earlier ones did not handle it.
            var handled = if (layer.isInLayerArea(x, y)) handleLayerTouch(time, x, y) else false
            if (!handled && activeMosaicController?.isTouchInBand(x, y) == true) {
                handled = handleMosaicTouch(time, x, y)
            }

            if (!handled && audioController.isInsideToggle(x, y)) {
                onEmptyTap?.invoke()
            }

            // A miss outside media-trim mode, with the video track not editable, clears both
            // selections and drops focus.
            if (!isMediaTrimMode && !canEditVideoTrack() && !handled) {
                activeMosaicController?.clearSelection()
                activeLayerController?.release()
                drawingState = TrackType2.NoneTrack
            }
            return
        }

        if (audioController.isInsideToggle(x, y)) {
            onEmptyTap?.invoke()
        }
    }

    /**
     * A hit clears the clip bar's selection and gives focus to the layer track with a fixed
     * trimmable flag of true, not the menu's own flag.
     */
    private fun handleLayerTouch(time: Long, x: Float, y: Float): Boolean {
        val controller = activeLayerController
        return if (controller?.onTouchSelect(time, x, y) == true) {
            activeMosaicController?.clearSelection()
            drawingState = TrackType2.LayerTrack(true)
            true
        } else {
            false
        }
    }

    /**
     * A hit releases the layer selection and gives focus to the media track. A miss reports a null
     * index to timelineListener.
     */
    private fun handleMosaicTouch(time: Long, x: Float, y: Float): Boolean {
        val controller = activeMosaicController
        return if (controller?.selectAt(time, x, y) == true) {
            activeLayerController?.release()
            drawingState = TrackType2.MediaTrack(menuType.trimmable)
            true
        } else {
            timelineListener.onIndexSelected(null)
            false
        }
    }

    /**
     * Reaches the trim layer only while it is active.
     */
    fun setTrimsForEdit(trims: List<Trim<*>>) {
        activeLayerController?.updateTrims(trims)
    }

    /**
     * After the base, nothing more happens unless the trim layer is active, the view is enabled,
     * and the mode is neither arrangement nor MEDIA_SPEED. In mosaic mode, touches with y from
     * trackRect.top up to but not including contentBottom also start the clip reorder.
     */
    override fun onTouchStart(e: MotionEvent) {
        super.onTouchStart(e)
        if (!isTrimLayerActive()) return
        if (!isEnabled) return

        if (infoAdapter.getSecondaryTimelineState() !is EditorMenuItem.ArrangementButton) {
            val menuItem = infoAdapter.getSecondaryTimelineState()
            if ((menuItem as? EditorMenuItem.EditorMenuModeButton)?.menuType != EditorMenuType.MEDIA_SPEED) {
                if (isMosaicMode()) {
                    if (e.y >= trackRect.top && e.y < contentBottom) {
                        clipReorderController.onLongPress(e)
                    }
                    activeMosaicController?.forwardMotionEvent(e)
                } else {
                    activeLayerController?.onLongPress(e)
                }
            }
        }
    }

    override fun onTouchMove(
        e: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ) {
        // Drag moves reach the trim layer only while isTrimLayerActive holds. The base always
        // receives them.
        super.onTouchMove(e, distanceX, distanceY)
        if (isTrimLayerActive()) {
            activeLayerController?.onDragMove(e, distanceX, distanceY)
        }
    }

    override fun drawItemDecoration(
        canvas: Canvas,
        mediaType: Int,
        altId: Int?,
        rectF: RectF,
        renewerRectF: RectF,
    ) {
        // Per-clip decorations and foregrounds are drawn only by the clip bar, so none appear
        // while it is inactive.
        activeMosaicController?.drawTrim(canvas, mediaType, altId, rectF, renewerRectF)
    }

    override fun drawItemForeground(
        canvas: Canvas,
        mediaType: Int,
        altId: Int?,
        rectF: RectF,
        renewerRectF: RectF,
    ) {
        activeMosaicController?.drawMotion(canvas, mediaType, altId, rectF, renewerRectF)
    }

    // MediaLayerNavigatorBridge: the forms the layer menus call, on this navigator's own members.

    override val currentPosition: Long
        get() = currentTimeUs

    /**
     * Reports the same playhead time as currentPosition.
     */
    override val currentPositionUs: Long
        get() = currentTimeUs

    override fun refreshTimeline() = postRedraw()

    /**
     * The bridge's selection forms below all reduce to setLayerSelection. fromUser and every other
     * argument beyond the id are ignored.
     */
    override fun setTrims(trims: List<Trim<*>>) = setTrimList(trims)

    override fun setSelection(id: Int?) = setLayerSelection(id)

    override fun selectTrim(id: Int?) = setLayerSelection(id)

    override fun selectTrim(id: Int?, fromUser: Boolean) = setLayerSelection(id)

    override fun focusTrim(trim: Trim<*>) = setLayerSelection(trim.id)

    override fun focusTrim(id: Int?) = setLayerSelection(id)

    override fun currentTrackType(): TrackType2 = drawingState

    override fun trimLayout(trim: Trim<*>): Float? = getTrimPosition(trim)

    /**
     * The bridge passes a duration where findTrimPlacement takes an end time, so it adds the two.
     */
    override fun buildTrimSelection(
        start: Long,
        duration: Long,
        type: TrimType,
        filter: ((Int, TrimSource) -> Boolean)?,
    ): Outcome = findTrimPlacement(start, start + duration, type, filter)

    override fun setOnTimeChangeListener(listener: (Long, Boolean, Boolean, Boolean) -> Unit) =
        setOnTimelineChangedListener(listener)

    override fun setOnSeekListener(listener: (Long) -> Unit) = setOnTimeChangedListener(listener)

    override fun setOnSelectionChanged(listener: (Int?) -> Unit) = setOnIndexSelectedListener(listener)

    override fun setOnTrimSelectListener(listener: ((Boolean, Int?) -> Unit)?) = setOnSelectionChangedListener(listener)

    override fun setOnTrimTimeChange(listener: ((Int, Long) -> Unit)?) = setOnTrimTimeChangedListener(listener)

    override fun setOnTrimSeekListener(listener: (Int, Long, Boolean) -> Unit) = setOnLayerChangedListener(listener)

    override fun setOnTrimHandleListener(listener: (Int, Long, Boolean) -> Unit) = setOnLayerChangedListener(listener)

    override fun setOnLayerTrimChanged(listener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)?) =
        setOnLayerTrimParamListener(listener)

    override fun setOnLayerTrimListener(listener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)?) =
        setOnLayerTrimParamListener(listener)

    override fun setOnEmptyClickListener(callback: (() -> Unit)?) = setOnEmptyTap(callback)

    /**
     * A null trim only clears the focus. Otherwise the trim is added or updated when a trim layer
     * exists, and it is then focused either way. Without a trim layer, that focus call does
     * nothing.
     */
    override fun moveTrim(targetTrim: Trim<*>?, useLabelMarker: Boolean) {
        if (targetTrim == null) {
            setFocusedTrimId(null)
            return
        }
        activeLayerController?.let {
            it.addOrUpdateTrim(targetTrim, useLabelMarker)
            onRefresh?.invoke()
        }
        setFocusedTrimId(targetTrim.id)
    }

    /**
     * An update passes the trim alone to moveTrim. Anything else just refreshes every list and
     * redraws. payload is not used.
     */
    override fun updateTrim(trim: Trim<*>, isUpdate: Boolean, payload: Any?) {
        if (isUpdate) {
            moveTrim(trim)
        } else {
            refreshLayers()
        }
    }

    override fun setLayerType(menuType: EditorMenuType) = switchMenu(menuType)

    override fun setTimelineMode(trackType: TrackType2) {
        drawingState = trackType
    }

    /**
     * Only changes made by the user reach the listener. Changes not made by the user are dropped.
     */
    override fun setOnScrollListener(listener: (Long) -> Unit) =
        setOnLayerTimelineChangedListener { timeUs, fromUser -> if (fromUser) listener(timeUs) }

    /**
     * A null id is dropped. Otherwise the listener gets the id, the trim's start from trimStartOf,
     * and true.
     */
    override fun setOnTrimClickListener(listener: (Int, Long, Boolean) -> Unit) = setOnLayerIndexSelectedListener { id ->
        id?.let { listener(it, trimStartOf(it), true) }
    }

    /** The start of the trim of [id] as a bar tap reports it; the play head's time when no trim has it. */
    private fun trimStartOf(id: Int): Long = infoAdapter.findTrimById(id)?.anchor?.startPresentationTimeUsInWorld ?: currentTimeUs

    /**
     * setOnTrimSelectedListener and setOnTrimTapListener both store into onTrimTap, so the later
     * call replaces the earlier one.
     */
    override fun setOnTrimSelectedListener(listener: (Int, Long, Boolean) -> Unit) { onTrimTap = listener }

    /**
     * The flag is inverted on the way through. When the base reports true, the listener gets
     * false.
     */
    override fun setOnDragStateListener(listener: ((Boolean) -> Unit)?) =
        setOnTrimModeChangedListener(listener?.let { onDrag -> { notDragging: Boolean -> onDrag(!notDragging) } })

    override fun setOnScrollEndListener(listener: (() -> Unit)?) {
        onScrollEnd = listener
    }

    /**
     * Declared after the init block, so it is set only after init's switchMenu has run.
     */
    private var onScrollEnd: (() -> Unit)? = null

    /**
     * Read only by notifyTrimEdgeReleased. Nothing is reported while it is null.
     */
    private var timelineCallback: unnamed.FrameListener? = null

    override fun setTimelineCallback(callback: unnamed.FrameListener?) {
        timelineCallback = callback
    }

    /**
     * The drag of a trim edge was released at timeUs (handleType: the DragMode of the handle): the
     * callback gets how far the edge moved from where the trim has it, the side, and the trim
     * label of this navigator's menu.
     */
    private fun notifyTrimEdgeReleased(trimId: Int, timeUs: Long, handleType: Int) {
        // Returns silently when there is no callback or no trim with that id. For example, a
        // LEFT_TRIM release at 1_250_000 on a trim starting at 1_000_000 reports 250_000 with
        // fromStart true. Any other handle measures from endPresentationTimeUs.
        val callback = timelineCallback ?: return
        val trim = infoAdapter.findTrimById(trimId) ?: return
        val fromStart = handleType == DragMode.LEFT_TRIM.ordinal
        val edgeUs = if (fromStart) trim.anchor.startPresentationTimeUsInWorld else trim.anchor.endPresentationTimeUs
        callback.onFrameReady(trimId, timeUs - edgeUs, fromStart, trimLabel())
    }

    /**
     * Picked by the navigator's menuType. Menus not listed get the generic tool-button label.
     */
    private fun trimLabel(): com.quavetia.stuckyi.stack.EditorLabel = when (menuType) {
        EditorMenuType.EFFECT -> com.quavetia.stuckyi.stack.EditorLabel.EffectLabel.TrimEffectToastLabel
        EditorMenuType.TEXT -> com.quavetia.stuckyi.stack.EditorLabel.TextLabel.TrimTextToastLabel
        EditorMenuType.STICKER -> com.quavetia.stuckyi.stack.EditorLabel.StickerLabel.TrimStickerToastLabel
        EditorMenuType.PIP -> com.quavetia.stuckyi.stack.EditorLabel.PipLabel.TrimPipToastLabel
        EditorMenuType.MOSAIC -> com.quavetia.stuckyi.stack.EditorLabel.MosaicLabel.TrimMosaicToastLabel
        EditorMenuType.SOUND -> com.quavetia.stuckyi.stack.EditorLabel.MusicLabel.TrimMusicToastLabel
        else -> com.quavetia.stuckyi.stack.EditorLabel.ToolButtonLabel.TrimToastLabel
    }

    /** The user moved the timeline: the time and whether it was the user's drag. */
    fun setOnSeek(listener: (Long, Boolean) -> Unit) = setOnLayerTimelineChangedListener(listener)

    /** The playhead was put on a clip of the media track: its hash and the time. */
    fun setOnMediaSeek(listener: (Int, Long) -> Unit) = setOnTrimTimeChangedListener(listener)

    /**
     * Set through setOnStateChanged and run by onSelectionStateChanged after the focus observable
     * is updated.
     */
    private var onStateChanged: ((NavigatorState) -> Unit)? = null

    /** The layer track got (Focused) or lost (Unfocused) the selection. */
    fun setOnStateChanged(listener: ((NavigatorState) -> Unit)?) {
        onStateChanged = listener
    }

    /**
     * Run by layerListener.commitTrimChange after the drag listener.
     */
    private var onPlayRangeChanged: (() -> Unit)? = null

    /** A trim change was committed on the timeline, so the play range may have to be set again. */
    fun setOnPlayRangeChanged(listener: (() -> Unit)?) {
        onPlayRangeChanged = listener
    }

    override fun setOnSelectedIndexChanged(listener: (Int?) -> Unit) = setOnLayerIndexSelectedListener(listener)

    override fun setOnHighlightChanged(listener: ((Boolean, Int?) -> Unit)?) = setOnSelectionChangedListener(listener)

    override fun setOnLayerModeChanged(listener: ((Boolean) -> Unit)?) = setOnTrimModeChangedListener(listener)

    override fun setOnPositionChanged(listener: ((Long) -> Unit)?) = setOnTimeChangedListener(listener)

    override fun setOnTrimTapListener(listener: (Int, Long, Boolean) -> Unit) { onTrimTap = listener }

    /**
     * A null hash only clears selectedHash and redraws, without telling the clip bar. A non-null
     * hash goes through selectItem, which does nothing without the clip bar, and then scrolls if
     * asked.
     */
    override fun focusMedia(hash: Int?, scroll: Boolean) {
        if (hash == null) {
            selectedHash = null
            redraw()
            return
        }
        selectItem(hash)
        if (scroll) {
            scrollToFocused()
        }
    }

    override fun scrollToFocused() {
        // Seeks to the first item whose mediaHashId equals selectedHash. When no item matches,
        // nothing happens.
        val item = items.firstOrNull { it.mediaHashId == selectedHash } ?: return
        seekTo(item.timelineKeyUs)
    }

    /**
     * addTrim and showTrim behave the same: add or update the trim, then focus it only when select
     * is true.
     */
    override fun addTrim(trim: Trim<*>, select: Boolean) = showTrim(trim, select)

    override fun showTrim(trim: Trim<*>, select: Boolean) {
        moveTrim(trim)
        if (select) {
            setFocusedTrimId(trim.id)
        }
    }

    /**
     * Null when no trim layer is active or nothing is selected.
     */
    override fun focusedTrimId(): Int? = activeLayerController?.getSelectedTrim()?.trim?.id

    override fun setFocusedTrimId(id: Int?) = setLayerSelection(id)

    /**
     * The same flag that makes onTap return early.
     */
    override fun isLayerLocked(): Boolean = isBusy.get()

    /**
     * The 3dp spacing is truncated to whole pixels and then converted to time at the current zoom.
     * At a density of 2, that is 6px converted to microseconds.
     */
    override fun getTrimSpacing(): Long = pxToTimeUs(trimSpacing.toInt())

    /**
     * Refills every local list, which also runs onRefresh, then posts a redraw.
     */
    override fun refreshLayers() {
        syncTrimLists()
        postRedraw()
    }

    /**
     * Whether a trim of the type fits at startTimeUs for durationUs on the active layer.
     */
    fun checkTrimRange(startTimeUs: Long, durationUs: Long, type: TrimType): Outcome =
        findFreeTrimSlot(startTimeUs, startTimeUs + durationUs, type)

    /** The callback given with setOnRefresh, for a screen that changed this navigator's trims itself (the recording screen). */
    val onTrimUpdate: (() -> Unit)? get() = onRefresh

    companion object {
        private val TAG = VideoTrimNavigator::class.simpleName
    }
}
