/*
 * Holds one audio chunk: its bytes, timestamp and format numbers plus speed, volume, fade and pan
 * settings; only writeBuffer sets the bytes.
 */
package com.quavetia.plugin.media.codec.common

import unnamed.ByteArrayCache

/**
 * 音频块
 */
class AudioChunk {
	var buffer: ByteArray? = null
		private set
	var timestamp: Long = 0
	var sampleRate: Int = 0
	var frameSize: Int = 0
	var sequence: Int = 0
	var metadata: ByteArray? = null
	var speed: Double = 1.0
	var volume: Double = 1.0
	var fadeMode: FadeMode = FadeMode.NONE
	var pan: Double = 1.0
	var label: String = ""

	enum class FadeMode {
		NONE,
		FADE_IN,
		FADE_OUT
	}

	fun writeBuffer(buf: ByteArray, timestamp: Long) {
		this.timestamp = timestamp
		// A 1024-byte buffer refilled with 1024 bytes is reused, while 2048 bytes releases it to
		// ByteArrayCache and obtains a new one of that size.
		this.buffer = this.buffer?.let {
			if (it.size == buf.size) {
				it
			} else {
				ByteArrayCache.release(it)
				ByteArrayCache.obtain(buf.size)
			}
		} ?: ByteArrayCache.obtain(buf.size)

		System.arraycopy(buf, 0, this.buffer, 0, buf.size)
	}
}
