/*
 * Reads media facts for a Uri through FFprobeKit: withMediaInfo resolves a path, probes it and
 * passes the result to a block, and withVideoStreamInfo narrows that to the first video stream.
 * Any exception along the way ends as null.
 */
package unnamed

import android.net.Uri
import android.util.Log
import android.util.Size
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.MediaInformation
import com.arthenica.ffmpegkit.StreamInformation

object FFprobeKitHelper {
    fun getBitrate(uri: Uri): Long? = withMediaInfo(uri) {
        it.bitrate?.toLong()?.also { r ->
            Log.d("FFprobeKitHelper", "getBitrate uri:$uri, r:$r")
        }
    }

    // milliseconds: the video stream's duration, as getDurationUs reads it
    fun getDurationMs(uri: Uri): Long? = getDurationUs(uri)?.div(1000)

    // microseconds
    fun getDurationUs(uri: Uri): Long? = withVideoStreamInfo(uri) {
        try {
            // The duration string is read as seconds, so "12.5" becomes 12,500,000 µs and
            // getDurationMs then gives 12,500; an empty or missing value gives null.
            it.getStringProperty("duration")?.takeIf { it.isNotEmpty() }?.let { durationValue ->
                (durationValue.toDouble() * 1000000).toLong().also { r ->
                    Log.d("FFprobeKitHelper", "getDurationUs uri:$uri, r:$r")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getVideoSize(uri: Uri, applyRotation: Boolean = false): Size? {
        var w = 0
        var h = 0
        return withVideoStreamInfo(uri) {
            val rotate = try {
                if (!applyRotation) {
                    0
                } else {
                    it.getNumberProperty("rotate")?.toInt() ?: 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            // Rotations of 90, 270 or -90 leave a nonzero remainder and swap sides: 1920x1080
            // rotated 90 gives Size(1080, 1920).
            if (rotate % 180 == 0) {
                w = it.width.toInt()
                h = it.height.toInt()
            } else {
                w = it.height.toInt()
                h = it.width.toInt()
            }
            Size(w, h)
        }.also {
            if (it != null) {
                Log.d("FFprobeKitHelper", "getVideoSize uri:$uri, w:$w, h:$h")
            }
        }
    }

    /**
     * Calls are serialized on the object's monitor; withVideoStreamInfo re-enters it, which the
     * reentrant lock allows.
     */
    @Synchronized
    fun <T> withMediaInfo(uri: Uri, block: (MediaInformation) -> T?): T? = try {
        val inputPath = MediaPathResolver.resolvePath(uri)
        FFprobeKit.getMediaInformation(inputPath)?.mediaInformation
            ?.also { r -> Log.d("FFprobeKitHelper", "getMeidaInfo uri:$uri, inputPath:$inputPath, r:$r") }
            ?.let { block(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    @Synchronized
    fun <T> withVideoStreamInfo(uri: Uri, block: (StreamInformation) -> T?): T? = withMediaInfo(uri) { mediaInfo ->
        val stream = mediaInfo.streams?.firstOrNull { it.type.equals("video", true) } ?: return@withMediaInfo null
        block(stream)
    }
}
