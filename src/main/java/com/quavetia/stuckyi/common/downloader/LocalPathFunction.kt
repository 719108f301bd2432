/*
 * Delegates to StoragePaths.stickerFilePath, passing the id and version unchanged.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object LocalPathFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.stickerFilePath(id, version)
	}
}
