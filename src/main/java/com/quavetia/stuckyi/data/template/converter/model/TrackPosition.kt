package com.quavetia.stuckyi.data.template.converter.model

/**
 * Which track of a template a track item sits on: the base (main) track or a picture-in-picture
 * track.
 */
enum class TrackPosition {
    BASE,
    PIP
}
