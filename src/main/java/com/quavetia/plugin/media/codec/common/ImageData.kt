package com.quavetia.plugin.media.codec.common

import android.graphics.Bitmap
import unnamed.GlUtil

data class ImageData(
	private val bitmap: Bitmap? = null,
	private var textureId: Int = -1
) {
	/**
	 * Uploads the bitmap once; -1 means no texture exists yet.
	 */
	fun uploadTexture(): Int {
		if (textureId == -1) {
			bitmap?.let {
				// Without a bitmap the id stays -1 and later calls try again.
				textureId = GlUtil.loadTexture(it, -1, true)
			}

		}
		return textureId
	}

	fun getTextureId(): Int {
		return textureId
	}


}
