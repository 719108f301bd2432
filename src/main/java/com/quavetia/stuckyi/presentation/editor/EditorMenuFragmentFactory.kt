/*
 * Builds a new submenu fragment for one fixed editor menu type on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

/**
 * Factory for creating menu fragments
 */
class EditorMenuFragmentFactory(
    private val type: EditorMenuType
) : () -> Fragment {
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        type
    )
}
