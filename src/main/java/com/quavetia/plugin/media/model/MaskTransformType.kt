package com.quavetia.plugin.media.model

/**
 * The transform control of a mask frame that a touch landed on: the rotate handle, the two
 * one-axis scale handles, or the corner handle that scales and rotates at once.
 */
enum class MaskTransformType {
    ROTATE, SCALE_X, SCALE_Y, SCALE_ROTATE
}
