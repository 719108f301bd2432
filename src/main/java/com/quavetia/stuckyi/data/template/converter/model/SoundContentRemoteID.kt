package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

/**
 * soundID is required, either external ID may be null, and version falls back to TemplateVersion.
 */
@Keep
data class SoundContentRemoteID(
    val externalID: String?,
    val soundID: Long,
    val externalRID: String?,
    val version: Int = TemplateVersion.currentVersion()
)
