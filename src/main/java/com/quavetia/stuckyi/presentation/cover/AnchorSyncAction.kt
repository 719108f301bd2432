/*
 * Serves as a trim callback: it resyncs a decoration's animation anchor, then passes the same trim
 * on to the optional trimCallback in the load params.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader
import com.quavetia.stuckyi.presentation.editor.template.edit.DecorationLoadParams

/**
 * DecorationTrim のアニメーション anchor を trim の長さに合わせ、params の callback に渡す。
 */
internal class AnchorSyncAction(
    private val params: DecorationLoadParams
) : (Trim<*>) -> Unit {
    /**
     * The cast is unchecked, so only a DecorationTrim may be passed here. With a null
     * animationModel the anchor step is skipped, but the callback still runs.
     */
    override fun invoke(it: Trim<*>) {
        (it as DecorationTrim).source.animationModel?.let { animationModel ->
            animationModel.adjustAnchor(animationModel.durationUsSum, it.anchor.duration)
        }
        params.trimCallback?.invoke(it)
    }
}
