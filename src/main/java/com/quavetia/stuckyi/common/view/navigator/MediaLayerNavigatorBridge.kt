package com.quavetia.stuckyi.common.view.navigator

import android.animation.Animator
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.Outcome
import unnamed.TrimTimelineLayer

/**
 * What the layer menus (PIP, sticker, text, audio) ask of their timeline navigator: the layer
 * trims under the media track, their selection, and the listeners for moving and trimming them.
 * VideoTrimNavigator, which NavigatorFactory hands out for these menus, is the one that does it.
 */
interface MediaLayerNavigatorBridge {

    /** The playhead time in microseconds. */
    val currentPosition: Long

    /** The playhead time in microseconds. */
    val currentPositionUs: Long

    fun show()

    fun bindPlayer(player: VideoThumbnailCache)

    fun createAnimator(timeUs: Long): Animator?

    fun onPlayheadMove(timeUs: Long)

    /** Reloads the layer trims of the current menu from the view model. */
    fun refreshMenuContent()

    /** Redraws the timeline. */
    fun refreshTimeline()

    fun setTrimsEditable(value: Boolean)

    fun setTrims(trims: List<Trim<*>>)

    fun setLayerSelection(id: Int?)

    fun setSelection(id: Int?)

    fun selectTrim(id: Int?)

    fun selectTrim(id: Int?, fromUser: Boolean)

    fun focusTrim(trim: Trim<*>)

    fun focusTrim(id: Int?)

    fun setSelectedLayer(id: Int?)

    fun clearSelection()

    fun clearMosaicSelection()

    fun removeTrim(trim: Trim<*>?)

    /** The track that has the focus: the media track or one layer. */
    fun currentTrackType(): TrackType2

    /** Where the trim's row lies on the timeline, or null when it is not shown. */
    fun trimLayout(trim: Trim<*>): Float?

    /**
     * Checks a place for a trim of the given type from start for duration against the other
     * layer trims; the filter tells which trims count.
     */
    fun buildTrimSelection(
        start: Long,
        duration: Long,
        type: TrimType,
        filter: ((Int, TrimSource) -> Boolean)?,
    ): Outcome

    fun setOnTimeChangeListener(listener: (Long, Boolean, Boolean, Boolean) -> Unit)

    fun setOnSeekListener(listener: (Long) -> Unit)

    fun setOnSelectionChanged(listener: (Int?) -> Unit)

    fun setOnTrimSelectListener(listener: ((Boolean, Int?) -> Unit)?)

    fun setOnTrimTimeChange(listener: ((Int, Long) -> Unit)?)

    /** Trim id, time moved and whether the left handle moved. */
    fun setOnTrimSeekListener(listener: (Int, Long, Boolean) -> Unit)

    fun setOnTrimHandleListener(listener: (Int, Long, Boolean) -> Unit)

    fun setOnLayerTrimChanged(listener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)?)

    fun setOnLayerTrimListener(listener: ((TrimTimelineLayer.LayerTrimParam) -> Unit)?)

    fun setOnTrimMoveListener(listener: ((Int, Long, Int) -> Unit)?)

    fun setOnTrimDragListener(listener: ((Int, Long, Int) -> Unit)?)

    fun setOnEmptyTap(callback: (() -> Unit)?)

    fun setOnEmptyClickListener(callback: (() -> Unit)?)

    fun setOnLongPressAction(callback: (() -> Unit)?)

    /** Selects the clip with the given hash on the media track; with scroll the playhead goes to its start. */
    fun focusMedia(hash: Int?, scroll: Boolean)

    /** Moves the playhead to the start of the selected clip. */
    fun scrollToFocused()

    /** Puts the trim on its layer (added or updated in place); the layer is redrawn. */
    fun moveTrim(trim: Trim<*>, skipUndo: Boolean = true, moveStoreFrom: EditorMenuType = EditorMenuType.NONE)

    /** Puts a newly added trim on its layer; with select it becomes the layer's selection. */
    fun addTrim(trim: Trim<*>, select: Boolean)

    /** Shows a trim that changed (split, copied) on its layer; with select it becomes the layer's selection. */
    fun showTrim(trim: Trim<*>, select: Boolean = false)

    /** The id of the trim selected on the active layer, or null. */
    fun focusedTrimId(): Int?

    /** Selects the trim with the id on the active layer; null clears the selection. */
    fun setFocusedTrimId(id: Int?)

    /** True while a trim of the layer is being moved or trimmed. */
    fun isLayerLocked(): Boolean

    /** The time the spacing between two trims of a layer stands for at the current scale, in microseconds. */
    fun getTrimSpacing(): Long

    /** Reloads the layer trims from the editor and redraws. */
    fun refreshLayers()

    /** Called after the layer trims were put again (moved, refreshed). */
    fun setOnRefresh(callback: (() -> Unit)?)

    /** The selected layer trim changed; null when none is selected. */
    fun setOnSelectedIndexChanged(listener: (Int?) -> Unit)

    /** A layer trim was highlighted (true, its id) or the highlight ended. */
    fun setOnHighlightChanged(listener: ((Boolean, Int?) -> Unit)?)

    /** The layer went into (true) or out of the trim move mode. */
    fun setOnLayerModeChanged(listener: ((Boolean) -> Unit)?)

    /** The playhead moved to the time. */
    fun setOnPositionChanged(listener: ((Long) -> Unit)?)

    /** A layer trim was tapped or dropped: its id, its start and whether it joined another. */
    fun setOnTrimTapListener(listener: (Int, Long, Boolean) -> Unit)

    /** The index of the selected layer trim, or null. */
    fun getLayerIndex(): Int?

    /**
     * Puts the trim on its layer and selects it; useLabelMarker redraws the layer's labels with it
     * (else the layer is only invalidated). A null trim clears the layer selection.
     */
    fun moveTrim(targetTrim: Trim<*>?, useLabelMarker: Boolean = true)

    /** Redraws one trim after an edit: an Update replaces it in place, any other edit reloads the layer. */
    fun updateTrim(trim: Trim<*>, isUpdate: Boolean, payload: Any?)

    /** The menu whose trims the layer shows (switches the active layer and track). */
    fun setLayerType(menuType: EditorMenuType)

    /** The track the timeline focuses (media track, layer track or none). */
    fun setTimelineMode(trackType: TrackType2)

    /** The user scrolled the layer timeline to the time. */
    fun setOnScrollListener(listener: (Long) -> Unit)

    /** A layer trim was tapped: its id, its start and whether the user did it. */
    fun setOnTrimClickListener(listener: (Int, Long, Boolean) -> Unit)

    /** The same tap, under the name the mosaic menu uses. */
    fun setOnTrimSelectedListener(listener: (Int, Long, Boolean) -> Unit)

    /** A trim drag started (true) or ended. */
    fun setOnDragStateListener(listener: ((Boolean) -> Unit)?)

    /** The timeline stopped scrolling (the finger was lifted). */
    fun setOnScrollEndListener(listener: (() -> Unit)?)

    /**
     * The seek-frame area of the focused trim was touched: true for its start (previous frame)
     * side, false for its end side, and whether the touch went down (null on a plain tap).
     */
    fun setOnSeekFrameTouchListener(listener: ((Boolean, Boolean?) -> Unit)?)

    /**
     * The menu told when the drag of a trim edge is released: the trim id, how far the edge moved
     * (µs, new - old), whether it was the start edge, and the trim label of the menu.
     */
    fun setTimelineCallback(callback: unnamed.FrameListener?)
}
