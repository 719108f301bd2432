package com.quavetia.stuckyi.data.template.converter.model

/**
 * Which track of a template a track item sits on: the base (main) track or a picture-in-picture
 * track.
 */
enum class TrackPosition {
    BASE,
    PIP;

    /**
     * The slot index made unique across tracks, so that slot 3 of the base track and slot 3 of a
     * PIP track never give the same value.
     */
    fun uniqueIndex(index: Int): Int = ordinal * TRACK_INDEX_RANGE + index

    companion object {
        private const val TRACK_INDEX_RANGE = 100_000
    }
}
