/*
 * Exposes a TemplateMeta's getTrackContents as a position-to-list function, with that meta as
 * receiver.
 */
package com.quavetia.stuckyi.data.template.converter.model

internal class TemplateMetaTrackContents(
    private val receiver: TemplateMeta
) : (TrackPosition) -> List<TrackContentsIOS> {
    override fun invoke(position: TrackPosition): List<TrackContentsIOS> =
        with(receiver) { getTrackContents(position) }
}
