/*
 * Formats cdnPrefix + "sticker/id/id_version.zip" under Locale.US; id 12 and version 3 give
 * "sticker/12/12_3.zip".
 */
package com.quavetia.stuckyi.common.downloader

import java.util.Locale

object StickerPathFunction {

	operator fun invoke(cdnPrefix: String, id: Long, version: Long): String {
		return String.format(
			Locale.US,
			"%ssticker/%s/%s_%d.zip",
			cdnPrefix,
			id.toString(),
			id,
			version
		)
	}
}
