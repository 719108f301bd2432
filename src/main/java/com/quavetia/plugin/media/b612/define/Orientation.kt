package com.quavetia.plugin.media.b612.define

/**
 * The device (or frame) orientation: its rotation in degrees and the direction code the Kuru
 * engine takes for it.
 */
enum class Orientation(val degree: Float, val direction: Int) {
    PORTRAIT_0(0f, 0),
    LANDSCAPE_90(90f, 1),
    PORTRAIT_180(180f, 2),
    LANDSCAPE_270(270f, 3)
}
