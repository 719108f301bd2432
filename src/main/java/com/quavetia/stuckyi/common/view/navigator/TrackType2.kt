/*
 * Closed set of track kinds: no track, a media track with a trimmable flag, and a layer track.
 */
package com.quavetia.stuckyi.common.view.navigator

sealed class TrackType2(
    name: String,
) {
    object NoneTrack : TrackType2("None")

    class MediaTrack(val isTrimmable: Boolean) : TrackType2("Media")

    class LayerTrack(isTrimmable: Boolean) : TrackType2("Layer")
}
