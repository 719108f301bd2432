/*
 * Builds cdnPrefix + "cover/template/id/id_version.zip"; id 7 and version 2 give
 * "cover/template/7/7_2.zip".
 */
package com.quavetia.stuckyi.common.downloader

object CoverTemplatePathFunction {

	operator fun invoke(
		cdnPrefix: String,
		id: Long,
		version: Long
	): String {
		return cdnPrefix + "cover/template/" + id + "/" + id + "_" + version + ".zip"
	}
}
