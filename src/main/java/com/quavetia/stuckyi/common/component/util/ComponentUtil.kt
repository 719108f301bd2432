package com.quavetia.stuckyi.common.component.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Puts fragments into a container by tag: a fragment already registered under the tag is reused,
 * the supplier is called only when there is none.
 */
object ComponentUtil {

    /**
     * Shows the fragment under tag in the container, adding the supplied one when there is none.
     */
    @JvmStatic
    fun showFragment(
        fragmentManager: FragmentManager,
        containerId: Int,
        tag: String,
        fragmentSupplier: () -> Fragment
    ) {
        val existing = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        if (existing == null) {
            transaction.add(containerId, fragmentSupplier(), tag)
        } else {
            transaction.show(existing)
        }
        transaction.commit()
    }

    /**
     * Replaces the container's fragment with the one under tag (or the supplied one), optionally
     * on the back stack and with a cross-fade.
     */
    @JvmStatic
    fun showFragmentWithOptions(
        fragmentManager: FragmentManager,
        containerId: Int,
        tag: String,
        fragmentSupplier: () -> Fragment,
        addToBackStack: Boolean,
        useCrossFadeAnimations: Boolean
    ) {
        val fragment = fragmentManager.findFragmentByTag(tag) ?: fragmentSupplier()
        val transaction = fragmentManager.beginTransaction()
        if (useCrossFadeAnimations) {
            transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out
            )
        }
        transaction.replace(containerId, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    /**
     * Adds the supplied fragment under tag unless one is already registered there; true when it
     * was added.
     */
    @JvmStatic
    fun addIfAbsent(
        fragmentManager: FragmentManager,
        containerId: Int,
        tag: String,
        fragmentSupplier: () -> Fragment
    ): Boolean {
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return false
        }
        fragmentManager.beginTransaction()
            .add(containerId, fragmentSupplier(), tag)
            .commitNow()
        return true
    }
}
