/*
 * Lambda mapping a play info to its trim info's nullable duration.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

internal val PlayInfoDurationUsMapper = { it: MediaPlayInfo ->
    it.trimInfo.durationUs()
}
