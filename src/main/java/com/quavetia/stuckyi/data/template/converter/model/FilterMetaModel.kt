/*
 * Filter id and intensity tied to a media hash id, kept intact by @Keep under code shrinking.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class FilterMetaModel(
    val id: Long,
    val intensity: Float,
    val mediaHashId: Int
)
