package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

// The editor view model's effect trims (the effect menu's layers).

val EditorViewModel2.effectTrims: List<GroupTrim>
    get() = findTrimsByType(TrimType.Effect).filterIsInstance<GroupTrim>()

fun EditorViewModel2.getEffectGroupTrims(): List<GroupTrim> = effectTrims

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

/**
 * A seek the effect menu asks for: a seek of the user's own drag on the timeline is not forced,
 * one from a trim update (or one that must reset the frame) is, even to the same frame.
 */
fun EditorViewModel2.seekTo(
    timeUs: Long,
    isFromUser: Boolean = false,
    fromTrimUpdater: Boolean = false,
    needReset: Boolean = false
) = seekPlayback(timeUs, force = !isFromUser || fromTrimUpdater || needReset)

/**
 * Removes exactly the given trims (by id) when subscribed.
 */
fun EditorViewModel2.removeTrims(trims: List<com.quavetia.plugin.media.model.component.Trim<*>>): io.reactivex.Completable =
    io.reactivex.Completable.fromAction {
        val ids = trims.map { it.id }.toSet()
        removeTrims { it.id in ids }
    }
