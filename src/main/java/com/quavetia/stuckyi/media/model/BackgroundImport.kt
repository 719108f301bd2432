/*
 * Describes an image background, which may be a locally imported image, a server image or the
 * import button, and turns its file into a GL texture on demand. Construction, updateFilePath and
 * resetTextureId read the image's width, height and rotation from the path through
 * VideoResolution. getTextureId decodes the file and uploads it only when needed, and a
 * shouldReload flag set by updateFilePath makes the next call rebuild the texture. equals compares
 * type and filePath, while id, and hashCode through it, is chosen by importType. The companion
 * builds CDN URLs for server backgrounds.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.VideoResolution

import unnamed.FieldTypeMarker
import unnamed.GlUtil

@Keep
data class BackgroundImport(
    override val type: BackgroundType = BackgroundType.IMPORT,
    var filePath: String,
    val serverId: Int = -1
) : BackgroundData {
    var localItemMatchingKey: String? = null
    var categoryId: Long = 1
    /**
     * Set by updateFilePath and cleared by getTextureId as soon as it starts rebuilding the
     * texture.
     */
    private var shouldReload = false
    var isLoading: Boolean = false
    var isDownloaded: Boolean = false

    @FieldTypeMarker private var textureId: Int = -1
    /**
     * Width and height stay 1 and rotation stays 0 when the object is built with an empty path.
     */
    var width = 1
    var height = 1
    var thumbnail = ""
    var source = ""
    var version = -1

    var name = ""
    var importType: ImportType = ImportType.IMPORT_BTN
    var rotation = 0

    init {
        if (filePath.isNotEmpty()) {
            val resolution = VideoResolution(filePath, mediaType = MediaItemType.IMAGE)
            width = resolution.resolution.width
            height = resolution.resolution.height
            rotation = resolution.srcRotation.rotation
        }
    }

    public fun clearTextureId() {
        // Nothing is deleted when no texture was made; otherwise the texture is freed and
        // resetTextureId re-reads the dimensions from the current path.
        if (textureId == -1) {
            return
        }
        OpenGlUtils.deleteTexture(textureId)
        resetTextureId()
    }

    /**
     * The new instance re-reads its dimensions in init, and importType is carried over so the copy
     * keeps the same id; name, thumbnail, version and the other mutable fields revert to their
     * defaults.
     */
    override fun copy(): BackgroundData {
        val bi  = BackgroundImport(
            type,
            filePath,
            serverId
        )
        bi.importType = importType
        return bi
    }

    override fun equals(other: Any?): Boolean {
        return if (other is BackgroundImport) {
            other.type == type && other.filePath == filePath
        } else {
            false
        }
    }

    override val id: Int
        get() {
            // IMPORTED_IMAGE hashes the path, SERVER_IMAGE uses serverId and IMPORT_BTN always
            // gives 0; for example a server image with serverId 42 has id 42 whatever its
            // filePath.
            return when (importType) {
                ImportType.IMPORTED_IMAGE -> {
                    filePath.hashCode()
                }
                ImportType.SERVER_IMAGE -> {
                    serverId
                }
                ImportType.IMPORT_BTN -> {
                    0
                }
                else -> {
                    importType = ImportType.IMPORTED_IMAGE
                    filePath.hashCode()
                }
            }
        }

    // 텍스처가 없거나 파일 경로가 바뀌었으면 이미지를 다시 읽어 텍스처를 만듦
    public fun getTextureId(): Int {
        // Both -1 and 0 count as having no texture, and a pending reload forces a rebuild as well.
        if (textureId == -1 || textureId == 0 || shouldReload == true) {
            shouldReload = false
            // The old texture is deleted before decoding; if decodeSampledFile returns null,
            // textureId stays -1 and the next call tries again.
            GlUtil.deleteTexture(textureId)
            textureId = -1
            ImageUtils.decodeSampledFile(this.filePath)?.let { bitmap ->
                textureId = GlUtil.loadTexture(bitmap, -1, true)
            }
        }

        return textureId
    }

    fun resetTextureId() {
        textureId = -1
        val resolution = VideoResolution(filePath, mediaType = MediaItemType.IMAGE)
        width = resolution.resolution.width
        height = resolution.resolution.height
        rotation = resolution.srcRotation.rotation
    }

    override fun hashCode(): Int {
        return id
    }

    fun isDrawable(): Boolean {
        // True for any non-empty path, without checking that the file exists.
        return 0 < filePath.length
    }

    /**
     * filePath 다시 체크하고, shouldReload.
     * @param   filePath 새로운 파일 경로
     */
    fun updateFilePath(filePath: String) {
        // An empty path is ignored and leaves the old path, size and texture in place; otherwise
        // the old texture stays until the next getTextureId sees shouldReload and replaces it.
        if(0 < filePath.length) {
            this.filePath = filePath
            val resolution = VideoResolution(filePath, mediaType = MediaItemType.IMAGE)
            width = resolution.resolution.width
            height = resolution.resolution.height
            rotation = resolution.srcRotation.rotation
            shouldReload = true
        }
    }

    override fun toString(): String {
        return "BackgroundImport(" +
                "type=$type, " +
                "filePath=$filePath, " +
                "serverId=$serverId)"
    }

    enum class ImportType {
        IMPORT_BTN,
        IMPORTED_IMAGE,
        SERVER_IMAGE
    }

    companion object CdnUrlBuilder {
        public fun buildVersionedUrl(
            cdnPrefix : String,
            id: Int,
            version: Int,
            filePath: String
        ): String {
            // cdnPrefix is joined directly, so it must end with a separator; for example prefix
            // "p/", id 7, version 3 and file "a.png" give "p/background/7/3/a.png".
            return "${cdnPrefix}background/$id/$version/$filePath"
        }

        public fun buildUrl(
            cdnPrefix : String,
            id: Int,
            filePath: String
        ): String {
            // Same as the versioned form without the version segment, giving
            // "p/background/7/a.png" for the example above.
            return "${cdnPrefix}background/$id/$filePath"
        }
    }
}
