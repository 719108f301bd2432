package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * Throwable with message and cause for stopped project encoding; data-class equality compares
 * both.
 */
@Keep
data class ProjectEncodingStopException(
    override val message: String?,
    override val cause: Throwable?
) : Throwable()
