/*
 * Returns the x component of DisplayUtil's screen size, read again on each call.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * 화면 너비 획득 함수
 */
internal object ScreenWidthProvider : () -> Int {
    override fun invoke(): Int {
        return DisplayUtil.getScreenSize().x
    }
}
