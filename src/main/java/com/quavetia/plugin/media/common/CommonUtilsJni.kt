package com.quavetia.plugin.media.common

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * Pixel helpers for bitmaps.
 */
object CommonUtilsJni {

    /**
     * Copies the bitmap's pixels into dst as R, G, B, A bytes, row after row (an ARGB_8888
     * bitmap's memory order); dst must hold width * height * 4 bytes.
     */
    fun getRGBAFromBitmap(bitmap: Bitmap, dst: ByteArray) {
        val source = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        source.copyPixelsToBuffer(ByteBuffer.wrap(dst))
        if (source !== bitmap) source.recycle()
    }
}
