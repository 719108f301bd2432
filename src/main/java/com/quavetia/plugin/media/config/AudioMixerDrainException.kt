package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * 自定义异常：音频混音器排空异常
 */
@Keep
data class AudioMixerDrainException(
    override val message: String?,
    override val cause: Throwable?
) : Throwable()
