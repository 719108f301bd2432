/*
 * Builds the template record sent on upload. It turns the numeric inputs into strings and fills
 * fixed defaults for the display window, device types, countries and version limits.
 */
package com.quavetia.stuckyi.template.data

import androidx.annotation.Keep

@Keep
class TemplateUploadModel(
    id: Long,
    title: String,
    duration: Long,
    mediaCount: Int,
    adminName: String,
    nickName: String,
    startDisplayDate: String,
    version: String,
) {
    var id: Long = id
    var name: String = title
    /**
     * Duration and media count are stored as decimal strings; e.g. 15000 becomes "15000".
     */
    var duration: String = duration.toString()
    /**
     * The title is stored twice: as name and as a single localized entry under lang "all".
     */
    var localizedNames: Array<LocalizedName> = arrayOf(LocalizedName("all", title))

    var likeCount = "0"
    var mediaCount: String = mediaCount.toString()
    var adminName: String = adminName
    var nickname: String = nickName
    var startDisplayDate: String = startDisplayDate
    var endDisplayDate: String = "2100-01-01 00:00:00"

    var deviceTypes = "IOS ANDROID"

    var designatedCountries = "ALL"
    var bannedCountries = ""

    /**
     * The one version argument sets both the Android and the iOS minimum, while both maximums are
     * fixed.
     */
    var minAndroidVersion: String = version
    var maxAndroidVersion: String = "10.0.0"
    var minIOSVersion: String = version
    var maxIOSVersion: String = "10.0.0"
}
