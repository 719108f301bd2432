/*
 * Returns the trim info's duration for a play info, and the result may be null.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object TrimDurationMapper : (MediaPlayInfo) -> Long? {
    override fun invoke(info: MediaPlayInfo): Long? {
        return info.trimInfo.durationUs()
    }
}
