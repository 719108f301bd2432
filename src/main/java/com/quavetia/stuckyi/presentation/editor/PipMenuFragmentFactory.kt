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
     * The PIP trim's id serves as the position hash, and isFromPip marks where the menu was opened
     * from. Neither bindTag nor selectedMenuIndex is passed, leaving create's defaults in place.
     */
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.PIP,
        positionHash = trim.id,
        isFromPip = true,
        useEditorCaption = true
    )
}
