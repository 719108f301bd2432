/*
 * Formats a speed as a label ending in x and drops the decimal for whole numbers: 2.0 gives 2x,
 * 1.5 gives 1.5x.
 */
package com.quavetia.stuckyi.presentation.editor.tts

/**
 * 속도 라벨 포맷 함수
 */
internal object SpeedLabelFormatter : (Double) -> String {
    override fun invoke(p1: Double): String {
        val speed = p1.toInt()
        return when(speed - p1 == 0.0) {
            true -> "${speed}x"
            else -> "${p1}x"
        }
    }
}
