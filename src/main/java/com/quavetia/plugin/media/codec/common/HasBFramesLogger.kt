/*
 * Reads a video stream's has_b_frames count into a shared Ref and logs it, returning the log
 * call's result.
 */
package com.quavetia.plugin.media.codec.common

import android.util.Log
import com.arthenica.ffmpegkit.StreamInformation
import kotlin.jvm.internal.Ref

internal class HasBFramesLogger(
    private val hasBFrames: Ref.ObjectRef<Int?>
): (StreamInformation) -> Int {
    override fun invoke(videoStreamInfo: StreamInformation): Int {
        hasBFrames.element = try {
            // The value is narrowed from Long to Int; a missing property gives null through the
            // safe calls, and any exception also stores null.
            videoStreamInfo.getNumberProperty("has_b_frames")?.toLong()?.toInt()
        } catch (ex: Exception) {
            null
        }
        return Log.d(MediaNormalizer.LOG_TAG, "hasBframes number:${hasBFrames.element}")
    }
}
