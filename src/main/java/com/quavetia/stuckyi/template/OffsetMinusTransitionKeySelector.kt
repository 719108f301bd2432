/*
 * Computes a media item's key as its offset minus its whole left transition, twice the
 * half-duration.
 */
package com.quavetia.stuckyi.template

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object OffsetMinusTransitionKeySelector : (MediaPlayInfo) -> Long {

    override fun invoke(mediaInfo: MediaPlayInfo): Long {
        return mediaInfo.offsetTimeUs - mediaInfo.halfLeftTransitionDuration * 2
    }
}
