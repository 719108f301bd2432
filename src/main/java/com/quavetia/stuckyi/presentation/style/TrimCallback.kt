/*
 * Records each trim produced for a mosaic render task in the style fragment's trim list, then
 * passes it to the task's optional callback.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader

class TrimCallback(
    private val style: StyleFragment,
    private val param: TemplateLoader.MosaicRenderTask
) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        style.styleTrims.add(trim)
        param.callback?.invoke(trim)
    }
}
