/*
 * Concatenates cdnPrefix and file as they are, so the prefix must supply any trailing slash.
 */
package com.quavetia.stuckyi.common.downloader

object JoinUrlFunction {

	operator fun invoke(cdnPrefix: String, file: String): String {
		return cdnPrefix + file
	}
}
