/*
 * Predicate that keeps trims whose type is neither Output nor Decoder, rejecting both of those
 * types.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

object NonOutputTrimFilter : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>): Boolean {
        return trim.type != TrimType.Output && trim.type != TrimType.Decoder
    }
}
