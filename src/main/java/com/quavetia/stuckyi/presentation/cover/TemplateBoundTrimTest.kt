package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

/**
 * coverTrimInfo にテンプレート ID を持つ trim か判定する。
 */
internal object TemplateBoundTrimTest : (Trim<*>) -> Boolean {
    /**
     * A null coverTrimInfo short-circuits to null, so the result is false.
     */
    override fun invoke(it: Trim<*>): Boolean = it.coverTrimInfo?.templateId != null
}
