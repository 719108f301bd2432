/*
 * Clamps text scale factors to bounds that depend on the device. Devices at level B or below
 * always get 2. On other devices the scale is kept at least 1, capped by screen width for a single
 * scale or by device level for a product of two scales.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.b612.android.utils.DeviceLevel
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object TextScaleHelper {
    private val widthScale = if (DisplayUtil.getScreenSize().x < 1080) 2f else 3f

    private val deviceLevelScale = when (DeviceInfo.getDeviceLevel()) {
        DeviceLevel.LEVEL_SS -> 5f
        DeviceLevel.LEVEL_S -> 5f
        DeviceLevel.LEVEL_A -> 4f
        else -> 3f
    }

    fun clampScale(scaleWithDimens: Float): Float {
        return if (DeviceInfo.getDeviceLevel().isLevelBOrBelow()) {
            2f
        } else {
            scaleWithDimens.coerceAtLeast(1f).coerceAtMost(widthScale)
        }
    }

    /**
     * For example, 2 × 3 = 6 is capped to 5 on LEVEL_S or to 4 on LEVEL_A.
     */
    fun clampScaleProduct(scale: Float, dimenScale: Float): Float {
        return if (DeviceInfo.getDeviceLevel().isLevelBOrBelow()) {
            2f
        } else {
            (scale * dimenScale).coerceAtLeast(1f).coerceAtMost(deviceLevelScale)
        }
    }
}
