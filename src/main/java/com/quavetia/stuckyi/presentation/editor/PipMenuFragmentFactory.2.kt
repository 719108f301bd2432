package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

object PipMenuFragmentFactory : (() -> Fragment) {
    /**
     * Passes neither bindTag nor selectedMenuIndex, leaving create's defaults in place.
     */
    override fun invoke(): Fragment {
        return SubMenuFragment.FACTORY.create(
            menuType = EditorMenuType.PIP,
            useEditorCaption = true
        )
    }
}
