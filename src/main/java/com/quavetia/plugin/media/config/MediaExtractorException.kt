package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * 媒体文件数据解析IO异常
 */
@Keep
data class MediaExtractorException(
    override val message: String?, override val cause: Throwable?
) : Throwable()
