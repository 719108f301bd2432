/*
 * Trim predicate that is true only for picture-in-picture trims, through an is-check on PipTrim.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.PipTrim

internal object PipTrimMatcher : Function1<Trim<*>, Boolean> {
    override fun invoke(t: Trim<*>) = t is PipTrim
}
