/*
 * Wraps a TemplateMeta as an (index, position) function value, answering each call through
 * getTrackModel with the meta in scope.
 */
package com.quavetia.stuckyi.data.template.converter.model

internal class TemplateMetaFilters(private val receiver: TemplateMeta) :
    (Int, TrackPosition) -> TemplateTrackModel {

    override fun invoke(
        index: Int,
        position: TrackPosition
    ): TemplateTrackModel = with(receiver) {
        getTrackModel(index, position)
    }
}
