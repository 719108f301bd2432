package com.quavetia.plugin.media.codec.common

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.quavetia.plugin.media.codec.decoder.CodecTuner

/**
 * Names of the platform codecs that take a format (its MIME type and size), or that size at a
 * frame rate; MediaNormalizer asks it before deciding whether a source must be resized or
 * re-encoded at a lower frame rate.
 */
class CodecFinder {
    companion object {

        sealed class Query(val format: MediaFormat) {
            /** The format's MIME type at its width and height. */
            class ByFormat(format: MediaFormat) : Query(format)

            /** The format's MIME type at its width and height, at the given frame rate. */
            class ByFrameRate(format: MediaFormat, val frameRate: Double) : Query(format)
        }

        private fun MediaFormat.intOrNull(key: String): Int? =
            if (containsKey(key)) getInteger(key) else null

        private fun accepts(caps: MediaCodecInfo.CodecCapabilities, query: Query): Boolean {
            val format = query.format
            val video = caps.videoCapabilities
            val width = format.intOrNull(MediaFormat.KEY_WIDTH)
            val height = format.intOrNull(MediaFormat.KEY_HEIGHT)
            if (video == null || width == null || height == null) {
                return caps.isFormatSupported(format)
            }
            // Either orientation counts, as portrait sources come rotated.
            return when (query) {
                is Query.ByFormat ->
                    video.isSizeSupported(width, height) || video.isSizeSupported(height, width)
                is Query.ByFrameRate ->
                    video.areSizeAndRateSupported(width, height, query.frameRate) ||
                        video.areSizeAndRateSupported(height, width, query.frameRate)
            }
        }

        /**
         * Decoders (isDecoder) or encoders of the query's MIME type that take it, in the
         * platform's order. Throws when the format has no MIME type.
         */
        fun findCodecs(isDecoder: Boolean, query: Query): List<String> {
            val mime = query.format.getString(MediaFormat.KEY_MIME)
                ?: throw IllegalArgumentException("format has no mime")
            return MediaCodecQuery.findCodecs(mime, { _, caps -> accepts(caps, query) }, encoder = !isDecoder)
                .map { it.name }
        }

        /**
         * The hardware codecs among the names; a size or rate that only a software codec takes
         * counts as unsupported.
         */
        fun filterSupported(codecNames: List<String>): List<String> =
            codecNames.filterNot { CodecTuner.isSoftwareCodec(it) }
    }
}
