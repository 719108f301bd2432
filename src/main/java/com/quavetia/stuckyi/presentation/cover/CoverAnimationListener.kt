/*
 * Reacts to one direction of the cover animation, chosen by isShowing. Showing acts only when the
 * animation ends, and hiding acts only when it starts.
 */
package com.quavetia.stuckyi.presentation.cover

import android.view.animation.Animation
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.extension.show

// カバーの表示/非表示アニメーションの開始・終了に合わせて UI 状態を切り替える
class CoverAnimationListener internal constructor(private val isShowing: Boolean, private val fragment: CoverFragment) :
    Animation.AnimationListener {
    /**
     * The reload waits for runWhenReady. If editorHostState is null, neither the fade nor the
     * reload happens.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (isShowing) {
            fragment.editorViewModel.editorHostState?.runWhenReady(AnimationEndAction(fragment))
        }
    }

    /**
     * Back handling runs first, then the blocking view is shown. The busy flag follows
     * coverEnabled, not a fixed true.
     */
    override fun onAnimationStart(animation: Animation?) {
        if (!isShowing) {
            fragment.onBackPressed()
            fragment.overlayBinding?.baseBlockingView?.show()
            fragment.editorViewModel.editorHostState?.setBusy(fragment.coverEnabled)
            fragment.editorViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
        }
    }

    /**
     * Repeats are ignored in both directions.
     */
    override fun onAnimationRepeat(animation: Animation?) = Unit
}
