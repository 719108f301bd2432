/*
 * Creates a text editor fragment for a cover text decoration that opens on the keyboard menu and
 * is tied to the event item's tag.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import unnamed.TextEditorFragment

class TextCreatorFragmentFactory(private val event: DecoEvent) : () -> Fragment {
    override fun invoke(): Fragment = TextEditorFragment.newInstance(
        TextMenuType.KEYBOARD.ordinal,
        event.item.tag,
        false,
        isCover = true,
    )
}
