/*
 * Receives a MediaPlayInfo, replaces the captured PipTrim's source with one built from the
 * original info, the new info and the param's data, then forwards it.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader

private class PipSourceUpdater(
    private val trim: PipTrim,
    private val originalInfo: MediaPlayInfo,
    private val param: TemplateLoader.PipTrimCreateParam
) : (MediaPlayInfo) -> Unit {

    override fun invoke(info: MediaPlayInfo) {
        this.trim.source = PipTrim.Source.createSource(
            this.originalInfo,
            info,
            this.param.data,
            true
        )
        // Runs only after the source is assigned, so a listener reading the trim sees the new
        // source.
        this.param.onInfoCreated.invoke(info)
    }
}
