/*
 * Builds a key by appending the id's decimal digits to StoragePaths.stylePath.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object FontKeyFunction {

	operator fun invoke(id: Long, version: Long): String {
		return StoragePaths.stylePath + id
	}
}
