/*
 * Shifts a float back by half of size, halved as an integer first: size 5 and 10f give 8f.
 */
package com.quavetia.stuckyi.ui.decoration.view

internal class HalfSizeOffsetStart(private val size: Int) : (Float) -> Float {
    fun subtractHalfSize(value: Float): Float {
        return value - size / 2
    }

    override fun invoke(p1: Float): Float {
        return subtractHalfSize(p1)
    }
}
