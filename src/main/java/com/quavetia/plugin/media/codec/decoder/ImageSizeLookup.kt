/*
 * Function wrapper returning the VideoResolution image size for a given image path.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.VideoResolution

private class ImageSizeLookup(private val receiver: VideoResolution) : (String) -> SizeCompat {
    override fun invoke(imagePath: String) = receiver.getImageSize(imagePath)
}
