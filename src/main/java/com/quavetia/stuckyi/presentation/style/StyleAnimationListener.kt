/*
 * Reacts to the style view's show or hide animation. For a show, it makes the root visible and
 * publishes the enabled state and a visible snackbar mode when the animation starts. For a hide,
 * it sets the root gone only when the animation ends.
 */
package com.quavetia.stuckyi.presentation.style

import android.view.animation.Animation
import com.quavetia.stuckyi.extension.setGone

import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.extension.show

class StyleAnimationListener(
    private val hiding: Boolean,
    private val style: StyleFragment
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
        // ignore
    }

    override fun onAnimationStart(animation: Animation?) {
        if (!hiding) {
            // A null binding makes the show a no-op, while the view-model events below still fire.
            style.bindingOrNull?.root?.show()
            style.mediaViewModel.enabledSubject.onNext(style.isStyleApplied())
            style.mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (hiding) {
            // When hiding, the view hides only after the animation ends.
            HideStyleViewAction(style).invoke()
        }
    }

    private class HideStyleViewAction(private val style: StyleFragment) : () -> Unit {
        override fun invoke() {
            style.bindingOrNull?.root?.setGone()
        }
    }
}
