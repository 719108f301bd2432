package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

/**
 * PIP menu; leaves moveSubFragment and isNewLayer at the factory defaults.
 */
@Suppress("UNCHECKED_CAST")
internal val PipMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.PIP,
    )
}
