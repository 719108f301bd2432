package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.compat.SizeCompat

class SizeLimits {

	companion object {
		private val FULL_HD_SIZE = SizeCompat(1920, 1080)
		private val SQUARE_SIZE = SizeCompat(720, 720)

		/**
		 * 正方形画幅
		 */
		val squareSize: SizeCompat
			get() = SQUARE_SIZE

		/**
		 * FullHD 画幅
		 */
		val fullHdSize: SizeCompat
			get() = FULL_HD_SIZE

		/**
		 * Determine whether the resolution is within full hd range.
		 *
		 * @param width  resolution width
		 * @param height resolution height
		 * @return if the resolution is within full hd range
		 */
		fun fitsWithin(width: Int, height: Int): Boolean {
			// Long side is compared with long side and short with short, so 1080x1920 passes just
			// like 1920x1080.
			return maxOf(width, height) <= fullHdSize.max() && minOf(
				width,
				height
			) <= fullHdSize.min()
		}

		fun scaleToFit(
			resolution: SizeCompat,
			maxSize: SizeCompat = fullHdSize
		): SizeCompat {
			var result = resolution
			val maxOfMax = maxOf(maxSize.width, maxSize.height)
			if (maxOfMax < maxOf(resolution.width, resolution.height)) {
				// Only the long side is limited and aspect ratio kept: 3840x2160 with the default
				// limit gives scale 0.5 and 1920x1080; fractions truncate toward zero.
				val scale = maxOfMax / maxOf(resolution.width, resolution.height).toFloat()
				if (scale != 1f) {
					result = SizeCompat(
						(result.width * scale).toInt(),
						(result.height * scale).toInt()
					)
				}
			}
			return result
		}
	}

}
