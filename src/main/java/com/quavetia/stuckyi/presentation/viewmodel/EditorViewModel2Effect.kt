package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

// The editor view model's effect trims (the effect menu's layers).

val EditorViewModel2.effectTrims: List<GroupTrim>
    get() = findTrimsByType(TrimType.Effect).filterIsInstance<GroupTrim>()

fun EditorViewModel2.getEffectGroupTrims(): List<GroupTrim> = effectTrims

/**
 * A toast with the menu item's label; an item without a label shows none.
 */
fun EditorViewModel2.showToast(message: String?) {
    if (message != null) {
        showToast(message)
    }
}

/**
 * Plays the range once: the play range is set, the player seeks to its start and starts.
 */
fun EditorViewModel2.play(startUs: Long, endUs: Long) {
    setPlaybackRange(startUs, endUs)
    play()
}

/**
 * Removes the trim; with refresh the preview is redrawn at once.
 */
fun EditorViewModel2.removeTrimById(id: Int, refresh: Boolean) {
    removeTrimById(id)
    if (refresh) {
        refreshPreview()
    }
}

/**
 * The clips of the project the filter accepts, in timeline order.
 */
fun EditorViewModel2.findMediaPlayInfos(filter: (com.quavetia.plugin.media.model.MediaPlayInfo) -> Boolean) =
    getMediaPlayInfos().filter(filter)
