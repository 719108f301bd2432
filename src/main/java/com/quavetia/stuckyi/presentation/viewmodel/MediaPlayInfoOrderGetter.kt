/*
 * Function object that returns a media play info's order as a nullable Int.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object MediaPlayInfoOrderGetter : (MediaPlayInfo) -> Int? {
    override fun invoke(mediaPlayInfo: MediaPlayInfo): Int? = mediaPlayInfo.order

}
