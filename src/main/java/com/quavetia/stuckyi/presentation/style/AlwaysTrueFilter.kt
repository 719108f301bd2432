/*
 * Predicate for decoder trims that accepts every trim, so filtering with it keeps all of them.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.impl.DecoderTrim

object AlwaysTrueFilter : (DecoderTrim) -> Boolean {
    override fun invoke(@Suppress("UNUSED_PARAMETER") trim: DecoderTrim): Boolean {
        return true
    }
}
