/*
 * Contract for a motion editor that prepares, loads history and watches selection. It previews,
 * commits or updates an animation for a MotionViewModel.TrimData, reports event tracker types, and
 * computes an animation start time from media info, duration and action type.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.AnimationActionType
import unnamed.EventTracker

interface MotionEditor {
    /**
     * downloadEventType and useEventType give the EventTracker event types that bracket one edit.
     */
    fun downloadEventType(): EventTracker.EventType

    fun prepare()
    fun loadHistory()
    fun observeSelection()
    fun onSubmit()
    fun previewAnimation(trimData: MotionViewModel.TrimData, actionType: AnimationActionType)
    fun useEventType(): EventTracker.EventType
    fun commitAnimation(trimData: MotionViewModel.TrimData)
    fun updateAnimation(trimData: MotionViewModel.TrimData)
    /**
     * Returns a start time as a Long for the given media, duration and action type.
     */
    fun getStartTime(mediaInfo: MediaPlayInfo, duration: Long, actionType: AnimationActionType): Long
}
