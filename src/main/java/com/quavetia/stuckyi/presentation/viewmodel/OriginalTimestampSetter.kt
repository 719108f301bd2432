/*
 * Sets each trim's anchor originalPresentationTimeUs to the value the given MediaPlayInfo maps
 * from that anchor's world start time, changing the trim in place.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim

class OriginalTimestampSetter(
    private val info: MediaPlayInfo
) : Function1<Trim<*>, Unit> {
    override fun invoke(it: Trim<*>) {
        it.anchor.originalPresentationTimeUs =
            info.getOriginalPresentationTimeUs(it.anchor.startPresentationTimeUsInWorld)
    }
}
