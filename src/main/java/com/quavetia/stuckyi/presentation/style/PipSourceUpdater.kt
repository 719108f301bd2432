/*
 * When a media play info arrives, rebuilds the PipTrim's source from the original info, the new
 * info and the param data, then notifies the parameter.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader

class PipSourceUpdater(
    private val trim: PipTrim,
    private val origin: MediaPlayInfo,
    private val param: TemplateLoader.PipTrimCreateParam
) : (MediaPlayInfo) -> Unit {
    override fun invoke(info: MediaPlayInfo) {
        trim.source = PipTrim.Source.createSource(origin, info, param.data, false)
        // Called after the source swap, so listeners see the trim already updated.
        param.onInfoCreated(info)
    }
}
