/*
 * Applies the slide-up entry and slide-down exit animations to a fragment transaction and hands
 * back the same transaction for chaining.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.FragmentTransaction
import com.fendezo.vitacn.R

/**
 * Applies slide animations to fragment transaction (alternative instance)
 */
object SlideAnimationApplierAlt : (FragmentTransaction) -> FragmentTransaction {
    /**
     * Passing the same pair for pop enter and pop exit makes popping the back stack slide
     * identically.
     */
    override fun invoke(transaction: FragmentTransaction): FragmentTransaction =
        transaction.setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
}
