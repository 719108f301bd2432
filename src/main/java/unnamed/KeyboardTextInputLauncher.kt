/*
 * Builds a keyboard-mode text editor fragment for this text item after resetting the current text
 * item in the view model; reopen becomes the focusKeyBoard flag.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuType
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

class KeyboardTextInputLauncher(private val fragment: DecorationEditFragment, private val item: DecorationTextItem, private val reopen: Boolean) :
    () -> Fragment {
    override fun invoke(): Fragment {
        fragment.editorTextViewModel.resetCurrentTextItem()
        return TextEditorFragment.newInstance(TextMenuType.KEYBOARD.ordinal, item.tag, true, focusKeyBoard = reopen)
    }
}
