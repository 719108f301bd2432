package com.quavetia.plugin.media.codec.common

/**
 * A frame its producer hands over already drawn into a GL texture, in place of YUV planes.
 */
class InputFrame(val textureId: Int)
