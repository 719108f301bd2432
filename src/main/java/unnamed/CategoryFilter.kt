/*
 * Predicate keeping sticker categories that are not the primary category and hold no template
 * group.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants

internal object CategoryFilter : (StickerCategoryV2View) -> Boolean {
    override fun invoke(view: StickerCategoryV2View): Boolean {
        // A null flag is also rejected.
        return view.id != DecorationConstants.PRIMARY_CATEGORY_ID.toInt() && view.isContainsTemplateGroup == false
    }
}
