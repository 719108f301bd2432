/*
 * Builds a bridge file URL; prefix "p/", id 5, file "a.png" gives "p/bridge/5/a.png".
 */
package com.quavetia.stuckyi.common.downloader

object BridgePathFunction {

	operator fun invoke(
		cdnPrefix: String,
		id: Long,
		version: Long,
		file: String
	): String {
		return cdnPrefix + "bridge/" + id + "/" + file
	}
}
