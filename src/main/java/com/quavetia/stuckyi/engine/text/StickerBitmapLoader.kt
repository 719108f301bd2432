/*
 * Loads sticker bitmaps from disk by several path schemes and memoizes them in one shared
 * in-memory cache keyed by strings. Each loader resolves a file path, returns a cached bitmap when
 * one exists, and otherwise decodes the file and caches the result only when decoding succeeds.
 * The path builders produce names of the form dir/resourceName/resourceName_NNNN plus
 * resourceExtension. When that file is missing, they return the same path without the extension.
 */
package com.quavetia.stuckyi.engine.text

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.data.sticker.StickerHelper
import com.quavetia.stuckyi.data.sticker.StickerItem
import unnamed.BitmapCache2
import unnamed.StoragePaths
import java.io.File
import java.util.Locale

/**
 * A singleton, so every caller shares the same bitmap cache, and the get, put and remove helpers
 * act on the entries the loaders filled.
 */
object StickerBitmapLoader {

    // ── BitmapCache ─────────────────────────────────────────────────

    private val bitmapCache = BitmapCache2<String>()

    /**
     * Prefers the single-file resource. Otherwise it picks a frame: the middle one for multi-frame
     * background-and-text stickers and frame 0 for the rest. For example, frameCount 9 gives index
     * 9 / 2 = 4, which is file name_0004.
     */
    fun loadStickerBitmap(contentPath: String, stickerItem: StickerItem): Bitmap? {
        val path = findResourcePath(contentPath, stickerItem) ?: run {
            val frameIndex = if (stickerItem.frameCount > 1 && stickerItem.owner.backgroundAndTextSticker) {
                stickerItem.frameCount / 2
            } else 0
            buildFramePath(contentPath, stickerItem, frameIndex)
        }
        // The cache is keyed by the resolved path, so the frame fallback and the single-file path
        // are cached separately.
        bitmapCache.get(path)?.let { return it }
        val uri = FileUri.getOrCreate(path).uri
        // A failed decode returns null without caching, so the next call tries to decode again.
        val bitmap = ImageUtils.decodeUriBitmap(PluginConfig.appContext, uri) ?: return null
        bitmapCache.put(path, bitmap)
        return bitmap
    }

    fun loadBitmapById(id: Int): Bitmap? {
        // An id of -1 means no resource and returns null before any file lookup.
        if (id == -1) return null
        val path = ZipDownloadLoader.findExistingFile(id)
        if (path.isNullOrEmpty()) return null
        bitmapCache.get(path)?.let { return it }
        // decodeFile returns null for an unreadable file, and only non-null results are cached.
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null) {
            bitmapCache.put(path, bitmap)
        }
        return bitmap
    }

    fun loadNamedBitmap(name: String, stickerItem: StickerItem): Bitmap? {
        bitmapCache.get(name)?.let { return it }
        var path = StickerHelper.getResourcePath(stickerItem, name)
        var file = File(path)
        // The extension is appended only when the bare path does not exist and has no extension of
        // its own, so a path that already has an extension is never extended twice.
        if (!file.exists() && file.extension.isEmpty()) {
            path += stickerItem.resourceExtension
            file = File(path)
        }
        val bitmap = if (file.exists()) BitmapFactory.decodeFile(path) else null
        if (bitmap != null) {
            bitmapCache.put(path, bitmap)
        }
        return bitmap
    }

    /**
     * The directory is stickerThumbPath with the id appended directly. listFiles returns null when
     * that is not a directory, which ends in null. The first file whose path contains pngSuffix is
     * used, and listFiles makes no promise about order.
     */
    fun loadFrameBitmap(id: Long): Bitmap? {
        val path = StoragePaths.stickerThumbPath + id
        val files = File(path).listFiles()
        val targetPath = files?.firstOrNull { file ->
            file.absolutePath.contains(StoragePaths.pngSuffix)
        }
        val imagePath = targetPath?.absolutePath ?: return null

        bitmapCache.get(imagePath)?.let { return it }
        // The file is checked after the cache lookup, so a cached bitmap is still returned if the
        // file has since been deleted.
        if (!File(imagePath).exists()) return null

        val uri = FileUri.getOrCreate(imagePath).uri
        val bitmap = ImageUtils.decodeUriBitmap(PluginConfig.appContext, uri) ?: return null
        bitmapCache.put(imagePath, bitmap)
        return bitmap
    }

    /**
     * Gives callers direct access to the shared cache under keys they choose.
     */
    fun getCachedBitmap(key: String): Bitmap? = bitmapCache.get(key)

    fun putCachedBitmap(key: String, bitmap: Bitmap) {
        bitmapCache.put(key, bitmap)
    }

    fun removeCachedBitmap(key: String) {
        bitmapCache.remove(key)
    }

    // ── Path Builders ───────────────────────────────────────────────

    fun buildFramePath(contentPath: String, stickerItem: StickerItem, index: Int): String {
        // %04d zero-pads the index to four digits, so 12 becomes name_0012. Locale.US keeps the
        // digits ASCII.
        val fileName = String.format(Locale.US, "%s_%04d", stickerItem.resourceName, index)
        val extension = stickerItem.resourceExtension
        val pathWithExtension = "$contentPath/${stickerItem.resourceName}/$fileName$extension"
        // The extensionless fallback is returned without checking that it exists.
        return if (File(pathWithExtension).exists()) {
            pathWithExtension
        } else {
            "$contentPath/${stickerItem.resourceName}/$fileName"
        }
    }

    /**
     * Builds the same name as buildFramePath, but under a caller-chosen base directory.
     */
    fun resolveFramePath(baseDir: String, stickerItem: StickerItem, index: Int): String {
        val fileName = String.format(Locale.US, "%s_%04d", stickerItem.resourceName, index)
        val extension = stickerItem.resourceExtension
        val pathWithExtension = "$baseDir/${stickerItem.resourceName}/$fileName$extension"
        return if (File(pathWithExtension).exists()) {
            pathWithExtension
        } else {
            "$baseDir/${stickerItem.resourceName}/$fileName"
        }
    }

    /**
     * The path is contentPath/name/name plus the extension. It returns the absolute path only when
     * the file exists and null otherwise, which lets callers fall back to frame files.
     */
    fun findResourcePath(contentPath: String, stickerItem: StickerItem): String? {
        val extension = stickerItem.resourceExtension
        val fileName = String.format(Locale.US, "%s", stickerItem.resourceName)
        val path = "$contentPath/${stickerItem.resourceName}/$fileName$extension"
        val file = File(path)
        return if (file.exists()) file.absolutePath else null
    }

    /**
     * Returns the source path, chosen with the same fallback as loadStickerBitmap, paired with a
     * temp path. The temp path always names frame 0 with the extension, whichever source was
     * picked.
     */
    fun resolvePaths(contentPath: String, stickerItem: StickerItem, tempPath: String): Pair<String, String> {
        val originalPath = findResourcePath(contentPath, stickerItem)
            ?: run {
                val frameIndex = if (stickerItem.frameCount > 1 && stickerItem.owner.backgroundAndTextSticker) {
                    stickerItem.frameCount / 2
                } else 0
                buildFramePath(contentPath, stickerItem, frameIndex)
            }
        val extension = stickerItem.resourceExtension
        val fileName = String.format(Locale.US, "%s_%04d", stickerItem.resourceName, 0)
        val tempFilePath = "$tempPath/${stickerItem.resourceName}/$fileName$extension"
        return originalPath to tempFilePath
    }
}
