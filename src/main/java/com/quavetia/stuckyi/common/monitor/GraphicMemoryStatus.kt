/*
 * Holds per-category graphic memory figures in bytes: each subclass carries a fixed
 * GraphicMemoryType tag and a current value that GraphicMemoryMonitor overwrites on every update.
 * AppFramebuffer adds plain min and max, while KuruTexture guards its limits so the monitor can
 * grow, shrink, replace, disable and re-enable them. The KuruTexture mutators that return Boolean
 * report true only when state changed, which the monitor uses to decide whether to publish.
 */
package com.quavetia.stuckyi.common.monitor

import androidx.annotation.Keep

@Keep
sealed class GraphicMemoryStatus(
    val graphicMemoryType: GraphicMemoryType
) {
    var current = 0L

    /**
     * Whole megabytes, truncated; e.g. 3.9 MB reads as 3.
     */
    val currentMB: Long get() = current / GraphicMemoryMonitor.MEGA_IN_BYTES

    @Keep
    class AppFramebuffer(
        val min: Long,
        var max: Long
    ) : GraphicMemoryStatus(GraphicMemoryType.APP_FRAMEBUFFER) {
        val minMB: Long get() = min / GraphicMemoryMonitor.MEGA_IN_BYTES
        val maxMB: Long get() = max / GraphicMemoryMonitor.MEGA_IN_BYTES
    }

    @Keep
    class AppTexture : GraphicMemoryStatus(GraphicMemoryType.APP_TEXTURE)

    @Keep
    class KuruFramebuffer : GraphicMemoryStatus(GraphicMemoryType.KURU_FRAMEBUFFER)

    @Keep
    class KuruTexture(
        min: Long,
        max: Long
    ) : GraphicMemoryStatus(GraphicMemoryType.KURU_TEXTURE) {
        companion object {
            const val DEFAULT_CACHE_LIMIT_RATIO = 0.6f
        }

        /**
         * 10 MB margin that decreaseMax keeps above usage and above min.
         */
        private val thresholdToMin = GraphicMemoryMonitor.MB_2 * 5
        private var cacheDisabled = false
        private var savedMin: Long? = null

        var min: Long = min
            private set

        var max: Long = max
            private set

        val minMB: Long get() = min / GraphicMemoryMonitor.MEGA_IN_BYTES
        val maxMB: Long get() = max / GraphicMemoryMonitor.MEGA_IN_BYTES

        /**
         * Negative when current usage is within 10 MB of max.
         */
        private fun freeSpaceToLimit(): Long {
            return max - current - thresholdToMin
        }

        fun isMinimum(): Boolean {
            return min >= max
        }

        /**
         * Does not consult cacheDisabled; returns false when the value is unchanged.
         */
        fun changeMax(max: Long): Boolean {
            return if (this.max != max) {
                this.max = max
                true
            } else {
                false
            }
        }

        fun increaseMax(size: Long) {
            if (cacheDisabled) return

            max += size
        }

        /**
         * Refuses when usage is already within 10 MB of max or when the new max would come within
         * 10 MB of min; e.g. min 50 MB, max 70 MB and size 5 MB succeed only while current is
         * below 60 MB.
         */
        fun decreaseMax(size: Long): Boolean {
            if (cacheDisabled) return false

            if (freeSpaceToLimit() <= 0 || max - size <= min + thresholdToMin) return false

            max -= size
            return true
        }

        /**
         * Saves min so enableCache can restore it; with both limits at 0, isMinimum returns true.
         */
        fun disableCache(): Boolean {
            return if (!cacheDisabled) {
                cacheDisabled = true
                savedMin = min
                min = 0
                max = 0
                true
            } else {
                false
            }
        }

        /**
         * Restores the saved min, or 0 if none was saved, and takes the new max.
         */
        fun enableCache(max: Long): Boolean {
            return if (cacheDisabled) {
                cacheDisabled = false
                min = savedMin ?: 0
                this.max = max
                savedMin = null
                true
            } else {
                false
            }
        }
    }
}
