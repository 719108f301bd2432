package unnamed

import android.media.MediaCodec
import android.util.Log
import com.quavetia.plugin.media.config.PluginConfig

/**
 * Reports a decoder that refused its configuration: the codec's name and the platform's error
 * (diagnostic info, whether it is transient or recoverable) go to the log, and a final failure
 * also to the crash log sender that the host app set in PluginConfig.
 */
object CodecErrorReporter {
    private const val TAG = "CodecErrorReporter"

    private fun describe(codec: MediaCodec, e: MediaCodec.CodecException): String {
        val name = runCatching { codec.name }.getOrNull()
        return "codec:$name, info:${e.diagnosticInfo}, transient:${e.isTransient}, recoverable:${e.isRecoverable}"
    }

    /** The first configure failed; the caller tries once more at 30 fps. */
    fun reportRetry(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.w(TAG, "configure failed, retry. ${describe(codec, e)}")
    }

    /** The configure failed for good; the source goes to the ffmpeg fallback. */
    fun reportFailure(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.e(TAG, "configure failed. ${describe(codec, e)}")
        PluginConfig.crashLogSender(e)
    }
}
