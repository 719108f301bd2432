/*
 * Shifts values so that 1.0 maps to 0, with the slope doubled at or below 1.
 */
package com.quavetia.stuckyi.presentation.editor.tts

/**
 * 곡선 매핑 함수
 */
internal object CurveMapper : (Double) -> Double {
    /**
     * For example, 0.5 gives -1.0 and 1.5 gives 0.5.
     */
    private fun curve(it: Double) = if(it <= 1.0) {
        2 * (it - 1.0)
    } else {
        it - 1.0
    }

    override fun invoke(p1: Double): Double {
        return curve(p1)
    }
}
