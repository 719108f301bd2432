/*
 * Formats a speed label, dropping a zero fraction: 2.0 gives "2x", 1.5 gives "1.5x".
 */
package com.quavetia.stuckyi.presentation.audio

object SpeedFormatter : (Double) -> String {
    override fun invoke(value: Double): String {
        val intValue = value.toInt()
        return if (intValue - value == 0.0) {
            "${intValue}x"
        } else {
            "${value}x"
        }
    }
}
