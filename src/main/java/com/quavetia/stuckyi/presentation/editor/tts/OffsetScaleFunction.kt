package com.quavetia.stuckyi.presentation.editor.tts

/**
 * 음수 값은 절반으로 줄인 뒤 1을 더함
 */
internal object OffsetScaleFunction : (Double) -> Double {
    override fun invoke(p1: Double): Double {
        var result = p1
        var adjust = 1.0
        // Negatives are halved before the shift: -1.0 gives 0.5, and 1.0 gives 2.0.
        if(p1 < 0.0) {
            result /= 2.0
            adjust = 1.0
        }
        result += adjust
        return result
    }
}
