package com.quavetia.stuckyi.presentation.audio

import kotlin.math.roundToInt

/**
 * Piecewise curves for converting volume values.
 */
object VolumeCurves {
    /**
     * volumeCurve(v) =
     *   if v < -1      ->  0.4 * (v + 2.0) + 0.1, rounded to 1 decimal
     *   else if v < 0  ->  v/2.0 + 1.0
     *   else           ->  v + 1.0
     */
    val shiftedCurve: (Double) -> Double = { v ->
        when {
            // Example: v = -1.5 gives 0.3, and v = -2 gives 0.1.
            v < -1.0 -> (
                    // 0.4 * (v + 2) + 0.1  rounded to 1 decimal
                    ((0.4 * (v + 2.0) + 0.1) * 10.0).roundToInt() / 10.0
                    )

            // Both branches give 0.5 at v = -1, so the curve has no jump there.
            v < 0.0 -> (
                    (v / 2.0 + 1.0)
                    )

            else -> v + 1.0
        }
    }

    /**
     * Below 0 this matches shiftedCurve, but positive v is halved too, so v = 2 gives 2.0 here and
     * 3.0 there.
     */
    val halvingCurve: (Double) -> Double = { v ->
        when {
            v < -1.0 -> {
                // floor branch: 0.4*(v + 2) + 0.1
                val raw = 0.4 * (v + 2.0) + 0.1
                // Compute the "rounded to 1 decimal" for that raw
                val rr = (raw * 10.0).roundToInt() / 10.0
                rr
            }

            else -> {
                v / 2.0 + 1
            }
        }
    }

    /**
     * This undoes halvingCurve, up to its 1-decimal rounding: halvingCurve(-1.5) = 0.3 maps back
     * to -1.5, and 0.5 maps back to -1.
     */
    val piecewiseCurve: (Double) -> Double = { v ->
        when {
            // Branch #1 : v <= 0.5 => (v - 0.1)/0.4 - 2
            v <= 0.5 -> {
                (v - 0.1) / 0.4 - 2.0
            }
            // Branch #2 : 0.5 < v <= 1 => 2(v - 1)
            v <= 1.0 -> {
                2.0 * (v - 1.0)
            }
            // Branch #3 : 1 < v => 2v - 2
            else -> {
                2.0 * v - 2.0
            }
        }
    }

    /**
     * This undoes shiftedCurve: 3.0 maps back to 2.0, and 0.75 maps back to -0.5.
     */
    val offsetCurve: (Double) -> Double = { v ->
        when {
            v <= 0.5 -> {
                val x = (v - 0.1) / 0.4
                x - 2.0
            }
            v <= 1.0 -> 2.0 * (v - 1.0)
            else -> v - 1.0
        }
    }
}
