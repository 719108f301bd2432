package com.quavetia.stuckyi.presentation.cover

/**
 * (Int, Int) -> Int — 引数は使わず size を 2で割る
 */
internal class HalfSizeCalculator(private val size: Int) : (Int, Int) -> Int {
    /**
     * Integer division truncates, so size 7 gives 3 and size -7 gives -3.
     */
    override fun invoke(p1: Int, p2: Int) = size / 2
}
