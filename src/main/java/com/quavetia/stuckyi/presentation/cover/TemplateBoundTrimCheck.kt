package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

// coverTrimInfo にテンプレート ID を持つ trim か判定する
internal object TemplateBoundTrimCheck : (Trim<*>) -> Boolean {
    /**
     * Returns false when either coverTrimInfo or its templateId is null.
     */
    override fun invoke(it: Trim<*>) = it.coverTrimInfo?.templateId != null
}
