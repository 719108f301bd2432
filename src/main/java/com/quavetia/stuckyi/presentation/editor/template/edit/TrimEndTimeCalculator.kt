/*
 * Gives a trim's end time as its world start time plus 30000, without reading the anchor's own end
 * fields.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.model.component.Trim

internal object TrimEndTimeCalculator : ((Trim<*>) -> Long) {
    override fun invoke(trim: Trim<*>): Long {
        return trim.anchor.startPresentationTimeUsInWorld + 30000L
    }
}
