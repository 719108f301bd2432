package unnamed

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit

class FfmpegAudioEditor constructor() {
    companion object {
        private val TAG = FfmpegAudioEditor::class.simpleName
    }

    fun cancelAll() {
        // FFmpegKit.cancel() with no session id cancels every running session, not just those
        // started here.
        FFmpegKit.cancel()
    }

    /**
     * Run FFmpeg on an input file and save the result to the given output path.
     *
     * @param filePath Input audio file path
     * @param outputFilePath Output file path
     * @return outputFilePath
     */
    fun reverseAudio(filePath: String, outputFilePath: String): String {
        // The arguments only read the input and write the output, with the format following from
        // the output path. -y overwrites an existing file.
        val command = arrayOf(
            "-y",
            "-i", MediaPathResolver.resolveFilePath(filePath),
            MediaPathResolver.resolveFileSafPath(outputFilePath)
        )
        // Each array element is passed as a single argument
        // without parsing.
        val session = FFmpegKit.executeWithArguments(command)
        val state = session.state
        val stateStr = session.output
        Log.e(TAG, "commend: $command \nreverse done $state, $stateStr")
        // A failed or cancelled session leaves no usable file, so it throws instead of returning
        // the path.
        if (session.returnCode?.isValueSuccess != true) error("ffmpeg failed: $state, ${session.returnCode}")
        return outputFilePath
    }

    /**
     * Trim and encode audio with specified start time and duration.
     *
     * @param filePath Input audio file path
     * @param outputFilePath Output file path
     * @param startTime Start time in milliseconds
     * @param duration Duration in milliseconds
     * @return outputFilePath
     */
    fun trimAndEncodeAudio(
        filePath: String,
        outputFilePath: String,
        startTime: Long,
        duration: Long
    ): String {
        // Milliseconds become seconds, e.g. startTime 1500 and duration 30000 give "-ss 1.5 -t
        // 30.0". Because -ss comes before -i, the seek applies to the input. libshine encodes MP3
        // at 32 kbps.
        val command = arrayOf(
            "-ss", (startTime / 1000.0f).toString(), "-t", (duration / 1000.0f).toString(), "-i",
            MediaPathResolver.resolveFilePath(filePath), "-acodec", "libshine", "-b:a", "32k",
            MediaPathResolver.resolveFileSafPath(outputFilePath)
        )
        // Each array element is passed as a single argument without parsing.
        val session = FFmpegKit.executeWithArguments(command)
        val state = session.state
        val stateStr = session.output
        Log.e(TAG, "commend: $command \nreverse done $state, $stateStr")
        if (session.returnCode?.isValueSuccess != true) error("ffmpeg failed: $state, ${session.returnCode}")
        return outputFilePath
    }
}
