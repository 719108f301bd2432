package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * Data class equality compares message and cause; not an Exception subtype.
 */
@Keep
data class TrimMemoryCriticalException(
    override val message: String?,
    override val cause: Throwable?
) : Throwable()
