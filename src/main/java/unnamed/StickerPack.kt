/*
 * A sticker category as a list entry. fromCategory builds it from a StickerCategoryV2View plus its
 * items, then fills the optional title and description pairs after construction. Selection is the
 * only state changed later by default, and index is fixed.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View

class StickerPack(
    override val id: Long,
    override val title: String? = null,
    override val items: List<StickerViewItem2>,
    override val layout: ViewTypeItem = ViewTypeItem.BodyItem(ItemSize.NORMAL),
    override val count: Int,
    override val isExpanded: Boolean = false,
    var isTemplateGroup: Boolean,
    expanded: Boolean
) : ItemsProvider<StickerViewItem2> {
    companion object Factory2 {
        fun fromCategory(
            category: StickerCategoryV2View,
            items: List<StickerViewItem2>,
            titles: Pair<String?, String?>? = null,
            descriptions: Pair<String?, String?>? = null,
            type: Boolean = false,
            expanded: Boolean = false
        ): StickerPack {

            // Uses text when it is neither null nor empty, otherwise falls back to title. For
            // example, text "" with title "Cute" gives "Cute".
            val categoryName = category.text.takeIf { text -> !text.isNullOrEmpty() } ?: category.title
            // A null iconsPerRow becomes 4, which is stored as count.
            val icons = category.iconsPerRow ?: 4

            // The !! throws NullPointerException when the category has no isContainsTemplateGroup
            // value, so fromCategory fails for such categories.
            val isExpanded = category.isContainsTemplateGroup!!
            // expanded sets isExpanded and the expanded constructor parameter, and
            // the category flag sets isTemplateGroup.
            val pack = StickerPack(
                id = category.id.toLong(),
                title = categoryName,
                items = items,
                count = icons,
                isExpanded = expanded,
                isTemplateGroup = isExpanded,
                expanded = expanded
            )
            // A null pair leaves both fields null. Within a pair, first goes to the primary field
            // and second to the secondary one.
            titles?.let {
                pack.primaryTitle = it.first
                pack.secondaryTitle = it.second
            }

            // Same mapping as titles: first goes to primaryDescription and second to
            // secondaryDescription.
            descriptions?.let {
                pack.primaryDescription = it.first
                pack.secondaryDescription = it.second
            }


            return pack
        }
    }


    /**
     * Every pack reports -1, whatever its place in a list.
     */
    override val index: Int = -1

    var primaryTitle: String? = null
    var secondaryTitle: String? = null
    var primaryDescription: String? = null
    var secondaryDescription: String? = null

    override var isSelected: Boolean = false
}
