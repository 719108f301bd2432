/*
 * Supplies the resolution value of the Resolution.DEFAULT setting on each call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.config.Resolution

object PlaybackConfigProvider : Function0<Int> {
    override fun invoke(): Int = Resolution.DEFAULT.resolution
}
