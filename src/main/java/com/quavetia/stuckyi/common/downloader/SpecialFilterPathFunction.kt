/*
 * Builds cdnPrefix + "specialFilter/id/id_version.zip"; id 3 and version 1 give
 * "specialFilter/3/3_1.zip".
 */
package com.quavetia.stuckyi.common.downloader

object SpecialFilterPathFunction {

	operator fun invoke(
		cdnPrefix: String,
		id: Long,
		version: Long
	): String {
		return cdnPrefix + "specialFilter/" + id + "/" + id + "_" + version + ".zip"
	}
}
