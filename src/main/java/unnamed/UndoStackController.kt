package unnamed

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.stack.Category

/**
 * One undo step for an edit made of many changes (a chooser session): [begin] opens it with the
 * kind of edit, [end] closes it; a kept edit goes on the editor's undo stack under its category's
 * label, a dropped one leaves the stack as it was.
 */
class UndoStackController(private val editorViewModel: EditorViewModel2) {

    private var category: Category? = null

    fun begin(category: Category) {
        this.category = category
    }

    fun end(keep: Boolean) {
        val opened = category ?: return
        category = null
        if (keep) editorViewModel.onStackChanged(opened.label)
    }
}
