/*
 * Predicate that keeps only trims whose type equals the given TrimType, for use in filter calls.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

class TrimTypeFilter(private val type: TrimType) : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>): Boolean{
        return trim.type == type
    }
}
