package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.PipTrim

// The editor view model's picture-in-picture trims.

val EditorViewModel2.pipTrims: List<PipTrim>
    get() = findTrimsByType(TrimType.Pip).filterIsInstance<PipTrim>()

/** The pip trim that plays the media with the given hash. */
fun EditorViewModel2.findPipTrimByHash(hash: Int): PipTrim? =
    pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == hash }

fun EditorViewModel2.getPipTrim(id: Int): PipTrim? = findTrimById(id) as? PipTrim

/** Stores the changed pip trim; with [notify] the timeline views redraw it. */
fun EditorViewModel2.updatePipTrim(trim: PipTrim, notify: Boolean = true) {
    upsertTrim(trim.anchor.mediaKey, trim)
    if (notify) onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(trim))
}
