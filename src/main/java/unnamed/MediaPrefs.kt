package unnamed

/**
 * The stored media capabilities the media normalizer consults before it decodes HEVC video.
 */
interface MediaPrefs {
    fun isHevcSupported(): Boolean

    fun setHevcSupported(supported: Boolean)
}
