/*
 * Wraps FFmpegKit to rewrite video files: it moves the moov atom forward for fast start, scales to
 * a given width, and cuts a time range with stream copy. Each method builds an argument array,
 * with the input resolved by MediaPathResolver.resolveFilePath and the output by
 * resolveFileSafPath, and runs it synchronously. It then logs the return code and output of
 * FFmpegKitConfig's last session. The running flag is raised only around the blocking call, so
 * cancel(), called from another thread, acts only while a command is in progress. Cut points are
 * written by formatTimestamp.
 */
package unnamed

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegKit
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class FFmpegVideoProcessor {

    companion object {
        private val TAG = FFmpegVideoProcessor::class.simpleName
    }

    /**
     * This is atomic because cancel() reads it from any thread; it is true only while
     * executeWithArguments is blocking.
     */
    private val running = AtomicBoolean()

    /**
     * FFmpegKit.cancel() is called only while running is set, that is, between the set(true) and set(false)
     * around a command.
     */
    fun cancel() {
        if (running.get()) {
            FFmpegKit.cancel()
        }
    }

    /**
     * Writes microseconds as MM:SS.ffffff, with an HH: prefix only from one hour up. For example,
     * 3_723_500_000 gives 3723 s, 62 min, 1 h and a remainder of 500000, so "01:02:03.500000",
     * while 90_000_000 gives "01:30.000000".
     */
    private fun formatTimestamp(timeUs: Long): String {
        val timeMs = timeUs / 1000
        // This is the remainder below one whole second, 0 to 999999, printed as the six-digit
        // fraction.
        val microSeconds = timeUs % 1000000
        val seconds = timeMs / 1000
        val minutes = seconds / 60
        val hours = if (minutes >= 60) minutes / 60 else null
        val minutesAvailable: Int = (minutes % 60).toInt()
        val secondsAvailable = (seconds % 60).toInt()
        val formattedMinutes = String.format(Locale.US, "%02d", minutesAvailable)
        val formattedSeconds = String.format(Locale.US, "%02d", secondsAvailable)
        // the fraction is padded so that it is read as microseconds
        val formattedMicroSeconds = String.format(Locale.US, "%06d", microSeconds)
        return if (hours != null) {
            val formattedHours = String.format(Locale.US, "%02d", hours.toInt())
            "$formattedHours:$formattedMinutes:$formattedSeconds.$formattedMicroSeconds"
        } else {
            "$formattedMinutes:$formattedSeconds.$formattedMicroSeconds"
        }
    }

    fun addMoov(inputFilePath: String, outputFilePath: String) {
        // ffmpeg -i input.mp4 -vcodec copy -acodec copy -movflags faststart output.mp4
        val commend = arrayOf(
            "-i",
            MediaPathResolver.resolveFilePath(inputFilePath),
            "-vcodec",
            "copy",
            "-acodec",
            "copy",
            "-movflags",
            "faststart",
            MediaPathResolver.resolveFileSafPath(outputFilePath)
        )
        running.set(true)
        FFmpegKit.executeWithArguments(commend)
        running.set(false)
        // The blocking run has finished by this point, so the last session is read only for
        // logging; no result is checked or returned.
        FFmpegKitConfig.getLastSession().run {
            val output = returnCode
            val error = this.output
            Log.e(TAG, "commend: $commend \naddMoov done $output, $error")
        }
    }

    fun resize(inputFilePath: String, outputFilePath: String, width: Int) {
        //ffmpeg -i input.mp4 -vf "scale=330:-1" output.mp4
        val commend = arrayOf(
            "-i",
            MediaPathResolver.resolveFilePath(inputFilePath),
            "-vf",
            "scale=$width:-1",
            MediaPathResolver.resolveFileSafPath(outputFilePath)
        )
        running.set(true)
        FFmpegKit.executeWithArguments(commend)
        running.set(false)
        FFmpegKitConfig.getLastSession().run {
            val output = returnCode
            val error = this.output
            Log.e(TAG, "commend: $commend \nresize done $output, $error")
        }
    }

    fun trim(
        inputFilePath: String,
        outputFilePath: String,
        seekTimeUs: Long,
        clipStartTimeMs: Long,
        clipEndTimeMs: Long
    ): String {
        // The cut ends one second after clipStartTimeMs, or at clipEndTimeMs if the clip is
        // shorter. For example, start 5000 and end 5600 give diffTime 600 and -to 00:05.600000.
        var diffTime = 1000L
        if (clipStartTimeMs + diffTime >= clipEndTimeMs) {
            diffTime = clipEndTimeMs - clipStartTimeMs
        }
        // The start comes from seekTimeUs in microseconds, while the clip bounds are milliseconds
        // scaled by 1000 before formatting.
        val commend = arrayOf(
            "-i",
            MediaPathResolver.resolveFilePath(inputFilePath),
            "-ss",
            formatTimestamp(seekTimeUs),
            "-to",
            formatTimestamp((clipStartTimeMs + diffTime) * 1000),
            "-c",
            "copy",
            MediaPathResolver.resolveFileSafPath(outputFilePath)
        )
        running.set(true)
        FFmpegKit.executeWithArguments(commend)
        running.set(false)
        FFmpegKitConfig.getLastSession().run {
            val output = returnCode
            val error = this.output
            Log.e(TAG, "commend: $commend \ntrim done $output, $error")
        }
        // Returns outputFilePath whatever the command's return code.
        return outputFilePath
    }

    /**
     * Copies the part of srcPath from startUs to endUs into dstPath without re-encoding; the end is
     * kept within the source's duration.
     */
    fun trimRange(srcPath: String, dstPath: String, startUs: Long, endUs: Long, originalDurationUs: Long): String {
        val commend = arrayOf(
            "-i",
            MediaPathResolver.resolveFilePath(srcPath),
            "-ss",
            formatTimestamp(startUs),
            "-to",
            formatTimestamp(minOf(endUs, originalDurationUs)),
            "-c",
            "copy",
            MediaPathResolver.resolveFileSafPath(dstPath)
        )
        running.set(true)
        FFmpegKit.executeWithArguments(commend)
        running.set(false)
        FFmpegKitConfig.getLastSession().run {
            Log.e(TAG, "commend: $commend \ntrim done $returnCode, $output")
        }
        return dstPath
    }
}
