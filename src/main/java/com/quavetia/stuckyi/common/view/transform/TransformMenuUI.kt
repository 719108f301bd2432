/*
 * Holds styling defaults for the transform menu's stroke outline and crop rectangle size.
 */
package com.quavetia.stuckyi.common.view.transform

import android.graphics.Color

data class TransformMenuUI(
    val strokeWidthDp: Float = 1f,
    val strokeColor: Int = Color.WHITE,
    val strokePaddingDp: Float = 4f,
    val strokeRoundDp: Float = 2f,
    val cropRectSize: Float = 0.5f
)
