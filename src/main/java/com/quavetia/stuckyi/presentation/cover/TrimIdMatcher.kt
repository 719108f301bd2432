package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.stack.StackItem

// trim の id が item の itemId と一致するか判定する
internal class TrimIdMatcher(private val tim: StackItem.Trim) : (Trim<*>) -> Boolean {
    /**
     * Only id is compared with the item's stackItemId; the trim type is ignored.
     */
    override fun invoke(it: Trim<*>) = it.id == tim.stackItemId
}
