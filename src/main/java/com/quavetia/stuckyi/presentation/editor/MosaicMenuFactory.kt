package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * Mosaic menu; leaves tag and isVideoMenu at the factory defaults.
 */
@Suppress("UNCHECKED_CAST")
internal val MosaicMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(menuType = EditorMenuType.MOSAIC)
}
