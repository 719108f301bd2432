/*
 * Pairs a color int, white by default, with the picker type it belongs to.
 */
package com.quavetia.stuckyi.data.local.model

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class ColorInfo(
    val id: Long = 0,
    val color: Int = Color.WHITE,
    val colorPickerType: ColorPickerType?
)
