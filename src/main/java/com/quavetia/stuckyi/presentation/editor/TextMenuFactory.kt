package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorMenuFragment

/**
 * TEXT video menu with no tag; TtsTextMenuFactory adds one when needed.
 */
@Suppress("UNCHECKED_CAST")
internal val TextMenuFactory: () -> Fragment = {
    EditorMenuFragment.FACTORY.create(menuType = EditorMenuType.TEXT, isVideoMenu = true)
}
