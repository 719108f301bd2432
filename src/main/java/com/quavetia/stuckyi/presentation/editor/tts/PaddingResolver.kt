/*
 * Returns no padding when the first argument is zero, otherwise 24dp in pixels; the second
 * argument is ignored.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.extension.dpToPxFloat

/**
 * 패딩 계산자
 */
internal object PaddingResolver : (Int, Int) -> Int {
    override fun invoke(a: Int, b: Int): Int {
        if(a == 0) return 0
        return 24.dpToPxFloat(StuckyiApplication.appContext()).toInt()
    }
}
