/*
 * Reads the current GL framebuffer into a Bitmap of the size given at construction and passes it
 * to the stored callback. sendBitmap must run on a thread where the GL context to be read is
 * current.
 */
package com.linecorp.kuru

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BitmapRequest(private val w: Int, private val h: Int, private val callback: (Bitmap) -> Unit) {

    private fun frameBufferToBitmap(w: Int, h: Int): Bitmap {
        // Four bytes per RGBA pixel, so 100x50 needs 20000 bytes.
        val bytes = ByteBuffer.allocateDirect(w * h * 4)
        bytes.order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bytes)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(bytes)
        // GL rows start at the bottom, so flip the image vertically
        val matrix = Matrix().also {
            it.postRotate(180F)
            it.preScale(-1F, 1F)
        }
        val bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false)
        // The matrix is not the identity, so createBitmap returned a separate copy and the
        // unflipped source can be freed.
        bitmap.recycle()
        return bmp
    }

    fun sendBitmap() {
        this.callback(frameBufferToBitmap(this.w, this.h))
    }
}
