/*
 * Writes the bytes of a GifDrawable's ByteBuffer to a file path, creating the parent folders and
 * the file first. It returns destPath on success. It returns an empty string for a null drawable,
 * a file that could not be created, or an IOException while writing.
 */
package com.quavetia.plugin.media.codec.common

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import com.bumptech.glide.load.resource.gif.GifDrawable

object BufferFileWriter {
	fun saveToFile(encodedBuffer: GifDrawable?, destPath: String): String {
		if (encodedBuffer == null) {
			return ""
		}
		val buffer: ByteBuffer
		val fileOutputStream: FileOutputStream
		val localFile = File(destPath)
		try {
			if (!localFile.parentFile.exists()) {
				localFile.parentFile.mkdirs()
			}
			localFile.createNewFile()
		} catch (e: IOException) {
			e.printStackTrace()
		}
		if (localFile.exists()) {
			try {
				buffer = encodedBuffer.buffer
				fileOutputStream = FileOutputStream(localFile)
				// Sized by capacity, so every byte from index 0 is written whatever the buffer's
				// position or limit.
				val bytes = ByteArray(buffer.capacity())
				// Read the whole buffer through a duplicate so the original position is untouched
				val duplicate = (buffer.duplicate() as Buffer).clear() as ByteBuffer
				duplicate[bytes]
				try {
					fileOutputStream.write(bytes, 0, bytes.size)
				} finally {
					fileOutputStream.close()
				}
			} catch (e: IOException) {
				e.printStackTrace()
				return ""
			}
			return destPath
		}
		return ""
	}
}
