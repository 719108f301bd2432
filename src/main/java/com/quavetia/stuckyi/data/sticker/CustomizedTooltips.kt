/*
 * Holds a customized tooltip's id and text, both defaulting to empty strings.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

@Keep
data class CustomizedTooltips(
    val id: String = "",
    val text: String = ""
)
