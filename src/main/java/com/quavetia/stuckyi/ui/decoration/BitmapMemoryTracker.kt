/*
 * Keeps an estimate of bitmap memory per id, updating totalBytes and count together on register
 * and release; registering an id that is already present releases its old size first, and
 * releasing an unknown id changes nothing.
 */
package com.quavetia.stuckyi.ui.decoration

object BitmapMemoryTracker {
    var totalBytes: Long = 0L
        private set

    private var count: Int = 0

    private val bitmapSizes = mutableMapOf<Int, Long>()

    private fun onUsageChanged() {
    }

    fun release(id: Int) {
        bitmapSizes.remove(id)?.let {
            totalBytes -= it
            count--
            onUsageChanged()
        }
    }

    fun contains(id: Int): Boolean = bitmapSizes.keys.contains(id)

    // Size estimate assumes 4 bytes per pixel
    fun register(width: Int, height: Int, id: Int) {
        // For example, 100 by 50 gives 20,000 bytes.
        val bitmapSize = width * height * 4L
        if (bitmapSizes[id] != null) {
            release(id)
        }
        bitmapSizes[id] = bitmapSize
        totalBytes += bitmapSize
        count++
        onUsageChanged()
    }
}
