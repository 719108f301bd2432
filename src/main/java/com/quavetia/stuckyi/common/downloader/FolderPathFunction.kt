/*
 * Appends folderName directly to StoragePaths.expressionPath; no separator is inserted between
 * them.
 */
package com.quavetia.stuckyi.common.downloader

import unnamed.StoragePaths

object FolderPathFunction {

	operator fun invoke(folderName: String): String {
		return StoragePaths.expressionPath + folderName
	}
}
