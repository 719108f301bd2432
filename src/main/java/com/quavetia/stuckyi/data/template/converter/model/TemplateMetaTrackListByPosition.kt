/*
 * Adapts a TemplateMeta into a position-to-list function by calling its getTrackListByPosition
 * with that meta as receiver.
 */
package com.quavetia.stuckyi.data.template.converter.model

internal class TemplateMetaTrackListByPosition(
    private val receiver: TemplateMeta
) : (TrackPosition) -> List<TemplateTrackModel> {
    override fun invoke(position: TrackPosition): List<TemplateTrackModel> =
        with(receiver) { getTrackListByPosition(position) }
}
