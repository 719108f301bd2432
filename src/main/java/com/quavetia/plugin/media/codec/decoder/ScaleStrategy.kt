/*
 * Strategies that map source dimensions to an output Size. DecoderOptionsType passes sizes through
 * unchanged and matches only itself. ShortSideLimit shrinks anything whose shorter side exceeds
 * its limit while keeping the aspect ratio, and leaves images untouched in scaleFor. It counts as
 * equal to another ShortSideLimit with the same shortSide, whatever their limit.
 */
package com.quavetia.plugin.media.codec.decoder

import android.util.Size
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import kotlin.math.floor
import kotlin.math.min

sealed class ScaleStrategy {
    abstract fun scale(width: Int, height: Int): Size
    abstract fun scaleFor(width: Int, height: Int, mediaType: MediaItemType): Size
    abstract fun isSameAs(other: ScaleStrategy): Boolean

    object DecoderOptionsType : ScaleStrategy() {
        override fun scale(width: Int, height: Int) = Size(width, height)
        override fun scaleFor(width: Int, height: Int, mediaType: MediaItemType) = Size(width, height)
        override fun isSameAs(other: ScaleStrategy) = this === other
    }

    class ShortSideLimit(resolution: Int) : ScaleStrategy() {
        private var shortSide: Int = resolution
        private var limit: Int = FrameRate.F30.fps
        override fun isSameAs(other: ScaleStrategy) = other is ShortSideLimit && shortSide == other.shortSide

        fun getShortSide() = shortSide
        fun getLimit() = limit

        fun setShortSide(value: Int) {
            // Caps at Resolution.P1080 unless slow mode is on; the constructor assigns without
            // this cap.
            this.shortSide = if(!PluginConfig.isSlowMode) value.coerceAtMost(Resolution.P1080.resolution)
            else value
        }

        fun setLimit(limit: Int) {
            this.limit = limit
        }

        override fun scale(width: Int, height: Int): Size {
            var scaledW = width
            var scaledH = height
            // Never upscales; 3840x2160 with shortSide 1080 gives scale 0.5, so height becomes
            // 1080 and width floor(1920.0) = 1920, and a square input takes the else branch.
            if (min(width, height) > shortSide) {
                val scale = shortSide / min(width, height).toDouble()
                if (width < height) {//宽短
                    scaledW = shortSide
                    scaledH = (height * scale).let(::floor).toInt()
                } else {//高短
                    scaledH = shortSide
                    scaledW = (width * scale).let(::floor).toInt()
                }
            }
            return Size(scaledW, scaledH)
        }

        /**
         * Images keep their size; every other media type goes through scale.
         */
        override fun scaleFor(width: Int, height: Int, mediaType: MediaItemType) = when(mediaType){
            MediaItemType.IMAGE -> Size(width, height)
            else -> scale(width, height)
        }
    }
}
