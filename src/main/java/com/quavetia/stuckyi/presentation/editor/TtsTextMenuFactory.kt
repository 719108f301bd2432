/*
 * Creates a text sub-menu opened as a new layer. moveSubFragment is TtsFragment when withTts is
 * true and null otherwise.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

@Suppress("UNCHECKED_CAST")
internal class TtsTextMenuFactory(private val withTts: Boolean) : () -> Fragment {
    override fun invoke() = SubMenuFragment.FACTORY.create(
        menuType = EditorMenuType.TEXT,
        moveSubFragment = if (withTts) "TtsFragment" else null,
        isNewLayer = true
    )
}
