/*
 * Matches trims whose cover info has a template id; trims without cover info do not match.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

object TemplateTrimFilter : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>) = trim.coverTrimInfo?.templateId != null
}
