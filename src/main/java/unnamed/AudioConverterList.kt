package unnamed

import com.quavetia.plugin.media.audio.converter.AudioDecoder

class AudioConverterList {
    val converters = mutableListOf<AudioDecoder>()

    // True when any converter runs faster than normal speed
    fun hasOverLimitConverter() : Boolean {
        // A speed of exactly 1.0 does not count; only speeds strictly above it do.
        return converters.any { it.speed > 1.0 }
    }

    fun clearConverters() {
        converters.clear()
    }

    fun setMuted(muted: Boolean) {
    }
}
