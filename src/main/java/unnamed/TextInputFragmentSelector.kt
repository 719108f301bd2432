/*
 * Picks the text editor fragment to open for a text item, checking clearFirst first, then
 * keyboard, with the template menu as the fallback.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

class TextInputFragmentSelector(
    private val clearFirst: Boolean,
    private val fragment: DecorationEditFragment,
    private val item: DecorationTextItem,
    private val keyboard: Boolean,
    private val reopen: Boolean
) :
    () -> Fragment {
    override fun invoke(): Fragment {
        // This branch passes no focusKeyBoard, so newInstance's default applies even when reopen
        // is true.
        return if (clearFirst) {
            fragment.editorTextViewModel.resetCurrentTextItem()
            TextEditorFragment.newInstance(TextMenuType.KEYBOARD.ordinal, item.tag, true)
        } else if (keyboard) {
            TextEditorFragment.newInstance(TextMenuType.KEYBOARD.ordinal, item.tag, true, focusKeyBoard = reopen)
        } else {
            // The template ordinal is passed both as the menu type and as the fourth argument.
            TextEditorFragment.newInstance(
                TextMenuType.TEMPLATE.ordinal,
                item.tag,
                true,
                TextMenuType.TEMPLATE.ordinal
            )
        }
    }
}
