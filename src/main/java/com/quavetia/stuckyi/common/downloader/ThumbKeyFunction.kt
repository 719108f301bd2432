/*
 * Builds a key by appending the id to StoragePaths.templatePath, without a separator.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object ThumbKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.templatePath + id
	}
}
