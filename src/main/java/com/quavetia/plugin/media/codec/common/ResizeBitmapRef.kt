/*
 * Exposes VideoResolution.getResizedBitmap as a Uri-to-Bitmap function, returning its possibly
 * null result unchanged.
 */
package com.quavetia.plugin.media.codec.common

import android.graphics.Bitmap
import android.net.Uri
import com.quavetia.plugin.media.model.VideoResolution

internal class ResizeBitmapRef(private val resolution: VideoResolution): (Uri) -> Bitmap? {
    override fun invoke(path: Uri): Bitmap? = resolution.getResizedBitmap(path)
}
