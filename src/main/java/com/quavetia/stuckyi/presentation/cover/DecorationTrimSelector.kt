/*
 * Completion callback for adding decorations. It runs onStart, then an optional hideCover, then
 * the decoration handling, and finally onEnd.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim
import unnamed.SingleStateObject

/**
 * deco 付与完了 callback。最後の DecorationTrim があれば有効状態にし、
 * それが唯一なら layoutDeco で選択する。
 */
internal class DecorationTrimSelector(
    private val onStart: () -> Unit,
    private val hideOnRun: Boolean,
    private val coverFragment: CoverFragment,
    private val trims: List<Trim<*>>,
    private val onEnd: () -> Unit
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        onStart()
        if (hideOnRun) coverFragment.hideCover()
        // Only DecorationTrim entries count. With none of them, neither the enabled state nor the
        // selection changes, but onEnd still runs.
        trims.filterIsInstance<DecorationTrim>().let { decoTrims ->
            decoTrims.lastOrNull()?.let { decoTrim ->
                with(coverFragment) {
                    bindEnabledState(SingleStateObject(true))
                    // Example: [video, decoA] has one decoration, so decoA is selected with delay
                    // 0. [decoA, decoB] has size 2, so the state is enabled but nothing is
                    // selected.
                    if (decoTrims.size <= 1) {
                        binding.layoutDeco.selectByTag(decoTrim.viewTag, 0L)
                    }
                }
            }
        }
        onEnd()
    }
}
