/*
 * Hides the cover fragment's center toast once an animator finishes; nothing happens while the
 * overlay binding is null.
 */
package com.quavetia.stuckyi.presentation.cover

import android.animation.Animator
import com.quavetia.stuckyi.extension.setGone
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(private val fragment: CoverFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.overlayBinding?.centerToast?.setGone()
    }
}
