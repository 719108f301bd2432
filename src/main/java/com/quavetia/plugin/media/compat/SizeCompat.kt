/*
 * Immutable width and height pair with value equality that converts to and from android.util.Size,
 * and whose companion hands out one shared zero-sized instance.
 */
package com.quavetia.plugin.media.compat

import android.util.Size
import androidx.annotation.Keep

@Keep
class SizeCompat(val width: Int, val height: Int) {

    companion object {
        /**
         * Every empty() call returns this same instance.
         */
        private val EMPTY = SizeCompat(width = 0, height = 0)

        fun empty(): SizeCompat = EMPTY

        fun fromSize(size: Size): SizeCompat {
            return SizeCompat(width = size.width, height = size.height)
        }
    }

    fun min(): Int = minOf(width, height)

    fun max(): Int = maxOf(width, height)

    /**
     * A size is empty only when both sides are zero or less, so 0 x 5 counts as not empty.
     */
    fun isEmpty(): Boolean = width <= 0 && height <= 0

    fun notEquals(other: Any?): Boolean = !equals(other)

    fun toSize(): Size {
        return Size(width, height)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this === other) return true
        return other is SizeCompat && width == other.width && height == other.height
    }

    // width rotated by 16 bits, mixed with height
    override fun hashCode(): Int {
        // For width 1 and height 2, the rotation gives 0x10000, and xor with 2 gives 0x10002.
        return height xor ((width ushr 16) or (width shl 16))
    }

    override fun toString(): String {
        return "$width x $height"
    }

}
