/*
 * Function object that reads a media play info's duration without transition, which may be null.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

internal object DurationWithoutTransitionGetter : (MediaPlayInfo) -> Long? {
    override fun invoke(mediaPlayInfo: MediaPlayInfo): Long? = mediaPlayInfo.durationWithoutTransition

}
