/*
 * Supplies a fragment by calling FavoriteProjectFragment.FACTORY.newInstance() on each invocation.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.FavoriteProjectFragment

object EditorFragmentFactory : () -> Fragment {
    override fun invoke(): Fragment {
        return FavoriteProjectFragment.FACTORY.newInstance()
    }
}
