/*
 * When a MediaPlayInfo arrives, the trim's source is rebuilt from the stored source info and the
 * new info and takes templateDisableCalcCrop from createParam.data. Only then is
 * createParam.onInfoCreated called.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim

internal class TrimSourceUpdater(
    private val trim: PipTrim,
    private val sourceInfo: MediaPlayInfo,
    private val createParam: TemplateLoader.PipTrimCreateParam
) : ((MediaPlayInfo) -> Unit) {
    override fun invoke(info: MediaPlayInfo) {
        applySource(info)
    }

    private fun applySource(info: MediaPlayInfo) {
        trim.source = PipTrim.Source.createSource(
            sourceInfo,
            info,
            createParam.data,
            true
        )
        // Set on the freshly created source, so it must follow createSource.
        trim.source.templateDisableCalcCrop = createParam.data.templateDisableCalcCrop
        createParam.onInfoCreated(info)
    }
}
