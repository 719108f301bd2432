package unnamed

import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import io.reactivex.subjects.Subject

/**
 * The text item the text editor works on now (null: none open). The text menu pages of this
 * package read it before every style change.
 */
fun TextEditorViewModel.getCurrentTextItem(): DecorationTextItem? = currentTextItem

/**
 * Where a text menu page reports a change it made to the current text item's style (what
 * changed: DecorationTextState.type); the editor redraws the item from it. It is the view
 * model's text style stream.
 */
val TextEditorViewModel.decorationChangedSubject: Subject<DecorationTextState>
    get() = textStyleEvent
