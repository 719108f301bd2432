package com.quavetia.plugin.media.codec.common

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

/**
 * Checks a video file written by the app (a reversed clip) before it is used.
 */
object VideoFileChecker {
    /**
     * True when the file at [path] is no usable video: missing, empty, unreadable, or without a
     * video track.
     */
    fun isInvalid(path: String): Boolean {
        val file = File(path)
        if (!file.exists() || file.length() == 0L) {
            return true
        }
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            (0 until extractor.trackCount).none {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
        } catch (e: Exception) {
            true
        } finally {
            extractor.release()
        }
    }
}
