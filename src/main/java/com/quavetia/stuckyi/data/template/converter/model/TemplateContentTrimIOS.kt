/*
 * Holds a version and mutable start and end trim offsets as CMTime values.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class TemplateContentTrimIOS(
    val version: Int,
    var endOffset: CMTime,
    var startOffset: CMTime
)
