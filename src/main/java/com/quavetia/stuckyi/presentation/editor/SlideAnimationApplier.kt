/*
 * Sets slide-from-bottom enter and slide-to-bottom exit animations on a transaction and returns
 * it, so calls can be chained before commit.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.FragmentTransaction
import com.fendezo.vitacn.R

/**
 * Applies slide animations to fragment transaction
 */
object SlideAnimationApplier : (FragmentTransaction) -> FragmentTransaction {
    /**
     * The last two arguments are the pop animations, so back navigation reuses the same slides.
     */
    override fun invoke(transaction: FragmentTransaction): FragmentTransaction =
        transaction.setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
}
