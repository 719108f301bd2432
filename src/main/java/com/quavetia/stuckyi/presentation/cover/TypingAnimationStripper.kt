/*
 * Removes typing animation from decoration trims that lack character-animation support;
 * TextDecorationCreator calls it from onTrimAdded, and other trims pass through unchanged.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim

object TypingAnimationStripper : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        (trim as? DecorationTrim)?.takeIf { !it.supportCharAnimation() }?.let {
            it.source.animationModel?.removeTypingAnimation()
        }
    }
}
