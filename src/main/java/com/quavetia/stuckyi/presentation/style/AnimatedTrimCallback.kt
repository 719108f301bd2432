/*
 * Fits a loaded decoration trim's animation to its anchor duration, records the trim in the style
 * fragment, then forwards it to the load callback.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader

class AnimatedTrimCallback(
    private val style: StyleFragment,
    private val param: TemplateLoader.DecorationLoadParams
) : (Trim<*>) -> Unit {
    override fun invoke(it: Trim<*>) {
        // Any trim that is not a DecorationTrim makes this cast throw.
        val animationModel = (it as DecorationTrim).source.animationModel
        animationModel?.adjustAnchor(animationModel.durationUsSum, it.getAnchor().duration)
        style.styleTrims.add(it)
        param.callback?.invoke(it)
    }
}
