/*
 * Supplies the cover screen fragment, returning whatever CoverFragment.create gives each time it
 * is invoked.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.cover.CoverFragment

object CoverFragmentFactory : (() -> Fragment) {
    override fun invoke(): Fragment {
        return CoverFragment.create()
    }
}
