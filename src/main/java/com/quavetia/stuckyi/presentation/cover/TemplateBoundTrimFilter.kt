package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

/** coverTrimInfo にテンプレート ID を持つ trim か判定する。 */
internal object TemplateBoundTrimFilter : (Trim<*>) -> Boolean {
    /**
     * A null coverTrimInfo counts as not bound and returns false.
     */
    override fun invoke(it: Trim<*>) = it.coverTrimInfo?.templateId != null
}
