/*
 * Computes a media item's key as its offset minus half of its left transition.
 */
package com.quavetia.stuckyi.template

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object OffsetKeySelector : (MediaPlayInfo) -> Long {

    override fun invoke(mediaInfo: MediaPlayInfo): Long {
        return mediaInfo.offsetTimeUs - mediaInfo.halfLeftTransitionDuration
    }
}
