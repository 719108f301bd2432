/*
 * Builds a key by appending the id to StoragePaths.coverPath, without a separator.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object TemplateKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.coverPath + id
	}
}
