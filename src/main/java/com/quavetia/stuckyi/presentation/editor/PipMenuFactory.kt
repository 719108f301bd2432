package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * PIP menu; leaves tag and isVideoMenu at the factory defaults.
 */
@Suppress("UNCHECKED_CAST")
internal val PipMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(
        menuType = EditorMenuType.PIP,
    )
}
