package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

/**
 * Mosaic menu; leaves moveSubFragment and isNewLayer at the factory defaults.
 */
@Suppress("UNCHECKED_CAST")
internal val MosaicMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(menuType = EditorMenuType.MOSAIC)
}
