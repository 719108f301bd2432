/*
 * Creates the text sub-menu fragment, opened as a new layer, on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

@Suppress("UNCHECKED_CAST")
internal val TextMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(menuType = EditorMenuType.TEXT, isNewLayer = true)
}
