/*
 * Returns half the stored size and ignores both arguments; integer division means 7 gives 3.
 */
package com.quavetia.stuckyi.presentation.cover

class HalfSizeFunction(private val size: Int) : (Int, Int) -> Int {
    override fun invoke(p1: Int, p2: Int) = size / 2
}
