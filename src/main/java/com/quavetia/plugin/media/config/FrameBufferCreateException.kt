package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * 自定义异常：帧缓冲创建异常
 */
@Keep
data class FrameBufferCreateException(
    override val message: String?, override val cause: Throwable?
) : Throwable()
