package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.media.model.TransitionTrim

/**
 * Puts the transition after the clip it is keyed to (its anchor's media key), lays the timeline
 * out again and redraws the preview.
 */
fun EditorViewModel2.applyTransition(trim: TransitionTrim) {
    upsertTrim(trim.anchor.mediaKey, trim)
    mediaRepository.applyTimelineFrom(true)
    refreshPlayer()
}
