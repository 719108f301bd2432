/*
 * Lazy factory for the text editor fragment of one decoration text item. Both branches target
 * item.tag and pass enablePaper and forceSelect as true.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import unnamed.TextEditorFragment

/**
 * isTemplate に応じた設定で TextEditorFragment を生成する。
 */
internal class TextEditorFragmentFactory(
    private val isTemplate: Boolean,
    private val item: DecorationTextItem,
    private val coverFragment: CoverFragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        // menuType and initSubMenu are passed as enum ordinals, so reordering TextMenuType changes
        // the values sent. In this branch isTemplate is always true.
        return if (isTemplate) {
            TextMenuType.TEMPLATE.let {
                TextEditorFragment.newInstance(
                    menuType = it.ordinal,
                    targetItemTag = item.tag,
                    enablePaper = true,
                    initSubMenu = TextMenuType.TEMPLATE.ordinal,
                    forceSelect = true,
                    isTemplate = isTemplate
                )
            }
        } else {
            // Only the keyboard branch resets the default text item, and it does so before the
            // fragment is built. This branch also omits initSubMenu and isTemplate.
            coverFragment.textEditorViewModel.selectDefaultTextItem()
            TextEditorFragment.newInstance(
                menuType = TextMenuType.KEYBOARD.ordinal,
                targetItemTag = item.tag,
                enablePaper = true,
                forceSelect = true
            )
        }
    }
}
