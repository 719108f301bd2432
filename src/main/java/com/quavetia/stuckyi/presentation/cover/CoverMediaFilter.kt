/*
 * Accepts only media whose cover flag is true; a null flag counts as false.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.MediaPlayInfo

object CoverMediaFilter : (MediaPlayInfo) -> Boolean {
    override fun invoke(info: MediaPlayInfo) = info.isCover == true
}
