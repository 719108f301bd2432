/*
 * Converts 56dp to a pixel count through DisplayUtil and truncates it to an Int on each call.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * 56dp 변환 객체
 */
internal object Dp56Provider : () -> Int {
    override fun invoke(): Int {
        return DisplayUtil.dipToPx(56f).toInt()
    }
}
