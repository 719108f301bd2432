/*
 * Holds one audio track's metadata and turns its millisecond duration into zero-padded "MM:SS"
 * text. Equality and hashing use all seven properties, including the mutable cover path and album
 * URI, so changing either of those changes the result of both. The alias properties return the
 * same values under other names.
 */
package com.quavetia.stuckyi.presentation.audio

import android.net.Uri
import java.util.Locale

class AudioTrackInfo(
    val title: String,
    val path: String,
    val duration: Long,
    albumCoverPath: String?,
    val artist: String?,
    albumUri: Uri? = null,
    val albumId: Long? = null
) {
    var albumCoverPath = albumCoverPath
    var albumUri: Uri? = albumUri

    val formattedDuration: String
        get() {
            // Round to the nearest second before splitting into minutes and seconds
            val totalSeconds = (duration + 500) / 1000
            // The sum is rounded to the nearest second: 61500 ms gives (61500 + 500) / 1000 = 62
            // s, which is 1 minute and 2 seconds, so "01:02".
            val minutes = (totalSeconds / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()
            // Locale.US keeps the digits ASCII on every device. Minutes are not capped at 59, so
            // 3600 s is shown as "60:00".
            return String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }

    override fun toString(): String {
        return "$title $path $duration"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioTrackInfo) return false

        if (title != other.title) return false
        if (path != other.path) return false
        if (duration != other.duration) return false
        if (albumCoverPath != other.albumCoverPath) return false
        if (artist != other.artist) return false
        if (albumUri != other.albumUri) return false
        if (albumId != other.albumId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (albumCoverPath?.hashCode() ?: 0)
        result = 31 * result + (artist?.hashCode() ?: 0)
        result = 31 * result + (albumUri?.hashCode() ?: 0)
        result = 31 * result + (albumId?.hashCode() ?: 0)
        return result
    }

    /** The names the audio rows read these under. */
    val filePath: String
        get() = path

    val thumbnailPath: String?
        get() = albumCoverPath

    /**
     * Reads and writes the same stored value as albumUri, so setting it also changes equals and
     * hashCode.
     */
    var contentUri: Uri?
        get() = albumUri
        set(value) {
            albumUri = value
        }

    val durationText: String
        get() = formattedDuration
}
