package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.compat.SizeCompat

/**
 * How a frame is laid into an output of another aspect: whole and letter-boxed (fit) or filling
 * it and cut (crop). The scales are those of the quad's x and y in clip space, for a source turned
 * by rotation degrees.
 */
enum class FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP;

    companion object {

        fun computeFitScale(rotation: Int, widthIn: Int, heightIn: Int, widthOut: Int, heightOut: Int): FloatArray {
            val scale = floatArrayOf(1f, 1f)
            val swap = rotation % 180 != 0
            val w = if (swap) heightIn else widthIn
            val h = if (swap) widthIn else heightIn
            val aspectIn = w.toFloat() / h
            val heightOutCalculated = widthOut / aspectIn
            if (heightOutCalculated < heightOut) {
                scale[1] = heightOutCalculated / heightOut
            } else {
                scale[0] = heightOut * aspectIn / widthOut
            }
            return scale
        }

        fun computeCropScale(rotation: Int, widthIn: Int, heightIn: Int, widthOut: Int, heightOut: Int): FloatArray {
            val scale = floatArrayOf(1f, 1f)
            val swap = rotation % 180 != 0
            val w = if (swap) heightIn else widthIn
            val h = if (swap) widthIn else heightIn
            val aspectIn = w.toFloat() / h
            val aspectOut = widthOut.toFloat() / heightOut
            if (aspectIn > aspectOut) {
                scale[0] = heightOut * aspectIn / widthOut
            } else {
                scale[1] = widthOut / aspectIn / heightOut
            }
            return scale
        }

        /**
         * The largest size of the source's aspect (after rotation) that fits in widthOut x
         * heightOut.
         */
        fun fitSize(rotation: Int, widthIn: Int, heightIn: Int, widthOut: Int, heightOut: Int): SizeCompat {
            val scale = computeFitScale(rotation, widthIn, heightIn, widthOut, heightOut)
            return SizeCompat((widthOut * scale[0]).toInt(), (heightOut * scale[1]).toInt())
        }
    }
}
