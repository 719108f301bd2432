/*
 * Adapts a TemplateMeta into an (index, position) function by calling its getTrackModel with that
 * meta as receiver.
 */
package com.quavetia.stuckyi.data.template.converter.model

internal class TemplateMetaPips(
    private val receiver: TemplateMeta
) : (Int, TrackPosition) -> TemplateTrackModel {
    override fun invoke(index: Int, position: TrackPosition): TemplateTrackModel =
        with(receiver) { getTrackModel(index, position) }
}
