package unnamed

/**
 * The item chooser panel of an editor menu (effects, stickers): collapsed to its pack tabs, or
 * expanded with the item list open.
 */
enum class ChooserState {
    COLLAPSED,
    EXPANDED;

    fun isExpanded(): Boolean = this == EXPANDED
}
