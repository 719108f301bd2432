/*
 * Creates the sticker sub-menu fragment, opened as a new layer, on each call.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

@Suppress("UNCHECKED_CAST")
internal val StickerMenuFactory: () -> Fragment = {
    SubMenuFragment.FACTORY.create(menuType = EditorMenuType.STICKER, isNewLayer = true)
}
