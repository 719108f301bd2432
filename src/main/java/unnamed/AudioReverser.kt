/*
 * Writes the audio of inputPath reversed into outFile by running ffmpeg through FFmpegKit with the
 * areverse filter and the video stream dropped. The call blocks until the session ends. cancel
 * stops the running FFmpegKit sessions.
 */
package unnamed

import android.util.Log
import java.io.File

class AudioReverser(
    private val inputPath: String
) {

    companion object {
        private val tag = javaClass.simpleName
    }

    fun reverseAudio(outFile: String): String {
        val path: File = File(outFile)

        // A stale output is removed first, since ffmpeg run without -y asks before overwriting an
        // existing file.
        if (path.exists()) {
            path.delete()
        }

        val assetsCommand = arrayOf(
            "-i", MediaPathResolver.resolveFilePath(inputPath), "-vn", "-af",
            "areverse", MediaPathResolver.resolveFileSafPath(outFile)
        )

        val session: com.arthenica.ffmpegkit.FFmpegSession =
            com.arthenica.ffmpegkit.FFmpegKit.executeWithArguments(assetsCommand)
        val returnCode = session.returnCode
        val output = session.output

        // Logs the return code and the full ffmpeg output whatever the result.
        Log.e(tag, "reverse done $returnCode, $output")
        // A failed or cancelled session leaves no usable file, so it throws instead of returning
        // the path.
        if (returnCode?.isValueSuccess != true) error("ffmpeg failed: $returnCode")

        return outFile
    }

    fun cancel() {
        com.arthenica.ffmpegkit.FFmpegKit.cancel()
    }
}
