/*
 * Delegates to StoragePaths.filterV2FilePath, passing the id and version unchanged.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object StickerKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.filterV2FilePath(id, version)
	}
}
