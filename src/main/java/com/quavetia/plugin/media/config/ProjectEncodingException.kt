package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * Extends Throwable, not Exception, so catch (e: Exception) blocks skip it.
 */
@Keep
data class ProjectEncodingException(
    override val message: String?,
    override val cause: Throwable?
) : Throwable()
