/*
 * Function wrapper returning VideoResolution's resized bitmap for an image path, possibly null.
 */
package com.quavetia.plugin.media.codec.decoder

import android.graphics.Bitmap
import com.quavetia.plugin.media.model.VideoResolution

private class ResizedBitmapLookup(private val receiver: VideoResolution) : (String) -> Bitmap? {
    override fun invoke(imagePath: String) = receiver.getResizedBitmap(imagePath)
}
