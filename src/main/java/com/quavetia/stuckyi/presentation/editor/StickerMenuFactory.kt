package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * Sticker menu, created as a video menu and without a tag.
 */
@Suppress("UNCHECKED_CAST")
internal val StickerMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(menuType = EditorMenuType.STICKER, isVideoMenu = true)
}
