/*
 * Groups animation expression items under one category and action type, with a mutable selection
 * flag and the category id.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory
import com.quavetia.stuckyi.media.model.AnimationActionType

class ExpressionGroup(
    val category: ExpressionCategory,
    val items: List<ExpressionItem.AnimationExpressionItem>,
    val actionType: AnimationActionType
) {
    val categoryId: Int
        get() = category.id

    var isSelected = false
}
