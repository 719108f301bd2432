/*
 * Sets bottom slide-in and slide-out animations on a fragment transaction, using the same pair for
 * pop enter and pop exit, and returns the transaction so calls can be chained.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.FragmentTransaction
import com.fendezo.vitacn.R

object SlideAnimationTransaction : (FragmentTransaction) -> FragmentTransaction {
    override fun invoke(tx: FragmentTransaction): FragmentTransaction = tx.setCustomAnimations(
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200,
        R.anim.slide_from_bottom_200,
        R.anim.slide_to_bottom_200,
    )
}
