/*
 * A two-Int function that ignores both arguments and always returns 0.
 */
package com.quavetia.stuckyi.presentation.editor.tts

/**
 * 0을 반환하는 람다
 */
internal object ZeroIntFunction : (Int, Int) -> Int {
    override fun invoke(p1: Int, p2: Int): Int {
        return 0
    }
}
