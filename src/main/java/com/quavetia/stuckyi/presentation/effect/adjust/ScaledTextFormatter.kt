/*
 * Turns a progress of 0..600 into the scale text for ScaledAdjustViewHolder's bubble, using its
 * piecewise mapping and two-decimal rounding; max is ignored.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

import kotlin.math.roundToInt

internal class ScaledTextFormatter : (Int, Int) -> String {
    fun format(current: Int, max: Int): String {
        return when {
            // Returns "1" rather than the "1.0" that Float.toString gives for the midpoint.
            current == INIT_PROGRESS -> {
                "1"
            }
            current > INIT_PROGRESS -> {
                ((((current - INIT_PROGRESS) / 300f * 3f + 1) * 100).roundToInt() / 100f).toString()
            }
            current < INIT_PROGRESS -> {
                (((current.toFloat() / 300f * 0.75f + 0.25f) * 100).roundToInt() / 100f).toString()
            }
            else -> {
                ((((current - INIT_PROGRESS) / 300f * 3f + 1) * 100).roundToInt() / 100f).toString()
            }
        }
    }

    override operator fun invoke(current: Int, max: Int): String {
        return format(current, max)
    }

    companion object {
        val instance = ScaledTextFormatter()
        /**
         * Midpoint of the 600 bar, the position that means scale 1.
         */
        const val INIT_PROGRESS = 300
    }
}
