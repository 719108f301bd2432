package com.quavetia.plugin.media.codec.common

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecList
import android.media.MediaFormat

/**
 * Looks codecs up in the platform's codec list by the format's MIME type: which decoders or
 * encoders handle it, at which frame rate, hardware ones first where asked.
 */
object MediaCodecQuery {

    private val codecInfos: List<MediaCodecInfo> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.toList()
    }

    private fun capabilitiesOf(info: MediaCodecInfo, mime: String): CodecCapabilities? =
        info.supportedTypes.firstOrNull { it.equals(mime, true) }?.let {
            try {
                info.getCapabilitiesForType(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

    private fun mimeOf(format: MediaFormat): String? =
        if (format.containsKey(MediaFormat.KEY_MIME)) format.getString(MediaFormat.KEY_MIME) else null

    /**
     * Decoders (or encoders) of the MIME type that pass the filter, in the platform's order.
     */
    fun findCodecs(
        mime: String,
        filter: (MediaCodecInfo, CodecCapabilities) -> Boolean,
        encoder: Boolean = false
    ): List<MediaCodecInfo> = codecInfos.filter { info ->
        info.isEncoder == encoder && capabilitiesOf(info, mime)?.let { filter(info, it) } == true
    }

    private fun supportsSecure(caps: CodecCapabilities, secure: Boolean): Boolean =
        !secure || caps.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback)

    /**
     * Whether the codec takes this format; for a video format with a known frame rate, whether it
     * takes the size at that rate.
     */
    private fun supportsFormat(caps: CodecCapabilities, format: MediaFormat, frameRate: Int): Boolean {
        val video = caps.videoCapabilities
        if (video == null || !format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) {
            return try {
                caps.isFormatSupported(format)
            } catch (e: Exception) {
                true
            }
        }
        val width = format.getInteger(MediaFormat.KEY_WIDTH)
        val height = format.getInteger(MediaFormat.KEY_HEIGHT)
        return if (frameRate > 0) {
            video.areSizeAndRateSupported(width, height, frameRate.toDouble()) ||
                video.areSizeAndRateSupported(height, width, frameRate.toDouble())
        } else {
            video.isSizeSupported(width, height) || video.isSizeSupported(height, width)
        }
    }

    private fun isSoftware(info: MediaCodecInfo): Boolean = info.isSoftwareOnly()

    private fun pick(candidates: List<MediaCodecInfo>, preferHardware: Boolean): String? =
        (if (preferHardware) candidates.sortedBy { isSoftware(it) } else candidates).firstOrNull()?.name

    private fun decoders(format: MediaFormat, frameRate: Int, secure: Boolean): List<MediaCodecInfo> {
        val mime = mimeOf(format) ?: return emptyList()
        return findCodecs(mime, { _, caps -> supportsSecure(caps, secure) && supportsFormat(caps, format, frameRate) })
    }

    /**
     * A decoder that takes the format's size at the frame rate, or null when none does.
     */
    fun findDecoderName(format: MediaFormat, frameRate: Int, secure: Boolean): String? =
        pick(decoders(format, frameRate, secure), true)

    fun findCodecNameForFrameRate(format: MediaFormat, frameRate: Int, secure: Boolean): String? =
        pick(decoders(format, frameRate, secure), false)

    fun findCodecName(format: MediaFormat, frameRate: Int, preferHardware: Boolean): String? =
        pick(decoders(format, frameRate, false), preferHardware)

    fun findCodecName(format: MediaFormat, secure: Boolean, preferHardware: Boolean): String? =
        pick(decoders(format, -1, secure), preferHardware)

    /**
     * A decoder of the format's MIME type whose name neither filter flags; whether it reports the
     * format as supported is not asked.
     */
    fun findCodecNameFiltered(
        format: MediaFormat,
        frameRate: Int,
        secure: Boolean,
        softwareFilter: (String) -> Boolean,
        nameFilter: (String) -> Boolean
    ): String? {
        val mime = mimeOf(format) ?: return null
        val candidates = findCodecs(mime, { info, caps ->
            supportsSecure(caps, secure) && !softwareFilter(info.name) && !nameFilter(info.name)
        })
        return (candidates.firstOrNull { info ->
            capabilitiesOf(info, mime)?.let { supportsFormat(it, format, frameRate) } == true
        } ?: candidates.firstOrNull())?.name
    }

    /**
     * An encoder that takes the format (at the frame rate, for video), hardware ones first.
     */
    fun findEncoderName(format: MediaFormat, frameRate: Int = -1): String? {
        val mime = mimeOf(format) ?: return null
        return pick(findCodecs(mime, { _, caps -> supportsFormat(caps, format, frameRate) }, encoder = true), true)
    }
}
