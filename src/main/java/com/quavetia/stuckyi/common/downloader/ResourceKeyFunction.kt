/*
 * Builds a key by appending the id to StoragePaths.filterPath, without a separator.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object ResourceKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.filterPath + id
	}
}
