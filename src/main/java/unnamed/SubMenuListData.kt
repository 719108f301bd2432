/*
 * An immutable list of editor menu items with edit-mode and decoration flags.
 */
package unnamed

data class SubMenuListData(val items: List<EditorMenuItem>, val isEditMode: Boolean, val isSwitchRvDecoration: Boolean = false, val addExtraDecoration: Boolean = false)
