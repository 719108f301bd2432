/*
 * Optional title for a toast: its text, color and sp size, plus paddings, margins and a horizontal
 * bias that stay writable after creation.
 */
package com.quavetia.stuckyi.presentation.toast

import android.graphics.Color
import com.quavetia.stuckyi.common.component.util.DisplayUtil

data class ToastTitleExtension(
    val title: String = "",
    val textColor: Int = Color.BLACK,
    val textSizeSp: Float = 16F,
    var paddingLeft: Int = DisplayUtil.dipToPx(16F).toInt(),
    var paddingRight: Int = 0,
    var marginLeft: Int? = null,
    var marginRight: Int? = null,
    var layoutHorizontalBias: Float = 0.5f
)
