/*
 * Declares the fields shared by admin sticker metadata: the display window, country and device
 * targeting, app and OS version bounds, and the download and encryption types.
 */
package com.quavetia.stuckyi.data.api.model.admin

interface StickerAdminMeta {
	val id: Long
	val name: String
	val startDisplayDate: String?
	val endDisplayDate: String?
	val designatedCountries: String?
	val deviceTypes: String

	val bannedCountries: String?
	val minAndroidOSVersion: String?
	val minIOSOSVersion: String?

	val minIOSVersion: String
	val maxIOSVersion: String
	val minAndroidVersion: String
	val maxAndroidVersion: String
	val downloadType: StickerAdminMetaDownloadType
	val encryptType: StickerAdminEncryptType
}
