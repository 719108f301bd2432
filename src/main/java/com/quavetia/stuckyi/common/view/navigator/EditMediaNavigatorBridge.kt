package com.quavetia.stuckyi.common.view.navigator

import com.quavetia.stuckyi.presentation.editor.EditorMenuType

/**
 * The media-track navigator of the single menus: it selects a clip by index or hash, folds up
 * while no draft is ready, and reports seeks, selections and taps to the menu.
 */
interface EditMediaNavigatorBridge {

    fun setSelectedIndex(index: Int?)

    fun setSelectedHash(hash: Int?)

    fun setMenuType(menuType: EditorMenuType)

    fun setCollapsed(collapsed: Boolean)

    fun setSelectCallback(callback: (Int?) -> Unit)

    fun setSeekCallback(callback: (Long, Boolean) -> Unit)

    fun setPlayheadCallback(callback: (Long) -> Unit)

    fun setPlayheadCommitCallback(callback: (Int, Long) -> Unit)

    fun setIndexChangeCallback(callback: (Long, Boolean) -> Unit)

    fun setAudioTapCallback(callback: () -> Unit)

    fun setTapCallback(callback: () -> Unit)

    fun setOnSeekListener(listener: (Long, Boolean) -> Unit)

    fun setOnSelectListener(listener: (Int?) -> Unit)

    fun setOnTimeChangeListener(listener: (Long) -> Unit)

    fun setOnClipClickListener(listener: (Int, Long) -> Unit)

    fun setOnVolumeApplyListener(listener: () -> Unit)

    fun setOnPhaseUpdateListener(listener: () -> Unit)

    /** A clip is to be inserted at the index: its length and mime type. */
    fun setInsertCallback(callback: (Int, Long, String) -> Unit)

    /** The time of the selected clip on the timeline, in microseconds. */
    fun getSelectedTrim(): Long

    /** Play started or stopped (true = playing) and whether the user did it. */
    fun setOnPlayStateListener(listener: (Boolean, Boolean) -> Unit)
}
