package com.quavetia.stuckyi.presentation.editor.motion

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.AnimationActionType
import unnamed.EventTracker

interface MotionEditor {
    /**
     * getStartState and getEndState give the EventTracker event types that bracket one edit.
     */
    fun getStartState(): EventTracker.EventType

    fun commit()
    fun cancelEdit()
    fun stop()
    fun play()
    fun applyAnimation(trimData: MotionViewModel.TrimData, actionType: AnimationActionType)
    fun getEndState(): EventTracker.EventType
    fun addTrim(trimData: MotionViewModel.TrimData)
    fun removeTrim(trimData: MotionViewModel.TrimData)
    /**
     * The trim length argument is passed in microseconds, per its name.
     */
    fun computeDuration(mediaInfo: MediaPlayInfo, trimDurationUs: Long, type: AnimationActionType): Long
}
