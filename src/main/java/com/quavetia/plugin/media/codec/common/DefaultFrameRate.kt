/*
 * Supplies a fixed default of 24 frames per second through its companion.
 */
package com.quavetia.plugin.media.codec.common

class DefaultFrameRate {
    companion object DefaultFrameRateAccess {

        private const val defaultFps = 24

        fun getDefaultFps() = defaultFps
    }
}
