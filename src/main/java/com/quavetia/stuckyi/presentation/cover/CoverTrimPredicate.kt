/*
 * Matches trims whose cover-trim flag is set, the same test as CoverTrimFilter.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

object CoverTrimPredicate : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>) = trim.isCoverTrim
}
