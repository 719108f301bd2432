package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

/**
 * Only defaultValue, type and serverSliderType may be null; version falls back to TemplateVersion
 * when omitted.
 */
@Keep
data class ServerVideoEffectPropertyValue(
    val displayName: String,
    val currentValue: Float,
    val defaultValue: Float?,
    val order: Int,
    val key: String,
    val type: String?,
    val serverSliderType: String?,
    val version: Int = TemplateVersion.currentVersion()
)
