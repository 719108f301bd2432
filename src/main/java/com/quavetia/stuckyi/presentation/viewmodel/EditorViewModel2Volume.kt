package com.quavetia.stuckyi.presentation.viewmodel

/**
 * The timeline's sound icon: the sound of all clips on the main track at once (the pip,
 * background and single menus tap it).
 */

/** True when the main track has clips and every one of them is muted. */
fun EditorViewModel2.isMuteEnabled(): Boolean {
    val infos = getMediaPlayInfos()
    return infos.isNotEmpty() && infos.all { it.muteSound }
}

/**
 * Mutes every clip of the main track, or gives all of them their sound back when all are muted
 * already. [keep]: save the project after the change (true when no child panel holds the edit).
 */
fun EditorViewModel2.applyVolumeToAll(keep: Boolean) {
    val mute = !isMuteEnabled()
    getMediaPlayInfos().forEach { info ->
        if (info.muteSound != mute) toggleMute(info.hash)
    }
    if (keep) saveProjectTrimAsync()
}
