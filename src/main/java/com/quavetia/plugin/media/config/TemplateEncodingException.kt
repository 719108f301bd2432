package com.quavetia.plugin.media.config

import androidx.annotation.Keep

/**
 * Throwable subclass, so a catch (e: Exception) block does not catch it.
 */
@Keep
data class TemplateEncodingException(
    override val message: String?,
    override val cause: Throwable?
) : Throwable()
