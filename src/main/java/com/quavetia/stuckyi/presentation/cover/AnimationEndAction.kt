/*
 * Runs when the editor host becomes ready after the cover show animation. The fade subscription is
 * added to the fragment's eventBus.
 */
package com.quavetia.stuckyi.presentation.cover

import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.extension.fadeOut

// baseBlockingView を 100ms でアニメーションさせ、カバーを再読み込みする
internal class AnimationEndAction(private val fragment: CoverFragment) : () -> Unit {
    override fun invoke() {
        // With no overlay binding or blocking view, the fade is skipped, but reloadCover still
        // runs.
        fragment.overlayBinding?.let {
            it.baseBlockingView?.fadeOut(100L)?.subscribe()?.addTo(fragment.eventBus)
        }
        fragment.reloadCover()
    }
}
