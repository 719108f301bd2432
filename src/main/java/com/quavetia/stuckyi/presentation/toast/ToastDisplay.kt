/*
 * Immutable settings for one toast or bubble: whether and where it shows, for how long, its arrow,
 * colors, paddings, optional title, and click and dismiss callbacks, with enums choosing the
 * layout type, arrow placement and arrow direction.
 */
package com.quavetia.stuckyi.presentation.toast

import android.graphics.Color
import unnamed.DensityUtils

/**
 * Defaults are computed on every construction: both colors go through Color.parseColor and the
 * side paddings convert 16 dp to pixels with DensityUtils, so copy() can change one field and keep
 * the rest.
 */
data class ToastDisplay(
    val show: Boolean = true,
    val type: DisplayType = DisplayType.BUBBLE,
    val desc: String? = null,
    val x: Int = 0,
    val y: Int = 0,
    val displayMills: Long = 1500,
    val bottomArrowPosition: BottomArrowPosition = BottomArrowPosition.CENTER,
    val arrowPadding: Int = 0,
    val background: Int = Color.parseColor("#ff1146"),
    val textColor: Int = Color.parseColor("#ffffff"),
    val onClickListener: (() -> Unit)? = null,
    val paddingLeft: Int = DensityUtils.dipToPxInt(16.0f),
    val paddingRight: Int = DensityUtils.dipToPxInt(16.0f),
    val centerX: Int? = null,
    val titleExtension: ToastTitleExtension? = null,
    val onDismiss: (() -> Unit)? = null, // dismiss시 넣을 동작(유틸)
    val arrowDirection: ArrowDirection = ArrowDirection.DOWN,
    val clearOnTouchOutside: Boolean = false,
    // toast 가 fade out 될 때 애니메이션 넣을지
    val isFadeOut: Boolean = true,
    val isRightMarginMode: Boolean = false,
    val alignCenter: Boolean = false
) {
    enum class DisplayType {
        TOP,
        BUBBLE,
        CENTER,
        CENTER_TEXT_ONLY
    }

    enum class BottomArrowPosition {
        CENTER,
        LEFT,
        RIGHT,
        HIDDEN
    }

    enum class ArrowDirection {
        UP,
        DOWN
    }
}
