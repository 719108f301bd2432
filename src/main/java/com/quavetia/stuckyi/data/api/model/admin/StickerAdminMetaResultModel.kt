/*
 * Holds one sticker package's admin metadata, derives its CDN URLs and local download directory
 * from the id, version and file names, and converts it into a StickerAdminMetaModel with readable
 * display dates. The getters recompute on every access, and toMetaModel copies the shared
 * StickerAdminMeta fields across unchanged.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import org.apache.commons.io.FileUtils

@Keep
data class StickerAdminMetaResultModel(
    val stickerCategoryStickerIds: List<Long>,
    val cdnResourceUrl: String,
    val thumbnail: String,
    val thumbnailPreview: String? = null,
    val admin: String,
    val sale: Boolean,
    val version: Int,
    override val id: Long,
    override val name: String,
    override val downloadType: StickerAdminMetaDownloadType,
    override val deviceTypes: String,
    override val encryptType: StickerAdminEncryptType,
    override val minIOSVersion: String,
    override val maxIOSVersion: String,
    override val minAndroidVersion: String,
    override val maxAndroidVersion: String,
    override val minIOSOSVersion: String? = null,
    override val minAndroidOSVersion: String? = null,
    override val startDisplayDate: String? = null,
    override val endDisplayDate: String? = null,
    override val designatedCountries: String? = null,
    override val bannedCountries: String? = null,
) : StickerAdminMeta, Serializable {
    val packageDownloadDir: String
        get() = "${AdminConst.stickerDownloadDirPath}/${id}"

    /**
     * The base URL is joined with no separator, so it must end with its own slash; for example, id
     * 12 and version 3 give "<cdnResourceUrl>12_3_plain.zip".
     */
    val packageUrl: String
        get() = "$cdnResourceUrl${id}_${version}_plain.zip"

    /**
     * A null or empty preview name yields "" rather than the bare base URL.
     */
    val thumbnailPreviewUrl: String
        get() = if (thumbnailPreview.isNullOrEmpty()) "" else "${cdnResourceUrl}${thumbnailPreview}"

    val thumbnailUrl: String
        get() = if (thumbnail.isEmpty()) "" else "${cdnResourceUrl}${thumbnail}"

    /**
     * Any earlier contents are deleted and the directory is recreated along with any missing
     * parents, so callers get an empty directory.
     */
    fun invalidatePackageDownloadDir(): File {
        val dir = File(packageDownloadDir)
        if (dir.exists()) {
            FileUtils.deleteDirectory(dir)
        }

        dir.mkdirs()
        return dir
    }

    fun toMetaModel(): StickerAdminMetaModel {
        // Display dates must be epoch-millisecond numbers as text, since toLong throws on anything
        // else; they are formatted in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val printStartDate = startDisplayDate?.let {
            dateFormat.format(startDisplayDate.toLong())
        }

        val printEndDate = endDisplayDate?.let {
            dateFormat.format(endDisplayDate.toLong())
        }

        return StickerAdminMetaModel(
            id,
            name,
            downloadType,
            deviceTypes,
            encryptType,
            minIOSVersion,
            maxIOSVersion,
            minAndroidVersion,
            maxAndroidVersion,
            minIOSOSVersion,
            minAndroidOSVersion,
            printStartDate,
            printEndDate,
            designatedCountries,
            bannedCountries,
        )
    }
}
