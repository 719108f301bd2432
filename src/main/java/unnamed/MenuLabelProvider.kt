/*
 * Maps editor menu types and store items to button label strings, with one strategy object per
 * context. The editor provider labels a store item by its menu type, the favorite provider labels
 * every store item as the favorite button, and the error provider returns a single error text for
 * every input.
 */
package unnamed

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R

sealed class MenuLabelProvider {
    object EditorLabelProvider : MenuLabelProvider() {
        override fun labelForMenu(editorMenuType: EditorMenuType): String {
            return EditorMenuType.getButtonLabel(editorMenuType)
        }

        override fun labelForStoreItem(storeItemType: StoreItemType): String {
            // A store item with no menu type is labelled as EditorMenuType.NONE.
            return labelForMenu(storeItemType.editorMenuType() ?: EditorMenuType.NONE)
        }
    }

    object FavoriteLabelProvider : MenuLabelProvider() {
        override fun labelForMenu(editorMenuType: EditorMenuType): String {
            return EditorMenuType.getButtonLabel(editorMenuType)
        }

        override fun labelForStoreItem(storeItemType: StoreItemType): String {
            // The store item is ignored, so every item gets the FAVORITE label.
            return EditorMenuType.getButtonLabel(EditorMenuType.FAVORITE)
        }
    }

    object ErrorLabelProvider : MenuLabelProvider() {
        override fun labelForMenu(editorMenuType: EditorMenuType): String {
            // The menu type is ignored, and every call returns the same string resource.
            return StuckyiApplication.instance.getString(R.string.effect_seg_error_desc)
        }

        override fun labelForStoreItem(storeItemType: StoreItemType): String {
            return labelForMenu(storeItemType.editorMenuType() ?: EditorMenuType.NONE)
        }
    }

    abstract fun labelForMenu(editorMenuType: EditorMenuType): String
    abstract fun labelForStoreItem(storeItemType: StoreItemType): String
}
