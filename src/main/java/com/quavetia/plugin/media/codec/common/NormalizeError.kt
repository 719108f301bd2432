package com.quavetia.plugin.media.codec.common

/**
 * A normalize step that failed, with what failed: the audio track, or the video codec that could
 * not be configured for the clip's format (its size decides the ffmpeg downscale that follows).
 */
class NormalizeError(val errorParam: ErrorParam) : Exception(errorParam.toString()) {

    sealed class ErrorParam {
        class AudioError : ErrorParam() {
            var isUnsupportedAudio: Boolean = false

            override fun toString(): String = "AudioError(isUnsupportedAudio=$isUnsupportedAudio)"
        }

        data class CodecError(
            val mime: String?,
            val isLowIFrame: Boolean,
            val width: Int,
            val height: Int,
            val audioTrackIndex: Int
        ) : ErrorParam()
    }
}
