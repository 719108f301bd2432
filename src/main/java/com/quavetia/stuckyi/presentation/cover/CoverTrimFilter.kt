/*
 * Selects trims flagged as cover trims; CoverTrimsProvider passes it to findTrims.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

object CoverTrimFilter : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>) = trim.isCoverTrim
}
