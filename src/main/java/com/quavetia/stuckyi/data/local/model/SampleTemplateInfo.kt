/*
 * Immutable record linking a project id to a template id and version.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
data class SampleTemplateInfo(
    val projectId: String,
    val templateId: Long,
    val templateVersion: Long,
)
