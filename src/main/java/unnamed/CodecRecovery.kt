package unnamed

import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import com.quavetia.plugin.media.config.DumpLogRequest
import com.quavetia.plugin.media.config.PluginConfig

/**
 * What the codec users do when MediaCodec.configure throws: the failure is logged and reported,
 * and the codec is reset so that a second configure (at 30 fps) is legal.
 */
object CodecRecovery {
    private const val TAG = "CodecRecovery"

    /** Reports the failed configure and resets the codec for one more configure. */
    fun recover(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.w(TAG, "configure failed on ${codec.name}: ${e.diagnosticInfo}", e)
        PluginConfig.dumpLogSubject.onNext(
            DumpLogRequest("configure failed on ${codec.name}: ${e.diagnosticInfo}", cause = e)
        )
        codec.reset()
    }

    fun handleConfigureFailure(codec: MediaCodec, e: MediaCodec.CodecException) {
        recover(codec, e)
    }

    /** The retried configure failed too: it is reported; the caller rethrows. */
    fun handleConfigureRetryFailure(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.e(TAG, "configure retry failed on ${codec.name}: ${e.diagnosticInfo}", e)
        PluginConfig.dumpLogSubject.onNext(
            DumpLogRequest("configure retry failed on ${codec.name}: ${e.diagnosticInfo}", cause = e)
        )
    }

    /** Configures the codec; a first failure is recovered and configure runs again at 30 fps. */
    fun configure(codec: MediaCodec, format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        try {
            codec.configure(format, surface, crypto, flags)
        } catch (e: MediaCodec.CodecException) {
            recover(codec, e)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            try {
                codec.configure(format, surface, crypto, flags)
            } catch (e2: MediaCodec.CodecException) {
                handleConfigureRetryFailure(codec, e2)
                throw e2
            }
        }
    }
}
