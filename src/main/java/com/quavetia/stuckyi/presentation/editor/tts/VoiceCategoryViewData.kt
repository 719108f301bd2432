package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.data.api.model.expression.ExpressionCategory

/**
 * isSelected is mutable so a tab's highlight can change in place.
 */
data class VoiceCategoryViewData(
    val category: ExpressionCategory,
    val firstItemIndex: Int,  // 카테고리의 첫 아이템이 전체 리스트에서 몇 번째인지
    var isSelected: Boolean = false
)
