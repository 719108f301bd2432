package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * 自定义异常：h264转换失败
 */
@Keep
data class H264ConvertException(
    override val message: String?, override val cause: Throwable?
) : Throwable()
