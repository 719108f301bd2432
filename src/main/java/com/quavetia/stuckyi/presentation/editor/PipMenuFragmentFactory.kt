package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.SubMenuFragment

/**
 * Factory for creating PIP menu fragments
 */
class PipMenuFragmentFactory(
    private val trim: PipTrim
) : () -> Fragment {
    /**
     * The PIP trim's id serves as the index, and openEditMode marks where the menu was opened
     * from. moveSubFragment is not passed, leaving create's defaults in place.
     */
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.PIP,
        index = trim.id,
        openEditMode = true,
        isNewLayer = true
    )
}
