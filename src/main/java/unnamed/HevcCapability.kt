package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * Whether this device decodes HEVC (H.265) video, kept in the app's preferences so the answer
 * survives restarts. The splash screen checks the codecs once a start, and the media normalizer
 * records what its ffmpeg probe found; the downloader and the store previews read it.
 */
object HevcCapability : MediaPrefs {

    private const val PREFS_NAME = "media_prefs"
    private const val KEY_HEVC_SUPPORTED = "hevcSupported"

    private var prefs: SharedPreferences? = null

    /**
     * Called once by the application. Until then nothing is stored and HEVC counts as unsupported.
     */
    fun initialize(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The codec list that the splash check walks is only queryable from Lollipop on.
     */
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    override fun isHevcSupported(): Boolean = prefs?.getBoolean(KEY_HEVC_SUPPORTED, false) ?: false

    override fun setHevcSupported(supported: Boolean) {
        prefs?.edit()?.putBoolean(KEY_HEVC_SUPPORTED, supported)?.apply()
    }
}
