/*
 * Builds the app's folder and file paths by joining strings onto three roots: a storage root, an
 * external root and the app files folder. Most values are fixed when the object is first used.
 * stickerPath and stickerTempPath are getters, checked again on each read. The lookup helpers list
 * a folder named by id and take its first entry, and they return an empty string or null when that
 * folder is missing or empty.
 */
package unnamed

import android.os.Environment
import android.text.TextUtils
import java.io.File

object StoragePaths {
    /**
     * Each root ends in "/", so the subpaths below are joined with no extra separator.
     */
    private val rootPath = "${StorageRoots.root.absolutePath}/"
    private val externalRootPath = "${StorageRoots.externalRoot.absolutePath}/"
    private val appFilesRootPath = "${AppFilesDir.get().absolutePath}/"
    val fontsPath = "${rootPath}fonts/"
    /**
     * Unlike most folder paths here, this one has no trailing slash.
     */
    val segPath = "${rootPath}seg"
    val filterPath = "${rootPath}filter/"
    private val filterV2Path = "${rootPath}filterv2/"
    val backgroundPath = "${rootPath}background/"
    private val resourcesPath = "${rootPath}resources/"
    val musicPath = "${rootPath}music/"
    val ttsPath = "${rootPath}tts/"
    val licensePath = "${rootPath}license/"
    val contentModelPath = "${rootPath}contentModel/"
    val resourceModelPath = "${rootPath}resourceModel/"
    private val appFilesDirPath = "${appFilesRootPath}"
    private val thumbnailPath = "${rootPath}thumbnail/"
    val stickerThumbPath = "${thumbnailPath}sticker/"
    val filterThumbPath = "${thumbnailPath}filter/"
    private val thumbnailBackgroundPath = "${thumbnailPath}background/"
    val audioThumbPath = "${thumbnailPath}audio/"
    private val thumbnailTemplatePath = "${thumbnailPath}template/"
    val expressionThumbPath = "${thumbnailPath}expression/"
    val pngSuffix = ".png"
    val gifSuffix = ".gif"
    val emptyPngPath = "${rootPath}empty.png"
    val templatePath = "${rootPath}template/"
    val coverPath = "${rootPath}cover/"
    val templatePreviewPath = "${rootPath}template/preview/"
    val expressionPath = "${rootPath}expression/"
    val bridgePath = "${rootPath}bridge/"
    val stylePath = "${rootPath}style/"
    val systemFontsPath = "/system/fonts/"
    val projectTrimDbPath = "${externalRootPath}/db/projectTrim/"
    val projectCoverDbPath = "${externalRootPath}/db/projectCover/"
    private val storePath = "${appFilesDirPath}store/"
    val filterCachePath = "${storePath}filterCache/"
    val groupCachePath = "${storePath}groupCache/"
    val tempZipName = "temp.zip"
    /**
     * 30 * 1000 * 1000 = 30,000,000; largeLimit is 40,000,000.
     */
    val smallLimit = 30 * 1000 * 1000L
    val largeLimit = 40 * 1000 * 1000L
    /**
     * Both sticker getters point to the same external folder when isAppTool is set.
     */
    val stickerTempPath: String
        get() = if (BuildFlavor.isAppTool) {
            Environment.getExternalStorageDirectory().getPath() + "/stuckyi_temp/"
        } else {
            "${rootPath}stickerv2/"
        }
    val stickerPath: String
        get() = if (BuildFlavor.isAppTool) {
            Environment.getExternalStorageDirectory().getPath() + "/stuckyi_temp/"
        } else {
            "${rootPath}sticker/"
        }
    fun firstStickerFilePath(id: Long): String {
        // listFiles gives null when the path is not a readable folder. Its order is not defined,
        // so "first" means whichever entry the file system lists first.
        return File(stickerTempPath + id).listFiles()?.firstOrNull()?.absolutePath ?: ""
    }
    fun stickerFilePath(folderId: Long, fileId: Long): String {
        return stickerTempPath + folderId + "/" + fileId
    }
    private val protectedIds = listOf(84753L, 84768L, 84769L)
    /**
     * Checks membership in the fixed list of three ids above.
     */
    fun isProtectedId(id: Long): Boolean {
        return protectedIds.contains(id)
    }
    fun findFilterV2Id(id: Long): Long? {
        // Returns the first entry's name as an id only when it holds nothing but digits, and null
        // otherwise.
        return File(filterV2Path + id).listFiles()?.firstOrNull()?.let { folder ->
            if (TextUtils.isDigitsOnly(folder.name)) folder.name.toLong() else null
        }
    }
    fun findStickerId(id: Long): Long? {
        return File(stickerTempPath + id).listFiles()?.firstOrNull()?.let { folder ->
            if (TextUtils.isDigitsOnly(folder.name)) folder.name.toLong() else null
        }
    }
    fun firstFilterV2File(id: Long): String {
        return File(filterV2Path + id).listFiles()?.firstOrNull()?.absolutePath ?: ""
    }
    fun filterV2FilePath(folderId: Long, fileId: Long): String {
        // Only joins the strings; it does not check that the file exists.
        return filterV2Path + folderId + "/" + fileId
    }
    val templateProjectPath = "${rootPath}templateproject/"
    /** The thumbnail folder; store preview files are saved under it by name. */
    fun getThumbnailBasePath(): String = thumbnailPath

    /**
     * Where a giphy sticker is kept while it has no sticker folder of its own yet (under the
     * sticker temp folder, by sticker id).
     */
    fun giphyTempPath(stickerId: Long): String = "${stickerTempPath}giphy/$stickerId"

    /** The sticker folder a downloaded giphy sticker is moved to. */
    fun giphyStickerPath(stickerId: Long, version: Long): String = stickerFilePath(stickerId, version)
}
