/*
 * Generates silent audio: start sets the start and end positions and a 2048-byte output array,
 * then each drain advances the position by a fixed step and returns that array zeroed with the new
 * position, until the position passes the end; setStopped clears the state so later drains yield
 * null.
 */
package com.quavetia.plugin.media.audio.converter

internal class AudioChunkSource: AudioSource {
    private var output: ByteArray? = null

    private var position = 0.0
    private var step = 23219.954545464
    override var buffer: ByteArray? = null
    override var isDone = false
    override val key: Int
        get() = -1

    override fun setStopped(force: Boolean) {
        isDone = true
        output = null
        buffer = null
        position = 0.0
        startTime = 0L
        time = 0L
        step = 0.0
    }

    private var startTime: Long = 0L
    private var time: Long = 0L
    private val bufferSize: Int = 2048

    override fun start(
        startOffset: Long,
        duration: Long,
        loop: Boolean,
        looff: Boolean,
        loopStart: Long,
        loopEnd: Long,
        fadeOut: Long
    ) {
        // The start and end times are the given ones (the second argument is the end time, as
        // AudioSource names it); the position restarts at the start.
        isDone = false
        startTime = startOffset
        time = duration
        position = startTime.toDouble()
        step = 5.208333333333333 * bufferSize
        output = ByteArray(2048)
    }

    override fun drain(
        callback: ((Boolean) -> Unit)?
    ): Pair< ByteArray, Long>? {
        // Advancing before the check stamps the first chunk one step past the start, e.g. start 0
        // gives about 10666.
        position += step

        if (position > time) {
            return null
        }

        // The same array is returned on every call, so a caller must use it before draining again.
        return output?.let { buffer ->
            for (index in 0 until bufferSize) {
                buffer[index] = 0
            }

            Pair(buffer, position.toLong())
        }
    }
}
