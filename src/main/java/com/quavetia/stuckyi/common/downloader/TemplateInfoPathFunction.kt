/*
 * Builds cdnPrefix + "template/id/id_version_info.zip"; id 4 and version 2 give
 * "template/4/4_2_info.zip".
 */
package com.quavetia.stuckyi.common.downloader

object TemplateInfoPathFunction {

	operator fun invoke(
		cdnPrefix: String,
		id: Long,
		version: Long
	): String {
		return cdnPrefix + "template/" + id + "/" + id + "_" + version + "_info" + ".zip"
	}
}
