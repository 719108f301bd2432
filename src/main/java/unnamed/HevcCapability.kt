package unnamed

import android.os.Build

/**
 * Whether this device decodes HEVC (H.265) video in hardware. The splash screen queries the codecs
 * once a start and records the answer here; the downloader and the store previews read it.
 */
object HevcCapability {

    @Volatile
    private var supported = false

    /**
     * The codec list that the check walks is only queryable from Lollipop on.
     */
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun setSupported(support: Boolean) {
        supported = support
    }

    fun markUnsupported() {
        supported = false
    }

    fun isSupported(): Boolean = supported
}
