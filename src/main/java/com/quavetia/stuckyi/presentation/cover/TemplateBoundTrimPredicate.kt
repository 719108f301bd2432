package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

/**
 * coverTrimInfo にテンプレート ID を持つ trim か判定する。
 */
internal object TemplateBoundTrimPredicate : (Trim<*>) -> Boolean {
    /**
     * A trim without coverTrimInfo or without a templateId yields false.
     */
    override fun invoke(it: Trim<*>) = it.coverTrimInfo?.templateId != null
}
