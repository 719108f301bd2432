/*
 * Pairs a string color key with an alpha fraction.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CustomTextColorKey(
    val version: Int = 1,
    val colorKey: String,
    val alpha: Float
) {
    val backgroundId: Int?
        get() = if (colorKey.isEmpty()) {
            null
        } else {
            // A key without an underscore gives null; "bg_3" gives 3, and a non-numeric second
            // part throws NumberFormatException.
            colorKey.split("_").takeIf { it.size >= 2 }?.let {
                it[1].toInt()
            }
        }
}
