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
     * from.
     */
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        type = EditorMenuType.PIP,
        positionHash = trim.id,
        isFromPip = true
    )
}
