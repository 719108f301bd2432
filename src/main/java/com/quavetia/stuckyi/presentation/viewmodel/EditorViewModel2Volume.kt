package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.stack.EditorLabel

/**
 * The timeline's volume toggle (the audio button at the start of the main track): mutes every
 * clip of the main track, or gives them all their sound back when all were muted. With
 * [recordStep] the change is an undo step of its own (labelled volume off / on); a sub menu that
 * is open passes false, its own submit keeps the change.
 */
fun EditorViewModel2.applyVolumeToAll(recordStep: Boolean) {
    val mute = !mediaRepository.isAllMuted()
    mediaRepository.setAllMuted(mute)
    refreshPlayer(keepPlaying = true)
    if (recordStep) {
        onStackChanged(if (mute) EditorLabel.VolumeLabel.VolumeOffLabel else EditorLabel.VolumeLabel.VolumeOnLabel)
    }
}

/** Whether every clip of the main track is muted (the volume toggle shows "off"). */
fun EditorViewModel2.isMuteEnabled(): Boolean = mediaRepository.isAllMuted()
