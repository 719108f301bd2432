/*
 * Sets up and tears down the SAMICore audio context. It picks the debug or release license and
 * reports a failed init through the plugin's crash log sender. A volatile flag turns init into a
 * no-op after a success and lets release run only after a successful init.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.mammon.audiosdk.SAMICore
import com.quavetia.plugin.media.config.PluginConfig

class NativeBridge {
    companion object {
        const val BYTE_PLUS_SAMI_APP_KEY = "YOUR_SAMI_APP_KEY"
        private const val BYTE_PLUS_SAMI_LICENSE = "YOUR_SAMI_LICENSE"
        private const val BYTE_PLUS_SAMI_LICENSE_DEBUG = "YOUR_SAMI_LICENSE_DEBUG"

        @Volatile
        private var isInitialized: Boolean = false

        fun init(context: Context, isDebug: Boolean) {
            if (isInitialized) return

            val ret = SAMICore.InitContext(
                context, BYTE_PLUS_SAMI_APP_KEY, if (isDebug) BYTE_PLUS_SAMI_LICENSE_DEBUG else BYTE_PLUS_SAMI_LICENSE
            )
            if (ret != 0) {
                Log.e("BytePlus", "Init Error")
                PluginConfig.crashLogSender.invoke(IllegalStateException("BytePlus SAMICore InitContext failed. code:$ret"))
            }

            // A failed init leaves the flag false, so a later call tries again.
            isInitialized = ret == 0
        }

        fun release(context: Context) {
            if (!isInitialized) return
            SAMICore.ReleaseContext(context)
            // Clearing the flag lets a later init create the context anew.
            isInitialized = false
        }
    }
}
