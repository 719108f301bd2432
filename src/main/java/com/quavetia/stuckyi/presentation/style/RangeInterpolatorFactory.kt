package com.quavetia.stuckyi.presentation.style

import android.util.Range

object RangeInterpolatorFactory : (Range<Float>) -> (Float) -> Float {

    override fun invoke(range: Range<Float>): (Float) -> Float {
        return RangeInterpolator(range)
    }

    private class RangeInterpolator(private val range: Range<Float>): (Float) -> Float {
        // Maps a fraction onto the range, capped at its upper bound
        override fun invoke(input: Float): Float {
            // E.g. range 2..6: input 0.5 gives 4, and input 1.5 gives 8, capped to 6; inputs below
            // 0 are not raised to lower.
            return ((range.upper - range.lower) * input + range.lower).coerceAtMost(range.upper)
        }
    }
}
