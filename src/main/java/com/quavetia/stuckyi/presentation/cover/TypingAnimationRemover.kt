/*
 * Removes the typing animation from a decoration trim's source when that trim lacks
 * character-animation support; other trims are left untouched.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

object TypingAnimationRemover : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        (trim as? DecorationTrim)?.takeIf { !it.supportCharAnimation() }?.let {
            it.source.animationModel?.removeTypingAnimation()
        }
    }
}
