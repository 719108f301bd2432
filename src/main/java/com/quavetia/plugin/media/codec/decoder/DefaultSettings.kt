package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.ConfigUtil
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution

/**
 * Top-level vals are computed once, when this file's class is first loaded, so a later change to
 * PluginConfig.screenSize is not picked up.
 */
private val screenSizeStrategy = ScaleStrategy.ShortSideLimit(
    ConfigUtil.fitSize(PluginConfig.screenSize)
)
private val resolutionStrategy = ScaleStrategy.ShortSideLimit(
    Resolution.DEFAULT.resolution
)


fun resolutionStrategy(): ScaleStrategy.ShortSideLimit {
    return resolutionStrategy;
}

fun screenSizeStrategy(): ScaleStrategy.ShortSideLimit {
    return screenSizeStrategy;
}

/**
 * true selects the output resolution limit and false the screen-size limit. The same two instances
 * are returned every time.
 */
fun strategyFor(isOutput: Boolean): ScaleStrategy {
    return if (isOutput) resolutionStrategy else screenSizeStrategy
}

/**
 * The output defaults a still image is refreshed at for the encode: the default frame rate and the
 * short side of the default resolution.
 */
class DefaultSettings private constructor() {
    val frameRate: Int get() = FrameRate.DEFAULT.fps
    val dimension: Int get() = Resolution.DEFAULT.resolution

    companion object {
        val instance = DefaultSettings()
    }
}
