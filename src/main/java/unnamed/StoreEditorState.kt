package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.presentation.editor.EditorMenuType

/**
 * What the store knows of the editor that opened it: the editor menu it was opened from, the trim
 * selected there (null: none) and the check an item of the store must pass to be applied there
 * (an effect needing face detection may not overlap another one). A store opened from outside the
 * editor finds it reset: no menu, every item allowed.
 */
object StoreEditorState {
    var trim: Trim<*>? = null
        private set

    var menuType: EditorMenuType? = null
        private set

    private var validator: ((StickerV2View) -> Outcome)? = null

    fun setEditorState(trim: Trim<*>?, menuType: EditorMenuType, validator: ((StickerV2View) -> Outcome)? = null) {
        this.trim = trim
        this.menuType = menuType
        this.validator = validator
    }

    fun reset() {
        trim = null
        menuType = null
        validator = null
    }

    /** Whether the item can be applied in the editor menu the store was opened from. */
    fun validate(item: StickerV2View): Outcome = validator?.invoke(item) ?: Outcome.Success
}
