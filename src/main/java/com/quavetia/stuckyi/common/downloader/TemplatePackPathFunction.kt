/*
 * Builds cdnPrefix + "template/id/id_version.zip"; id 4 and version 2 give "template/4/4_2.zip".
 */
package com.quavetia.stuckyi.common.downloader

object TemplatePackPathFunction {

	operator fun invoke(
		cdnPrefix: String,
		id: Long,
		version: Long
	): String {
		return cdnPrefix + "template/" + id + "/" + id + "_" + version + ".zip"
	}
}
