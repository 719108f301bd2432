/*
 * Finds the largest edge length, at or below a requested one, at which the device's AVC encoder
 * accepts a frame of a given aspect ratio. findSupportedDimension walks the list from
 * MediaCodecHelper.getSupportedIds downward and asks fitCodecSize about each entry. fitCodecSize
 * tries up to four width and height pairs, moving on only when isSizeSupported2 rejects the
 * current pair, and answers with the check on the last pair.
 */
package com.quavetia.plugin.media.common

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Find encoder supported frame size
 * first use exactScaleRatio
 * second mod 10 get support size
 * third use ratio 16/9
 * fourth find closest size
 */
class CodecSizeResolver {

    companion object {

        /**
         * dstScaleRatio is width over height, and dstMaxEdge becomes the shorter edge: ratio
         * 0.5625 and edge 720 give 720 by ceil(720 / 0.5625) = 1280.
         */
        private fun fitCodecSize(dstScaleRatio: Double, dstMaxEdge: Int, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
            var width: Int
            var height: Int

            if (dstScaleRatio < 1.0) {
                width = dstMaxEdge
                height = ceil(width / dstScaleRatio).toInt()
            } else {
                height = dstMaxEdge
                width = ceil(height * dstScaleRatio).toInt()
            }

            if (!MediaCodecHelper.isSizeSupported2(capabilities, width, height)) {
                //mod 10
                if (dstScaleRatio < 1.0) {
                    width = dstMaxEdge
                    // The second try rounds the derived edge down to a multiple of ten: ratio 0.55
                    // and edge 720 give 1310 first and 1300 here.
                    height = (floor(width / dstScaleRatio / 10) * 10).toInt()
                } else {
                    height = dstMaxEdge
                    width = (floor(height * dstScaleRatio / 10) * 10).toInt()
                }

                if (!MediaCodecHelper.isSizeSupported2(capabilities, width, height)) {
                    val standardRatio = 16.0 / 9.0
                    // The third try sets the long edge to 16:9 of dstMaxEdge and derives the short
                    // edge from it, so the short edge can fall below dstMaxEdge: ratio 0.55 and
                    // edge 720 give height 1280 and width 700.
                    if (dstScaleRatio < 1.0) {
                        width = dstMaxEdge
                        height = (width * standardRatio).toInt()
                        width = (floor(height * dstScaleRatio / 10) * 10).toInt()
                    } else {
                        height = dstMaxEdge
                        width = (height * standardRatio).toInt()
                        height = (floor(width / dstScaleRatio / 10) * 10).toInt()
                    }
                }

                //find
                if (!MediaCodecHelper.isSizeSupported2(capabilities, width, height)) {
                    // A null result leaves the last pair in place for the final check.
                    val size = MediaCodecHelper.findClosestSize(capabilities, width, height, dstScaleRatio)
                    if (size != null) {
                        width = size.width
                        height = size.height
                    }
                }
            }
            return MediaCodecHelper.isSizeSupported2(capabilities, width, height)
        }

        fun findSupportedDimension(dstScaleRatio: Double, dstMaxEdge: Int): Int {
            val capabilities = MediaCodecHelper.findEncoderCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC)
                    ?: return dstMaxEdge

            val maps = MediaCodecHelper.getSupportedIds()

            // If dstMaxEdge is not in the list, indexOf returns -1, the range is empty and the
            // requested edge comes back untested.
            for (index in maps.indexOf(dstMaxEdge) downTo 0) {
                val maxEdgeTmp = maps[index]
                if (fitCodecSize(dstScaleRatio, maxEdgeTmp, capabilities)) {
                    return maxEdgeTmp
                }
            }
            return dstMaxEdge
        }
    }
}
