/*
 * Keeps at most one AudioTrack per media hash in a list searched linearly. Only replaceTrack adds
 * entries, and it removes any earlier entry with the same hash. hasTrack and getTrack only read
 * the list.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.AudioTrack

internal class AudioTrackPool {
    private val tracks = mutableListOf<TrackEntry>()

    fun replaceTrack(mediaHash: Int, track: AudioTrack, onReplaced: ((old: AudioTrack) -> Unit)?) {
        var old: TrackEntry? = null
        for (e in tracks) {
            if (e.mediaHash == mediaHash) {
                old = e
                break
            }
        }

        // The new entry is appended before the old one is removed, so a replaced hash moves to the
        // list end. The old AudioTrack is not released here and is simply dropped when onReplaced
        // is null.
        TrackEntry(track).apply {
            this.mediaHash = mediaHash
            tracks.add(element = this)
        }

        if (old != null) {
            tracks.remove(old)
            onReplaced?.invoke(old.audioTrack)
        }
    }

    fun hasTrack(mediaHash: Int): Boolean {
        for (e in tracks) if (e.mediaHash == mediaHash) return true
        return false
    }

    fun getTrack(mediaHash: Int): AudioTrack? {
        for (e in tracks) if (e.mediaHash == mediaHash) return e.audioTrack
        return null
    }

    class TrackEntry(val audioTrack:AudioTrack) { var mediaHash: Int? = null }
}
