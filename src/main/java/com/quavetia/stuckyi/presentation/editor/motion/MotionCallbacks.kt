/*
 * Callback contract for the motion editor: cancel and ready signals, trim and media changes tagged
 * with a stack change type, and track selection by index.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.stack.StackChangeBus

interface MotionCallbacks {
    fun onCancel()
    fun onReady()
    fun onTrimsUpdated(
        changeType: StackChangeBus.ChangeType,
        trims: List<Trim<*>>?,
        mediaInfos: List<MediaPlayInfo>?
    )
    fun onTrackSelected(trackIndex: Int)
}
