/*
 * Appends the id to StoragePaths.stickerPath with no separator; id 9 gives stickerPath + "9".
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object EntryKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.stickerPath + id
	}
}
