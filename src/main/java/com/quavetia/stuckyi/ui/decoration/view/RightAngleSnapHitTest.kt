/*
 * Checks whether an angle lies within hitRange of its nearest multiple of 90; zero always passes
 * and direction is not read.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.util.Range
import com.quavetia.stuckyi.common.view.magnetic.MagneticSnapper

/**
 * angle 과 가장 가까운 직각과의 차이가 주어진 범위 안에 있는지 범위체크 수행
 * */
internal object RightAngleSnapHitTest : (Float, Range<Float>, MagneticSnapper.Direction) -> Boolean {
    fun isWithinSnapRange(
        angle: Float,
        hitRange: Range<Float>,
        direction: MagneticSnapper.Direction,
    ): Boolean {
        if (angle == 0f) return true
        // Example: 95f gives 95 - 90 = 5; -130f rounds -1.44 to -1, giving -40; 45f rounds up,
        // giving -45.
        return hitRange.contains(angle - (Math.round(angle / 90f) * 90f))
    }

    override fun invoke(p1: Float, p2: Range<Float>, p3: MagneticSnapper.Direction): Boolean {
        return isWithinSnapRange(p1, p2, p3)
    }
}
