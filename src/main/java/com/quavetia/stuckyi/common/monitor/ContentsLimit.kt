/*
 * Holds caps on text and image decorations and sets the plugin's maxDimension, recomputing all of
 * them whenever DeviceInfo's device-level stream emits. Callers read caps through
 * limitByDecoration or limitByTrim, and other types get DEFAULT_LIMIT. Calling initialize with
 * testMode applies a fixed small profile, but a later device-level emission overwrites it.
 */
package com.quavetia.stuckyi.common.monitor

import androidx.annotation.Keep

import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.b612.android.utils.DeviceLevel
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

@Keep
object ContentsLimit {
    /**
     * Equals Int.MAX_VALUE and serves as the "no cap" value.
     */
    const val DEFAULT_LIMIT = 0x7fffffff

    private var DecorationTextLimit = DEFAULT_LIMIT
    private var DecorationImageLimit = DEFAULT_LIMIT

    /**
     * True only while a capped profile is applied: LEVEL_C, LEVEL_B, LEVEL_UNKNOWN or test mode.
     */
    var enabled = false
        private set

    /**
     * Subscribing on first access keeps the limits in step with device-level updates; an error is
     * only printed and leaves the previous limits in place.
     */
    init {
        DeviceInfo.deviceLevelSubject.subscribe({ level ->
            calcLimit(level)
        }, { e ->
            e.printStackTrace()
        })
    }

    private fun calcLimit(deviceLevel: DeviceLevel) {
        when (deviceLevel) {
            DeviceLevel.LEVEL_C -> {
                DecorationTextLimit = 8
                DecorationImageLimit = 8
                PluginConfig.maxDimension = 7
                enabled = true
            }
            DeviceLevel.LEVEL_B -> {
                DecorationTextLimit = 12
                DecorationImageLimit = 12
                PluginConfig.maxDimension = 11
                enabled = true
            }
            // An unknown level gets the same caps as LEVEL_B.
            DeviceLevel.LEVEL_UNKNOWN -> {
                DecorationTextLimit = 12
                DecorationImageLimit = 12
                PluginConfig.maxDimension = 11
                enabled = true
            }
            else -> {
                DecorationTextLimit = DEFAULT_LIMIT
                DecorationImageLimit = DEFAULT_LIMIT
                PluginConfig.maxDimension = DEFAULT_LIMIT
                enabled = false
            }
        }
    }

    private fun calcLimitTestMode() {
        DecorationTextLimit = 2
        DecorationImageLimit = 2
        enabled = true
        PluginConfig.maxDimension = 1
    }

    fun initialize(testMode: Boolean) {
        if (testMode) {
            calcLimitTestMode()
        } else {
            val deviceLevel = DeviceInfo.getDeviceLevel()
            calcLimit(deviceLevel)
        }
    }

    fun limitByDecoration(decoType: DecorationType): Int {
        return when (decoType) {
            DecorationType.TEXT -> DecorationTextLimit
            DecorationType.IMAGE -> DecorationImageLimit
            else -> DEFAULT_LIMIT
        }
    }

    /**
     * Only a DecorationTrim carries a decoration type, so a TEXT trim on a LEVEL_C device returns
     * 8.
     */
    fun limitByTrim(trim: Trim<*>): Int {
        return if (trim is DecorationTrim) {
            limitByDecoration(trim.source.decorationItem.decorationType)
        } else {
            DEFAULT_LIMIT
        }
    }
}
