package com.quavetia.stuckyi.ui.decoration.view

/**
 * 입력값과 관계없이 angle 을 가장 가까운 직각으로 맞춤 (0 이면 그대로 반환)
 * */
internal class RightAngleSnap(private val angle: Float) : (Float) -> Float {
    fun snapToRightAngle(value: Float): Float {
        if (angle == 0f) {
            return angle
        }
        // The input is ignored. An angle of 100 gives 90, and 135 gives 180 because Math.round
        // rounds halves up.
        return (Math.round(angle / 90f) * 90f).toFloat()
    }

    override fun invoke(p1: Float): Float {
        return snapToRightAngle(p1)
    }
}
