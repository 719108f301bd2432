/*
 * Builds a path by appending the id to StoragePaths.bridgePath, without a separator.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object PrefixedIdFunction {

	operator fun invoke(id: Long): String {
		return StoragePaths.bridgePath + id
	}
}
