/*
 * Records each received audio trim in the style fragment's trim list, then forwards it.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader

class AddAudioTrimCallback(
    private val style: StyleFragment,
    private val param: TemplateLoader.AudioTrimCreateParam
) : (AudioTrim) -> Unit {
    override fun invoke(it: AudioTrim) {
        style.styleTrims.add(it)
        // Forwarding is skipped when the parameter has no callback.
        param.callback?.invoke(it)
    }
}
