/*
 * Pairs a lang tag with the name text for that language.
 */
package com.quavetia.stuckyi.template.data

import androidx.annotation.Keep

@Keep
data class LocalizedName(
    var lang: String,
    var text: String,
)
