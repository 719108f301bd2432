/*
 * Carries bold, italic, underline and strikethrough flags for custom text, with a format version
 * defaulting to 1.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CustomTextBoldItalicData(
    val version: Int = 1,
    val isBold: Boolean,
    val isItalic: Boolean,
    val hasUnderline: Boolean,
    val hasStrikethrough: Boolean
)
