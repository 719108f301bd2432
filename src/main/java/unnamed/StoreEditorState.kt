package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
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
        typeValidator = null
        usedFavorite = false
    }

    /**
     * The check a whole package of a store item type must pass to be used in that editor menu
     * (null: none, every type allowed); a Failure carries the label of the reason.
     */
    var typeValidator: ((StoreItemType) -> Outcome)? = null

    /** Whether the item last used from the store's detail page was one of the user's favorites. */
    var usedFavorite: Boolean = false

    /** Whether the item can be applied in the editor menu the store was opened from. */
    fun validate(item: StickerV2View): Outcome = validator?.invoke(item) ?: Outcome.Success
}
