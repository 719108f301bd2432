/*
 * Function object that returns the duration reported by a media play info's trim info.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object TrimDurationGetter : (MediaPlayInfo) -> Long? {
    override fun invoke(mediaPlayInfo: MediaPlayInfo): Long? = mediaPlayInfo.trimInfo.durationUs()

}
