/*
 * Clears a media play info's image detail parameter and resets its transform, in place.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.MediaPlayInfo

object ResetPlayInfoAction : (MediaPlayInfo) -> Unit {
    override fun invoke(info: MediaPlayInfo) {
        info.imageDetailParam = null
        info.transform.reset()
    }
}
