/*
 * Matches a trim only when it is a transition whose source or destination info hash equals the
 * given hash, so other trims never match.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.TransitionTrim

internal class TransitionHashMatcher(private val hash: Int) : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>): Boolean {
        val castTrim = trim as? TransitionTrim
        return castTrim?.let {
            castTrim.source.srcInfohash == hash || castTrim.source.dstInfohash == hash
        } ?: false
    }

}
