/*
 * Bubble text for AdjustViewHolder: prints the current progress as a plain integer and ignores
 * max; one shared instance is used.
 */
package com.quavetia.stuckyi.presentation.effect.adjust

internal class ProgressTextFormatter : (Int, Int) -> String {
    fun format(current: Int, max: Int): String {
        return current.toString()
    }

    override operator fun invoke(current: Int, max: Int): String {
        return format(current, max)
    }

    companion object {
        val instance = ProgressTextFormatter()
    }
}
